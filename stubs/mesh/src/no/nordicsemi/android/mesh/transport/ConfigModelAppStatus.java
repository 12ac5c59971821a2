// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

public class ConfigModelAppStatus extends MeshMessage {
    static final int OP_CODE = 0x803E;

    ConfigModelAppStatus(byte[] p) {
        super(null, OP_CODE, p);
    }

    public boolean isSuccessful() {
        return getParameters()[0] == 0;
    }

    public int getElementAddress() {
        return PlainPdu.le16(getParameters(), 1);
    }

    public int getAppKeyIndex() {
        return PlainPdu.le16(getParameters(), 3);
    }

    public int getModelIdentifier() {
        return PlainPdu.modelId(getParameters(), 5);
    }
}
