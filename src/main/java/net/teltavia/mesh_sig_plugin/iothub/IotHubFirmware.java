/*
 * Carries firmware metadata for one model: master and optional slave versions with their download
 * URLs and MD5 strings, French and English descriptions, and a data model version. All values are
 * plain strings, stored and returned unchanged with no parsing or validation, so comparing
 * versions and checking checksums is left to callers. The two constructors differ only in whether
 * the slave fields are filled. Every field also has a setter, so an instance can be completed or
 * corrected after it is created.
 */
package net.teltavia.mesh_sig_plugin.iothub;

public class IotHubFirmware {
    private String modelId;
    private String modelName;
    private String latestMasterVersion;
    private String latestMasterVersionDownloadUrl;
    private String masterMd5;
    private String latestSlaveVersion;
    private String latestSlaveVersionDownloadUrl;
    private String slaveMd5;
    private String descriptionFr;
    private String descriptionEn;
    private String dataModelVersion;

    /**
     * In this master-only form, latestSlaveVersion, latestSlaveVersionDownloadUrl and slaveMd5
     * stay null, so code that reads slave data must handle null.
     */
    public IotHubFirmware(String modelId, String modelName, String latestMasterVersion, String latestMasterVersionDownloadUrl, String masterMd5, String descriptionFr, String descriptionEn, String dataModelVersion) {
        this.modelId = modelId;
        this.modelName = modelName;
        this.latestMasterVersion = latestMasterVersion;
        this.latestMasterVersionDownloadUrl = latestMasterVersionDownloadUrl;
        this.masterMd5 = masterMd5;
        this.descriptionFr = descriptionFr;
        this.descriptionEn = descriptionEn;
        this.dataModelVersion = dataModelVersion;
    }

    /**
     * In this full form, the three slave values come between masterMd5 and descriptionFr. All the
     * arguments are Strings, so passing two neighbouring values in the wrong order still compiles.
     */
    public IotHubFirmware(String modelId, String modelName, String latestMasterVersion, String latestMasterVersionDownloadUrl, String masterMd5, String latestSlaveVersion, String latestSlaveVersionDownloadUrl, String slaveMd5, String descriptionFr, String descriptionEn, String dataModelVersion) {
        this.modelId = modelId;
        this.modelName = modelName;
        this.latestMasterVersion = latestMasterVersion;
        this.latestMasterVersionDownloadUrl = latestMasterVersionDownloadUrl;
        this.masterMd5 = masterMd5;
        this.latestSlaveVersion = latestSlaveVersion;
        this.latestSlaveVersionDownloadUrl = latestSlaveVersionDownloadUrl;
        this.slaveMd5 = slaveMd5;
        this.descriptionFr = descriptionFr;
        this.descriptionEn = descriptionEn;
        this.dataModelVersion = dataModelVersion;
    }

    public String getDataModelVersion() {
        return dataModelVersion;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public String getDescriptionFr() {
        return descriptionFr;
    }

    public String getLatestMasterVersion() {
        return latestMasterVersion;
    }

    public String getLatestMasterVersionDownloadUrl() {
        return latestMasterVersionDownloadUrl;
    }

    /**
     * This is null when the object came from the master-only constructor and no setter has filled
     * it since.
     */
    public String getLatestSlaveVersion() {
        return latestSlaveVersion;
    }

    public String getLatestSlaveVersionDownloadUrl() {
        return latestSlaveVersionDownloadUrl;
    }

    /**
     * The value is returned as stored; nothing here checks its format or compares it with
     * downloaded data.
     */
    public String getMasterMd5() {
        return masterMd5;
    }

    public String getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getSlaveMd5() {
        return slaveMd5;
    }

    /**
     * Each setter replaces its field directly, with no check that the master and slave fields
     * still match each other.
     */
    public void setDataModelVersion(String dataModelVersion) {
        this.dataModelVersion = dataModelVersion;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public void setDescriptionFr(String descriptionFr) {
        this.descriptionFr = descriptionFr;
    }

    public void setLatestMasterVersion(String latestMasterVersion) {
        this.latestMasterVersion = latestMasterVersion;
    }

    public void setLatestMasterVersionDownloadUrl(String latestMasterVersionDownloadUrl) {
        this.latestMasterVersionDownloadUrl = latestMasterVersionDownloadUrl;
    }

    public void setLatestSlaveVersion(String latestSlaveVersion) {
        this.latestSlaveVersion = latestSlaveVersion;
    }

    public void setLatestSlaveVersionDownloadUrl(String latestSlaveVersionDownloadUrl) {
        this.latestSlaveVersionDownloadUrl = latestSlaveVersionDownloadUrl;
    }

    public void setMasterMd5(String masterMd5) {
        this.masterMd5 = masterMd5;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setSlaveMd5(String slaveMd5) {
        this.slaveMd5 = slaveMd5;
    }
}
