package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.transport.VendorModelMessageAcked;

/**
 * Acked heater write. Each constructor overload picks a payload length (2, 4, 7 or 9 bytes). Every
 * field keeps only its low bytes, and multi-byte fields go least significant byte first.
 */
public class HeaterSet extends VendorModelMessageAcked {

    private static final int OP_CODE = 0xD9;

    /**
     * Payload is [mode, time], one byte each. Time 300 is masked to 300 & 0xFF = 44.
     */
    public HeaterSet(ApplicationKey key, int modelId, int companyId, int mode, int time) {
        super(key, modelId, companyId, OP_CODE, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put((byte)(mode&0xFF)).put((byte)(time&0xFF)).array());
    }

    /**
     * Payload is [mode, time, remote lo, remote hi]. For example, remote 0x1234 is sent as 34 12.
     */
    public HeaterSet(ApplicationKey key, int modelId, int companyId, int mode, int time, int remote) {
        super(key, modelId, companyId, OP_CODE, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put((byte)(mode&0xFF)).put((byte)(time&0xFF)).put((byte) (remote&0xFF)).put((byte) ((remote&0xFF00)>>8&0xFF)).array());
    }

    /**
     * Payload is 7 bytes: mode, time, the low byte of monday, then sunday as four bytes, least
     * significant first.
     */
    public HeaterSet(ApplicationKey key, int modelId, int companyId, int mode, int time, int monday, int sunday) {
        super(key, modelId, companyId, OP_CODE, ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN).put((byte)(mode&0xFF)).put((byte)(time&0xFF)).put((byte) (monday&0xFF)).put((byte) (sunday&0xFF)).put((byte) ((sunday&0xff00)>>8&0xFF)).put((byte) ((sunday&0xff0000)>>16&0xFF)).put((byte) ((sunday&0xff000000)>>24&0xFF)).array());
    }

    /**
     * Payload is 9 bytes: mode, time, monday as two bytes, tuesday as one byte, then boost as four
     * bytes. For example, boost 0x01020304 is sent as 04 03 02 01.
     */
    public HeaterSet(ApplicationKey key, int modelId, int companyId, int mode, int time, int monday, int tuesday, int boost) {
        super(key, modelId, companyId, OP_CODE, ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).put((byte)(mode&0xFF)).put((byte)(time&0xFF)).put((byte) (monday&0xFF)).put((byte) ((monday&0xFF00)>>8&0xFF)).put((byte) (tuesday&0xFF)).put((byte) (boost&0xFF)).put((byte) ((boost&0xFF00)>>8&0xFF)).put((byte) ((boost&0xFF0000)>>16&0xFF)).put((byte) ((boost&0xFF000000)>>24&0xFF)).array());
    }

}
