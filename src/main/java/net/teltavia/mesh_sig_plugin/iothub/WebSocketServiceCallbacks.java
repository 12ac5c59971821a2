/*
 * Declares the listener for the web socket connection: incoming messages through three overloads
 * matching those of IotHubServiceCallbacks, connection state changes and token status changes.
 */
package net.teltavia.mesh_sig_plugin.iothub;

import net.teltavia.mesh_sig_plugin.ConnectionStateResult;
import net.teltavia.mesh_sig_plugin.models.TokenStatus;

public interface WebSocketServiceCallbacks {
    void onMessageReceived(Object status, String type);
    void onMessageReceived(Object status, String type, String deviceUuid);
    void onMessageReceived(Object status, String type, String deviceUuid, Integer featureIndex);
    void onWebSocketStateChanged(ConnectionStateResult state);
    void onTokenStatusChanged(TokenStatus tokenStatus);
}
