/*
 * Mutable row object for one device: its uuid, which is the table key, the realm it belongs to,
 * its Bluetooth identifier and a configured flag. LioDeviceTable reads and writes these column by
 * column.
 */
package net.teltavia.mesh_sig_plugin.database;

public class LioDeviceModel extends AbstractDaoModel {

    private String uuid;
    private String realmUuid;
    private String bluetoothIdentifier;
    /**
     * Persisted as INTEGER 1 or 0 and restored as true for any nonzero value.
     */
    private boolean configured;

    public LioDeviceModel(String uuid, String realmUuid, String bluetoothIdentifier, boolean configured) {
        this.uuid = uuid;
        this.realmUuid = realmUuid;
        this.bluetoothIdentifier = bluetoothIdentifier;
        this.configured = configured;
    }

    public String getBluetoothIdentifier() {
        return bluetoothIdentifier;
    }

    public String getRealmUuid() {
        return realmUuid;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setBluetoothIdentifier(String bluetoothIdentifier) {
        this.bluetoothIdentifier = bluetoothIdentifier;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public void setRealmUuid(String realmUuid) {
        this.realmUuid = realmUuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
