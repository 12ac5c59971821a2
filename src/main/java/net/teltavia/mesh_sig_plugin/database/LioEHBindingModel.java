/*
 * Mutable value object with an integer id, a node uuid, a MAC address and a binding string; it
 * inherits toStringSQL from AbstractDaoModel.
 */
package net.teltavia.mesh_sig_plugin.database;

public class LioEHBindingModel extends AbstractDaoModel {

    private int id;
    private String nodeUuid;
    private String macAddress;
    private String binding;


    public LioEHBindingModel(int id, String nodeUuid, String macAddress, String binding) {
        this.id = id;
        this.nodeUuid = nodeUuid;
        this.macAddress = macAddress;
        this.binding = binding;
    }

    /**
     * Leaves id at Java's default of 0, so a caller that needs a real id must set it with setId.
     */
    public LioEHBindingModel(String nodeUuid, String macAddress, String binding) {
        this.nodeUuid = nodeUuid;
        this.macAddress = macAddress;
        this.binding = binding;
    }

    public String getBinding() {
        return binding;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getId() {
        return id;
    }

    public String getNodeUuid() {
        return nodeUuid;
    }

    public void setBinding(String binding) {
        this.binding = binding;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setNodeUuid(String nodeUuid) {
        this.nodeUuid = nodeUuid;
    }
}
