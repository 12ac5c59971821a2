/*
 * Builds the acknowledged shutter set message, opcode 0xD0, with the 3-byte payload [open, moving,
 * angle]; each value is cut to its low byte, so angle 256 is sent as 0.
 */
package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.transport.VendorModelMessageAcked;

public class ShutterSet extends VendorModelMessageAcked {

    private static final int OP_CODE = 0xD0;

    public ShutterSet(ApplicationKey key, int modelId, int companyId, int open, int moving, int angle) {
        super(key, modelId, companyId, OP_CODE, ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN).put((byte)(open&0xFF)).put((byte)(moving&0xFF)).put((byte)angle).array());
    }

}
