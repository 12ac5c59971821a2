/*
 * Holds a health report for one node feature: a test id, a company id and a fault array, set once
 * in the constructor.
 */
package net.teltavia.mesh_sig_plugin.models;

public class FeatureHealthStatus extends FeatureStatus {

    /**
     * Boxed Integers, so null is accepted; the fault array is kept as given, not copied.
     */
    Integer testId;
    Integer companyId;
    byte[] faultArray;

    public FeatureHealthStatus(String nodeUuid, int featureId, Integer testId, Integer companyId, byte[] faultArray) {
        super(nodeUuid, featureId);
        this.testId = testId;
        this.companyId = companyId;
        this.faultArray = faultArray;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public byte[] getFaultArray() {
        return faultArray;
    }

    public Integer getTestId() {
        return testId;
    }
}
