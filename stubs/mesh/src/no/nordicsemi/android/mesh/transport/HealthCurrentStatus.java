// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import java.util.Arrays;

public class HealthCurrentStatus extends MeshMessage {
    static final int OP_CODE = 0x0004;

    HealthCurrentStatus(byte[] p) {
        super(null, OP_CODE, p);
    }

    public int getTestId() {
        return getParameters()[0] & 0xFF;
    }

    public int getCompanyId() {
        return PlainPdu.le16(getParameters(), 1);
    }

    public byte[] getFaultArray() {
        return Arrays.copyOfRange(getParameters(), 3, getParameters().length);
    }
}
