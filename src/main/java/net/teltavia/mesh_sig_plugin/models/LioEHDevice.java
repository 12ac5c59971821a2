/*
 * Describes an EH device by MAC address, realm UUID and security key, with a display name and a
 * list of bindings to nodes. Four constructors choose which of name and bindings to set, and the
 * others keep their field defaults.
 */
package net.teltavia.mesh_sig_plugin.models;

import java.util.ArrayList;
import java.util.List;

public class LioEHDevice {

    private String macAddress;
    /**
     * Field initializers run before each constructor body, so this default name stays unless a
     * constructor taking a name overwrites it.
     */
    private String name = "EH Device";
    private String realmUuid;
    private String securityKey;
    /**
     * Defaults to a new empty list; the two constructors taking a list replace it with the
     * caller's list, null included.
     */
    private List<LioEHBinding> bindings = new ArrayList<>();

    public LioEHDevice(String macAddress, String realmUuid, String securityKey) {
        this.macAddress = macAddress;
        this.realmUuid = realmUuid;
        this.securityKey = securityKey;
    }

    /**
     * Returns the list itself, so additions made through it change this device.
     */
    public List<LioEHBinding> getBindings() {
        return bindings;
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

    public void setBindings(List<LioEHBinding> bindings) {
        this.bindings = bindings;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRealmUuid(String realmUuid) {
        this.realmUuid = realmUuid;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public LioEHDevice(String macAddress, String realmUuid, String securityKey, List<LioEHBinding> bindings) {
        this.macAddress = macAddress;
        this.realmUuid = realmUuid;
        this.securityKey = securityKey;
        this.bindings = bindings;
    }

    public LioEHDevice(String macAddress, String realmUuid, String securityKey, String name) {
        this.macAddress = macAddress;
        this.realmUuid = realmUuid;
        this.securityKey = securityKey;
        this.name = name;
    }

    public LioEHDevice(String macAddress, String realmUuid, String securityKey, String name, List<LioEHBinding> bindings) {
        this.macAddress = macAddress;
        this.realmUuid = realmUuid;
        this.securityKey = securityKey;
        this.name = name;
        this.bindings = bindings;
    }
}
