/*
 * Wraps one status byte reported for a node; the constructor always passes 0 as the feature index.
 */
package net.teltavia.mesh_sig_plugin.models;

public class FeatureEnoceanSetStatus extends FeatureStatus {
    private byte status;

    public FeatureEnoceanSetStatus(String nodeUuid, byte status) {
        super(nodeUuid, 0);
        this.status = status;
    }

    public byte getStatus() {
        return status;
    }
}
