// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.ApplicationKey;

public class GenericLevelGet extends MeshMessage {

    public GenericLevelGet(ApplicationKey appKey) {
        super(appKey, 0x8205, new byte[0]);
    }
}
