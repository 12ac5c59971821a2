/*
 * Describes one device: its UUID, realm UUID, Bluetooth identifier, configured flag, DIS data,
 * mesh address, feature property models and attached EH bindings. The two constructors differ only
 * in the EH list: one starts it empty, the other stores the caller's list. Every field has a
 * getter and most have setters, but the feature property list and mesh address are only set at
 * construction.
 */
package net.teltavia.mesh_sig_plugin.models;

import java.util.ArrayList;
import java.util.List;

import net.teltavia.mesh_sig_plugin.database.LioDeviceFeaturePropertyModel;

public class LioDevice {

    private boolean configured;
    private DIS dis;
    private List<LioEHBinding> ehDevices;

    /**
     * Starts ehDevices as a new empty ArrayList, so getEhDevices never returns null for a device
     * built this way unless setEhDevices later stores null.
     */
    public LioDevice(String uuid, String realmUuid, String bluetoothIdentifier, boolean configured, DIS dis, List<LioDeviceFeaturePropertyModel> featurePropertyModelList, int meshAddress) {
        this.uuid = uuid;
        this.realmUuid = realmUuid;
        this.bluetoothIdentifier = bluetoothIdentifier;
        this.configured = configured;
        this.dis = dis;
        this.ehDevices = new ArrayList<>();
        this.featurePropertyModelList = featurePropertyModelList;
        this.meshAddress = meshAddress;
    }

    /**
     * Declared after the first constructor; field order in a class does not change how the
     * constructors assign them.
     */
    private String bluetoothIdentifier;
    private List<LioDeviceFeaturePropertyModel> featurePropertyModelList;
    private int meshAddress;
    private String realmUuid;
    private String uuid;

    public String getBluetoothIdentifier() {
        return bluetoothIdentifier;
    }

    public DIS getDis() {
        return dis;
    }

    /**
     * Returns the stored list itself, so adding to it changes this device's bindings.
     */
    public List<LioEHBinding> getEhDevices() {
        return ehDevices;
    }

    public List<LioDeviceFeaturePropertyModel> getFeaturePropertyModelList() {
        return featurePropertyModelList;
    }

    public int getMeshAddress() {
        return meshAddress;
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

    public void setDis(DIS dis) {
        this.dis = dis;
    }

    public void setEhDevices(List<LioEHBinding> ehDevices) {
        this.ehDevices = ehDevices;
    }

    public void setRealmUuid(String realmUuid) {
        this.realmUuid = realmUuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Stores the given EH list as is; passing null leaves getEhDevices returning null.
     */
    public LioDevice(String uuid, String realmUuid, String bluetoothIdentifier, boolean configured, DIS dis, List<LioEHBinding> ehDevices, List<LioDeviceFeaturePropertyModel> featurePropertyModelList, int meshAddress) {
        this.uuid = uuid;
        this.realmUuid = realmUuid;
        this.bluetoothIdentifier = bluetoothIdentifier;
        this.configured = configured;
        this.dis = dis;
        this.ehDevices = ehDevices;
        this.featurePropertyModelList = featurePropertyModelList;
        this.meshAddress = meshAddress;
    }
}
