// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.utils;

public final class MeshAddress {
    public static final int UNASSIGNED_ADDRESS = 0x0000;

    private MeshAddress() {
    }

    public static String formatAddress(int address, boolean add0x) {
        return (add0x ? "0x" : "") + String.format("%04X", address & 0xFFFF);
    }

    /**
     * By the mesh address ranges: 0x0000 unassigned, 0x0001-0x7FFF unicast, 0x8000-0xBFFF virtual,
     * 0xC000-0xFFFF group; null outside 16 bits.
     */
    public static AddressType getAddressType(int address) {
        if (address < 0 || address > 0xFFFF)
            return null;
        if (address == UNASSIGNED_ADDRESS)
            return AddressType.UNASSIGNED_ADDRESS;
        if (address < 0x8000)
            return AddressType.UNICAST_ADDRESS;
        return address < 0xC000 ? AddressType.VIRTUAL_ADDRESS : AddressType.GROUP_ADDRESS;
    }
}
