/*
 * Holds a chime status for one node feature: on/off state, melody id and duration, fixed at
 * construction.
 */
package net.teltavia.mesh_sig_plugin.models;

public class FeatureChimeStatus extends FeatureStatus {
    /**
     * These are final signed bytes, so a value above 127 reads back negative unless masked with
     * 0xFF.
     */
    private final byte presentOnOff;
    private final byte melodyId;
    private final byte duration;

    public FeatureChimeStatus(String nodeUuid, int featureId, byte presentOnOff, byte melodyId, byte duration) {
        super(nodeUuid, featureId);
        this.presentOnOff = presentOnOff;
        this.melodyId = melodyId;
        this.duration = duration;
    }

    public byte getDuration() {
        return duration;
    }

    public byte getMelodyId() {
        return melodyId;
    }

    public byte getPresentOnOff() {
        return presentOnOff;
    }
}
