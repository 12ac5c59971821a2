package net.teltavia.mesh_sig_plugin;

import android.content.SharedPreferences;
import android.util.Log;
import androidx.annotation.NonNull;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.teltavia.mesh_sig_plugin.database.AccountAccessTokenModel;
import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.iothub.IotHubService;
import net.teltavia.mesh_sig_plugin.iothub.IotHubServiceCallbacks;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketManager;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketMessageType;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketServiceCallbacks;
import net.teltavia.mesh_sig_plugin.models.LioDevice;
import net.teltavia.mesh_sig_plugin.models.LioFeatures;
import net.teltavia.mesh_sig_plugin.models.TokenStatus;
import no.nordicsemi.android.mesh.MeshManagerApi;
import no.nordicsemi.android.mesh.MeshManagerCallbacks;
import no.nordicsemi.android.mesh.provisionerstates.UnprovisionedMeshNode;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

/**
 * Entry point that routes feature commands either over a BLE proxy or through the web socket and
 * IoT hub. It also manages realms, access tokens and gateway settings.
 */
public class TeltaviaBleMeshController implements  BleMeshManagerCallbacks,
        MeshManagerCallbacks,
        ScannerManagerCallbacks,
        ProvisioningManagerCallbacks,
        MeshCommunicationManagerCallbacks,
        AccountManagerCallbacks,
        IotHubServiceCallbacks,
        DfuManagerCallbacks,
        WebSocketServiceCallbacks
{
    /**
     * The log tag is the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    private final HttpService httpService = new HttpService();
    private final BleMeshManager bleMeshManager;
    private final SharedPreferences sharedPreferences;
    private final MeshManagerApi meshManagerApi;
    private final FileManager fileManager;
    private final MeshCommunicationManager meshCommunicationManager;
    private final IotHubService iotHubService;
    private final DfuManager dfuManager;
    private final WebSocketManager webSocketManager;
    private TeltaviaBleMeshControllerCallbacks teltaviaBleMeshControllerCallbacks;
    private DatabaseManager databaseManager;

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

        // A command goes over BLE only when the link is up and the connected device is a proxy.
        // Otherwise it goes through the web socket, which must be CONNECTED. If neither holds, the
        // callback gets an error and nothing is sent.
        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        // This repeats the routing test from the guard above, so the else branch is reached only
        // when the web socket is CONNECTED.
        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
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
            // Remote reads go through iotHubService, not the socket. They are still gated on the
            // socket status by the guard above.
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
            // The property methods log a null uuid and return silently for an unknown node. The
            // caller's callback is not invoked in either case.
            Log.e(TAG, "No uuid provided");
            return;
        }

        ProvisionedMeshNode provisionedMeshNode = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
        if (provisionedMeshNode == null)
        {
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
            return;
        }

        if ((!bleMeshManager.isConnected() || !bleMeshManager.isDeviceProxy()) && !webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            commandResultCallbacks.onError("Not connected to network");
            return;
        }

        if (bleMeshManager.isConnected() && bleMeshManager.isDeviceProxy())
        {
            // Only the BLE path receives the isLpn flag for this node. The remote request carries
            // just the property id.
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
            // The remote payload carries only propertyId and value. The access argument reaches
            // the BLE path alone.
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
        // Scene operations need both the mesh node and the LioDevice entry for the uuid. Either
        // one missing fails the call before any connection check.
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
            // Over BLE the scene is addressed by elementNumber. Over the socket it is addressed by
            // sceneUuid plus the current realm, so both arguments must match the same scene.
            meshCommunicationManager.sendFeatureSceneDelete(provisionedMeshNode, elementAddress, elementNumber, commandResultCallbacks);
        }
        else
        {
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
            Map<String, Object> map = new HashMap<>();
            map.put("position", 0);
            map.put("angle", 0);
            // The remote stop flag is 1 only when action is exactly 1, otherwise 0. For example,
            // action 2 sends stop 0. Position and angle are fixed at 0, and param is not sent
            // remotely.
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
            Map<String, Object> map = new HashMap<>();
            map.put("position", position);
            map.put("angle", angle);
            // The remote payload always sends stop 0. The stop argument reaches only the BLE path.
            map.put("stop", 0);
            webSocketManager.send(provisionedMeshNode, elementAddress, map, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_SHUTTER_SET);
        }
    }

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

        // Time commands use BLE only, with no connection check here. A null uuid, unknown node or
        // missing LioDevice returns without calling the callback.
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

        // Toggle has no result callback, is BLE only, and returns silently when the uuid or node
        // is missing.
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
            // Only speed is sent remotely. The timestamp argument reaches the BLE path alone.
            webSocketManager.send(provisionedMeshNode, elementAddress, speed, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_VENTILATION_SET);
        }
    }

    @Override
    public void sendProvisioningPdu(@NonNull UnprovisionedMeshNode meshNode, @NonNull byte[] pdu)
    {
        // Provisioning PDUs always go straight to the BLE link, whatever the web socket state.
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
            // Success is reported as soon as sendSceneRecall returns true. There is no wait for a
            // node reply.
            if (!meshCommunicationManager.sendSceneRecall(sceneStartAddr, btMeshId, delay))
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

            // A recall addresses the scene, not one node, so the socket message carries no node
            // and address 0. The scene is identified by sceneUuid and the current realm.
            webSocketManager.send(null, 0, map, commandResultCallbacks, WebSocketMessageType.MessageType.FEATURE_SCENE_SET);
        }
    }

    public boolean setAccountAccessToken(
            String accountUuid, String accessToken, String refreshToken, Long expiresAt)
    {
        // All four values are required. expiresAt is a boxed Long, so null is possible and checked
        // here. A rejected call returns before the stored token is cleared.
        if (accountUuid == null || accessToken == null || refreshToken == null || expiresAt == null)
        {
            return false;
        }

        // The old token is cleared only after the arguments pass the check, and before the new
        // record is created.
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
        // @NonNull is not enforced at runtime, so null is checked explicitly and reported as
        // false.
        if (url == null) return false;

        return httpService.setBackendUrl(url);
    }

    /**
     * Method that set the current realm used by the application.
     * @param realmUuid realm to be set as current realm
     */
    public void setCurrentRealm(String realmUuid)
    {
        // Only a realm known to getRealmByRealmUuid can become current. Otherwise nothing is
        // saved, disconnected or imported.
        if (getRealmByRealmUuid(realmUuid) == null)
        {
            Log.e(TAG, "REALM MANAGEMENT : No realm corresponding to this id");
            return;
        }

        // The comparison ignores case, so a uuid that differs only in letter case counts as
        // already current and changes nothing.
        if (meshManagerApi.getMeshNetwork().getMeshUUID() != null
                &&  meshManagerApi.getMeshNetwork().getMeshUUID().equalsIgnoreCase(realmUuid))
        {
            Log.w(TAG, "REALM MANAGEMENT : Current realm already set");
            return;
        }

        // The current network is saved before importMeshNetworkJson replaces it. Doing this later
        // would write the new realm's data in place of the old.
        saveCurrentRealmNetwork();
        // Both the socket and the BLE link are dropped before the import, so no command is sent
        // while the network is being swapped.
        if (webSocketManager.getStatus().equals(ConnectionStateResult.ConnectionStates.CONNECTED))
        {
            webSocketManager.disconnectSocket();
        }
        // disconnect from ble device
        if (bleMeshManager.isConnected())
        {
            disconnectFromNetwork();
        }

        // The new network is read from the file stored for realmUuid.
        meshManagerApi.importMeshNetworkJson(fileManager.readNetworkFromFile(realmUuid));
        // The preference is written last, only after the import call. apply() stores it
        // asynchronously.
        sharedPreferences.edit().putString("currentRealmUuid", realmUuid).apply();
    }

    public void setDfuSettings(String deviceUuid, String image, boolean isDfuTypeFileTransfer)
    {
        // The transfer type changes only while no DFU is in progress (state NONE). Otherwise it is
        // kept, but the device and image are still forwarded.
        if (dfuManager.getStatus().getState() == DfuStateResult.DfuState.NONE)
        {
            dfuManager.setDfuTypeFileTransfer(isDfuTypeFileTransfer);
        }
        setDfuSettings(deviceUuid, image);
    }

    /**
     * The gateway setters return without calling the callback when the uuid is null, the node or
     * LioDevice is missing, or the device is not a gateway. Unlike the feature commands, they do
     * not check the connection here.
     */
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

        // Gateway properties are written on element 0 with access 0. The value is sent as the
        // UTF-8 bytes of the string, so a null newPassword throws here.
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

        // The realm uuid is sent as UTF-8 text bytes, not as a parsed binary uuid. A null
        // newRealmUuid throws here.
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

        // The SSID is sent as UTF-8 bytes, so multi-byte characters take more than one byte each.
        // A null newSSID throws here.
        meshCommunicationManager.sendFeaturePropertySet(
                mNode,
                0,
                LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SSID.getId(),
                0,
                newSSID.getBytes(StandardCharsets.UTF_8),
                callback
        );
    }


}
