// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh;

/**
 * Mesh service data found in an advert (see MeshManagerApi.getMeshBeaconData).
 */
public class MeshBeacon {

    private final byte[] beaconData;

    MeshBeacon(byte[] beaconData) {
        this.beaconData = beaconData;
    }

    public byte[] getBeaconData() {
        return beaconData;
    }
}
