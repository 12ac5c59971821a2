/*
 * Holds a status byte plus MAC address, security key and binding byte arrays reported for a node,
 * stored exactly as passed in.
 */
package net.teltavia.mesh_sig_plugin.models;

public class FeatureEnoceanGetStatus extends FeatureStatus {
    private byte status;
    private byte[] macAddress;
    private byte[] securityKey;
    private byte[] binding;

    public FeatureEnoceanGetStatus(String nodeUuid, byte status, byte[] macAddress, byte[] securityKey, byte[] binding) {
        // No feature index is taken, so 0 is always passed to the base class.
        super(nodeUuid, 0);
        this.status = status;
        this.macAddress = macAddress;
        this.securityKey = securityKey;
        this.binding = binding;
    }

    /**
     * The getters return the stored arrays themselves, so changes made through them show in this
     * object.
     */
    public byte[] getBinding() {
        return binding;
    }

    public byte[] getMacAddress() {
        return macAddress;
    }

    public byte[] getSecurityKey() {
        return securityKey;
    }

    public byte getStatus() {
        return status;
    }
}
