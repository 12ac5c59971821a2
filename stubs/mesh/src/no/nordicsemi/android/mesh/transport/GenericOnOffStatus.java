// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

public class GenericOnOffStatus extends MeshMessage {
    static final int OP_CODE = 0x8204;

    GenericOnOffStatus(byte[] p) {
        super(null, OP_CODE, p);
    }

    public boolean getPresentState() {
        return getParameters()[0] != 0;
    }

    /**
     * null when the status carries no target (no transition in progress).
     */
    public Boolean getTargetState() {
        return getParameters().length > 1 ? getParameters()[1] != 0 : null;
    }
}
