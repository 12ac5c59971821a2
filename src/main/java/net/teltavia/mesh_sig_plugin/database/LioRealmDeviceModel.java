/*
 * Plain holder for one realm-to-device link, read and written by LioRealmDeviceTable, whose
 * composite key is this pair.
 */
package net.teltavia.mesh_sig_plugin.database;

/**
 * relation between a realm and a device
 */
public class LioRealmDeviceModel extends AbstractDaoModel{

    private String realmUuid;
    private String deviceUuid;

    /**
     * Argument order is realm uuid then device uuid, the same order convertToType passes them.
     */
    public LioRealmDeviceModel(String realmUuid, String deviceUuid) {
        this.realmUuid = realmUuid;
        this.deviceUuid = deviceUuid;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }


    public String getRealmUuid() {
        return realmUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setRealmUuid(String realmUuid) {
        this.realmUuid = realmUuid;
    }
}
