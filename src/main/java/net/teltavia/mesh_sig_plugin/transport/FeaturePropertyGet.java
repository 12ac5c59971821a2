package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.transport.VendorModelMessageAcked;

/**
 * Builds an acknowledged vendor message with opcode 0xC4 that asks for one property of one
 * feature. Feature index and property id are kept in fields for later reading.
 */
public class FeaturePropertyGet extends VendorModelMessageAcked {
    private static final int OP_CODE = 0xC4;

    private final int featureIndex;
    private final int propertyId;

    public FeaturePropertyGet(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, int featureIndex, int propertyId) {
        // The three-byte layout is the same as in FeaturePropertyAdjust: index, then property id
        // low byte and high byte. For example, id 0x00AB gives AB 00.
        super(appKey, modelIdentifier, companyIdentifier, OP_CODE, ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte)featureIndex).put((byte)(propertyId & 0xFF)).put((byte)(propertyId >> 8)).array());
        this.featureIndex = featureIndex;
        this.propertyId = propertyId;
    }

    public int getFeatureIndex() {
        return featureIndex;
    }
    public int getPropertyId() {
        return propertyId;
    }
}
