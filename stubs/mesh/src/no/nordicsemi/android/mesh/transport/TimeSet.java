// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.MeshTAITime;

public class TimeSet extends MeshMessage {

    public TimeSet(ApplicationKey appKey, MeshTAITime time) {
        super(appKey, 0x005C, PlainPdu.le(10).putInt((int) time.getTaiSeconds()).put((byte) (time.getTaiSeconds() >> 32))
                .put(time.getSubSecond()).put(time.getUncertainty())
                .putShort((short) ((time.isTimeAuthority() ? 1 : 0) | (time.getTaiUtcDelta() + 255) << 1))
                .put((byte) (time.getTimeZoneOffset() + 64)).array());
    }
}
