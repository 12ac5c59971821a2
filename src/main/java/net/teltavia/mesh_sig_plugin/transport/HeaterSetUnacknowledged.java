package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.transport.VendorModelMessageUnacked;

/**
 * Unacked heater write with the same 2-byte [mode, setpoint] layout as the short HeaterSet.
 */
public class HeaterSetUnacknowledged extends VendorModelMessageUnacked {

    /**
     * Same opcode as ToggleSetUnacknowledged. Only the payload length (2 bytes here, 1 there)
     * tells them apart.
     */
    private static final int OP_CODE = 0xC0;

    public HeaterSetUnacknowledged(ApplicationKey key, int modelId, int companyId, int mode, int setpoint) {
        super(key, modelId, companyId, OP_CODE, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put((byte)(mode&0xFF)).put((byte)(setpoint&0xFF)).array());
    }

}
