/*
 * Sits between the client and the BLE mesh stack: it builds one instance of each manager and
 * registers itself as the callback target of all of them, so every result comes back here before
 * it is passed to one listener set through setTeltaviaBleMeshControllerCallbacks. Each realm's
 * state is kept in three places that the methods keep in step: the mesh network JSON that
 * FileManager stores per realm UUID, rows in DatabaseManager, and the current realm UUID in
 * SharedPreferences. Device commands go through the BLE link when it is connected to a proxy, and
 * otherwise through the web socket or the hub service. Provisioning, connection, feature binding
 * and DFU are multi-step flows driven by callbacks, boolean flags and delayed Handler checks. The
 * listener should be set right after construction, because many paths call it without a null
 * check.
 */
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
import android.bluetooth.BluetoothDevice;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.Objects;
import net.teltavia.mesh_sig_plugin.database.DISModel;
import net.teltavia.mesh_sig_plugin.database.LioDeviceFeaturePropertyModel;
import net.teltavia.mesh_sig_plugin.database.LioEHDeviceModel;
import net.teltavia.mesh_sig_plugin.database.LioUserModel;
import net.teltavia.mesh_sig_plugin.iothub.IotHubRealm;
import net.teltavia.mesh_sig_plugin.models.LioEHDevice;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.mesh.AllocatedGroupRange;
import no.nordicsemi.android.mesh.AllocatedSceneRange;
import no.nordicsemi.android.mesh.AllocatedUnicastRange;
import no.nordicsemi.android.mesh.Scene;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketMessageType;
import net.teltavia.mesh_sig_plugin.models.AccountAccessToken;
import net.teltavia.mesh_sig_plugin.models.DIS;
import net.teltavia.mesh_sig_plugin.models.LioEHBinding;
import net.teltavia.mesh_sig_plugin.models.SerialNumberData;
import no.nordicsemi.android.mesh.transport.ProxyConfigSetFilterType;
import no.nordicsemi.android.mesh.utils.ProxyFilterType;
import net.teltavia.mesh_sig_plugin.iothub.IotHubFirmware;
import net.teltavia.mesh_sig_plugin.models.FeatureBatteryStatus;
import net.teltavia.mesh_sig_plugin.models.LioUser;
import no.nordicsemi.android.mesh.transport.ConfigAppKeyStatus;
import no.nordicsemi.android.mesh.transport.ConfigCompositionDataStatus;
import no.nordicsemi.android.mesh.transport.ConfigDefaultTtlStatus;
import no.nordicsemi.android.mesh.transport.ConfigModelPublicationStatus;
import no.nordicsemi.android.mesh.transport.ConfigModelSubscriptionStatus;
import no.nordicsemi.android.mesh.transport.ConfigNetworkTransmitStatus;
import no.nordicsemi.android.mesh.transport.GenericBatteryStatus;
import no.nordicsemi.android.mesh.utils.MeshAddress;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.teltavia.mesh_sig_plugin.models.FeatureAdvSchedulerStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureChimeStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureEnoceanDeleteStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureEnoceanGetStatus;
import no.nordicsemi.android.mesh.provisionerstates.UnprovisionedMeshNode;
import net.teltavia.mesh_sig_plugin.lgs.ParsingService;
import net.teltavia.mesh_sig_plugin.lgs.constants.NetworkStatusOpcodes;
import net.teltavia.mesh_sig_plugin.models.FeatureEnoceanSetStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureHealthStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureLevelStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureOnOffStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureSensorStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureShutterStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureVentilationStatus;
import net.teltavia.mesh_sig_plugin.transport.FeaturePropertyStatus;
import net.teltavia.mesh_sig_plugin.transport.HeaterStatus;
import no.nordicsemi.android.mesh.transport.HealthCurrentStatus;
import no.nordicsemi.android.mesh.transport.TimeStatus;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.ArrayMap;
import java.math.BigDecimal;
import net.teltavia.mesh_sig_plugin.models.RemoteControlStatus;
import net.teltavia.mesh_sig_plugin.models.TokenStatus;
import no.nordicsemi.android.mesh.transport.SceneStatus;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import no.nordicsemi.android.mesh.transport.ProxyConfigAddAddressToFilter;
import no.nordicsemi.android.mesh.utils.AddressArray;
import net.teltavia.mesh_sig_plugin.models.LioLog;
import no.nordicsemi.android.mesh.transport.ConfigModelAppStatus;
import no.nordicsemi.android.mesh.transport.HealthFaultStatus;

/**
 * Single receiver for the callbacks of every manager it owns, forwarding results through
 * teltaviaBleMeshControllerCallbacks.
 */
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
    /**
     * Passed to both AccountManager and IotHubService in the constructor, so one instance holds
     * the access token and backend URL for account calls and realm calls alike.
     */
    private final HttpService httpService = new HttpService();
    /**
     * Holds the loaded mesh network. Every node, group, scene and provisioner lookup below goes
     * through getMeshNetwork(). The network it holds is replaced whenever importMeshNetworkJson
     * loads another realm's JSON.
     */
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
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the controller. Every delayed scan start, timeout and watchdog in this class is
     * posted to this one handler.
     */
    private final Handler mHandler = new Handler();
    /**
     * Filled in by the constructor from BluetoothManager. isBluetoothEnabled, enableBluetooth and
     * disableBluetooth check it for null before using it.
     */
    BluetoothAdapter bluetoothAdapter;
    private final SharedPreferences sharedPreferences;
    /**
     * Name of the private preferences file. Its one key below holds the UUID of the realm whose
     * network is loaded.
     */
    private final String SHARED_PREFERENCES_NAME = "lio_mesh_shared_preferences";
    /**
     * The value is written by createDefaultRealm, onNetworkLoaded, importRealm,
     * updateRealmFromJson and setCurrentRealm, and it is set to null by clearDatabase and
     * deleteRealm. getCurrentRealmUuid returns null once it is cleared.
     */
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
    /**
     * True while a BLE scan for a proxy is pending from connectToNetwork or connectToProxy. It
     * blocks a second connectToProxy, and it is cleared on connect, disconnect, connection
     * failure, timeout, stopScan and every Bluetooth on/off event.
     */
    private boolean isTryingToConnectToNetwork = false;
    /**
     * Set while the 5 s delayed web socket attempt in connectToNetwork is pending, so repeated
     * calls do not queue a second attempt. It is cleared when the delayed task runs.
     */
    private boolean isTryingToConnectToWebSocket = false;
    /**
     * Set when a scan callback picks a proxy to connect to. The 15 s timeouts read it to decide
     * whether to report "timeout", and they reset it at the end of every scan window.
     */
    private boolean foundProxyWhileScanning = false;
    /**
     * True between picking a freshly provisioned node from a proxy scan and the end of that
     * connection. A disconnect or a failed connection while it is set also clears the provisioning
     * manager's waiting-to-configure address.
     */
    private boolean onProxyReconnecting = false;
    /**
     * Set by onDeviceConfiguring and cleared once publish addresses are set. cancelProvisioning
     * reads it to tell whether a node is mid-configuration.
     */
    private boolean isConfiguring = false;
    /**
     * Shared by the app key, subscribe and publish callback chain. True means the chain was
     * started by configureFeature, so it reports feature results. False means it is the first
     * configuration after provisioning, so it reports provisioning states instead.
     */
    private boolean isConfiguringFeature = false;
    /**
     * Set by resetFeature. Disable errors and the final publish-address reset are reported to the
     * listener only while it is set.
     */
    private boolean isResettingFeature = false;
    /**
     * Keys are mesh model ids of the emitter feature, and each key is one publication-set request
     * still waiting for its status. Every key maps to the same binding, which is written to the
     * database when the last key is removed.
     */
    private HashMap<Integer, LioFeatureBinding> waitingToBeBoundToFeatureModels;
    /**
     * Same role as the map above, for the publication-clear requests sent by unbindFeatures.
     */
    private HashMap<Integer, LioFeatureBinding> waitingToBeUnboundFromFeatureModels;
    private TeltaviaBleMeshControllerCallbacks teltaviaBleMeshControllerCallbacks;
    /**
     * Null when no cancel is pending. Otherwise it holds the UUID of the node being provisioned,
     * or an empty string, and a later step resets that node instead of finishing its
     * configuration.
     */
    private String cancellingProvisioning;
    private SparseIntArray currentSequenceNumberSpareInt;
    /**
     * Name of the realm being created, from createRealm until the delayed part of onNetworkLoaded
     * clears it. While it is non-null, createRealm ignores new calls.
     */
    private String creatingNewRealm;
    // Bluetooth states reported to the callbacks
    private final int BLUETOOTH_STATE_DISABLED = 0;
    private final int BLUETOOTH_STATE_ENABLING = 1;
    private final int BLUETOOTH_STATE_ENABLED = 2;
    private final int BLUETOOTH_STATE_DISABLING = 3;
    /**
     * Registered in the constructor for ACTION_STATE_CHANGED only. It reports each adapter
     * transition and resets the connection flags on both stable states.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // If the extra is missing, BluetoothAdapter.ERROR is read. That matches no case,
                // so nothing is reported.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.v(TAG, "Bluetooth off");
                        // Bluetooth off ends any scan or connection attempt. The flags are cleared
                        // so that no pending timeout or gate stays stuck, and a BLE DISCONNECTED
                        // state is reported before the adapter state.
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
                        // Clearing the flags again on power-up lets the next connectToNetwork or
                        // connectToProxy start from a clean state.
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

    /**
     * Construction order matters. Every manager receives this controller as its callback before
     * the mesh network load is started, and the stored access token is checked only after the
     * database has been opened.
     */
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

        // The three callback registrations come before loadMeshNetwork so that the load result
        // reaches onNetworkLoaded. Provisioning status messages go straight to ProvisioningManager
        // and mesh status messages to MeshCommunicationManager.
        meshManagerApi.setMeshManagerCallbacks(this);
        meshManagerApi.setProvisioningStatusCallbacks(provisioningManager);
        meshManagerApi.setMeshStatusCallbacks(meshCommunicationManager);
        // The load finishes asynchronously in onNetworkLoaded or onNetworkLoadFailed.
        // isInitialized stays false until the delayed block in onNetworkLoaded has run.
        meshManagerApi.loadMeshNetwork();

        // The field has no initializer, so it is still null here and this block always runs during
        // construction.
        if (bluetoothAdapter == null) {
            // A device without BLE only gets a warning. The adapter is still fetched from
            // BluetoothManager.
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Log.w(TAG, "This hardware does not support Bluetooth Low Energy.");
            }
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        clientContext.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        // A session is restored only from a stored token whose expiration date, read as epoch
        // milliseconds, is still in the future. An expired or missing token leaves the HTTP client
        // without a token.
        AccountAccessTokenModel accessToken = this.databaseManager.accessToken().getOne();

        if (accessToken != null && new Date(accessToken.getExpirationDate()).after(new Date(System.currentTimeMillis()))) {
            Log.v(TAG, "Access token found in database");
            this.httpService.setAccessToken(accessToken.getAccessToken());
            // Loading the user is asynchronous. onUserGot stores a user row and forwards it, and
            // onUserGetError forwards the error.
            this.accountManager.getCurrentUser();
        } else {
            Log.v(TAG, "No access token in database");
        }

    }

    /**
     * Creates the default, scene and REF40 groups if the network has no groups
     **/
    private void createDefaultGroup() {
        // Runs only on a network with no groups at all, so a network that already has any group
        // gets none of these three.
        if (meshManagerApi.getMeshNetwork().getGroups().isEmpty()) {
            Log.v(TAG, "Creating Default group");
            // Create a default group address
            final Group group = meshManagerApi.getMeshNetwork().createGroup(meshManagerApi.getMeshNetwork().getSelectedProvisioner(), "Default group");
            // A null result from createGroup skips the add for that group only. The other two
            // groups are still attempted.
            if (group != null) {
                meshManagerApi.getMeshNetwork().addGroup(group);
            }
            // Unlike the first group, the scene and REF40 groups are created at fixed addresses
            // 0xC001 and 0xC040 instead of taking the provisioner's next free group address.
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

    /**
     * Turns the loaded network into the default realm. It writes the network file, then creates a
     * realm row with the lowercased mesh UUID, hex net key 0 and app key 0, beta false and an
     * empty last field, and makes that realm current. onNetworkLoaded adds an app key first, so
     * getAppKey(0) exists when it is called from there.
     */
    private void createDefaultRealm() {
        fileManager.writeNetworkToFile(meshManagerApi);
        this.databaseManager.lioRealms().create(meshManagerApi.getMeshNetwork().getMeshUUID().toLowerCase(), "Default Realm", Utils.byteArrayToHex(meshManagerApi.getMeshNetwork().getNetKey(0).getKey()), Utils.byteArrayToHex(meshManagerApi.getMeshNetwork().getAppKey(0).getKey()), false, "");
        Log.v(TAG, "Created default realm : " + meshManagerApi.getMeshNetwork().getMeshUUID().toLowerCase());
        // The UUID is stored in lowercase, matching the lowercasing done by getRealmByRealmUuid
        // and the realm row created just above.
        sharedPreferences.edit().putString(SHARED_PREFERENCES_CURRENT_REALM_UUID, meshManagerApi.getMeshNetwork().getMeshUUID().toLowerCase()).apply();
    }

    /**
     * Removes every database row tied to one node UUID: device, DIS, feature bindings on either
     * side, realm links, EH bindings and feature properties. The node is left in the mesh network.
     * The listener then gets the new node list.
     */
    private void deleteLocalNode(String uuid) {

        LioDeviceModel deviceModel = this.databaseManager.lioDevices().getOne(uuid);

        // The BLE link is dropped only when the node's stored Bluetooth identifier equals the
        // connected device's address. The disconnect is queued, and the row deletions below run
        // without waiting for it.
        if (deviceModel != null && this.bleMeshManager.isConnected() && deviceModel.getBluetoothIdentifier().equals(bleMeshManager.getConnectedDevice().getAddress())) {
            this.bleMeshManager.disconnect().done(device -> {
                Log.v(TAG, "Successfully disconnected from " + device.getAddress());
            }).enqueue();
        }

        this.databaseManager.lioDevices().delete(deviceModel);

        this.databaseManager.dis().delete(this.databaseManager.dis().getOne(uuid));

        // The whole binding table is scanned, across every realm, and a row is removed when the
        // node is its emitter or its receiver.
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

        // The listener is called here without a null check.
        this.teltaviaBleMeshControllerCallbacks.onNodesListUpdated(this.getNodes());

    }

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
     * Returns null when no realm has been chosen yet, and after clearDatabase or after the current
     * realm has been deleted.
     */
    private String getCurrentRealmUuid() {
        if (this.sharedPreferences == null) {
            return null;
        }
        return this.sharedPreferences.getString(SHARED_PREFERENCES_CURRENT_REALM_UUID, null);
    }

    /**
     * Only four connection flags are cleared. isTryingToConnectToWebSocket, the feature flags and
     * cancellingProvisioning keep their values.
     */
    private void initFlags() {
        this.isTryingToConnectToNetwork = false;
        this.foundProxyWhileScanning = false;
        this.onProxyReconnecting = false;
        this.isConfiguring = false;
    }

    /**
     * Writes the loaded network to its realm file. A failed write is only logged, so the callers
     * that save after each change carry on with the on-disk copy possibly out of date.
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
     * Checks that the device resolves through getNode and that the realm exists and is known by
     * the server, then asks the hub service to attach the device. Failures come back through
     * onDeviceAddToRealmError, and success through onDeviceAddedToRealm.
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
        // Every server-side realm operation in this class first requires the realm's iothubKnown
        // flag, which is set by onRealmCreatedOnIothub or by an import.
        if (!realmModel.getIothubKnown()) {
            Log.v(TAG, "Realm is not known by the server");
            TeltaviaBleMeshController.this.onDeviceAddToRealmError(new Exception("Realm is not known by the server"));
            return;
        }

        // The realm is rebuilt by getRealmByRealmUuid, so the request carries the realm's devices
        // and bindings as currently stored.
        this.iotHubService.addDeviceToRealm(lioDevice, this.getRealmByRealmUuid(realmUuid));
    }

    /**
     * Binding makes the emitter element publish to the receiver element's unicast address. Element
     * addresses are the node's unicast address plus the element index: an emitter at 0x0005 with
     * index 2 publishes from 0x0007, and a receiver at 0x0010 with index 1 is reached at 0x0011.
     * The database row is written only after every publication status has arrived.
     */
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
        // Feature ids are looked up in the LioModels catalogue. An unknown id returns null and is
        // reported as "Bad feature id".
        LioFeatures.LioFeature emitterFeature = lioModels.getFeatures().getFeature(emitterFeatureId);
        LioFeatures.LioFeature receiverFeature = lioModels.getFeatures().getFeature(receiverFeatureId);

        if(emitterFeature == null || receiverFeature == null) {
            Log.e(TAG, "This feature id does not exist");
            if(this.teltaviaBleMeshControllerCallbacks != null) {
                this.teltaviaBleMeshControllerCallbacks.onFeaturesBindError("Bad feature id");
            }
            return;
        }


        // Compatibility is checked in one direction only: the receiver feature's id must appear in
        // the emitter feature's compatibility list.
        boolean isCompatible = false;
        // Checking compatibility
        loop:
        for(LioFeatures.LioFeaturesEnum compatibility : emitterFeature.compatibility) {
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
            // A new map replaces any pending one, so calling bindFeatures again before the
            // statuses of an earlier call arrive drops that call's remaining entries.
            this.waitingToBeBoundToFeatureModels = new HashMap<>();
            for(int meshModelId : emitterFeature.meshModels) {
                // The same binding data is stored under every model id. Whichever status empties
                // the map decides when onConfigModelPublicationStatusReceived writes the row.
                this.waitingToBeBoundToFeatureModels.put(meshModelId, new LioFeatureBinding(getNode(emitterNodeUuid), emitterFeature, emitterElementIndex, getNode(receiverNodeUuid), receiverFeature, receiverElementIndex));
                // One publication-set request goes out per emitter mesh model. An emitter feature
                // with no mesh models sends nothing and produces no listener callback.
                this.meshCommunicationManager.sendPublicationSettings(emitterNode, emitterNode.getUnicastAddress() + emitterElementIndex, meshModelId, receiverNode.getUnicastAddress() + receiverElementIndex);
            }
        }

    }

    /**
     * Returns true when there was something to cancel. The cancel itself finishes later, when
     * onDeviceConnected or onModelsPublishAddressSet sees the pending marker and calls resetNode,
     * and onConfigNodeResetStatusReceived then reports CANCELED.
     */
    public boolean cancelProvisioning() {

        // A plain, non-proxy connection with no provisioning activity is cancelled by
        // disconnecting it; nothing else is recorded.
        if (!this.provisioningManager.isProvisioning() && this.provisioningManager.isWaitingToConfigure().isEmpty() && !bleMeshManager.isDeviceProxy() && bleMeshManager.isConnected()) {
            Log.v(TAG, "Needs to disconnect");
            this.bleMeshManager.disconnect().done(device -> Log.v(TAG, "Disconnected from device : " + device.getAddress())).enqueue();
            return true;
        }

        // The provisioning id is captured so that the delayed check below only acts on the same
        // provisioning session.
        int provisioningId = this.provisioningManager.getProvisioningId();

        // Stays null when nothing is in progress: not provisioning, nothing waiting to be
        // configured, not configuring, and no cancel already pending. Otherwise it holds the UUID
        // of the node being provisioned, or an empty string before any node was provisioned, and
        // a non-null value makes this method return true.
        ProvisionedMeshNode provisionedNode = this.provisioningManager.getProvisionedMeshNode();
        this.cancellingProvisioning =
                !this.provisioningManager.isProvisioning() && this.provisioningManager.isWaitingToConfigure().isEmpty() && !this.isConfiguring && this.cancellingProvisioning == null ?
                        null : provisionedNode == null ? "" : provisionedNode.getUuid();
        String cancellingUUID = this.cancellingProvisioning;
        // A pending cancel gets a 30 s watchdog. When it fires it always clears the marker, and it
        // reports CANCELED_TIMEOUT only if the same node is still the provisioned node, is still
        // in the network, and the provisioning id has not changed, which means no node reset
        // arrived in time.
        if (this.cancellingProvisioning != null) {
            mHandler.postDelayed(() -> {
                TeltaviaBleMeshController.this.cancellingProvisioning = null;
                if (provisioningManager.getProvisionedMeshNode() != null && cancellingUUID.equalsIgnoreCase(provisioningManager.getProvisionedMeshNode().getUuid()) && meshManagerApi.getMeshNetwork().getNode(cancellingUUID) != null && provisioningManager.getProvisioningId() == provisioningId) {
                    Log.v(TAG, "PROVISIONING : cancel timed out");
                    TeltaviaBleMeshController.this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.CANCELED_TIMEOUT, TeltaviaBleMeshController.this.provisioningManager.getProvisionedMeshNode()));
                }
            }, 30000);
        }

        return this.cancellingProvisioning != null;

    }

    /**
     * Does nothing when no current realm exists. The realm's beta flag selects the update channel,
     * and results come back through onCheckForUpdateSuccess or onCheckForUpdateError.
     */
    public void checkForUpdate(int version) {
        if (this.getCurrentRealm() == null) {
            return;
        }
        this.iotHubService.checkForUpdate(version, this.getCurrentRealm().getBeta());
    }

    public void checkForUpdates() {

        if (this.getCurrentRealm() == null) {
            return;
        }

        this.iotHubService.checkForUpdates(this.getCurrentRealm().getBeta());

    }

    /**
     * Removes the stored token row, forgets the current user and clears the HTTP client's token.
     * The web socket client's token is not touched here.
     */
    public void clearAccountAccessToken() {

        this.databaseManager.accessToken().delete(this.databaseManager.accessToken().getOne());
        this.accountManager.setCurrentUser(null);
        this.httpService.clearAccessToken();

    }

    /**
     * Clears the current-realm preference, wipes the database and resets the mesh network.
     * FileManager is not called, so realm network files stay on disk.
     */
    public void clearDatabase() {
        this.sharedPreferences.edit().putString(SHARED_PREFERENCES_CURRENT_REALM_UUID, null).apply();
        this.databaseManager.clearDatabase();
        this.meshManagerApi.resetMeshNetwork();
    }

    /**
     * Removes at most one provisioner per call: the first whose name equals the literal, ignoring
     * case. It returns whether one was removed.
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

    /**
     * Makes the provisioner with this UUID the selected one, with the given unicast, group and
     * scene ranges. An existing provisioner is kept only if its unicast ranges overlap the
     * requested range; otherwise it is replaced by a new one built from all the requested ranges.
     * Returns false only if adding or selecting the new provisioner throws.
     */
    public boolean configureCurrentProvisioner(final Integer provisionerSlot, String provisionerUUID,
                                               final Integer unicastRangeLowAddress, final Integer unicastRangeHighAddress,
                                               final Integer groupRangeLowAddress, final Integer groupRangeHighAddress,
                                               final Integer sceneRangeFirstAddress, final Integer sceneRangeLastAddress,
                                               final String valueLSB) {
        boolean ret = selectProvisionerFromUuid(provisionerUUID);

        // The log reads get(0) of each range list, so every provisioner in the network must hold
        // at least one unicast, scene and group range when this runs.
        for (Provisioner provisioner : meshManagerApi.getMeshNetwork().getProvisioners()) {
            Log.v(TAG, "REALM MANAGEMENT : "
                    + provisioner.getProvisionerName() + " " + provisioner.getProvisionerUuid()
                    + " , " + "[" + provisioner.getAllocatedUnicastRanges().get(0).getLowAddress() + ","
                    + provisioner.getAllocatedUnicastRanges().get(0).getHighAddress() + "]"
                    + " , " + "[" + provisioner.getAllocatedSceneRanges().get(0).getFirstScene() + ","
                    + provisioner.getAllocatedSceneRanges().get(0).getLastScene() + "]"
                    + " , " + "[" + provisioner.getAllocatedGroupRanges().get(0).getLowAddress() + ","
                    + provisioner.getAllocatedGroupRanges().get(0).getHighAddress() + "]");
        }


        if (!ret) {
            Log.v(TAG, "REALM MANAGEMENT : Provisioner with uuid " + provisionerUUID + " does not exist need to create it");
        } else {
            // With existing range [0x0001,0x00FF], a request for [0x0100,0x01FF] has no overlap,
            // so the provisioner is recreated. A request for [0x0080,0x017F] overlaps, so the
            // existing one is kept and true is returned. Group and scene ranges are not compared.
            Provisioner provisionerToRemove = null;
            for (Provisioner provisioner : meshManagerApi.getMeshNetwork().getProvisioners()) {
                if (provisioner.getProvisionerUuid().equalsIgnoreCase(provisionerUUID)) {
                    Log.w(TAG, "REALM MANAGEMENT : Provisioner with uuid " + provisionerUUID + " already exists on network with unicast address : " + provisioner.getAllocatedUnicastRanges().toString());
                    List<AllocatedUnicastRange> newUnicast = new ArrayList<>();
                    newUnicast.add(new AllocatedUnicastRange(unicastRangeLowAddress, unicastRangeHighAddress));
                    if (!provisioner.hasOverlappingUnicastRanges(newUnicast)) {
                        Log.w(TAG, "REALM MANAGEMENT : Provisioner exists but with other unicast address, need to configure it");
                        ret = false;
                        provisionerToRemove = provisioner;
                    }
                }
            }
            if (ret) {
                // Nothing to do, already created
                return true;
            } else {
                // Remove the provisioner with the same uuid so that we can create new one with new other unicast address
                try {
                    // A failed removal is only logged. The new provisioner with the same UUID is
                    // still created below.
                    meshManagerApi.getMeshNetwork().removeProvisioner(provisionerToRemove);
                } catch (Exception ex) {
                    Log.e(TAG, "REALM MANAGEMENT : Error removing already known provisioner : " + ex);
                }
            }
        }


        // Create the provisioner with the requested ranges

        Log.v(TAG, "REALM MANAGEMENT : Creating provisioner...");

        Log.w(TAG, "REALM MANAGEMENT : Trying to configure the same with unicast : [" + unicastRangeLowAddress.toString() + "," + unicastRangeHighAddress.toString() + "]" + ", scene : [" + sceneRangeFirstAddress.toString() + "," + sceneRangeLastAddress.toString() + "]" + ", group : [" + groupRangeLowAddress.toString() + "," + groupRangeHighAddress.toString() + "]");

        // The provisioner matched by the literal name is dropped before the new one is added.
        clearUnsuedDefaultProvisioner();

        // The provisioner starts with empty range lists. The checks below either overwrite the
        // first range of each kind or add one, whichever applies.
        final Provisioner newProvisioner = new Provisioner(provisionerUUID, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), meshManagerApi.getMeshNetwork().getMeshUUID());

        final List<AllocatedUnicastRange> unicastRangeList = new ArrayList<>(newProvisioner.getAllocatedUnicastRanges());
        final List<AllocatedGroupRange> provisionerGroupRanges = new ArrayList<>(newProvisioner.getAllocatedGroupRanges());
        final List<AllocatedSceneRange> provisionerAllocatedSceneRanges = new ArrayList<>(newProvisioner.getAllocatedSceneRanges());
        if (!unicastRangeList.isEmpty()) {
            AllocatedUnicastRange firstAllocatedUnicastRange = unicastRangeList.get(0);
            firstAllocatedUnicastRange.setLowAddress(unicastRangeLowAddress);
            firstAllocatedUnicastRange.setHighAddress(unicastRangeHighAddress);
        } else {
            unicastRangeList.add(new AllocatedUnicastRange(unicastRangeLowAddress, unicastRangeHighAddress));
        }
        if (!provisionerGroupRanges.isEmpty()) {
            AllocatedGroupRange firstAllocatedGroupRange = provisionerGroupRanges.get(0);
            firstAllocatedGroupRange.setLowAddress(groupRangeLowAddress);
            firstAllocatedGroupRange.setHighAddress(groupRangeHighAddress);
        } else {
            provisionerGroupRanges.add(new AllocatedGroupRange(groupRangeLowAddress, groupRangeHighAddress));
        }
        if (!provisionerAllocatedSceneRanges.isEmpty()) {
            AllocatedSceneRange firstAllocatedSceneRange = provisionerAllocatedSceneRanges.get(0);
            firstAllocatedSceneRange.setFirstScene(sceneRangeFirstAddress);
            firstAllocatedSceneRange.setLastScene(sceneRangeLastAddress);
        } else {
            provisionerAllocatedSceneRanges.add(new AllocatedSceneRange(sceneRangeFirstAddress, sceneRangeLastAddress));
        }
        newProvisioner.setAllocatedUnicastRanges(unicastRangeList);
        // The provisioner's own address is the low end of its unicast range: with [0x0100,0x01FF]
        // it gets 0x0100.
        newProvisioner.setProvisionerAddress(unicastRangeLowAddress);
        newProvisioner.setAllocatedGroupRanges(provisionerGroupRanges);
        newProvisioner.setAllocatedSceneRanges(provisionerAllocatedSceneRanges);
        newProvisioner.setProvisionerUuid(provisionerUUID);
        // Named from the mesh name and the slot, for example a network "Home" with slot 3 gives
        // "Home_provisioner_slot3".
        newProvisioner.setProvisionerName(meshManagerApi.getMeshNetwork().getMeshName() + "_provisioner_slot" + provisionerSlot.toString());

        try {
            meshManagerApi.getMeshNetwork().addProvisioner(newProvisioner);
            meshManagerApi.getMeshNetwork().selectProvisioner(newProvisioner);
        } catch (Exception ex) {
            Log.e(TAG, "REALM MANAGEMENT : Error configuring provisioner : " + ex);
            return false;
        }

        Log.i(TAG, "REALM MANAGEMENT : Provisioner created");

        // The network is written to its file and then exported and re-imported, so the loaded
        // network object is rebuilt from its serialized form. The import is reported back through
        // onNetworkImported.
        saveCurrentRealmNetwork();

        meshManagerApi.importMeshNetworkJson(meshManagerApi.exportMeshNetwork());

        return true;
    }

    /**
     * Starts the per-feature chain: enable, bind app keys, set subscriptions, set publications.
     * Each step is a callback that starts the next, and the last one reports onFeatureConfigured.
     * The element must exist at the unicast address plus featureIndex.
     */
    public void configureFeature(String nodeUuid, int featureIndex, Boolean enableFeature) {
        ProvisionedMeshNode parentNode = meshManagerApi.getMeshNetwork().getNode(nodeUuid);
        // An unknown node or a missing element is reported through the listener, which is called
        // here without a null check.
        if (parentNode == null || !parentNode.getElements().containsKey(parentNode.getUnicastAddress() + featureIndex)) {
            teltaviaBleMeshControllerCallbacks.onFeatureConfigureError("No feature corresponding to feature index " + featureIndex + " in product " + nodeUuid);
            return;
        }

        // The flag makes the shared chain callbacks report feature results instead of provisioning
        // states.
        isConfiguringFeature = true;

        // Null or true sends an enable message first. False skips it and runs onFeatureEnabled
        // directly, which records the feature as enabled and binds the app keys.
        if (enableFeature == null || enableFeature) {
            meshCommunicationManager.enableFeature(parentNode, featureIndex);
        } else {
            onFeatureEnabled(parentNode, featureIndex);
        }
    }

    /**
     * Returns true only when configuration was started: the UUID resolves to a node, the link is a
     * proxy connection, and no configuration is already running.
     */
    public boolean configureNode(String nodeUuid) {
        if (nodeUuid == null) {
            Log.e(TAG, "No UUID provided");
            return false;
        }

        ProvisionedMeshNode node = meshManagerApi.getMeshNetwork().getNode(nodeUuid);

        if (node == null) {
            Log.e(TAG, "No node with this UUID");
            return false;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) {
            if (provisioningManager.isConfiguring())
                return false;
            provisioningManager.configureNode(node);
            return true;
        } else {
            Log.e(TAG, "Not connected to a proxy");
            return false;
        }
    }

    /**
     * Connects to a device by MAC address. An existing connection is dropped first and the method
     * calls itself again from the disconnect callback, where the link is down. Any running scan is
     * stopped before connecting.
     */
    public void connect(@Nullable String macAddress) {
        Log.v(TAG, "-------- FLAG STATES -------");
        Log.v(TAG, "bleMeshManager.isConnected(): " + bleMeshManager.isConnected());
        Log.v(TAG, "scannerManager.isScanning(): " + scannerManager.isScanning());

        // Clearing the waiting-to-configure address means the new connection is not treated as the
        // reconnection of a freshly provisioned node in onDeviceConnected.
        provisioningManager.setWaitingToConfigure("");
        provisioningManager.setConfiguring(false);

        if (bleMeshManager.isConnected()) {
            Log.v(TAG, "Already connected, about to disconnect... ");
            bleMeshManager.disconnect().done(new SuccessCallback() {
                @Override
                public void onRequestCompleted(@NonNull BluetoothDevice device) {
                    Log.v(TAG, "Disconnected, about to connect to " + macAddress + " ... ");
                    connect(macAddress);
                }
            }).enqueue();
            return;
        } else if (scannerManager.isScanning()) {
            scannerManager.stopScan();
        }

        if (macAddress == null || macAddress.isEmpty()) {
            if (teltaviaBleMeshControllerCallbacks != null)
                teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(new ConnectionStateResult(ConnectionStateResult.ConnectionStates.ERROR, "No mac address provided", false, ConnectionStateResult.ConnectionType.BLE));
            return;
        }

        // A device not found among scanned results is built from the adapter by address.
        final ExtendedBluetoothDevice device = scannerManager.getScannedDevices().get(macAddress);
        final BluetoothDevice d = device == null ? bluetoothAdapter.getRemoteDevice(macAddress) : device.getDevice();
        // A device not found among scan results is wrapped in a ScanResult with no scan record,
        // RSSI 0 and timestamp 0. onDeviceConnected reads connectingDevice to attach the DIS.
        connectingDevice = device != null ? device : new ExtendedBluetoothDevice(new ScanResult(d, null, 0, 0));
        bleMeshManager.connectToDevice(d);
    }

    /**
     * Same as connectToNetwork(false): the web socket is attempted when allowed and left open if
     * it is already connected.
     */
    public void connectToNetwork() {
        connectToNetwork(false);
    }

    /**
     * Scans for the proxy with this address and connects when onProvisionedDeviceScanned sees it.
     * It is ignored while a network connection is pending or a DFU is between start and
     * completion, and it waits rather than interrupting a provisioning scan.
     */
    public void connectToProxy(String proxyUuid) {
        if (isTryingToConnectToNetwork) {
            return;
        }

        Log.v(TAG, "Connection state : " + bleMeshManager.getConnectionState());

        // During a DFU only NONE and COMPLETED allow a connection; onDfuStateChanged itself calls
        // this method once the DFU is COMPLETED.
        if(dfuManager.getStatus().getState() != DfuStateResult.DfuState.NONE && dfuManager.getStatus().getState()!= DfuStateResult.DfuState.COMPLETED){
            Log.v(TAG, "Avoid to connect because updating device");
            return;
        }

        // An open link is dropped first, and the call repeats from the disconnect callback.
        if (bleMeshManager.isConnected()) {
            bleMeshManager.disconnect().done(device -> {
                connectToProxy(proxyUuid);
            }).enqueue();
            return;
        }

        if (scannerManager.getScanningType() != null && scannerManager.getScanningType().equals(BleMeshManager.MESH_PROVISIONING_UUID) && scannerManager.isScanning()) {
            Log.v(TAG, "Avoid to connect because scanning provisioning");
            return;
        } else if (scannerManager.isScanning()) {
            scannerManager.stopScan();
        }

        // The target is compared with scanned and connected device addresses in
        // onProvisionedDeviceScanned and onDeviceConnected, which clear it once connected.
        scannerManager.setProxyToConnect(proxyUuid);
        isTryingToConnectToNetwork = true;
        // Timeline: the scan starts 1 s after the call, and the timeout check runs 15 s after
        // that, so about 16 s after the call.
        mHandler.postDelayed(() -> {
            scannerManager.startScan(BleMeshManager.MESH_PROXY_UUID);
            mHandler.postDelayed(() -> {
                // The timeout fires only if no proxy was seen and a target is still set, and it is
                // reported only while the web socket is not connected, so an open remote link
                // hides the BLE timeout. The attempt is over, so a later call runs again.
                if (!foundProxyWhileScanning && !scannerManager.getProxyToConnect().isEmpty()) {
                    scannerManager.stopScan();
                    scannerManager.setProxyToConnect("");
                    isTryingToConnectToNetwork = false;
                    if (teltaviaBleMeshControllerCallbacks != null && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED)) {
                        teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(new ConnectionStateResult(ConnectionStateResult.ConnectionStates.ERROR, "timeout", false, ConnectionStateResult.ConnectionType.BLE));
                    }
                }
                // Reset whatever the outcome, so the next scan window starts from false.
                foundProxyWhileScanning = false;
            }, 15000);
        }, 1000);
    }

    /**
     * Stores the new EH device under the current realm, sends the updated list to the listener,
     * and returns a new object built from the arguments instead of reading the row back.
     */
    public LioEHDevice createEHDevice(String macAdress, String EHDeviceCustomName, String EHDeviceCustomDescription) {
        databaseManager.lioEHDevices().create(new LioEHDeviceModel(macAdress, getCurrentRealmUuid(), EHDeviceCustomName, EHDeviceCustomDescription));
        teltaviaBleMeshControllerCallbacks.onEhDevicesListUpdated(getEHDevices());
        return new LioEHDevice(macAdress, getCurrentRealmUuid(), EHDeviceCustomName, EHDeviceCustomDescription);
    }

    /**
     * The group address is taken from the selected provisioner's group range. Null means none
     * could be created. The network file is not written here.
     */
    public Group createGroup(@NonNull final String groupName) {
        Provisioner selectedProvisioner = meshManagerApi.getMeshNetwork().getSelectedProvisioner();
        Group g = meshManagerApi.getMeshNetwork().createGroup(selectedProvisioner, groupName);
        if (g != null) {
            meshManagerApi.getMeshNetwork().addGroup(g);
            return g;
        }
        return null;
    }

    /**
     * Null UUIDs, unknown realms and realms already on the server are only logged. The server
     * result arrives in onRealmCreatedOnIothub or onRealmCreateError.
     */
    public void createIotHubRealm(String uuid, String displayName) {
        if (uuid == null) {
            return;
        }

        final IotHubRealm iotHubRealm = getRealmByRealmUuid(uuid);

        if (iotHubRealm == null) {
            Log.e(TAG, "No realm with this id");
            return;
        }

        if (iotHubRealm.getIothubKnown()) {
            Log.e(TAG, "Realm already on iothub");
            return;
        }

        iotHubService.createRealm(iotHubRealm, displayName);
    }

    /**
     * Each failed precondition is reported through onCreateRealmBindingsError, which checks the
     * listener for null. The server result arrives in onRealmBindingsCreated.
     */
    public void createIotHubRealmBindings(String realmUuid) {
        if (realmUuid == null) {
            onCreateRealmBindingsError(new Exception("No realm id provided"));
            return;
        }

        final IotHubRealm iotHubRealm = getRealmByRealmUuid(realmUuid);

        if (iotHubRealm == null) {
            onCreateRealmBindingsError(new Exception("No realm with this id"));
            return;
        }

        if (!iotHubRealm.getIothubKnown()) {
            Log.v(TAG, "Realm is not known by the server");
            onCreateRealmBindingsError(new Exception("Realm is not known by the server"));
            return;
        }

        iotHubService.createRealmBindings(iotHubRealm);
    }

    /**
     * The current realm's network is saved first, then a fresh mesh network is created.
     * onNetworkLoaded finishes the job: it stores the realm row, makes it current and reports
     * onRealmCreated.
     */
    public void createRealm(String networkName) {
        if (creatingNewRealm != null) {
            return;
        }

        saveCurrentRealmNetwork();

        // Set before createMeshNetwork so that onNetworkLoaded, which follows the creation, sees
        // the name to use.
        creatingNewRealm = networkName;

        try {
            meshManagerApi.createMeshNetwork();
        } catch (Exception ex) {
            Log.w(TAG, "Error on resetting Mesh network when create Realm");
        }
    }

    /**
     * Takes the next scene number from the selected provisioner's scene range and writes the
     * network file. It returns null without saving when no scene was created.
     */
    public Scene createScene(final String sceneName) {
        final Provisioner selectedProvisioner = meshManagerApi.getMeshNetwork().getSelectedProvisioner();
        final Scene s = meshManagerApi.getMeshNetwork().createScene(selectedProvisioner, sceneName);
        if (s != null) {
            meshManagerApi.getMeshNetwork().addScene(s);
            fileManager.writeNetworkToFile(meshManagerApi);
            return s;
        }
        return null;
    }

    /**
     * Empty company and phone are sent as null, an empty password as an empty string, and an empty
     * language as "ENGLISH". Responsible is passed before company. The result comes back through
     * onUserCreated or onUserCreateError.
     */
    public void createUser(String email, String firstName, String lastName, String company, String responsible, String phone, String password, String language, Integer maxGroup) {
        accountManager.createUser(
                email,
                firstName,
                lastName,
                responsible,
                company != null && !company.isEmpty() ? company : null,
                phone != null && !phone.isEmpty() ? phone : null,
                password != null && !password.isEmpty() ? password : "",
                language != null && !language.isEmpty() ? language : "ENGLISH",
                maxGroup
        );
    }

    /**
     * Removes the EH device row and every EH binding with the same MAC, ignoring case, then sends
     * the updated EH device list. It returns false when the MAC is unknown.
     */
    public boolean deleteEHDevice(String macAdress) {
        if (this.getEHDevice(macAdress) == null) {
            Log.v(TAG, "No EH device with this mac address");
            return false;
        }

        databaseManager.lioEHDevices().delete(databaseManager.lioEHDevices().getOne(new String[]{macAdress}));

        for (LioEHBindingModel lioEHBinding : databaseManager.lioEHBindings().getAll()) {
            if (lioEHBinding.getMacAddress().equalsIgnoreCase(macAdress)) {
                databaseManager.lioEHBindings().delete(lioEHBinding);
            }
        }


        teltaviaBleMeshControllerCallbacks.onEhDevicesListUpdated(getEHDevices());

        return true;
    }

    public boolean deleteGroup(int groupAddress) {
        // requireNonNull throws if no network is loaded. An unknown address returns false, and the
        // network file is not written here.
        Group group = Objects.requireNonNull(meshManagerApi.getMeshNetwork()).getGroup(groupAddress);
        if (group == null) return false;
        return meshManagerApi.getMeshNetwork().removeGroup(group);
    }

    /**
     * Removes the node from the mesh network if it is there, then always clears its local rows and
     * the web socket gateway that points to it. The return value only reflects the mesh removal.
     * No reset message is sent to the device; resetNode does that.
     */
    public boolean deleteNode(String uuid) {
        ProvisionedMeshNode meshNode = meshManagerApi.getMeshNetwork().getNode(uuid);

        boolean res = false;
        if (meshNode != null)
            res = meshManagerApi.getMeshNetwork().deleteNode(meshNode);

        deleteLocalNode(uuid);

        if (webSocketManager.getGateway() != null && webSocketManager.getGateway().getUuid().toLowerCase().equals(uuid.toLowerCase())) {
            webSocketManager.setGateway(null);
        }

        return res;
    }

    /**
     * Deletes a realm and everything stored under it. For the current realm it also switches to
     * the first remaining realm, or resets the network if none is left, before removing the old
     * network from the library store and from its file. Returns false for an unknown UUID.
     */
    public boolean deleteRealm(String uuid) {
        LioRealmModel lioRealm = databaseManager.lioRealms().getOne(new String[]{String.valueOf(uuid)});
        if (lioRealm != null) {

            for (LioFeatureBindingModel featureBindingModel : databaseManager.featureBindings().getAll()) {
                if (featureBindingModel.getRealmUuid().equals(uuid)) {
                    databaseManager.featureBindings().delete(featureBindingModel);
                }
            }

            // Per-device cleanup for devices of this realm: DIS row, EH bindings keyed by node
            // UUID, feature properties, and then the device row.
            for (LioDeviceModel lioDevice : databaseManager.lioDevices().getAll()) {
                String deviceUuid = lioDevice.getUuid();
                if (lioDevice.getRealmUuid().equals(uuid)) {
                    DISModel disModel = databaseManager.dis().getOne(new String[]{deviceUuid});
                    if (disModel != null) {
                        databaseManager.dis().delete(disModel);
                    }

                    for (LioEHBindingModel lioBinding : databaseManager.lioEHBindings().getAll()) {
                        if (lioBinding.getNodeUuid().equals(deviceUuid)) {
                            databaseManager.lioEHBindings().delete(lioBinding);
                        }
                    }

                    for (LioDeviceFeaturePropertyModel lioDeviceFeatureProperty : databaseManager.lioDeviceFeatureProperties().getAll()) {
                        if (lioDeviceFeatureProperty.getDeviceUuid().equals(deviceUuid)) {
                            databaseManager.lioDeviceFeatureProperties().delete(lioDeviceFeatureProperty);
                        }
                    }

                    databaseManager.lioDevices().delete(lioDevice);
                }
            }

            // EH devices of the realm are removed together with the EH bindings that share their
            // MAC address.
            for (LioEHDeviceModel lioEHDevice : databaseManager.lioEHDevices().getAll()) {
                if (lioEHDevice.getRealmUuid().equals(uuid)) {
                    for (LioEHBindingModel lioBinding : databaseManager.lioEHBindings().getAll()) {
                        if (lioBinding.getMacAddress().equalsIgnoreCase(lioEHDevice.getMacAddress())) {
                            databaseManager.lioEHBindings().delete(lioBinding);
                        }
                    }
                    databaseManager.lioEHDevices().delete(lioEHDevice);
                }
            }

            for (LioRealmDeviceModel lioRealmDeviceModel : databaseManager.lioRealmDevices().getAll()) {
                if (lioRealmDeviceModel.getRealmUuid().equals(uuid)) {
                    databaseManager.lioRealmDevices().delete(lioRealmDeviceModel);
                }
            }

            databaseManager.lioRealms().delete(lioRealm);

            // A realm that is not the current one only loses its rows and its network file; the
            // current realm, its loaded network and the preference stay as they are.
            if (!uuid.equalsIgnoreCase(getCurrentRealmUuid())) {
                fileManager.deleteNetworkFile(uuid);
                return true;
            }

            sharedPreferences.edit().putString(SHARED_PREFERENCES_CURRENT_REALM_UUID, null).apply();

            // The old network object is kept before the switch so that deleteMeshNetworkFromDb
            // removes it and not the newly loaded one.
            MeshNetwork mn = meshManagerApi.getMeshNetwork();

            if (databaseManager.lioRealms().getAll().isEmpty()) {
                meshManagerApi.resetMeshNetwork();
            } else {
                // setCurrentRealm saves the still-loaded old network to its file before loading
                // the new one. The deleteNetworkFile call after it removes that file again.
                setCurrentRealm(databaseManager.lioRealms().getAll().get(0).getRealmUuid());
            }

            meshManagerApi.deleteMeshNetworkFromDb(mn);
            fileManager.deleteNetworkFile(uuid);
            return true;
        } else {
            Log.e(TAG, "No realm associated with this id");
            return false;
        }
    }

    /**
     * Scenes are looked up by number. The network file is written only when a scene was removed.
     */
    public boolean deleteScene(final int number) {
        Scene scene = meshManagerApi.getMeshNetwork().getScene(number);
        if (scene != null) {
            meshManagerApi.getMeshNetwork().removeScene(scene);
            fileManager.writeNetworkToFile(meshManagerApi);
            return true;
        }
        return false;
    }

    /**
     * Removes only the local user row; no server call is made.
     */
    public void deleteUser(String uuid) {
        LioUserModel lioUser = databaseManager.users().getOne(new String[]{String.valueOf(uuid)});
        if (lioUser != null) {
            databaseManager.users().delete(lioUser);
        } else {
            Log.v(TAG, "No user associated with this id");
        }
    }

    /**
     * Cancel, pause and resume act only while a DFU is running, meaning its state is not NONE.
     * Pause and resume return the manager's status after the call.
     */
    public boolean dfuCancel(){
        if(dfuManager.getStatus().getState() != DfuStateResult.DfuState.NONE){
            dfuManager.dfuCancel();
        }
        return true;
    }

    public DfuStateResult dfuPause(){
        if(dfuManager.getStatus().getState() != DfuStateResult.DfuState.NONE){
            dfuManager.dfuPause();
        }
        return dfuManager.getStatus();
    }

    public DfuStateResult dfuResume(){
        if(dfuManager.getStatus().getState() != DfuStateResult.DfuState.NONE){
            dfuManager.dfuResume();
        }
        return dfuManager.getStatus();
    }

    /**
     * A DFU starts only from NONE, by downloading the firmware file first. The rest continues in
     * onDfuFileDownloaded. The return value is always true.
     */
    public boolean dfuStart(){
        if(dfuManager.getStatus().getState() == DfuStateResult.DfuState.NONE){
            dfuManager.downloadFile();
        }
        return true;
    }

    /**
     * Returns false without an adapter and true when the adapter is already off; otherwise it
     * returns the adapter's disable() result.
     */
    public boolean disableBluetooth(){
        if(bluetoothAdapter == null){
            return false;
        }else{
            if(bluetoothAdapter.isEnabled()){
                return bluetoothAdapter.disable();
            }else{
                return true;
            }
        }
    }

    public void disableProxyFilter() {
        // Filter type 1 is an exclusion (black) list; left empty, it lets every message through.
        ProxyConfigSetFilterType filterType = new ProxyConfigSetFilterType(new ProxyFilterType(1));
        // The PDU built here reaches onMeshPduCreated, which passes it to the BLE link. The
        // unassigned destination addresses the connected proxy itself.
        meshManagerApi.createMeshPdu(MeshAddress.UNASSIGNED_ADDRESS, filterType);
    }

    /**
     * Returns true when a disconnect was queued. The other flags are cleared by
     * onDeviceDisconnected when the link actually drops.
     */
    public boolean disconnectFromNetwork() {

        if (bleMeshManager.isConnected()) {
            bleMeshManager.disconnect().done(device -> {
                        Log.v(TAG, "Disconnected from device : " + device.getAddress());
                    }
            ).enqueue();
            foundProxyWhileScanning = false;
            return true;
        }
        return false;
    }

    /**
     * Returns false without an adapter and true if Bluetooth is already on; otherwise it returns
     * the adapter's enable() result.
     */
    public boolean enableBluetooth() {

        if (bluetoothAdapter == null)
            return false;

        if (!bluetoothAdapter.isEnabled())
            return bluetoothAdapter.enable();
        return true;
    }

    /**
     * Builds one export entry per stored realm with exportRealm, plus the data model version. Each
     * exportRealm call saves the current network first.
     */
    public HashMap<String, Object> exportDatabase() {

        HashMap<String, Object> database = new HashMap<String, Object>();

        List<LioRealmModel> lioRealmModels = this.databaseManager.lioRealms().getAll();
        ArrayList<HashMap<String, Object>> realms = new ArrayList<>();

        for (LioRealmModel lioRealmModel : lioRealmModels) {
            realms.add(exportRealm(lioRealmModel.getRealmUuid()));
        }

        database.put("data_model_version", this.lioModels.VERSION);
        database.put("realms", realms);

        return database;
    }

    /**
     * Exports one realm as a map whose keys are the ones importRealm and updateRealmFromJson read
     * back. The realm must exist, since its fields are read without a null check.
     */
    public HashMap<String, Object> exportRealm(String realmUuid) {

        HashMap<String, Object> realmHashMap = new HashMap<String, Object>();

        // The network is read back from the file below, so the loaded network is written first to
        // bring the current realm's file up to date.
        saveCurrentRealmNetwork();

        IotHubRealm iotHubRealm = getRealmByRealmUuid(realmUuid);

        realmHashMap.put("networkId", iotHubRealm.getRealmUuid());
        realmHashMap.put("appKey", iotHubRealm.getAppKey());
        realmHashMap.put("netKey", iotHubRealm.getNetKey());
        realmHashMap.put("name", iotHubRealm.getName());
        realmHashMap.put("network", this.fileManager.readNetworkFromFile(iotHubRealm.getRealmUuid()));
        realmHashMap.put("beta", iotHubRealm.getBeta());
        realmHashMap.put("iothubKnown", iotHubRealm.getIothubKnown());

        ArrayList<HashMap<String, Object>> devices = new ArrayList<>();
        ArrayList<HashMap<String, Object>> disList = new ArrayList<>();
        ArrayList<HashMap<String, Object>> ehDevices = new ArrayList<>();
        ArrayList<HashMap<String, Object>> ehBindings = new ArrayList<>();
        ArrayList<HashMap<String, Object>> featureBindings = new ArrayList<>();
        ArrayList<HashMap<String, Object>> featureProperties = new ArrayList<>();

        List<LioDeviceModel> lioDeviceModels = this.databaseManager.lioDevices().getAllDevicesFromRealm(realmUuid);

        for (LioDeviceModel lioDeviceModel : lioDeviceModels) {
            HashMap<String, Object> device = new HashMap<>();
            HashMap<String, Object> dis = new HashMap<>();

            device.put("realmUuid", lioDeviceModel.getRealmUuid());
            device.put("uuid", lioDeviceModel.getUuid());
            device.put("bluetoothIdentifier", lioDeviceModel.getBluetoothIdentifier());
            device.put("configured", lioDeviceModel.isConfigured());

            // Each device needs a DIS row. Its serial number gives the model reference id used to
            // map feature indexes to feature ids.
            DISModel disModel = this.databaseManager.dis().getOne(lioDeviceModel.getUuid());

            dis.put("deviceId", disModel.getDeviceId());
            dis.put("manufacturerName", disModel.getManufacturerName());
            dis.put("modelNumber", disModel.getModelNumber());
            dis.put("softwareVersion", disModel.getSoftwareVersion());
            dis.put("hardwareVersion", disModel.getHardwareVersion());
            dis.put("serialNumber", disModel.getSerialNumber());
            dis.put("firmwareVersion", disModel.getFirmwareVersion());

            SerialNumberData serialNumberData = SerialNumberData.getSerialNumberDataFromString(disModel.getSerialNumber());

            LioModels.LioModel lioModel = this.lioModels.getModelById(serialNumberData.getReferenceId());

            List<LioDeviceFeaturePropertyModel> lioDeviceFeaturePropertyModels = this.databaseManager.lioDeviceFeatureProperties().getAllFromDeviceUuid(lioDeviceModel.getUuid());
            for (LioDeviceFeaturePropertyModel lioFeatureProperty : lioDeviceFeaturePropertyModels) {
                HashMap<String, Object> featureProperty = new HashMap<>();

                featureProperty.put("deviceUuid", lioFeatureProperty.getDeviceUuid());
                featureProperty.put("featureIndex", lioFeatureProperty.getFeatureIndex());
                featureProperty.put("propertyId", lioFeatureProperty.getPropertyId());
                featureProperty.put("value", lioFeatureProperty.getValue());

                // Stays -1 when no feature of the model has this index; otherwise the last
                // matching reference gives the id. With a model whose features sit at indexes 0, 1
                // and 2, a property at featureIndex 1 takes the id of the feature at index 1.
                int featureId = -1;
                for (LioModels.LioFeatureReference lioFeatureReference : lioModel.features) {
                    if (lioFeatureReference.index == lioFeatureProperty.getFeatureIndex()) {
                        featureId = lioFeatureReference.feature.id;
                    }
                }

                featureProperty.put("featureId", featureId);

                featureProperties.add(featureProperty);
            }

            devices.add(device);
            disList.add(dis);
        }

        // All EH bindings are loaded once and filtered per EH device by MAC, ignoring case. EH
        // devices are kept only if their realm UUID matches exactly.
        List<LioEHBindingModel> lioEHBindingModels = this.databaseManager.lioEHBindings().getAll();

        List<LioEHDeviceModel> lioEHDeviceModels = this.databaseManager.lioEHDevices().getAll();
        for (LioEHDeviceModel lioEHDeviceModel : lioEHDeviceModels) {

            if (lioEHDeviceModel.getRealmUuid().compareTo(realmUuid) != 0)
                continue;

            HashMap<String, Object> ehDevice = new HashMap<>();

            ehDevice.put("macAddress", lioEHDeviceModel.getMacAddress());
            ehDevice.put("realmUuid", lioEHDeviceModel.getRealmUuid());
            ehDevice.put("name", lioEHDeviceModel.getName());
            ehDevice.put("securityKey", lioEHDeviceModel.getSecurityKey());

            ehDevices.add(ehDevice);

            for (LioEHBindingModel lioEHBindingModel : lioEHBindingModels) {
                if (lioEHBindingModel.getMacAddress().equalsIgnoreCase(lioEHDeviceModel.getMacAddress())) {
                    HashMap<String, Object> ehBinding = new HashMap<>();

                    ehBinding.put("id", lioEHBindingModel.getId());
                    ehBinding.put("nodeUuid", lioEHBindingModel.getNodeUuid());
                    ehBinding.put("binding", lioEHBindingModel.getBinding());
                    ehBinding.put("macAddress", lioEHBindingModel.getMacAddress());

                    ehBindings.add(ehBinding);
                }
            }
        }


        List<LioFeatureBindingModel> lioFeatureBindingModels = this.databaseManager.featureBindings().getAllBindingsFromRealm(realmUuid);

        for (LioFeatureBindingModel lioFeatureBindingModel : lioFeatureBindingModels) {
            HashMap<String, Object> featureBinding = new HashMap<>();

            featureBinding.put("id", lioFeatureBindingModel.getId());
            featureBinding.put("realmUuid", lioFeatureBindingModel.getRealmUuid());
            featureBinding.put("emitterId", lioFeatureBindingModel.getEmitterId());
            featureBinding.put("emitterFeatureIndex", lioFeatureBindingModel.getEmitterFeatureIndex());
            featureBinding.put("emitterFeatureId", lioFeatureBindingModel.getEmitterFeatureId());
            featureBinding.put("receiverId", lioFeatureBindingModel.getReceiverId());
            featureBinding.put("receiverFeatureIndex", lioFeatureBindingModel.getReceiverFeatureIndex());
            featureBinding.put("receiverFeatureId", lioFeatureBindingModel.getReceiverFeatureId());

            featureBindings.add(featureBinding);
        }


        realmHashMap.put("devices", devices);
        realmHashMap.put("dis", disList);
        realmHashMap.put("ehDevices", ehDevices);
        realmHashMap.put("ehBindings", ehBindings);
        realmHashMap.put("featureBindings", featureBindings);
        realmHashMap.put("featureProperties", featureProperties);

        return realmHashMap;
    }

    /**
     * Returns the stored token without checking its expiration date; null when none is stored.
     */
    public AccountAccessToken getAccountAccessToken() {
        AccountAccessTokenModel accountAccessTokenModel = this.databaseManager.accessToken().getOne();
        if (accountAccessTokenModel != null) {
            return new AccountAccessToken(accountAccessTokenModel.getAccessToken(), accountAccessTokenModel.getRefreshToken(), accountAccessTokenModel.getIdToken(), accountAccessTokenModel.getExpirationDate());
        }
        return null;
    }

    /**
     * Returns the node behind the current link. With BLE down and the web socket connected it is
     * the socket's gateway. With a non-proxy BLE link it is null. Otherwise it is the stored node
     * whose DIS serial number carries the connected device's BLE MAC.
     */
    public LioDevice getConnectedProxy() {

        if (!bleMeshManager.isConnected()) {
            if (this.webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
                return getNode(this.webSocketManager.getGateway().getUuid());
            return null;
        }

        if (!bleMeshManager.isDeviceProxy()) {
            return null;
        }

        if (bleMeshManager.getConnectedDevice() != null && bleMeshManager.getConnectedDevice().getDis() != null) {

            String macAddress = bleMeshManager.getConnectedDevice().getDis().getSerialNumberData().getBleMacAddress();

            for (DISModel dis : databaseManager.dis().getAll()) {
                SerialNumberData serialNumberData = SerialNumberData.getSerialNumberDataFromString(dis.getSerialNumber());
                if (serialNumberData.getBleMacAddress().equalsIgnoreCase(macAddress))
                    return getNode(dis.getDeviceId());
            }
        }

        return null;
    }

    /**
     * Returns null when no realm is current; otherwise the full realm from getRealmByRealmUuid.
     */
    public IotHubRealm getCurrentRealm() {
        String realmUuid = getCurrentRealmUuid();

        if (realmUuid == null)
            return null;

        LioRealmModel lioRealmModel = this.databaseManager.lioRealms().getOne(realmUuid);

        if (lioRealmModel != null) {
            Log.v(TAG, "Current Realm : " + lioRealmModel.getName() + "with uuid : " + lioRealmModel.getRealmUuid());
        }
        return getRealmByRealmUuid(realmUuid);
    }

    /**
     * Produces HashMap.toString() of unicast address to sequence number, for example "{5=120,
     * 6=33}". Entries are in hash order, not sorted.
     */
    public String getCurrentSequenceNumberString() {
        Log.v(TAG, "REALM SWITCH : Getting sequence number of current realm to save it into DB");
        HashMap<Integer, Integer> sequenceNumbers = new HashMap<>();
        for (ProvisionedMeshNode meshNode : this.meshManagerApi.getMeshNetwork().getNodes()) {
            sequenceNumbers.put(meshNode.getUnicastAddress(), meshNode.getSequenceNumber());
        }

        return sequenceNumbers.toString();
    }

    public void getCurrentUser() {
        this.accountManager.getCurrentUser();
    }

    /**
     * Finds the EH device by MAC and attaches every EH binding with the same MAC, ignoring case.
     * Each binding's stored hex string becomes bytes.
     */
    public LioEHDevice getEHDevice(String macAddress) {
        LioEHDeviceModel lioEHDeviceModel = this.databaseManager.lioEHDevices().getOne(macAddress);

        if (lioEHDeviceModel == null)
            return null;

        List<LioEHBindingModel> lioEHBindingModels = this.databaseManager.lioEHBindings().getAll();
        List<LioEHBinding> bindings = new ArrayList<>();

        for (LioEHBindingModel lioEHBindingModel : lioEHBindingModels) {
            if (lioEHBindingModel.getMacAddress().equalsIgnoreCase(lioEHDeviceModel.getMacAddress())) {
                bindings.add(new LioEHBinding(lioEHBindingModel.getNodeUuid(), lioEHBindingModel.getMacAddress(), Utils.hexStringToByteArray(lioEHBindingModel.getBinding())));
            }
        }
        return new LioEHDevice(lioEHDeviceModel.getMacAddress(), lioEHDeviceModel.getRealmUuid(), lioEHDeviceModel.getSecurityKey(), lioEHDeviceModel.getName(), bindings);
    }

    /**
     * Same assembly as getEHDevice, for every EH device of the current realm. Realm UUIDs are
     * compared ignoring case.
     */
    public List<LioEHDevice> getEHDevices() {
        List<LioEHDevice> ehDevices = new ArrayList<>();

        String currentRealmUuid = getCurrentRealmUuid();

        List<LioEHDeviceModel> lioEHDeviceModels = this.databaseManager.lioEHDevices().getAll();
        List<LioEHBindingModel> lioEHBindingModels = this.databaseManager.lioEHBindings().getAll();

        for (LioEHDeviceModel lioEHDeviceModel : lioEHDeviceModels) {

            if (!lioEHDeviceModel.getRealmUuid().equalsIgnoreCase(currentRealmUuid))
                continue;

            List<LioEHBinding> bindings = new ArrayList<>();
            for (LioEHBindingModel lioEHBindingModel : lioEHBindingModels) {
                if (lioEHBindingModel.getMacAddress().equalsIgnoreCase(lioEHDeviceModel.getMacAddress())) {
                    bindings.add(new LioEHBinding(lioEHBindingModel.getNodeUuid(), lioEHBindingModel.getMacAddress(), Utils.hexStringToByteArray(lioEHBindingModel.getBinding())));
                }
            }

            ehDevices.add(new LioEHDevice(lioEHDeviceModel.getMacAddress(), lioEHDeviceModel.getRealmUuid(), lioEHDeviceModel.getSecurityKey(), lioEHDeviceModel.getName(), bindings));
        }
        return ehDevices;
    }

    public List<LioFeatureBinding> getFeatureBindings() {
        List<LioFeatureBinding> featureBindings = new ArrayList<>();

        String currentRealmUuid = getCurrentRealmUuid();

        List<LioFeatureBindingModel> featureBindingModels = this.databaseManager.featureBindings().getAll();

        for (LioFeatureBindingModel lioFeatureBindingModel : featureBindingModels) {

            // Only bindings of the current realm are listed; those of other realms stay stored.
            if (!lioFeatureBindingModel.getRealmUuid().equalsIgnoreCase(currentRealmUuid))
                continue;

            LioDevice emitter = getNode(lioFeatureBindingModel.getEmitterId());
            LioDevice receiver = getNode(lioFeatureBindingModel.getReceiverId());

            if (emitter == null || receiver == null) {
                // Once the network is loaded, bindings whose emitter or receiver does not resolve
                // through getNode are deleted from the database while the list is built, so this
                // getter also prunes stored data.
                if (this.meshManagerApi.getMeshNetwork() != null)
                    this.databaseManager.featureBindings().delete(lioFeatureBindingModel);
                continue;
            }

            // Feature definitions are resolved from the stored ids through the LioModels
            // catalogue.
            LioFeatureBinding lioFeatureBinding = new LioFeatureBinding(lioFeatureBindingModel.getId(),
                    lioFeatureBindingModel.getRealmUuid(),
                    emitter,
                    this.lioModels.getFeatures().getFeature(lioFeatureBindingModel.getEmitterFeatureId()),
                    lioFeatureBindingModel.getEmitterFeatureIndex(),
                    receiver,
                    this.lioModels.getFeatures().getFeature(lioFeatureBindingModel.getReceiverFeatureId()),
                    lioFeatureBindingModel.getReceiverFeatureIndex());

            featureBindings.add(lioFeatureBinding);
        }

        return featureBindings;
    }

    /**
     * Reads the gateway's WIFI_CONNECT property on element 0, over the proxy when connected and
     * over the web socket otherwise. The reply is parsed in onFeaturePropertyStatusReceived, which
     * raises onGatewayNetworkStatusChanged. Null UUIDs, unknown nodes and non-gateways return
     * silently.
     */
    public void getGatewayNetworkStatus(String nodeUuid, CommandResultCallbacks callback) {
        if (nodeUuid == null)
            return;

        ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(nodeUuid);

        LioDevice lioDevice = getNode(nodeUuid);

        if (node == null || lioDevice == null)
            return;

        if (!Utils.isDeviceGateway(lioDevice))
            return;

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
            meshCommunicationManager.sendFeaturePropertyGet(node, 0, LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_CONNECT.getId(), callback, false);
        else
            this.webSocketManager.send(node, 0, LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_CONNECT.getId(), callback, WebSocketMessageType.MessageType.FEATURE_PROPERTY_GET);
    }

    /**
     * Unlike the SSID and network-status getters, the password is read only through the BLE proxy;
     * there is no web socket path.
     */
    public void getGatewayPassword(String nodeUuid, CommandResultCallbacks callback) {

        if (nodeUuid == null)
            return;

        ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(nodeUuid);
        LioDevice lioDevice = getNode(nodeUuid);

        if (node == null || lioDevice == null)
            return;

        if (!Utils.isDeviceGateway(lioDevice))
            return;

        meshCommunicationManager.sendFeaturePropertyGet(node, 0, LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_PASSWORD.getId(), callback, false);
    }

    /**
     * Reads the WIFI_SSID property on element 0, through the proxy or the web socket as in
     * getGatewayNetworkStatus.
     */
    public void getGatewaySSID(String nodeUuid, CommandResultCallbacks callback) {
        if (nodeUuid == null)
            return;

        ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(nodeUuid);

        LioDevice lioDevice = getNode(nodeUuid);

        if (node == null || lioDevice == null)
            return;

        if (!Utils.isDeviceGateway(lioDevice))
            return;

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
            meshCommunicationManager.sendFeaturePropertyGet(node, 0, LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SSID.getId(), callback, false);
        else
            this.webSocketManager.send(node, 0, LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SSID.getId(), callback, WebSocketMessageType.MessageType.FEATURE_PROPERTY_GET);
    }

    /**
     * Gateway nodes in getNodes order. connectToNetwork hands the first one to the web socket
     * manager.
     */
    public List<ProvisionedMeshNode> getGateways() {
        List<ProvisionedMeshNode> gateways = new ArrayList<>();

        List<LioDevice> lioDevices = getNodes();
        for (LioDevice lioDevice : lioDevices) {
            if (Utils.isDeviceGateway(lioDevice)) {
                gateways.add(this.meshManagerApi.getMeshNetwork().getNode(lioDevice.getUuid()));
            }
        }
        return gateways;
    }

    /**
     * Returns an empty list instead of null before a network is loaded.
     */
    public List<Group> getGroups() {
        MeshNetwork meshNetwork = this.meshManagerApi.getMeshNetwork();
        if (meshNetwork == null)
            return new ArrayList<>();

        return meshNetwork.getGroups();
    }

    public void getIotHubRealms() {
        this.iotHubService.getRealms();
    }

    public LioDevice getLioDeviceFromExtendedBluetoothDevice(ExtendedBluetoothDevice device) {
        if (device != null) {
            // Colons are removed before comparing, so "AA:BB:CC:DD:EE:FF" is matched as
            // "AABBCCDDEEFF" against the BLE MAC parsed from each stored DIS serial number,
            // ignoring case.
            String dMacToFind = device.getAddress().replaceAll(":", "");

            for (DISModel dis : databaseManager.dis().getAll()) {
                SerialNumberData serialNumberData = SerialNumberData.getSerialNumberDataFromString(dis.getSerialNumber());
                if (serialNumberData.getBleMacAddress().equalsIgnoreCase(dMacToFind))
                    return getNode(dis.getDeviceId());
            }
        }

        return null;
    }

    /**
     * Asked by the mesh library for the current BLE MTU, which it uses to size outgoing PDUs.
     */
    @Override
    public int getMtu() {
        return bleMeshManager.getMtuSize();
    }

    /**
     * Returns a LioDevice only when the node is in the loaded network and has both a device row
     * and a DIS row. Its EH bindings and stored feature properties are attached.
     */
    public LioDevice getNode(String uuid) {
        if (this.meshManagerApi.getMeshNetwork() != null && uuid != null) {
            ProvisionedMeshNode meshNode = this.meshManagerApi.getMeshNetwork().getNode(uuid);

            if (meshNode == null)
                return null;

            LioDeviceModel lioDeviceModel = this.databaseManager.lioDevices().getOne(uuid);
            DISModel disModel = this.databaseManager.dis().getOne(uuid);

            List<LioEHBindingModel> lioEHBindingModels = this.databaseManager.lioEHBindings().getAllBindingsFromDevice(uuid);
            List<LioEHBinding> lioEHBindings = new ArrayList<>();

            List<LioDeviceFeaturePropertyModel> lioDeviceFeaturePropertyModels = this.databaseManager.lioDeviceFeatureProperties().getAllFromDeviceUuid(uuid);

            if (lioEHBindingModels != null) {
                for (LioEHBindingModel lioEHBindingModel : lioEHBindingModels) {
                    lioEHBindings.add(new LioEHBinding(lioEHBindingModel.getNodeUuid(), lioEHBindingModel.getMacAddress(), Utils.hexStringToByteArray(lioEHBindingModel.getBinding())));
                }
            }

            if (lioDeviceModel != null && disModel != null) {
                return new LioDevice(lioDeviceModel.getUuid(),
                        lioDeviceModel.getRealmUuid(),
                        lioDeviceModel.getBluetoothIdentifier(),
                        lioDeviceModel.isConfigured(),
                        new DIS(disModel.getManufacturerName(),
                                disModel.getModelNumber(),
                                disModel.getSoftwareVersion(),
                                disModel.getHardwareVersion(),
                                disModel.getSerialNumber(),
                                disModel.getFirmwareVersion()),
                        lioEHBindings, lioDeviceFeaturePropertyModels, meshNode.getUnicastAddress());
            }


            Log.v(TAG, "No device associated with the uuid : " + uuid);
        }

        return null;
    }

    /**
     * Lists the loaded network's nodes as LioDevices, skipping provisioner nodes. As a side effect
     * it deletes from the mesh network every node that has no device row. Nodes that have a device
     * row but no DIS row stay in the network but are left out of the list.
     */
    public List<LioDevice> getNodes() {

        List<LioDevice> lioDevices = new ArrayList<>();
        if (this.meshManagerApi.getMeshNetwork() != null) {
            List<ProvisionedMeshNode> nodesToDelete = new ArrayList<>();
            for (ProvisionedMeshNode meshNode : this.meshManagerApi.getMeshNetwork().getNodes()) {

                if (!isAProvisionerNode(meshNode.getUuid())) {
                    LioDeviceModel lioDeviceModel = this.databaseManager.lioDevices().getOne(meshNode.getUuid());
                    DISModel disModel = this.databaseManager.dis().getOne(meshNode.getUuid());

                    List<LioEHBindingModel> lioEHBindingModels = this.databaseManager.lioEHBindings().getAllBindingsFromDevice(meshNode.getUuid());
                    List<LioEHBinding> lioEHBindings = new ArrayList<>();

                    List<LioDeviceFeaturePropertyModel> lioDeviceFeaturePropertyModels = this.databaseManager.lioDeviceFeatureProperties().getAllFromDeviceUuid(meshNode.getUuid());

                    if (lioEHBindingModels != null) {
                        for (LioEHBindingModel lioEHBindingModel : lioEHBindingModels) {
                            lioEHBindings.add(new LioEHBinding(lioEHBindingModel.getNodeUuid(), lioEHBindingModel.getMacAddress(), Utils.hexStringToByteArray(lioEHBindingModel.getBinding())));
                        }
                    }

                    if (lioDeviceModel != null && disModel != null) {
                        LioDevice device = new LioDevice(lioDeviceModel.getUuid(),
                                lioDeviceModel.getRealmUuid(),
                                lioDeviceModel.getBluetoothIdentifier(),
                                lioDeviceModel.isConfigured(),
                                new DIS(disModel.getManufacturerName(),
                                        disModel.getModelNumber(),
                                        disModel.getSoftwareVersion(),
                                        disModel.getHardwareVersion(),
                                        disModel.getSerialNumber(),
                                        disModel.getFirmwareVersion()),
                                lioEHBindings,
                                lioDeviceFeaturePropertyModels,
                                meshNode.getUnicastAddress());
                        lioDevices.add(device);
                    } else if (lioDeviceModel == null) {
                        Log.v(TAG, "No device associated with the uuid : " + meshNode.getUuid());
                        nodesToDelete.add(meshNode);
                    }
                }
            }

            // Deletions wait until after the loop so that the node list being iterated is not
            // changed during iteration.
            for (ProvisionedMeshNode node : nodesToDelete) {
                this.meshManagerApi.getMeshNetwork().deleteNode(node);
            }
        }
        return lioDevices;
    }

    /**
     * The UUID is lowercased for the lookup and must not be null. Devices resolve through getNode,
     * which only sees the loaded network, so a realm that is not current usually comes back with
     * few or no devices. Bindings come from getFeatureBindings, which lists only the current
     * realm's bindings.
     */
    public IotHubRealm getRealmByRealmUuid(String realmUuid) {
        LioRealmModel lioRealmModel = databaseManager.lioRealms().getOne(realmUuid.toLowerCase());
        if (lioRealmModel == null) {
            Log.e(TAG, "No realm with this id");
            return null;
        }
        ArrayList<LioDevice> lioDeviceList = new ArrayList<>();
        ArrayList<LioFeatureBinding> lioFeatureBindingList = new ArrayList<>();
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

    /**
     * One getRealmByRealmUuid call per stored realm, so the rules above apply to each entry.
     */
    public List<IotHubRealm> getRealms() {
        ArrayList<IotHubRealm> realmList = new ArrayList<>();
        for (LioRealmModel lioRealmModel : databaseManager.lioRealms().getAll()) {
            realmList.add(getRealmByRealmUuid(lioRealmModel.getRealmUuid()));
        }
        return realmList;
    }

    public List<Scene> getScenes() {
        return meshManagerApi.getMeshNetwork().getScenes();
    }

    /**
     * Users are rebuilt from their email and names only; the id is 0 and the other fields are
     * empty or null.
     */
    public List<LioUser> getUsers() {
        ArrayList<LioUser> userList = new ArrayList<>();
        for (LioUserModel userModel : databaseManager.users().getAll()) {
            userList.add(new LioUser(0, userModel.getEmail(), userModel.getFirstName(), userModel.getLastName(), "", null, null));
        }
        return userList;
    }

    /**
     * The address must be a key of the scanner's scanned-device map; otherwise the call returns
     * after logging.
     */
    public void identifyNode(String bluetoothIdentifierAddress) {
        // No check on realm, so you could identify other user node
        if (bluetoothIdentifierAddress.isEmpty()) {
            Log.v(TAG, "Address is null");
            return;
        }
        ExtendedBluetoothDevice extBtDevice = scannerManager.getScannedDevices().get(bluetoothIdentifierAddress);
        if (extBtDevice == null) {
            Log.v(TAG, "extBtDevice is null (not found)");
            return;
        }

        provisioningManager.identifyNode(extBtDevice);
    }

    // Imports every realm of the "realms" array
    public void importDatabase(String owner) throws JSONException {
        // Each realm is imported with no provisioner to select. Every import makes its realm
        // current, so the last realm in the array ends up current.
        JSONObject ownerJson = new JSONObject(owner);
        JSONArray realmsJsonArray = ownerJson.getJSONArray("realms");
        for (int i = 0; i < realmsJsonArray.length(); i++) {
            this.importRealm(((JSONObject) realmsJsonArray.get(i)).toString(), null);
        }
    }

    /**
     * A realm whose networkId matches a stored realm UUID, ignoring case, is updated row by row;
     * otherwise it is imported as new.
     */
    public IotHubRealm importOrUpdateRealmFromJson(String ownerJson, String provisionerUuid) throws JSONException {
        JSONObject realmJson = new JSONObject(ownerJson);
        Boolean isExist = false;
        for (LioRealmModel lioRealmModel : databaseManager.lioRealms().getAll()) {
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
     * Creates the realm and its rows straight from the export format without checking for existing
     * rows, then writes and loads the network and makes the realm current. All six arrays must be
     * present, because JSONObject.getJSONArray throws JSONException when a key is missing.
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
        // create() takes no iothubKnown value, so the imported flag is applied in a second write.
        databaseManager.lioRealms().updateIotHubKnown(networkId, json.getBoolean("iothubKnown"));

        JSONArray devices = json.getJSONArray("devices");
        JSONArray dis = json.getJSONArray("dis");
        JSONArray ehDevices = json.getJSONArray("ehDevices");
        JSONArray ehBindings = json.getJSONArray("ehBindings");
        JSONArray featureBindings = json.getJSONArray("featureBindings");
        JSONArray featureProperties = json.getJSONArray("featureProperties");

        for (int i = 0; i < devices.length(); i++) {
            JSONObject deviceJson = (JSONObject) devices.get(i);

            // Devices are stored under networkId. Any realm UUID inside the device entry is not
            // read.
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
        // The network is read back from the file just written before it is imported. The import is
        // reported through onNetworkImported.
        meshManagerApi.importMeshNetworkJson(fileManager.readNetworkFromFile(json.getString("networkId")));

        sharedPreferences.edit().putString(SHARED_PREFERENCES_CURRENT_REALM_UUID, networkId).apply();
        // With a provisioner UUID, the matching provisioner is selected if the imported network
        // has one.
        if (provisionerUuid != null) {
            selectProvisionerFromUuid(provisionerUuid);
        }

        return getCurrentRealm();
    }

    /**
     * True when the UUID belongs to one of the network's provisioners. getNodes uses it to leave
     * the provisioner's own node out.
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
     * The first stored node whose Bluetooth identifier equals the device address exactly, and
     * whose model is known, decides the result. No match gives false.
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
     * Same matching as isDeviceGateway, returning the model's isLpn flag.
     * onProvisionedDeviceScanned uses it to pass over LPN proxies.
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

    /**
     * Battery status is always reported on element 0, with the presence field passed as its flag
     * value.
     */
    @Override
    public void onBatteryStatusReceived(ProvisionedMeshNode source, GenericBatteryStatus status) {
        Log.v(TAG, "onGenericBatteryStatusReceived " + status.getSrc());
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onFeatureBatteryStatusReceived(new FeatureBatteryStatus(source.getUuid(),
                    0, status.getBatteryLevel(), status.getBatteryPresence().getFlag()));
        }
    }

    /**
     * The update-check and realm callbacks below forward to the listener without a null check.
     */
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

    /**
     * Incoming BLE notifications go to the mesh library, which decodes them and calls the status
     * callbacks held by this controller and its managers.
     */
    @Override
    public void onDataReceived(final BluetoothDevice bluetoothDevice, final int mtu, final byte[] pdu) {
        meshManagerApi.handleNotifications(mtu, pdu);
    }

    /**
     * Write completions also go to the library, which uses them to carry on with segmented sends.
     */
    @Override
    public void onDataSent(final BluetoothDevice bluetoothDevice, final int mtu, final byte[] pdu) {
        meshManagerApi.handleWriteCallbacks(mtu, pdu);
    }

    /**
     * App key, composition data, default TTL and network transmit statuses belong to the
     * post-provisioning configuration, so ProvisioningManager handles them.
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
     * Publication errors come from both bind and unbind requests, and both are reported as bind
     * errors.
     */
    @Override
    public void onConfigModelPublicationError(String error) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onFeaturesBindError(error);
        }
    }

    /**
     * A status with the unassigned publish address is an unbind answer; any other address is a
     * bind answer. Each status removes its model id from the matching pending map, and the network
     * is saved every time. With two emitter models, the first status only saves; the second
     * empties the map and updates the database.
     */
    @Override
    public void onConfigModelPublicationStatusReceived(ConfigModelPublicationStatus status) {
        if (status.getPublishAddress() == MeshAddress.UNASSIGNED_ADDRESS && waitingToBeUnboundFromFeatureModels != null && waitingToBeUnboundFromFeatureModels.size() > 0) {
            LioFeatureBinding lioFeatureBinding = waitingToBeUnboundFromFeatureModels.remove(status.getModelIdentifier());

            if (waitingToBeUnboundFromFeatureModels.isEmpty()) {
                // The map is set to null before the database work so that a new bind or unbind can
                // start.
                waitingToBeUnboundFromFeatureModels = null;
                // Remove the binding from database
                databaseManager.featureBindings().delete(new LioFeatureBindingModel(lioFeatureBinding.getId(), lioFeatureBinding.getRealmUuid(),
                        lioFeatureBinding.getEmitter().getUuid(), lioFeatureBinding.getEmitterFeature().id, lioFeatureBinding.getEmitterFeatureIndex(),
                        lioFeatureBinding.getReceiver().getUuid(), lioFeatureBinding.getReceiverFeature().id, lioFeatureBinding.getReceiverFeatureIndex()));
                if (teltaviaBleMeshControllerCallbacks != null) {
                    teltaviaBleMeshControllerCallbacks.onFeaturesUnbound();
                }
            }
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
     * Any subscription status, whatever its content, is reported as a successful subscription.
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

    /**
     * A reset confirmation clears the node's local rows and always saves the network. If a
     * provisioning cancel was pending, it also reports CANCELED and clears the marker.
     */
    @Override
    public void onConfigNodeResetStatusReceived(String uuid) {
        if (uuid != null) {
            deleteLocalNode(uuid);

            if (teltaviaBleMeshControllerCallbacks != null) {
                teltaviaBleMeshControllerCallbacks.onNodeReset(uuid);
            }
            if (cancellingProvisioning != null) {
                teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.CANCELED, uuid));
                cancellingProvisioning = null;
            }
        } else {
            Log.v(TAG, "onConfigNodeResetStatusReceived uuid is null");
        }
        saveCurrentRealmNetwork();
    }

    /**
     * Finishes every kind of BLE connection: it attaches the DIS, stops scanning, and closes the
     * web socket because BLE takes over. It then resumes a pending node configuration, applies the
     * proxy filter when the connection was asked for as a network or proxy connection, and
     * completes a DFU waiting for its device.
     */
    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice, DIS dis) {
        ExtendedBluetoothDevice connectedDevice = this.connectingDevice;
        // connectingDevice is set by connect and by the scan callbacks, so it must be non-null
        // when this callback runs.
        connectedDevice.setDis(dis);
        if (scannerManager.isScanning()) {
            scannerManager.stopScan();
        }
        if (!webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.DISCONNECTED)) {
            Log.v(TAG, "REMOTE CONTROL : Disconnect websocket due to mesh connection");
            webSocketManager.disconnectSocket();
        }
        // The second argument is true when the connection was requested for configuring, for
        // reaching the network, for a named proxy, or for a DFU target.
        bleMeshManager.setConnectedDevice(connectedDevice, !provisioningManager.isWaitingToConfigure().isEmpty() || isTryingToConnectToNetwork || !scannerManager.getProxyToConnect().isEmpty() || !dfuManager.getDeviceMacAddress().isEmpty());

        LioDevice nodeConnected = null;

        // get LioDevice object from connecting device
        for (LioDevice node : getNodes()) {
            if (bluetoothDevice.getAddress().equals(node.getBluetoothIdentifier())) {
            nodeConnected = node;
            }
        }

        // The stored DIS of a known node is refreshed from the values read on every connection.
        if (dis != null && nodeConnected != null) {
            DISModel disModelNode = new DISModel(nodeConnected.getUuid(),
            dis.getManufacturerName(),
            dis.getModelNumber(),
            dis.getSoftwareVersion(),
            dis.getHardwareVersion(),
            dis.getSerialNumber(),
            dis.getFirmwareVersion());
            databaseManager.dis().update(disModelNode);
        }

        // An address equal to the waiting-to-configure address means this is the reconnection to a
        // freshly provisioned node. Configuration resumes, or, if a cancel is pending, the node is
        // reset instead.
        String deviceWaitingToConfigure = provisioningManager.isWaitingToConfigure();
        if (deviceWaitingToConfigure.equals(
                connectedDevice.getAddress())) {
            onProxyReconnecting = false;
            foundProxyWhileScanning = false;
            if (cancellingProvisioning == null) {
                provisioningManager.onProxyReconnected(connectedDevice);
            } else {
                resetNode(provisioningManager.getProvisionedMeshNode().getUuid());
            }
        }

        // The third argument is true when the connection was asked for by provisioning,
        // configuration or a network/proxy request. The UUID is the lowercased node UUID, or an
        // empty string for a device not in the database.
        if(this.teltaviaBleMeshControllerCallbacks !=  null)
            this.teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                new ConnectionStateResult(ConnectionStateResult.ConnectionStates.CONNECTED,
                    connectedDevice, !provisioningManager.isWaitingToConfigure().isEmpty()
                    || provisioningManager.isConfiguring()
                    || isTryingToConnectToNetwork || !scannerManager.getProxyToConnect().isEmpty(),
                    ConnectionStateResult.ConnectionType.BLE, getLioDeviceFromExtendedBluetoothDevice(connectedDevice) != null ? getLioDeviceFromExtendedBluetoothDevice(connectedDevice).getUuid().toLowerCase() : ""));

        // A network connection is marked as a proxy link and gets filter type 0 with the first
        // group addresses, then the pending flags are cleared.
        if (isTryingToConnectToNetwork) {
            bleMeshManager.setConnectedDevice(connectedDevice, true);
            setProxyFilterType(0);
            isTryingToConnectToNetwork = false;
            foundProxyWhileScanning = false;
        }

        // A named proxy gets the same treatment, and its target is cleared so that later scan
        // results do not match it.
        if (scannerManager.getProxyToConnect().equals(connectedDevice.getAddress())) {
            bleMeshManager.setConnectedDevice(connectedDevice, true);
            setProxyFilterType(0);
            scannerManager.setProxyToConnect("");
            foundProxyWhileScanning = false;
        }

        // The device reconnecting after an update ends the DFU: COMPLETED is reported and the
        // manager returns to its default state.
        if (dfuManager != null && dfuManager.getDeviceMacAddress().equals(bluetoothDevice.getAddress())) {
            if (dfuManager.getStatus().getState() == DfuStateResult.DfuState.COMPLETED)
            {
                teltaviaBleMeshControllerCallbacks.onDfuStateChanged(dfuManager.getStatus());
                dfuManager.setDfuDefaultState();
            }

        }
    }

    /**
     * The device is looked up among scan results. An address never scanned gives null for both the
     * device and its UUID, so an empty UUID is reported.
     */
    @Override
    public void onDeviceConnecting(BluetoothDevice bluetoothDevice) {
        if(this.teltaviaBleMeshControllerCallbacks !=  null)
        this.teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                new ConnectionStateResult(ConnectionStateResult.ConnectionStates.CONNECTING,
                scannerManager.getScannedDevices().get(bluetoothDevice.getAddress()), !provisioningManager.isWaitingToConfigure().isEmpty() || isTryingToConnectToNetwork || !scannerManager.getProxyToConnect().isEmpty(), ConnectionStateResult.ConnectionType.BLE,
                        getLioDeviceFromExtendedBluetoothDevice(scannerManager.getScannedDevices().get(bluetoothDevice.getAddress())) != null ? getLioDeviceFromExtendedBluetoothDevice(scannerManager.getScannedDevices().get(bluetoothDevice.getAddress())).getUuid().toLowerCase() : ""));
    }

    /**
     * Clears the pending connection flags and the connecting device, and lets ProvisioningManager
     * react to the loss of the link before the listener is told.
     */
    @Override
    public void onDeviceDisconnected(ExtendedBluetoothDevice extendedBluetoothDevice, boolean isUnexpected) {
        if(onProxyReconnecting)
        {
            provisioningManager.setWaitingToConfigure("");
            onProxyReconnecting = false;
        }
        if(isTryingToConnectToNetwork){
            isTryingToConnectToNetwork = false;
        }
        provisioningManager.onDeviceDisconnected();
        connectingDevice = null;


        if(this.teltaviaBleMeshControllerCallbacks !=  null)
        this.teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                new ConnectionStateResult(ConnectionStateResult.ConnectionStates.DISCONNECTED, extendedBluetoothDevice, isUnexpected, ConnectionStateResult.ConnectionType.BLE));

    }

    /**
     * Same cleanup as a disconnect, reported to the listener as an ERROR state instead.
     */
    @Override
    public void onDeviceFailedToConnect(BluetoothDevice bluetoothDevice) {
        if(isTryingToConnectToNetwork){
            isTryingToConnectToNetwork = false;
        }
        if(onProxyReconnecting)
        {
            provisioningManager.setWaitingToConfigure("");
            onProxyReconnecting = false;
        }
        connectingDevice = null;
        provisioningManager.onDeviceDisconnected();

        if(this.teltaviaBleMeshControllerCallbacks !=  null)
        this.teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                new ConnectionStateResult(ConnectionStateResult.ConnectionStates.ERROR,
                        "Device failed to connect", false, ConnectionStateResult.ConnectionType.BLE));
    }

    @Override
    public void onDeviceIdentified(UnprovisionedMeshNode unprovisionedMeshNode) {
        if(this.teltaviaBleMeshControllerCallbacks !=  null)
        this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(
                new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.IDENTIFIED,
                        unprovisionedMeshNode));
    }

    @Override
    public void onDeviceIdentifying(ExtendedBluetoothDevice extendedBluetoothDevice) {
        if(this.teltaviaBleMeshControllerCallbacks !=  null)
            this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(
                new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.IDENTIFYING,
                        extendedBluetoothDevice));
    }

    /**
     * Stores the new node with its address and configured false, plus its DIS and the default
     * value of every synchronized feature property of its model. It then names and saves the node
     * and disconnects. Two seconds after the disconnect a proxy scan starts, and
     * onProvisionedDeviceScanned reconnects when it sees the waiting-to-configure address.
     */
    @Override
    public void onDeviceProvisioned(ProvisionedMeshNode provisionedMeshNode) {
        if(this.teltaviaBleMeshControllerCallbacks !=  null)
        this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(
                new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.PROVISIONED,
                        provisionedMeshNode));

        ExtendedBluetoothDevice connectedDevice = bleMeshManager.getConnectedDevice();
        String realmUuid = getCurrentRealmUuid();

        LioDeviceModel lioDeviceModel = new LioDeviceModel(provisionedMeshNode.getUuid(), realmUuid, connectedDevice.getAddress(), false);
        databaseManager.lioDevices().create(lioDeviceModel);

        // Save dis model
        DISModel disModel = new DISModel(provisionedMeshNode.getUuid(), connectedDevice.getDis().getManufacturerName(), connectedDevice.getDis().getModelNumber(), connectedDevice.getDis().getSoftwareVersion(), connectedDevice.getDis().getHardwareVersion(), connectedDevice.getDis().getSerialNumber(), connectedDevice.getDis().getFirmwareVersion());
        databaseManager.dis().create(disModel);

        // The model must be known to LioModels, since its features are read without a null check.
        LioModels.LioModel model =
            lioModels.getModelById(connectedDevice.getDis().getSerialNumberData().getReferenceId());
        // A model with features at indexes 0 and 1, each with two synchronized properties, creates
        // four property rows holding their default values.
        for (LioModels.LioFeatureReference feature : model.features) {
            for (LioFeatures.LioFeatureProperty property: feature.feature.properties) {
                if (property.shouldSynchronize) {
                    LioDeviceFeaturePropertyModel lioDeviceFeaturePropertyModel =
                        new LioDeviceFeaturePropertyModel(provisionedMeshNode.getUuid(),
                            feature.index, property.id, property.defaultValue);
                    databaseManager.lioDeviceFeatureProperties().create(lioDeviceFeaturePropertyModel);
                }

            }
        }


        // Looks up the node in the mesh network and if it exists, sets its name.
        if (meshManagerApi.getMeshNetwork().getNode(provisionedMeshNode.getUuid()) != null) {
            // The node is named after the mesh, for example "Home_node" in a network named "Home".
            meshManagerApi.getMeshNetwork().getNode(provisionedMeshNode.getUuid())
                .setNodeName(meshManagerApi.getMeshNetwork().getMeshName() + "_node");
        }
        saveCurrentRealmNetwork();
        teltaviaBleMeshControllerCallbacks.onNodesListUpdated(getNodes());

        // Scanning waits 2 s after the disconnect completes before it starts looking for the node
        // as a proxy.
        bleMeshManager.disconnect().done(device -> mHandler.postDelayed(() -> scannerManager.startScan(BleMeshManager.MESH_PROXY_UUID), 2000)).enqueue();
    }

    @Override
    public void onDeviceProvisioning(UnprovisionedMeshNode unprovisionedMeshNode) {
        if(this.teltaviaBleMeshControllerCallbacks !=  null)
        this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(
                new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.PROVISIONING,
                        unprovisionedMeshNode));
    }

    @Override
    public void onDeviceRemovedFromRealm(IotHubRealm realm) {
        teltaviaBleMeshControllerCallbacks.onDeviceRemovedFromRealm(realm);
    }

    @Override
    public void onDeviceRemovedFromRealmError(Exception e) {
        teltaviaBleMeshControllerCallbacks.onDeviceRemovedFromRealmError(e);
    }

    /**
     * Node configuration is done: feature 0 is recorded as enabled (value 1), and binding app keys
     * on feature 0 starts the chain that ends in onModelsPublishAddressSet.
     */
    @Override
    public void onDeviceConfigured(ProvisionedMeshNode provisionedMeshNode) {
        Log.v(TAG, "onDeviceConfigured");
        if(this.teltaviaBleMeshControllerCallbacks !=  null)
        this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(
                new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.CONFIGURED,
                        provisionedMeshNode));

        LioDeviceFeaturePropertyModel lioDeviceFeaturePropertyModel =
            new LioDeviceFeaturePropertyModel(provisionedMeshNode.getUuid(), 0,
                LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId(), 1L);
        databaseManager.lioDeviceFeatureProperties().update(lioDeviceFeaturePropertyModel);


        if(this.teltaviaBleMeshControllerCallbacks !=  null)
            this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(
                new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.BINDING_APP_KEYS,
                    provisionedMeshNode));
        // bind the app key to the models of feature 0
            meshCommunicationManager.configureModelsAppKey(provisionedMeshNode, 0);
    }

    @Override
    public void onDeviceConfiguring(ProvisionedMeshNode provisionedMeshNode) {
        // Marks configuration in progress for cancelProvisioning; onModelsPublishAddressSet clears
        // it.
        isConfiguring = true;
        if(this.teltaviaBleMeshControllerCallbacks !=  null)
        this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(
                new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.CONFIGURING,
                        provisionedMeshNode));
    }

    @Override
    public void onError(Object e) {
        if(this.teltaviaBleMeshControllerCallbacks !=  null)
        this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(
                new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.ERROR, e));
    }

    @Override
    public void onFeatureAdvSchedulerStatusReceived(FeatureAdvSchedulerStatus featureAdvSchedulerStatus) {
        Log.v(TAG, "onFeatureAdvSchedulerStatusReceived " + featureAdvSchedulerStatus.getNodeUuid());
        if(this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureAdvSchedulerStatusReceived(featureAdvSchedulerStatus);
    }

    @Override
    public void onFeatureChimeStatusReceived(FeatureChimeStatus featureChimeStatus) {
        Log.v(TAG, "onFeatureChimeStatusReceived " + featureChimeStatus.getNodeUuid());
        if(this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureChimeStatusReceived(featureChimeStatus);
    }

    /**
     * Disable errors are reported only during resetFeature. The reset flag is not cleared here.
     */
    @Override
    public void onFeatureDisableError(String reason) {
        if (isResettingFeature)
            teltaviaBleMeshControllerCallbacks.onFeatureResetError(reason);
    }

    /**
     * Next step of resetFeature: app keys are removed, then onModelsAppKeyReset clears publish
     * addresses, and onModelsPublishAddressReset reports the result.
     */
    @Override
    public void onFeatureDisabled(ProvisionedMeshNode provisionedMeshNode, int featureIndex) {
        meshCommunicationManager.resetModelsAppKey(provisionedMeshNode, featureIndex);
    }

    @Override
    public void onFeatureEnableError(String errorMessage) {
        // The error is reported only for configureFeature requests, and the flag is cleared either
        // way.
        if (isConfiguringFeature) {
            teltaviaBleMeshControllerCallbacks.onFeatureConfigureError(errorMessage);
        }
    isConfiguringFeature = false;
    }

    /**
     * Records the feature as enabled (value 1), then binds app keys on its element to continue the
     * chain.
     */
    @Override
    public void onFeatureEnabled(ProvisionedMeshNode provisionedMeshNode, int featureIndex) {
        LioDeviceFeaturePropertyModel lioDeviceFeaturePropertyModel =
            new LioDeviceFeaturePropertyModel(provisionedMeshNode.getUuid(), featureIndex,
                LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId(), 1L);
        databaseManager.lioDeviceFeatureProperties().update(lioDeviceFeaturePropertyModel);
        meshCommunicationManager.configureModelsAppKey(provisionedMeshNode, featureIndex);
    }

    @Override
    public void onFeatureEnoceanDeleteStatusReceived(FeatureEnoceanDeleteStatus featureEnoceanDeleteStatus, byte[] macAddress) {
        Log.v(TAG, "onFeatureEnoceanDeleteStatusReceived : " + featureEnoceanDeleteStatus.getStatus());
        // The binding row is keyed by node UUID and the push device's MAC as hex; it is deleted
        // only when found.
        LioEHBindingModel lioEHBindingModel = databaseManager.lioEHBindings().getOne(
                new String[]{featureEnoceanDeleteStatus.getNodeUuid(),
                        Utils.byteArrayToHex(macAddress)});
        if (lioEHBindingModel != null)
            databaseManager.lioEHBindings().delete(lioEHBindingModel);
        else
            Log.e(TAG, "No EH inter saved with this mac address");
    }

    @Override
    public void onFeatureEnoceanGetStatusReceived(FeatureEnoceanGetStatus featureEnoceanGetStatus) {
        Log.v(TAG, "onFeatureEnoceanGetStatusReceived : " + featureEnoceanGetStatus.getStatus());
        LioEHBindingModel lioEHBindingModel = databaseManager.lioEHBindings().getOne(new String[]{featureEnoceanGetStatus.getNodeUuid(), Utils.byteArrayToHex(featureEnoceanGetStatus.getMacAddress())});
        // A get status acts as an upsert: a known MAC takes the reported binding, an unknown MAC
        // creates a binding from the reported hex values.
        if (lioEHBindingModel != null) {
            lioEHBindingModel.setBinding(Utils.byteArrayToHex(featureEnoceanGetStatus.getBinding()));
            databaseManager.lioEHBindings().update(lioEHBindingModel);
        } else
        {
            Log.e(TAG, "No EH inter saved with this mac address");
            databaseManager.lioEHBindings().create(new LioEHBindingModel(featureEnoceanGetStatus.getNodeUuid(), Utils.byteArrayToHex(featureEnoceanGetStatus.getMacAddress()), Utils.byteArrayToHex(featureEnoceanGetStatus.getBinding())));
        }
    }

    /**
     * When the firmware file is ready, the DFU starts at once if the target is the connected
     * device. Otherwise the link is dropped and a proxy scan looks for the target, and
     * onProvisionedDeviceScanned starts the DFU when it sees the target's address.
     */
    @Override
    public void onDfuFileDownloaded() {
        if(dfuManager.getStatus().getState() == DfuStateResult.DfuState.DOWNLOADED)
        {
            if(bleMeshManager.getConnectedDevice() != null && bleMeshManager.getConnectedDevice().getAddress().equals(dfuManager.getDeviceMacAddress()))
            {
                dfuManager.setDevice(bleMeshManager.getConnectedDevice());
                dfuManager.start();
            }
            else {
                if(bleMeshManager.isConnected())
                {
                    disconnectFromNetwork();
                }
                dfuManager.setWaitingForDeviceToStartDfu();
                scannerManager.startScan(BleMeshManager.MESH_PROXY_UUID);
                // A 15 s watchdog: if the DFU state is still before CONNECTED in enum order, a
                // CONNECTION error is reported, the scan stops and the manager returns to its
                // default state.
                mHandler.postDelayed(() -> {
                    if (dfuManager.getStatus().getState() != DfuStateResult.DfuState.NONE) {
                        if (dfuManager.getStatus().getState().ordinal() < DfuStateResult.DfuState.CONNECTED.ordinal()) {
                            dfuManager.setStatus(new DfuStateResult(dfuManager.getStatus().getPercentage(), DfuStateResult.DfuState.ERROR, dfuManager.getDeviceMacAddress(), DfuStateResult.DfuStateError.CONNECTION));
                            teltaviaBleMeshControllerCallbacks.onDfuStateChanged(dfuManager.getStatus());
                            scannerManager.stopScan();
                            dfuManager.setDfuDefaultState();
                        }
                    }
                }, 15000);
            }
        }


    }

    /**
     * COMPLETED is reported at once for file transfers. For other DFU types it is held back until
     * connectToProxy reconnects the device, and onDeviceConnected then reports it. Every other
     * state is passed on directly.
     */
    @Override
    public void onDfuStateChanged(DfuStateResult status) {
        if(status.getState() == DfuStateResult.DfuState.COMPLETED)
        {
            if (dfuManager.isDfuTypeFileTransfer())
                teltaviaBleMeshControllerCallbacks.onDfuStateChanged(dfuManager.getStatus());
            else {
                Log.v(TAG, "DFU : Connect to proxy :" + dfuManager.getDeviceMacAddress());
            connectToProxy(dfuManager.getDeviceMacAddress());
            }
        }
        else {
            teltaviaBleMeshControllerCallbacks.onDfuStateChanged(status);

            if (status.getState() == DfuStateResult.DfuState.RESETING) {
                // After RESETING, the watchdog waits the swap time plus 30 s (50 s for a 20 s
                // swap). If the state is still COMPLETED, the reconnection never reached
                // onDeviceConnected, so a RECONNECTION error is reported.
                mHandler.postDelayed(() -> {
                    if (dfuManager.getStatus().getState() == DfuStateResult.DfuState.COMPLETED) {
                        dfuManager.setStatus(new DfuStateResult(dfuManager.getStatus().getPercentage(), DfuStateResult.DfuState.ERROR, dfuManager.getDeviceMacAddress(), DfuStateResult.DfuStateError.RECONNECTION));
                        teltaviaBleMeshControllerCallbacks.onDfuStateChanged(dfuManager.getStatus());
                        dfuManager.setDfuDefaultState();
                    }
                }, dfuManager.getSwapTime() + 30000);
            }
        }
    }

    @Override
    public void onFeatureEnoceanSetStatusReceived(FeatureEnoceanSetStatus status, byte[] pushDeviceMac, byte[] enoceanDeviceMac) {
        Log.v(TAG, "onFeatureEnoceanSetStatusReceived : " + status.getStatus());
        // Only status 0 is stored, as an update of the existing push-device binding or as a new
        // one.
        if (status.getStatus() == 0) {
            LioEHBindingModel enoceanData = databaseManager.lioEHBindings().getOne(new String[]{status.getNodeUuid(), Utils.byteArrayToHex(pushDeviceMac)});
            if (enoceanData != null) {
                enoceanData.setBinding(Utils.byteArrayToHex(enoceanDeviceMac));
                databaseManager.lioEHBindings().update(enoceanData);
            } else {
                Log.e(TAG, "No EH saved with this mac address");
                enoceanData = new LioEHBindingModel(status.getNodeUuid(), Utils.byteArrayToHex(pushDeviceMac), Utils.byteArrayToHex(enoceanDeviceMac));
                databaseManager.lioEHBindings().create(enoceanData);
            }
        }
    }

    /**
     * The node must resolve with a DIS and a known model. The element id is mapped to the feature
     * id found at that index, or 0 when no feature has that index.
     */
    @Override
    public void onFeatureHeaterStatusReceived(HeaterStatus status, String nodeUuid, int elementId) {
        Log.v(TAG, "onFeatureHeaterStatusReceived " + nodeUuid);
        LioDevice lioDevice = getNode(nodeUuid);
        LioModels.LioFeatureReference[] lioFeatureReferences = lioModels.getModelById(lioDevice.getDis().getSerialNumberData().getReferenceId()).features;
        int featureIndex = 0;
        for (LioModels.LioFeatureReference lioFeatureReference : lioFeatureReferences) {
            if (lioFeatureReference.index == elementId) {
                featureIndex = lioFeatureReference.feature.id;
            }
        }
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureHeaterStatusReceived(status, nodeUuid, elementId, featureIndex);
    }

    @Override
    public void onFeatureLevelStatusReceived(FeatureLevelStatus status) {
        Log.v(TAG, "onFeatureLevelStatusReceived " + status.getNodeUuid());
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureLevelStatusReceived(status);
    }

    @Override
    public void onFeatureOnOffStatusReceived(FeatureOnOffStatus status) {
        Log.v(TAG, "onFeatureOnOffStatusReceived " + status.getNodeUuid());
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureOnOffStatusReceived(status);
    }

    @Override
    public void onFeaturePropertyStatusReceived(ProvisionedMeshNode node, FeaturePropertyStatus status) {
        Log.v(TAG, "onFeaturePropertyStatusReceived " + status.getStatus());
        // Masking keeps the low 16 bits as an unsigned value, so an id read as the negative short
        // -32767 is looked up as 32769.
        LioFeatures.LioFeatureProperty lioFeatureProperty = lioModels.getFeatures().getFeaturePropertyById(status.getPropertyId() & 0xFFFF);
        if (lioFeatureProperty != null && lioFeatureProperty.shouldSynchronize) {
            // Only synchronized properties are stored. The value bytes are reversed before being
            // turned into the stored long.
            databaseManager.lioDeviceFeatureProperties().update(new LioDeviceFeaturePropertyModel(node.getUuid(), status.getFeatureIndex(), status.getPropertyId(), Utils.byteArrayToLong(Utils.reverse(status.getValue()))));
        }

        if (status.isStatusSetSuccess() && status.getPropertyId() == (short) LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SSID.getId()) {
            Log.v(TAG, "On gateway ssid set result");
        }

        if (status.isStatusGetSuccess() && status.getPropertyId() == (short) LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SSID.getId()) {
            Log.v(TAG, "On gateway ssid get result");
        }

        if (status.isStatusSetSuccess() && status.getPropertyId() == (short) LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_PASSWORD.getId()) {
            Log.v(TAG, "On gateway password set result");
        }

        if (status.isStatusGetSuccess() && status.getPropertyId() == (short) LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_PASSWORD.getId()) {
            Log.v(TAG, "On gateway password get result");
        }

        // For WIFI_SCAN the first value byte is a sub-status: 0 stopped, 1 started, 2 a scan
        // result whose networks are parsed and passed to the listener.
        if (status.getPropertyId() == (short) LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SCAN.getId() && status.getValue() != null && status.getValue().length > 0) {
            switch (status.getValue()[0]) {
                case 0x0:
                    Log.v(TAG, "On gateway wifi scan stopped");
                    break;
                case 0x1:
                    Log.v(TAG, "On gateway wifi scan started");
                    break;
                case 0x2:
                    Log.v(TAG, "On gateway wifi scan result");
                    this.teltaviaBleMeshControllerCallbacks.onGatewayWifiScanResult(ParsingService.parseNetwork(status.getValue()));
                    break;
                default:
                    Log.w(TAG, "Unknown status for wifi scan property");
            }
        }
        if (status.getPropertyId() == (short) LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_CONNECT.getId() && status.getValue() != null && status.getValue().length > 0) {
            switch (status.getValue()[0]) {
                case 0x2:
                    // The network status follows the sub-status byte; a value without it reports nothing.
                    if (status.getValue().length > 1)
                        this.teltaviaBleMeshControllerCallbacks.onGatewayNetworkStatusChanged(NetworkStatusOpcodes.fromInt(status.getValue()[1]));
                    break;
                default:
                    Log.w(TAG, "Unknown status for wifi connect property");
            }
        }

        // Every property status reaches the listener here, after the specific handling above.
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeaturePropertyStatusReceived(node, status);
    }

    @Override
    public void onFeatureSensorStatusReceived(FeatureSensorStatus status) {
        Log.v(TAG, "onFeatureSensorStatusReceived " + status.getNodeUuid());
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureSensorStatusReceived(status);
    }

    @Override
    public void onFeatureShutterStatusReceived(FeatureShutterStatus status) {
        Log.v(TAG, "onFeatureShutterStatusReceived " + status.getNodeUuid());
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureShutterStatusReceived(status);
    }

    @Override
    public void onFeatureTimeStatusReceived(TimeStatus status) {
        Log.v(TAG, "onFeatureTimeStatusReceived ");
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureTimeStatusReceived(status);
    }

    @Override
    public void onFeatureVentilationStatusReceived(FeatureVentilationStatus status) {
        Log.v(TAG, "onFeatureVentilationStatusReceived " + status.getNodeUuid());
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureVentilationStatusReceived(status);
    }

    @Override
    public void onHealthStatusReceived(ProvisionedMeshNode node, HealthCurrentStatus status) {
        // Current health is reported for element 0 with its test id, company id and fault array.
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureHealthStatusReceived(new FeatureHealthStatus(node.getUuid(), 0, status.getTestId(), status.getCompanyId(), status.getFaultArray()));
    }

    // ----------------- Mesh Pdu ---------------

    @Override
    public void onMeshPduCreated(byte[] pdu) {
        // Every mesh message built by the library, proxy filter messages included, is written to
        // the BLE link here.
        bleMeshManager.sendPdu(pdu);
    }

    @Override
    public void onMessageReceived(Object message, String type) {
        // Web socket replies are dispatched by message type and cast to the matching status class.
        // The set types are reported through the same callbacks as statuses, and unmatched types
        // are ignored.
        if (type == WebSocketMessageType.MessageType.FEATURE_ONOFF_SET.getType()) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureOnOffStatusReceived((FeatureOnOffStatus) message);
        } else if (type == WebSocketMessageType.MessageType.FEATURE_LEVEL_SET.getType()) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureLevelStatusReceived((FeatureLevelStatus) message);
        } else if (type == WebSocketMessageType.MessageType.FEATURE_CHIME_SET.getType()) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureChimeStatusReceived((FeatureChimeStatus) message);
        } else if (type == WebSocketMessageType.MessageType.FEATURE_SHUTTER_SET.getType()) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureShutterStatusReceived((FeatureShutterStatus) message);
        } else if (type == WebSocketMessageType.MessageType.FEATURE_VENTILATION_SET.getType()) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureVentilationStatusReceived((FeatureVentilationStatus) message);
        } else if (type == WebSocketMessageType.MessageType.FEATURE_SENSOR_GET.getType()) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureSensorStatusReceived((FeatureSensorStatus) message);
        } else if (type == WebSocketMessageType.MessageType.FEATURE_HEALTH_GET.getType()) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureHealthStatusReceived((FeatureHealthStatus) message);
        } else if (type == WebSocketMessageType.MessageType.FEATURE_BATTERY_GET.getType()) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureBatteryStatusReceived((FeatureBatteryStatus) message);
        }
    }

    // ----------------- Mesh Communication ---------------

    @Override
    public void onModelsAppKeyConfigured(ProvisionedMeshNode node, int elementAddress) {
        // In the post-provisioning flow two states are reported at once, because subscriptions and
        // publications follow straight away. The gateway flag selects which addresses the manager
        // configures.
        if (!isConfiguringFeature) {
            if (this.teltaviaBleMeshControllerCallbacks != null) {
                this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.BOUND_APP_KEYS, node));
                this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.SETTING_PUBLISH_ADDRESSES, node));
            }
        }

        meshCommunicationManager.configureModelsSubscribeAddress(node, Utils.isDeviceGateway(getNode(node.getUuid())), elementAddress);
    }

    @Override
    public void onModelsAppKeyReset(ProvisionedMeshNode node, int elementAddress) {
        // The gateway flag is passed on to the publish-address reset, as for configuration.
        meshCommunicationManager.resetModelsPublishAddress(node, Utils.isDeviceGateway(getNode(node.getUuid())), elementAddress);
    }

    @Override
    public void onModelsPublishAddressReset(ProvisionedMeshNode node, int elementAddress) {
        // Reported only during resetFeature. The flag is cleared and the network saved in every
        // case.
        if (isResettingFeature) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureReset(node, elementAddress);
        }

        isResettingFeature = false;
        saveCurrentRealmNetwork();
    }

    /**
     * Last step of the configuration chain. For a new node it marks the device configured, reports
     * SET_PUBLISH_ADDRESSES, and then either resets the node when a cancel is pending or applies
     * filter type 0 and reports DEVICE_READY_TO_USE. For a feature it reports onFeatureConfigured.
     */
    @Override
    public void onModelsPublishAddressSet(ProvisionedMeshNode node, int elementAddress) {
        if (!isConfiguringFeature) {
            // The device row must exist, since its fields are copied without a null check.
            LioDeviceModel lioDeviceModel = databaseManager.lioDevices().getOne(new String[]{node.getUuid()});
            databaseManager.lioDevices().update(new LioDeviceModel(lioDeviceModel.getUuid(), lioDeviceModel.getRealmUuid(),
                    lioDeviceModel.getBluetoothIdentifier(), true));
            DISModel dis = databaseManager.dis().getOne(new String[]{node.getUuid()});
            Log.v(TAG, dis.getModelNumber() + " " + node.getUuid() + " now registered as CONFIGURED");

            if (this.teltaviaBleMeshControllerCallbacks != null) {
                this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.SET_PUBLISH_ADDRESSES, node));
            }
            isConfiguring = false;
            // On a pending cancel the method returns before the node list update, the save and the
            // reset of isConfiguringFeature.
            if (cancellingProvisioning != null) {
                resetNode(node.getUuid());
                return;
            } else {
                if (this.teltaviaBleMeshControllerCallbacks != null) {
                    // The ready-state steps run only when a listener is set.
                    provisioningManager.setConfiguring(false);
                    setProxyFilterType(0);
                    this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.DEVICE_READY_TO_USE, node));
                }
            }
        } else {
            this.teltaviaBleMeshControllerCallbacks.onFeatureConfigured(node, elementAddress);
        }
        this.teltaviaBleMeshControllerCallbacks.onNodesListUpdated(getNodes());
        saveCurrentRealmNetwork();
        isConfiguringFeature = false;
    }

    @Override
    public void onModelsSubscribeAddressSet(ProvisionedMeshNode node, int elementAddress) {
        // Subscriptions are set; the same gateway flag is passed on to the publication step.
        meshCommunicationManager.configureModelsPublishAddress(node, Utils.isDeviceGateway(getNode(node.getUuid())), elementAddress);
    }

    // ----------------- Mesh Network ---------------

    @Override
    public void onNetworkImportFailed(String error) {
        Log.e(TAG, "On network import failed");
    }

    @Override
    public void onNetworkImported(MeshNetwork meshNetwork) {
        Log.v(TAG, "On network imported");
        // Called after each importMeshNetworkJson, so realm switches and re-imports refresh the
        // listener's node and EH device lists. The listener is called without a null check.
        teltaviaBleMeshControllerCallbacks.onNodesListUpdated(getNodes());
        teltaviaBleMeshControllerCallbacks.onEhDevicesListUpdated(getEHDevices());
    }

    // ----------------- Mesh Network loading ---------------

    @Override
    public void onNetworkLoadFailed(String error) {
        Log.e(TAG, "On network load failed");
    }

    /**
     * Completes both the first load and realm creation. A new realm gets an app key, its name and
     * a database row at once. After 500 ms the default groups, an app key and a default realm are
     * added when missing, the listener is notified, the controller is marked initialized, and the
     * network is re-imported and saved.
     */
    @Override
    public void onNetworkLoaded(MeshNetwork meshNetwork) {
        Log.v(TAG, "On network loaded");

        if (creatingNewRealm != null) {
            // A freshly created network may have no app key, and the realm row below needs
            // getAppKey(0).
            if (meshManagerApi.getMeshNetwork().getAppKeys().isEmpty())
                meshManagerApi.getMeshNetwork().addAppKey(meshManagerApi.getMeshNetwork().createAppKey());
            meshManagerApi.getMeshNetwork().setMeshName(creatingNewRealm);
            databaseManager.lioRealms().create(meshNetwork.getMeshUUID().toLowerCase(), creatingNewRealm,
                    Utils.byteArrayToHex(meshNetwork.getNetKey(0).getKey()),
                    Utils.byteArrayToHex(meshNetwork.getAppKey(0).getKey()), false, "");
            sharedPreferences.edit().putString(SHARED_PREFERENCES_CURRENT_REALM_UUID, meshNetwork.getMeshUUID().toLowerCase()).apply();
            saveCurrentRealmNetwork();
        }

        // The first provisioner is selected when none is. With no provisioner at all the method
        // returns before initialization, so isInitialized stays false.
        if (meshNetwork.getSelectedProvisioner() == null && meshNetwork.getProvisioners().size() > 0) {
            meshNetwork.selectProvisioner(meshNetwork.getProvisioners().get(0));
        } else if (meshNetwork.getSelectedProvisioner() == null) {
            Log.e(TAG, "Selected provisioner is null after network loaded");
            return;
        }

        // Group, app key and realm defaults are applied 500 ms after the load.
        mHandler.postDelayed(() -> {
            createDefaultGroup();
            if (meshManagerApi.getMeshNetwork().getAppKeys().isEmpty()) {
                meshManagerApi.getMeshNetwork().addAppKey(meshManagerApi.getMeshNetwork().createAppKey());
            }

            if (getCurrentRealmUuid() == null) {
                Log.v(TAG, "No current realm, creating it");
                createDefaultRealm();
            }

            teltaviaBleMeshControllerCallbacks.onNodesListUpdated(getNodes());
            teltaviaBleMeshControllerCallbacks.onEhDevicesListUpdated(getEHDevices());
            initialized = true;
            if (teltaviaBleMeshControllerCallbacks != null)
                this.teltaviaBleMeshControllerCallbacks.onTeltaviaBleMeshControllerInitialized();
            // Export followed by import rebuilds the loaded network from its JSON. The import is
            // reported through onNetworkImported, which sends the lists again.
            meshManagerApi.importMeshNetworkJson(meshManagerApi.exportMeshNetwork());
            saveCurrentRealmNetwork();

            // Cleared here, after the delay, so createRealm is blocked until the new realm is
            // fully set up.
            if (creatingNewRealm != null) {
                creatingNewRealm = null;
                onRealmCreated(getRealmByRealmUuid(meshNetwork.getMeshUUID().toLowerCase()));
            }
        }, 500);
    }

    /**
     * The onProvisionedDeviceScanned method is called when an already provisioned device is scanned
     * @param proxyDevice - the provisioned proxy device that was scanned
     */
    @Override
    public void onProvisionedDeviceScanned(ExtendedBluetoothDevice proxyDevice) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onProvisionedDeviceScanned(proxyDevice);
        }
        LioDevice device = null;
        for (LioDevice curDevice : getNodes()) {
            if (proxyDevice.getAddress().equals(curDevice.getBluetoothIdentifier())) {
                device = curDevice;
            }
        }
        // With more than one node, the model flagged here is passed over, like LPN devices, when a
        // proxy is chosen automatically.
        boolean isFleximax = false;
        if (device != null && device.getDis().getSerialNumberData().getReferenceId() == LioModels.LioModelsEnum.FLEXIMAX_ERLMAX.getId()) {
            isFleximax = true;
        }


        if (dfuManager != null && dfuManager.getStatus().getState() != DfuStateResult.DfuState.NONE) { //If there is a DFU Manager and DFU is happening => check if it's the device we are trying to update
            // A DFU waiting for its device starts as soon as the target address is scanned.
            if (dfuManager.isWaitingForDevice()) {
                if (proxyDevice.getAddress().equals(dfuManager.getDeviceMacAddress())) {
                    scannerManager.stopScan();
                    dfuManager.setDevice(proxyDevice);
                    dfuManager.start();
                    return;
                }
            } else {
                // During any other DFU state, only a proxy named through connectToProxy is
                // connected.
                if (isTryingToConnectToNetwork && scannerManager != null) {
                    if (scannerManager.getProxyToConnect().equals(proxyDevice.getAddress())) {
                        foundProxyWhileScanning = true;
                        scannerManager.stopScan();
                        connectingDevice = proxyDevice;
                        bleMeshManager.connectToDevice(proxyDevice.getDevice());
                        return;
                    }
                }
            }
        } else if (provisioningManager != null && provisioningManager.isWaitingToConfigure().equals(proxyDevice.getAddress())) {
            scannerManager.stopScan();
            // The freshly provisioned node is reconnected 1 s after the scan stops.
            mHandler.postDelayed(() -> {
                onProxyReconnecting = true;
                connectingDevice = proxyDevice;
                provisioningManager.onProxyReconnecting(proxyDevice);
                bleMeshManager.connectToDevice(proxyDevice.getDevice());
            }, 1000);
        }else if (isTryingToConnectToNetwork && !foundProxyWhileScanning && scannerManager.getProxyToConnect().isEmpty() &&
                (getNodes().size() > 1 && !isLpn(proxyDevice) && !isFleximax || getNodes().size()<=1)) {
            // With more than one node, LPN and flagged devices are skipped and the next scan
            // result is awaited. With one node or none, any proxy is taken. For example, with
            // three nodes an LPN proxy is ignored, and with one node it is connected.
            foundProxyWhileScanning = true;
            scannerManager.stopScan();
            connectingDevice = proxyDevice;
            bleMeshManager.connectToDevice(proxyDevice.getDevice());
        } else {
            // Fallback when no network connection is pending, or a proxy is asked for by address:
            // only the proxy explicitly asked for is connected.
            if (scannerManager != null && scannerManager.getProxyToConnect().equals(proxyDevice.getAddress())) {
                foundProxyWhileScanning = true;
                scannerManager.stopScan();
                connectingDevice = proxyDevice;
                bleMeshManager.connectToDevice(proxyDevice.getDevice());
            }
        }
    }

    /**
     * The scanned device must resolve to a stored node, since its UUID is read without a null
     * check.
     */
    @Override
    public void onProxyReconnected(ExtendedBluetoothDevice connectedDeviceNetwork) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.PROXY_RECONNECTED, connectedDeviceNetwork));
            teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(new ConnectionStateResult(ConnectionStateResult.ConnectionStates.CONNECTED,
                    connectedDeviceNetwork,
                    true,
                    ConnectionStateResult.ConnectionType.BLE,
                    getLioDeviceFromExtendedBluetoothDevice(connectedDeviceNetwork).getUuid().toLowerCase()));
        }
    }

    /**
     * Same two reports as onProxyReconnected, as CONNECTING states.
     */
    @Override
    public void onProxyReconnecting(ExtendedBluetoothDevice connectedDeviceNetwork) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.PROXY_RECONNECTING, connectedDeviceNetwork));
            teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(new ConnectionStateResult(ConnectionStateResult.ConnectionStates.CONNECTING,
                    connectedDeviceNetwork,
                    true,
                    ConnectionStateResult.ConnectionType.BLE,
                    getLioDeviceFromExtendedBluetoothDevice(connectedDeviceNetwork).getUuid().toLowerCase()));
        }

    }

    @Override
    public void onPublishToGroupError(String mEvent) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onPublishToGroupError(mEvent);
        }
    }

    @Override
    public void onPublishedToGroup() {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onPublishedToGroup();
        }
    }

    @Override
    public void onRealmBindingsCreated(IotHubRealm realm) {
        if (teltaviaBleMeshControllerCallbacks != null) teltaviaBleMeshControllerCallbacks.onRealmBindingsCreated(realm);
    }

    @Override
    public void onRealmCreateError(Exception e) {
        teltaviaBleMeshControllerCallbacks.onRealmCreateError(e);
    }

    /**
     * Reached from onNetworkLoaded for a local realm and from onRealmCreatedOnIothub for a server
     * realm, so the listener gets the same callback for both.
     */
    public void onRealmCreated(IotHubRealm realm) {
        Log.v(TAG, "On realm created");
        teltaviaBleMeshControllerCallbacks.onRealmCreated(realm);
    }

    @Override
    public void onRealmCreatedOnIothub(IotHubRealm realm) {
        Log.v(TAG, "On realm created");
        // The realm is marked as known by the server before it is reported.
        databaseManager.lioRealms().updateIotHubKnown(realm.getRealmUuid(), true);
        onRealmCreated(realm);
    }

    @Override
    public void onRealmNameAndBetaUpdated(IotHubRealm realm) {
        teltaviaBleMeshControllerCallbacks.onRealmNameAndBetaUpdated(realm);
    }

    @Override
    public void onRealmNetworkUpdated(IotHubRealm realm) {
        teltaviaBleMeshControllerCallbacks.onRealmNetworkUpdated(realm);

    }

    @Override
    public void onRealmUpdateNameAndBetaError(Exception mEvent) {
        teltaviaBleMeshControllerCallbacks.onRealmNameAndBetaUpdateError(mEvent);
    }

    @Override
    public void onRealmUpdateNetworkError(Exception mEvent) {
        teltaviaBleMeshControllerCallbacks.onRealmNetworkUpdateError(mEvent);
    }

    @Override
    public void onRealmsGetError(Exception mEvent) {
        teltaviaBleMeshControllerCallbacks.onIotHubRealmsGetError(mEvent);
    }

    /**
     * Server realms are merged only when at least one local realm exists. Each realm row comes
     * from createOrUpdateRealm, whose returned id is used for its device, DIS and binding rows. No
     * network file is written here. The listener always gets the full realm list.
     */
    @Override
    public void onRealmsGot(ArrayList<IotHubRealm> realms) {
        Log.v(TAG, "Realms : " + realms.size());
        List<IotHubRealm> realmsInDatabase = getRealms();
        if (realmsInDatabase.size() == 0) {
            Log.e(TAG, "No realm in database, this is an error");
        } else {
            if (realmsInDatabase.size() == 1 && realmsInDatabase.get(0).getDevices().size() == 0) {
                Log.v(TAG, "Only one realm in database but no devices");
            }

            //Store the realms received from the iothub in the database
            Log.v(TAG, "Creating all realm in database");
            for(IotHubRealm realm : realms) {
                String idRealm = databaseManager.lioRealms().createOrUpdateRealm(realm);
                for (LioDevice lioDevice : realm.getDevices()) {
                    databaseManager.lioDevices().createOrUpdate(lioDevice, idRealm);
                    if (lioDevice.getDis() != null) {
                        databaseManager.dis().createOrUpdate(new DISModel(lioDevice.getUuid(), lioDevice.getDis().getManufacturerName(), lioDevice.getDis().getModelNumber(), lioDevice.getDis().getSoftwareVersion(), lioDevice.getDis().getHardwareVersion(),
                                lioDevice.getDis().getSerialNumber(), lioDevice.getDis().getFirmwareVersion()));
                    }
                }
                for (LioFeatureBinding binding : realm.getBindings()) {
                    databaseManager.featureBindings().createOrUpdate(new LioFeatureBindingModel(idRealm, binding.getEmitter().getUuid(), binding.getEmitterFeature().id, binding.getEmitterFeatureIndex(), binding.getReceiver().getUuid(), binding.getReceiverFeature().id, binding.getReceiverFeatureIndex()));
                }
            }
        }

        teltaviaBleMeshControllerCallbacks.onIotHubRealmsGot(getRealms());
    }

    @Override
    public void onScanError(Exception e) {
        // Errors are logged only when a listener is set.
        if (teltaviaBleMeshControllerCallbacks != null) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            teltaviaBleMeshControllerCallbacks.onScanError(e);
        }
    }

    @Override
    public void onScanStarted(Boolean isResume) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onScanStarted(isResume);
        }
    }

    @Override
    public void onScanStopped() {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onScanStopped();
        }
    }

    @Override
    public void onSceneStatusReceived(SceneStatus sceneStatus, String mEvent) {
        Log.v(TAG, "onSceneStatusReceived " + mEvent);
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onSceneStatusReceived(sceneStatus, mEvent);
        }
    }

    @Override
    public void onTokenStatusChanged(TokenStatus tokenStatus) {
        Log.e(TAG, "Token : status changes to : " + tokenStatus);
        teltaviaBleMeshControllerCallbacks.onTokenStatusChanged(tokenStatus);
    }

    @Override
    public void onUnprovisionedDeviceScanned(ExtendedBluetoothDevice device) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onUnprovisionedDeviceScanned(device);
        }
    }

    @Override
    public void onUnsubscribeToGroup(ProvisionedMeshNode model, int groupAddress) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onUnsubscribeToGroup(model, groupAddress);
        }
    }

    @Override
    public void onUnsubscribeToGroupError(String mEvent) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onUnsubscribeToGroupError(mEvent);
        }
    }

    @Override
    public void onUpdateIotHubDeviceDisError(Exception e) {
        teltaviaBleMeshControllerCallbacks.onUpdateIotHubDeviceDisError(e);
    }

    @Override
    public void onUpdateIotHubDeviceFeaturesError(Exception e) {
        teltaviaBleMeshControllerCallbacks.onUpdateIotHubDeviceFeaturesError(e);
    }

    @Override
    public void onUpdatedIotHubDeviceDis(LioDevice dev) {
        teltaviaBleMeshControllerCallbacks.onUpdatedIotHubDeviceDis(dev);
    }

    @Override
    public void onUpdatedIotHubDeviceFeatures(LioDevice dev) {
        teltaviaBleMeshControllerCallbacks.onUpdatedIotHubDeviceFeatures(dev);
    }

    @Override
    public void onUserCreateError(String mEvent) {
        teltaviaBleMeshControllerCallbacks.onUserCreateError(mEvent);
    }

    @Override
    public void onUserCreated(LioUser user) {
        // Created and fetched users are both stored locally as email and names before being
        // forwarded.
        databaseManager.users().create(new LioUserModel(user.getEmail(), user.getFirstName(), user.getLastName()));
        teltaviaBleMeshControllerCallbacks.onUserCreated(user);
    }

    @Override
    public void onUserGetError(String mEvent) {
        teltaviaBleMeshControllerCallbacks.onUserGetError(mEvent);
    }

    @Override
    public void onUserGot(LioUser user) {
        databaseManager.users().create(new LioUserModel(user.getEmail(), user.getFirstName(), user.getLastName()));
        teltaviaBleMeshControllerCallbacks.onUserGot(user);
    }

    @Override
    public void onWebSocketStateChanged(ConnectionStateResult state) {

        // BLE takes precedence: a socket that connects while BLE is up is closed, and socket
        // states are reported only while BLE is down.
        if (state.getState().equals(ConnectionStateResult.ConnectionStates.CONNECTED) && bleMeshManager.isConnected()) {
            webSocketManager.disconnectSocket();
        }
        if (!bleMeshManager.isConnected()) {
            teltaviaBleMeshControllerCallbacks.onWebSocketStateChanged(state);
        }
    }

    @Override
    public void onremoteControlGetDeviceStoreData(GenericJson jsonFile) {
        // The three sections are parsed independently. A failed section is stored as null and
        // logged, and the combined status is always sent at the end. The alive field is read
        // outside the try blocks.
        RemoteControlStatus remoteControlStatus = new RemoteControlStatus((Boolean) jsonFile.get("alive"));
        try{
            remoteControlStatus.setLastHeartbeat((String)jsonFile.get("lastHeartbeat"));
        }catch (Exception e){
            remoteControlStatus.setLastHeartbeat(null);
            Log.v(TAG, "REMOTE CONTROL HTTP : Error getting lastHeartbeat :"+e.toString());
        }
        try {
            // JSON numbers arrive as BigDecimal. An empty healthErrorRegisters list gives an empty
            // fault array.
            FeatureHealthStatus feature = new FeatureHealthStatus((String) jsonFile.get("uuid"), 0, ((BigDecimal) ((ArrayMap) jsonFile.get("currentHealthStatus")).get("testId")).intValue(),
                    ((BigDecimal) ((ArrayMap) jsonFile.get("currentHealthStatus")).get("companyId")).intValue(), ((ArrayList) ((ArrayMap) jsonFile.get("currentHealthStatus")).get("healthErrorRegisters")).size() != 0 ?
                    Utils.arrayListToByteArray((ArrayList<Double>) ((ArrayMap) jsonFile.get("currentHealthStatus")).get("healthErrorRegisters")) : new byte[0]);
            teltaviaBleMeshControllerCallbacks.onFeatureHealthStatusReceived(feature);
            remoteControlStatus.setCurrentHealthStatus(feature);
            Log.v(TAG, "REMOTE CONTROL HTTP : Received feature health via HTTP");

        } catch (Exception e) {
            remoteControlStatus.setCurrentHealthStatus(null);
            Log.e(TAG, "REMOTE CONTROL HTTP : Error getting health via HTTP : " + e.toString());
        }
        try {
            // Presence is always reported as REMOVABLE, because the data has no presence field.
            FeatureBatteryStatus feature = new FeatureBatteryStatus((String) jsonFile.get("uuid"), 0, ((BigDecimal) jsonFile.get("batteryLevel")).intValue(), GenericBatteryStatus.BatteryPresence.REMOVABLE.getFlag());
            teltaviaBleMeshControllerCallbacks.onFeatureBatteryStatusReceived(feature);
            remoteControlStatus.setBatteryLevel(feature);
            Log.v(TAG, "REMOTE CONTROL HTTP : Received feature battery via HTTP");

        } catch (Exception e) {
            remoteControlStatus.setBatteryLevel(null);
            Log.e(TAG, "REMOTE CONTROL HTTP : Error getting battery level via HTTP : " + e.toString());
        }
        try {
            byte[] values;
            // Each metric is scaled and stored little-endian under its property id, and the
            // fraction is dropped by the int cast. A later metric with the same id replaces an
            // earlier one, unknown ids are skipped, and the index of the last metric is the one
            // reported.
            int nbOfRawData = ((ArrayList) jsonFile.get("sensorMetrics")).size();
            int index = 0;
            HashMap<Integer, byte[]> data = new HashMap<>();
            for (int i = 0; i < nbOfRawData; i++) {
                index = (int) Double.parseDouble(String.valueOf(((ArrayMap) ((ArrayList) jsonFile.get("sensorMetrics")).get(i)).get("index")));
                double val = Double.parseDouble(String.valueOf(((ArrayMap) ((ArrayList) jsonFile.get("sensorMetrics")).get(i)).get("value")));
                switch (((BigDecimal) ((ArrayMap) ((ArrayMap) ((ArrayList) jsonFile.get("sensorMetrics")).get(i)).get("sensor")).get("propertyId")).intValue()) {
                    case 118:
                        Log.v(TAG, "REMOTE CONTROL HTTP : New ambiant humidity via HTTP");
                        // The case logged as humidity scales by 100 into two bytes: 45.5 gives
                        // 4550 = 0x11C6, stored as {0xC6, 0x11}.
                        int val2 = (int) (val * Math.pow(10, 2));
                        values = new byte[]{
                                (byte) (val2 & 0xFF),
                                (byte) ((val2 >> 8) & 0xFF)
                        };
                        data.put(118, values);
                        break;
                    case 82:
                        Log.v(TAG, "REMOTE CONTROL HTTP : New input power via HTTP");
                        // The case logged as input power scales by 10 into three bytes: 123.5
                        // gives 1235 = 0x0004D3, stored as {0xD3, 0x04, 0x00}.
                        val2 = (int) (val * Math.pow(10, 1));
                        values = new byte[]{
                                (byte) (val2 & 0xFF),
                                (byte) ((val2 >> 8) & 0xFF),
                                (byte) ((val2 >> 16) & 0xFF),
                        };
                        data.put(82, values);
                        break;
                    case 87:
                        Log.v(TAG, "REMOTE CONTROL HTTP : New input current");
                        // The case logged as input current scales by 100 into two bytes: 1.25
                        // gives 125, stored as {0x7D, 0x00}.
                        val2 = (int) (val * Math.pow(10, 2));
                        values = new byte[]{
                                (byte) (val2 & 0xFF),
                                (byte) ((val2 >> 8) & 0xFF)
                        };
                        data.put(87, values);
                        break;
                    case 78:
                        Log.v(TAG, "REMOTE CONTROL HTTP : New ambiant light level via HTTP");
                        // The case logged as light level scales by 100 into three bytes: 300.25
                        // gives 30025 = 0x007549, stored as {0x49, 0x75, 0x00}.
                        val2 = (int) (val * Math.pow(10, 2));
                        values = new byte[]{
                                (byte) (val2 & 0xFF),
                                (byte) ((val2 >> 8) & 0xFF),
                                (byte) ((val2 >> 16) & 0xFF),
                        };
                        data.put(78, values);
                        break;
                    case 89:
                        Log.v(TAG, "REMOTE CONTROL HTTP : New input voltage");
                        // In steps of 1/64 V, as a node reports it: 230 V gives 14720 (0x3980).
                        val2 = (int) (val * 64);
                        values = new byte[]{
                                (byte) (val2 & 0xFF),
                                (byte) ((val2 >> 8) & 0xFF)
                        };
                        data.put(89, values);
                        break;
                    case 79:
                        Log.v(TAG, "REMOTE CONTROL HTTP : New ambiant temperature via HTTP");
                        // The case logged as temperature scales by 100 into two bytes: 21.5 gives
                        // 2150 = 0x0866, stored as {0x66, 0x08}.
                        val2 = (int) (val * Math.pow(10, 2));
                        values = new byte[]{
                                (byte) (val2 & 0xFF),
                                (byte) ((val2 >> 8) & 0xFF)
                        };
                        data.put(79, values);
                        break;
                }
            }


            FeatureSensorStatus feature = new FeatureSensorStatus((String) jsonFile.get("uuid"), index, data);
            teltaviaBleMeshControllerCallbacks.onFeatureSensorStatusReceived(feature);
            remoteControlStatus.addSensorMetrics(feature);

            Log.v(TAG, "REMOTE CONTROL HTTP : Received feature sensor via HTTP");

        } catch (Exception e) {
            remoteControlStatus.addSensorMetrics(null);
            Log.e(TAG, "REMOTE CONTROL HTTP : Error getting sensor via HTTP: " + e.toString());
        }
        teltaviaBleMeshControllerCallbacks.onremoteControlGetDeviceStoreData(remoteControlStatus);
    }

    @Override
    public void onremoteControlGetDeviceStoreDataError(Exception mEvent) {
        Log.e(TAG, mEvent.toString());
        teltaviaBleMeshControllerCallbacks.onremoteControlGetDeviceStoreDataError(mEvent.toString());
    }

    /**
     * A malformed string makes UUID.fromString throw IllegalArgumentException. The connection
     * flags are cleared before provisioning starts, so a pending network scan does not take over.
     */
    public void provisionNode(String uuid_string) {
        if (uuid_string.isEmpty()) {
            Log.v(TAG, "UUID is empty");
            return;
        }
        UUID uuid = UUID.fromString(uuid_string);
        if (uuid == null) {
            Log.v(TAG, "UUID is null");
            return;
        }
        initFlags();
        provisioningManager.provisionNode(uuid);
    }

    public void publishToGroup(String nodeUuid, Integer elementIndex, Integer modelIndex, Integer groupAddress) {
        LioDevice lioDevice = this.getNode(nodeUuid);
        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(nodeUuid);
        if (nodeUuid == null || lioDevice == null || provisionedMeshNode == null) {
            teltaviaBleMeshControllerCallbacks.onPublishToGroupError("No node with this uuid");
            return;
        }

        if (lioDevice.getDis() == null || lioDevice.getDis().getSerialNumberData() == null) {
            teltaviaBleMeshControllerCallbacks.onPublishToGroupError("Missing DIS for this device");
            return;
        }

        LioModels.LioModel lioModel = lioModels.getModelById(lioDevice.getDis().getSerialNumberData().getReferenceId());
        if (lioModel == null) {
            teltaviaBleMeshControllerCallbacks.onPublishToGroupError("No model for this device");
            return;
        }

        // elementIndex indexes the model's feature array directly, so it must be in range or the
        // access throws.
        LioModels.LioFeatureReference featureReference = lioModel.features[elementIndex];
        if (featureReference == null) {
            teltaviaBleMeshControllerCallbacks.onPublishToGroupError("No feature with this index");
            return;
        }

        int[] meshModels = featureReference.feature.meshModels;
        for (int meshModel : meshModels) {
            if (meshModel == modelIndex) {
                break;
            }
        }

        Group group = this.meshManagerApi.getMeshNetwork().getGroup(groupAddress);
        if (group == null) {
            teltaviaBleMeshControllerCallbacks.onPublishToGroupError("No group with this address");
            return;
        }
        meshCommunicationManager.publishToGroup(provisionedMeshNode, elementIndex, modelIndex, group);
    }

    /**
     * True only means the request was sent. The data arrives in onremoteControlGetDeviceStoreData
     * or onremoteControlGetDeviceStoreDataError.
     */
    public boolean remoteControlGetDeviceStoreData(String id) {
        if (id == null) {
            return false;
        }

        LioDevice lioDevice = this.getNode(id);
        if (lioDevice == null) {
            return false;
        }
        iotHubService.remoteControlGetDeviceStoreData(id);
        return true;
    }

    /**
     * Realm preconditions as in addDeviceToRealm. Errors and success come back through
     * onDeviceRemovedFromRealmError and onDeviceRemovedFromRealm.
     */
    public void removeDeviceFromRealm(String uuid, String realmUuid) {
        LioRealmModel existingRealm = databaseManager.lioRealms().getOne(new String[]{realmUuid});
        if (existingRealm == null) {
            Log.v(TAG, "No realm with this id");
            onDeviceRemovedFromRealmError(new Exception("No realm with this id"));
            return;
        }

        if (!existingRealm.getIothubKnown()) {
            Log.v(TAG, "Realm is not known by the server");
            onDeviceRemovedFromRealmError(new Exception("Realm is not known by the server"));
            return;
        }

        iotHubService.removeDeviceFromRealm(uuid, getRealmByRealmUuid(realmUuid));
    }

    /**
     * Every provisioner with a matching UUID is removed, and the result of the last removal
     * decides the return value. When it is true, the file is written and the network re-imported.
     */
    public boolean removeProvisionerFromUuid(String uuid) {
        boolean isRemoved = false;
        for (Provisioner provisioner : meshManagerApi.getMeshNetwork().getProvisioners()) {
            if (provisioner.getProvisionerUuid().equalsIgnoreCase(uuid)) {
                isRemoved = meshManagerApi.getMeshNetwork().removeProvisioner(provisioner);
                System.out.println("Delte prov");
            }
        }
        if (isRemoved) {
            fileManager.writeNetworkToFile(meshManagerApi);
            meshManagerApi.importMeshNetworkJson(meshManagerApi.exportMeshNetwork());
        }
        return isRemoved;
    }

    /**
     * The element must exist at the unicast address plus the element value. disableFeature starts
     * the chain that ends in onModelsPublishAddressReset.
     */
    public void resetFeature(String nodeUuid, int elementAddress) {
        ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(nodeUuid);
        if (node != null) {
            if (!node.getElements().containsKey(node.getUnicastAddress() + elementAddress)) {
                return;
            }
            isResettingFeature = true;
            this.meshCommunicationManager.disableFeature(node, elementAddress);
        }
    }

    /**
     * Sends a reset to the node through the proxy; local rows are cleared only when the reset
     * status arrives. Without a proxy link, "not_connected" is reported. A provisioning session
     * still waiting to configure is reset in both cases.
     */
    public void resetNode(String uuid) {
        if (uuid.isEmpty()) {
            Log.v(TAG, "UUID is empty");
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = this.meshManagerApi.getMeshNetwork().getNode(uuid);
        LioDevice lioDevice = this.getNode(uuid);
        if (provisionedMeshNode != null) {
            if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) {
                if (lioDevice == null || lioDevice.getDis() == null || lioDevice.getDis().getSerialNumberData() == null) {
                    this.meshCommunicationManager.resetNode(provisionedMeshNode);
                } else {
                    LioModels.LioModel model = lioModels.getModelById(lioDevice.getDis().getSerialNumberData().getReferenceId());

                    // Models flagged isLpn pass 15 to resetNode, and all others, unknown ones too,
                    // pass 5. A device without DIS or serial data uses the overload without this
                    // value.
                    this.meshCommunicationManager.resetNode(provisionedMeshNode, model != null && model.isLpn ? 15 : 5);
                }

            } else {
                Log.v(TAG, "Device not connected");
                if (this.teltaviaBleMeshControllerCallbacks != null) {
                    this.teltaviaBleMeshControllerCallbacks.onNodeResetError("not_connected");
                }
            }
        }

        if (!this.provisioningManager.isWaitingToConfigure().isEmpty()) {
            this.provisioningManager.resetProvisioning();
        }
    }

    /**
     * Proxy scanning needs Bluetooth and location. A pending network connection's scan is stopped
     * and restarted 1 s later.
     */
    public void scanProxies() {

        if (!Utils.isBleEnabled()) {
            this.teltaviaBleMeshControllerCallbacks.onScanError(new Exception("Bluetooth needs to be enabled"));
            return;
        }

        if (!Utils.isLocationEnabled(context)) {
            this.teltaviaBleMeshControllerCallbacks.onScanError(new Exception("Location needs to be enabled"));
            return;
        }


        if (this.isTryingToConnectToNetwork) {
            this.scannerManager.stopScan();

            mHandler.postDelayed(() -> {
                this.scannerManager.startScan(BleMeshManager.MESH_PROXY_UUID);
            }, 1000);

        } else {
            this.scannerManager.startScan(BleMeshManager.MESH_PROXY_UUID);
        }
    }

    /**
     * Select provisioner from uuid
     *
     * @param uuid provisioner uuid
     * @return true if provisioner found, false if not
     */
    public boolean selectProvisionerFromUuid(String uuid) {
        if (this.meshManagerApi.getMeshNetwork().getSelectedProvisioner() != null)
            if (this.meshManagerApi.getMeshNetwork().getSelectedProvisioner().getProvisionerUuid().equalsIgnoreCase(uuid)) {
                Log.v(TAG, "REALM MANAGEMENT : provisioner with uuid : " + uuid + " found");
                return true;
            }

        for (Provisioner provisioner : this.meshManagerApi.getMeshNetwork().getProvisioners()) {
            if (provisioner.getProvisionerUuid().equalsIgnoreCase(uuid)) {
                this.meshManagerApi.getMeshNetwork().selectProvisioner(provisioner);
                Log.v(TAG, "REALM MANAGEMENT : provisioner with uuid : " + uuid + " found");
                return true;
            }
        }

        Log.w(TAG, "REALM MANAGEMENT : provisioner with uuid : " + uuid + " not found");
        return false;
    }

    /**
     * Battery reads go only through the proxy; the answer arrives in onBatteryStatusReceived.
     */
    public void sendBatteryGet(String uuid) {
        if (uuid != null) {
            final ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(uuid);
            if (node != null) {
                this.meshCommunicationManager.sendBatteryGet(node);
            } else {
                Log.e(TAG, "No node with this uuid");
            }
        } else {
            Log.e(TAG, "No uuid provided");
        }
    }

    /**
     * Get the scheduler feature state
     */
    public void sendFeatureAdvSchedulerGet(int lightnessLevelThreshold,
                                           String uuid, int elementIndex,
                                           int highLightnessAlarmThreshold,
                                           int lowLightnessAlarmThreshold,
                                           final CommandResultCallbacks commandResultCallbacks) {
        if (uuid == null) {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        final ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(uuid);

        if (node == null) {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        // Commands below follow one pattern: an error unless a BLE proxy or the web socket is
        // connected, then BLE when available. Here BLE is the only path, as the existing note
        // says.
        if (!(bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED)) {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) {
            this.meshCommunicationManager.sendFeatureAdvSchedulerGet(
                    node,
                    elementIndex,
                    commandResultCallbacks,
                    lightnessLevelThreshold,
                    highLightnessAlarmThreshold,
                    lowLightnessAlarmThreshold);
        } else {
            // The scheduler has no websocket message: it is read through a BLE proxy only.
            commandResultCallbacks.onError("Not connected to network");
        }
    }

    /**
     * Set the scheduler feature state
     */
    public void sendFeatureAdvSchedulerSet(int action, int elementIndex,
                                           String uuid, int lightnessLevelThreshold,
                                           int highLightnessAlarmThreshold,
                                           int lowLightnessAlarmThreshold,
                                           ArrayList<Integer> days,
                                           final CommandResultCallbacks commandResultCallbacks) {
        if (uuid == null) {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        final ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(uuid);

        if (node == null) {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if (!(bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED)) {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) {
            this.meshCommunicationManager.sendFeatureAdvSchedulerSet(action,
                    elementIndex,
                    node,
                    lightnessLevelThreshold,
                    highLightnessAlarmThreshold,
                    lowLightnessAlarmThreshold,
                    days,
                    commandResultCallbacks);
        } else {
            // The scheduler has no websocket message: it is set through a BLE proxy only.
            commandResultCallbacks.onError("Not connected to network");
        }
    }

    /**
     * The BLE path reads the chime directly. The socket path asks the hub service for the stored
     * state.
     */
    public void sendFeatureChimeGet(String uuid, int elementIndex, final CommandResultCallbacks commandResultCallbacks) {
        if (uuid == null) {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        final ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(uuid);

        if (node == null) {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if (!(bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED)) {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) {
            this.meshCommunicationManager.sendFeatureChimeGet(node, elementIndex, commandResultCallbacks);
        } else {
            this.iotHubService.getState(node.getUuid(), elementIndex, WebSocketMessageType.MessageType.FEATURE_CHIME_GET, commandResultCallbacks);
        }
    }

    public void sendFeatureChimeSet(String uuid, int elementIndex, int on, int loudNess, int selection, int duration, final CommandResultCallbacks commandResultCallbacks) {
        if (uuid == null) {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        final ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(uuid);

        if (node == null) {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if (!(bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED)) {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) {
            // Only onOff, melodyId and duration are sent over the socket; loudness goes only over
            // BLE.
            this.meshCommunicationManager.sendFeatureChimeSet(node, elementIndex, on, selection, loudNess, duration, commandResultCallbacks);
        } else {
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("onOff", on);
            parameters.put("melodyId", selection); //selection
            parameters.put("duration", duration); //duration
            this.webSocketManager.send(node, elementIndex, parameters, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_CHIME_SET);
        }
    }

    /**
     * The energy metering element is the index of the model's first energy metering feature. Over
     * the socket it is read with FEATURE_SENSOR_GET.
     */
    public void sendFeatureEnergyMeteringGet(String uuid, final CommandResultCallbacks commandResultCallbacks) {
        if (uuid == null) {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        final ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(uuid);

        final LioDevice lioDevice = this.getNode(uuid);

        if (node == null || lioDevice == null) {
            commandResultCallbacks.onError("No node with this uuid");
            return;
        }

        if (!(bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED)) {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        LioModels.LioModel lioModel = lioDevice.getDis().getSerialNumberData() == null ? null
                : this.lioModels.getModelById(lioDevice.getDis().getSerialNumberData().getReferenceId());
        if (lioModel == null) {
            commandResultCallbacks.onError("No energy metering feature in the product");
            return;
        }
        LioModels.LioFeatureReference[] featureReferences = lioModel.features;

        int elementIndex = -1;
        for (LioModels.LioFeatureReference featureReference : featureReferences) {
            if (featureReference.feature.id == LioFeatures.LioFeaturesEnum.FEATURE_TYPE_ENERGY_METERING.getId()) {
                elementIndex = featureReference.index;
                break;
            }
        }

        if (elementIndex == -1) {
            commandResultCallbacks.onError("No energy metering feature in the product");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) {
            this.meshCommunicationManager.sendFeatureEnergyMeteringGet(node, elementIndex, commandResultCallbacks
            );
        } else {
            this.webSocketManager.send(node, elementIndex, null, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_SENSOR_GET);
        }
    }

    public void sendFeatureEnoceanDelete(String uuid, String macString, final CommandResultCallbacks commandResultCallbacks) {
        if (uuid == null) {
            Log.e(TAG, "No uuid provided");
            commandResultCallbacks.onError("No uuid provided");
            return;
        }
        if (macString == null) {
            Log.e(TAG, "No mac address provided");
            commandResultCallbacks.onError("No mac address provided");
            return;
        }

        final ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(uuid);

        final LioDevice lioDevice = this.getNode(uuid);

        if (node == null || lioDevice == null) {
            commandResultCallbacks.onError("No node with this uuid");
            return;
        }

        if (!(bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED)) {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        // Passing the connection check with only the socket up still sends through the mesh
        // manager. The MAC hex string is turned into bytes.
        this.meshCommunicationManager.sendFeatureEnoceanDelete(node, Utils.hexStringToByteArray(macString), commandResultCallbacks);
    }

    public void sendFeatureEnoceanGet(String uuid, String macString, final CommandResultCallbacks commandResultCallbacks) {
        if (uuid == null) {
            Log.e(TAG, "No uuid provided");
            commandResultCallbacks.onError("No uuid provided");
            return;
        }
        if (macString == null) {
            Log.e(TAG, "No mac address provided");
            commandResultCallbacks.onError("No mac address provided");
            return;
        }

        final ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(uuid);

        final LioDevice lioDevice = this.getNode(uuid);

        if (node == null || lioDevice == null) {
            commandResultCallbacks.onError("No node with this uuid");
            return;
        }

        if (!(bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED)) {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        // Same routing as the delete command; the answer is stored by
        // onFeatureEnoceanGetStatusReceived.
        this.meshCommunicationManager.sendFeatureEnoceanGet(node, Utils.hexStringToByteArray(macString), commandResultCallbacks);
    }

    public void sendFeatureEnoceanSet(String uuid, String macString, String securityKey, List<Integer> binding, final CommandResultCallbacks commandResultCallbacks) {
        if (uuid == null) {
            Log.e(TAG, "No uuid provided");
            commandResultCallbacks.onError("No uuid provided");
            return;
        }
        if (macString == null) {
            Log.e(TAG, "No mac address provided");
            commandResultCallbacks.onError("No mac address provided");
            return;
        }
        if (securityKey == null) {
            Log.e(TAG, "No security key provided");
            commandResultCallbacks.onError("No security key provided");
            return;
        }
        if (binding == null) {
            Log.e(TAG, "No binding provided");
            commandResultCallbacks.onError("No binding provided");
            return;
        }

        final ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(uuid);

        final LioDevice lioDevice = this.getNode(uuid);

        if (node == null || lioDevice == null) {
            commandResultCallbacks.onError("No node with this uuid");
            return;
        }

        if (!(bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED)) {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }
        // The MAC and security key hex strings and the binding list are turned into bytes; the
        // answer is stored by onFeatureEnoceanSetStatusReceived.
        this.meshCommunicationManager.sendFeatureEnoceanSet(node, Utils.hexStringToByteArray(macString), Utils.hexStringToByteArray(securityKey), Utils.integerListToByteArray(binding), commandResultCallbacks);
    }

    public void sendFeatureHeaterGet(String uuid, int elementIndex, int temperaturePrecision, final CommandResultCallbacks commandResultCallbacks) {
        if (uuid == null) {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        final ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(uuid);

        if (node == null) {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if (!(bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED)) {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) {
            this.meshCommunicationManager.sendFeatureHeaterGet(node, elementIndex, commandResultCallbacks);
        } else {
            // Over the socket the state comes from the hub service rather than from a socket
            // message.
            this.iotHubService.getState(node.getUuid(), elementIndex, WebSocketMessageType.MessageType.FEATURE_HEATER_GET, commandResultCallbacks);
        }
    }

    public void sendFeatureHeaterSet(String uuid, int elementIndex, int temperaturePrecision, int settings, int setpointTemperature, int remainingTime, int regulationType, int regulationValue, final CommandResultCallbacks commandResultCallbacks) {
        if (uuid == null) {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        final ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(uuid);

        if (node == null) {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if (!(bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED)) {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) {
            this.meshCommunicationManager.sendFeatureHeaterSet(node, elementIndex, settings, setpointTemperature, remainingTime, regulationType, regulationValue, commandResultCallbacks);
        } else {
            HashMap<String, Object> parameters = new HashMap<String, Object>();

            // The settings byte is split into fields: 0x93 gives setting 3, load_shedding 1,
            // derogation_t 0, program 0 and derogation_p 1. A value of -1 for time or regulation
            // is sent as 0.
            parameters.put("setting", settings & 0x0F);
            parameters.put("load_shedding", (settings & 0x10) >> 4);
            parameters.put("remaining_time", remainingTime == -1 ? 0 : remainingTime);
            parameters.put("derogation_t", (settings & 0x20) >> 5);
            parameters.put("derogation_p", (settings & 0x80) >> 7);
            parameters.put("program", (settings & 0x40) >> 6);
            parameters.put("reg_type", regulationType == -1 ? 0 : regulationType);
            parameters.put("reg_value", regulationValue == -1 ? 0 : regulationValue);
            this.webSocketManager.send(node, elementIndex, parameters, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_HEATER_SET);
        }
    }

    public void sendFeatureLevelGet(String uuid, int elementIndex, final CommandResultCallbacks commandResultCallbacks) {
        if (uuid == null) {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        final ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(uuid);

        if (node == null) {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if (!(bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED)) {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) {
            this.meshCommunicationManager.sendFeatureLevelGet(node, elementIndex, commandResultCallbacks);
        } else {
            this.iotHubService.getState(node.getUuid(), elementIndex, WebSocketMessageType.MessageType.FEATURE_LEVEL_GET, commandResultCallbacks);
        }
    }

    public void sendFeatureLevelSet(@NonNull String deviceUuid, int elementAddress, int level, @NonNull CommandResultCallbacks commandResultCallbacks)
    {
        if (deviceUuid == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);

        if (provisionedMeshNode == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
            // The level is sent as-is on both paths.
            meshCommunicationManager.sendFeatureLevelSet(provisionedMeshNode, elementAddress, level, commandResultCallbacks);
        }
        else
        {
            webSocketManager.send(provisionedMeshNode, elementAddress, level, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_LEVEL_SET);
        }
    }

    public void sendFeatureOnOffGet(@NonNull String deviceUuid, int elementAddress, @NonNull CommandResultCallbacks commandResultCallbacks)
    {
        if (deviceUuid == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);

        if (provisionedMeshNode == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
            meshCommunicationManager.sendFeatureOnOffGet(provisionedMeshNode, elementAddress, commandResultCallbacks);
        }
        else
        {
            // Over the socket, on/off state is read from the hub service.
            iotHubService.getState(provisionedMeshNode.getUuid(), elementAddress, WebSocketMessageType.MessageType.FEATURE_ONOFF_GET, commandResultCallbacks);
        }
    }

    public void sendFeatureOnOffSet(@NonNull String deviceUuid, int elementAddress, boolean onOff, @NonNull CommandResultCallbacks commandResultCallbacks)
    {
        if (deviceUuid == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
        if (provisionedMeshNode == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
            meshCommunicationManager.sendFeatureOnOffSet(provisionedMeshNode, elementAddress, onOff, commandResultCallbacks);
        }
        else
        {
            webSocketManager.send(provisionedMeshNode, elementAddress, onOff, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_ONOFF_SET);
        }
    }

    public void sendFeaturePropertyAdjust(@NonNull String deviceUuid, int elementAddress, int propertyId, @NonNull CommandResultCallbacks commandResultCallbacks)
    {
        if (deviceUuid == null)
        {
            // The property methods log a null uuid without invoking the caller's callback; an
            // unknown node is reported to it.
            Log.e(TAG, "No uuid provided");
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
        if (provisionedMeshNode == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
            meshCommunicationManager.sendFeaturePropertyAdjust(provisionedMeshNode, elementAddress, propertyId, commandResultCallbacks);
        }
        else
        {
            webSocketManager.send(provisionedMeshNode, elementAddress, propertyId, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_PROPERTY_ADJUST);
        }
    }

    public void sendFeaturePropertyGet(@NonNull String deviceUuid, int elementAddress, int propertyId, @NonNull CommandResultCallbacks commandResultCallbacks)
    {
        if (deviceUuid == null)
        {
            Log.e(TAG, "No uuid provided");
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
        if (provisionedMeshNode == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
            // The LPN flag of the node is passed along with BLE property reads.
            meshCommunicationManager.sendFeaturePropertyGet(provisionedMeshNode, elementAddress, propertyId, commandResultCallbacks, isLpn(provisionedMeshNode));
        }
        else
        {
            webSocketManager.send(provisionedMeshNode, elementAddress, propertyId, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_PROPERTY_GET);
        }
    }

    public void sendFeaturePropertySet(@NonNull String deviceUuid, int elementAddress, int propertyId, int access, int values, @NonNull CommandResultCallbacks commandResultCallbacks)
    {
        if (deviceUuid == null)
        {
            Log.e(TAG, "No uuid provided");
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
        if (provisionedMeshNode == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
            meshCommunicationManager.sendFeaturePropertySet(provisionedMeshNode, elementAddress, propertyId, access, values, commandResultCallbacks);
        }
        else
        {
            // Over the socket only propertyId and value are sent; access is used only on BLE.
            Map<String, Object> map = new HashMap<>();
            map.put("propertyId", propertyId);
            map.put("value", values);

            webSocketManager.send(provisionedMeshNode, elementAddress, map, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_PROPERTY_SET);
        }
    }

    public void sendFeatureSceneDelete(@NonNull String deviceUuid, int elementAddress, int elementNumber, @NonNull String sceneUuid, @NonNull CommandResultCallbacks commandResultCallbacks)
    {
        if (deviceUuid == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
        LioDevice lioDevice = getNode(deviceUuid);

        if (provisionedMeshNode == null || lioDevice == null)
        {
            commandResultCallbacks.onError("No node with this uuid");
            return;
        }

        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
            meshCommunicationManager.sendFeatureSceneDelete(provisionedMeshNode, elementAddress, elementNumber, commandResultCallbacks);
        }
        else
        {
            // Over the socket a scene is addressed by UUID, action type and current realm rather
            // than by element number.
            Map<String, Object> map = new HashMap<>();
            map.put("sceneUuid", sceneUuid);
            map.put("type", "delete");
            map.put("realmUuid", getCurrentRealmUuid());

            webSocketManager.send(provisionedMeshNode, elementAddress, map, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_SCENE_SET);
        }
    }

    public void sendFeatureSceneStore(@NonNull String deviceUuid, int elementAddress, int elementNumber, @NonNull String sceneUuid, @NonNull CommandResultCallbacks commandResultCallbacks)
    {
        if (deviceUuid == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
        LioDevice lioDevice = getNode(deviceUuid);

        if (provisionedMeshNode == null || lioDevice == null)
        {
            commandResultCallbacks.onError("No node with this uuid");
            return;
        }

        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
            meshCommunicationManager.sendFeatureSceneStore(provisionedMeshNode, elementAddress, elementNumber, commandResultCallbacks);
        }
        else
        {
            Map<String, Object> map = new HashMap<>();
            map.put("sceneUuid", sceneUuid);
            map.put("type", "store");
            map.put("realmUuid", getCurrentRealmUuid());

            webSocketManager.send(provisionedMeshNode, elementAddress, map, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_SCENE_SET);
        }
    }

    public void sendFeatureSensorGet(@NonNull String deviceUuid, int elementAddress, @NonNull CommandResultCallbacks commandResultCallbacks)
    {
        if (deviceUuid == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
        LioDevice lioDevice = getNode(deviceUuid);

        if (provisionedMeshNode == null || lioDevice == null)
        {
            commandResultCallbacks.onError("No node with this uuid");
            return;
        }

        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
            meshCommunicationManager.sendFeatureSensorGet(provisionedMeshNode, elementAddress, commandResultCallbacks);
        }
        else
        {
            // Sensor reads over the socket send no parameters.
            webSocketManager.send(provisionedMeshNode, elementAddress, null, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_SENSOR_GET);
        }
    }

    public void sendFeatureShutterAction(@NonNull String deviceUuid, int elementAddress, int action, int param, @NonNull CommandResultCallbacks commandResultCallbacks)
    {
        if (deviceUuid == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
        if (provisionedMeshNode == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
            meshCommunicationManager.sendFeatureShutterAction(provisionedMeshNode, elementAddress, action, param, commandResultCallbacks);
        }
        else
        {
            // Over the socket an action becomes a shutter set with position 0 and angle 0. Action
            // 1 sends stop 1, any other action sends stop 0, and param is not sent.
            Map<String, Object> map = new HashMap<>();
            map.put("position", 0);
            map.put("angle", 0);
            map.put("stop", action == 1 ? action : 0);
            webSocketManager.send(provisionedMeshNode, elementAddress, map, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_SHUTTER_SET);
        }
    }

    public void sendFeatureShutterGet(@NonNull String deviceUuid, int elementAddress, @NonNull CommandResultCallbacks commandResultCallbacks)
    {
        if (deviceUuid == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
        if (provisionedMeshNode == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
            meshCommunicationManager.sendFeatureShutterGet(provisionedMeshNode, elementAddress, commandResultCallbacks);
        }
        else
        {
            iotHubService.getState(provisionedMeshNode.getUuid(), elementAddress, WebSocketMessageType.MessageType.FEATURE_SHUTTER_GET, commandResultCallbacks);
        }
    }

    public void sendFeatureShutterSet(@NonNull String deviceUuid, int elementAddress, int position, int angle, int stop, @NonNull CommandResultCallbacks commandResultCallbacks)
    {
        if (deviceUuid == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
        if (provisionedMeshNode == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
            meshCommunicationManager.sendFeatureShutterSet(provisionedMeshNode, elementAddress, position, angle, stop, commandResultCallbacks);
        }
        else
        {
            // Over the socket stop is always sent as 0, whatever the caller passed.
            Map<String, Object> map = new HashMap<>();
            map.put("position", position);
            map.put("angle", angle);
            map.put("stop", 0);
            webSocketManager.send(provisionedMeshNode, elementAddress, map, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_SHUTTER_SET);
        }
    }

    /**
     * Time commands skip the connection check and go only through the mesh manager. Invalid input
     * returns without calling the callback.
     */
    public void sendFeatureTimeGet(@NonNull String deviceUuid, int elementAddress, @NonNull CommandResultCallbacks commandResultCallbacks)
    {
        if (deviceUuid == null)
        {
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
        LioDevice lioDevice = getNode(deviceUuid);

        if (provisionedMeshNode == null || lioDevice == null)
        {
            return;
        }

        meshCommunicationManager.sendFeatureTimeGet(provisionedMeshNode, elementAddress, commandResultCallbacks);
    }

    public void sendFeatureTimeSet(@NonNull String deviceUuid, int elementAddress, int timestamp, @NonNull CommandResultCallbacks commandResultCallbacks)
    {
        if (deviceUuid == null)
        {
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
        LioDevice lioDevice = getNode(deviceUuid);

        if (provisionedMeshNode == null || lioDevice == null)
        {
            return;
        }

        meshCommunicationManager.sendFeatureTimeSet(provisionedMeshNode, elementAddress, timestamp, commandResultCallbacks);
    }

    /**
     * No callback is involved, and invalid input returns silently.
     */
    public void sendFeatureToggleSet(@NonNull String deviceUuid, int elementAddress, int value)
    {
        if (deviceUuid == null)
        {
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
        if (provisionedMeshNode == null)
        {
            return;
        }

        meshCommunicationManager.sendFeatureToggleSet(provisionedMeshNode, elementAddress, value);
    }

    public void sendFeatureVentilationGet(@NonNull String deviceUuid, int elementAddress, @NonNull CommandResultCallbacks commandResultCallbacks)
    {
        if (deviceUuid == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
        if (provisionedMeshNode == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
            meshCommunicationManager.sendFeatureVentilationGet(provisionedMeshNode, elementAddress, commandResultCallbacks);
        }
        else
        {
            iotHubService.getState(provisionedMeshNode.getUuid(), elementAddress, WebSocketMessageType.MessageType.FEATURE_VENTILATION_GET, commandResultCallbacks);
        }
    }

    public void sendFeatureVentilationSet(@NonNull String deviceUuid, int elementAddress, int speed, int timestamp, @NonNull CommandResultCallbacks commandResultCallbacks)
    {
        if (deviceUuid == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
        if (provisionedMeshNode == null)
        {
            commandResultCallbacks.onError("No uuid provided");
            return;
        }

        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
            meshCommunicationManager.sendFeatureVentilationSet(provisionedMeshNode, elementAddress, speed, timestamp, commandResultCallbacks);
        }
        else
        {
            // Over the socket only the speed is sent; the timestamp is used only on BLE.
            webSocketManager.send(provisionedMeshNode, elementAddress, speed, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_VENTILATION_SET);
        }
    }

    @Override
    public void sendProvisioningPdu(@NonNull UnprovisionedMeshNode meshNode, @NonNull byte[] pdu)
    {
        // Provisioning PDUs go straight to the BLE link, as mesh PDUs do.
        bleMeshManager.sendPdu(pdu);
    }

    public void sendSceneRecall(int sceneStartAddr, @NonNull String sceneUuid, int btMeshId, @NonNull CommandResultCallbacks commandResultCallbacks, int delay)
    {
        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
            // On BLE, success is reported as soon as the manager accepts the message, without
            // waiting for node replies. On the socket the recall targets the scene UUID in the
            // current realm with no node.
            if (!meshCommunicationManager.sendSceneRecall(btMeshId, delay, sceneStartAddr))
            {
                commandResultCallbacks.onError("Message can not be sent");
            }
            else
            {
                commandResultCallbacks.onSuccess(true, true);
            }
        }
        else
        {
            Map<String, Object> map = new HashMap<>();
            map.put("sceneUuid", sceneUuid);
            map.put("type", "recall");
            map.put("realmUuid", getCurrentRealmUuid());

            webSocketManager.send(null, 0, map, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_SCENE_SET);
        }
    }

    public boolean setAccountAccessToken(
            String accountUuid, String accessToken, String refreshToken, Long expiresAt)
    {
        // Any null argument returns false with nothing changed. The previous token and user are
        // cleared before the new row is stored.
        if (accountUuid == null || accessToken == null || refreshToken == null || expiresAt == null)
        {
            return false;
        }

        clearAccountAccessToken();

        AccountAccessTokenModel accountAccessTokenModel =
                new AccountAccessTokenModel(accountUuid, accessToken, refreshToken, expiresAt);

        databaseManager.accessToken().create(accountAccessTokenModel);
        // teltaviaBleMeshControllerCallbacks must be set before this call. Listeners are told the
        // token is valid before the HTTP and socket clients are updated.
        teltaviaBleMeshControllerCallbacks.onTokenStatusChanged(new TokenStatus(true));

        httpService.setAccessToken(accountUuid);
        webSocketManager.updateAccessToken(accountUuid);
        return true;
    }

    /**
     * This enables you to configure the HTTP Client to point to your environment.
     */
    public boolean setBackendUrl(@NonNull String url)
    {
        // Returns whatever the HTTP service reports for the URL.
        if (url == null) return false;

        return httpService.setBackendUrl(url);
    }

    /**
     * Method that set the current realm used by the application.
     * @param realmUuid realm to be set as current realm
     */
    public void setCurrentRealm(String realmUuid)
    {
        if (getRealmByRealmUuid(realmUuid) == null)
        {
            Log.e(TAG, "REALM MANAGEMENT : No realm corresponding to this id");
            return;
        }

        if (meshManagerApi.getMeshNetwork().getMeshUUID() != null
                &&  meshManagerApi.getMeshNetwork().getMeshUUID().equalsIgnoreCase(realmUuid))
        {
            Log.w(TAG, "REALM MANAGEMENT : Current realm already set");
            return;
        }

        saveCurrentRealmNetwork();
        if (webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            webSocketManager.disconnectSocket();
        }
        // disconnect from ble device
        if (bleMeshManager.isConnected())
        {
            disconnectFromNetwork();
        }

        meshManagerApi.importMeshNetworkJson(fileManager.readNetworkFromFile(realmUuid));
        sharedPreferences.edit().putString(SHARED_PREFERENCES_CURRENT_REALM_UUID, realmUuid).apply();
    }

    public void setDfuSettings(String deviceUuid, String image, boolean isDfuTypeFileTransfer)
    {
        // The transfer type changes only while no DFU runs. The device row must exist, since its
        // Bluetooth identifier becomes the DFU target address.
        if (dfuManager.getStatus().getState() == DfuStateResult.DfuState.NONE)
        {
            dfuManager.setDfuTypeFileTransfer(isDfuTypeFileTransfer);
        }
        setDfuSettings(image, databaseManager.lioDevices().getOne(deviceUuid).getBluetoothIdentifier());
    }

    public void setGatewayPassword(String gatewayUuid, String newPassword, CommandResultCallbacks callback)
    {
        if (gatewayUuid == null) return;

        ProvisionedMeshNode mNode = meshManagerApi.getMeshNetwork().getNode(gatewayUuid);
        LioDevice lioDevice = getNode(gatewayUuid);
        if (mNode == null || lioDevice == null) return;
        if (!Utils.isDeviceGateway(lioDevice))
        {
            return;
        }

        // The password goes to element 0 as UTF-8 bytes, for example "abc" becomes {0x61, 0x62,
        // 0x63}, and only over BLE.
        meshCommunicationManager.sendFeaturePropertySet(
                mNode,
                0,
                LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_PASSWORD.getId(),
                0,
                newPassword.getBytes(StandardCharsets.UTF_8),
                callback
        );
    }

    public void setGatewayRealmUuid(String gatewayUuid, String newRealmUuid, CommandResultCallbacks callback)
    {
        if (gatewayUuid == null) return;

        ProvisionedMeshNode mNode = meshManagerApi.getMeshNetwork().getNode(gatewayUuid);
        LioDevice lioDevice = getNode(gatewayUuid);
        if (mNode == null || lioDevice == null) return;
        if (!Utils.isDeviceGateway(lioDevice))
        {
            return;
        }

        // The realm UUID string is written to the gateway as UTF-8 bytes in the same way.
        meshCommunicationManager.sendFeaturePropertySet(
                mNode,
                0,
                LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_REALM_UUID.getId(),
                0,
                newRealmUuid.getBytes(StandardCharsets.UTF_8),
                callback
        );
    }

    public void setGatewaySSID(String gatewayUuid, String newSSID, CommandResultCallbacks callback)
    {
        if (gatewayUuid == null) return;

        ProvisionedMeshNode mNode = meshManagerApi.getMeshNetwork().getNode(gatewayUuid);
        LioDevice lioDevice = getNode(gatewayUuid);
        if (mNode == null || lioDevice == null) return;
        if (!Utils.isDeviceGateway(lioDevice))
        {
            return;
        }

        // The SSID is written as UTF-8 bytes in the same way.
        meshCommunicationManager.sendFeaturePropertySet(
                mNode,
                0,
                LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SSID.getId(),
                0,
                newSSID.getBytes(StandardCharsets.UTF_8),
                callback
        );
    }

	/**
	 * Should be called right after construction, because Bluetooth events, load callbacks and many
	 * command paths call the listener without a null check.
	 */
	public void setTeltaviaBleMeshControllerCallbacks(TeltaviaBleMeshControllerCallbacks teltaviaBleMeshControllerCallbacks) {
		this.teltaviaBleMeshControllerCallbacks = teltaviaBleMeshControllerCallbacks;
	}

	public void setProxyFilterType(int filterType) {
		ProxyConfigSetFilterType configSetFilterType = null;
		// Only 0 and 1 are accepted; any other value sends nothing. Type 0 is the inclusion list
		// of the mesh proxy filter.
		if (filterType == 0) {
			configSetFilterType = new ProxyConfigSetFilterType(new ProxyFilterType(0));
		}
		else if (filterType == 1) {
			configSetFilterType = new ProxyConfigSetFilterType(new ProxyFilterType(1));
		}

		if (configSetFilterType != null) {
			meshManagerApi.createMeshPdu(MeshAddress.UNASSIGNED_ADDRESS, configSetFilterType);
			List<AddressArray> groupsAddress = new ArrayList<>();
			for (Group group : meshManagerApi.getMeshNetwork().getGroups()) {
				// Each group address is split into high and low bytes, so 0xC001 becomes 0xC0,
				// 0x01.
				groupsAddress.add(new AddressArray(((byte)((group.getAddress() >> 8) & 0xff)), ((byte)(group.getAddress() & 0xff))));
			}
			// At most the first two groups, in network order, are added to the filter.
			if (groupsAddress.size() > 2) {
				groupsAddress = groupsAddress.subList(0, 2);
			}
			ProxyConfigAddAddressToFilter addAddressToFilter = new ProxyConfigAddAddressToFilter(groupsAddress);
			meshManagerApi.createMeshPdu(MeshAddress.UNASSIGNED_ADDRESS, addAddressToFilter);
		}
	}

	public void setHealthPeriod(int healthPeriodInMinutes, String nodeUuid) {
		ProvisionedMeshNode node = meshManagerApi.getMeshNetwork().getNode(nodeUuid);
		// The node must have an element at its own unicast address, which is the primary element.
		if(node != null && node.getElements().containsKey(node.getUnicastAddress()))
			meshCommunicationManager.configureModelsHealthPeriod(node, healthPeriodInMinutes);
	}

	public boolean setRealmIothubKnown(String realmUuid, boolean knownByIotHub) {
		if(realmUuid == null)
			return false;

		LioRealmModel lioRealmModel = databaseManager.lioRealms().getOne(realmUuid);
		if(lioRealmModel == null)
			return false;

		// The model object is changed locally, but only the database write decides the result; an
		// exception returns false.
		lioRealmModel.setIothubKnown(knownByIotHub);
		try {
			databaseManager.lioRealms().updateIotHubKnown(realmUuid, knownByIotHub);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean setRealmBeta(String realmUuid, boolean state) {
		if(realmUuid == null)
			return false;

		LioRealmModel lioRealmModel = databaseManager.lioRealms().getOne(realmUuid);
		if(lioRealmModel == null)
			return false;

		// Same pattern as setRealmIothubKnown, for the beta flag.
		lioRealmModel.setBeta(state);
		try {
			databaseManager.lioRealms().updateBeta(realmUuid, state);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean setRealmName(String realmUuid, String realmName) {
		if (realmUuid == null) {
			Log.v(TAG, "No id provided");
			return false;
		}
		if(realmName == null) {
			Log.v(TAG, "No name provided");
			return false;
		}
		LioRealmModel lioRealmModel = databaseManager.lioRealms().getOne(realmUuid);

		if(lioRealmModel == null) {
			Log.e(TAG, "No realm with this id");
			return false;
		}
		else {
			// Same pattern, for the name; null arguments and unknown realms return false.
			lioRealmModel.setName(realmName);
			try {
				databaseManager.lioRealms().updateName(realmUuid, realmName);
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Start the Bluetooth LE scan for unprovisioned mesh nodes.
	 *
	 */
	public void startScan() {
		if(!Utils.isBleEnabled()) {
			teltaviaBleMeshControllerCallbacks.onScanError(new Exception("Bluetooth needs to be enabled"));
			return;
		}
		if (!Utils.isLocationEnabled(context)) {
			teltaviaBleMeshControllerCallbacks.onScanError(new Exception("Location needs to be enabled"));
			return;
		}
		else {
			// A pending network scan is stopped, and the provisioning scan starts 1 s later.
			if (isTryingToConnectToNetwork) {
				scannerManager.stopScan();
				// We need to wait for at-least a second before restarting the scanning
				mHandler.postDelayed(() -> scannerManager.startScan(BleMeshManager.MESH_PROVISIONING_UUID), 1000L);
			} else {
				scannerManager.startScan(BleMeshManager.MESH_PROVISIONING_UUID);
			}
		}
	}

	/**
	 * Stop the Bluetooth LE scan for mesh nodes.
	 */
	public void stopScan() {
		// Clearing the flag also stops connectToNetwork's 15 s timeout from reporting an error.
		if (isTryingToConnectToNetwork) {
			isTryingToConnectToNetwork = false;
		}
		scannerManager.stopScan();
	}

	// edit ehdevice name
	public boolean updateEHDevice(String macAddress, String name) {
		// Only the name changes; the row is rewritten with the stored MAC, realm and key.
		LioEHDevice ehDevice = getEHDevice(macAddress);
		if(ehDevice == null)
			return false;

		ehDevice.setName(name);
		databaseManager.lioEHDevices().update(new LioEHDeviceModel(ehDevice.getMacAddress(), ehDevice.getRealmUuid(), ehDevice.getSecurityKey(), ehDevice.getName()));

		teltaviaBleMeshControllerCallbacks.onEhDevicesListUpdated(getEHDevices());
		return true;
	}

	/**
	 * Checks the node, its DIS and its model, then subscribes the feature's model to the group.
	 */
	public void subscribeToGroup(String deviceUuid, Integer featureIndex, Integer groupModelAddress, Integer groupAddress) {
		LioDevice lioDevice = getNode(deviceUuid);
		ProvisionedMeshNode node = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
		if (deviceUuid == null || lioDevice == null || node == null) {
			teltaviaBleMeshControllerCallbacks.onSubscribeToGroupError("No node with this uuid");
			return;
		}
		if(lioDevice.getDis() == null || lioDevice.getDis().getSerialNumberData() == null) {
			teltaviaBleMeshControllerCallbacks.onSubscribeToGroupError("Missing DIS for this device");
			return;
		}

		if(lioModels.getModelById(lioDevice.getDis().getSerialNumberData().getReferenceId()) == null) {
			teltaviaBleMeshControllerCallbacks.onSubscribeToGroupError("No model for this device");
			return;
		}

		Group group = meshManagerApi.getMeshNetwork().getGroup(groupAddress);
		if(group == null) {
			teltaviaBleMeshControllerCallbacks.onSubscribeToGroupError("No group with this address");
			return;
		}
		meshCommunicationManager.subscribeToGroup(node, featureIndex, groupModelAddress, group);
	}

	/**
	 * Unbinds two features to each other
	 * @param bindingId id of binding in database
	 */
	public void unbindFeatures(int bindingId) {
		// The binding id is passed as a string. Each emitter model has its publication cleared,
		// and onConfigModelPublicationStatusReceived deletes the row after the last reply. The
		// emitter node must be in the loaded network.
		LioFeatureBindingModel lioFeatureBindingModel = databaseManager.featureBindings().getOne("" + bindingId);
		if (lioFeatureBindingModel == null) {
			if (teltaviaBleMeshControllerCallbacks != null)
				teltaviaBleMeshControllerCallbacks.onFeaturesBindError("No binding with this id");
			return;
		}
		LioFeatureBinding lioFeatureBinding = new LioFeatureBinding(lioFeatureBindingModel.getId(), lioFeatureBindingModel.getRealmUuid(), getNode(lioFeatureBindingModel.getEmitterId()),
				lioModels.getFeatures().getFeature(lioFeatureBindingModel.getEmitterFeatureId()), lioFeatureBindingModel.getEmitterFeatureIndex(),
				getNode(lioFeatureBindingModel.getReceiverId()), lioModels.getFeatures().getFeature(lioFeatureBindingModel.getReceiverFeatureId()), lioFeatureBindingModel.getReceiverFeatureIndex());

		// Any pending unbind is replaced, as in bindFeatures.
		waitingToBeUnboundFromFeatureModels = new HashMap<>();

		ProvisionedMeshNode emitterMeshNode = meshManagerApi.getMeshNetwork().getNode(lioFeatureBindingModel.getEmitterId());

		for (int model : lioFeatureBinding.getEmitterFeature().meshModels) {
			waitingToBeUnboundFromFeatureModels.put(model, lioFeatureBinding);
			meshCommunicationManager.clearPublicationSettings(emitterMeshNode, emitterMeshNode.getUnicastAddress() + lioFeatureBinding.getEmitterFeatureIndex(), model);
		}
	}

	/**
	 * The receiver node and the group must both exist; each failure is reported through
	 * onUnsubscribeToGroupError.
	 */
	public void unsubscribeFromGroup(String receiverId, int modelId, int group) {
		ProvisionedMeshNode receiverMeshNode = meshManagerApi.getMeshNetwork().getNode(receiverId);
		if (receiverMeshNode == null) {
			Log.e(TAG, "Emitter node or receiver node is not in the database");
			// The callbacks object may be null and is checked first.
			if(teltaviaBleMeshControllerCallbacks != null) {
				teltaviaBleMeshControllerCallbacks.onUnsubscribeToGroupError("Bad node uuid");
			}
			return;
		}
		Group meshGroup = meshManagerApi.getMeshNetwork().getGroup(group);
		if (meshGroup == null) {
			String errorMessage = "Group with this address does not exist";
			Log.e(TAG, errorMessage);
			if(teltaviaBleMeshControllerCallbacks != null) {
				teltaviaBleMeshControllerCallbacks.onUnsubscribeToGroupError(errorMessage);
			}
			return;
		}


		meshCommunicationManager.unsubscribeFromGroup(receiverMeshNode, modelId, meshGroup);
	}

	/**
	 * Updates an existing realm from the export format: rows are updated when found and created
	 * otherwise, then the network is written, loaded and made current. The realm must already
	 * exist, since its fields are read without a null check.
	 */
	public IotHubRealm updateRealmFromJson(String networkJson, String currentProvisioner) throws JSONException {
		JSONObject jsonNetwork = new JSONObject(networkJson);

		IotHubRealm currentRealm = getRealmByRealmUuid(jsonNetwork.getString("networkId"));

		databaseManager.lioRealms().updateIotHubKnown(currentRealm.getRealmUuid(), jsonNetwork.getBoolean("iothubKnown"));
		databaseManager.lioRealms().updateName(currentRealm.getRealmUuid(), jsonNetwork.getString("name"));
		databaseManager.lioRealms().updateBeta(currentRealm.getRealmUuid(), jsonNetwork.getBoolean("beta"));

		JSONArray jsonDevices = jsonNetwork.getJSONArray("devices");
		JSONArray jsonDis = jsonNetwork.getJSONArray("dis");
		JSONArray jsonEHDevices = jsonNetwork.getJSONArray("ehDevices");
		JSONArray jsonEHBindings = jsonNetwork.getJSONArray("ehBindings");
		JSONArray jsonFeatureBindings = jsonNetwork.getJSONArray("featureBindings");
		JSONArray jsonFeatureProperties = jsonNetwork.getJSONArray("featureProperties");

		for (int i = 0; i < jsonDevices.length(); i++) {
			JSONObject jsonDevice = (JSONObject) jsonDevices.get(i);

			LioDeviceModel databaseDevice = databaseManager.lioDevices().getOne(jsonDevice.getString("uuid"));
			LioDeviceModel serverDevice = new LioDeviceModel(jsonDevice.getString("uuid"), currentRealm.getRealmUuid(),
					jsonDevice.getString("bluetoothIdentifier"), jsonDevice.getBoolean("configured"));

			if(databaseDevice != null)
			{
				databaseManager.lioDevices().update(serverDevice);
			}
			else
			{
				databaseManager.lioDevices().create(serverDevice);
			}
		}

		for (int i = 0; i < jsonDis.length(); i++) {
			JSONObject jsonDeviceInformation = (JSONObject) jsonDis.get(i);

			DISModel databaseDis = databaseManager.dis().getOne(jsonDeviceInformation.getString("deviceId"));
			DISModel serverDis = new DISModel(jsonDeviceInformation.getString("deviceId"), jsonDeviceInformation.getString("manufacturerName"),
					jsonDeviceInformation.getString("modelNumber"), jsonDeviceInformation.getString("softwareVersion"),
					jsonDeviceInformation.getString("hardwareVersion"), jsonDeviceInformation.getString("serialNumber"),
					jsonDeviceInformation.getString("firmwareVersion"));

			if(databaseDis != null)
			{
				databaseManager.dis().update(serverDis);
			}
			else
			{
				databaseManager.dis().create(serverDis);
			}
		}

		for (int i = 0; i < jsonEHDevices.length(); i++) {
			JSONObject jsonEHDevice = (JSONObject) jsonEHDevices.get(i);

			LioEHDeviceModel databaseEHDevice = databaseManager.lioEHDevices().getOne(jsonEHDevice.getString("macAddress"));
			LioEHDeviceModel serverEHDevice = new LioEHDeviceModel(jsonEHDevice.getString("macAddress"), currentRealm.getRealmUuid(),
					jsonEHDevice.getString("securityKey"), jsonEHDevice.getString("name"));

			if(databaseEHDevice != null)
			{
				databaseManager.lioEHDevices().update(serverEHDevice);
			}
			else
			{
				databaseManager.lioEHDevices().create(serverEHDevice);
			}
		}

		for (int i = 0; i < jsonEHBindings.length(); i++) {
			JSONObject jsonEHBinding = (JSONObject) jsonEHBindings.get(i);

			LioEHBindingModel databaseEHBinding = databaseManager.lioEHBindings().getOne(jsonEHBinding.getString("nodeUuid"), jsonEHBinding.getString("macAddress"));
			LioEHBindingModel serverEHBinding = new LioEHBindingModel(jsonEHBinding.getString("nodeUuid"), jsonEHBinding.getString("macAddress"),
					jsonEHBinding.getString("binding"));

			if(databaseEHBinding != null)
			{
				// The stored row's id is carried over so that the update replaces that row.
				serverEHBinding.setId(databaseEHBinding.getId());
				databaseManager.lioEHBindings().update(serverEHBinding);
			}
			else
			{
				databaseManager.lioEHBindings().create(serverEHBinding);
			}
		}

		for (int i = 0; i < jsonFeatureBindings.length(); i++) {
			JSONObject jsonFeatureBinding = (JSONObject) jsonFeatureBindings.get(i);

			// A binding is created only if an identical one is not stored yet.
			LioFeatureBindingModel serverFeatureBinding = new LioFeatureBindingModel(currentRealm.getRealmUuid(), jsonFeatureBinding.getString("emitterId"), jsonFeatureBinding.getInt("emitterFeatureId"), jsonFeatureBinding.getInt("emitterFeatureIndex"),
					jsonFeatureBinding.getString("receiverId"), jsonFeatureBinding.getInt("receiverFeatureId"), jsonFeatureBinding.getInt("receiverFeatureIndex"));

			databaseManager.featureBindings().createOrUpdate(serverFeatureBinding);
		}

		for (int i = 0; i < jsonFeatureProperties.length(); i++) {
			JSONObject jsonFeatureProperty = (JSONObject) jsonFeatureProperties.get(i);

			LioDeviceFeaturePropertyModel databaseFeatureProperty = databaseManager.lioDeviceFeatureProperties()
					.getOne(jsonFeatureProperty.getString("deviceUuid"), jsonFeatureProperty.getString("featureIndex"), jsonFeatureProperty.getString("propertyId"));

			LioDeviceFeaturePropertyModel serverFeatureProperty = new LioDeviceFeaturePropertyModel(jsonFeatureProperty.getString("deviceUuid"),
					jsonFeatureProperty.getInt("featureIndex"), jsonFeatureProperty.getInt("propertyId"), jsonFeatureProperty.getLong("value"));

			LioFeatures.LioFeatureProperty lioFeatureProperty = lioModels.getFeatures().getFeaturePropertyById(jsonFeatureProperty.getInt("propertyId"));
			// Existing properties are always updated. New ones are created only when their
			// definition is known and marked to synchronize.
			if(databaseFeatureProperty != null)
			{
				databaseManager.lioDeviceFeatureProperties().update(serverFeatureProperty);
			}
			else
			{
				// A property missing from the database is only created when its definition is
				// known and marked for synchronization. A property already present is always updated.
				if(lioFeatureProperty != null && lioFeatureProperty.shouldSynchronize)
					databaseManager.lioDeviceFeatureProperties().create(serverFeatureProperty);
			}
		}

		fileManager.writeNetworkToFile(jsonNetwork.getString("networkId"), jsonNetwork.getString("network"));
		// Unlike importRealm, the network JSON string is imported directly, not read back from the
		// file.
		meshManagerApi.importMeshNetworkJson(jsonNetwork.getString("network"));

		// The realm UUID is stored in lowercase.
		sharedPreferences.edit().putString(SHARED_PREFERENCES_CURRENT_REALM_UUID, jsonNetwork.getString("networkId").toLowerCase()).apply();

		if (currentProvisioner != null) {
			selectProvisionerFromUuid(currentProvisioner);
		}

		return getCurrentRealm();
	}

	/**
	 * Name and beta are sent together in one request, so this method and updateIotHubRealmBeta
	 * send the same data.
	 */
	public void updateIotHubRealmName(String realmUuid) {
		IotHubRealm iotHubRealm = getRealmByRealmUuid(realmUuid);

		if(iotHubRealm == null) {
			teltaviaBleMeshControllerCallbacks.onRealmNameAndBetaUpdateError(new Exception("No realm with this id"));
			return;
		}
		if(!iotHubRealm.getIothubKnown()) {
			Log.v(TAG, "Realm is not known by the server");
			teltaviaBleMeshControllerCallbacks.onRealmNameAndBetaUpdateError(new Exception("Realm is not known by the server"));
			return;
		}

		iotHubService.updateRealmNameAndBeta(iotHubRealm);
	}

	public void updateIotHubRealmBeta(String realmUuid) {
		IotHubRealm iotHubRealm = getRealmByRealmUuid(realmUuid);
		if(iotHubRealm == null) {
			teltaviaBleMeshControllerCallbacks.onRealmNameAndBetaUpdateError(new Exception("No realm with this id"));
			return;
		}
		else if(!iotHubRealm.getIothubKnown()) {
			Log.v(TAG, "Realm is not known by the server");
			teltaviaBleMeshControllerCallbacks.onRealmNameAndBetaUpdateError(new Exception("Realm is not known by the server"));
			return;
		}
		// Same request and preconditions as updateIotHubRealmName.
		iotHubService.updateRealmNameAndBeta(iotHubRealm);
	}

	public void updateIotHubRealmNetwork(String realmUuid) {
		IotHubRealm iotHubRealm = getRealmByRealmUuid(realmUuid);
		if(iotHubRealm == null) {
			teltaviaBleMeshControllerCallbacks.onRealmNetworkUpdateError(new Exception("No realm with this id"));
			return;
		}
		else if(!iotHubRealm.getIothubKnown()) {
			Log.v(TAG, "Realm is not known by the server");
			teltaviaBleMeshControllerCallbacks.onRealmNetworkUpdateError(new Exception("Realm is not known by the server"));
			return;
		}

		// The realm's saved network file is sent, so changes not yet saved are not included.
		iotHubService.updateRealmNetwork(iotHubRealm, fileManager.readNetworkFromFile(iotHubRealm.getRealmUuid()));
	}

	/**
	 * Sends the device's stored feature properties to the server. Invalid input returns silently.
	 */
	public void updateIotHubDeviceFeatures(String deviceUuid) {
		if(deviceUuid == null)
			return;

		LioDevice lioDevice = getNode(deviceUuid);
		if(lioDevice == null)
			return;

		iotHubService.updateDeviceFeatures(lioDevice, databaseManager.lioDeviceFeatureProperties().getAllFromDeviceUuid(deviceUuid));
	}

	/**
	 * Sends the device's DIS to the server. Invalid input returns silently.
	 */
	public void updateIotHubDeviceDis(String deviceUuid) {
		if(deviceUuid == null)
			return;

		LioDevice lioDevice = getNode(deviceUuid);

		if(lioDevice == null)
			return;

		iotHubService.updateDeviceDis(lioDevice);
	}

	public void setGatewayWifiConnect(String deviceUuid, CommandResultCallbacks cb) {
		if(deviceUuid == null)
			return;
		ProvisionedMeshNode  node = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
		LioDevice lioDevice = getNode(deviceUuid);

		if(node == null || lioDevice == null || !Utils.isDeviceGateway(lioDevice))
			return;

		// WIFI_CONNECT is set to 1 on element 0 of the gateway, through the mesh manager.
		meshCommunicationManager.sendFeaturePropertySet(node, 0,
				LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_CONNECT.getId(), 0, 1, cb);
	}

	public void setGatewayWifiDisconnect(String deviceUuid, CommandResultCallbacks cb) {
		if(deviceUuid == null)
			return;
		ProvisionedMeshNode  node = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
		LioDevice lioDevice = getNode(deviceUuid);

		if(node == null || lioDevice == null || !Utils.isDeviceGateway(lioDevice))
			return;

		// The same property set to 0.
		meshCommunicationManager.sendFeaturePropertySet(node, 0,
				LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_CONNECT.getId(), 0, 0, cb);
	}

	public void setGatewayWifiScanStart(String deviceUuid, int duration, CommandResultCallbacks cb) {
		if(deviceUuid == null)
			return;
		ProvisionedMeshNode  node = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
		LioDevice lioDevice = getNode(deviceUuid);

		if(node == null || lioDevice == null || !Utils.isDeviceGateway(lioDevice))
			return;

		// WIFI_SCAN is set to the duration; progress arrives as the sub-status bytes parsed in
		// onFeaturePropertyStatusReceived.
		meshCommunicationManager.sendFeaturePropertySet(node, 0,
				LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SCAN.getId(), 0, duration, cb);
	}

	public void setGatewayWifiScanStop(String deviceUuid, CommandResultCallbacks cb) {
		if(deviceUuid == null)
			return;
		ProvisionedMeshNode  node = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
		LioDevice lioDevice = getNode(deviceUuid);

		if(node == null || lioDevice == null || !Utils.isDeviceGateway(lioDevice))
			return;

		// WIFI_SCAN set to 0 stops the scan.
		meshCommunicationManager.sendFeaturePropertySet(node, 0,
				LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SCAN.getId(), 0, 0, cb);
	}

    /**
     * Try to connect to the mesh or connect trough the websocket
     * @param disconnectSocket If set to true the function will disconnect socket
     */
    public void connectToNetwork(boolean disconnectSocket) {
        // During any DFU the method only reports CONNECTED with the DFU device's MAC and returns.
        if(dfuManager.getStatus().getState() != DfuStateResult.DfuState.NONE){
            Log.v(TAG,"Avoid to connect because updating device");
            teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                    new ConnectionStateResult(
                            ConnectionStateResult.ConnectionStates.CONNECTED,
                            dfuManager.getDeviceMacAddress(),
                            true,
                            ConnectionStateResult.ConnectionType.BLE));
            return;
        }

        // The first gateway becomes the socket target, or null when the realm has none.
        if(!disconnectSocket){
            if(getGateways().size() > 0 ){
                webSocketManager.setGateway(getGateways().get(0));
            }else{
                webSocketManager.setGateway(null);
            }
            if(webSocketManager.getGateway() == null){
                Log.w(TAG, "REMOTE CONTROL : Can not connect because no gateway on reealm");
            }

            // The socket is attempted only with a stored token, a loaded user and a gateway.
            if(getAccountAccessToken() != null
                    && accountManager.getUser() != null
                    && (webSocketManager.getGateway() != null ))
            {
                if(webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.DISCONNECTED) && !isTryingToConnectToWebSocket){
                    isTryingToConnectToWebSocket = true;

                    // With Bluetooth on, the socket waits 5 s so that the BLE scan below gets a
                    // chance. After the wait it connects only if BLE is still down and the chosen
                    // gateway is still one of the realm's gateways.
                    if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                        Log.d(TAG, "REMOTE CONTROL : Will try to connect to websocket in 5 sec");

                        mHandler.postDelayed(() -> {
                            isTryingToConnectToWebSocket = false;
                            if(!bleMeshManager.isConnected()){
                                if(getGateways().isEmpty()){
                                    Log.d(TAG, "REMOTE CONTROL : Avoid to connect because there is no gateway on the realm");
                                    webSocketManager.setGateway(null);
                                    return;
                                }

                                for(ProvisionedMeshNode gateway : getGateways()){
                                    if(gateway.getUuid().equals(webSocketManager.getGateway().getUuid())){
                                        if (getAccountAccessToken() != null) {
                                            Log.d(TAG, "REMOTE CONTROL : Connecting to webSocket because mesh connection seems to be impossible");
                                            webSocketManager.configureSocket(
                                                    getAccountAccessToken().getAccessToken(),
                                                    httpService.getBackendUrl(),
                                                    accountManager.getUser().email
                                            );
                                            webSocketManager.connectSocket();
                                        } else {
                                            Log.w(TAG, "REMOTE CONTROL : Can not connect to websocket because access token is null");
                                        }

                                        return;
                                    }
                                }

                                Log.d(TAG, "REMOTE CONTROL : Gateway set is not on the realm");

                            } else {
                                Log.d(TAG, "REMOTE CONTROL : Avoid to connect because already connected through mesh");
                            }
                        }, 5000);

                    } else {
                        // With Bluetooth off there is no BLE path, so the socket connects at once.
                        isTryingToConnectToWebSocket = false;
                        Log.d(TAG, "REMOTE CONTROL : Connecting to webSocket because mesh connection seems to be impossible");
                        webSocketManager.configureSocket(
                                getAccountAccessToken().getAccessToken(),
                                httpService.getBackendUrl(),
                                accountManager.getUser().email
                        );
                        webSocketManager.connectSocket();

                    }

                } else {
                    // A socket already connected or connecting is reported as a WEBSOCKET state,
                    // but only while no BLE link or found proxy is pending.
                    if(teltaviaBleMeshControllerCallbacks != null ){
                        if(!bleMeshManager.isConnected() && !foundProxyWhileScanning && !isTryingToConnectToWebSocket){
                            teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                                    new ConnectionStateResult(
                                            webSocketManager.getStatus(),
                                            webSocketManager.getGateway(),
                                            true,
                                            ConnectionStateResult.ConnectionType.WEBSOCKET
                                    )
                            );
                        }
                    }
                }
            } else {
                // With the prerequisites missing, the socket status is reported with no gateway
                // while BLE is idle.
                if(!bleMeshManager.isConnected() && !isTryingToConnectToNetwork){
                    if(teltaviaBleMeshControllerCallbacks != null) {
                        teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                                new ConnectionStateResult(
                                        webSocketManager.getStatus(),
                                        null,
                                        false,
                                        ConnectionStateResult.ConnectionType.WEBSOCKET
                                )
                        );
                    }
                }
            }
        } else {
            // Passing true closes a connected socket and goes straight to the BLE connection.
            if(webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED)){
                webSocketManager.disconnectSocket();
            }
        }

        // The BLE part requires the adapter to be on.
        if(bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON){
            Log.w(TAG, "REMOTE CONTROL : Can not connect Bluetooth is off");
            return;
        }

        // A second call while a scan is pending only reports CONNECTING.
        if(isTryingToConnectToNetwork){
            Log.w(TAG, "REMOTE CONTROL : Avoid to connect to mesh because already trying to connect");
            teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                    new ConnectionStateResult(
                            ConnectionStateResult.ConnectionStates.CONNECTING,
                            "",
                            false,
                            ConnectionStateResult.ConnectionType.BLE));
            return;
        }

        Log.v(TAG, "Connection state : " + bleMeshManager.getConnectionState());
        teltaviaBleMeshControllerCallbacks.onLogMessage( new LioLog(LioLog.LogLevel.INFO, "connectToNetwork :: Connection state : " + bleMeshManager.getConnectionState()));
        // A non-proxy link is dropped, and the method runs again without closing the socket.
        if (bleMeshManager.isConnected() && !bleMeshManager.isDeviceProxy()) {
            // We are connected to a device but not as a proxy.
            // We will disconnect and reconnect to the network.
            teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                    new ConnectionStateResult(
                                ConnectionStateResult.ConnectionStates.DISCONNECTING,
                                bleMeshManager.getConnectedDevice(),
                                false,
                            ConnectionStateResult.ConnectionType.BLE));

            bleMeshManager.disconnect().done(device -> {
                connectToNetwork();
            }).enqueue();
            return;

        } else if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) {
            if(teltaviaBleMeshControllerCallbacks != null) {
                teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                        new ConnectionStateResult(
                                ConnectionStateResult.ConnectionStates.CONNECTED,
                                bleMeshManager.getConnectedDevice(),
                                true,
                                ConnectionStateResult.ConnectionType.BLE,
                                getLioDeviceFromExtendedBluetoothDevice(bleMeshManager.getConnectedDevice()).getUuid().toLowerCase()
                        )
                );
            }
            return;

        }
        // If we are trying to provision scanning should be already running.
        if (scannerManager.getScanningType() != null && scannerManager.getScanningType().equals(BleMeshManager.MESH_PROVISIONING_UUID) && scannerManager.isScanning()) {
            Log.v(TAG, "Avoid to connect because scanning provisioning");
            teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                    new ConnectionStateResult(
                            ConnectionStateResult.ConnectionStates.SCANNING,
                            "",
                            false,
                            ConnectionStateResult.ConnectionType.BLE));
            return;
        }

        // scan and connect to proxy
        if(scannerManager.isScanning()){
            scannerManager.stopScan();
        }

        // Timeline: the flag is set now, the proxy scan starts and SCANNING is reported 1 s later,
        // and 15 s after that a missing proxy stops the scan. The timeout error is reported unless
        // the socket is connected or connecting.
        isTryingToConnectToNetwork = true;
        // We are scanning to connect to a mesh device.
        mHandler.postDelayed(()->{
            scannerManager.startScan(BleMeshManager.MESH_PROXY_UUID);

            teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                    new ConnectionStateResult(
                            ConnectionStateResult.ConnectionStates.SCANNING,
                            "",
                            false,
                            ConnectionStateResult.ConnectionType.BLE));

            mHandler.postDelayed(()->{
                if (!foundProxyWhileScanning && isTryingToConnectToNetwork) {
                    scannerManager.stopScan();
                    if(teltaviaBleMeshControllerCallbacks != null
                        && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED)
                        && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTING)
                    ) {
                        teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                                new ConnectionStateResult(
                                        ConnectionStateResult.ConnectionStates.ERROR,
                                        "timeout",
                                        true,
                                        ConnectionStateResult.ConnectionType.BLE));
                    }

                    isTryingToConnectToNetwork = false;
                }

                foundProxyWhileScanning = false;
            }, 15000);
        }, 1000);
    }

    /**
     * Target and firmware URL change only while no DFU runs.
     */
    public void setDfuSettings(String firmwareUrl, String deviceMacAddress){
        if(dfuManager.getStatus().getState() == DfuStateResult.DfuState.NONE){
            dfuManager.setImageUrl(firmwareUrl);
            dfuManager.setDeviceMacAddress(deviceMacAddress);
        }
    }

    /**
     * Same lookup as the device-based isLpn, matched by node UUID instead of address.
     */
    public boolean isLpn(ProvisionedMeshNode node){
        for(LioDevice device : getNodes()){
            if(device.getUuid().equals(node.getUuid())){
                LioModels.LioModel lioModel = lioModels.getModelById(device.getDis().getSerialNumberData().getReferenceId());
                if(lioModel != null){
                    return lioModel.isLpn;
                }
            }
        }

        return false;
    }

    /**
     * Health Status Model callbacks
     **/

    @Override
    public void onHealthStatusReceived(ProvisionedMeshNode node, HealthFaultStatus healthFaultStatus) {
        // Fault statuses are reported on element 0, like current health.
        if(teltaviaBleMeshControllerCallbacks != null){
            teltaviaBleMeshControllerCallbacks.onFeatureHealthStatusReceived(
                    new FeatureHealthStatus(
                            node.getUuid(),
                            0,
                            healthFaultStatus.getTestId(),
                            healthFaultStatus.getCompanyId(),
                            healthFaultStatus.getFaultArray()
                    ));
        }
    }

    /**
     * WebSocketServiceCallbacks callbacks
     **/

    @Override
    public void onMessageReceived(Object payload, String message, String nodeUuid) {
        // Property get, set and adjust replies all become property statuses. The node is null when
        // the UUID is unknown.
        ProvisionedMeshNode receiverNode = meshManagerApi.getMeshNetwork().getNode(nodeUuid);

        if(WebSocketMessageType.MessageType.FEATURE_PROPERTY_GET.getType().equals(message)){
            teltaviaBleMeshControllerCallbacks.onFeaturePropertyStatusReceived(receiverNode , ((FeaturePropertyStatus) payload));
            return;
        }

        if(WebSocketMessageType.MessageType.FEATURE_PROPERTY_SET.getType().equals(message)){
            teltaviaBleMeshControllerCallbacks.onFeaturePropertyStatusReceived(receiverNode , ((FeaturePropertyStatus) payload));
            return;
        }

        if(WebSocketMessageType.MessageType.FEATURE_PROPERTY_ADJUST.getType().equals(message)){
            teltaviaBleMeshControllerCallbacks.onFeaturePropertyStatusReceived(receiverNode , ((FeaturePropertyStatus) payload));
            return;
        }
    }

    @Override
    public void onMessageReceived(Object payload, String message, String nodeUuid, Integer elementAddress) {
        // Heater set replies are reported with the heater controller feature id, not looked up
        // from the model.
        if(WebSocketMessageType.MessageType.FEATURE_HEATER_SET.getType().equals(message)){
            teltaviaBleMeshControllerCallbacks.onFeatureHeaterStatusReceived(((HeaterStatus) payload), nodeUuid, elementAddress, LioFeatures.LioFeaturesEnum.FEATURE_TYPE_HEATER_CONTROLLER.getId());
        }
    }

    /** End : web socket service callbacks */

    public void unsubscribeFromGroup(String nodeUuid, int address, int modelIdentifier, int groupAddress) {
        // Node and group must exist; the address and model id are passed to the manager.
        ProvisionedMeshNode receiverNode = meshManagerApi.getMeshNetwork().getNode(nodeUuid);
        if (receiverNode == null) {
            Log.e(TAG, "Emitter node or receiver node is not in the database");
            if(teltaviaBleMeshControllerCallbacks != null) {
                teltaviaBleMeshControllerCallbacks.onUnsubscribeToGroupError("Bad node uuid");
            }
            return;
        }
        Group group = meshManagerApi.getMeshNetwork().getGroup(groupAddress);
        if (group == null) {
            Log.e(TAG, "Group with this address does not exist");
            if(teltaviaBleMeshControllerCallbacks != null) {
                teltaviaBleMeshControllerCallbacks.onUnsubscribeToGroupError("Group with this address does not exist");
            }
            return;
        }

        meshCommunicationManager.unsubscribeFromGroup(receiverNode, address, modelIdentifier, group);
    }

    public void publishToGroup(String nodeUuid, Integer modelId, Integer groupAddress) {
        LioDevice receiverLioDevice = this.getNode(nodeUuid);
        ProvisionedMeshNode receiverNode = meshManagerApi.getMeshNetwork().getNode(nodeUuid);

        // Checks the node in the database and in the network, then the group. A missing group is
        // reported with the text "No node with this address".
        if (nodeUuid == null || receiverLioDevice == null || receiverNode == null) {
            teltaviaBleMeshControllerCallbacks.onPublishToGroupError("No node with this uuid");
            return;
        }

        Group group = meshManagerApi.getMeshNetwork().getGroup(groupAddress);
        if (group == null) {
            teltaviaBleMeshControllerCallbacks.onPublishToGroupError("No node with this address");
            return;
        }

        meshCommunicationManager.publishToGroup(receiverNode, modelId, group);
    }

    public void subscribeToGroup(String receiverUuid, Integer address, Integer groupAddress) {
        // Same checks as unsubscribeFromGroup, then the subscription is sent.
        ProvisionedMeshNode receiverNode = meshManagerApi.getMeshNetwork().getNode(receiverUuid);
        if (receiverNode == null) {
            Log.e(TAG, "Emitter node or receiver node is not in the database");
            if(teltaviaBleMeshControllerCallbacks != null) {
                teltaviaBleMeshControllerCallbacks.onSubscribeToGroupError("Bad node uuid");
            }
            return;
        }
        Group group = meshManagerApi.getMeshNetwork().getGroup(groupAddress);
        if (group == null) {
            Log.e(TAG, "Group with this address does not exist");
            if(teltaviaBleMeshControllerCallbacks != null) {
                teltaviaBleMeshControllerCallbacks.onSubscribeToGroupError("Group with this address does not exist");
            }
            return;
        }

        meshCommunicationManager.subscribeToGroup(receiverNode, address, group);
    }

    @Override
    public void onConfigModelAppStatusReceived(ConfigModelAppStatus configModelAppStatus) {

    }

    /**
     * Each network change sends the full exported network JSON to the listener.
     */
    @Override
    public void onNetworkUpdated(MeshNetwork meshNetwork) {
        if (teltaviaBleMeshControllerCallbacks != null)
            teltaviaBleMeshControllerCallbacks.onNetworkUpdated(meshManagerApi.exportMeshNetwork());
    }
}
