// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.ApplicationKey;

/**
 * Vendor request with no answer.
 */
public class VendorModelMessageUnacked extends VendorMessage {

    public VendorModelMessageUnacked(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, int opCode, byte[] parameters) {
        super(appKey, modelIdentifier, companyIdentifier, opCode, parameters);
    }
}
