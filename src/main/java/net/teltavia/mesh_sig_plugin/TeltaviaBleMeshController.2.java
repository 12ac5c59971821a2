package net.teltavia.mesh_sig_plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.teltavia.mesh_sig_plugin.database.DISModel;
import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.database.LioDeviceFeaturePropertyModel;
import net.teltavia.mesh_sig_plugin.database.LioDeviceModel;
import net.teltavia.mesh_sig_plugin.database.LioEHBindingModel;
import net.teltavia.mesh_sig_plugin.database.LioEHDeviceModel;
import net.teltavia.mesh_sig_plugin.database.LioFeatureBindingModel;
import net.teltavia.mesh_sig_plugin.database.LioRealmDeviceModel;
import net.teltavia.mesh_sig_plugin.database.LioRealmModel;
import net.teltavia.mesh_sig_plugin.database.LioUserModel;
import net.teltavia.mesh_sig_plugin.iothub.IotHubRealm;
import net.teltavia.mesh_sig_plugin.iothub.IotHubService;
import net.teltavia.mesh_sig_plugin.iothub.IotHubServiceCallbacks;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketManager;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketServiceCallbacks;
import net.teltavia.mesh_sig_plugin.models.LioEHDevice;

import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.mesh.AllocatedGroupRange;
import no.nordicsemi.android.mesh.AllocatedSceneRange;
import no.nordicsemi.android.mesh.AllocatedUnicastRange;
import no.nordicsemi.android.mesh.Group;
import no.nordicsemi.android.mesh.MeshManagerApi;
import no.nordicsemi.android.mesh.MeshManagerCallbacks;
import no.nordicsemi.android.mesh.MeshNetwork;
import no.nordicsemi.android.mesh.Provisioner;
import no.nordicsemi.android.mesh.Scene;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

/**
 * Single receiver for the callbacks of every manager it owns, forwarding results through
 * teltaviaBleMeshControllerCallbacks.
 */
public class TeltaviaBleMeshController implements BleMeshManagerCallbacks, MeshManagerCallbacks,
        ScannerManagerCallbacks, ProvisioningManagerCallbacks, MeshCommunicationManagerCallbacks,
        AccountManagerCallbacks, IotHubServiceCallbacks, DfuManagerCallbacks, WebSocketServiceCallbacks {

    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    private TeltaviaBleMeshControllerCallbacks teltaviaBleMeshControllerCallbacks;

    private final MeshManagerApi meshManagerApi;
    private final BleMeshManager bleMeshManager;
    private final FileManager fileManager;
    private final ScannerManager scannerManager;
    private final ProvisioningManager provisioningManager;
    private final MeshCommunicationManager meshCommunicationManager;
    private final AccountManager accountManager;
    private final IotHubService iotHubService;
    private final WebSocketManager webSocketManager;
    private final DfuManager dfuManager;
    private final SharedPreferences sharedPreferences;
    private DatabaseManager databaseManager;
    BluetoothAdapter bluetoothAdapter;

    /**
     * The no-argument Handler runs the delayed scan and timeout on the looper of the thread that
     * built this controller.
     */
    private final Handler mHandler = new Handler();

    private ExtendedBluetoothDevice connectingDevice;
    private String creatingNewRealm;
    private boolean isTryingToConnectToNetwork = false;
    private boolean foundProxyWhileScanning = false;

    private boolean isConfiguringFeature = false;

    public boolean configureCurrentProvisioner(final Integer provisionerSlot, String provisionerUUID,
                                               final Integer unicastRangeLowAddress, final Integer unicastRangeHighAddress,
                                               final Integer groupRangeLowAddress, final Integer groupRangeHighAddress,
                                               final Integer sceneRangeFirstAddress, final Integer sceneRangeLastAddress,
                                               final String valueLSB) {
        boolean ret = selectProvisionerFromUuid(provisionerUUID);

        for (Provisioner provisioner : meshManagerApi.getMeshNetwork().getProvisioners()) {
            // Each provisioner needs at least one unicast, scene and group range, since the first
            // of each is read for logging.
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
            Provisioner provisionerToRemove = null;
            for (Provisioner provisioner : meshManagerApi.getMeshNetwork().getProvisioners()) {
                if (provisioner.getProvisionerUuid().equalsIgnoreCase(provisionerUUID)) {
                    Log.w(TAG, "REALM MANAGEMENT : Provisioner with uuid " + provisionerUUID + " already exists on network with unicast address : " + provisioner.getAllocatedUnicastRanges().toString());
                    List<AllocatedUnicastRange> newUnicast = new ArrayList<>();
                    newUnicast.add(new AllocatedUnicastRange(unicastRangeLowAddress, unicastRangeHighAddress));
                    // Any overlap with the requested unicast range counts as already configured,
                    // so a partly overlapping range is kept as it is.
                    if (!provisioner.hasOverlappingUnicastRanges(newUnicast)) {
                        Log.w(TAG, "REALM MANAGEMENT : Provisioner exists but with other unicast address, need to configure it");
                        ret = false;
                        provisionerToRemove = provisioner;
                    }
                }
            }
            // An existing provisioner whose range overlaps is reused as is, and nothing is saved.
            if (ret) {
                // Nothing to do, already created
                return true;
            } else {
                // Remove the provisioner with the same uuid so that we can create new one with new other unicast address
                try {
                    // A failed removal is only logged; creation continues anyway.
                    meshManagerApi.getMeshNetwork().removeProvisioner(provisionerToRemove);
                } catch (Exception ex) {
                    Log.e(TAG, "REALM MANAGEMENT : Error removing already known provisioner : " + ex);
                }
            }
        }


        // Create the provisioner with the requested ranges

        Log.v(TAG, "REALM MANAGEMENT : Creating provisioner...");

        // Every range argument must be non-null, as each is dereferenced here.
        Log.w(TAG, "REALM MANAGEMENT : Trying to configure the same with unicast : [" + unicastRangeLowAddress.toString() + "," + unicastRangeHighAddress.toString() + "]" + ", scene : [" + sceneRangeFirstAddress.toString() + "," + sceneRangeLastAddress.toString() + "]" + ", group : [" + groupRangeLowAddress.toString() + "," + groupRangeHighAddress.toString() + "]");

        clearUnsuedDefaultProvisioner();

        // Created with empty range lists; the branches below handle both an empty and a pre-filled
        // list.
        final Provisioner newProvisioner = new Provisioner(provisionerUUID, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), meshManagerApi.getMeshNetwork().getMeshUUID());

        final List<AllocatedUnicastRange> unicastRangeList = new ArrayList<>(newProvisioner.getAllocatedUnicastRanges());
        final List<AllocatedGroupRange> provisionerGcastRanges = new ArrayList<>(newProvisioner.getAllocatedGroupRanges());
        final List<AllocatedSceneRange> provisionerAllocatedSceneRanges = new ArrayList<>(newProvisioner.getAllocatedSceneRanges());
        if (!unicastRangeList.isEmpty()) {
            AllocatedUnicastRange firstAllocatedUnicastRange = unicastRangeList.get(0);
            firstAllocatedUnicastRange.setLowAddress(unicastRangeLowAddress);
            firstAllocatedUnicastRange.setHighAddress(unicastRangeHighAddress);
        } else {
            unicastRangeList.add(new AllocatedUnicastRange(unicastRangeLowAddress, unicastRangeHighAddress));
        }
        if (!provisionerGcastRanges.isEmpty()) {
            AllocatedGroupRange firstAllocatedGroupRange = provisionerGcastRanges.get(0);
            firstAllocatedGroupRange.setLowAddress(groupRangeLowAddress);
            firstAllocatedGroupRange.setHighAddress(groupRangeHighAddress);
        } else {
            provisionerGcastRanges.add(new AllocatedGroupRange(groupRangeLowAddress, groupRangeHighAddress));
        }
        if (!provisionerAllocatedSceneRanges.isEmpty()) {
            AllocatedSceneRange firstAllocatedSceneRange = provisionerAllocatedSceneRanges.get(0);
            firstAllocatedSceneRange.setFirstScene(sceneRangeFirstAddress);
            firstAllocatedSceneRange.setLastScene(sceneRangeLastAddress);
        } else {
            provisionerAllocatedSceneRanges.add(new AllocatedSceneRange(sceneRangeFirstAddress, sceneRangeLastAddress));
        }
        newProvisioner.setAllocatedUnicastRanges(unicastRangeList);
        // The provisioner takes the low end of its unicast range, e.g. range [1, 100] gives
        // address 1.
        newProvisioner.setProvisionerAddress(unicastRangeLowAddress);
        newProvisioner.setAllocatedGroupRanges(provisionerGcastRanges);
        newProvisioner.setAllocatedSceneRanges(provisionerAllocatedSceneRanges);
        newProvisioner.setProvisionerUuid(provisionerUUID);
        // E.g. mesh name "Home" and slot 2 give "Home_provisioner_slot2".
        newProvisioner.setProvisionerName(meshManagerApi.getMeshNetwork().getMeshName() + "_provisioner_slot" + provisionerSlot.toString());

        // Add then select; if either throws, false is returned and nothing is saved.
        try {
            meshManagerApi.getMeshNetwork().addProvisioner(newProvisioner);
            meshManagerApi.getMeshNetwork().selectProvisioner(newProvisioner);
        } catch (Exception ex) {
            Log.e(TAG, "REALM MANAGEMENT : Error configuring provisioner : " + ex);
            return false;
        }

        Log.i(TAG, "REALM MANAGEMENT : Provisioner created");

        saveCurrentRealmNetwork();

        // Exports the network and imports that JSON again, so the API reloads it with the new
        // provisioner in place.
        meshManagerApi.importMeshNetworkJson(meshManagerApi.exportMeshNetwork());

        return true;
    }

    public void configureFeature(String nodeUuid, int featureIndex, Boolean enableFeature) {
        ProvisionedMeshNode parentNode = meshManagerApi.getMeshNetwork().getNode(nodeUuid);
        // A feature lives at the node's unicast address plus its index, e.g. unicast 0x0010 and
        // index 2 give element 0x0012.
        if (parentNode == null || !parentNode.getElements().containsKey(parentNode.getUnicastAddress() + featureIndex)) {
            teltaviaBleMeshControllerCallbacks.onFeatureConfigureError("No feature corresponding to feature index " + featureIndex + " in product " + nodeUuid);
            return;
        }

        // Set before either path so the resulting callback is seen as part of a feature
        // configuration.
        isConfiguringFeature = true;

        // A null flag means enable; disabling sends nothing and goes straight to the enabled
        // callback.
        if (enableFeature == null || enableFeature) {
            meshCommunicationManager.enableFeature(parentNode, featureIndex);
        } else {
            onFeatureEnabled(parentNode, featureIndex);
        }
    }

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

        // Configuration needs a live proxy connection; a configuration already running is not
        // queued, the call just returns false.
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

    public void connect(@Nullable String macAddress) {
        Log.v(TAG, "-------- FLAG STATES -------");
        Log.v(TAG, "bleMeshManager.isConnected(): " + bleMeshManager.isConnected());
        Log.v(TAG, "scannerManager.isScanning(): " + scannerManager.isScanning());

        // Any pending or running configuration is dropped whenever a new connection is started.
        provisioningManager.setWaitingToConfigure("");
        provisioningManager.setConfiguring(false);

        // When connected, this disconnects and calls itself again once the disconnect completes,
        // so the new connection starts later, not in this call.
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

        if (macAddress == null || (macAddress.isEmpty() && teltaviaBleMeshControllerCallbacks != null)) {
            teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(new ConnectionStateResult(ConnectionStateResult.ConnectionStates.ERROR, "No mac address provided", false, ConnectionStateResult.ConnectionType.BLE));
            return;
        }

        // A device not found among scanned results is built from the adapter by address, and
        // connectingDevice is then null.
        final ExtendedBluetoothDevice device = scannerManager.getScannedDevices().get(macAddress);
        connectingDevice = device;
        final BluetoothDevice d = device == null ? bluetoothAdapter.getRemoteDevice(macAddress) : device.getDevice();
        bleMeshManager.connectToDevice(d);
    }

    public void connectToNetwork() {
        connectToNetwork(false);
    }

    public void connectToProxy(String proxyUuid) {
        // Set true just before scanning; while it is true further calls are ignored.
        if (isTryingToConnectToNetwork) {
            return;
        }

        Log.v(TAG, "Connection state : " + bleMeshManager.getConnectionState());

        // No proxy connection is made while a firmware update is in progress.
        if(dfuManager.getStatus().getState() != DfuStateResult.DfuState.NONE && dfuManager.getStatus().getState()!= DfuStateResult.DfuState.COMPLETED){
            Log.v(TAG, "Avoid to connect because updating device");
            return;
        }

        // Same disconnect-then-retry pattern as connect.
        if (bleMeshManager.isConnected()) {
            bleMeshManager.disconnect().done(device -> {
                connectToProxy(proxyUuid);
            }).enqueue();
            return;
        }

        // A scan for unprovisioned devices is left running; any other scan is stopped so the proxy
        // scan can start.
        if (scannerManager.getScanningType() != null && scannerManager.getScanningType().equals(BleMeshManager.MESH_PROVISIONING_UUID) && scannerManager.isScanning()) {
            Log.v(TAG, "Avoid to connect because scanning provisioning");
            return;
        } else if (scannerManager.isScanning()) {
            scannerManager.stopScan();
        }

        scannerManager.setProxyToConnect(proxyUuid);
        isTryingToConnectToNetwork = true;
        // The scan starts 1 s after this call and the timeout check runs 15 s after the scan
        // starts, so an unanswered attempt is reported about 16 s after the call.
        mHandler.postDelayed(() -> {
            scannerManager.startScan(BleMeshManager.MESH_PROXY_UUID);
            mHandler.postDelayed(() -> {
                // The timeout fires only if no proxy was seen and a target is still set, and it is
                // reported only while the web socket is not connected, so an open remote link
                // hides the BLE timeout.
                if (!foundProxyWhileScanning && !scannerManager.getProxyToConnect().isEmpty()) {
                    scannerManager.stopScan();
                    scannerManager.setProxyToConnect("");
                    if (teltaviaBleMeshControllerCallbacks != null && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED)) {
                        teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(new ConnectionStateResult(ConnectionStateResult.ConnectionStates.ERROR, "timeout", false, ConnectionStateResult.ConnectionType.BLE));
                    }
                }
                // Cleared on every timeout pass so the next attempt starts with no proxy found.
                foundProxyWhileScanning = false;
            }, 15000);
        }, 1000);
    }

    public LioEHDevice createEHDevice(String macAdress, String EHDeviceCustomName, String EHDeviceCustomDescription) {
        databaseManager.lioEHDevices().create(new LioEHDeviceModel(macAdress, getCurrentRealmUuid(), EHDeviceCustomName, EHDeviceCustomDescription));
        teltaviaBleMeshControllerCallbacks.onEhDevicesListUpdated(getEHDevices());
        return new LioEHDevice(macAdress, getCurrentRealmUuid(), EHDeviceCustomName, EHDeviceCustomDescription);
    }

    public Group createGroup(@NonNull final String groupName) {
        Provisioner selectedProvisioner = meshManagerApi.getMeshNetwork().getSelectedProvisioner();
        // Uses the selected provisioner's allocated group range; null when the network returns no
        // group.
        Group g = meshManagerApi.getMeshNetwork().createGroup(selectedProvisioner, groupName);
        if (g != null) {
            meshManagerApi.getMeshNetwork().addGroup(g);
            return g;
        }
        return null;
    }

    public void createIotHubRealm(String uuid, String displayName) {
        // A null uuid is ignored silently; a realm already known to the hub is not created again.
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

        // Bindings can only be created for a realm the server already knows; every failure goes
        // through onCreateRealmBindingsError.
        if (!iotHubRealm.getIothubKnown()) {
            Log.v(TAG, "Realm is not known by the server");
            onCreateRealmBindingsError(new Exception("Realm is not known by the server"));
            return;
        }

        iotHubService.createRealmBindings(iotHubRealm);
    }

    public void createRealm(String networkName) {
        // Only one realm creation at a time; the pending name is held in creatingNewRealm.
        if (creatingNewRealm != null) {
            return;
        }

        // The current realm is saved first, since creating a mesh network replaces the loaded one.
        saveCurrentRealmNetwork();

        creatingNewRealm = networkName;

        try {
            meshManagerApi.createMeshNetwork();
        } catch (Exception ex) {
            Log.w(TAG, "Error on resetting Mesh network when create Realm");
        }
    }

    public Scene createScene(final String sceneName) {
        final Provisioner selectedProvisioner = meshManagerApi.getMeshNetwork().getSelectedProvisioner();
        // Uses the selected provisioner's scene range; the network file is rewritten only when a
        // scene was added.
        final Scene s = meshManagerApi.getMeshNetwork().createScene(selectedProvisioner, sceneName);
        if (s != null) {
            meshManagerApi.getMeshNetwork().addScene(s);
            fileManager.writeNetworkToFile(meshManagerApi);
            return s;
        }
        return null;
    }

    public void createUser(String email, String firstName, String lastName, String company, String responsible, String phone, String password, String language, Integer maxGroup) {
        accountManager.createUser(
                email,
                firstName,
                lastName,
                company,
                responsible != null && !responsible.isEmpty() ? responsible : null,
                phone != null && !phone.isEmpty() ? phone : null,
                password != null && !password.isEmpty() ? password : "",
                language != null && !language.isEmpty() ? language : "ENGLISH",
                maxGroup
        );
    }

    public boolean deleteEHDevice(String macAdress) {
        if (this.getEHDevice(macAdress) == null) {
            Log.v(TAG, "No EH device with this mac address");
            return false;
        }

        databaseManager.lioEHDevices().delete(databaseManager.lioEHDevices().getOne(new String[]{macAdress}));

        // Bindings match the MAC address case-insensitively.
        for (LioEHBindingModel lioEHBinding : databaseManager.lioEHBindings().getAll()) {
            if (lioEHBinding.getMacAddress().equalsIgnoreCase(macAdress)) {
                databaseManager.lioEHBindings().delete(lioEHBinding);
            }
        }


        teltaviaBleMeshControllerCallbacks.onEhDevicesListUpdated(getEHDevices());

        return true;
    }

    public boolean deleteGroup(int groupAddress) {
        // Throws if no mesh network is loaded.
        Group group = Objects.requireNonNull(meshManagerApi.getMeshNetwork()).getGroup(groupAddress);
        if (group == null) return false;
        boolean deleted = meshManagerApi.getMeshNetwork().removeGroup(group);
        return deleted;
    }

    public boolean deleteNode(String uuid) {
        ProvisionedMeshNode meshNode = meshManagerApi.getMeshNetwork().getNode(uuid);

        boolean res = false;
        if (meshNode != null)
            res = meshManagerApi.getMeshNetwork().deleteNode(meshNode);

        // Local records are removed even when the mesh has no such node; the return value only
        // reflects the mesh deletion.
        deleteLocalNode(uuid);

        // Compared case-insensitively so the gateway is cleared whatever case the uuid was given
        // in.
        if (webSocketManager.getGateway() != null && webSocketManager.getGateway().getUuid().toLowerCase().equals(uuid.toLowerCase())) {
            webSocketManager.setGateway(null);
        }

        return res;
    }

    public boolean deleteRealm(String uuid) {
        LioRealmModel lioRealm = databaseManager.lioRealms().getOne(new String[]{String.valueOf(uuid)});
        if (lioRealm != null) {

            // Dependent records go first: feature bindings, then for each device its DIS, EH
            // bindings and feature properties before the device itself.
            for (LioFeatureBindingModel featureBindingModel : databaseManager.featureBindings().getAll()) {
                if (featureBindingModel.getRealmUuid().equals(uuid)) {
                    databaseManager.featureBindings().delete(featureBindingModel);
                }
            }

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

            for (LioEHDeviceModel lioEHDevice : databaseManager.lioEHDevices().getAll()) {
                for (LioEHBindingModel lioBinding : databaseManager.lioEHBindings().getAll()) {
                    if (lioBinding.getMacAddress().equalsIgnoreCase(lioEHDevice.getMacAddress())) {
                        databaseManager.lioEHBindings().delete(lioBinding);
                    }
                }
                if (lioEHDevice.getRealmUuid().equals(uuid)) {
                    databaseManager.lioEHDevices().delete(lioEHDevice);
                }
            }

            for (LioRealmDeviceModel lioRealmDeviceModel : databaseManager.lioRealmDevices().getAll()) {
                if (lioRealmDeviceModel.getRealmUuid().equals(uuid)) {
                    databaseManager.lioRealmDevices().delete(lioRealmDeviceModel);
                }
            }

            databaseManager.lioRealms().delete(lioRealm);


            // No realm is current until one is chosen below.
            sharedPreferences.edit().putString("currentRealmUuid", null).apply();

            // Keep a handle on the old network before switching realm or resetting, because both
            // replace the loaded network and the old one must still be deleted afterwards.
            MeshNetwork mn = meshManagerApi.getMeshNetwork();

            // With no realm left the mesh network is reset; otherwise the first remaining realm
            // becomes current.
            if (databaseManager.lioRealms().getAll().isEmpty()) {
                meshManagerApi.resetMeshNetwork();
            } else {
                setCurrentRealm(databaseManager.lioRealms().getAll().get(0).getRealmUuid());
            }

            // Both the stored network and its file are removed for the deleted realm.
            meshManagerApi.deleteMeshNetworkFromDb(mn);
            fileManager.deleteNetworkFile(uuid);
            return true;
        } else {
            Log.e(TAG, "No realm associated with this id");
            return false;
        }
    }

    public boolean deleteScene(final int number) {
        Scene scene = meshManagerApi.getMeshNetwork().getScene(number);
        if (scene != null) {
            meshManagerApi.getMeshNetwork().removeScene(scene);
            fileManager.writeNetworkToFile(meshManagerApi);
            return true;
        }
        return false;
    }

    public void deleteUser(String uuid) {
        LioUserModel lioUser = databaseManager.users().getOne(new String[]{String.valueOf(uuid)});
        if (lioUser != null) {
            databaseManager.users().delete(lioUser);
        } else {
            Log.v(TAG, "No user associated with this id");
        }
    }

    public boolean dfuCancel(){
        // Cancel, pause and resume do nothing while no update is active.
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

    public boolean dfuStart(){
        // An update only starts from the idle state, beginning with the file download; the result
        // is always true.
        if(dfuManager.getStatus().getState() == DfuStateResult.DfuState.NONE){
            dfuManager.downloadFile();
        }
        return true;
    }

    public boolean disableBluetooth(){
        // False when there is no adapter, true when Bluetooth is already off, otherwise the result
        // of the disable request.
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
}
