// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.ApplicationKey;

public class GenericLevelSet extends MeshMessage {

    public GenericLevelSet(ApplicationKey appKey, int transitionSteps, int transitionResolution, int delay, int level, int tid) {
        super(appKey, 0x8206, PlainPdu.le(5).putShort((short) level).put((byte) tid)
                .put((byte) ((transitionSteps & 0x3F) | (transitionResolution & 0x03) << 6)).put((byte) delay).array());
    }
}
