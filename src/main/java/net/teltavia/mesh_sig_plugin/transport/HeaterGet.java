/*
 * Builds an acknowledged vendor message with opcode 0xDB and no parameters, so the request is the
 * opcode alone.
 */
package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.transport.VendorModelMessageAcked;

public class HeaterGet extends VendorModelMessageAcked {
    private static final int OP_CODE = 0xDB;
    public HeaterGet(ApplicationKey appKey, int modelIdentifier, int companyIdentifier) {
        super(appKey, modelIdentifier, companyIdentifier, OP_CODE, ByteBuffer.allocate(0).order(ByteOrder.LITTLE_ENDIAN).array());
    }
}
