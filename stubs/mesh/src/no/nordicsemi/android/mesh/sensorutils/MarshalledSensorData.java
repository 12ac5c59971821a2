// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.sensorutils;

/**
 * One sensor reading: its property and raw little-endian value bytes.
 */
public class MarshalledSensorData {
    private final MarshalledPropertyId marshalledPropertyId;
    private final byte[] rawValues;

    public MarshalledSensorData(int propertyId, byte[] rawValues) {
        this.marshalledPropertyId = new MarshalledPropertyId(new DeviceProperty(propertyId));
        this.rawValues = rawValues;
    }

    public MarshalledPropertyId getMarshalledPropertyId() {
        return marshalledPropertyId;
    }

    public byte[] getRawValues() {
        return rawValues;
    }
}
