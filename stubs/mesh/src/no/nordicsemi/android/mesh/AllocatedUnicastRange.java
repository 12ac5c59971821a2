// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh;

public class AllocatedUnicastRange {

    private int lowAddress;
    private int highAddress;

    public AllocatedUnicastRange(int lowAddress, int highAddress) {
        this.lowAddress = lowAddress;
        this.highAddress = highAddress;
    }

    public int getLowAddress() {
        return lowAddress;
    }

    public void setLowAddress(int lowAddress) {
        this.lowAddress = lowAddress;
    }

    public int getHighAddress() {
        return highAddress;
    }

    public void setHighAddress(int highAddress) {
        this.highAddress = highAddress;
    }
}
