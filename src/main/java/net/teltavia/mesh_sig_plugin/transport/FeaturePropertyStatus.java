/*
 * Decodes a feature property reply into a result code, a feature index, a 16-bit property id, an
 * access right and value bytes. The reply can come either from raw vendor status parameters or
 * from a map of named values, and both constructors fill the same fields. The isStatus helpers
 * compare the result code with the GET and SET success constants.
 */
package net.teltavia.mesh_sig_plugin.transport;

import java.util.Arrays;
import java.util.HashMap;

import no.nordicsemi.android.mesh.transport.VendorModelMessageStatus;

import org.json.JSONArray;
import org.json.JSONException;

public class FeaturePropertyStatus {

    public static final int OP_CODE = 0xC3;
    /**
     * Result codes found in byte 0 of the reply; 0x00 and 0x01 are the two success values tested
     * by isStatusSetSuccess and isStatusGetSuccess.
     */
    public static final int FEATURE_PROPERTY_STATUS_SET_SUCCESS = 0x00;
    public static final int FEATURE_PROPERTY_STATUS_GET_SUCCESS = 0x01;
    public static final int FEATURE_PROPERTY_STATUS_ID_ERROR = 0x02;
    public static final int FEATURE_PROPERTY_STATUS_ACCESS_ERROR = 0x03;
    public static final int FEATURE_PROPERTY_STATUS_VALUE_ERROR = 0x04;

    private byte status;
    private byte featureIndex;
    private short propertyId;
    private byte userAccessRight;
    private byte[] value;


    /**
     * Byte 0 is the result, byte 1 the feature index, bytes 2 and 3 the property id (low then
     * high), byte 4 the access right, byte 5 the value length, and the value starts at byte 6.
     * Fewer than six bytes make the reads throw.
     */
    public FeaturePropertyStatus(VendorModelMessageStatus status) {
        this.status = status.getParameters()[0];
        this.featureIndex = status.getParameters()[1];
        // For example, bytes 0x34 and 0x12 at offsets 2 and 3 give 0x1234; the masks stop sign
        // extension before the shift and the add.
        this.propertyId = (short)(((status.getParameters()[3] & 0xFF) << 8) + (status.getParameters()[2] & 0xFF));
        this.userAccessRight = status.getParameters()[4];
        // The copy ends at the declared length or the end of the message, whichever comes first,
        // so a declared length of 4 in an eight-byte message yields only two bytes.
        this.value = Arrays.copyOfRange(status.getParameters(), 6, Math.min((status.getParameters()[5] & 0xFF)+6, status.getParameters().length));
    }

    /**
     * Expects Integer values under the keys status, featureIndex, propertyId and userAccessRight,
     * each narrowed to the field's width. A missing key makes the unboxing throw
     * NullPointerException.
     */
    public FeaturePropertyStatus(HashMap<String, Object> status) {
        this.status = ((Integer) status.get("status")).byteValue();
        this.featureIndex = ((Integer) status.get("featureIndex")).byteValue();
        this.propertyId = ((Integer) status.get("propertyId")).shortValue();
        this.userAccessRight = ((Integer) status.get("userAccessRight")).byteValue();

        // An Integer value is stored as four bytes, least significant first, so 0x01020304 becomes
        // 04 03 02 01; this matches the order FeaturePropertySet uses to send an int.
        if(status.get("value") instanceof Integer) {
            this.value = new byte[4];

            value[3] = (byte) (((Integer) status.get("value")).intValue() >> 24);
            value[2] = (byte) (((Integer) status.get("value")).intValue() >> 16);
            value[1] = (byte) (((Integer) status.get("value")).intValue() >> 8);
            value[0] = (byte) (((Integer) status.get("value")).intValue());

        } else {
            // Any other value is cast to JSONArray, and each element's int is cut to one byte. A
            // JSONException from an element is rethrown as an unchecked RuntimeException.
            JSONArray receivedBytes = (JSONArray) status.get("value");
            this.value = new byte[receivedBytes.length()];

            for(int i = 0; i < receivedBytes.length(); i++){
                try {
                    value[i] = (byte)receivedBytes.getInt(i);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }

    }

    public byte getFeatureIndex() {
        return featureIndex;
    }

    public short getPropertyId() {
        return propertyId;
    }

    public byte getStatus() {
        return status;
    }

    public byte getUserAccessRight() {
        return userAccessRight;
    }

    public byte[] getValue() {
        return value;
    }

    public boolean isStatusGetSuccess() {
        return (status == FEATURE_PROPERTY_STATUS_GET_SUCCESS);
    }

    public boolean isStatusSetSuccess() {
        return (status == FEATURE_PROPERTY_STATUS_SET_SUCCESS);
    }
}
