// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import java.io.ByteArrayOutputStream;
import java.util.List;

import no.nordicsemi.android.mesh.utils.AddressArray;

/**
 * Proxy configuration message (sent to dst 0): addresses, high byte first.
 */
public class ProxyConfigAddAddressToFilter extends MeshMessage {

    public ProxyConfigAddAddressToFilter(List<AddressArray> addresses) {
        super(null, 0x01, join(addresses));
    }

    private static byte[] join(List<AddressArray> addresses) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (AddressArray address : addresses)
            out.writeBytes(address.getAddress());
        return out.toByteArray();
    }
}
