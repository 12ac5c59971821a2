// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh;

public class Group {

    final int address;
    final String name;

    Group(int address, String name) {
        this.address = address;
        this.name = name;
    }

    public int getAddress() {
        return address;
    }
}
