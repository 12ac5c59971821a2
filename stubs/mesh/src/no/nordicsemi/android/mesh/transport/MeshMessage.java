// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.ApplicationKey;

/**
 * Base of every message: opcode and access parameters (layouts in {@link PlainPdu}), the app key
 * of application messages (null for config and status messages), and the source and destination
 * that {@link PlainPdu} fills in.
 */
public abstract class MeshMessage {
    private final ApplicationKey appKey;
    private final int opCode;
    private final byte[] parameters;
    int src;
    int dst;

    MeshMessage(ApplicationKey appKey, int opCode, byte[] parameters) {
        this.appKey = appKey;
        this.opCode = opCode;
        this.parameters = parameters;
    }

    public ApplicationKey getAppKey() {
        return appKey;
    }

    public int getSrc() {
        return src;
    }

    public int getSrcAddress() {
        return src;
    }

    public int getDst() {
        return dst;
    }

    public int getOpCode() {
        return opCode;
    }

    public byte[] getParameters() {
        return parameters;
    }
}
