package net.teltavia.mesh_sig_plugin;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.teltavia.mesh_sig_plugin.database.AccountAccessTokenModel;
import net.teltavia.mesh_sig_plugin.database.DISModel;
import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.database.LioDeviceFeaturePropertyModel;
import net.teltavia.mesh_sig_plugin.database.LioDeviceModel;
import net.teltavia.mesh_sig_plugin.database.LioEHBindingModel;
import net.teltavia.mesh_sig_plugin.database.LioEHDeviceModel;
import net.teltavia.mesh_sig_plugin.database.LioFeatureBindingModel;
import net.teltavia.mesh_sig_plugin.database.LioRealmModel;
import net.teltavia.mesh_sig_plugin.iothub.IotHubRealm;
import net.teltavia.mesh_sig_plugin.iothub.IotHubService;
import net.teltavia.mesh_sig_plugin.iothub.IotHubServiceCallbacks;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketManager;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketMessageType;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketServiceCallbacks;
import net.teltavia.mesh_sig_plugin.models.AccountAccessToken;
import net.teltavia.mesh_sig_plugin.models.DIS;
import net.teltavia.mesh_sig_plugin.models.LioDevice;
import net.teltavia.mesh_sig_plugin.models.LioEHBinding;
import net.teltavia.mesh_sig_plugin.models.LioEHDevice;
import net.teltavia.mesh_sig_plugin.models.LioFeatureBinding;
import net.teltavia.mesh_sig_plugin.models.LioFeatures;
import net.teltavia.mesh_sig_plugin.models.LioModels;
import net.teltavia.mesh_sig_plugin.models.SerialNumberData;
import no.nordicsemi.android.mesh.Group;
import no.nordicsemi.android.mesh.MeshManagerApi;
import no.nordicsemi.android.mesh.MeshManagerCallbacks;
import no.nordicsemi.android.mesh.MeshNetwork;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;
import no.nordicsemi.android.mesh.transport.ProxyConfigSetFilterType;
import no.nordicsemi.android.mesh.utils.ProxyFilterType;

/**
 * Central controller that receives callbacks from the BLE, mesh, scanner, provisioning, account,
 * IoT hub, DFU and websocket managers and combines the mesh network with the local database.
 */
public class TeltaviaBleMeshController implements BleMeshManagerCallbacks, MeshManagerCallbacks, ScannerManagerCallbacks,
        ProvisioningManagerCallbacks, MeshCommunicationManagerCallbacks, AccountManagerCallbacks,
        IotHubServiceCallbacks, DfuManagerCallbacks, WebSocketServiceCallbacks {

    /**
     * The tag comes from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    private final LioModels lioModels = new LioModels();

    /**
     * Cleared whenever a connected proxy is disconnected through disconnectFromNetwork.
     */
    private boolean foundProxyWhileScanning = false;

    private final MeshManagerApi meshManagerApi;
    private final BleMeshManager bleMeshManager;
    private final FileManager fileManager;
    private final MeshCommunicationManager meshCommunicationManager;
    private final AccountManager accountManager;
    private final IotHubService iotHubService;
    private final WebSocketManager webSocketManager;
    private DatabaseManager databaseManager;
    BluetoothAdapter bluetoothAdapter;

    public void disableProxyFilter() {
        // Filter type 0 is an inclusion (white) list
        ProxyConfigSetFilterType filterType = new ProxyConfigSetFilterType(new ProxyFilterType(0));
        // Destination 0 is the unassigned mesh address, which proxy configuration messages are
        // addressed to.
        meshManagerApi.createMeshPdu(0, filterType);
    }

    public boolean disconnectFromNetwork() {

        if (bleMeshManager.isConnected()) {
            // disconnect() only queues the request; true is returned once it is enqueued, and the
            // flag is cleared before the disconnect completes.
            bleMeshManager.disconnect().done(device -> {
                        Log.v(TAG, "Disconnected from device : " + device.getAddress());
                    }
            ).enqueue();
            foundProxyWhileScanning = false;
            return true;
        }
        return false;
    }

    public boolean enableBluetooth() {

        // Without an adapter Bluetooth cannot be enabled, so false is returned.
        if (bluetoothAdapter == null)
            return false;

        // enable() reports whether turning Bluetooth on has started, not that it is already on.
        if (!bluetoothAdapter.isEnabled())
            return bluetoothAdapter.enable();
        return true;
    }


    public HashMap<String, Object> exportDatabase() {

        HashMap<String, Object> database = new HashMap<String, Object>();

        // Each exportRealm call saves the current realm network before reading, so exporting many
        // realms saves it once per realm.
        List<LioRealmModel> lioRealmModels = this.databaseManager.lioRealms().getAll();
        ArrayList<HashMap<String, Object>> realms = new ArrayList<>();

        for (LioRealmModel lioRealmModel : lioRealmModels) {
            realms.add(exportRealm(lioRealmModel.getRealmUuid()));
        }

        // The data model version is exported alongside the realms.
        database.put("data_model_version", this.lioModels.VERSION);
        database.put("realms", realms);

        return database;
    }


    public HashMap<String, Object> exportRealm(String realmUuid) {

        HashMap<String, Object> realmHashMap = new HashMap<String, Object>();

        // The in-memory network of the current realm is saved first, so the file read below for
        // that realm reflects its latest state.
        saveCurrentRealmNetwork();

        IotHubRealm iotHubRealm = getRealmByRealmUuid(realmUuid);

        realmHashMap.put("networkId", iotHubRealm.getRealmUuid());
        realmHashMap.put("appKey", iotHubRealm.getAppKey());
        realmHashMap.put("netKey", iotHubRealm.getNetKey());
        realmHashMap.put("name", iotHubRealm.getName());
        // Network data is read from the file stored under the realm uuid.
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

            DISModel disModel = this.databaseManager.dis().getOne(lioDeviceModel.getUuid());

            dis.put("deviceId", disModel.getDeviceId());
            dis.put("manufacturerName", disModel.getManufacturerName());
            dis.put("modelNumber", disModel.getModelNumber());
            dis.put("softwareVersion", disModel.getSoftwareVersion());
            dis.put("hardwareVersion", disModel.getHardwareVersion());
            dis.put("serialNumber", disModel.getSerialNumber());
            dis.put("firmwareVersion", disModel.getFirmwareVersion());

            // The reference id parsed from the serial number selects the model whose feature list
            // maps each stored featureIndex to a featureId.
            SerialNumberData serialNumberData = SerialNumberData.getSerialNumberDataFromString(disModel.getSerialNumber());

            LioModels.LioModel lioModel = this.lioModels.getModelById(serialNumberData.getReferenceId());

            List<LioDeviceFeaturePropertyModel> lioDeviceFeaturePropertyModels = this.databaseManager.lioDeviceFeatureProperties().getAllFromDeviceUuid(lioDeviceModel.getUuid());
            for (LioDeviceFeaturePropertyModel lioFeatureProperty : lioDeviceFeaturePropertyModels) {
                HashMap<String, Object> featureProperty = new HashMap<>();

                featureProperty.put("deviceUuid", lioFeatureProperty.getDeviceUuid());
                featureProperty.put("featureIndex", lioFeatureProperty.getFeatureIndex());
                featureProperty.put("propertyId", lioFeatureProperty.getPropertyId());
                featureProperty.put("value", lioFeatureProperty.getValue());

                // featureId stays -1 when the model lists no feature at this index. If several
                // references share the index, the last one wins.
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

        // All bindings are loaded once and scanned again for every device of the realm.
        List<LioEHBindingModel> lioEHBindingModels = this.databaseManager.lioEHBindings().getAll();

        List<LioEHDeviceModel> lioEHDeviceModels = this.databaseManager.lioEHDevices().getAll();
        for (LioEHDeviceModel lioEHDeviceModel : lioEHDeviceModels) {

            // The realm match here is exact and case-sensitive.
            if (lioEHDeviceModel.getRealmUuid().compareTo(realmUuid) != 0)
                continue;

            HashMap<String, Object> ehDevice = new HashMap<>();

            ehDevice.put("macAddress", lioEHDeviceModel.getMacAddress());
            ehDevice.put("realmUuid", lioEHDeviceModel.getRealmUuid());
            ehDevice.put("name", lioEHDeviceModel.getName());
            ehDevice.put("securityKey", lioEHDeviceModel.getSecurityKey());

            ehDevices.add(ehDevice);

            for (LioEHBindingModel lioEHBindingModel : lioEHBindingModels) {
                // EH bindings are tied to their device by MAC address, compared ignoring case.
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


        // Only bindings of the requested realm are exported.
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


    public AccountAccessToken getAccountAccessToken() {
        // Null when no token is stored.
        AccountAccessTokenModel accountAccessTokenModel = this.databaseManager.accessToken().getOne();
        if (accountAccessTokenModel != null) {
            return new AccountAccessToken(accountAccessTokenModel.getAccessToken(), accountAccessTokenModel.getRefreshToken(), accountAccessTokenModel.getIdToken(), accountAccessTokenModel.getExpirationDate());
        }
        return null;
    }

    public LioDevice getConnectedProxy() {

        if (!bleMeshManager.isConnected()) {
            // Without a BLE connection, a gateway reached over a connected websocket is reported
            // as the proxy.
            if (this.webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
                return getNode(this.webSocketManager.getGateway().getUuid());
            return null;
        }

        // A BLE link to a device that is not acting as proxy yields null.
        if (!bleMeshManager.isDeviceProxy()) {
            return null;
        }

        if (bleMeshManager.getConnectedDevice() != null && bleMeshManager.getConnectedDevice().getDis() != null) {

            // The connected device is matched to a stored node by the BLE MAC address from its
            // serial number, ignoring case; the first DIS row that matches decides.
            String macAddress = bleMeshManager.getConnectedDevice().getDis().getSerialNumberData().getBleMacAddress();

            for (DISModel dis : databaseManager.dis().getAll()) {
                SerialNumberData serialNumberData = SerialNumberData.getSerialNumberDataFromString(dis.getSerialNumber());
                if (serialNumberData.getBleMacAddress().equalsIgnoreCase(macAddress))
                    return getNode(dis.getDeviceId());
            }
        }

        return null;
    }


    public IotHubRealm getCurrentRealm() {
        String realmUuid = getCurrentRealmUuid();

        // Null when no realm is current. The log line depends on a database row, but the returned
        // realm is looked up regardless.
        if (realmUuid == null)
            return null;

        LioRealmModel lioRealmModel = this.databaseManager.lioRealms().getOne(realmUuid);

        if (lioRealmModel != null) {
            Log.v(TAG, "Current Realm : " + lioRealmModel.getName() + "with uuid : " + lioRealmModel.getRealmUuid());
        }
        return getRealmByRealmUuid(realmUuid);
    }


    public String getCurrentSequenceNumberString() {
        Log.v(TAG, "REALM SWITCH : Getting sequence number of current realm to save it into DB");
        HashMap<Integer, Integer> sequenceNumbers = new HashMap<>();
        for (ProvisionedMeshNode lioDevice : this.meshManagerApi.getMeshNetwork().getNodes()) {
            sequenceNumbers.put(lioDevice.getUnicastAddress(), lioDevice.getSequenceNumber());
        }

        // The result is HashMap.toString() of unicast address to sequence number, e.g. nodes at
        // addresses 1 and 2 with sequence numbers 10 and 5 give "{1=10, 2=5}". Nodes sharing a
        // unicast address keep only the last one read. Provisioner nodes are included.
        return sequenceNumbers.toString();
    }

    public void getCurrentUser() {
        this.accountManager.getCurrentUser();
    }

    public LioEHDevice getEHDevice(String macAddress) {
        LioEHDeviceModel lioEHDeviceModel = this.databaseManager.lioEHDevices().getOne(macAddress);

        if (lioEHDeviceModel == null)
            return null;

        List<LioEHBindingModel> lioEHBindingModels = this.databaseManager.lioEHBindings().getAll();
        List<LioEHBinding> bindings = new ArrayList<>();

        for (LioEHBindingModel lioEHBindingModel : lioEHBindingModels) {
            if (lioEHBindingModel.getMacAddress().equalsIgnoreCase(lioEHDeviceModel.getMacAddress())) {
                // The stored binding string is converted to bytes with Utils.hexStringToByteArray.
                bindings.add(new LioEHBinding(lioEHBindingModel.getNodeUuid(), lioEHBindingModel.getMacAddress(), Utils.hexStringToByteArray(lioEHBindingModel.getBinding())));
            }
        }
        return new LioEHDevice(lioEHDeviceModel.getMacAddress(), lioEHDeviceModel.getRealmUuid(), lioEHDeviceModel.getSecurityKey(), lioEHDeviceModel.getName(), bindings);
    }


    public List<LioEHDevice> getEHDevices() {
        List<LioEHDevice> ehDevices = new ArrayList<>();

        String currentRealmUuid = getCurrentRealmUuid();

        List<LioEHDeviceModel> lioEHDeviceModels = this.databaseManager.lioEHDevices().getAll();
        List<LioEHBindingModel> lioEHBindingModels = this.databaseManager.lioEHBindings().getAll();

        for (LioEHDeviceModel lioEHDeviceModel : lioEHDeviceModels) {

            // Only devices of the current realm are returned; the realm uuid is compared ignoring
            // case.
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

        List<LioFeatureBindingModel> featureBindingModels = this.databaseManager.featureBindings().getAll();

        for (LioFeatureBindingModel lioFeatureBindingModel : featureBindingModels) {

            LioDevice emitter = getNode(lioFeatureBindingModel.getEmitterId());
            LioDevice receiver = getNode(lioFeatureBindingModel.getReceiverId());

            if (emitter == null || receiver == null) {
                // Bindings whose emitter or receiver does not resolve through getNode are deleted
                // from the database while the list is built, so this getter also prunes stored
                // data.
                this.databaseManager.featureBindings().delete(lioFeatureBindingModel);
                continue;
            }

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

    public void getGatewayNetworkStatus(String nodeUuid, CommandResultCallbacks callback) {
        // A null uuid, a uuid unknown to the mesh network or database, or a node that is not a
        // gateway returns without sending anything, and the callback is not invoked.
        if (nodeUuid == null)
            return;

        ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(nodeUuid);

        LioDevice lioDevice = getNode(nodeUuid);

        if (node == null || lioDevice == null)
            return;

        if (!Utils.isDeviceGateway(lioDevice))
            return;

        // The read goes over the mesh when connected through a BLE proxy, otherwise it is sent
        // through the websocket.
        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
            meshCommunicationManager.sendFeaturePropertyGet(node, 0, LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_CONNECT.getId(), callback, false);
        else
            this.webSocketManager.send(node, 0, LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_CONNECT.getId(), callback, WebSocketMessageType.MessageType.FEATURE_PROPERTY_GET);
    }


    public void getGatewayPassword(String nodeUuid, CommandResultCallbacks callback) {

        if (nodeUuid == null)
            return;

        ProvisionedMeshNode node = this.meshManagerApi.getMeshNetwork().getNode(nodeUuid);
        LioDevice lioDevice = getNode(nodeUuid);

        if (node == null || lioDevice == null)
            return;

        if (!Utils.isDeviceGateway(lioDevice))
            return;

        // The password is requested only over the mesh, whatever the connection state.
        meshCommunicationManager.sendFeaturePropertyGet(node, 0, LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_PASSWORD.getId(), callback, false);
    }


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


    public List<ProvisionedMeshNode> getGateways() {
        List<ProvisionedMeshNode> gateways = new ArrayList<>();

        List<LioDevice> lioDevices = getNodes();
        for (LioDevice lioDevice : lioDevices) {
            // The mesh node is looked up by uuid for each gateway found among getNodes().
            if (Utils.isDeviceGateway(lioDevice)) {
                gateways.add(this.meshManagerApi.getMeshNetwork().getNode(lioDevice.getUuid()));
            }
        }
        return gateways;
    }

    /**
     * An empty list rather than null when no mesh network is loaded.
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
            // Colons are stripped before comparing against the MAC from the serial number data,
            // for example "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". The match ignores case and
            // the first matching DIS row wins.
            String dMacToFind = device.getAddress().replaceAll(":", "");

            for (DISModel dis : databaseManager.dis().getAll()) {
                SerialNumberData serialNumberData = SerialNumberData.getSerialNumberDataFromString(dis.getSerialNumber());
                if (serialNumberData.getBleMacAddress().equalsIgnoreCase(dMacToFind))
                    return getNode(dis.getDeviceId());
            }
        }

        return null;
    }

    @Override
    public int getMtu() {
        // The mesh library uses this value to split outgoing PDUs, so it follows the current BLE
        // connection.
        return bleMeshManager.getMtuSize();
    }


    /**
     * Returns null when there is no mesh network, the uuid is null, the node is not in the
     * network, or its device or DIS row is missing.
     */
    public LioDevice getNode(String uuid) {
        if (this.meshManagerApi.getMeshNetwork() != null && uuid != null) {
            ProvisionedMeshNode lioDevice = this.meshManagerApi.getMeshNetwork().getNode(uuid);

            if (lioDevice == null)
                return null;

            LioDeviceModel lioDeviceModel = this.databaseManager.lioDevices().getOne(uuid);
            DISModel disModel = this.databaseManager.dis().getOne(uuid);

            List<LioEHBindingModel> lioEHBindingModels = this.databaseManager.lioEHBindings().getAllBindingsFromDevice(uuid);
            List<LioEHBinding> lioEHBindings = new ArrayList<>();

            List<LioDeviceFeaturePropertyModel> lioDeviceFeaturePropertyModels = this.databaseManager.lioDeviceFeatureProperties().getAllFromDeviceUuid(uuid);

            // A null binding list is treated as no bindings.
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
                        lioEHBindings, lioDeviceFeaturePropertyModels, lioDevice.getUnicastAddress());


                return device;
            }


            Log.v(TAG, "No device associated with the uuid : " + uuid);
        }

        return null;
    }

    public List<LioDevice> getNodes() {

        List<LioDevice> lioDevices = new ArrayList<>();
        if (this.meshManagerApi.getMeshNetwork() != null) {
            List<ProvisionedMeshNode> nodesToDelete = new ArrayList<>();
            for (ProvisionedMeshNode lioDevice : this.meshManagerApi.getMeshNetwork().getNodes()) {

                // Provisioner nodes are neither returned nor deleted; only the other nodes are
                // matched against the database.
                if (!isAProvisionerNode(lioDevice.getUuid())) {
                    LioDeviceModel lioDeviceModel = this.databaseManager.lioDevices().getOne(lioDevice.getUuid());
                    DISModel disModel = this.databaseManager.dis().getOne(lioDevice.getUuid());

                    List<LioEHBindingModel> lioEHBindingModels = this.databaseManager.lioEHBindings().getAllBindingsFromDevice(lioDevice.getUuid());
                    List<LioEHBinding> lioEHBindings = new ArrayList<>();

                    List<LioDeviceFeaturePropertyModel> lioDeviceFeaturePropertyModels = this.databaseManager.lioDeviceFeatureProperties().getAllFromDeviceUuid(lioDevice.getUuid());

                    if (lioEHBindingModels != null) {
                        for (LioEHBindingModel lioEHBindingModel : lioEHBindingModels) {
                            lioEHBindings.add(new LioEHBinding(lioEHBindingModel.getNodeUuid(), lioEHBindingModel.getMacAddress(), Utils.hexStringToByteArray(lioEHBindingModel.getBinding())));
                        }
                    }

                    if (lioDeviceModel != null) {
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
                                lioDevice.getUnicastAddress());
                        lioDevices.add(device);
                    } else {
                        Log.v(TAG, "No device associated with the uuid : " + lioDevice.getUuid());
                        // A mesh node with no device row in the database is dropped from the mesh
                        // network, so calling this getter can shrink the network as a side effect.
                        nodesToDelete.add(lioDevice);
                    }
                }
            }

            // Deletion waits until the loop over getNodes() has finished, so the node collection
            // is not changed while it is being iterated.
            for (ProvisionedMeshNode node : nodesToDelete) {
                this.meshManagerApi.getMeshNetwork().deleteNode(node);
            }
        }
        return lioDevices;
    }


}
