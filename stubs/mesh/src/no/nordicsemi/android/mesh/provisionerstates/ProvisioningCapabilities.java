// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.provisionerstates;

public class ProvisioningCapabilities {

    private final int numberOfElements;

    public ProvisioningCapabilities(int numberOfElements) {
        this.numberOfElements = numberOfElements;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }

    @Override
    public String toString() {
        return "ProvisioningCapabilities{numberOfElements=" + numberOfElements + "}";
    }
}
