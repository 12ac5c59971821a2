package net.teltavia.mesh_sig_plugin;
import android.os.Handler;
import android.util.Log;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.ArrayMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import net.teltavia.mesh_sig_plugin.database.DISModel;
import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.database.LioFeatureBindingModel;
import net.teltavia.mesh_sig_plugin.iothub.IotHubRealm;
import net.teltavia.mesh_sig_plugin.iothub.IotHubServiceCallbacks;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketManager;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketServiceCallbacks;
import net.teltavia.mesh_sig_plugin.models.FeatureBatteryStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureHealthStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureSensorStatus;
import net.teltavia.mesh_sig_plugin.models.LioDevice;
import net.teltavia.mesh_sig_plugin.models.LioFeatureBinding;
import net.teltavia.mesh_sig_plugin.models.LioFeatures;
import net.teltavia.mesh_sig_plugin.models.LioModels;
import net.teltavia.mesh_sig_plugin.models.LioUser;
import net.teltavia.mesh_sig_plugin.models.RemoteControlStatus;
import net.teltavia.mesh_sig_plugin.models.TokenStatus;
import no.nordicsemi.android.mesh.MeshManagerCallbacks;
import no.nordicsemi.android.mesh.transport.GenericBatteryStatus;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;
import no.nordicsemi.android.mesh.transport.SceneStatus;

/**
 * Central controller: receives the callbacks of the BLE, scanning, provisioning, mesh, account,
 * IoT hub, DFU and web-socket layers, coordinates which proxy to connect to, and forwards events
 * to a single TeltaviaBleMeshControllerCallbacks listener.
 */
public class TeltaviaBleMeshController implements BleMeshManagerCallbacks, MeshManagerCallbacks, ScannerManagerCallbacks,
        ProvisioningManagerCallbacks, MeshCommunicationManagerCallbacks, AccountManagerCallbacks, IotHubServiceCallbacks, DfuManagerCallbacks, WebSocketServiceCallbacks {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Created with no looper argument, so delayed tasks run on the thread that built the
     * controller.
     */
    private final Handler mHandler = new Handler();

    //Classes to use
    private final BleMeshManager bleMeshManager;
    private final ScannerManager scannerManager;
    private final ProvisioningManager provisioningManager;
    private final DfuManager dfuManager;
    private final WebSocketManager webSocketManager;

    private ExtendedBluetoothDevice connectingDevice;
    private DatabaseManager databaseManager;

    //Booleans for controlling actions
    private boolean isTryingToConnectToNetwork = false;
    /**
     * Guards against starting more than one proxy connection while a network connection is being
     * attempted.
     */
    private boolean foundProxyWhileScanning = false;
    private boolean onProxyReconnecting = false;

    //Callbacks
    private TeltaviaBleMeshControllerCallbacks teltaviaBleMeshControllerCallbacks;

    /**
     * 4. SCANNING
     *
     * The onProvisionedDeviceScanned method is called when an already provisioned device is scanned
     * @param proxyDevices - the provisioned proxy device that was scanned
     */
    @Override
    public void onProvisionedDeviceScanned(ExtendedBluetoothDevice proxyDevices) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onProvisionedDeviceScanned(proxyDevices);
        }
        LioDevice device = null;
        // No break, so if several nodes share the address the last one wins.
        for (LioDevice curDevice : getNodes()) {
            if (proxyDevices.getAddress().equals(curDevice.getBluetoothIdentifier())) {
                device = curDevice;
            }
        }
        boolean isFleximax = false;
        // FLEXIMAX_ERLMAX is recognised only when the scanned address matches a known node;
        // unknown devices count as not Fleximax.
        if (device != null && device.getDis().getSerialNumberData().getReferenceId() == LioModels.LioModelsEnum.FLEXIMAX_ERLMAX.getId()) {
            isFleximax = true;
        }


        // While a DFU is in progress, scan results serve only the update: first to find the device
        // to flash by MAC address, then to reconnect to the requested proxy. No other branch below
        // runs in that case.
        if (dfuManager != null && dfuManager.getStatus().getState() != DfuStateResult.DfuState.NONE) { //If there is a DFU Manager and DFU is happening => check if it's the device we are trying to update
            if (dfuManager.isWaitingForDevice()) {
                if (proxyDevices.getAddress().equals(dfuManager.getDeviceMacAddress())) {
                    scannerManager.stopScan();
                    dfuManager.setDevice(proxyDevices);
                    // The scan is stopped before the DFU starts, so no further scan result reaches
                    // this method while the DFU takes the device.
                    dfuManager.start();
                    return;
                }
            } else {
                if (isTryingToConnectToNetwork && scannerManager != null) {
                    if (scannerManager.getProxyToConnect().equals(proxyDevices.getAddress())) {
                        foundProxyWhileScanning = true;
                        scannerManager.stopScan();
                        connectingDevice = proxyDevices;
                        bleMeshManager.connectToDevice(proxyDevices.getDevice());
                        return;
                    }
                }
            }
        } else if (provisioningManager != null && provisioningManager.isWaitingToConfigure().equals(proxyDevices.getAddress())) {
            scannerManager.stopScan();
            // Reconnecting waits one second after the scan stops; the reconnect flag and the
            // target device are set only when the delayed task runs, on the thread whose looper
            // backs mHandler.
            mHandler.postDelayed(() -> {
                onProxyReconnecting = true;
                connectingDevice = proxyDevices;
                provisioningManager.onProxyReconnecting(proxyDevices);
                bleMeshManager.connectToDevice(proxyDevices.getDevice());
            }, 1000);
        }else if (isTryingToConnectToNetwork && !foundProxyWhileScanning &&
                (getNodes().size() > 1 && !isLpn(proxyDevices) && !isFleximax || getNodes().size()<=1)) {
            // Set before connecting so that further scan results from the same scan start no
            // second connection while this one is pending.
            foundProxyWhileScanning = true;
            scannerManager.stopScan();
            connectingDevice = proxyDevices;
            bleMeshManager.connectToDevice(proxyDevices.getDevice());
        } else {
            // Fallback when no network connection is pending: only the proxy explicitly asked for
            // is connected.
            if (scannerManager != null && scannerManager.getProxyToConnect().equals(proxyDevices.getAddress())) {
                foundProxyWhileScanning = true;
                scannerManager.stopScan();
                connectingDevice = proxyDevices;
                bleMeshManager.connectToDevice(proxyDevices.getDevice());
            }
        }
    }

    @Override
    public void onProxyReconnected(ExtendedBluetoothDevice connectedDeviceNetwork) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.PROXY_RECONNECTED, connectedDeviceNetwork));
            // The connection is reported as BLE and identified by the lowercase UUID of the
            // matching node.
            teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(new ConnectionStateResult(ConnectionStateResult.ConnectionStates.CONNECTED,
                    connectedDeviceNetwork,
                    true,
                    ConnectionStateResult.ConnectionType.BLE,
                    getLioDeviceFromExtendedBluetoothDevice(connectedDeviceNetwork).getUuid().toString().toLowerCase()));
        }
    }

    @Override
    public void onProxyReconnecting(ExtendedBluetoothDevice connectedDeviceNetwork) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.PROXY_RECONNECTING, connectedDeviceNetwork));
            // Same payload as the reconnected case, but in the CONNECTING state.
            teltaviaBleMeshControllerCallbacks.onConnectionStateChanged(new ConnectionStateResult(ConnectionStateResult.ConnectionStates.CONNECTING,
                    connectedDeviceNetwork,
                    true,
                    ConnectionStateResult.ConnectionType.BLE,
                    getLioDeviceFromExtendedBluetoothDevice(connectedDeviceNetwork).getUuid().toString().toLowerCase()));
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

    public void onRealmCreated(IotHubRealm realm) {
        Log.v(TAG, "On realm created");
        teltaviaBleMeshControllerCallbacks.onRealmCreated(realm);
    }

    @Override
    public void onRealmCreatedOnIothub(IotHubRealm realm) {
        Log.v(TAG, "On realm created");
        // The realm is flagged as known to the hub in the database before the listener is told it
        // was created.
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

    @Override
    public void onRealmsGot(ArrayList<IotHubRealm> realms) {
        Log.v(TAG, "Realms : " + realms.size());
        List<IotHubRealm> realmsInDatabase = getRealms();
        // With an empty database nothing from the hub is stored, yet the listener is still called
        // with the database content below.
        if (realmsInDatabase.size() == 0) {
            Log.e(TAG, "No realm in database, this is an error");
        } else {
            if (realmsInDatabase.size() == 1 && realmsInDatabase.get(0).getDevices().size() == 0) {
                Log.v(TAG, "Only one realm in database but no devices");
            }

            //Store the realms received from the iothub in the database
            Log.v(TAG, "Creating all realm in database");
            for(IotHubRealm realm : realms) {
                // The realm row is written first, since devices and bindings are stored under the
                // id it returns.
                String idRealm = databaseManager.lioRealms().createOrUpdateRealm(realm);
                for (LioDevice lioDevice : realm.getDevices()) {
                    databaseManager.lioDevices().createOrUpdate(lioDevice, idRealm);
                    // Device information is stored only for devices that came with it; the device
                    // itself is stored either way.
                    if (lioDevice.getDis() != null) {
                        databaseManager.dis().createOrUpdate(new DISModel(lioDevice.getUuid(), lioDevice.getDis().getManufacturerName(), lioDevice.getDis().getModelNumber(), lioDevice.getDis().getSoftwareVersion(), lioDevice.getDis().getHardwareVersion(),
                                lioDevice.getDis().getSerialNumber(), lioDevice.getDis().getFirmwareVersion()));
                    }
                }
                for (LioFeatureBinding binding : realm.getBindings()) {
                    // Bindings are stored by emitter and receiver UUID and feature id, not by
                    // object.
                    databaseManager.featureBindings().createOrUpdate(new LioFeatureBindingModel(idRealm, binding.getEmitter().getUuid(), binding.getEmitterFeature().id, binding.getEmitterFeatureIndex(), binding.getReceiver().getUuid(), binding.getReceiverFeature().id, binding.getReceiverFeatureIndex()));
                }
            }
        }

        // The listener gets the realms read back from the database after the merge, not the list
        // received from the hub.
        teltaviaBleMeshControllerCallbacks.onIotHubRealmsGot(getRealms());
    }

    @Override
    public void onScanError(Exception e) {
        if (teltaviaBleMeshControllerCallbacks != null) {
            // Logs only when a listener is set.
            Log.e(TAG, e.getMessage());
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
        teltaviaBleMeshControllerCallbacks.onUserCreated(user);
    }
    @Override
    public void onUserGetError(String mEvent) {
        teltaviaBleMeshControllerCallbacks.onUserGetError(mEvent);
    }
    @Override
    public void onUserGot(LioUser user) {
        teltaviaBleMeshControllerCallbacks.onUserGot(user);
    }

    @Override
    public void onWebSocketStateChanged(ConnectionStateResult state) {

        // A BLE link takes precedence: when the socket connects while BLE is up, the socket is
        // closed again.
        if (state.getState().equals(ConnectionStateResult.ConnectionStates.CONNECTED) && bleMeshManager.isConnected()) {
            webSocketManager.disconnectSocket();
        }
        // Socket state reaches the listener only while no BLE link is up, so it cannot override
        // the BLE connection state.
        if (!bleMeshManager.isConnected()) {
            teltaviaBleMeshControllerCallbacks.onWebSocketStateChanged(state);
        }
    }

    /**
     * Rebuilds the device state fetched over HTTP into the same feature objects BLE produces,
     * sends each one as it is parsed, and then sends the combined RemoteControlStatus.
     */
    @Override
    public void onremoteControlGetDeviceStoreData(GenericJson jsonFile) {
        new LioFeatures();
        RemoteControlStatus remoteControlStatus = new RemoteControlStatus((Boolean) jsonFile.get("alive"));
        // A missing or non-string lastHeartbeat leaves it null and the rest of the payload is
        // still read.
        try{
            remoteControlStatus.setLastHeartbeat((String)jsonFile.get("lastHeartbeat"));
        }catch (Exception e){
            remoteControlStatus.setLastHeartbeat(null);
            Log.v(TAG, "REMOTE CONTROL HTTP : Error getting lastHeartbeat :"+e.toString());
        }
        // Each part of the payload is parsed in its own try block, so a missing or mistyped field
        // nulls only that part, and the status is still delivered at the end.
        try {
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
            // The HTTP payload holds no battery presence, so it is always reported as removable.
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
            int nbOfRawData = ((ArrayList) jsonFile.get("sensorMetrics")).size();
            int index = 0;
            HashMap<Integer, byte[]> data = new HashMap<>();
            for (int i = 0; i < nbOfRawData; i++) {
                index = (int) Double.parseDouble(String.valueOf(((ArrayMap) ((ArrayList) jsonFile.get("sensorMetrics")).get(i)).get("index")));
                double val = Double.parseDouble(String.valueOf(((ArrayMap) ((ArrayList) jsonFile.get("sensorMetrics")).get(i)).get("value")));
                switch (((BigDecimal) ((ArrayMap) ((ArrayMap) ((ArrayList) jsonFile.get("sensorMetrics")).get(i)).get("sensor")).get("propertyId")).intValue()) {
                    case 118:
                        Log.v(TAG, "REMOTE CONTROL HTTP : New ambiant humidity via HTTP");
                        // Readings arrive as decimals and are sent on as little-endian integers
                        // scaled by a power of ten and truncated, for example 45.5 times 100 gives
                        // 4550, which is 0x11C6, stored as bytes C6 11. Property ids not listed
                        // here are ignored.
                        int val2 = (int) (val * Math.pow(10, 2));
                        values = new byte[]{
                                (byte) (val2 & 0xFF),
                                (byte) ((val2 >> 8) & 0xFF)
                        };
                        // A later metric with the same property id overwrites the earlier bytes in
                        // the map.
                        data.put(118, values);
                        break;
                    case 82:
                        Log.v(TAG, "REMOTE CONTROL HTTP : New input power via HTTP");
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
                        val2 = (int) (val * Math.pow(10, 2));
                        values = new byte[]{
                                (byte) (val2 & 0xFF),
                                (byte) ((val2 >> 8) & 0xFF)
                        };
                        data.put(87, values);
                        break;
                    case 78:
                        Log.v(TAG, "REMOTE CONTROL HTTP : New ambiant light level via HTTP");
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
                        val2 = (int) (val * Math.pow(10, 6));
                        values = new byte[]{
                                (byte) (val2 & 0xFF),
                                (byte) ((val2 >> 8) & 0xFF)
                        };
                        data.put(89, values);
                        break;
                    case 79:
                        Log.v(TAG, "REMOTE CONTROL HTTP : New ambiant temperature via HTTP");
                        val2 = (int) (val * Math.pow(10, 2));
                        values = new byte[]{
                                (byte) (val2 & 0xFF),
                                (byte) ((val2 >> 8) & 0xFF)
                        };
                        data.put(79, values);
                        break;
                }
            }


            // The feature carries the index of the last metric read, or zero when sensorMetrics is
            // empty.
            FeatureSensorStatus feature = new FeatureSensorStatus((String) jsonFile.get("uuid"), index, data);
            teltaviaBleMeshControllerCallbacks.onFeatureSensorStatusReceived(feature);
            remoteControlStatus.addSensorMetrics(feature);

            Log.v(TAG, "REMOTE CONTROL HTTP : Received feature sensor via HTTP");

        } catch (Exception e) {
            // Any failure in the sensor block, including a missing sensorMetrics list, drops every
            // metric collected so far.
            remoteControlStatus.addSensorMetrics(null);
            Log.e(TAG, "REMOTE CONTROL HTTP : Error getting sensor via HTTP: " + e.toString());
        }
        // Always sent, even when every part failed, with the failed parts left null.
        teltaviaBleMeshControllerCallbacks.onremoteControlGetDeviceStoreData(remoteControlStatus);
        return;
    }

    @Override
    public void onremoteControlGetDeviceStoreDataError(Exception mEvent) {
        Log.e(TAG, mEvent.toString());
        // The listener receives only the exception text, not the exception.
        teltaviaBleMeshControllerCallbacks.onremoteControlGetDeviceStoreDataError(mEvent.toString());
    }
}
