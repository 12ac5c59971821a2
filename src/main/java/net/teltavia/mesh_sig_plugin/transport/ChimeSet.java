/*
 * Builds an acknowledged vendor message with opcode 0xE1 that carries four single-byte parameters
 * in the order presentOnOff, melodyId, duration, volume.
 */
package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.transport.VendorModelMessageAcked;

public class ChimeSet extends VendorModelMessageAcked {
    private static final int OP_CODE = 0xE1;

    public ChimeSet(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, int presentOnOff, int melodyId, int duration, int volume) {
        // Each value is cut to its low byte, so a duration of 260 is sent as 0x04.
        super(appKey, modelIdentifier, companyIdentifier, OP_CODE, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte)(presentOnOff & 0xFF)).put((byte)(melodyId & 0xFF))
                .put((byte)(duration & 0xFF)).put((byte)(volume & 0xFF)).array());
    }
}
