package net.teltavia.mesh_sig_plugin;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;
import net.teltavia.mesh_sig_plugin.database.DISModel;
import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.database.LioDeviceFeaturePropertyModel;
import net.teltavia.mesh_sig_plugin.database.LioDeviceModel;
import net.teltavia.mesh_sig_plugin.database.LioEHBindingModel;
import net.teltavia.mesh_sig_plugin.iothub.IotHubRealm;
import net.teltavia.mesh_sig_plugin.iothub.IotHubServiceCallbacks;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketManager;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketServiceCallbacks;
import net.teltavia.mesh_sig_plugin.models.DIS;
import net.teltavia.mesh_sig_plugin.models.FeatureAdvSchedulerStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureChimeStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureEnoceanDeleteStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureEnoceanGetStatus;
import net.teltavia.mesh_sig_plugin.models.LioDevice;
import net.teltavia.mesh_sig_plugin.models.LioFeatures;
import net.teltavia.mesh_sig_plugin.models.LioModels;
import no.nordicsemi.android.mesh.MeshManagerApi;
import no.nordicsemi.android.mesh.MeshManagerCallbacks;
import no.nordicsemi.android.mesh.provisionerstates.UnprovisionedMeshNode;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

/**
 * Receives the callbacks of the BLE mesh, scanner, provisioning, mesh communication, account, IoT
 * hub, DFU and websocket managers, keeps the flow flags below in step and forwards results to
 * teltaviaBleMeshControllerCallbacks.
 */
public class TeltaviaBleMeshController implements BleMeshManagerCallbacks, MeshManagerCallbacks,
        ScannerManagerCallbacks, ProvisioningManagerCallbacks,
        MeshCommunicationManagerCallbacks,
    AccountManagerCallbacks,
    IotHubServiceCallbacks, DfuManagerCallbacks, WebSocketServiceCallbacks {
    private final String TAG = getClass().getSimpleName();

    private final LioModels lioModels = new LioModels();

    /**
     * Delayed tasks run on the looper of the thread that built this controller.
     */
    private final Handler mHandler = new Handler();

    private final BleMeshManager bleMeshManager;
    private final ScannerManager scannerManager;
    private final MeshManagerApi meshManagerApi;
    private final ProvisioningManager provisioningManager;
    private final MeshCommunicationManager meshCommunicationManager;
    private final WebSocketManager webSocketManager;

    /**
     * Non-null means provisioning is being cancelled; the proxy reconnect then resets the node.
     */
    private String cancellingProvisioning;

    private TeltaviaBleMeshControllerCallbacks teltaviaBleMeshControllerCallbacks;

    private boolean isTryingToConnectToNetwork = false;

    private boolean foundProxyWhileScanning = false;

    private boolean onProxyReconnecting = false;

    private boolean isConfiguring = false;

    private boolean isConfiguringFeature = false;

    private boolean isResettingFeature = false;

    private final DfuManager dfuManager;

    private DatabaseManager databaseManager;

    private ExtendedBluetoothDevice connectingDevice;

    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice, DIS dis) {
        // connectingDevice must be set before this callback runs; setDis is called on it with no
        // null check.
        ExtendedBluetoothDevice connectedDevice = this.connectingDevice;
        connectedDevice.setDis(dis);
        if (scannerManager.isScanning()) {
            scannerManager.stopScan();
        }
        // A BLE mesh connection and the websocket link are never kept open together.
        if (!webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.DISCONNECTED)) {
            Log.v(TAG, "REMOTE CONTROL : Disconnect websocket due to mesh connection");
            webSocketManager.disconnectSocket();
        }
        // The flag is true while any of four flows is pending: configure after provisioning,
        // network connect, a chosen proxy, or a DFU target. Read it here, before the steps below
        // clear those flags.
        bleMeshManager.setConnectedDevice(connectedDevice, !provisioningManager.isWaitingToConfigure().isEmpty() || isTryingToConnectToNetwork || !scannerManager.getProxyToConnect().isEmpty() || !dfuManager.getDeviceMacAddress().isEmpty());

        LioDevice nodeConnected = null;

        // get LioDevice object from connecting device
        for (LioDevice node : getNodes()) {
            // The loop does not break, so if two nodes share an address the last one wins.
            if (bluetoothDevice.getAddress().equals(node.getBluetoothIdentifier())) {
            nodeConnected = node;
            }
        }

        // DIS is saved only for a device already known as a node; dis may be null.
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

        String deviceWaitingToConfigure = provisioningManager.isWaitingToConfigure();
        // A proxy reconnect after provisioning resumes configuration. If cancellingProvisioning is
        // set, the new node is reset instead.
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

        // The in-flow flag is computed before the flags are cleared below. Moving this report
        // after them would always send false for a network or proxy connect.
        if(this.teltaviaBleMeshControllerCallbacks !=  null)
            this.teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                new ConnectionStateResult(ConnectionStateResult.ConnectionStates.CONNECTED,
                    connectedDevice, !provisioningManager.isWaitingToConfigure().isEmpty()
                    || provisioningManager.isConfiguring().booleanValue()
                    || isTryingToConnectToNetwork || !scannerManager.getProxyToConnect().isEmpty(),
                    ConnectionStateResult.ConnectionType.BLE, getLioDeviceFromExtendedBluetoothDevice(connectedDevice) != null ? getLioDeviceFromExtendedBluetoothDevice(connectedDevice).getUuid().toString().toLowerCase() : ""));

        if (isTryingToConnectToNetwork) {
            bleMeshManager.setConnectedDevice(connectedDevice, true);
            setProxyFilterType(0);
            isTryingToConnectToNetwork = false;
            foundProxyWhileScanning = false;
        }

        // An empty string means no proxy is pending.
        if (scannerManager.getProxyToConnect().equals(connectedDevice.getAddress())) {
            bleMeshManager.setConnectedDevice(connectedDevice, true);
            setProxyFilterType(0);
            scannerManager.setProxyToConnect("");
            foundProxyWhileScanning = false;
        }

        // DFU completion is only reported once the updated device has reconnected as a proxy.
        // Resetting the DFU state afterwards stops the RESETING timeout in onDfuStateChanged from
        // reporting a reconnection error.
        if (dfuManager != null && dfuManager.getDeviceMacAddress().equals(bluetoothDevice.getAddress())) {
            if (dfuManager.getStatus().getState() == DfuStateResult.DfuState.COMPLETED)
            {
                teltaviaBleMeshControllerCallbacks.onDfuStateChanged(dfuManager.getStatus());
                dfuManager.setDfuDefaultState();
            }

        }
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice bluetoothDevice) {
        // The device comes from the scan results by address, so the scanner must have seen it.
        if(this.teltaviaBleMeshControllerCallbacks !=  null)
        this.teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                new ConnectionStateResult(ConnectionStateResult.ConnectionStates.CONNECTING,
                scannerManager.getScannedDevices().get(bluetoothDevice.getAddress()), !provisioningManager.isWaitingToConfigure().isEmpty() || isTryingToConnectToNetwork || !scannerManager.getProxyToConnect().isEmpty(), ConnectionStateResult.ConnectionType.BLE,
                        getLioDeviceFromExtendedBluetoothDevice(scannerManager.getScannedDevices().get(bluetoothDevice.getAddress())) != null ? getLioDeviceFromExtendedBluetoothDevice(scannerManager.getScannedDevices().get(bluetoothDevice.getAddress())).getUuid().toString().toLowerCase() : ""));
    }

    @Override
    public void onDeviceDisconnected(ExtendedBluetoothDevice extendedBluetoothDevice, boolean isUnexpected) {
        // A failed proxy reconnect clears waiting-to-configure, so a later connection won't resume
        // configuration.
        if(onProxyReconnecting)
        {
            provisioningManager.setWaitingToConfigure("");
            onProxyReconnecting = false;
        }
        if(isTryingToConnectToNetwork){
            isTryingToConnectToNetwork = false;
        }
        // The provisioning manager hears of the disconnect before the listener does, and
        // connectingDevice is cleared so a stale device is never reused.
        provisioningManager.onDeviceDisconnected();
        connectingDevice = null;


        if(this.teltaviaBleMeshControllerCallbacks !=  null)
        this.teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                new ConnectionStateResult(ConnectionStateResult.ConnectionStates.DISCONNECTED, extendedBluetoothDevice, isUnexpected, ConnectionStateResult.ConnectionType.BLE));

    }

    /**
     * Cleans up the same as a disconnect, but reports ERROR with a fixed message.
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

        // Requires a DIS with a serial number that maps to a known model; a null model throws
        // here.
        LioModels.LioModel model =
            lioModels.getModelById(connectedDevice.getDis().getSerialNumberData().getReferenceId());
        for (LioModels.LioFeatureReference feature : model.features) {
            for (LioFeatures.LioFeatureProperty property: feature.feature.properties) {
                // Only properties flagged shouldSynchronize get a row, seeded with their default
                // value.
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
            // The name is the mesh name plus "_node", e.g. mesh "Home" gives "Home_node".
            meshManagerApi.getMeshNetwork().getNode(provisionedMeshNode.getUuid())
                .setNodeName(meshManagerApi.getMeshNetwork().getMeshName() + "_node");
        }
        saveCurrentRealmNetwork();
        teltaviaBleMeshControllerCallbacks.onNodesListUpdated(getNodes());

        // Step order matters here: the database rows and the saved network exist before the
        // listener is told. The node is then dropped and, after 2000 ms, a proxy scan starts so it
        // can be reached again.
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
        // These two forwards have no null check, so the callbacks must be set by then.
        teltaviaBleMeshControllerCallbacks.onDeviceRemovedFromRealm(realm);
    }

    @Override
    public void onDeviceRemovedFromRealmError(Exception e) {
        teltaviaBleMeshControllerCallbacks.onDeviceRemovedFromRealmError(e);
    }

    @Override
    public void onDeviceConfigured(ProvisionedMeshNode provisionedMeshNode) {
        Log.v(TAG, "onDeviceConfigured");
        if(this.teltaviaBleMeshControllerCallbacks !=  null)
        this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(
                new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.CONFIGURED,
                        provisionedMeshNode));

        // Feature 0 is stored as enabled (1) before its models get the app key.
        LioDeviceFeaturePropertyModel lioDeviceFeaturePropertyModel =
            new LioDeviceFeaturePropertyModel(provisionedMeshNode.getUuid(), 0,
                LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId(), 1L);
        // Bind the app key only after the enable value is stored.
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

    @Override
    public void onFeatureDisableError(String reason) {
        // Reported only during a reset; other disable errors are dropped. The flag is not cleared
        // here.
        if (isResettingFeature)
            teltaviaBleMeshControllerCallbacks.onFeatureResetError(reason);
    }

    @Override
    public void onFeatureDisabled(ProvisionedMeshNode provisionedMeshNode, int featureIndex) {
        // A disabled feature has its models' app key removed.
        meshCommunicationManager.resetModelsAppKey(provisionedMeshNode, featureIndex);
    }

    @Override
    public void onFeatureEnableError(String errorMessage) {
        // Reported only while a feature is being configured; the flag is cleared either way.
        if (isConfiguringFeature) {
            teltaviaBleMeshControllerCallbacks.onFeatureConfigureError(errorMessage);
        }
    isConfiguringFeature = false;
    }

    @Override
    public void onFeatureEnabled(ProvisionedMeshNode provisionedMeshNode, int featureIndex) {
        // The enabled state is stored before the app key bind, as for feature 0 in
        // onDeviceConfigured.
        LioDeviceFeaturePropertyModel lioDeviceFeaturePropertyModel =
            new LioDeviceFeaturePropertyModel(provisionedMeshNode.getUuid(), featureIndex,
                LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId(), 1L);
        databaseManager.lioDeviceFeatureProperties().update(lioDeviceFeaturePropertyModel);
        meshCommunicationManager.configureModelsAppKey(provisionedMeshNode, featureIndex);
    }

    @Override
    public void onFeatureEnoceanDeleteStatusReceived(FeatureEnoceanDeleteStatus featureEnoceanDeleteStatus, byte[] macAddress) {
        Log.v(TAG, "onFeatureEnoceanDeleteStatusReceived : " + (int) featureEnoceanDeleteStatus.getStatus());
        // Bindings are keyed by node UUID plus the hex MAC; a missing row is only logged.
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
        Log.v(TAG, "onFeatureEnoceanGetStatusReceived : " + (int) featureEnoceanGetStatus.getStatus());
        LioEHBindingModel lioEHBindingModel = databaseManager.lioEHBindings().getOne(new String[]{featureEnoceanGetStatus.getNodeUuid(), Utils.byteArrayToHex(featureEnoceanGetStatus.getMacAddress())});
        // A get status acts as an upsert: an unknown MAC creates a binding from the reported hex
        // values.
        if (lioEHBindingModel != null)
            databaseManager.lioEHBindings().update(lioEHBindingModel);
        else
        {
            Log.e(TAG, "No EH inter saved with this mac address");
            databaseManager.lioEHBindings().create(new LioEHBindingModel(featureEnoceanGetStatus.getNodeUuid(), Utils.byteArrayToHex(featureEnoceanGetStatus.getMacAddress()), Utils.byteArrayToHex(featureEnoceanGetStatus.getBinding())));
        }
    }

    @Override
    public void onDfuFileDownloaded() {
        // Acts only once the file is DOWNLOADED. If the DFU target is already connected, the
        // update starts at once. Otherwise the phone drops any mesh link and scans for the target,
        // with a 15000 ms limit to reach it.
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
                mHandler.postDelayed(() -> {
                    if (dfuManager.getStatus().getState() != DfuStateResult.DfuState.NONE) {
                        // This relies on the declaration order of DfuState: any state declared
                        // before CONNECTED counts as not yet connected. NONE is skipped because
                        // the DFU has already been reset.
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

    @Override
    public void onDfuStateChanged(DfuStateResult status) {
        // A file-transfer DFU is complete at once. Any other type must reconnect to the proxy
        // first, and onDeviceConnected reports the completion.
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
                // If the state is still COMPLETED when this fires, the reconnect never happened.
                // Example: a swap time of 10000 ms gives a 40000 ms wait.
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

}
