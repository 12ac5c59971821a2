// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.provisionerstates;

import java.util.UUID;

/**
 * A device being provisioned.
 */
public class UnprovisionedMeshNode {

    private final UUID deviceUuid;
    private ProvisioningCapabilities provisioningCapabilities;
    private int unicastAddress;

    public UnprovisionedMeshNode(UUID deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public UUID getDeviceUuid() {
        return deviceUuid;
    }

    /**
     * Null; a device's name is not known before provisioning.
     */
    public String getNodeName() {
        return null;
    }

    /**
     * Null until the device's capabilities PDU arrived.
     */
    public ProvisioningCapabilities getProvisioningCapabilities() {
        return provisioningCapabilities;
    }

    public void setProvisioningCapabilities(ProvisioningCapabilities provisioningCapabilities) {
        this.provisioningCapabilities = provisioningCapabilities;
    }

    /**
     * 0 until MeshNetwork.assignUnicastAddress is called while the capabilities are reported.
     */
    public int getUnicastAddress() {
        return unicastAddress;
    }

    public void setUnicastAddress(int unicastAddress) {
        this.unicastAddress = unicastAddress;
    }
}
