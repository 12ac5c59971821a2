package net.teltavia.mesh_sig_plugin;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.util.Log;
import net.teltavia.mesh_sig_plugin.iothub.IotHubServiceCallbacks;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketManager;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketMessageType;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketServiceCallbacks;
import net.teltavia.mesh_sig_plugin.models.FeatureHealthStatus;
import net.teltavia.mesh_sig_plugin.models.LioDevice;
import net.teltavia.mesh_sig_plugin.models.LioFeatures;
import net.teltavia.mesh_sig_plugin.models.LioLog;
import net.teltavia.mesh_sig_plugin.models.LioModels;
import net.teltavia.mesh_sig_plugin.transport.FeaturePropertyStatus;
import net.teltavia.mesh_sig_plugin.transport.HeaterStatus;
import no.nordicsemi.android.mesh.Group;
import no.nordicsemi.android.mesh.MeshManagerApi;
import no.nordicsemi.android.mesh.MeshManagerCallbacks;
import no.nordicsemi.android.mesh.MeshNetwork;
import no.nordicsemi.android.mesh.transport.ConfigModelAppStatus;
import no.nordicsemi.android.mesh.transport.HealthFaultStatus;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

/**
 * Single hub for the BLE mesh, scanner, provisioning, account, DFU and websocket callbacks; it
 * forwards their results as connection states, statuses and errors to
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
        WebSocketServiceCallbacks
{

    private final String TAG = this.getClass().getSimpleName();

    private TeltaviaBleMeshControllerCallbacks teltaviaBleMeshControllerCallbacks;
    private final LioModels  lioModels = new LioModels();
    private final HttpService httpService = new HttpService();

    /**
     * The no-argument Handler runs its delayed tasks on the looper of the thread that built this
     * controller, so the flags below are read and written from there.
     */
    private final Handler mHandler = new Handler();
    private boolean isTryingToConnectToNetwork = false;
    private boolean isTryingToConnectToWebSocket = false;
    private boolean foundProxyWhileScanning = false;
    private final MeshManagerApi meshManagerApi;
    private final BleMeshManager bleMeshManager;
    private final ScannerManager scannerManager;
    private final MeshCommunicationManager meshCommunicationManager;
    private final AccountManager accountManager;
    private final DfuManager dfuManager;
    private final WebSocketManager webSocketManager;

    BluetoothAdapter bluetoothAdapter;

    /**
     * Try to connect to the mesh or connect trough the websocket
     * @param disconnectSocket If set to true the function will disconnect socket
     */
    public void connectToNetwork(boolean disconnectSocket) {
        // While a firmware update is running, neither the websocket nor the mesh is touched; the
        // UI is told it is connected over BLE to the device being updated.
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

        if(!disconnectSocket){
            // Only the first gateway is ever used for remote control.
            if(getGateways().size() > 0 ){
                webSocketManager.setGateway(getGateways().get(0));
            }else{
                webSocketManager.setGateway(null);
            }
            if(webSocketManager.getGateway() == null){
                Log.w(TAG, "REMOTE CONTROL : Can not connect because no gateway on reealm");
            }

            if(getAccountAccessToken() != null
                    && accountManager.getUser() != null
                    && (webSocketManager.getGateway() != null ))
            {
                // A websocket attempt starts only when the socket is disconnected and no delayed
                // attempt is pending; the pending flag is cleared when that attempt runs.
                if(webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.DISCONNECTED) && !isTryingToConnectToWebSocket){
                    isTryingToConnectToWebSocket = true;

                    // With Bluetooth on, the mesh gets 5 seconds to connect first and the
                    // websocket is used only as a fallback; with Bluetooth off, the socket
                    // connects at once.
                    if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                        Log.d(TAG, "REMOTE CONTROL : Will try to connect to websocket in 5 sec");

                        mHandler.postDelayed(() -> {
                            isTryingToConnectToWebSocket = false;
                            if(!bleMeshManager.isConnected()){
                                // Gateways are read again when the delay ends, because the list
                                // may have changed during those 5 seconds.
                                if(getGateways().isEmpty()){
                                    Log.d(TAG, "REMOTE CONTROL : Avoid to connect because there is no gateway on the realm");
                                    webSocketManager.setGateway(null);
                                    return;
                                }

                                // The socket is opened only if the gateway chosen before the delay
                                // is still in the list, matched by UUID.
                                for(ProvisionedMeshNode gateway : getGateways()){
                                    if(gateway.getUuid().equals(webSocketManager.getGateway().getUuid())){
                                        if (getAccountAccessToken() != null) {
                                            Log.d(TAG, "REMOTE CONTROL : Connecting to webSocket because mesh connection seems to be impossible");
                                            webSocketManager.configureSocket(
                                                    getAccountAccessToken().getAccessToken().toString(),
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
                        isTryingToConnectToWebSocket = false;
                        Log.d(TAG, "REMOTE CONTROL : Connecting to webSocket because mesh connection seems to be impossible");
                        webSocketManager.configureSocket(
                                getAccountAccessToken().getAccessToken().toString(),
                                httpService.getBackendUrl(),
                                accountManager.getUser().email
                        );
                        webSocketManager.connectSocket();

                    }

                } else {
                    // The socket is already connected or connecting. Its state is reported only
                    // when no mesh link, found proxy or pending attempt exists, so it does not
                    // override the BLE state.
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
                // There is no token, user or gateway, so remote control is unavailable. The
                // websocket state is sent with a null gateway and the flag set to false.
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
            // The socket is only closed when it is CONNECTED. The method then goes on to the mesh
            // connection below.
            if(webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED)){
                webSocketManager.disconnectSocket();
            }
        }

        // Everything from here tries the mesh, whichever websocket branch ran above.
        if(bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON){
            Log.w(TAG, "REMOTE CONTROL : Can not connect Bluetooth is off");
            return;
        }

        // A repeated call during a pending scan only reports CONNECTING and never starts a second
        // scan or timeout.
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
        if (bleMeshManager.isConnected() && !bleMeshManager.isDeviceProxy()) {
            // We are connected to a device but not as a proxy.
            // We will disconnect and reconnect to the network.
            teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(
                    new ConnectionStateResult(
                                ConnectionStateResult.ConnectionStates.DISCONNECTING,
                                bleMeshManager.getConnectedDevice(),
                                false,
                            ConnectionStateResult.ConnectionType.BLE));

            // The whole connection is retried once the non-proxy link is closed. The return stops
            // the proxy scan from starting while the old link is still up.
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
                                getLioDeviceFromExtendedBluetoothDevice(bleMeshManager.getConnectedDevice()).getUuid().toString().toLowerCase()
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

        // This is set before the delay, so calls made during that 1 second already see an attempt
        // in progress.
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
                // The timeout applies only if no proxy was found and the attempt is still open.
                // The ERROR is not reported while the websocket is connected or connecting, so the
                // fallback is not shown as a failure.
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

                // This is reset at the end of every scan window, even when a proxy was found, so
                // the next attempt starts clean.
                foundProxyWhileScanning = false;
            }, 15000);
        }, 1000);
    }

    /**
     * New firmware settings are ignored while an update is in progress, so the running update
     * keeps its URL and target.
     */
    public void setDfuSettings(String firmwareUrl, String deviceMacAddress){
        if(dfuManager.getStatus().getState() == DfuStateResult.DfuState.NONE){
            dfuManager.setImageUrl(firmwareUrl);
            dfuManager.setDeviceMacAddress(deviceMacAddress);
        }
    }

    /**
     * The result comes from the first node with this UUID whose reference id maps to a known
     * model. Unknown nodes and models give false.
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
        // One lookup serves all three property message types.
        ProvisionedMeshNode receiverNode = meshManagerApi.getMeshNetwork().getNode(nodeUuid);

        // GET, SET and ADJUST are all forwarded the same way as a property status. The payload
        // must be a FeaturePropertyStatus, or the cast throws. Other message types are ignored.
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
        // Only heater SET messages are forwarded, as heater-controller features. Other types are
        // ignored.
        if(WebSocketMessageType.MessageType.FEATURE_HEATER_SET.getType().equals(message)){
            teltaviaBleMeshControllerCallbacks.onFeatureHeaterStatusReceived(((HeaterStatus) payload), nodeUuid, elementAddress, LioFeatures.LioFeaturesEnum.FEATURE_TYPE_HEATER_CONTROLLER.getId());
        }
    }

    /** End : web socket service callbacks */

    public void unsubscribeFromGroup(String nodeUuid, int address, int modelIdentifier, int groupAddress) {
        // Unsubscribe failures are reported through the subscribe error callback.
        ProvisionedMeshNode receiverNode = meshManagerApi.getMeshNetwork().getNode(nodeUuid);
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

        meshCommunicationManager.unsubscribeFromGroup(receiverNode, address, modelIdentifier, group);
    }

    public void publishToGroup(String nodeUuid, Integer modelId, Integer groupAddress) {
        // The node must exist both in the local device list and in the mesh network before it can
        // publish.
        LioDevice receiverLioDevice = this.getNode(nodeUuid);
        ProvisionedMeshNode receiverNode = meshManagerApi.getMeshNetwork().getNode(nodeUuid);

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
        // The node and the group must both exist in the mesh network. Otherwise the error is
        // reported and nothing is sent.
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



    @Override
    public void onNetworkUpdated(MeshNetwork meshNetwork) {

    }
}
