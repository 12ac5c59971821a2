/*
 * Holds the sensor values of one node feature as a map from integer key to raw bytes.
 */
package net.teltavia.mesh_sig_plugin.models;

import java.util.HashMap;

public class FeatureSensorStatus extends FeatureStatus {

    /**
     * The constructor replaces this empty map with its argument, null included; getValues returns
     * that map itself.
     */
    HashMap<Integer,byte[]> values = new HashMap<>();

    public FeatureSensorStatus(String nodeUuid, int featureId, HashMap<Integer, byte[]> values) {
        super(nodeUuid, featureId);
        this.values = values;
    }

    public HashMap<Integer, byte[]> getValues() {
        return values;
    }
}
