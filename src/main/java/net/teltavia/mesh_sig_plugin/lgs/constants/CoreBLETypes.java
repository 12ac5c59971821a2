/*
 * Holds shared constants for the BLE link: connection modes and states, mask and shift pairs for
 * header and module status bytes, identifier byte tables, GATT service and characteristic UUIDs,
 * key indexes, and key and nonce tables. Every member is static final, so the class works only as
 * a namespace, and its sole run-time work is parsing the three UUIDs when the class initialises.
 */
package net.teltavia.mesh_sig_plugin.lgs.constants;

import java.util.UUID;

public class CoreBLETypes {
    public static final byte CONX_MODE_DIRECT = 0x01;
    public static final byte CONX_MODE_MESH   = 0x02;
    /**
     * Four connection states, 0 to 3; CONX_DISCONNECTED is its own value, separate from
     * CONX_NOT_CONNECTED.
     */
    public static final short CONX_NOT_CONNECTED = 0;
    public static final short CONX_IN_PROGRESS = 1;
    public static final short CONX_CONNECTED = 2;
    public static final short CONX_DISCONNECTED = 3;
    /**
     * The three LMS header masks (0xE0, 0x18, 0x07) are disjoint and together cover all eight
     * bits. A field is read as (header & MASK) >> SHIFT, so header 0x6A gives message type 3,
     * encryption 1 and frame type 2.
     */
    public static final short LMS_HEADER_MSG_TYPE_BIT_SHIFT = 5;
    public static final short LMS_HEADER_MSG_TYPE_BIT_MASK = 0xE0;
    public static final short LMS_HEADER_FRAME_TYPE_BIT_SHIFT = 0;
    public static final short LMS_HEADER_FRAME_TYPE_BIT_MASK = 0x07;
    public static final short LMS_HEADER_ENCRYPTION_BIT_SHIFT = 3;
    public static final short LMS_HEADER_ENCRYPTION_BIT_MASK = 0x18;
    /**
     * The module masks share bits: role (0x07) and connect status (0x01) both start at bit 0, and
     * register status (0x80) lies inside the message-type mask (0xE0). Each field is therefore
     * extracted separately, so 0x81 gives role 1, connect 1, register 1 and message type 4.
     */
    public static final short LMP_MODULE_ROLE_BIT_SHIFT = 0;
    public static final short LMP_MODULE_ROLE_BIT_MASK = 0x07;
    public static final short LMP_MODULE_CONNECT_STATUS_BIT_SHIFT = 0;
    public static final short LMP_MODULE_CONNECT_STATUS_BIT_MASK = 0x01;
    public static final short LMP_MODULE_ENCRYPTION_BIT_SHIFT = 3;
    public static final short LMP_MODULE_ENCRYPTION_BIT_MASK = 0x18;
    public static final short LMP_MODULE_MSG_TYPE_BIT_SHIFT = 5;
    public static final short LMP_MODULE_MSG_TYPE_BIT_MASK = 0xE0;
    public static final short LMP_MODULE_REGISTER_STATUS_BIT_SHIFT = 7;
    public static final short LMP_MODULE_REGISTER_STATUS_BIT_MASK = 0x80;

    /**
     * Byte tables are held as short[] so values such as 0xAA stay positive; a Java byte runs only
     * from -128 to 127.
     */
    public static final short[] TELTAVIA_SIG_ID = new short[] {0x04, 0xAA};
    public static final short[] TELTAVIA_FULL_UUID = new short[] {
            0x1B, 0xC5, 0xD5, 0xA5, 0x02, 0x00, 0xDE, 0xBC,
            0xE5, 0x11, 0xEF, 0x6D, 0x20, 0xCF, 0xC1, 0x41};
    /**
     * The two characteristic UUIDs follow the Bluetooth base UUID form and differ only in the
     * 16-bit part, 0x5001 and 0x5002.
     */
    public static final UUID TELTAVIA_LMP_SERVICE          = UUID.fromString("41C15000-6DEF-11E5-BCDE-0002A5D5C51B");
    public static final UUID TELTAVIA_LMP_CHARACTERISTIC   = UUID.fromString("00005001-0000-1000-8000-00805f9b34fb");
    public static final UUID TELTAVIA_TXRX_CHARACTERISTIC  = UUID.fromString("00005002-0000-1000-8000-00805f9b34fb");
    public static final short PUBLIC_KEY_INDEX = 0;
    public static final short PRIVATE_KEY_INDEX = 1;
    public static final short[] CRYPT_KEY = new short[] {};
    public static final short[] DEFAULT_CRYPT_KEY_0 = new short[] {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    public static final short[] DEFAULT_CRYPT_KEY_1 = new short[] {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    public static final short[] CRYPT_NONCE = new short[] {
            0x8D, 0x31, 0x2B, 0xDB,
            0x5D, 0xBC, 0xF1, 0x14,
            0x73, 0x25, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00};
}
