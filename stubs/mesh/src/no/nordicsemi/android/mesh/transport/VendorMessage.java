// Part of the stand-in for the Nordic nRF Mesh library (not served by any registry): common base of its vendor messages, written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.ApplicationKey;

/**
 * Vendor message: the 32-bit model id as the project passes it (companyId << 16 | model number),
 * the company id, and the project's own one-byte opcode.
 */
abstract class VendorMessage extends MeshMessage {
    private final int modelIdentifier;
    private final int companyIdentifier;

    VendorMessage(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, int opCode, byte[] parameters) {
        super(appKey, opCode, parameters);
        this.modelIdentifier = modelIdentifier;
        this.companyIdentifier = companyIdentifier;
    }

    public int getModelIdentifier() {
        return modelIdentifier;
    }

    public int getCompanyIdentifier() {
        return companyIdentifier;
    }

    /**
     * The 3-byte vendor opcode (opcode byte, company id little-endian) followed by the parameters.
     */
    public byte[] getAccessPayload() {
        byte[] parameters = getParameters();
        byte[] payload = new byte[3 + parameters.length];
        payload[0] = (byte) getOpCode();
        payload[1] = (byte) companyIdentifier;
        payload[2] = (byte) (companyIdentifier >> 8);
        System.arraycopy(parameters, 0, payload, 3, parameters.length);
        return payload;
    }
}
