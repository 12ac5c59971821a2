// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.utils.ProxyFilterType;

/**
 * Proxy configuration message (sent to dst 0).
 */
public class ProxyConfigSetFilterType extends MeshMessage {

    public ProxyConfigSetFilterType(ProxyFilterType filterType) {
        super(null, 0x00, new byte[]{(byte) filterType.getType()});
    }
}
