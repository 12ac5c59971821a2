// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.sensorutils;

/**
 * The property part of a marshalled sensor reading (the project names this type nowhere; it
 * only calls getPropertyId() on it).
 */
public class MarshalledPropertyId {
    private final DeviceProperty propertyId;

    MarshalledPropertyId(DeviceProperty propertyId) {
        this.propertyId = propertyId;
    }

    public DeviceProperty getPropertyId() {
        return propertyId;
    }
}
