package net.teltavia.mesh_sig_plugin.iothub;

import net.teltavia.mesh_sig_plugin.ConnectionStateResult;
import net.teltavia.mesh_sig_plugin.models.TokenStatus;

public interface WebSocketServiceCallbacks {
    void onMessageReceived(Object sender, String deviceUid);
    void onMessageReceived(Object sender, String deviceUid, String message);
    void onMessageReceived(Object sender, String deviceUid, String message, Integer payloadId);
    void onWebSocketStateChanged(ConnectionStateResult state);
    void onTokenStatusChanged(TokenStatus tokenStatus);
}
