// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

/**
 * Any message a vendor model sends: the project tells them apart by getModelIdentifier() (32-bit)
 * and reads getParameters() (bytes after the opcode).
 */
public class VendorModelMessageStatus extends VendorMessage {

    public VendorModelMessageStatus(int src, int modelIdentifier, int opCode, byte[] parameters) {
        super(null, modelIdentifier, modelIdentifier >>> 16, opCode, parameters);
        this.src = src;
    }
}
