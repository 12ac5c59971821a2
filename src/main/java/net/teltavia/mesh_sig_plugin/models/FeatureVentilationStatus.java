/*
 * Holds the present ventilation mode of one node feature as an int set in the constructor.
 */
package net.teltavia.mesh_sig_plugin.models;

public class FeatureVentilationStatus extends FeatureStatus {
    private int presentMode;

    public FeatureVentilationStatus(String nodeUuid, int featureId, int presentMode) {
        super(nodeUuid, featureId);
        this.presentMode = presentMode;
    }

    public int getPresentMode() {
        return presentMode;
    }
}
