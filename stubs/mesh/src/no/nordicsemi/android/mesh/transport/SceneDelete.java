// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.ApplicationKey;

public class SceneDelete extends MeshMessage {

    public SceneDelete(ApplicationKey appKey, int sceneNumber) {
        super(appKey, 0x829E, PlainPdu.le(2).putShort((short) sceneNumber).array());
    }
}
