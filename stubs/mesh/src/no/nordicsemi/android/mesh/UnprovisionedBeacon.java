// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh;

import java.util.UUID;

/**
 * Service data of an unprovisioned device: 16-byte device UUID, then 2 bytes of OOB information.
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
