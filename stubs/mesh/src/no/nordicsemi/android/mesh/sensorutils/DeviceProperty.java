// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.sensorutils;

/**
 * A sensor device property by its SIG property id. Any id can be held, so a status may carry
 * properties that have no named constant.
 */
public final class DeviceProperty {
    public static final DeviceProperty PRESENT_DEVICE_INPUT_POWER = new DeviceProperty(0x0052);

    private final int propertyId;

    public DeviceProperty(int propertyId) {
        this.propertyId = propertyId;
    }

    public int getPropertyId() {
        return propertyId;
    }
}
