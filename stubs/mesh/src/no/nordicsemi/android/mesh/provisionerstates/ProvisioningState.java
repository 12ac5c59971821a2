// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.provisionerstates;

public class ProvisioningState {

    /**
     * PROVISIONING_CAPABILITIES goes to onProvisioningStateChanged, PROVISIONING_COMPLETE to
     * onProvisioningCompleted, PROVISIONING_FAILED to onProvisioningFailed.
     */
    public enum States {
        PROVISIONING_CAPABILITIES,
        PROVISIONING_COMPLETE,
        PROVISIONING_FAILED
    }
}
