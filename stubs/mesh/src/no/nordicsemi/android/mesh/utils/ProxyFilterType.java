// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.utils;

/**
 * Proxy filter type: 0 inclusion list, 1 exclusion list.
 */
public class ProxyFilterType {
    private final int type;

    public ProxyFilterType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
