/*
 * Holds a shutter status for one node feature: present and target position and angle, all final
 * and set once in the constructor.
 */
package net.teltavia.mesh_sig_plugin.models;

public class FeatureShutterStatus extends FeatureStatus {
    /**
     * Signed bytes: a raw value above 127 reads back negative, so mask with 0xFF to get 0 to 255;
     * for example (byte) 200 reads as -56.
     */
    private final byte presentPosition;
    private final byte presentAngle;
    private final byte targetPosition;
    private final byte targetAngle;

    public FeatureShutterStatus(String nodeUuid, int featureId, byte presentPosition, byte presentAngle, byte targetPosition, byte targetAngle) {
        super(nodeUuid, featureId);
        this.presentPosition = presentPosition;
        this.presentAngle = presentAngle;
        this.targetPosition = targetPosition;
        this.targetAngle = targetAngle;
    }

    public byte getPresentAngle() {
        return presentAngle;
    }

    public byte getPresentPosition() {
        return presentPosition;
    }

    public byte getTargetAngle() {
        return targetAngle;
    }

    public byte getTargetPosition() {
        return targetPosition;
    }
}
