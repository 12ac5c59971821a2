/*
 * Pins the Utils helpers for hex text, byte slices and big-endian numbers, plus the rule that
 * decides from a LioDevice's DIS serial whether it is a gateway. Each case is a fixed input paired
 * with its expected output.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.models.DIS;
import net.teltavia.mesh_sig_plugin.models.LioDevice;

import org.junit.Test;

import java.util.ArrayList;

/** Byte and hex rules, and gateway detection from a device's DIS serial. */
public class UtilsTest {

    @Test
    public void hexAndByteRules() {
        // Hex output is uppercase with two digits per byte, and parsing ignores letter case.
        assertEquals("0AFF", Utils.byteArrayToHex(new byte[]{0x0A, (byte) 0xFF}));
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, Utils.hexStringToByteArray("0aff"));
        // With odd-length input the trailing digit is dropped, so "ABC" gives one byte. Null gives
        // an empty array.
        assertArrayEquals(new byte[]{(byte) 0xAB}, Utils.hexStringToByteArray("ABC"));
        assertArrayEquals(new byte[0], Utils.hexStringToByteArray(null));

        byte[] src = {1, 2, 3, 4};
        // The end index is inclusive, so 0..1 gives two bytes. An end past the array is clipped. A
        // start at the length, or an end before the start, gives an empty array.
        assertArrayEquals(new byte[]{1, 2}, Utils.subArrayOfByte(src, 0, 1));
        assertArrayEquals(new byte[]{3, 4}, Utils.subArrayOfByte(src, 2, 9));
        assertArrayEquals(new byte[0], Utils.subArrayOfByte(src, 4, 5));
        assertArrayEquals(new byte[0], Utils.subArrayOfByte(src, 2, 1));

        // Bytes are read big-endian: {0x01,0xFF} gives 0x01FF, and reversing {0x01,0x02} gives
        // 0x0201.
        assertEquals(0x01FF, Utils.byteArrayToNumber(new byte[]{0x01, (byte) 0xFF}));
        assertEquals(0x0201L, Utils.byteArrayToLong(Utils.reverse(new byte[]{0x01, 0x02})));
        // The slices above leave the source array unchanged.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, src);
    }

    private static LioDevice device(String serial) {
        // Every field is fixed except the serial, so the gateway result depends on the serial
        // alone.
        return new LioDevice("u", "r", "AA:BB", true, new DIS("m", "n", "s", "h", serial, "f"), new ArrayList<>(), 1);
    }

    @Test
    public void gatewayComesFromTheSerialsModel() {
        // The first two serials differ only in their third byte pair, and only the first counts as
        // a gateway. The third changes the leading bytes and is rejected.
        assertTrue(Utils.isDeviceGateway(device("000E005A07AABBCCDDEEFF")));
        assertFalse(Utils.isDeviceGateway(device("000E000207AABBCCDDEEFF")));
        assertFalse(Utils.isDeviceGateway(device("0FFF000107AABBCCDDEEFF")));
        // An empty serial gives null serial data and no gateway. A null device also returns false
        // instead of throwing.
        assertNull(device("").getDis().getSerialNumberData());
        assertFalse(Utils.isDeviceGateway(device("")));
        assertFalse(Utils.isDeviceGateway(null));
    }
}
