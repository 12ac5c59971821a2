// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.ApplicationKey;

public class GenericOnOffSet extends MeshMessage {

    public GenericOnOffSet(ApplicationKey appKey, boolean state, int tid, int transitionSteps, int transitionResolution, int delay) {
        super(appKey, 0x8202, new byte[]{(byte) (state ? 1 : 0), (byte) tid,
                (byte) ((transitionSteps & 0x3F) | (transitionResolution & 0x03) << 6), (byte) delay});
    }
}
