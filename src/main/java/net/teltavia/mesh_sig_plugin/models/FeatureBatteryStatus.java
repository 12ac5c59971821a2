/*
 * Holds a battery reading for one node feature, a level and a presence value, set in the
 * constructor and read through getters.
 */
package net.teltavia.mesh_sig_plugin.models;

public class FeatureBatteryStatus extends FeatureStatus {

    /**
     * Boxed Integers, so either value may be null.
     */
    Integer batteryLevel;
    Integer batteryPresence;

    public FeatureBatteryStatus(String nodeUuid, int featureId, Integer batteryLevel, Integer batteryPresence) {
        super(nodeUuid, featureId);
        this.batteryLevel = batteryLevel;
        this.batteryPresence = batteryPresence;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public Integer getBatteryPresence() {
        return batteryPresence;
    }
}
