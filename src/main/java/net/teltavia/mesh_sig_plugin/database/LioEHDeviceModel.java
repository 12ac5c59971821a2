/*
 * Holds one stored device: its MAC address, realm uuid, security key and name, all set by the
 * constructor and only read afterwards.
 */
package net.teltavia.mesh_sig_plugin.database;

/**
 * A row of lio_eh_device_table, keyed by macAddress. Updates write only the name.
 */
public class LioEHDeviceModel extends AbstractDaoModel {

    private String macAddress;
    private String realmUuid;
    private String securityKey;
    private String name;

    /**
     * macAddress comes first and is the row key; no argument is checked.
     */
    public LioEHDeviceModel(String macAddress, String realmUuid, String securityKey, String name) {
        this.macAddress = macAddress;
        this.realmUuid = realmUuid;
        this.securityKey = securityKey;
        this.name = name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public String getRealmUuid() {
        return realmUuid;
    }

    public String getSecurityKey() {
        return securityKey;
    }
}
