// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.nordicsemi.android.mesh.sensorutils.MarshalledSensorData;

/**
 * Sensor readings, each a marshalled property id (format A or B) and its raw value.
 */
public class SensorStatus extends MeshMessage {
    static final int OP_CODE = 0x0052;

    private final List<MarshalledSensorData> marshalledSensorData = new ArrayList<>();

    SensorStatus(byte[] p) {
        super(null, OP_CODE, p);
        int i = 0;
        while (i < p.length) {
            int length, propertyId;
            if ((p[i] & 0x01) == 0) {
                int header = PlainPdu.le16(p, i);
                length = ((header >> 1) & 0x0F) + 1;
                propertyId = header >> 5;
                i += 2;
            } else {
                int lengthField = (p[i] >> 1) & 0x7F;
                length = lengthField == 0x7F ? 0 : lengthField + 1;
                propertyId = PlainPdu.le16(p, i + 1);
                i += 3;
            }
            marshalledSensorData.add(new MarshalledSensorData(propertyId, Arrays.copyOfRange(p, i, i + length)));
            i += length;
        }
    }

    public List<MarshalledSensorData> getMarshalledSensorData() {
        return marshalledSensorData;
    }
}
