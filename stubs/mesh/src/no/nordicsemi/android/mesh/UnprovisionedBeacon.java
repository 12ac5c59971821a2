// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh;

import java.util.UUID;

/**
 * Unprovisioned device beacon: [0x00, 16-byte device UUID, 2 bytes of OOB information].
 */
public class UnprovisionedBeacon extends MeshBeacon {

    private final UUID uuid;

    UnprovisionedBeacon(byte[] beaconData, UUID uuid) {
        super(beaconData);
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }
}
