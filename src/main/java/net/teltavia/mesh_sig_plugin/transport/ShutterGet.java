/*
 * Builds the acknowledged shutter request with opcode 0xD2 and a zero-length payload, so the
 * message carries only the opcode and the key, model and company identifiers.
 */
package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.transport.VendorModelMessageAcked;

public class ShutterGet extends VendorModelMessageAcked {

    private static final int OP_CODE = 0xD2;

    public ShutterGet(ApplicationKey key, int modelId, int companyId) {
        super(key, modelId, companyId, OP_CODE, ByteBuffer.allocate(0).order(ByteOrder.LITTLE_ENDIAN).array());
    }

}
