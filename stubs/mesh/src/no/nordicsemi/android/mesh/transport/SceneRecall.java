// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.ApplicationKey;

public class SceneRecall extends MeshMessage {

    public SceneRecall(ApplicationKey appKey, int sceneNumber, int tid) {
        super(appKey, 0x8242, PlainPdu.le(3).putShort((short) sceneNumber).put((byte) tid).array());
    }
}
