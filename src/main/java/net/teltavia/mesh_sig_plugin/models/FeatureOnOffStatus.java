/*
 * Holds the current on/off state and the target state of one node feature.
 */
package net.teltavia.mesh_sig_plugin.models;

public class FeatureOnOffStatus extends  FeatureStatus {

    private boolean isOn;
    /**
     * Boxed, but the constructor takes a primitive, so it is never null and unboxing in
     * targetState() cannot fail.
     */
    private Boolean targetState;

    public FeatureOnOffStatus(String nodeUuid, int featureId, boolean isOn, boolean targetState) {
        super(nodeUuid, featureId);
        this.isOn = isOn;
        this.targetState = targetState;
    }

    public boolean isOn(){
        return this.isOn;
    }

    public boolean targetState (){
        return this.targetState;
    }
}
