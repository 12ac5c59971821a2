package net.teltavia.mesh_sig_plugin.lgs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.lgs.constants.CoreBLETypes;
import net.teltavia.mesh_sig_plugin.lgs.constants.SerialParams;
import net.teltavia.mesh_sig_plugin.lgs.constants.lms.LmsHeaderAddressType;
import net.teltavia.mesh_sig_plugin.lgs.constants.lms.LmsHeaderMsgType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import no.nordicsemi.android.ble.data.Data;

/** LGS frames: the serial-parameter commands built, LMS notifications and Wi-Fi scan results parsed. */
@RunWith(RobolectricTestRunner.class)
public class LgsFramesTest {

    private static List<Byte> bytes(int... values) {
        List<Byte> list = new ArrayList<>();
        for (int v : values) list.add((byte) v);
        return list;
    }

    @Test
    public void serialParamCommandsCarryLengthOpcodeParamAndValue() {
        TeltaviaCommandManager manager = new TeltaviaCommandManager();
        List<FrameObject> acked = new ArrayList<>();
        TeltaviaCommandCallbacks callbacks = new TeltaviaCommandCallbacks() {
            @Override public void fAckError(Object error) { }
            @Override public void fAckSuccess(FrameObject frame) { acked.add(frame); }
        };

        TeltaviaCommand get = manager.getSerialParamCommandGet("GW", callbacks, SerialParams.LOCAL_PARAM_ID_WIFI_SCAN_LIST);
        assertEquals(LmsHeaderMsgType.CMD_WITH_ACK, get.getMsgType());
        assertEquals(LmsHeaderAddressType.LOCAL, get.getAddressType());
        assertEquals("GW", get.getAddress());
        assertEquals(bytes(3, 0x48, 0x21, 0x10), get.getPayload());

        assertEquals(bytes(3, 0x47, 0x02, 0x10), manager.getSerialParamCommandSet("GW", callbacks, SerialParams.LOCAL_PARAM_ID_WIFI_SCAN_START).getPayload());
        assertEquals(bytes(4, 0x47, 0x04, 0x01, 5), manager.getSerialParamCommandSet("GW", callbacks, SerialParams.LOCAL_PARAM_ID_HEATER_TYPE, 5).getPayload());
        assertEquals(bytes(5, 0x47, 0x10, 0x10, 'a', 'b'), manager.getSerialParamCommandSet("GW", callbacks, SerialParams.LOCAL_PARAM_ID_WIFI_SSID, "ab").getPayload());

        // The acknowledgement reaches the caller's callbacks; a command without callbacks ignores it.
        FrameObject frame = new FrameObject();
        get.fAckSuccess(frame);
        manager.createDefaultCommand("GW", null).fAckSuccess(frame);
        assertEquals(1, acked.size());
        assertSame(frame, acked.get(0));
    }

    @Test
    public void lmsFramesAreParsedByFrameType() {
        ParsingService parser = new ParsingService();

        // Local short frame, STATUS, no encryption: header, seq id, 2 local bytes, 15 payload bytes, CRC.
        byte[] local = new byte[20];
        local[0] = 0x60;
        local[1] = 0x05;
        byte[] tlv = {4, (byte) 0xB5, 1, 2, 3};
        System.arraycopy(tlv, 0, local, 4, tlv.length);
        local[19] = (byte) parser.computeCRC(tlv);
        FrameObject frame = parser.parseLmsFrame(new Data(local), "AA:BB");
        assertEquals(3, frame.getMsgType());
        assertEquals(0, frame.getEncryption());
        assertTrue(frame.isShortFrame());
        assertEquals(5, frame.getId());
        assertEquals("AA:BB", frame.getSrcAddress());
        assertEquals(15, frame.getPayload().length);
        HashMap<Integer, byte[]> params = frame.parsePayload();
        assertEquals(1, params.size());
        assertArrayEquals(new byte[]{1, 2, 3}, params.get(0xB5));

        // A shorter frame: its payload is what lies between the header and the CRC.
        byte[] shorter = new byte[10];
        shorter[0] = 0x60;
        System.arraycopy(tlv, 0, shorter, 4, tlv.length);
        shorter[9] = (byte) parser.computeCRC(tlv);
        assertArrayEquals(tlv, parser.parseLmsFrame(new Data(shorter), "AA:BB").getPayload());

        // LMP long frame start, EVENT, private key: seq idx and total, then the LMP address (low byte first).
        byte[] lmp = new byte[20];
        lmp[0] = (byte) 0x95;
        lmp[2] = 0;
        lmp[3] = 2;
        lmp[4] = (byte) 0x9A;
        lmp[5] = 0x12;
        frame = parser.parseLmsFrame(new Data(lmp), "AA:BB");
        assertEquals(4, frame.getMsgType());
        assertEquals(2, frame.getEncryption());
        assertFalse(frame.isShortFrame());
        assertEquals(0, frame.getSeqIdx());
        assertEquals(2, frame.getSeqTot());
        assertEquals("12:9a", frame.getSrcAddress());

        // A frame that ends inside its header has no payload or CRC to read.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> parser.parseLmsFrame(new Data(new byte[]{0x60, 1, 0}), "AA:BB"));
    }

    @Test
    public void lmpCharacteristicsCarryTheirShortIds() {
        assertEquals(0x5001, CoreBLETypes.TELTAVIA_LMP_CHARACTERISTIC.getMostSignificantBits() >>> 32);
        assertEquals(0x5002, CoreBLETypes.TELTAVIA_TXRX_CHARACTERISTIC.getMostSignificantBits() >>> 32);
    }

    @Test
    public void wifiScanResultIsIndexTotalRssiAndSsid() {
        WifiScanResult result = ParsingService.parseNetwork(new byte[]{2, 1, 3, -60, 'h', 'o', 'm', 'e', 0});
        assertEquals("home", result.getSsid());
        assertEquals(-60, result.getRssi());
        assertEquals(1, result.getIndex());
        assertEquals(3, result.getTotal());

        assertEquals("", ParsingService.parseNetwork(new byte[]{2, 0, 1, -70}).getSsid());
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ParsingService.parseNetwork(new byte[]{2}));
    }
}
