/*
 * Holds a realm's identity, name and owner, its network and application key strings, and lists of
 * devices, users and feature bindings. The lists are kept by reference, not copied. A change made
 * to the list passed in, or to a list returned by a getter, therefore shows up in the realm. Every
 * field has a getter and a setter, and none of them validates anything.
 */
package net.teltavia.mesh_sig_plugin.iothub;

import java.util.List;

import net.teltavia.mesh_sig_plugin.models.LioDevice;
import net.teltavia.mesh_sig_plugin.models.LioFeatureBinding;
import net.teltavia.mesh_sig_plugin.models.LioUser;

public class IotHubRealm {
    private String realmUuid;
    /**
     * This is a boxed Boolean, so it can be null as well as true or false, and unboxing it into a
     * boolean throws when it is null.
     */
    private Boolean iothubKnown;
    private String name;
    private List<LioDevice> devices;
    private List<LioUser> users;
    private List<LioFeatureBinding> bindings;
    private String netKey;
    private String appKey;
    private String owner;
    private boolean beta;
    /**
     * The value is kept as text; nothing here parses it as a number or increments it.
     */
    private String sequenceNumber;

    /**
     * In this short form, beta is set to false and sequenceNumber stays null.
     */
    public IotHubRealm(String realmUuid, Boolean iothubKnown, String name, List<LioDevice> devices, List<LioUser> users, List<LioFeatureBinding> bindings, String netKey, String appKey, String owner) {
        this.realmUuid = realmUuid;
        this.iothubKnown = iothubKnown;
        this.name = name;
        this.devices = devices;
        this.users = users;
        this.bindings = bindings;
        this.netKey = netKey;
        this.appKey = appKey;
        this.owner = owner;

        this.beta = false;
    }

    /**
     * This full form takes beta and sequenceNumber as given.
     */
    public IotHubRealm(String realmUuid, Boolean iothubKnown, String name, List<LioDevice> devices, List<LioUser> users, List<LioFeatureBinding> bindings, String netKey, String appKey, String owner, boolean beta, String sequenceNumber) {
        this.realmUuid = realmUuid;
        this.iothubKnown = iothubKnown;
        this.name = name;
        this.devices = devices;
        this.users = users;
        this.bindings = bindings;
        this.netKey = netKey;
        this.appKey = appKey;
        this.owner = owner;
        this.beta = beta;
        this.sequenceNumber = sequenceNumber;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * This returns a primitive boolean, so unlike getIothubKnown it can never be null.
     */
    public boolean getBeta() {
        return beta;
    }

    public List<LioFeatureBinding> getBindings() {
        return bindings;
    }

    /**
     * This returns the stored list itself, so a caller that modifies it changes this realm's
     * devices.
     */
    public List<LioDevice> getDevices() {
        return devices;
    }

    public Boolean getIothubKnown() {
        return iothubKnown;
    }

    public String getName() {
        return name;
    }

    public String getNetKey() {
        return netKey;
    }

    public String getOwner() {
        return owner;
    }

    public String getRealmUuid() {
        return realmUuid;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public List<LioUser> getUsers() {
        return users;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setBeta(boolean beta) {
        this.beta = beta;
    }

    public void setBindings(List<LioFeatureBinding> bindings) {
        this.bindings = bindings;
    }

    public void setDevices(List<LioDevice> devices) {
        this.devices = devices;
    }

    public void setIothubKnown(Boolean iothubKnown) {
        this.iothubKnown = iothubKnown;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetKey(String netKey) {
        this.netKey = netKey;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setRealmUuid(String realmUuid) {
        this.realmUuid = realmUuid;
    }

    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setUsers(List<LioUser> users) {
        this.users = users;
    }
}
