// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.ApplicationKey;

public class TimeGet extends MeshMessage {

    public TimeGet(ApplicationKey appKey) {
        super(appKey, 0x8237, new byte[0]);
    }
}
