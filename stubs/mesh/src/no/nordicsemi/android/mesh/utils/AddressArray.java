// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.utils;

/**
 * A 16-bit address as its high and low byte.
 */
public class AddressArray {
    private final byte[] address;

    public AddressArray(byte high, byte low) {
        address = new byte[]{high, low};
    }

    /**
     * {high, low}.
     */
    public byte[] getAddress() {
        return address.clone();
    }
}
