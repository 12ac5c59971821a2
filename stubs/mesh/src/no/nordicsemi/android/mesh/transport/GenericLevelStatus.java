// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

public class GenericLevelStatus extends MeshMessage {
    static final int OP_CODE = 0x8208;

    GenericLevelStatus(byte[] p) {
        super(null, OP_CODE, p);
    }

    public int getPresentLevel() {
        return (short) PlainPdu.le16(getParameters(), 0);
    }

    /**
     * null when the status carries no target (no transition in progress).
     */
    public Integer getTargetLevel() {
        return getParameters().length > 3 ? (int) (short) PlainPdu.le16(getParameters(), 2) : null;
    }
}
