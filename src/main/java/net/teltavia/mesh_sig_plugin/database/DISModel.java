/*
 * Holds the Device Information Service strings of one node, together with that node's id, as one
 * stored row; the values are set by the constructor, never checked, and only read afterwards.
 */
package net.teltavia.mesh_sig_plugin.database;

/**
 * A row of dis_table: the Device Information Service values of the node deviceId.
 */
public class DISModel extends AbstractDaoModel {

    /**
     * Links the row to its node; the six fields after it have the same meaning and order as in
     * DIS, so a DIS and an id make one row.
     */
    private String deviceId;
    private String manufacturerName;
    private String modelNumber;
    private String softwareVersion;
    private String hardwareVersion;
    private String serialNumber;
    private String firmwareVersion;

    public DISModel(String deviceId, String manufacturerName, String modelNumber, String softwareVersion, String hardwareVersion, String serialNumber, String firmwareVersion) {
        this.deviceId = deviceId;
        this.manufacturerName = manufacturerName;
        this.modelNumber = modelNumber;
        this.softwareVersion = softwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.serialNumber = serialNumber;
        this.firmwareVersion = firmwareVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }
}
