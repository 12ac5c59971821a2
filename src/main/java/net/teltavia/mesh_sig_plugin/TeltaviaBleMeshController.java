package net.teltavia.mesh_sig_plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import net.teltavia.mesh_sig_plugin.database.AccountAccessTokenModel;
import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.database.LioDeviceModel;
import net.teltavia.mesh_sig_plugin.database.LioEHBindingModel;
import net.teltavia.mesh_sig_plugin.database.LioFeatureBindingModel;
import net.teltavia.mesh_sig_plugin.database.LioRealmDeviceModel;
import net.teltavia.mesh_sig_plugin.database.LioRealmModel;
import net.teltavia.mesh_sig_plugin.iothub.IotHubService;
import net.teltavia.mesh_sig_plugin.iothub.IotHubServiceCallbacks;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketManager;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketServiceCallbacks;
import net.teltavia.mesh_sig_plugin.models.LioDevice;
import net.teltavia.mesh_sig_plugin.models.LioFeatureBinding;
import net.teltavia.mesh_sig_plugin.models.LioFeatures;
import net.teltavia.mesh_sig_plugin.models.LioModels;
import no.nordicsemi.android.mesh.Group;
import no.nordicsemi.android.mesh.MeshManagerApi;
import no.nordicsemi.android.mesh.MeshManagerCallbacks;
import no.nordicsemi.android.mesh.MeshNetwork;
import no.nordicsemi.android.mesh.Provisioner;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

public class TeltaviaBleMeshController implements
        BleMeshManagerCallbacks,
        MeshManagerCallbacks,
        ScannerManagerCallbacks,
        ProvisioningManagerCallbacks,
        MeshCommunicationManagerCallbacks,
        AccountManagerCallbacks,
        IotHubServiceCallbacks,
        DfuManagerCallbacks,
        WebSocketServiceCallbacks {

    /**
     * TAG used for Log messages
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * All Teltavia Device Models Data
     */
    private final LioModels lioModels = new LioModels();
    private final HttpService httpService = new HttpService();
    private final MeshManagerApi meshManagerApi;
    private final BleMeshManager bleMeshManager;
    private final FileManager fileManager;
    private final ScannerManager scannerManager;
    private final ProvisioningManager provisioningManager;
    private final MeshCommunicationManager meshCommunicationManager;
    private final AccountManager accountManager;
    private final IotHubService iotHubService;
    private final DfuManager dfuManager;
    private final WebSocketManager webSocketManager;
    private final Context context;
    /**
     * Handler() binds to the looper of the constructing thread, so the controller must be built on
     * a thread that has one. The cancel timeout runs there.
     */
    private final Handler mHandler = new Handler();
    BluetoothAdapter bluetoothAdapter;
    private final SharedPreferences sharedPreferences;
    private final String SHARED_PREFERENCES_NAME = "lio_mesh_shared_preferences";
    private final String SHARED_PREFERENCES_CURRENT_REALM_UUID = "currentRealmUuid";
    // Database
    private DatabaseManager databaseManager;
    /**
     * Init flag
     */
    private boolean initialized = false;
    /**
     * Connection
     */
    private ExtendedBluetoothDevice connectingDevice;
    private boolean isTryingToConnectToNetwork = false;
    private boolean isTryingToConnectToWebSocket = false;
    private boolean foundProxyWhileScanning = false;
    private boolean onProxyReconnecting = false;
    private boolean isConfiguring = false;
    private boolean isConfiguringFeature = false;
    private boolean isResettingFeature = false;
    /**
     * Keyed by mesh model id. An entry stays until that model's publication status arrives.
     */
    private HashMap<Integer, LioFeatureBinding> waitingToBeBoundToFeatureModels;
    private HashMap<Integer, LioFeatureBinding> waitingToBeUnboundFromFeatureModels;
    private TeltaviaBleMeshControllerCallbacks teltaviaBleMeshControllerCallbacks;
    /**
     * UUID of the node whose cancel is pending, or null when none is.
     */
    private String cancellingProvisioning;
    /**
     * Sequence numbers are kept per key in a SparseIntArray, which avoids boxing int keys.
     */
    private SparseIntArray currentSequenceNumberSpareInt;
    private String creatingNewRealm;
    // Bluetooth states reported to the callbacks
    private final int BLUETOOTH_STATE_DISABLED = 0;
    private final int BLUETOOTH_STATE_ENABLING = 1;
    private final int BLUETOOTH_STATE_ENABLED = 2;
    private final int BLUETOOTH_STATE_DISABLING = 3;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields ERROR, which matches no case and is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    // Both OFF and ON reset the connection flags. Only OFF also reports a BLE
                    // disconnect. The turning states are just forwarded.
                    case BluetoothAdapter.STATE_OFF:
                        Log.v(TAG, "Bluetooth off");
                        initFlags();
                        teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(new ConnectionStateResult(ConnectionStateResult.ConnectionStates.DISCONNECTED, "", false, ConnectionStateResult.ConnectionType.BLE));
                        teltaviaBleMeshControllerCallbacks.onBluetoothStateChanged(BLUETOOTH_STATE_DISABLED);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.v(TAG, "Bluetooth turning off");
                        teltaviaBleMeshControllerCallbacks.onBluetoothStateChanged(BLUETOOTH_STATE_DISABLING);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.v(TAG, "Bluetooth on");
                        initFlags();
                        teltaviaBleMeshControllerCallbacks.onBluetoothStateChanged(BLUETOOTH_STATE_ENABLED);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.v(TAG, "Bluetooth turning on");
                        teltaviaBleMeshControllerCallbacks.onBluetoothStateChanged(BLUETOOTH_STATE_ENABLING);
                        break;
                }
            }
        }
    };

    public TeltaviaBleMeshController(final Context clientContext) {

        context = clientContext;
        meshManagerApi = new MeshManagerApi(context);
        bleMeshManager = new BleMeshManager(context, this);
        fileManager = new FileManager(context);
        scannerManager = new ScannerManager(context, meshManagerApi, this);
        provisioningManager = new ProvisioningManager(meshManagerApi, this);
        meshCommunicationManager = new MeshCommunicationManager(meshManagerApi, this);
        accountManager = new AccountManager(context, this, httpService);
        iotHubService = new IotHubService(this, httpService);
        dfuManager = new DfuManager(context, this);
        webSocketManager = new WebSocketManager(context, this);
        try {
            databaseManager = new DatabaseManager(context);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // Callbacks are registered before loadMeshNetwork so that the load result reaches this
        // controller and its managers.
        meshManagerApi.setMeshManagerCallbacks(this);
        meshManagerApi.setProvisioningStatusCallbacks(provisioningManager);
        meshManagerApi.setMeshStatusCallbacks(meshCommunicationManager);
        meshManagerApi.loadMeshNetwork();

        if (bluetoothAdapter == null) {
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Log.w(TAG, "This hardware does not support Bluetooth Low Energy.");
            }
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        clientContext.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        AccountAccessTokenModel accessToken = this.databaseManager.accessToken().getOne();

        // The stored token is reused only while its expiration, in milliseconds since the epoch,
        // is still in the future. An expired token is ignored but left in the database.
        if (accessToken != null && new Date(accessToken.getExpirationDate()).after(new Date(System.currentTimeMillis()))) {
            Log.v(TAG, "Access token found in database");
            this.httpService.setAccessToken(accessToken.getAccessToken());
            this.accountManager.getCurrentUser();
        } else {
            Log.v(TAG, "No access token in database");
        }

    }

    /**
     * Creates the default, scene and REF40 groups if the network has no groups
     **/
    private void createDefaultGroup() {
        // Groups are created only when the network has none. If any group exists, none of the
        // three below is added.
        if (meshManagerApi.getMeshNetwork().getGroups().isEmpty()) {
            Log.v(TAG, "Creating Default group");
            // Create a default group address
            final Group group = meshManagerApi.getMeshNetwork().createGroup(meshManagerApi.getMeshNetwork().getSelectedProvisioner(), "Default group");
            if (group != null) {
                meshManagerApi.getMeshNetwork().addGroup(group);
            }
            final Group sceneGroup = meshManagerApi.getMeshNetwork()
                    .createGroup(meshManagerApi.getMeshNetwork().getSelectedProvisioner(), 0xC001, "Scene group");
            if (sceneGroup != null) {
                meshManagerApi.getMeshNetwork().addGroup(sceneGroup);
            }
            final Group REF40group = meshManagerApi.getMeshNetwork()
                    .createGroup(meshManagerApi.getMeshNetwork().getSelectedProvisioner(), 0xC040, "REF40 group");
            if (REF40group != null) {
                meshManagerApi.getMeshNetwork().addGroup(REF40group);
            }
        }
    }

    private void createDefaultRealm() {
        fileManager.writeNetworkToFile(meshManagerApi);
        // The realm id is the lowercase mesh UUID. Its keys are the hex of net key 0 and app key
        // 0. The same lowercase id is saved below as the current realm, so the two always match.
        this.databaseManager.lioRealms().create(meshManagerApi.getMeshNetwork().getMeshUUID().toLowerCase(), "Default Realm", Utils.byteArrayToHex(meshManagerApi.getMeshNetwork().getNetKey(0).getKey()), Utils.byteArrayToHex(meshManagerApi.getMeshNetwork().getAppKey(0).getKey()), false, "");
        Log.v(TAG, "Created default realm : " + meshManagerApi.getMeshNetwork().getMeshUUID().toLowerCase());
        sharedPreferences.edit().putString(SHARED_PREFERENCES_CURRENT_REALM_UUID, meshManagerApi.getMeshNetwork().getMeshUUID().toLowerCase()).apply();
    }

    private void deleteLocalNode(String uuid) {

        LioDeviceModel deviceModel = this.databaseManager.lioDevices().getOne(uuid);

        // Disconnects only when the live connection is to this node's stored Bluetooth address.
        if (deviceModel != null && this.bleMeshManager.isConnected() && deviceModel.getBluetoothIdentifier().equals(bleMeshManager.getConnectedDevice().getAddress())) {
            this.bleMeshManager.disconnect().done(device -> {
                Log.v(TAG, "Successfully disconnected from " + device.getAddress());
            });
        }

        this.databaseManager.lioDevices().delete(deviceModel);

        this.databaseManager.dis().delete(this.databaseManager.dis().getOne(uuid));

        // Removes every binding where the node is either emitter or receiver, then its realm
        // links, EH bindings and feature properties, and finally pushes the refreshed node list.
        List<LioFeatureBindingModel> feature_bindings = this.databaseManager.featureBindings().getAll();

        for(LioFeatureBindingModel feature_binding : feature_bindings) {
            if(feature_binding.getEmitterId().equals(uuid) || feature_binding.getReceiverId().equals(uuid)) {
                this.databaseManager.featureBindings().delete(feature_binding);
            }
        }

        List<LioRealmDeviceModel> lioRealmDevicesModels = this.databaseManager.lioRealmDevices().getAll();
        for(LioRealmDeviceModel lioRealmDevicesModel : lioRealmDevicesModels) {
            if(lioRealmDevicesModel.getDeviceUuid().equals(uuid)) {
                this.databaseManager.lioRealmDevices().delete(lioRealmDevicesModel);
            }
        }

        for(LioEHBindingModel lioEHBindingModel : this.databaseManager.lioEHBindings().getAllBindingsFromDevice(uuid)) {
            this.databaseManager.lioEHBindings().delete(lioEHBindingModel);
        }

        this.databaseManager.lioDeviceFeatureProperties().deleteAllFromDeviceUuid(uuid);

        this.teltaviaBleMeshControllerCallbacks.onNodesListUpdated(this.getNodes());

    }

    /**
     * Draws random UUIDs until one matches no provisioner UUID and no node UUID in the network.
     * The comparison is exact, including letter case.
     */
    private String generateUniqueUuid(MeshNetwork meshNetwork) {
        String generatedUuid = "";
        boolean isUnique = false;
        while (!isUnique) {
            isUnique = true;
            generatedUuid = UUID.randomUUID().toString();
            for (Provisioner provisioner : meshNetwork.getProvisioners()) {
                if (provisioner.getProvisionerUuid().equals(generatedUuid)) {
                    isUnique = false;
                    break;
                }
            }
            for (ProvisionedMeshNode node : meshNetwork.getNodes()) {
                if (node.getUuid().equals(generatedUuid)) {
                    isUnique = false;
                    break;
                }
            }
        }
        return generatedUuid;
    }

    /**
     * Null when preferences are not set up yet or no realm has been chosen.
     */
    private String getCurrentRealmUuid() {
        if (this.sharedPreferences == null) {
            return null;
        }
        return this.sharedPreferences.getString(SHARED_PREFERENCES_CURRENT_REALM_UUID, null);
    }

    /**
     * Resets only the network connection flags. The web socket, feature configuration and feature
     * reset flags are left as they are.
     */
    private void initFlags() {
        this.isTryingToConnectToNetwork = false;
        this.foundProxyWhileScanning = false;
        this.onProxyReconnecting = false;
        this.isConfiguring = false;
    }

    /**
     * Write errors are logged and swallowed, so callers never see a failure.
     */
    private void saveCurrentRealmNetwork() {
        try {
            Log.v(TAG, "Saving network with id :" + this.meshManagerApi.getMeshNetwork().getMeshUUID().toLowerCase());
            this.fileManager.writeNetworkToFile(this.meshManagerApi);
            Log.v(TAG, "Saved network");
        } catch (Exception e) {
            Log.e(TAG, "Saving network error :" + e.getMessage());
        }
    }

    /**
     * Checks run in order: device exists, realm exists, realm known by the IoT hub. The first
     * failure is reported through onDeviceAddToRealmError and stops the call.
     */
    public void addDeviceToRealm(String deviceUuid, String realmUuid) {
        LioDevice lioDevice = this.getNode(deviceUuid);
        if (lioDevice == null) {
            Log.v(TAG, "No device with this UUID");
            TeltaviaBleMeshController.this.onDeviceAddToRealmError(new Exception("No device with this UUID"));
            return;
        }
        LioRealmModel realmModel = this.databaseManager.lioRealms().getOne(String.valueOf(realmUuid));
        if (realmModel == null) {
            Log.v(TAG, "No realm with this id");
            TeltaviaBleMeshController.this.onDeviceAddToRealmError(new Exception("No realm with this id"));
            return;
        }
        if (!realmModel.getIothubKnown()) {
            Log.v(TAG, "Realm is not known by the server");
            TeltaviaBleMeshController.this.onDeviceAddToRealmError(new Exception("Realm is not known by the server"));
            return;
        }

        this.iotHubService.addDeviceToRealm(lioDevice, this.getRealmByRealmUuid(realmUuid));
    }

    public void bindFeatures(String emitterNodeUuid, int emitterFeatureId, int emitterElementIndex, String receiverNodeUuid, int receiverFeatureId, int receiverElementIndex) {
        // Getting nodes and features
        ProvisionedMeshNode emitterNode = meshManagerApi.getMeshNetwork().getNode(emitterNodeUuid);
        ProvisionedMeshNode receiverNode = meshManagerApi.getMeshNetwork().getNode(receiverNodeUuid);
        if(emitterNode == null || receiverNode == null) {
            Log.e(TAG, "Emitter node or receiver node is not in the database");
            if(this.teltaviaBleMeshControllerCallbacks != null) {
                this.teltaviaBleMeshControllerCallbacks.onFeaturesBindError("Bad node uuid");
            }
            return;
        }
        LioFeatures.LioFeature emitterFeature = lioModels.getFeatures().getFeature(emitterFeatureId);
        LioFeatures.LioFeature receiverFeature = lioModels.getFeatures().getFeature(receiverFeatureId);

        if(emitterFeature == null || receiverFeature == null) {
            Log.e(TAG, "This feature id does not exist");
            if(this.teltaviaBleMeshControllerCallbacks != null) {
                this.teltaviaBleMeshControllerCallbacks.onFeaturesBindError("Bad feature id");
            }
            return;
        }


        boolean isCompatible = false;
        // Checking compatibility
        loop:
        for(LioFeatures.LioFeaturesEnum compatibility : emitterFeature.compatibility) {
            // Compatibility is one-way: the receiver's id must appear in the emitter's list. The
            // reverse is never checked.
            if(compatibility.getId() == receiverFeature.id) {
                isCompatible = true;
                break loop;
            }
        }
        if(!isCompatible) {
            Log.e(TAG, "Those features are not compatible");
            if(this.teltaviaBleMeshControllerCallbacks != null) {
                this.teltaviaBleMeshControllerCallbacks.onFeaturesBindError("Compatibility error");
            }
            return;
        }

        // Publish each emitter model to the receiver element and wait for its status
        if(emitterFeature.meshModels != null && emitterFeature.meshModels.length > 0) {
            // A new map replaces any earlier one, so entries still pending from a previous bind
            // call are dropped. A model id listed twice keeps one entry but is sent twice.
            this.waitingToBeBoundToFeatureModels = new HashMap<>();
            for(int meshModelId : emitterFeature.meshModels) {
                this.waitingToBeBoundToFeatureModels.put(meshModelId, new LioFeatureBinding(getNode(emitterNodeUuid), emitterFeature, emitterElementIndex, getNode(receiverNodeUuid), receiverFeature, receiverElementIndex));
                // Publishes from the emitter element to the receiver element's unicast address.
                // Each address is the node's unicast plus the element index. For example, receiver
                // unicast 0x0005 with element 2 gives 0x0007.
                this.meshCommunicationManager.sendPublicationSettings(emitterNode, emitterNode.getUnicastAddress() + emitterElementIndex, meshModelId, receiverNode.getUnicastAddress() + receiverElementIndex);
            }
        }

    }

    public boolean cancelProvisioning() {

        // Shortcut for a plain, non-proxy connection with no provisioning or configuration
        // pending: disconnecting is enough, and the cancel counts as accepted.
        if (!this.provisioningManager.isProvisioning() && this.provisioningManager.isWaitingToConfigure().isEmpty() && !bleMeshManager.isDeviceProxy() && bleMeshManager.isConnected()) {
            Log.v(TAG, "Needs to disconnect");
            this.bleMeshManager.disconnect().done(device -> Log.v(TAG, "Disconnected from device : " + device.getAddress())).enqueue();
            return true;
        }

        String cancellingUUID = this.provisioningManager.getProvisionedMeshNode().getUuid();
        int provisioningId = this.provisioningManager.getProvisioningId();

        // Stays null when nothing is in progress: not provisioning, nothing waiting to be
        // configured, not configuring, and no cancel already pending. Otherwise it holds the UUID
        // of the node being provisioned, and a non-null value makes this method return true.
        this.cancellingProvisioning =
                !this.provisioningManager.isProvisioning() && this.provisioningManager.isWaitingToConfigure().isEmpty() && !this.isConfiguring && this.cancellingProvisioning == null ?
                        null : cancellingUUID;
        if (this.cancellingProvisioning != null) {
            // After 30000 ms the pending cancel is dropped. CANCELED_TIMEOUT is reported only if
            // the same node (UUID compared ignoring case) is still in the network and the
            // provisioning id has not changed. This keeps a later provisioning run from being
            // reported as a timed-out cancel.
            mHandler.postDelayed(() -> {
                TeltaviaBleMeshController.this.cancellingProvisioning = null;
                if (cancellingUUID.equalsIgnoreCase(provisioningManager.getProvisionedMeshNode().getUuid()) && meshManagerApi.getMeshNetwork().getNode(cancellingUUID) != null && provisioningManager.getProvisioningId() == provisioningId) {
                    Log.v(TAG, "PROVISIONING : cancel timed out");
                    TeltaviaBleMeshController.this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.CANCELED_TIMEOUT, TeltaviaBleMeshController.this.provisioningManager.getProvisionedMeshNode()));
                }
            }, 30000);
        }

        return this.cancellingProvisioning != null;

    }

    public void checkForUpdate(int version) {
        this.iotHubService.checkForUpdate(version, this.getCurrentRealm().getBeta());
    }

    /**
     * Does nothing when no current realm is set.
     */
    public void checkForUpdates() {

        if (this.getCurrentRealm() == null) {
            return;
        }

        this.iotHubService.checkForUpdates(this.getCurrentRealm().getBeta());

    }

    /**
     * Clears the token in the database, the cached user and the HTTP header together, so no layer
     * keeps a stale session.
     */
    public void clearAccountAccessToken() {

        this.databaseManager.accessToken().delete(this.databaseManager.accessToken().getOne());
        this.accountManager.setCurrentUser(null);
        this.httpService.clearAccessToken();

    }

    /**
     * Clears the current realm first so it never points into the wiped database, then resets the
     * in-memory mesh network.
     */
    public void clearDatabase() {
        this.sharedPreferences.edit().putString(SHARED_PREFERENCES_CURRENT_REALM_UUID, null).apply();
        this.databaseManager.clearDatabase();
        this.meshManagerApi.resetMeshNetwork();
    }

    /**
     * Removes at most one provisioner, the first whose name matches ignoring case. Returns true
     * only if one was removed.
     */
    public boolean clearUnsuedDefaultProvisioner() {
        for (Provisioner provisioner : this.meshManagerApi.getMeshNetwork().getProvisioners()) {
            if (provisioner.getProvisionerName().equalsIgnoreCase("nRF Mesh Provisioner")) {
                this.meshManagerApi.getMeshNetwork().removeProvisioner(provisioner);
                return true;
            }
        }
        return false;
    }


}
