/*
 * Decodes raw bytes received from the device: parseNetwork turns a Wi-Fi scan notification into a
 * WifiScanResult, and parseLmsFrame splits an LMS notification into a FrameObject. The frame
 * parser reads the header fields from bytes 0 and 1. It then uses the frame type to decide how
 * many sequence and address bytes come before the payload, and finally checks the payload against
 * an XOR checksum from computeCRC. The only state is the log tag.
 */
package net.teltavia.mesh_sig_plugin.lgs;

import android.util.Log;

import java.nio.charset.StandardCharsets;

import net.teltavia.mesh_sig_plugin.Utils;
import net.teltavia.mesh_sig_plugin.lgs.constants.CoreBLETypes;
import net.teltavia.mesh_sig_plugin.lgs.constants.lms.LmsHeaderFrameType;

import no.nordicsemi.android.ble.data.Data;

public class ParsingService {
    private static String TAG = ParsingService.class.getCanonicalName();

    /**
     * Reads the scan entry index from byte 1, the total from byte 2, the RSSI from byte 3 and the
     * SSID as UTF-8 from byte 4 on; byte 0 is not used. All three numbers are signed Java bytes,
     * so an RSSI byte of 0xC4 becomes -60.
     */
    public static WifiScanResult parseNetwork(byte[] result) {
        int rssi = result[3];

        String ssid = new String(Utils.subArrayOfByte(result, 4, result.length -2), StandardCharsets.UTF_8);
        return new WifiScanResult(ssid, rssi, result[1], result[2]);
    }

    /**
     * XORs every byte after sign extension to int, so an empty payload gives 0 and {0x01, 0x02,
     * 0x03} also gives 0. A result with the high bit set is negative, for example {0x80} gives
     * -128, which still equals the sign-extended byte crc it is compared with.
     */
    public int computeCRC(byte[] payload) {
        int curCRCVal = 0;

        for(int i = 0; i < payload.length; i++) {
            curCRCVal ^= payload[i];
        }

        return curCRCVal;
    }

    public FrameObject parseLmsFrame(Data data, String lastConnectedAddress) {
        FrameObject frame = new FrameObject();
        Log.v(TAG, "Notification received : " + Utils.byteArrayToHex(data.getValue()) );

        // Unsigned copy of the bytes, used only for the LMP address so the hex text has no
        // sign-extended ffffff prefix.
        int[] values = new int[data.getValue().length];

        for(int i = 0; i < data.getValue().length; i++) {
            values[i] = data.getValue()[i] & 0xFF;
        }

        int index = 0;

        // Byte 0
        index = 0;
        // Byte 0 packs three bit fields (message type, encryption and frame type), each isolated
        // by its own mask and shift.
        short msgType = (short)((data.getValue()[index] & CoreBLETypes.LMS_HEADER_MSG_TYPE_BIT_MASK) >> CoreBLETypes.LMS_HEADER_MSG_TYPE_BIT_SHIFT);
        Log.v(TAG,"-----(parse lms header)-----> MSG TYPE   = " + msgType);
        frame.setMsgType(msgType);
        short encryption = (short)((data.getValue()[index] & CoreBLETypes.LMS_HEADER_ENCRYPTION_BIT_MASK) >> CoreBLETypes.LMS_HEADER_ENCRYPTION_BIT_SHIFT);
        Log.v(TAG,"-----(parse lms header)-----> ENC TYPE   = " + encryption);
        frame.setEncryption(encryption);
        short frameType = (short)((data.getValue()[index] & CoreBLETypes.LMS_HEADER_FRAME_TYPE_BIT_MASK) >> CoreBLETypes.LMS_HEADER_FRAME_TYPE_BIT_SHIFT);
        frame.setFrameType(frameType);
        Log.v(TAG,"-----(parse lms header)-----> FRAME TYPE = " + frameType);

        // Byte 1 -> SEQ_ID
        index = 1;
        // The signed byte is widened to short, so bytes of 0x80 and above become negative ids.
        frame.setId(data.getValue()[index]);
        Log.v(TAG,"-----(parse lms header)-----> SEQ_ID     = 0x" + Integer.toHexString(frame.getId()));

        // Byte 2, 3 -> SEQ
        index = 2;
        int firstHeaderSize = 0;
        // Long frames carry the sequence index and total in bytes 2 and 3, which moves every later
        // field two bytes further on; short frames leave both at 0.
        if(! frame.isShortFrame()) { // if not a short frame
            frame.setSeqIdx(data.getValue()[index]);
            Log.v(TAG,"-----(parse lms header)-----> SEQ_IDx    = 0x" + Integer.toHexString(frame.getSeqIdx()));
            frame.setSeqTot(data.getValue()[index+1]);
            Log.v(TAG,"-----(parse lms header)-----> SEQ_TOTAL  = 0x" + Integer.toHexString(frame.getSeqTot()));
            firstHeaderSize = 2;
        }

        // ADDRESS
        // Local addresses
        int localHeaderSize = 0;
        // Only the local short frame reserves two extra header bytes; a local long frame start
        // reserves none.
        if(frameType == LmsHeaderFrameType.LOCAL_SHORT_FRAME.getFrameType() ) {
            localHeaderSize = 2;
        }
        if(frameType == LmsHeaderFrameType.LOCAL_SHORT_FRAME.getFrameType() ||
                frameType == LmsHeaderFrameType.LOCAL_LONG_FRAME_START.getFrameType()) {
            Log.v(TAG,"-----(parse lms header)-----> ADDRESS    = LOCAL ");
            // Local frames take their source from lastConnectedAddress rather than from bytes in
            // the frame.
            frame.setSrcAddress(lastConnectedAddress);
        }
        // LMP addresses
        int lmpHeaderSize = 0;
        if(frameType == LmsHeaderFrameType.LMP_SHORT_FRAME.getFrameType() ||
                frameType == LmsHeaderFrameType.LMP_LONG_FRAME_START.getFrameType()) {
            // The two address bytes follow the sequence fields and are printed high byte first
            // without zero padding, so bytes 34 12 give "12:34" and bytes 05 00 give "0:5".
            lmpHeaderSize = 2;
            // Address bytes are stored in reverse order
            frame.setSrcAddress(Integer.toHexString(values[3 + firstHeaderSize]) + ":"
                            + Integer.toHexString(values[2 + firstHeaderSize])
                    );
            Log.v(TAG,"-----(parse lms header)-----> ADDRESS    = LMP (" + frame.getSrcAddress() + ")");
        }
        // MAC addresses
        int macHeaderSize = 0;
        if(frameType == LmsHeaderFrameType.MAC_SHORT_FRAME.getFrameType() ||
                frameType == LmsHeaderFrameType.MAC_LONG_FRAME_START.getFrameType()) {
            // MAC frames skip six address bytes but set no source address.
            macHeaderSize = 6;
            Log.w(TAG,"-----(parse lms header)-----> ADDRESS    = MAC (no more used!)");
        }

        // PAYLOAD
        index = 2 + firstHeaderSize + localHeaderSize + lmpHeaderSize + macHeaderSize;
        byte[] payloadWithCrc = Utils.subArrayOfByte(data.getValue(), index, data.getValue().length - 1);
        // The checksum is taken as the last element of the sliced range.
        byte crc = payloadWithCrc[payloadWithCrc.length - 1];
        byte[] payload = Utils.subArrayOfByte(payloadWithCrc, 0, payloadWithCrc.length - 2);
        // A mismatch is only logged; the frame is still returned with its payload, so the return
        // value gives callers no sign of it.
        if(crc == computeCRC(payload)) {
            Log.v(TAG, "-----(parse lms payload)----> CRC        = CRC check is OK");
        } else {
            Log.w(TAG, "-----(parse lms payload)----> CRC        = CRC DOESN'T MATCH!");
        }
        frame.setPayload(payload);

        return frame;
    }

}
