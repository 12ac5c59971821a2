/*
 * Base of every feature status: records which node, by UUID, and which feature index a status
 * belongs to, while subclasses add the reported values.
 */
package net.teltavia.mesh_sig_plugin.models;

public abstract class FeatureStatus {

    private String nodeUuid;
    private int featureIndex;

    public FeatureStatus(String nodeUuid, int featureIndex) {
        this.nodeUuid = nodeUuid;
        this.featureIndex = featureIndex;
    }

    public int getFeatureIndex() {
        return featureIndex;
    }

    public String getNodeUuid() {
        return nodeUuid;
    }
}
