package net.teltavia.mesh_sig_plugin;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.database.LioRealmModel;
import net.teltavia.mesh_sig_plugin.iothub.IotHubService;
import net.teltavia.mesh_sig_plugin.iothub.IotHubServiceCallbacks;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketManager;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketMessageType;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketServiceCallbacks;
import net.teltavia.mesh_sig_plugin.models.LioDevice;
import net.teltavia.mesh_sig_plugin.models.LioFeatures;
import net.teltavia.mesh_sig_plugin.models.LioModels;
import no.nordicsemi.android.mesh.Group;
import no.nordicsemi.android.mesh.MeshManagerApi;
import no.nordicsemi.android.mesh.MeshManagerCallbacks;
import no.nordicsemi.android.mesh.Provisioner;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

/**
 * Controller that implements the callback interfaces of the BLE, mesh, scanner, provisioning,
 * communication, account, IoT hub, DFU and websocket layers. Commands go through a connected BLE
 * proxy when one is available, and otherwise through the websocket or IoT hub.
 */
public class TeltaviaBleMeshController implements BleMeshManagerCallbacks, MeshManagerCallbacks, ScannerManagerCallbacks, ProvisioningManagerCallbacks, MeshCommunicationManagerCallbacks, AccountManagerCallbacks, IotHubServiceCallbacks, DfuManagerCallbacks, WebSocketServiceCallbacks {
    private final String TAG = this.getClass().getSimpleName();
    private final Context context;
    private final MeshManagerApi meshManagerApi;
    private final BleMeshManager bleMeshManager;
    private final FileManager fileManager;
    private final ScannerManager scannerManager;
    private final ProvisioningManager provisioningManager;

    private final MeshCommunicationManager meshCommunicationManager;
    private final IotHubService iotHubService;
    private final WebSocketManager webSocketManager;
    private TeltaviaBleMeshControllerCallbacks teltaviaBleMeshControllerCallbacks;
    private final LioModels lioModels = new LioModels();
    /**
     * This Handler has no explicit Looper, so it binds to the Looper of the thread that builds the
     * controller. Delayed scan restarts run on that thread.
     */
    private final Handler mHandler = new Handler();
    private boolean isTryingToConnectToNetwork = false;
    private boolean isResettingFeature = false;
    private DatabaseManager databaseManager;

    public void provisionNode(String uuid_string) {
        // An empty string is rejected before parsing.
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
        // Both the local device record and the mesh node must exist before anything is sent. Every
        // failure is reported through onPublishToGroupError.
        if (nodeUuid == null || lioDevice == null || provisionedMeshNode == null) {
            teltaviaBleMeshControllerCallbacks.onPublishToGroupError("No node with this uuid");
            return;
        }

        // The model lookup needs the DIS serial number data. Without it, the device cannot be
        // matched to a model.
        if (lioDevice.getDis() == null || lioDevice.getDis().getSerialNumberData() == null) {
            teltaviaBleMeshControllerCallbacks.onPublishToGroupError("Missing DIS for this device");
            return;
        }

        LioModels.LioModel lioModel = lioModels.getModelById(lioDevice.getDis().getSerialNumberData().getReferenceId());
        if (lioModel == null) {
            teltaviaBleMeshControllerCallbacks.onPublishToGroupError("No model for this device");
            return;
        }

        // elementIndex indexes the model's feature array directly. It must lie within that array,
        // and a null entry means no feature is defined at that position.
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

        // The group is resolved by address in the current mesh network. An unknown address stops
        // the publish before anything is sent.
        Group group = this.meshManagerApi.getMeshNetwork().getGroup(groupAddress);
        if (group == null) {
            teltaviaBleMeshControllerCallbacks.onPublishToGroupError("No group with this address");
            return;
        }
        meshCommunicationManager.publishToGroup(provisionedMeshNode, elementIndex, modelIndex, group);
    }

    /**
     * Returns true once the request is issued, not when data arrives. If the id is null or
     * unknown, it returns false and sends nothing.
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

    public void removeDeviceFromRealm(String uuid, String realmUuid) {
        // The realm must exist locally and be known to the IoT hub. Failures are reported through
        // onDeviceRemovedFromRealmError and never reach the server.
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

    public boolean removeProvisionerFromUuid(String uuid) {
        boolean isRemoved = false;
        for (Provisioner provisioner : meshManagerApi.getMeshNetwork().getProvisioners()) {
            if (provisioner.getProvisionerUuid().equalsIgnoreCase(uuid)) {
                isRemoved = meshManagerApi.getMeshNetwork().removeProvisioner(provisioner);
                System.out.println("Delte prov");
            }
        }
        // Persistence and reload only happen when a provisioner was actually removed. The network
        // is written to file first, then the API is reloaded from its own export. The returned
        // value is the result of the last matching removal.
        if (isRemoved) {
            fileManager.writeNetworkToFile(meshManagerApi);
            meshManagerApi.importMeshNetworkJson(meshManagerApi.exportMeshNetwork());
        }
        return isRemoved;
    }

    public void resetFeature(String nodeUuid, int elementAddress) {
        ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(nodeUuid);
        if (node != null) {
            // Element keys are absolute unicast addresses, so elementAddress is an offset from the
            // node's base address. For example, a node at 0x0010 with elementAddress 2 is checked
            // under key 0x0012. If no element has that key, nothing is sent and the flag stays
            // unchanged.
            if (!node.getElements().containsKey(node.getUnicastAddress() + elementAddress)) {
                return;
            }
            // The flag is raised before disableFeature is sent, so any callback triggered by that
            // call already sees a reset in progress.
            isResettingFeature = true;
            this.meshCommunicationManager.disableFeature(node, elementAddress);
        }
    }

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

                    // Models flagged isLpn pass 15 to resetNode, and all others pass 5. A device
                    // without DIS or serial data uses the overload without this value.
                    this.meshCommunicationManager.resetNode(provisionedMeshNode, model.isLpn ? 15 : 5);
                }

            } else {
                Log.v(TAG, "Device not connected");
                // The callbacks object is null-checked here only, because a reset can be requested
                // before a listener is set.
                if (this.teltaviaBleMeshControllerCallbacks != null) {
                    this.teltaviaBleMeshControllerCallbacks.onNodeResetError("not_connected");
                }
            }
        }

        // Pending provisioning configuration is reset whether or not the node was found or the
        // reset was sent.
        if (!this.provisioningManager.isWaitingToConfigure().isEmpty()) {
            this.provisioningManager.resetProvisioning();
        }
    }

    public void scanProxies() {

        // Bluetooth is checked before location. Each failure is reported through onScanError and
        // no scan is started. The callbacks object must already be set here.
        if (!Utils.isBleEnabled()) {
            this.teltaviaBleMeshControllerCallbacks.onScanError(new Exception("Bluetooth needs to be enabled"));
            return;
        }

        if (!Utils.isLocationEnabled(context)) {
            this.teltaviaBleMeshControllerCallbacks.onScanError(new Exception("Location needs to be enabled"));
            return;
        }


        // If a network connection is being attempted, the running scan is stopped and a new proxy
        // scan starts 1000 ms later on mHandler. Otherwise the scan starts immediately.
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
        // If the selected provisioner already matches, the method returns true without selecting
        // again. All comparisons ignore case.
        if (this.meshManagerApi.getMeshNetwork().getSelectedProvisioner() != null)
            if (this.meshManagerApi.getMeshNetwork().getSelectedProvisioner().getMeshUuid().equalsIgnoreCase(uuid)) {
                Log.v(TAG, "REALM MANAGEMENT : provisioner with uuid : " + uuid + " found");
                return true;
            }

        // Only the first provisioner with a matching UUID is selected.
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

    public void sendBatteryGet(String uuid) {
        // A null UUID or an unknown node is only logged, and nothing is sent.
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

        // A command needs either a connected BLE proxy or a websocket in the CONNECTED state. When
        // both are available, the BLE path is used.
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
        }
    }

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

        // Over BLE the request goes straight to the node. Otherwise the state is fetched through
        // the IoT hub with the FEATURE_CHIME_GET message type.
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
            this.meshCommunicationManager.sendFeatureChimeSet(node, elementIndex, on, loudNess, selection, duration, commandResultCallbacks);
        } else {
            // The websocket payload uses the keys onOff, melodyId and duration. These carry on,
            // selection and duration.
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("onOff", on);
            parameters.put("melodyId", selection); //selection
            parameters.put("duration", duration); //duration
            this.webSocketManager.send(node, elementIndex, parameters, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_CHIME_SET);
        }
    }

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

        // The element index is taken from the model's feature list, which is looked up through the
        // DIS reference id.
        LioModels.LioFeatureReference[] featureReferences = this.lioModels.getModelById(
                lioDevice.getDis().getSerialNumberData().getReferenceId()).features;

        // -1 marks "no energy metering feature found". The element index comes from the first
        // feature reference whose feature id matches energy metering, not from the caller.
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
            // Over the websocket the reading is requested as a FEATURE_SENSOR_GET message with no
            // parameters.
            this.webSocketManager.send(node, elementIndex, null, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_SENSOR_GET);
        }
    }

    /**
     * Both the UUID and the MAC must be given. Unlike the other feature commands, this one is
     * always handed to the mesh layer.
     */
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

        // The MAC string is converted from hex to bytes before it is passed on.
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
        // The MAC and security key are hex strings and are converted to bytes. The binding list is
        // converted to a byte array as well.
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

        // The heater state is read over BLE when a proxy is connected, and through the IoT hub
        // otherwise.
        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) {
            this.meshCommunicationManager.sendFeatureHeaterGet(node, elementIndex, commandResultCallbacks);
        } else {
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

            // The settings byte is split into separate websocket fields: the low nibble is
            // "setting", bit 4 is load_shedding, bit 5 is derogation_t, bit 6 is program and bit 7
            // is derogation_p. For example, 0x53 (0101 0011) gives setting 3, load_shedding 1,
            // derogation_t 0, program 1 and derogation_p 0.
            parameters.put("setting", settings & 0x0F);
            parameters.put("load_shedding", (settings & 0x10) >> 4);
            // A value of -1 for remaining time, regulation type or regulation value is sent as 0
            // over the websocket. Over BLE these values are passed through unchanged.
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

        // The BLE path addresses the node directly. The fallback asks the IoT hub for the state
        // using the node's own UUID.
        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy()) {
            this.meshCommunicationManager.sendFeatureLevelGet(node, elementIndex, commandResultCallbacks);
        } else {
            this.iotHubService.getState(node.getUuid(), elementIndex, WebSocketMessageType.MessageType.FEATURE_LEVEL_GET, commandResultCallbacks);
        }
    }
}
