package net.teltavia.mesh_sig_plugin;

import java.util.ArrayList;
import java.util.List;

import net.teltavia.mesh_sig_plugin.iothub.IotHubFirmware;
import net.teltavia.mesh_sig_plugin.iothub.IotHubRealm;
import net.teltavia.mesh_sig_plugin.lgs.WifiScanResult;
import net.teltavia.mesh_sig_plugin.lgs.constants.NetworkStatusOpcodes;
import net.teltavia.mesh_sig_plugin.lgs.constants.WifiEventOpcodes;
import net.teltavia.mesh_sig_plugin.models.FeatureAdvSchedulerStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureBatteryStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureChimeStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureHealthStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureLevelStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureOnOffStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureSensorStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureShutterStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureVentilationStatus;
import net.teltavia.mesh_sig_plugin.models.LioDevice;
import net.teltavia.mesh_sig_plugin.models.LioEHDevice;
import net.teltavia.mesh_sig_plugin.models.LioLog;
import net.teltavia.mesh_sig_plugin.models.LioUser;
import net.teltavia.mesh_sig_plugin.models.RemoteControlStatus;
import net.teltavia.mesh_sig_plugin.models.TokenStatus;
import net.teltavia.mesh_sig_plugin.transport.FeaturePropertyStatus;
import net.teltavia.mesh_sig_plugin.transport.HeaterStatus;

import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;
import no.nordicsemi.android.mesh.transport.SceneStatus;
import no.nordicsemi.android.mesh.transport.TimeStatus;

/**
 * Every method here is abstract with no default body, so each implementer must override all of
 * them, and adding a method breaks every existing implementation until it is added there too.
 * Failures arrive in two shapes: IotHub and scan errors carry an Exception, while mesh and feature
 * errors carry a String.
 */
public interface TeltaviaBleMeshControllerCallbacks {

    /////////////////////////////////////////////////////////////////////////////////////
    // MAIN TeltaviaBleMeshController callbacks
    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * Callback to notify when the TeltaviaBleMeshController has initialized
     */
    void onTeltaviaBleMeshControllerInitialized();

    /**
     * Bluetooth state changed
     *
     * @param connectionState The bluetooth state
     */
    void onBluetoothStateChanged(final int connectionState);

    /**
     * Token status has changed
     *
     * @param tokenStatus The token status
     */
    void onTokenStatusChanged(final TokenStatus tokenStatus);

    /**
     * SDK Realm has been successfully created
     *
     * @param lioRealm Created IotHubRealm
     */
    void onRealmCreated(final IotHubRealm lioRealm);

    /**
     * SDK Realm has been successfully updated
     *
     * @param iotHubRealm Updated IotHubRealm
     */
    void onRealmNetworkUpdated(IotHubRealm iotHubRealm);

    /**
     * SDK Realm with updated name and/or beta has been successfully updated
     *
     * @param iotHubRealm Updated IotHubRealm
     */
    void onRealmNameAndBetaUpdated(IotHubRealm iotHubRealm);

    /**
     * SDK Realm bindings has been successfully created
     *
     * @param lioRealm IotHubRealm
     */
    void onRealmBindingsCreated(final IotHubRealm lioRealm);

    /**
     * Got all IotHubRealms response
     *
     * @param iotHubRealms Realms that are already available on tenant
     */
    void onIotHubRealmsGot(List<IotHubRealm> iotHubRealms);

    /**
     * Failed to create IotHub bindings
     *
     * @param error Error response from IotHub
     */
    void onCreateRealmBindingsError(Exception error);

    /**
     * Failed to create IotHub Realm
     *
     * @param error Error response from IotHub
     */
    void onRealmCreateError(Exception error);

    /**
     * Failure counterpart of onRealmNetworkUpdated. Like the other IotHub realm errors, it carries
     * an Exception rather than a String.
     */
    void onRealmNetworkUpdateError(Exception error);

    /**
     * Failed to change IotHub Realm name and/or beta
     * @param error Error response from IotHub
     */
    void onRealmNameAndBetaUpdateError(Exception error);

    /**
     * Failed to get IotHub Realms
     *
     * @param error Error response from IotHub
     */
    void onIotHubRealmsGetError(Exception error);

    /**
     * LioUser has been created
     *
     * @param user LioUser
     */
    void onUserCreated(LioUser user);

    /**
     * LioUser has been got from on IotHub
     *
     * @param user LioUser
     */
    void onUserGot(LioUser user);

    /**
     * Handle new log messages
     *
     * @param lioLog LioLog message
     */
    void onLogMessage(LioLog lioLog);

    /**
     * LioUser could not be created
     *
     * @param error String containing error message
     */
    void onUserCreateError(String error);

    /**
     * Network has been updated
     *
     * @param json Network json
     */
    void onNetworkUpdated(final String json);

    /**
     * LioUser could not be got from IotHub
     *
     * @param error String containing error message
     */
    void onUserGetError(String error);

    ////////////////////////////////////////////////////////////////////////////
    //          #############     LioDevice       #############
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Got all LioDevices on IotHub
     *
     * @param lioDevices LioDevices from IotHub
     */
    void onNodesListUpdated(final List<LioDevice> lioDevices);

    /**
     * Successfully added IotHub Device to Realm
     *
     * @param device Added LioDevice
     */
    void onDeviceAddedToRealm(LioDevice device);

    /**
     * Failed to add IotHub Device to Realm
     *
     * @param error Error response from IotHub
     */
    void onDeviceAddToRealmError(Exception error);

    /**
     * Successfully updated IotHub Device with updated Features
     *
     * @param lioDevice updated LioDevice
     */
    void onUpdatedIotHubDeviceFeatures(LioDevice lioDevice);

    /**
     * Successfully updated IotHub Device DIS
     *
     * @param lioDevice updated LioDevice
     */
    void onUpdatedIotHubDeviceDis(LioDevice lioDevice);

    /**
     * Failed to update IotHub Device with updated Features back to IotHub
     *
     * @param iotHubError Error response from IotHub
     */
    void onUpdateIotHubDeviceFeaturesError(Exception iotHubError);

    /**
     * Failed to update IotHub Device DIS
     *
     * @param iotHubError Error response from IotHub
     */
    void onUpdateIotHubDeviceDisError(Exception iotHubError);

    /**
     * Successfully removed IotHub Device from Realm
     *
     * @param realm IotHubRealm
     */
    void onDeviceRemovedFromRealm(IotHubRealm realm);

    /**
     * Failed to remove IotHub Device from Realm
     *
     * @param iotHubError Error response from IotHub
     */
    void onDeviceRemovedFromRealmError(Exception iotHubError);

    ////////////////////////////////////////////////////////////////////////////////
    //      IotHub firmware
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Successfully checked if any new firmware versions are available on IotHub
     *
     * @param iotHubFirmwares List with available IotHubFirmwares
     */
    void onCheckForUpdatesSuccess(ArrayList<IotHubFirmware> iotHubFirmwares);

    /**
     * Failure counterpart of onCheckForUpdatesSuccess, which delivers a list of firmwares. The
     * name differs from onCheckForUpdateError only by the plural "s", so implementers must keep
     * the two apart.
     */
    void onCheckForUpdatesError(Exception iotHubError);

    /**
     * Single-firmware counterpart of onCheckForUpdatesSuccess: one IotHubFirmware instead of a
     * list.
     */
    void onCheckForUpdateSuccess(IotHubFirmware iotHubFirmware);

    /**
     * Failure counterpart of onCheckForUpdateSuccess, not of the plural list check.
     */
    void onCheckForUpdateError(Exception iotHubError);


    ////////////////////////////////////////////////////////////////////////////////
    //          Websocket connections to IotHub
    ////////////////////////////////////////////////////////////////////////////////

    void onWebSocketStateChanged(ConnectionStateResult connectionStateResult);

    ////////////////////////////////////////////////////////////////////////////////
    //          Teltavia Gateway callbacks
    ////////////////////////////////////////////////////////////////////////////////

    void onGatewayWifiStateChanged(WifiEventOpcodes wifiStateOpcode);

    /**
     * Reported separately from onGatewayWifiStateChanged, which uses WifiEventOpcodes instead of
     * NetworkStatusOpcodes.
     */
    void onGatewayNetworkStatusChanged(NetworkStatusOpcodes networkStatus);

    /**
     * Each call carries a single WifiScanResult, not a list.
     */
    void onGatewayWifiScanResult(WifiScanResult wifiScanResult);

    ////////////////////////////////////////////////////////////////////////////////
    //          Teltavia proprietary feature and gateway callbacks
    ////////////////////////////////////////////////////////////////////////////////

    void onFeatureConfigured(ProvisionedMeshNode meshNode, int elementAddress);

    /**
     * Here the address is a String, while the other element callbacks in this block take an int
     * elementAddress. Convert one of them before comparing.
     */
    void onSceneStatusReceived(SceneStatus sceneStatus, String address);

    /**
     * Same parameter types as MeshCommunicationManagerCallbacks.onFeaturePropertyStatusReceived.
     */
    void onFeaturePropertyStatusReceived(ProvisionedMeshNode meshNode, FeaturePropertyStatus featurePropertyStatus);

    /**
     * Success carries the node and an int address. The matching failure,
     * onUnsubscribeToGroupError, carries only a String and no node.
     */
    void onUnsubscribeToGroup(ProvisionedMeshNode meshNode, int elementAddress);

    void onUnsubscribeToGroupError(String error);

    /**
     * Takes no arguments, so the call alone does not tell which node or group was published. The
     * same holds for onSubscribedToGroup.
     */
    void onPublishedToGroup();

    void onPublishToGroupError(String error);

    void onSubscribedToGroup();

    void onSubscribeToGroupError(String error);

    void onFeatureBatteryStatusReceived(FeatureBatteryStatus featureBatteryStatus);

    void onFeatureBatteryGetError(String error);

    void onFeatureConfigureError(String error);

    void onFeatureTimeStatusReceived(TimeStatus timeStatus);

    void onFeatureHealthStatusReceived(FeatureHealthStatus featureHealthStatus);

    /**
     * Feature reset is reported per node and element. A whole-node reset comes through
     * onNodeReset, which carries only a String.
     */
    void onFeatureReset(ProvisionedMeshNode meshNode, int elementAddress);

    void onFeatureResetError(String error);

    void onNodeReset(String s);

    void onNodeResetError(String error);

    void onFeaturesBound();

    void onFeaturesUnbound();

    void onFeaturesBindError(String error);

    void onFeatureOnOffStatusReceived(FeatureOnOffStatus featureOnOffStatus);

    void onFeatureLevelStatusReceived(FeatureLevelStatus featureLevelStatus);

    void onFeatureChimeStatusReceived(FeatureChimeStatus featureChimeStatus);

    void onFeatureVentilationStatusReceived(FeatureVentilationStatus featureVentilationStatus);

    void onFeatureShutterStatusReceived(FeatureShutterStatus featureShutterStatus);

    void onFeatureSensorStatusReceived(FeatureSensorStatus featureSensorStatus);

    void onFeatureAdvSchedulerStatusReceived(FeatureAdvSchedulerStatus featureAdvSchedulerStatus);

    /**
     * Unlike MeshCommunicationManagerCallbacks.onFeatureHeaterStatusReceived, this one carries an
     * extra int state after the node address.
     */
    void onFeatureHeaterStatusReceived(HeaterStatus heaterStatus, String s, int iotHubNodeAddress, int state);

    ////////////////////////////////////////////////////////////////////////////////
    //          Bluetooth callbacks
    ////////////////////////////////////////////////////////////////////////////////

    void onConnectionStateChanged(ConnectionStateResult connectionStateResult);

    void onProvisioningStateChanged(ProvisioningStateResult provisioningStateResult);

    /**
     * Boolean is boxed and can hold null. Unboxing a null throws NullPointerException, so a
     * null-tolerant check such as Boolean.TRUE.equals(started) avoids that.
     */
    void onScanStarted(Boolean started);

    void onScanStopped();

    void onScanError(Exception error);

    /**
     * Provisioned and unprovisioned devices come through separate callbacks. Both pass an
     * ExtendedBluetoothDevice.
     */
    void onProvisionedDeviceScanned(ExtendedBluetoothDevice device);

    void onUnprovisionedDeviceScanned(ExtendedBluetoothDevice device);

    ////////////////////////////////////////////////////////////////////////////////
    //          DFU
    ////////////////////////////////////////////////////////////////////////////////
    void onDfuStateChanged(DfuStateResult dfuStateResult);

    void onremoteControlGetDeviceStoreData(RemoteControlStatus status);

    /**
     * Failure counterpart of onremoteControlGetDeviceStoreData, with the error as a String.
     */
    void onremoteControlGetDeviceStoreDataError(String string);

    /**
     * EH devices arrive as their own LioEHDevice list, apart from onNodesListUpdated.
     */
    void onEhDevicesListUpdated(List<LioEHDevice> devices);
}
