package net.teltavia.mesh_sig_plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import net.teltavia.mesh_sig_plugin.database.DISModel;
import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.database.LioDeviceFeaturePropertyModel;
import net.teltavia.mesh_sig_plugin.database.LioDeviceModel;
import net.teltavia.mesh_sig_plugin.database.LioEHBindingModel;
import net.teltavia.mesh_sig_plugin.database.LioEHDeviceModel;
import net.teltavia.mesh_sig_plugin.database.LioFeatureBindingModel;
import net.teltavia.mesh_sig_plugin.database.LioRealmModel;
import net.teltavia.mesh_sig_plugin.database.LioUserModel;
import net.teltavia.mesh_sig_plugin.iothub.IotHubFirmware;
import net.teltavia.mesh_sig_plugin.iothub.IotHubRealm;
import net.teltavia.mesh_sig_plugin.iothub.IotHubServiceCallbacks;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketServiceCallbacks;
import net.teltavia.mesh_sig_plugin.models.FeatureBatteryStatus;
import net.teltavia.mesh_sig_plugin.models.LioDevice;
import net.teltavia.mesh_sig_plugin.models.LioFeatureBinding;
import net.teltavia.mesh_sig_plugin.models.LioModels;
import net.teltavia.mesh_sig_plugin.models.LioUser;
import no.nordicsemi.android.mesh.MeshManagerApi;
import no.nordicsemi.android.mesh.MeshManagerCallbacks;
import no.nordicsemi.android.mesh.Provisioner;
import no.nordicsemi.android.mesh.Scene;
import no.nordicsemi.android.mesh.transport.ConfigAppKeyStatus;
import no.nordicsemi.android.mesh.transport.ConfigCompositionDataStatus;
import no.nordicsemi.android.mesh.transport.ConfigDefaultTtlStatus;
import no.nordicsemi.android.mesh.transport.ConfigModelPublicationStatus;
import no.nordicsemi.android.mesh.transport.ConfigModelSubscriptionStatus;
import no.nordicsemi.android.mesh.transport.ConfigNetworkTransmitStatus;
import no.nordicsemi.android.mesh.transport.GenericBatteryStatus;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;
import no.nordicsemi.android.mesh.utils.MeshAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hub that receives the callbacks of the BLE, mesh, scanner, provisioning, account, IoT hub, DFU
 * and websocket managers and passes results to teltaviaBleMeshControllerCallbacks. Most paths check
 * that listener for null first, so events arriving before one is set are dropped.
 */
public class TeltaviaBleMeshController implements BleMeshManagerCallbacks, MeshManagerCallbacks, ScannerManagerCallbacks,
        ProvisioningManagerCallbacks, MeshCommunicationManagerCallbacks, AccountManagerCallbacks,
        IotHubServiceCallbacks, DfuManagerCallbacks, WebSocketServiceCallbacks {
    private final String TAG = getClass().getSimpleName();

    /**
     * Non-null while a provisioning cancel is in progress. The next node reset status reports
     * CANCELED and clears it.
     */
    private String cancellingProvisioning;
    /**
     * Pending publication changes, keyed by model identifier. Null when no unbind or bind is in
     * progress, and set back to null once every model has answered.
     */
    private HashMap<Integer, LioFeatureBinding> waitingToBeUnboundFromFeatureModels;
    private HashMap<Integer, LioFeatureBinding> waitingToBeBoundToFeatureModels;

    private final LioModels lioModels = new LioModels();

    private boolean initialized = false;
    private final MeshManagerApi meshManagerApi;
    private final FileManager fileManager;
    private final ScannerManager scannerManager;
    private final ProvisioningManager provisioningManager;
    private DatabaseManager databaseManager;

    private TeltaviaBleMeshControllerCallbacks teltaviaBleMeshControllerCallbacks;

    BluetoothAdapter bluetoothAdapter;
    private final SharedPreferences sharedPreferences;

    public IotHubRealm getRealmByRealmUuid(String realmUuid) {
        // Realms are looked up by lower-cased uuid, so a null realmUuid throws. An unknown uuid
        // returns null.
        LioRealmModel lioRealmModel = databaseManager.lioRealms().getOne(realmUuid.toLowerCase());
        if (lioRealmModel == null) {
            Log.e(TAG, "No realm with this id");
            return null;
        }
        ArrayList<LioDevice> lioDeviceList = new ArrayList<>();
        ArrayList<LioFeatureBinding> lioFeatureBindingList = new ArrayList<>();
        // Devices whose getNode result is null are left out of the realm.
        for (LioDeviceModel lioDeviceModel : databaseManager.lioDevices().getAll()) {
            if (lioDeviceModel.getRealmUuid().equalsIgnoreCase(lioRealmModel.getRealmUuid())) {
                LioDevice device = getNode(lioDeviceModel.getUuid());
                if (device != null) {
                    lioDeviceList.add(device);
                }
            }
        }

        for (LioFeatureBinding featureBinding : getFeatureBindings()) {
            if (featureBinding.getRealmUuid().equalsIgnoreCase(lioRealmModel.getRealmUuid())) {
                lioFeatureBindingList.add(featureBinding);
            }
        }
        return new IotHubRealm(lioRealmModel.getRealmUuid(), lioRealmModel.getIothubKnown(), lioRealmModel.getName(),
                lioDeviceList, new ArrayList<>(), lioFeatureBindingList, lioRealmModel.getNetKey(), lioRealmModel.getAppKey(),
                null, lioRealmModel.getBeta(), lioRealmModel.getSequenceNumber());
    }

    public List<IotHubRealm> getRealms() {
        ArrayList<IotHubRealm> realmList = new ArrayList<>();
        for (LioRealmModel lioRealmModel : databaseManager.lioRealms().getAll()) {
            // Each entry is built through getRealmByRealmUuid, so it repeats a full scan of all
            // devices and feature bindings per realm.
            realmList.add(getRealmByRealmUuid(lioRealmModel.getRealmUuid()));
        }
        return realmList;
    }

    public List<Scene> getScenes() {
        return meshManagerApi.getMeshNetwork().getScenes();
    }

    public List<LioUser> getUsers() {
        ArrayList<LioUser> userList = new ArrayList<>();
        for (LioUserModel userModel : databaseManager.users().getAll()) {
            userList.add(new LioUser(0, userModel.getEmail(), userModel.getFirstName(), userModel.getLastName(), "", null, null));
        }
        return userList;
    }

    public void identifyNode(String bluetoothIdentifierAddress) {
        // No check on realm, so you could identify other user node
        if (bluetoothIdentifierAddress.isEmpty()) {
            Log.v(TAG, "Address is null");
            return;
        }
        // Only devices found by the scanner can be identified. An address not yet scanned is
        // ignored silently.
        ExtendedBluetoothDevice extBtDevice = scannerManager.getScannedDevices().get(bluetoothIdentifierAddress);
        if (extBtDevice == null) {
            Log.v(TAG, "extBtDevice is null (not found)");
            return;
        }

        provisioningManager.identifyNode(extBtDevice);
    }

    // Imports every realm of the "realms" array
    public void importDatabase(String owner) throws JSONException {
        JSONObject ownerJson = new JSONObject(owner);
        JSONArray realmsJsonArray = ownerJson.getJSONArray("realms");
        for (int i = 0; i < realmsJsonArray.length(); i++) {
            this.importRealm(((JSONObject) realmsJsonArray.get(i)).toString(), null);
        }
    }

    public IotHubRealm importOrUpdateRealmFromJson(String ownerJson, String provisionerUuid) throws JSONException {
        JSONObject realmJson = new JSONObject(ownerJson);
        Boolean isExist = false;
        for (LioRealmModel lioRealmModel : databaseManager.lioRealms().getAll()) {
            // Realm ids are compared without regard to case. A JSON without networkId throws here,
            // before anything is written.
            if (lioRealmModel.getRealmUuid().equalsIgnoreCase(realmJson.get("networkId").toString())) {
                isExist = true;
                break;
            }
        }

        if (!isExist) {
            return importRealm(ownerJson, provisionerUuid);
        } else {
            // update realm
            return updateRealmFromJson(ownerJson, provisionerUuid);
        }
    }

    /**
     * Rows are written as each array is read. Because all six arrays are fetched before the loops,
     * a missing array throws JSONException after the realm row exists but before any device rows.
     * A missing field inside a loop leaves the earlier rows of that import in place.
     */
    public IotHubRealm importRealm(String realmToImport, String provisionerUuid) throws JSONException {
        JSONObject json = new JSONObject(realmToImport);

        String networkId = json.getString("networkId");

        databaseManager.lioRealms().create(
                networkId,
                json.getString("name"),
                json.getString("netKey"),
                json.getString("appKey"),
                json.getBoolean("beta"),
                ""
        );
        // iothubKnown is stored in a second call because create does not take it.
        databaseManager.lioRealms().updateIotHubKnown(networkId, json.getBoolean("iothubKnown"));

        JSONArray devices = json.getJSONArray("devices");
        JSONArray dis = json.getJSONArray("dis");
        JSONArray ehDevices = json.getJSONArray("ehDevices");
        JSONArray ehBindings = json.getJSONArray("ehBindings");
        JSONArray featureBindings = json.getJSONArray("featureBindings");
        JSONArray featureProperties = json.getJSONArray("featureProperties");

        for (int i = 0; i < devices.length(); i++) {
            JSONObject deviceJson = (JSONObject) devices.get(i);

            databaseManager.lioDevices().create(
                    new LioDeviceModel(
                            deviceJson.getString("uuid"),
                            networkId,
                            deviceJson.getString("bluetoothIdentifier"),
                            deviceJson.getBoolean("configured")
                    )
            );
        }
        for (int i = 0; i < dis.length(); i++) {
            JSONObject disJson = (JSONObject) dis.get(i);

            databaseManager.dis().create(
                    new DISModel(
                            disJson.getString("deviceId"),
                            disJson.getString("manufacturerName"),
                            disJson.getString("modelNumber"),
                            disJson.getString("softwareVersion"),
                            disJson.getString("hardwareVersion"),
                            disJson.getString("serialNumber"),
                            disJson.getString("firmwareVersion")
                    ));
        }
        for (int i = 0; i < ehDevices.length(); i++) {
            JSONObject ehDeviceJson = (JSONObject) ehDevices.get(i);

            databaseManager.lioEHDevices().create(
                    new LioEHDeviceModel(
                            ehDeviceJson.getString("macAddress"),
                            networkId,
                            ehDeviceJson.getString("securityKey"),
                            ehDeviceJson.getString("name")
                    )
            );
        }
        for (int i = 0; i < ehBindings.length(); i++) {
            JSONObject ehBindingJson = (JSONObject) ehBindings.get(i);

            databaseManager.lioEHBindings().create(
                    new LioEHBindingModel(
                    ehBindingJson.getString("nodeUuid"),
                    ehBindingJson.getString("macAddress"),
                    ehBindingJson.getString("binding")
            ));
        }
        for (int i = 0; i < featureBindings.length(); i++) {
            JSONObject featureBindingJson = (JSONObject) featureBindings.get(i);
            databaseManager.featureBindings().create(
                    new LioFeatureBindingModel(
                            networkId,
                            featureBindingJson.getString("emitterId"),
                            featureBindingJson.getInt("emitterFeatureId"),
                            featureBindingJson.getInt("emitterFeatureIndex"),
                            featureBindingJson.getString("receiverId"),
                            featureBindingJson.getInt("receiverFeatureId"),
                            featureBindingJson.getInt("receiverFeatureIndex")
                    ));
        }
        for (int i = 0; i < featureProperties.length(); i++) {
            JSONObject featurePropertyJson = (JSONObject) featureProperties.get(i);

            databaseManager.lioDeviceFeatureProperties().create(
                    new LioDeviceFeaturePropertyModel(
                            featurePropertyJson.getString("deviceUuid"),
                            featurePropertyJson.getInt("featureIndex"),
                            featurePropertyJson.getInt("propertyId"),
                            featurePropertyJson.getLong("value")
                    )
            );
        }
        // Import network
        fileManager.writeNetworkToFile(json.getString("networkId"), json.getString("network"));
        meshManagerApi.importMeshNetworkJson(fileManager.readNetworkFromFile(json.getString("networkId")));

        // The imported realm becomes the current one. apply() updates the in-memory preferences at
        // once, so the read that follows sees it.
        sharedPreferences.edit().putString("currentRealmUuid", networkId).apply();
        // With a null provisionerUuid, the provisioner chosen by the import is left as it is.
        if (provisionerUuid != null) {
            selectProvisionerFromUuid(provisionerUuid);
        }

        return getCurrentRealm();
    }

    /**
     * Compares provisioner uuids without regard to case, against the mesh network currently loaded
     * in meshManagerApi only.
     */
    public boolean isAProvisionerNode(String uuid) {
        List<Provisioner> provisioners = meshManagerApi.getMeshNetwork().getProvisioners();
        for (Provisioner provisioner : provisioners) {
            if (provisioner.getProvisionerUuid().equalsIgnoreCase(uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return true if Bluetooth is enabled
     */
    public boolean isBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            // Bluetooth adapter isn't available.  The client device doesn't support Bluetooth
            return false;
        } else {
            return bluetoothAdapter.isEnabled();
        }
    }

    /**
     * The first node with this Bluetooth address and a known model decides. Addresses are compared
     * case-sensitively. A node with an unknown model does not stop the search, and no match gives
     * false.
     */
    public boolean isDeviceGateway(ExtendedBluetoothDevice device) {
        for (LioDevice lioDevice : getNodes()) {
            if (lioDevice.getBluetoothIdentifier().equals(device.getAddress())) {
                LioModels.LioModel lioModel = lioModels.getModelById(lioDevice.getDis().getSerialNumberData().getReferenceId());
                if (lioModel != null) {
                    return lioModel.isGateway;
                }
            }
        }
        return false;
    }

    /**
     * Checks only the mesh network currently loaded, so it answers for the current realm.
     */
    public boolean isExistingProvisionerOnRealm(String uuid) {
        List<Provisioner> provisioners = meshManagerApi.getMeshNetwork().getProvisioners();
        for (Provisioner provisioner : provisioners) {
            if (provisioner.getProvisionerUuid().equalsIgnoreCase(uuid)) {
                return true;
            }
        }
        return false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Same lookup as isDeviceGateway, returning the model's isLpn flag instead.
     */
    public boolean isLpn(ExtendedBluetoothDevice device) {
        for (LioDevice lioDevice : getNodes()) {
            if (lioDevice.getBluetoothIdentifier().equals(device.getAddress())) {
                LioModels.LioModel lioModel = lioModels.getModelById(lioDevice.getDis().getSerialNumberData().getReferenceId());
                if (lioModel != null) {
                    return lioModel.isLpn;
                }
            }
        }
        return false;
    }

    @Override
    public void onBatteryGetError(String error) {
        Log.v(TAG, "onBatteryGetError " + error);
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onFeatureBatteryGetError(error);
        }
    }

    @Override
    public void onBatteryStatusReceived(ProvisionedMeshNode source, GenericBatteryStatus status) {
        // The battery status is sent on with the node uuid of its source, the level, and the
        // presence flag value.
        Log.v(TAG, "onGenericBatteryStatusReceived " + status.getSrc());
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onFeatureBatteryStatusReceived(new FeatureBatteryStatus(source.getUuid(),
                    0, status.getBatteryLevel(), status.getBatteryPresence().getFlag()));
        }
    }

    @Override
    public void onCheckForUpdateError(Exception error) {
        teltaviaBleMeshControllerCallbacks.onCheckForUpdateError(error);
    }

    @Override
    public void onCheckForUpdateSuccess(IotHubFirmware firmware) {
        teltaviaBleMeshControllerCallbacks.onCheckForUpdateSuccess(firmware);
    }

    @Override
    public void onCheckForUpdatesError(Exception error) {
        teltaviaBleMeshControllerCallbacks.onCheckForUpdatesError(error);
    }

    @Override
    public void onCheckForUpdatesSuccess(ArrayList<IotHubFirmware> firmwares) {
        teltaviaBleMeshControllerCallbacks.onCheckForUpdatesSuccess(firmwares);
    }

    @Override
    public void onCreateRealmBindingsError(Exception exception) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onCreateRealmBindingsError(exception);
        }
    }

    @Override
    public void onDeviceAddToRealmError(Exception exception) {
        teltaviaBleMeshControllerCallbacks.onDeviceAddToRealmError(exception);
    }

    @Override
    public void onDeviceAddedToRealm(LioDevice device, IotHubRealm realm) {
        teltaviaBleMeshControllerCallbacks.onDeviceAddedToRealm(device);
    }

    @Override
    public void onDataReceived(final BluetoothDevice bluetoothDevice, final int mtu, final byte[] pdu) {
        // Raw notification PDUs go to the mesh library together with the MTU, which it needs to
        // reassemble segmented messages.
        meshManagerApi.handleNotifications(mtu, pdu);
    }

    @Override
    public void onDataSent(final BluetoothDevice bluetoothDevice, final int mtu, final byte[] pdu) {
        // Write confirmations are handed back to the mesh library so it can continue sending
        // queued segments.
        meshManagerApi.handleWriteCallbacks(mtu, pdu);
    }

    /**
     * Configuration statuses during node setup are passed unchanged to provisioningManager.
     */
    @Override
    public void onConfigAppKeyStatusReceived(ConfigAppKeyStatus status) {
        provisioningManager.onConfigAppKeyStatusReceived(status);
    }

    @Override
    public void onConfigCompositionDataStatusReceived(ConfigCompositionDataStatus status) {
        provisioningManager.onConfigCompositionDataStatusReceived(status);
    }

    @Override
    public void onConfigDefaultTtlStatusReceived(ConfigDefaultTtlStatus status) {
        provisioningManager.onConfigDefaultTtlStatusReceived(status);
    }

    /**
     * Publication errors are reported as bind errors whether a bind or an unbind was pending.
     */
    @Override
    public void onConfigModelPublicationError(String error) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onFeaturesBindError(error);
        }
    }

    @Override
    public void onConfigModelPublicationStatusReceived(ConfigModelPublicationStatus status) {
        // An unassigned publish address means a model's publication was cleared, so the status
        // belongs to an unbind. The database row is deleted only after the last pending model
        // answers, using the binding removed last.
        if (status.getPublishAddress() == MeshAddress.UNASSIGNED_ADDRESS && waitingToBeUnboundFromFeatureModels != null && waitingToBeUnboundFromFeatureModels.size() > 0) {
            LioFeatureBinding lioFeatureBinding = waitingToBeUnboundFromFeatureModels.remove(status.getModelIdentifier());

            if (waitingToBeUnboundFromFeatureModels.isEmpty()) {
                waitingToBeUnboundFromFeatureModels = null;
                // Remove the binding from database
                databaseManager.featureBindings().delete(new LioFeatureBindingModel(lioFeatureBinding.getId(), lioFeatureBinding.getRealmUuid(),
                        lioFeatureBinding.getEmitter().getUuid(), lioFeatureBinding.getEmitterFeature().id, lioFeatureBinding.getEmitterFeatureIndex(),
                        lioFeatureBinding.getReceiver().getUuid(), lioFeatureBinding.getReceiverFeature().id, lioFeatureBinding.getReceiverFeatureIndex()));
                if (teltaviaBleMeshControllerCallbacks != null) {
                    teltaviaBleMeshControllerCallbacks.onFeaturesUnbound();
                }
            }
            // The network is saved after every matching status, not only the final one, so partial
            // progress is kept.
            saveCurrentRealmNetwork();
        } else if (status.getPublishAddress() != MeshAddress.UNASSIGNED_ADDRESS && waitingToBeBoundToFeatureModels != null && waitingToBeBoundToFeatureModels.size() > 0) {
            LioFeatureBinding lioFeatureBinding = waitingToBeBoundToFeatureModels.remove(status.getModelIdentifier());

            if (waitingToBeBoundToFeatureModels.isEmpty()) {
                waitingToBeBoundToFeatureModels = null;
                // Remove all bindings in database for this emitter and receiver link.
                for (LioFeatureBindingModel featureBinding : databaseManager.featureBindings().getAll()) {
                    if (featureBinding.getEmitterId().equals(lioFeatureBinding.getEmitter().getUuid()) &&
                            featureBinding.getEmitterFeatureId() == lioFeatureBinding.getEmitterFeature().id &&
                            featureBinding.getEmitterFeatureIndex() == lioFeatureBinding.getEmitterFeatureIndex() &&
                            featureBinding.getReceiverId().equals(lioFeatureBinding.getReceiver().getUuid()) &&
                            featureBinding.getReceiverFeatureId() == lioFeatureBinding.getReceiverFeature().id &&
                            featureBinding.getReceiverFeatureIndex() == lioFeatureBinding.getReceiverFeatureIndex()) {
                        // Remove it
                        databaseManager.featureBindings().delete(featureBinding);
                    }
                }
                // Then create it
                databaseManager.featureBindings().create(new LioFeatureBindingModel(getCurrentRealmUuid(), lioFeatureBinding.getEmitter().getUuid(),
                        lioFeatureBinding.getEmitterFeature().id, lioFeatureBinding.getEmitterFeatureIndex(),
                        lioFeatureBinding.getReceiver().getUuid(), lioFeatureBinding.getReceiverFeature().id,
                        lioFeatureBinding.getReceiverFeatureIndex()));

                if (teltaviaBleMeshControllerCallbacks != null) {
                    teltaviaBleMeshControllerCallbacks.onFeaturesBound();
                }
            }
            saveCurrentRealmNetwork();
        }
    }

    @Override
    public void onConfigModelSubscriptionError(String error) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onSubscribeToGroupError(error);
        }
    }

    /**
     * The status contents are not inspected, so any subscription status is reported as a success.
     */
    @Override
    public void onConfigModelSubscriptionStatusReceived(ConfigModelSubscriptionStatus status) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onSubscribedToGroup();
        }
    }

    @Override
    public void onConfigNetworkTransmitStatusReceived(ConfigNetworkTransmitStatus status) {
        provisioningManager.onConfigNetworkTransmitStatusReceived(status);
    }

    @Override
    public void onConfigNodeResetError(String error) {
        Log.v(TAG, "onConfigNodeResetError");
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onNodeResetError(error);
        }
    }

    @Override
    public void onConfigNodeResetStatusReceived(String uuid) {
        if (uuid != null) {
            deleteLocalNode(uuid);

            if (teltaviaBleMeshControllerCallbacks != null) {
                teltaviaBleMeshControllerCallbacks.onNodeReset(uuid);
            }
            // A reset that follows a cancel is reported as CANCELED for the reset node's uuid.
            // This happens after onNodeReset, so listeners see both events.
            if (cancellingProvisioning != null) {
                teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.CANCELED, uuid));
                cancellingProvisioning = null;
            }
        } else {
            Log.v(TAG, "onConfigNodeResetStatusReceived uuid is null");
        }
        // Runs even when uuid is null, so the network file is rewritten after every reset status.
        saveCurrentRealmNetwork();
    }

}
