// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.sensorutils.DeviceProperty;

/**
 * Asks for one property, or for all of them when property is null.
 */
public class SensorGet extends MeshMessage {

    public SensorGet(ApplicationKey appKey, DeviceProperty property) {
        super(appKey, 0x8231, property == null ? new byte[0] : PlainPdu.le(2).putShort((short) property.getPropertyId()).array());
    }
}
