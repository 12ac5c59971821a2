/*
 * Builds the acknowledged shutter action message, opcode 0xD4, with payload [action, percent]; the
 * byte cast on percent keeps only its low 8 bits, so 300 is sent as 44.
 */
package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.transport.VendorModelMessageAcked;

public class ShutterAction extends VendorModelMessageAcked {

    private static final int OP_CODE = 0xd4;

    public ShutterAction(ApplicationKey key, int modelId, int companyId, int action, int percent) {
        super(key, modelId, companyId, OP_CODE, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put((byte)(action&0xFF)).put((byte)percent).array());
    }

}
