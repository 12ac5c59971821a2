// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

public class ConfigModelSubscriptionStatus extends MeshMessage {
    static final int OP_CODE = 0x801F;

    ConfigModelSubscriptionStatus(byte[] p) {
        super(null, OP_CODE, p);
    }

    public int getElementAddress() {
        return PlainPdu.le16(getParameters(), 1);
    }

    public int getModelIdentifier() {
        return PlainPdu.modelId(getParameters(), 5);
    }
}
