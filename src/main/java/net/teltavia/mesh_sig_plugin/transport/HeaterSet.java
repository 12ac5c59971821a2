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
     * Payload is [mode, setpoint], one byte each. Setpoint 300 is masked to 300 & 0xFF = 44.
     */
    public HeaterSet(ApplicationKey key, int modelId, int companyId, int mode, int setpoint) {
        super(key, modelId, companyId, OP_CODE, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put((byte)(mode&0xFF)).put((byte)(setpoint&0xFF)).array());
    }

    /**
     * Payload is [mode, setpoint, remaining time lo, remaining time hi]. For example, remaining time
     * 0x1234 is sent as 34 12.
     */
    public HeaterSet(ApplicationKey key, int modelId, int companyId, int mode, int setpoint, int remainingTime) {
        super(key, modelId, companyId, OP_CODE, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put((byte)(mode&0xFF)).put((byte)(setpoint&0xFF)).put((byte) (remainingTime&0xFF)).put((byte) ((remainingTime&0xFF00)>>8&0xFF)).array());
    }

    /**
     * Payload is 7 bytes: mode, setpoint, the low byte of regulationType, then regulationValue as
     * four bytes, least significant first.
     */
    public HeaterSet(ApplicationKey key, int modelId, int companyId, int mode, int setpoint, int regulationType, int regulationValue) {
        super(key, modelId, companyId, OP_CODE, ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN).put((byte)(mode&0xFF)).put((byte)(setpoint&0xFF)).put((byte) (regulationType&0xFF)).put((byte) (regulationValue&0xFF)).put((byte) ((regulationValue&0xff00)>>8&0xFF)).put((byte) ((regulationValue&0xff0000)>>16&0xFF)).put((byte) ((regulationValue&0xff000000)>>24&0xFF)).array());
    }

    /**
     * Payload is 9 bytes: mode, setpoint, remainingTime as two bytes, regulationType as one byte,
     * then regulationValue as four bytes. For example, regulationValue 0x01020304 is sent as 04 03
     * 02 01.
     */
    public HeaterSet(ApplicationKey key, int modelId, int companyId, int mode, int setpoint, int remainingTime, int regulationType, int regulationValue) {
        super(key, modelId, companyId, OP_CODE, ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).put((byte)(mode&0xFF)).put((byte)(setpoint&0xFF)).put((byte) (remainingTime&0xFF)).put((byte) ((remainingTime&0xFF00)>>8&0xFF)).put((byte) (regulationType&0xFF)).put((byte) (regulationValue&0xFF)).put((byte) ((regulationValue&0xFF00)>>8&0xFF)).put((byte) ((regulationValue&0xFF0000)>>16&0xFF)).put((byte) ((regulationValue&0xFF000000)>>24&0xFF)).array());
    }

}
