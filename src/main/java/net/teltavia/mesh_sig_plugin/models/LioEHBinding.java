/*
 * Links an EH device, by MAC address string, to a node UUID with a binding byte array; all three
 * fields have getters and setters.
 */
package net.teltavia.mesh_sig_plugin.models;

public class LioEHBinding {
    /**
     * Fields are package-private, so classes in this package can also read and set them directly.
     */
    String nodeUuid;
    String macAddress;
    byte[] binding;

    public LioEHBinding(String nodeUuid, String macAddress, byte[] binding) {
        this.nodeUuid = nodeUuid;
        this.macAddress = macAddress;
        this.binding = binding;
    }

    public byte[] getBinding() {
        return binding;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getNodeUuid() {
        return nodeUuid;
    }

    public void setBinding(byte[] binding) {
        this.binding = binding;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setNodeUuid(String nodeUuid) {
        this.nodeUuid = nodeUuid;
    }
}
