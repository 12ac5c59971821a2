/*
 * Names LMP result codes and offers a reverse lookup through a HashMap built from values() when
 * the class initialises; fromInt only reads that map.
 */
package net.teltavia.mesh_sig_plugin.lgs.constants.lmp;

import java.util.HashMap;

public enum LmpErrors {
    LMP_ERR_SUCCESS                     (0x00),
    LMP_ERR_NOT_SUPPORTED               (0x01),
    LMP_ERR_INVALID_COMMAND             (0x02),
    LMP_ERR_INVALID_PARAMETER           (0x03),
    LMP_ERR_INVALID_DEVICE              (0x04),
    LMP_ERR_UNREGISTERED                (0x05),
    LMP_ERR_CRYPT_MSG                   (0x07),
    LMP_ERR_TIMEOUT                     (0x08),
    LMP_ERR_CONNECT_ERROR               (0x09),
    LMP_ERR_MEMORY_FAIL                 (0x10),
    LMP_ERR_MEMORY_FULL                 (0x11),
    LMP_ERR_INVALID_SIZE                (0x12),
    LMP_ERR_SERVICE_NOT_READY           (0x19),
    LMP_ERR_ITEM_NOT_FOUND              (0x20),
    L_DISCARDED_MESSAGE                 (0x21);

    private int error;

    private static final HashMap<Integer,LmpErrors> lookup = new HashMap<Integer,LmpErrors>();

    static {
        for (LmpErrors l : LmpErrors.values()) {
            lookup.put(l.getError(), l);
        }
    }

    LmpErrors(int error) {
        this.error = error;
    }

    public int getError() {
        return this.error;
    }

    /**
     * Returns null for codes with no constant, such as 0x06, 0x13 to 0x18, or anything above 0x21.
     * LMP_ERR_SUCCESS is 0, so a zero code maps to success, not to null.
     */
    public static LmpErrors fromInt(int error) {
        return lookup.get(error);
    }
}
