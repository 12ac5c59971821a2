/*
 * Names the Bluetooth advertising-data type codes (AD types) as int constants, one per data field
 * kind.
 */
package net.teltavia.mesh_sig_plugin.lgs.constants;

public enum AdvMessageType {
    ADV_TYPE_FLAGS                          (0x01),
    d128_BIT_SERVICE_UUID_MORE_AVAILABLE    (0x06),
    d128_BIT_SERVICE_UUID_COMPLETE          (0x07),
    SHORT_LOCAL_NAME                        (0x08),
    COMPLETE_LOCAL_NAME                     (0x09),
    /**
     * Stored as an int, 0xFF stays 255; cast to a Java byte it becomes -1, so a received byte
     * needs & 0xFF before it is compared with getType().
     */
    MANUFACTURER_SPECIFIC_DATA              (0xFF);

    private int type;

    AdvMessageType(int type) {this.type = type;}

    public int getType() {return this.type;}
}
