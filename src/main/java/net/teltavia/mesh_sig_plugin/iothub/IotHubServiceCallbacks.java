/*
 * Declares the listener that receives the outcome of IoT hub work: listing, creating and updating
 * realms and their bindings, adding and removing devices, firmware update checks, device feature
 * and DIS updates, device store reads, token status and incoming messages. Most operations have a
 * pair of methods, one for success carrying the resulting realm, device, firmware or JSON and one
 * for failure carrying the exception, so an implementer handles each request through one of the
 * pair.
 */
package net.teltavia.mesh_sig_plugin.iothub;

import com.google.api.client.json.GenericJson;

import java.util.ArrayList;

import net.teltavia.mesh_sig_plugin.models.LioDevice;
import net.teltavia.mesh_sig_plugin.models.TokenStatus;

public interface IotHubServiceCallbacks {
    // Realms
    void onRealmsGot(ArrayList<IotHubRealm> realms);
    void onRealmsGetError(Exception e);
    void onRealmUpdateNetworkError(Exception e);
    void onRealmNetworkUpdated(IotHubRealm realm);
    void onRealmNameAndBetaUpdated(IotHubRealm realm);
    void onRealmUpdateNameAndBetaError(Exception e);

    // Devices
    void onDeviceAddedToRealm(LioDevice device, IotHubRealm realm);
    void onDeviceAddToRealmError(Exception e);
    void onDeviceRemovedFromRealm(IotHubRealm realm);
    void onDeviceRemovedFromRealmError(Exception e);
    void onRealmCreatedOnIothub(IotHubRealm realm);
    void onRealmCreateError(Exception e);
    void onRealmBindingsCreated(IotHubRealm realm);
    void onCreateRealmBindingsError(Exception e);

    /**
     * The plural pair delivers a list of IotHubFirmware and the singular pair a single one, each
     * with its own error method.
     */
    void onCheckForUpdatesSuccess(ArrayList<IotHubFirmware> iotHubFirmwares);
    void onCheckForUpdatesError(Exception e);
    void onCheckForUpdateSuccess(IotHubFirmware iotHubFirmware);
    void onCheckForUpdateError(Exception e);

    /**
     * The three overloads carry the same status and type, adding a device UUID and then a feature
     * index; WebSocketServiceCallbacks declares the same three overloads.
     */
    void onMessageReceived(Object status, String type);
    void onMessageReceived(Object status, String type, String deviceUuid);
    void onMessageReceived(Object status, String type, String deviceUuid, Integer featureIndex);

    void onUpdatedIotHubDeviceFeatures(LioDevice device);
    void onUpdateIotHubDeviceFeaturesError(Exception e);
    void onUpdatedIotHubDeviceDis(LioDevice device);
    void onUpdateIotHubDeviceDisError(Exception e);

    void onTokenStatusChanged(TokenStatus tokenStatus);
    void onremoteControlGetDeviceStoreData(GenericJson result);
    void onremoteControlGetDeviceStoreDataError(Exception error);
}
