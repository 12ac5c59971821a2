/*
 * Builds an unacknowledged message with opcode 0xC0 whose single payload byte is the low 8 bits of
 * mode, so mode 257 is sent as 1.
 */
package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.transport.VendorModelMessageUnacked;

public class ToggleSetUnacknowledged extends VendorModelMessageUnacked {

    private static final int OP_CODE = 0xC0;

    public ToggleSetUnacknowledged(ApplicationKey key, int modelId, int companyId, int mode) {
        super(key, modelId, companyId, OP_CODE, ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN).put((byte)mode).array());
    }

}
