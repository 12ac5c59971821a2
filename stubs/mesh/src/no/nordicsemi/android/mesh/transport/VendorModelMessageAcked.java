// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.ApplicationKey;

/**
 * Vendor request answered by a {@link VendorModelMessageStatus}.
 */
public class VendorModelMessageAcked extends VendorMessage {

    public VendorModelMessageAcked(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, int opCode, byte[] parameters) {
        super(appKey, modelIdentifier, companyIdentifier, opCode, parameters);
    }
}
