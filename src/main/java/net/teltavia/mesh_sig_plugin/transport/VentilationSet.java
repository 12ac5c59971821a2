/*
 * Builds the acknowledged ventilation set message, opcode 0xDD, with payload [mode, timer]; both
 * are cut to one byte, so a timer of 300 goes out as 44.
 */
package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.transport.VendorModelMessageAcked;

public class VentilationSet extends VendorModelMessageAcked {

    private static final int OP_CODE = 0xDD;

    public VentilationSet(ApplicationKey key, int modelId, int companyId, int mode, int timer) {
        super(key, modelId, companyId, OP_CODE, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put((byte)(mode&0xFF)).put((byte)(timer&0xFF)).array());
    }

}
