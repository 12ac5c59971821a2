// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

public class GenericBatteryStatus extends MeshMessage {
    static final int OP_CODE = 0x8224;

    GenericBatteryStatus(byte[] p) {
        super(null, OP_CODE, p);
    }

    public int getBatteryLevel() {
        return getParameters()[0] & 0xFF;
    }

    public BatteryPresence getBatteryPresence() {
        return BatteryPresence.values()[getParameters()[7] & 0x03];
    }

    /**
     * Battery presence flag (bits 0-1 of the flags byte), in flag order.
     */
    public enum BatteryPresence {
        NOT_PRESENT, REMOVABLE, NOT_REMOVABLE, UNKNOWN;

        public int getFlag() {
            return ordinal();
        }
    }
}
