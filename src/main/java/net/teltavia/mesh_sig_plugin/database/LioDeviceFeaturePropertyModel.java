/*
 * Mutable row object for one device-feature property. The device uuid, feature index and property
 * id together identify it, and value is the only part that LioDeviceFeaturePropertyTable's update
 * changes.
 */
package net.teltavia.mesh_sig_plugin.database;

public class LioDeviceFeaturePropertyModel extends AbstractDaoModel {

    private String deviceUuid;
    private int featureIndex;
    private int propertyId;
    /**
     * Stored as INTEGER and read back with getLong, so the full long range survives a round trip.
     */
    private long value;


    public LioDeviceFeaturePropertyModel(String deviceUuid, int featureIndex, int propertyId, long value) {
        this.deviceUuid = deviceUuid;
        this.featureIndex = featureIndex;
        this.propertyId = propertyId;
        this.value = value;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public int getFeatureIndex() {
        return featureIndex;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public long getValue() {
        return value;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setFeatureIndex(int featureIndex) {
        this.featureIndex = featureIndex;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
