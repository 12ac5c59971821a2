/*
 * Holds the current and target level of one node feature, set in the constructor.
 */
package net.teltavia.mesh_sig_plugin.models;

public class FeatureLevelStatus extends FeatureStatus {
    /**
     * Boxed, so either level may be null.
     */
    private Integer level;
    private Integer targetLevel;

    public FeatureLevelStatus(String nodeUuid, int featureId, Integer level, Integer targetLevel) {
        super(nodeUuid, featureId);
        this.level = level;
        this.targetLevel = targetLevel;
    }

    public Integer getLevel() {
        return this.level;
    }

    public Integer getTargetLevel() {
        return this.targetLevel;
    }
}
