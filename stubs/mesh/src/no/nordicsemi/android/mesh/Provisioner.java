// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh;

import java.util.List;

public class Provisioner {

    private String provisionerUuid;
    private String provisionerName = "nRF Mesh Provisioner";
    private final String meshUuid;
    private Integer provisionerAddress;
    private List<AllocatedUnicastRange> allocatedUnicastRanges;
    private List<AllocatedGroupRange> allocatedGroupRanges;
    private List<AllocatedSceneRange> allocatedSceneRanges;

    public Provisioner(String provisionerUuid, List<AllocatedUnicastRange> allocatedUnicastRanges,
                       List<AllocatedGroupRange> allocatedGroupRanges, List<AllocatedSceneRange> allocatedSceneRanges,
                       String meshUuid) {
        this.provisionerUuid = provisionerUuid;
        this.allocatedUnicastRanges = allocatedUnicastRanges;
        this.allocatedGroupRanges = allocatedGroupRanges;
        this.allocatedSceneRanges = allocatedSceneRanges;
        this.meshUuid = meshUuid;
    }

    public String getProvisionerUuid() {
        return provisionerUuid;
    }

    public void setProvisionerUuid(String provisionerUuid) {
        this.provisionerUuid = provisionerUuid;
    }

    public String getProvisionerName() {
        return provisionerName;
    }

    public void setProvisionerName(String provisionerName) {
        this.provisionerName = provisionerName;
    }

    /**
     * The UUID of the network this provisioner was created for.
     */
    public String getMeshUuid() {
        return meshUuid;
    }

    /**
     * Null until set.
     */
    public Integer getProvisionerAddress() {
        return provisionerAddress;
    }

    /**
     * Any value is stored unchecked here, including out-of-range ones; in the nRF Mesh library a
     * non-null address that is not a valid unicast address throws IllegalArgumentException
     * instead.
     */
    public void setProvisionerAddress(Integer provisionerAddress) {
        this.provisionerAddress = provisionerAddress;
    }

    public List<AllocatedUnicastRange> getAllocatedUnicastRanges() {
        return allocatedUnicastRanges;
    }

    public void setAllocatedUnicastRanges(List<AllocatedUnicastRange> allocatedUnicastRanges) {
        this.allocatedUnicastRanges = allocatedUnicastRanges;
    }

    public List<AllocatedGroupRange> getAllocatedGroupRanges() {
        return allocatedGroupRanges;
    }

    public void setAllocatedGroupRanges(List<AllocatedGroupRange> allocatedGroupRanges) {
        this.allocatedGroupRanges = allocatedGroupRanges;
    }

    public List<AllocatedSceneRange> getAllocatedSceneRanges() {
        return allocatedSceneRanges;
    }

    public void setAllocatedSceneRanges(List<AllocatedSceneRange> allocatedSceneRanges) {
        this.allocatedSceneRanges = allocatedSceneRanges;
    }

    public boolean hasOverlappingUnicastRanges(List<AllocatedUnicastRange> otherRanges) {
        for (AllocatedUnicastRange range : allocatedUnicastRanges) {
            for (AllocatedUnicastRange other : otherRanges) {
                if (range.getLowAddress() <= other.getHighAddress() && other.getLowAddress() <= range.getHighAddress()) {
                    return true;
                }
            }
        }
        return false;
    }
}
