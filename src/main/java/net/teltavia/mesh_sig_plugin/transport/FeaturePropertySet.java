/*
 * Builds acknowledged vendor messages with opcode 0xC2 that write a property value. The layout is
 * feature index, property id low then high byte, access right byte, a length byte, then the value
 * bytes. One constructor sends an int as four little-endian bytes with a fixed length of 4; the
 * other sends a caller-supplied array with its own length.
 */
package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.transport.VendorModelMessageAcked;

public class FeaturePropertySet extends VendorModelMessageAcked {

    private static final int OP_CODE = 0xC2;

    private final int featureIndex;
    private final int propertyId;

    public FeaturePropertySet(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, int featureIndex, int propertyId, int userAccessRight, int value) {
        // For example, a value of 258 is written as 02 01 00 00 after the length byte 0x04, making
        // nine bytes in all.
        super(appKey, modelIdentifier, companyIdentifier, OP_CODE, ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte)featureIndex).put((byte)(propertyId & 0xFF)).put((byte)(propertyId >> 8)).put((byte)(userAccessRight & 0xFF)).put((byte)0x04).putInt(value).array());
        this.featureIndex = featureIndex;
        this.propertyId = propertyId;
    }

    public int getFeatureIndex() {
        return featureIndex;
    }
    public int getPropertyId() {
        return propertyId;
    }

    public FeaturePropertySet(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, int featureIndex, int propertyId, int userAccessRight, byte[] value) {
        // Five header bytes plus the array; the length byte holds value.length cut to one byte.
        super(appKey, modelIdentifier, companyIdentifier, OP_CODE, ByteBuffer.allocate(5+value.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte)featureIndex).put((byte)(propertyId & 0xFF)).put((byte)(propertyId >> 8)).put((byte)(userAccessRight & 0xFF))
                .put((byte)(value.length)).put(value).array());
        this.featureIndex = featureIndex;
        this.propertyId = propertyId;
    }
}
