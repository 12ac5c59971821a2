// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.NetworkKey;

/**
 * Adds appKey, bound to netKey, to a node.
 */
public class ConfigAppKeyAdd extends ConfigMessage {
    private final NetworkKey netKey;
    private final ApplicationKey appKey;

    public ConfigAppKeyAdd(NetworkKey netKey, ApplicationKey appKey) {
        super(0x0000, PlainPdu.le(19).putShort((short) ((netKey.getKeyIndex() & 0xFFF) | (appKey.getKeyIndex() & 0xFFF) << 12))
                .put((byte) ((appKey.getKeyIndex() & 0xFFF) >> 4)).put(appKey.getKey()).array());
        this.netKey = netKey;
        this.appKey = appKey;
    }

    public NetworkKey getNetKey() {
        return netKey;
    }

    @Override
    public ApplicationKey getAppKey() {
        return appKey;
    }
}
