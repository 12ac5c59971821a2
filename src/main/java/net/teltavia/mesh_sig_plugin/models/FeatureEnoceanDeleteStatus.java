/*
 * Wraps a single status byte reported for a node; the constructor always passes 0 as the feature
 * index.
 */
package net.teltavia.mesh_sig_plugin.models;

public class FeatureEnoceanDeleteStatus extends FeatureStatus {
    private byte status;

    public FeatureEnoceanDeleteStatus(String nodeUuid, byte status) {
        super(nodeUuid, 0);
        this.status = status;
    }

    public byte getStatus() {
        return status;
    }
}
