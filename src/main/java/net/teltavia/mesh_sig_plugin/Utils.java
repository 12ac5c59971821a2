/*
 * Converts between byte arrays, hex text, unsigned numbers and integer lists, reports whether
 * Bluetooth and location are on, and flattens scanned devices, mesh nodes and feature statuses
 * into string-keyed HashMaps for the app. Every method is static and keeps no state of its own.
 * The only state shared between calls is the location flag, which isLocationRequired reads and
 * markLocationNotRequired writes under the same file and key. The map builders reuse one another,
 * so provisioned and unprovisioned nodes both carry their uuid as a String.
 */
package net.teltavia.mesh_sig_plugin;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.ParcelUuid;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.teltavia.mesh_sig_plugin.models.DIS;
import net.teltavia.mesh_sig_plugin.models.FeatureBatteryStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureHealthStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureSensorStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureStatusType;
import net.teltavia.mesh_sig_plugin.models.LioDevice;
import net.teltavia.mesh_sig_plugin.models.LioModels;

import no.nordicsemi.android.mesh.provisionerstates.UnprovisionedMeshNode;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Static helpers for bytes, hex text, adapter state and the maps handed to the app.
 */
public final class Utils {

    /**
     * File name and key of the location flag; both methods that touch the flag must use these same
     * two constants or they would read and write different entries.
     */
    private static final String PREFERENCES_NAME = "lio_mesh_shared_preferences";
    private static final String LOCATION_REQUIRED = "location_required";

    /**
     * Private so the class cannot be instantiated; it only groups static methods.
     */
    private Utils() {
    }

    /**
     * Upper-case hex without separators; the inverse of hexStringToByteArray.
     */
    public static String byteArrayToHex(byte[] bytes) {
        // %02X pads to two digits and formats a negative byte as unsigned, so {0x0A, -1} gives
        // "0AFF" and the output is always twice the input length; an empty array gives an empty
        // string.
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    /**
     * Reads pairs of hex digits; null gives an empty array and an odd last digit is ignored.
     */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // Integer division drops a trailing odd digit: "0aFf1" gives two bytes, 0x0A and 0xFF,
        // since Character.digit reads both letter cases.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return result;
    }

    /**
     * Bytes from..to, both included, cut at the end of src: (src, 0, 1) gives two bytes.
     */
    public static byte[] subArrayOfByte(byte[] src, int from, int to) {
        // A start past the end or an end before the start gives an empty array instead of an
        // exception; a negative from is not caught here, and Arrays.copyOfRange throws for it.
        if (from >= src.length || to < from) {
            return new byte[0];
        }
        // to is inclusive, hence the +1, and the end is clamped: on a four-byte array, (src, 2, 9)
        // gives the bytes at 2 and 3.
        return Arrays.copyOfRange(src, from, Math.min(to + 1, src.length));
    }

    /**
     * Unsigned big-endian value of up to four bytes.
     */
    public static int byteArrayToNumber(byte[] bytes) {
        // The long is cut to its low 32 bits, so four bytes with the top bit set come back
        // negative: FF FF FF FF gives -1.
        return (int) byteArrayToLong(bytes);
    }

    /**
     * Unsigned big-endian value.
     */
    public static long byteArrayToLong(byte[] bytes) {
        long result = 0;
        // Each byte shifts the total left by eight and fills the low byte; & 0xFF stops a negative
        // byte from sign-extending. {0x01, 0xFF} gives 1 and then 511, and an empty array gives 0.
        for (byte b : bytes) {
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }

    /**
     * Returns a new array; the input is left as it is.
     */
    public static byte[] reverse(byte[] bytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[bytes.length - 1 - i];
        }
        return result;
    }

    // Keeps the low byte of each element (300 becomes 44); a null element throws NullPointerException.
    public static byte[] integerListToByteArray(List<Integer> list) {
        byte[] result = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i).byteValue();
        }
        return result;
    }

    /**
     * Elements are read as Number, because JSON numbers parsed by google-http-client are
     * BigDecimal whatever the declared element type. Keeps the low byte of each.
     */
    public static byte[] arrayListToByteArray(ArrayList<?> list) {
        byte[] result = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // A non-Number element, such as a String, throws ClassCastException.
            result[i] = (byte) ((Number) list.get(i)).intValue();
        }
        return result;
    }

    // Keeps the low byte of each element (300 becomes 44); a null element throws NullPointerException.
    public static byte[] jsonArrayToByteArray(JSONArray array) throws JSONException {
        byte[] result = new byte[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // getInt throws JSONException for an element it cannot read as a number, so one bad
            // element fails the whole array.
            result[i] = (byte) array.getInt(i);
        }
        return result;
    }

    /**
     * The isGateway flag of the device's model; false for a null device, a device without a
     * readable serial or an unknown model.
     */
    public static boolean isDeviceGateway(LioDevice device) {
        // Each null check guards the next getter; a serial under 22 characters also ends here,
        // because getSerialNumberData returns null for it.
        if (device == null || device.getDis() == null || device.getDis().getSerialNumberData() == null) {
            return false;
        }
        // A new LioModels is built on every call, and the model is looked up by the serial's
        // reference id.
        LioModels.LioModel model = new LioModels().getModelById(device.getDis().getSerialNumberData().getReferenceId());
        return model != null && model.isGateway;
    }

    public static boolean isBleEnabled() {
        // getDefaultAdapter returns null on a device without Bluetooth, which counts as disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on is enough; a missing LocationManager
        // counts as off.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * True until markLocationNotRequired is called; the flag is kept in shared preferences.
     */
    public static boolean isLocationRequired(Context context) {
        // An absent key means the flag was never written, so the default true applies.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(LOCATION_REQUIRED, true);
    }

    public static void markLocationNotRequired(Context context) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following isLocationRequired already sees false.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(LOCATION_REQUIRED, false).apply();
    }

    /**
     * The service data advertised under uuid, or null.
     */
    public static byte[] getServiceData(ScanResult result, UUID uuid) {
        ScanRecord scanRecord = result.getScanRecord();
        // The UUID is wrapped because ScanRecord.getServiceData takes a ParcelUuid.
        return scanRecord != null ? scanRecord.getServiceData(new ParcelUuid(uuid)) : null;
    }

    public static HashMap<String, Object> getExtendedBluetoothDeviceHashMap(ExtendedBluetoothDevice device) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("name", device.getName());
        result.put("address", device.getAddress());
        result.put("rssi", device.getRssi());
        // The beacon key is always written, with null when the device has no beacon.
        result.put("beacon", device.getBeacon() != null ? device.getBeacon().getBeaconData() : null);
        DIS dis = device.getDis();
        // The dis key is likewise always written: either a nested map of the six DIS strings or
        // null.
        if (dis != null) {
            HashMap<String, Object> disMap = new HashMap<>();
            disMap.put("manufacturerName", dis.getManufacturerName());
            disMap.put("modelNumber", dis.getModelNumber());
            disMap.put("softwareVersion", dis.getSoftwareVersion());
            disMap.put("hardwareVersion", dis.getHardwareVersion());
            disMap.put("serialNumber", dis.getSerialNumber());
            disMap.put("firmwareVersion", dis.getFirmwareVersion());
            result.put("dis", disMap);
        } else {
            result.put("dis", null);
        }
        return result;
    }

    public static HashMap<String, Object> getProvisionedMeshNodeHashMap(ProvisionedMeshNode node) {
        // Starts from the uuid-only map so both overloads put the uuid under the same key, then
        // adds the name and the unicast address.
        HashMap<String, Object> result = getProvisionedMeshNodeHashMap(node.getUuid());
        result.put("name", node.getNodeName());
        result.put("unicastAddress", node.getUnicastAddress());
        return result;
    }

    // Only the uuid is known, for example when provisioning was canceled.
    public static HashMap<String, Object> getProvisionedMeshNodeHashMap(String uuid) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uuid", uuid);
        return result;
    }

    public static HashMap<String, Object> getUnprovisionedMeshNodeHashMap(UnprovisionedMeshNode node) {
        HashMap<String, Object> result = new HashMap<>();
        // The UUID object is turned into a string so the app gets the same type as in the
        // provisioned maps, whose uuid is already a String.
        result.put("uuid", node.getDeviceUuid().toString());
        result.put("name", node.getNodeName());
        return result;
    }

    public static HashMap<String, Object> getFeaturePropertyErrorHashMap(ProvisionedMeshNode node, int featureIndex, int propertyId, String error) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("nodeUuid", node.getUuid());
        result.put("featureIndex", featureIndex);
        result.put("propertyId", propertyId);
        result.put("error", error);
        return result;
    }

    // Null gives null: a failed sensor parse adds a null status.
    public static HashMap<String, Object> getFeatureSensorStatusMap(FeatureSensorStatus status) {
        if (status == null) {
            return null;
        }
        HashMap<String, Object> result = new HashMap<>();
        // The type entry tells the app which of the three status maps it holds; the other keys
        // differ per type.
        result.put("type", FeatureStatusType.SENSOR_STATUS);
        result.put("nodeUuid", status.getNodeUuid());
        result.put("featureIndex", status.getFeatureIndex());
        result.put("values", status.getValues());
        return result;
    }

    public static HashMap<String, Object> getFeatureHealthStatusMap(FeatureHealthStatus status) {
        // Unlike the sensor map, this has no null check: a null status throws NullPointerException
        // at getNodeUuid.
        HashMap<String, Object> result = new HashMap<>();
        result.put("type", FeatureStatusType.HEALTH_STATUS);
        result.put("nodeUuid", status.getNodeUuid());
        result.put("featureIndex", status.getFeatureIndex());
        result.put("testId", status.getTestId());
        result.put("companyId", status.getCompanyId());
        result.put("faultArray", status.getFaultArray());
        return result;
    }

    public static HashMap<String, Object> getFeatureBatteryStatusMap(FeatureBatteryStatus status) {
        // Same layout as the health map, with batteryLevel and batteryPresence as the
        // type-specific keys; a null status also throws here.
        HashMap<String, Object> result = new HashMap<>();
        result.put("type", FeatureStatusType.BATTERY_STATUS);
        result.put("nodeUuid", status.getNodeUuid());
        result.put("featureIndex", status.getFeatureIndex());
        result.put("batteryLevel", status.getBatteryLevel());
        result.put("batteryPresence", status.getBatteryPresence());
        return result;
    }
}
