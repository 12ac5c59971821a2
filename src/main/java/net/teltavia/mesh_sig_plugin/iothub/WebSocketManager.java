/*
 * Carries mesh feature commands and status between the app and a gateway over a Socket.IO
 * connection. configureSocket builds a socket that authenticates with a bearer token and registers
 * connect, connect-error, disconnect and catch-all listeners; connectSocket then opens it, but
 * only after setGateway has supplied a gateway node. send turns a command into a JSON payload
 * emitted on the "cmd" topic and parks its callback in pendingCommands under a content key, which
 * a matching "cmdAck" message, a 15 second timeout or a disconnect later resolves and removes.
 * Messages on status and event topics are parsed into feature status models and passed on through
 * WebSocketServiceCallbacks. updateAccessToken forces a disconnect whose listener rebuilds the
 * socket and connects again.
 */
package net.teltavia.mesh_sig_plugin.iothub;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URI;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.teltavia.mesh_sig_plugin.CommandResultCallbacks;
import net.teltavia.mesh_sig_plugin.ConnectionStateResult;
import net.teltavia.mesh_sig_plugin.Utils;
import net.teltavia.mesh_sig_plugin.models.FeatureBatteryStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureChimeStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureHealthStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureLevelStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureOnOffStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureSensorStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureShutterStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureVentilationStatus;
import net.teltavia.mesh_sig_plugin.models.TokenStatus;
import net.teltavia.mesh_sig_plugin.transport.FeaturePropertyStatus;
import net.teltavia.mesh_sig_plugin.transport.HeaterStatus;

import no.nordicsemi.android.mesh.transport.GenericBatteryStatus;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  This class is used to handle socketio connection with the gateway
 */
public class WebSocketManager {
    /**
     * Simple class name, used as the log tag on every log line below.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Receives every outward notification: connection state changes, token validity and parsed
     * feature statuses. It is set only by the constructor and is called from the socket listeners
     * as well as from send and connectSocket.
     */
    private WebSocketServiceCallbacks callbacks;
    private final Context context;
    /**
     * Kept after configureSocket so the disconnect listener can rebuild the socket with the same
     * URL, user and the current token when a reconnect is pending.
     */
    private String backendUrl = "";
    /**
     * Null until configureSocket runs. connectSocket, disconnectSocket and send call it without a
     * null check, so configureSocket must come first; updateAccessToken is the only method that
     * checks it.
     */
    private Socket socket;
    /**
     * Event name for every outgoing command. Replies are matched by an incoming event name that
     * contains "cmdAck", not by this value.
     */
    private String topic = "cmd";
    /**
     * Sent as the "user" field of every command payload and reused when the socket is rebuilt.
     */
    private String user = "";
    /**
     * Bearer token for the handshake. updateAccessToken replaces it, and the new value takes
     * effect only when configureSocket next runs.
     */
    private String token = "";
    /**
     * Each transition builds a new object and carries the previous data and proxy flag forward.
     * Its state gates connectSocket (not CONNECTED or CONNECTING), disconnectSocket (not
     * DISCONNECTED or DISCONNECTING), send (only CONNECTED) and updateAccessToken (only
     * CONNECTED). It starts with empty data and the proxy flag set to true.
     */
    private ConnectionStateResult status = new ConnectionStateResult(ConnectionStateResult.ConnectionStates.DISCONNECTED, "", true, ConnectionStateResult.ConnectionType.WEBSOCKET);
    /**
     * Its lowercase UUID filters incoming event names and fills gatewayUuid in each command, so it
     * must be set before any message arrives and before send. connectSocket refuses to connect
     * while it is null.
     */
    private ProvisionedMeshNode gateway = null;
    /**
     * Pending commands, keyed by a map of deviceUuid, featureIndex, type and, for property reads,
     * idPropertyFeature. HashMap keys compare by content, so an ack finds its command only when it
     * rebuilds an equal map with the same keys and equal values of the same boxed types. Each
     * value holds "callback" (the CommandResultCallbacks) and "device" (the node sent to). At most
     * one command per key is pending at a time. Acks and disconnects change it on the socket's
     * event thread, timeouts on mHandler's looper and send on the caller's thread, hence the
     * concurrent map.
     */
    private ConcurrentHashMap<HashMap<String, Object>, HashMap<String, Object>> pendingCommands = new ConcurrentHashMap<>();
    /**
     * Sequence number written as msg_id into each payload. The first command carries 0. It grows
     * by one for every command that gets past payload building, refused duplicates included, and
     * is never reset.
     */
    private Integer msgId = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this manager, so
     * that thread must have a Looper, and command timeouts run on it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Guards listener registration. configureSocket always builds a new Socket and clears it
     * first, so the listeners are attached to each new instance; connect error and disconnect
     * clear it too.
     */
    private boolean webSocketCallbackConfigured = false;
    /**
     * Set by updateAccessToken just before it disconnects. The disconnect listener reads it,
     * clears it, and then rebuilds and reconnects the socket with the stored token.
     */
    private boolean needToReconnect = false;

    /**
     * Only stores its arguments. No socket exists until configureSocket is called.
     */
    public WebSocketManager(Context context, WebSocketServiceCallbacks callbacks){
        this.context = context;
        this.callbacks = callbacks;
    }

    /**
     * Configures the web socket connection with the backend URL
     * @param accessToken client access token
     * @param backendUrl client backend Url
     * @param user client id
     */
    public void configureSocket(String accessToken, String backendUrl, String user){
        // These three are stored before the socket is built so a later reconnect from the
        // disconnect listener can call configureSocket again with the same values.
        this.backendUrl = backendUrl;
        this.user = user;
        this.token = accessToken;

        // Resets the state to DISCONNECTED so connectSocket accepts the new socket, and keeps the
        // proxy flag. The data becomes whatever gateway is set at this moment; a later setGateway
        // changes the field but not this status data.
        status = new ConnectionStateResult(ConnectionStateResult.ConnectionStates.DISCONNECTED, gateway, status.isProxy(), ConnectionStateResult.ConnectionType.WEBSOCKET);
        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Creating new websocket connection to " + this.backendUrl);
        // These headers go out as the Socket.IO handshake auth object: one entry "token" with the
        // value "Bearer " followed by the stored access token.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", "Bearer " + this.token);

        // Automatic reconnection is on, with Integer.MAX_VALUE attempts, so the client library
        // keeps retrying after a drop by itself. Those retries fire the connect listener directly
        // and do not pass through connectSocket.
        IO.Options options = IO.Options.builder()
                .setAuth(headers)
                .setReconnectionAttempts(Integer.MAX_VALUE)
                .setReconnection(true)
                .build();

        // A fresh Socket is built from the stored URL on every call. It does not connect until
        // connectSocket calls connect.
        socket = IO.socket(URI.create(this.backendUrl), options);
        webSocketCallbackConfigured = false;

        // call back socketio
        if (!webSocketCallbackConfigured) {

            // Runs on the first connection and after each automatic reconnection. It moves the
            // state to CONNECTED, which unlocks send, and keeps the data and proxy flag.
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Websocket connected");
                    status = new ConnectionStateResult(ConnectionStateResult.ConnectionStates.CONNECTED, status.getData(), status.isProxy(), ConnectionStateResult.ConnectionType.WEBSOCKET);
                    callbacks.onWebSocketStateChanged(status);
                }
            });

            // Every handshake or transport failure reports the token as invalid through
            // TokenStatus(false), whatever the cause. The state returns to DISCONNECTED. Pending
            // commands are left in place and end through their own timeouts.
            socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Websocket error connection");
                    webSocketCallbackConfigured = false;
                    status = new ConnectionStateResult(ConnectionStateResult.ConnectionStates.DISCONNECTED, status.getData(), status.isProxy(), ConnectionStateResult.ConnectionType.WEBSOCKET);
                    callbacks.onWebSocketStateChanged(status);
                    callbacks.onTokenStatusChanged(new TokenStatus(false));
                }
            });

            // When the close was not started by disconnectSocket (state not DISCONNECTING), the
            // token is reported as invalid. Every pending command then fails with "timeout" before
            // the map is cleared, and the state becomes DISCONNECTED.
            socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Websocket disconnected ");
                    if (!status.getState().equals(ConnectionStateResult.ConnectionStates.DISCONNECTING)) {
                        callbacks.onTokenStatusChanged(new TokenStatus(false));
                    }
                    // call all callback to finish them with error message
                    for (HashMap<String, Object> value : pendingCommands.values()) {
                        ((CommandResultCallbacks) (value.get("callback"))).onError("timeout");
                    }
                    // Clearing after the loop means a late ack or a scheduled timeout for these
                    // commands finds no entry, so no callback fires twice.
                    pendingCommands.clear();
                    webSocketCallbackConfigured = false;
                    status = new ConnectionStateResult(ConnectionStateResult.ConnectionStates.DISCONNECTED, status.getData(), status.isProxy(), ConnectionStateResult.ConnectionType.WEBSOCKET);
                    callbacks.onWebSocketStateChanged(status);

                    // reconnect if need to refresh connection
                    if (needToReconnect){
                        // The flag is reset before rebuilding so the next disconnect does not
                        // start another rebuild. configureSocket has just set the state to
                        // DISCONNECTED, so connectSocket below passes its state check.
                        needToReconnect = false;
                        configureSocket(token, backendUrl, user);
                        connectSocket();
                    }
                }
            });

            // get all incoming messages
            socket.onAnyIncoming(new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // args[0] is the topic, args[1] the payload
                    String incommingTopic = (String) args[0];
                    // The listener casts without checks outside any try block: the event name must
                    // be a String and the first argument a JSONObject, or the cast throws out of
                    // the listener.
                    JSONObject incommingPayload = (JSONObject) args[1];

                    // Drops any event whose name does not contain this gateway's lowercase UUID.
                    // This line also needs the gateway to be non-null whenever an event arrives.
                    if (!incommingTopic.contains(gateway.getUuid().toString().toLowerCase())) return;

                    // Command acks are matched to pending commands; "sts" and "evt" events further
                    // down are only forwarded as statuses.
                    if (incommingTopic.contains("cmdAck")) {
                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Received message on topic : " + incommingTopic);
                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Received payload : " + incommingPayload.toString());
                        // Rebuilt with the same keys that send uses, so HashMap content equality
                        // can find the pending entry.
                        HashMap<String, Object> key = new HashMap<>();

                        try {
                            // Scene acks (recall, store, delete) get a key holding only the
                            // scene-set type, the same shape send builds for a scene command,
                            // because scene commands carry no device or feature.
                            if (((JSONObject) incommingPayload.get("data")).get("type").equals("recall") || ((JSONObject) incommingPayload.get("data")).get("type").equals("store") || ((JSONObject) incommingPayload.get("data")).get("type").equals("delete")) {
                                key.put("type", WebSocketMessageType.MessageType.FEATURE_SCENE_SET.getType());
                            } else {
                                // JSONObject.get returns whole numbers as Integer, so feature_id
                                // compares equal to the boxed int that send stored. device_uuid
                                // must come back in the same lowercase form that send put in the
                                // key.
                                key.put("deviceUuid", incommingPayload.get("device_uuid"));
                                key.put("featureIndex", incommingPayload.get("feature_id"));
                                key.put("type", ((JSONObject) incommingPayload.get("data")).get("type"));
                            }

                            if (((JSONObject) incommingPayload.get("data")).get("type").equals(WebSocketMessageType.MessageType.FEATURE_PROPERTY_GET.getType())) {
                                // Property reads are matched on the property id as well, so reads
                                // of different properties on one feature can be pending at once.
                                key.put("idPropertyFeature", incommingPayload.get("feature_prop_id"));
                            }

                            Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Key of message received : " + key.toString());

                            // Only logs the lookup. Each branch below looks the key up again
                            // before resolving it.
                            if (pendingCommands.get(key) != null) {
                                Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Message must be ack");
                            } else {
                                Log.v(TAG, "REMOTE CONTROL WEBSOCKET : No message with this key must be acked");
                            }

                            // The dispatch type folds recall, delete and store into the scene-set
                            // type, the same folding used for the key above.
                            String incommingMessageType = ((JSONObject) incommingPayload.get("data")).get("type").toString();

                            if (incommingMessageType.equals("recall") || incommingMessageType.equals("delete") || incommingMessageType.equals("store")){
                                incommingMessageType = WebSocketMessageType.MessageType.FEATURE_SCENE_SET.getType();
                            }

                            // Set-on-off ack: present_onoff and target_onoff count as on when
                            // non-zero, so 2 also counts as on. For example, present 0 and target
                            // 1 give onOff false and targetOnoff true.
                            if (incommingMessageType.equals(WebSocketMessageType.MessageType.FEATURE_ONOFF_SET.getType())) {
                                // parse message about onoff value for a specific device
                                String deviceUuid = (String) incommingPayload.get("device_uuid");
                                // Casting the Object returned by get to int unboxes an Integer.
                                // Any other JSON type throws and is caught by the handler at the
                                // end of this try, so the command stays pending until its timeout
                                // or a disconnect.
                                int featureIndex = (int) incommingPayload.get("feature_id");
                                boolean onOff = (((int) ((JSONObject) incommingPayload.get("data")).get("present_onoff") != 0));
                                boolean targetOnoff = (((int) ((JSONObject) incommingPayload.get("data")).get("target_onoff") != 0));
                                FeatureOnOffStatus result = new FeatureOnOffStatus(deviceUuid, featureIndex, onOff, targetOnoff);

                                if (pendingCommands.get(key) != null) {
                                    // A reason of "LIO_SUCCESS" sends the parsed status and the
                                    // device UUID string to onSuccess; any other reason text goes
                                    // to onError unchanged.
                                    if (((String) ((JSONObject) incommingPayload.get("data")).get("reason")).equals("LIO_SUCCESS")) {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked SUCCESS");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onSuccess(result, incommingPayload.get("device_uuid"));
                                    } else {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked ERROR");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onError(((String) ((JSONObject) incommingPayload.get("data")).get("reason")));
                                    }
                                    // Removed after the callback, so the 15 second timeout later
                                    // finds nothing and stays silent.
                                    pendingCommands.remove(key);
                                }

                                // The status reaches the app listener whether or not a pending
                                // command matched the key.
                                callbacks.onMessageReceived(result, WebSocketMessageType.MessageType.FEATURE_ONOFF_SET.getType());
                            } else if (incommingMessageType.equals(WebSocketMessageType.MessageType.FEATURE_LEVEL_SET.getType())) {
                                // parse message about lightness value for a specific devices
                                double percentage = ((int) ((JSONObject) incommingPayload.get("data")).get("present_level")) * 32767.0 / 50.0 - 32767.0;
                                // Level ack: the present and target values arrive as 0–100
                                // percentages and are mapped back to the signed 16-bit level
                                // range.
                                String deviceUuid = (String) incommingPayload.get("device_uuid");
                                int featureIndex = (int) incommingPayload.get("feature_id");
                                // present_level is a 0–100 percentage mapped onto the signed
                                // 16-bit level range as p * 32767 / 50 - 32767, rounded, the
                                // inverse of the send mapping. 0 gives -32767, 50 gives 0, 100
                                // gives 32767.
                                Integer level = (int) Math.round(percentage);
                                // target_level is mapped to the 16-bit range the same way.
                                Integer targetLevel = (int) Math.round(((int) ((JSONObject) incommingPayload.get("data")).get("target_level")) * 32767.0 / 50.0 - 32767.0);
                                // Both values are already rounded to whole levels, so a percentage
                                // of 75 gives round(16383.5) = 16384 for either field.
                                FeatureLevelStatus result = new FeatureLevelStatus(deviceUuid, featureIndex, level, targetLevel);

                                if (pendingCommands.get(key) != null) {
                                    if (((String) ((JSONObject) incommingPayload.get("data")).get("reason")).equals("LIO_SUCCESS")) {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked SUCCESS");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onSuccess(result, incommingPayload.get("device_uuid"));
                                    } else {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked ERROR");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onError(((String) ((JSONObject) incommingPayload.get("data")).get("reason")));
                                    }
                                    pendingCommands.remove(key);
                                }

                                callbacks.onMessageReceived(result, WebSocketMessageType.MessageType.FEATURE_LEVEL_SET.getType());
                            } else if (incommingMessageType.equals(WebSocketMessageType.MessageType.FEATURE_CHIME_SET.getType())) {
                                // parse message about chime status
                                String deviceUuid = (String) incommingPayload.get("device_uuid");
                                int featureIndex = (int) incommingPayload.get("feature_id");
                                // byteValue keeps only the low 8 bits, so a JSON value of 200
                                // becomes -56 here. Values above 127 arrive negative in
                                // FeatureChimeStatus.
                                byte onoff = ((Integer) ((JSONObject) incommingPayload.get("data")).get("on_off")).byteValue();
                                byte melodyId = ((Integer) ((JSONObject) incommingPayload.get("data")).get("melody_id")).byteValue();
                                byte duration = ((Integer) ((JSONObject) incommingPayload.get("data")).get("duration")).byteValue();
                                FeatureChimeStatus result = new FeatureChimeStatus(deviceUuid, featureIndex, onoff, melodyId, duration);

                                if (pendingCommands.get(key) != null) {
                                    if (((String) ((JSONObject) incommingPayload.get("data")).get("reason")).equals("LIO_SUCCESS")) {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked SUCCESS");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onSuccess(result, incommingPayload.get("device_uuid"));
                                    } else {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked ERROR");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onError(((String) ((JSONObject) incommingPayload.get("data")).get("reason")));
                                    }
                                    pendingCommands.remove(key);
                                }

                                callbacks.onMessageReceived(result, WebSocketMessageType.MessageType.FEATURE_CHIME_SET.getType());
                            } else if (incommingMessageType.equals(WebSocketMessageType.MessageType.FEATURE_SHUTTER_SET.getType())) {
                                // parse message about shutter status
                                String deviceUuid = (String) incommingPayload.get("device_uuid");
                                int featureIndex = (int) incommingPayload.get("feature_id");
                                // Shutter position and angle, both present and target, are cut to
                                // signed bytes the same way as the chime fields.
                                byte currentPosition = ((Integer) ((JSONObject) incommingPayload.get("data")).get("present_position")).byteValue();
                                byte currentAngle = ((Integer) ((JSONObject) incommingPayload.get("data")).get("present_angle")).byteValue();
                                byte targetPosition = ((Integer) ((JSONObject) incommingPayload.get("data")).get("target_position")).byteValue();
                                byte targetAngle = ((Integer) ((JSONObject) incommingPayload.get("data")).get("target_angle")).byteValue();
                                FeatureShutterStatus result = new FeatureShutterStatus(deviceUuid, featureIndex, currentPosition, currentAngle, targetPosition, targetAngle);

                                if (pendingCommands.get(key) != null) {
                                    if (((String) ((JSONObject) incommingPayload.get("data")).get("reason")).equals("LIO_SUCCESS")) {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked SUCCESS");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onSuccess(result, incommingPayload.get("device_uuid"));
                                    } else {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked ERROR");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onError(((String) ((JSONObject) incommingPayload.get("data")).get("reason")));
                                    }
                                    pendingCommands.remove(key);
                                }

                                callbacks.onMessageReceived(result, WebSocketMessageType.MessageType.FEATURE_SHUTTER_SET.getType());
                            } else if (incommingMessageType.equals(WebSocketMessageType.MessageType.FEATURE_VENTILATION_SET.getType())) {
                                // parse message about ventilation status
                                String deviceUuid = (String) incommingPayload.get("device_uuid");
                                int featureIndex = (int) incommingPayload.get("feature_id");
                                // Ventilation ack: the mode is passed on as a plain int, with no
                                // range check.
                                int mode = ((int) ((JSONObject) incommingPayload.get("data")).get("mode"));
                                FeatureVentilationStatus result = new FeatureVentilationStatus(deviceUuid, featureIndex, mode);

                                if (pendingCommands.get(key) != null) {
                                    if (((String) ((JSONObject) incommingPayload.get("data")).get("reason")).equals("LIO_SUCCESS")) {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked SUCCESS");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onSuccess(result, incommingPayload.get("device_uuid"));
                                    } else {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked ERROR");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onError(((String) ((JSONObject) incommingPayload.get("data")).get("reason")));
                                    }
                                    pendingCommands.remove(key);
                                }

                                callbacks.onMessageReceived(result, WebSocketMessageType.MessageType.FEATURE_VENTILATION_SET.getType());
                            } else if (incommingMessageType.equals(WebSocketMessageType.MessageType.FEATURE_HEATER_SET.getType())) {
                                // parse message about heater status for a specific devices
                                HashMap<String, Object> resultDataMap = new HashMap<>();

                                // Heater ack: each flag is cut to a byte before being packed into
                                // a single presentMode byte below.
                                byte setting = ((Integer) ((JSONObject) incommingPayload.get("data")).get("setting")).byteValue();
                                byte loadShedding = ((Integer) ((JSONObject) incommingPayload.get("data")).get("load_shedding")).byteValue();
                                byte derogT = ((Integer) ((JSONObject) incommingPayload.get("data")).get("derogation_t")).byteValue();
                                byte derogP = ((Integer) ((JSONObject) incommingPayload.get("data")).get("derogation_p")).byteValue();
                                // Packing is setting + load_shedding<<4 + derogation_t<<5 +
                                // program<<6 + derogation_p<<7, cut to a byte. For example,
                                // setting 3, load shedding 1, program 1 and the rest 0 give 3 + 16
                                // + 64 = 83. Because the parts are added, not masked, a setting
                                // above 15 or a flag above 1 carries into the next bit.
                                resultDataMap.put("presentMode", (byte)(setting + (loadShedding << 4) + (derogT << 5) + (((Integer) ((JSONObject) incommingPayload.get("data")).get("program")).byteValue() << 6) + (derogP << 7)));
                                // Remaining time and the regulation fields are passed through as
                                // the raw JSON objects, usually Integer, with no conversion.
                                resultDataMap.put("remainingTime", ((JSONObject) incommingPayload.get("data")).get("remaining_time"));
                                resultDataMap.put("regType", ((JSONObject) incommingPayload.get("data")).get("reg_type"));
                                resultDataMap.put("regValue", ((JSONObject) incommingPayload.get("data")).get("reg_value"));

                                HeaterStatus result = new HeaterStatus(resultDataMap);

                                if (pendingCommands.get(key) != null) {
                                    if (((String) ((JSONObject) incommingPayload.get("data")).get("reason")).equals("LIO_SUCCESS")) {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked SUCCESS");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onSuccess(result, incommingPayload.get("device_uuid"));
                                    } else {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked ERROR");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onError(((String) ((JSONObject) incommingPayload.get("data")).get("reason")));
                                    }
                                    pendingCommands.remove(key);
                                }

                                // The heater status uses the callback overload that also takes the
                                // device UUID and the feature index, because HeaterStatus is built
                                // without them.
                                callbacks.onMessageReceived(result, WebSocketMessageType.MessageType.FEATURE_HEATER_SET.getType(),  (String) incommingPayload.get("device_uuid"), (Integer) incommingPayload.get("feature_id"));
                            } else if (incommingMessageType.equals(WebSocketMessageType.MessageType.FEATURE_PROPERTY_GET.getType())) {
                                // parse message about feature property status for a specific devices
                                HashMap<String, Object> resultDataMap = new HashMap<>();

                                // The property result map takes feature_id, feature_prop_id and
                                // status from the top level of the payload, and value and the
                                // access right from its data object.
                                resultDataMap.put("featureIndex", incommingPayload.get("feature_id"));
                                resultDataMap.put("propertyId", incommingPayload.get("feature_prop_id"));
                                resultDataMap.put("status", incommingPayload.get("status"));

                                resultDataMap.put("value", ((JSONObject) incommingPayload.get("data")).get("value"));
                                resultDataMap.put("userAccessRight", ((JSONObject) incommingPayload.get("data")).get("propertyAccessRight"));

                                FeaturePropertyStatus result = new FeaturePropertyStatus(resultDataMap);

                                if (pendingCommands.get(key) != null) {
                                    // Unlike the feature acks above, a successful property read
                                    // passes the ProvisionedMeshNode stored at send time, not the
                                    // UUID string from the payload.
                                    if (((String) ((JSONObject) incommingPayload.get("data")).get("reason")).equals("LIO_SUCCESS")) {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked SUCCESS");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onSuccess(result, (ProvisionedMeshNode) pendingCommands.get(key).get("device"));
                                    } else {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked ERROR");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onError(((String) ((JSONObject) incommingPayload.get("data")).get("reason")));
                                    }
                                    pendingCommands.remove(key);
                                }

                                // The property status is forwarded with the device UUID string
                                // from the payload, using the overload that accepts it.
                                callbacks.onMessageReceived(result, WebSocketMessageType.MessageType.FEATURE_PROPERTY_GET.getType(), (String) incommingPayload.get("device_uuid"));
                            } else if (incommingMessageType.equals(WebSocketMessageType.MessageType.FEATURE_SENSOR_GET.getType())) {
                                // parse message about sensor status for a specific device
                                FeatureSensorStatus result = parseSensorData(incommingPayload, incommingTopic);

                                // parseSensorData has already forwarded one status per sensor
                                // value, so this branch only resolves the pending command. A null
                                // result from an empty or failed parse still reaches onSuccess
                                // when the reason is a success.
                                if (pendingCommands.get(key) != null) {
                                    if (((String) ((JSONObject) incommingPayload.get("data")).get("reason")).equals("LIO_SUCCESS")) {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked SUCCESS");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onSuccess(result, (ProvisionedMeshNode) pendingCommands.get(key).get("device"));
                                    } else {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked ERROR");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onError(((String) ((JSONObject) incommingPayload.get("data")).get("reason")));
                                    }
                                    pendingCommands.remove(key);
                                }
                            } else if (incommingMessageType.equals(WebSocketMessageType.MessageType.FEATURE_SCENE_SET.getType())) {
                                // parse status after scene set
                                if (pendingCommands.get(key) != null) {
                                    // A scene ack carries no status to parse, so success reports
                                    // true with a null device.
                                    if (((String) ((JSONObject) incommingPayload.get("data")).get("reason")).equals("LIO_SUCCESS")) {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked SUCCESS");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onSuccess(true, null);
                                    } else {
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command acked ERROR");
                                        ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onError(((String) ((JSONObject) incommingPayload.get("data")).get("reason")));
                                    }
                                    pendingCommands.remove(key);
                                }
                            }
                        } catch (
                                Exception e) { // malformed payload
                            // Any missing field or wrong cast in an ack is logged here. Processing
                            // of this event stops, and a matching pending command stays queued
                            // until its timeout or a disconnect.
                            Log.e(TAG, e.toString());
                        }
                        // Debug dump of the keys still waiting for an ack after this event.
                        Log.d(TAG, "REMOTE CONTROL WEBSOCKET : Command into buffer after RX");
                        for (Object o : pendingCommands.keySet()) {
                            Log.d(TAG, "REMOTE CONTROL WEBSOCKET : " + o.toString());
                        }
                    } else if (incommingTopic.contains("sts") || incommingTopic.contains("evt")) {
                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Received message on topic : " + incommingTopic);
                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Received payload : " + incommingPayload.toString());

                        try {
                            // The payload's action field selects health, featureStatus or
                            // featureEvent handling. Anything else is logged and ignored.
                            String action = incommingPayload.get("action").toString();
                            // The device is the second "/"-separated segment of the event name,
                            // lowercased; for example "x/ABC/sts" gives "abc". The heater cases
                            // below read device_uuid from the payload instead.
                            String deviceUuid = incommingTopic.split("/")[1].toLowerCase();

                            switch (action) {
                                case "health":
                                    // Health data sits one level deeper, under
                                    // data.currentHealthStatus. The error registers are turned
                                    // into bytes by Utils.jsonArrayToByteArray, and the feature
                                    // index is fixed at 0.
                                    int testId = ((Integer) ((JSONObject) ((JSONObject) incommingPayload.get("data")).get("currentHealthStatus")).get("testId")).intValue();
                                    int companyId = ((Integer) ((JSONObject) ((JSONObject) incommingPayload.get("data")).get("currentHealthStatus")).get("companyId")).intValue();
                                    byte[] errorRegister = Utils.jsonArrayToByteArray((JSONArray) ((JSONObject) ((JSONObject) incommingPayload.get("data")).get("currentHealthStatus")).get("healthErrorRegisters"));

                                    FeatureHealthStatus healthStatus = new FeatureHealthStatus(deviceUuid, 0, testId, companyId, errorRegister);

                                    callbacks.onMessageReceived(healthStatus, WebSocketMessageType.MessageType.FEATURE_HEALTH_GET.getType());
                                    Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Received health message");
                                    break;
                                // Here data is an array of {name, value} entries. The locals start
                                // at zero and take values in array order. Shutter, chime and
                                // heater statuses are emitted only when one of their fields is the
                                // last entry, with every field seen so far and zeros for the rest.
                                // For example, [present_position 40, present_angle 10] gives one
                                // shutter status: position 40, angle 10, targets 0.
                                case "featureStatus":
                                    byte position = 0;
                                    byte angle = 0;
                                    byte targetPosition = 0;
                                    byte targetAngle = 0;
                                    byte chimeOnOff = 0;
                                    byte chimeMelodyId = 0;
                                    byte chimeDuration = 0;
                                    Integer level = 0;
                                    byte setting = 0;
                                    byte loadShedding = 0;
                                    int program = 0;
                                    byte derogT = 0;
                                    byte derogP = 0;
                                    int remainingTime = 0;
                                    int regType = 0;
                                    int regValue = 0;

                                    // The array is fetched from the payload again on every pass;
                                    // entries are read strictly by index.
                                    for (int i = 0; i < ((JSONArray) incommingPayload.get("data")).length(); i++) {
                                        String name = (String) (((JSONObject) (((JSONArray) incommingPayload.get("data")).get(i))).get("name"));
                                        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Received feature status message : " + name);
                                        switch (name) {
                                            case "present_position":
                                                position = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).byteValue();
                                                // A shutter status is emitted only from the last
                                                // entry of the array. A shutter field earlier in the
                                                // array only updates its local value.
                                                if (i == ((JSONArray) incommingPayload.get("data")).length() - 1) {
                                                    // last value of the data array
                                                    int featureIndex = (int) incommingPayload.get("feature_id");
                                                    FeatureShutterStatus shutterStatus = new FeatureShutterStatus(deviceUuid, featureIndex, position, angle, targetPosition, targetAngle);

                                                    callbacks.onMessageReceived(shutterStatus, WebSocketMessageType.MessageType.FEATURE_SHUTTER_GET.getType());
                                                }
                                                break;
                                            case "present_angle":
                                                angle = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).byteValue();
                                                if (i == ((JSONArray) incommingPayload.get("data")).length() - 1) {
                                                    // last value of the data array
                                                    int featureIndex = (int) incommingPayload.get("feature_id");
                                                    FeatureShutterStatus shutterStatus = new FeatureShutterStatus(deviceUuid, featureIndex, position, angle, targetPosition, targetAngle);

                                                    callbacks.onMessageReceived(shutterStatus, WebSocketMessageType.MessageType.FEATURE_SHUTTER_GET.getType());
                                                }
                                                break;
                                            case "target_angle":
                                                targetAngle = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).byteValue();
                                                if (i == ((JSONArray) incommingPayload.get("data")).length() - 1) {
                                                    // last value of the data array
                                                    int featureIndex = (int) incommingPayload.get("feature_id");
                                                    FeatureShutterStatus shutterStatus = new FeatureShutterStatus(deviceUuid, featureIndex, position, angle, targetPosition, targetAngle);

                                                    callbacks.onMessageReceived(shutterStatus, WebSocketMessageType.MessageType.FEATURE_SHUTTER_GET.getType());
                                                }
                                                break;
                                            case "target_position":
                                                targetPosition = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).byteValue();
                                                if (i == ((JSONArray) incommingPayload.get("data")).length() - 1) {
                                                    // last value of the data array
                                                    int featureIndex = (int) incommingPayload.get("feature_id");
                                                    FeatureShutterStatus shutterStatus = new FeatureShutterStatus(deviceUuid, featureIndex, position, angle, targetPosition, targetAngle);

                                                    callbacks.onMessageReceived(shutterStatus, WebSocketMessageType.MessageType.FEATURE_SHUTTER_GET.getType());
                                                }
                                                break;
                                            // The stop entry's value is never read. It only
                                            // triggers the shutter status when it is the last
                                            // entry.
                                            case "stop":
                                                if (i == ((JSONArray) incommingPayload.get("data")).length() - 1) {
                                                    // last value of the data array
                                                    int featureIndex = (int) incommingPayload.get("feature_id");
                                                    FeatureShutterStatus shutterStatus = new FeatureShutterStatus(deviceUuid, featureIndex, position, angle, targetPosition, targetAngle);

                                                    callbacks.onMessageReceived(shutterStatus, WebSocketMessageType.MessageType.FEATURE_SHUTTER_GET.getType());
                                                }
                                                break;
                                            case "on_off":
                                                // Chime fields build up like the shutter ones, and
                                                // the status is emitted only from the last entry of
                                                // the array.
                                                chimeOnOff = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).byteValue();
                                                if (i == ((JSONArray) incommingPayload.get("data")).length() - 1) {
                                                    // last value of the data array
                                                    int featureIndex = (int) incommingPayload.get("feature_id");
                                                    FeatureChimeStatus chimeStatus = new FeatureChimeStatus(deviceUuid, featureIndex, chimeOnOff, chimeMelodyId, chimeDuration);

                                                    callbacks.onMessageReceived(chimeStatus, WebSocketMessageType.MessageType.FEATURE_CHIME_GET.getType());
                                                }
                                                break;
                                            case "melody_id":
                                                chimeMelodyId = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).byteValue();
                                                if (i == ((JSONArray) incommingPayload.get("data")).length() - 1) {
                                                    // last value of the data array
                                                    int featureIndex = (int) incommingPayload.get("feature_id");
                                                    FeatureChimeStatus chimeStatus = new FeatureChimeStatus(deviceUuid, featureIndex, chimeOnOff, chimeMelodyId, chimeDuration);

                                                    callbacks.onMessageReceived(chimeStatus, WebSocketMessageType.MessageType.FEATURE_CHIME_GET.getType());
                                                }
                                                break;
                                            case "duration":
                                                chimeDuration = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).byteValue();
                                                if (i == ((JSONArray) incommingPayload.get("data")).length() - 1) {
                                                    // last value of the data array
                                                    int featureIndex = (int) incommingPayload.get("feature_id");
                                                    FeatureChimeStatus chimeStatus = new FeatureChimeStatus(deviceUuid, featureIndex, chimeOnOff, chimeMelodyId, chimeDuration);

                                                    callbacks.onMessageReceived(chimeStatus, WebSocketMessageType.MessageType.FEATURE_CHIME_GET.getType());
                                                }
                                                break;
                                            case "present_onoff":
                                                // On is exactly a value of 1, unlike the ack path,
                                                // which treats any non-zero value as on. The present
                                                // state is also reported as the target, and one
                                                // on-off status is emitted per entry.
                                                boolean isOn = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).intValue() == 1;
                                                // featureIndex is declared in this case but scoped
                                                // to the whole switch block, so the present_level
                                                // and mode cases below assign it rather than declare
                                                // it. Those cases depend on this declaration staying
                                                // here.
                                                int featureIndex = (int) incommingPayload.get("feature_id");

                                                FeatureOnOffStatus onOffStatus = new FeatureOnOffStatus(deviceUuid, featureIndex, isOn, isOn);

                                                callbacks.onMessageReceived(onOffStatus, WebSocketMessageType.MessageType.FEATURE_ONOFF_GET.getType());
                                                break;
                                            // current_value entries are logged and skipped; they
                                            // emit nothing.
                                            case "current_value":
                                                Log.w(TAG, "REMOTE CONTROL WEBSOCKET : Case current_value not treated");
                                                break;
                                            case "present_level":
                                                // The value must be an Integer percentage; a level
                                                // status is emitted straight away for each entry.
                                                int value = (int) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value");
                                                // Same percentage-to-level mapping as the ack path.
                                                // For example, 25 gives round(-16383.5) = -16383,
                                                // since Math.round rounds half up. The level is also
                                                // used as the target.
                                                level = (int) Math.round(value * 32767.0 / 50.0 - 32767.0);
                                                featureIndex = (int) incommingPayload.get("feature_id");
                                                FeatureLevelStatus levelStatus = new FeatureLevelStatus(deviceUuid, featureIndex, level, level);

                                                callbacks.onMessageReceived(levelStatus, WebSocketMessageType.MessageType.FEATURE_LEVEL_GET.getType());
                                                break;
                                            case "present_mode":
                                                // The raw value goes out as presentMode, with the
                                                // remaining time and regulation fields read so far,
                                                // and is reported under the SET type.
                                                Integer presentMode = (Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value");
                                                HashMap<String, Object> datas = new HashMap<>();
                                                datas.put("presentMode", presentMode.byteValue());
                                                datas.put("remainingTime", remainingTime);
                                                datas.put("regType", regType);
                                                datas.put("regValue", regValue);
                                                HeaterStatus heaterStatus = new HeaterStatus(datas);
                                                callbacks.onMessageReceived(heaterStatus, WebSocketMessageType.MessageType.FEATURE_HEATER_SET.getType(), deviceUuid, (Integer) incommingPayload.get("feature_id"));
                                                break;
                                            // Heater fields build up like the shutter ones. Every
                                            // heater case packs presentMode the same way and emits
                                            // a status only from the last entry of the array.
                                            case "setting":
                                                setting = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).byteValue();
                                                if (i == ((JSONArray) incommingPayload.get("data")).length() - 1) {
                                                    // last value of the data array
                                                    HashMap<String, Object> packedData = new HashMap<>();
                                                    // Same packing as the heater ack. program is an int
                                                    // here, so a value of 2 gives 128, which sets the
                                                    // same bit as derogation_p before the cast to byte.
                                                    packedData.put("presentMode", (byte)(setting + (loadShedding << 4) + (derogT << 5) + (program << 6) + (derogP << 7)));
                                                    packedData.put("remainingTime", remainingTime);
                                                    packedData.put("regType", regType);
                                                    packedData.put("regValue", regValue);

                                                    HeaterStatus packedHeaterStatus = new HeaterStatus(packedData);
                                                    // Device UUID and feature index come from the
                                                    // payload fields, not from the event name.
                                                    callbacks.onMessageReceived(packedHeaterStatus, WebSocketMessageType.MessageType.FEATURE_HEATER_SET.getType(), (String) incommingPayload.get("device_uuid"), (Integer) incommingPayload.get("feature_id"));
                                                }
                                                break;
                                            case "load_shedding":
                                                loadShedding = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).byteValue();
                                                if (i == ((JSONArray) incommingPayload.get("data")).length() - 1) {
                                                    // last value of the data array
                                                    HashMap<String, Object> packedData = new HashMap<>();
                                                    packedData.put("presentMode", (byte)(setting + (loadShedding << 4) + (derogT << 5) + (program << 6) + (derogP << 7)));
                                                    packedData.put("remainingTime", remainingTime);
                                                    packedData.put("regType", regType);
                                                    packedData.put("regValue", regValue);

                                                    HeaterStatus packedHeaterStatus = new HeaterStatus(packedData);
                                                    callbacks.onMessageReceived(packedHeaterStatus, WebSocketMessageType.MessageType.FEATURE_HEATER_SET.getType(), (String) incommingPayload.get("device_uuid"), (Integer) incommingPayload.get("feature_id"));
                                                }
                                                break;
                                            case "derogation_t":
                                                derogT = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).byteValue();
                                                if (i == ((JSONArray) incommingPayload.get("data")).length() - 1) {
                                                    // last value of the data array
                                                    HashMap<String, Object> packedData = new HashMap<>();
                                                    packedData.put("presentMode", (byte)(setting + (loadShedding << 4) + (derogT << 5) + (program << 6) + (derogP << 7)));
                                                    packedData.put("remainingTime", remainingTime);
                                                    packedData.put("regType", regType);
                                                    packedData.put("regValue", regValue);

                                                    HeaterStatus packedHeaterStatus = new HeaterStatus(packedData);
                                                    callbacks.onMessageReceived(packedHeaterStatus, WebSocketMessageType.MessageType.FEATURE_HEATER_SET.getType(), (String) incommingPayload.get("device_uuid"), (Integer) incommingPayload.get("feature_id"));
                                                }
                                                break;
                                            case "program":
                                                // Unboxed to a full int, not cut with byteValue like
                                                // the other flags, so its whole value is shifted
                                                // into the packed byte.
                                                program = (Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value");
                                                if (i == ((JSONArray) incommingPayload.get("data")).length() - 1) {
                                                    // last value of the data array
                                                    HashMap<String, Object> packedData = new HashMap<>();
                                                    packedData.put("presentMode", (byte)(setting + (loadShedding << 4) + (derogT << 5) + (program << 6) + (derogP << 7)));
                                                    packedData.put("remainingTime", remainingTime);
                                                    packedData.put("regType", regType);
                                                    packedData.put("regValue", regValue);

                                                    HeaterStatus packedHeaterStatus = new HeaterStatus(packedData);
                                                    callbacks.onMessageReceived(packedHeaterStatus, WebSocketMessageType.MessageType.FEATURE_HEATER_SET.getType(), (String) incommingPayload.get("device_uuid"), (Integer) incommingPayload.get("feature_id"));
                                                }
                                                break;
                                            case "derogation_p":
                                                derogP = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).byteValue();
                                                if (i == ((JSONArray) incommingPayload.get("data")).length() - 1) {
                                                    // last value of the data array
                                                    HashMap<String, Object> packedData = new HashMap<>();
                                                    packedData.put("presentMode", (byte)(setting + (loadShedding << 4) + (derogT << 5) + (program << 6) + (derogP << 7)));
                                                    packedData.put("remainingTime", remainingTime);
                                                    packedData.put("regType", regType);
                                                    packedData.put("regValue", regValue);

                                                    HeaterStatus packedHeaterStatus = new HeaterStatus(packedData);
                                                    callbacks.onMessageReceived(packedHeaterStatus, WebSocketMessageType.MessageType.FEATURE_HEATER_SET.getType(), (String) incommingPayload.get("device_uuid"), (Integer) incommingPayload.get("feature_id"));
                                                }
                                                break;
                                            case "remaining_time":
                                                // remaining_time, reg_type and reg_value are kept as
                                                // full ints and passed unpacked in the heater map.
                                                remainingTime = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).intValue();
                                                if (i == ((JSONArray) incommingPayload.get("data")).length() - 1) {
                                                    // last value of the data array
                                                    HashMap<String, Object> packedData = new HashMap<>();
                                                    packedData.put("presentMode", (byte)(setting + (loadShedding << 4) + (derogT << 5) + (program << 6) + (derogP << 7)));
                                                    packedData.put("remainingTime", remainingTime);
                                                    packedData.put("regType", regType);
                                                    packedData.put("regValue", regValue);

                                                    HeaterStatus packedHeaterStatus = new HeaterStatus(packedData);
                                                    callbacks.onMessageReceived(packedHeaterStatus, WebSocketMessageType.MessageType.FEATURE_HEATER_SET.getType(), (String) incommingPayload.get("device_uuid"), (Integer) incommingPayload.get("feature_id"));
                                                }
                                                break;
                                            case "reg_type":
                                                regType = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).intValue();
                                                if (i == ((JSONArray) incommingPayload.get("data")).length() - 1) {
                                                    // last value of the data array
                                                    HashMap<String, Object> packedData = new HashMap<>();
                                                    packedData.put("presentMode", (byte)(setting + (loadShedding << 4) + (derogT << 5) + (program << 6) + (derogP << 7)));
                                                    packedData.put("remainingTime", remainingTime);
                                                    packedData.put("regType", regType);
                                                    packedData.put("regValue", regValue);

                                                    HeaterStatus packedHeaterStatus = new HeaterStatus(packedData);
                                                    callbacks.onMessageReceived(packedHeaterStatus, WebSocketMessageType.MessageType.FEATURE_HEATER_SET.getType(), (String) incommingPayload.get("device_uuid"), (Integer) incommingPayload.get("feature_id"));
                                                }
                                                break;
                                            case "reg_value":
                                                regValue = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).intValue();
                                                if (i == ((JSONArray) incommingPayload.get("data")).length() - 1) {
                                                    // last value of the data array
                                                    HashMap<String, Object> packedData = new HashMap<>();
                                                    packedData.put("presentMode", (byte)(setting + (loadShedding << 4) + (derogT << 5) + (program << 6) + (derogP << 7)));
                                                    packedData.put("remainingTime", remainingTime);
                                                    packedData.put("regType", regType);
                                                    packedData.put("regValue", regValue);

                                                    HeaterStatus packedHeaterStatus = new HeaterStatus(packedData);
                                                    callbacks.onMessageReceived(packedHeaterStatus, WebSocketMessageType.MessageType.FEATURE_HEATER_SET.getType(), (String) incommingPayload.get("device_uuid"), (Integer) incommingPayload.get("feature_id"));
                                                }
                                                break;
                                            case "mode":
                                                // Ventilation mode is emitted straight away for each
                                                // entry, under the GET type, with the shared
                                                // featureIndex.
                                                int mode = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).intValue();
                                                featureIndex = (int) incommingPayload.get("feature_id");

                                                FeatureVentilationStatus ventilationStatus = new FeatureVentilationStatus(deviceUuid, featureIndex, mode);

                                                callbacks.onMessageReceived(ventilationStatus, WebSocketMessageType.MessageType.FEATURE_VENTILATION_GET.getType());
                                                break;
                                            case "battery_level":
                                                // Battery presence is always reported as the
                                                // removable flag, and the feature index is fixed at
                                                // 0; only the level comes from the payload.
                                                int batteryLevel = ((Integer) ((JSONObject) ((JSONArray) incommingPayload.get("data")).get(i)).get("value")).intValue();
                                                Integer batteryPresence = GenericBatteryStatus.BatteryPresence.REMOVABLE.getFlag();

                                                FeatureBatteryStatus batteryStatus = new FeatureBatteryStatus(deviceUuid, 0, batteryLevel, batteryPresence);

                                                callbacks.onMessageReceived(batteryStatus, WebSocketMessageType.MessageType.FEATURE_BATTERY_GET.getType());
                                                break;
                                            default:
                                                // Unknown names are logged per entry and do not stop
                                                // the loop.
                                                Log.w(TAG, "REMOTE CONTROL WEBSOCKET : Case featureStatus not treated");
                                        }
                                    }
                                    break;
                                case "featureEvent":
                                    // The event topic contains "evt", so parseSensorData emits one
                                    // combined sensor status itself. Its null return is ignored
                                    // here.
                                    parseSensorData(incommingPayload, incommingTopic);
                                    Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Received feature event message");
                                    break;
                                default:
                                    Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Case not supported : " + action);
                            }
                        } catch (Exception e) {
                            // A malformed status or event is logged. Any statuses already emitted
                            // for earlier array entries stay delivered.
                            Log.e(TAG, e.toString());
                        }
                    }
                }

            });
        }

        // Set after all listeners are registered. The listeners above reset it on connect error
        // and on disconnect.
        webSocketCallbackConfigured = true;
    }


    /**
     * Connect the web socket to the backend url define and set the status
     */
    public void connectSocket(){
        // Connects only from DISCONNECTED or DISCONNECTING and only with a gateway set. A second
        // call while CONNECTING is ignored, so repeated calls do not stack connection attempts.
        if (!status.getState().equals(ConnectionStateResult.ConnectionStates.CONNECTED) && !status.getState().equals(ConnectionStateResult.ConnectionStates.CONNECTING) && getGateway() != null) {
            Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Websocket connecting");
            // CONNECTING is published before connect is called. The socket library reports
            // CONNECTED or an error later, through the listeners.
            status = new ConnectionStateResult(ConnectionStateResult.ConnectionStates.CONNECTING, status.getData(), status.isProxy(), ConnectionStateResult.ConnectionType.WEBSOCKET);
            callbacks.onWebSocketStateChanged(status);
            socket.connect();
        }
    }


    /**
     * Disconnect the socketio connection
     */
    public void disconnectSocket(){
        // Does nothing when already DISCONNECTED or DISCONNECTING.
        if (!status.getState().equals(ConnectionStateResult.ConnectionStates.DISCONNECTED) && !status.getState().equals(ConnectionStateResult.ConnectionStates.DISCONNECTING)){
            Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Websocket disconnecting");
            // DISCONNECTING tells the disconnect listener that this close was asked for, so it
            // does not report an invalid token.
            status = new ConnectionStateResult(ConnectionStateResult.ConnectionStates.DISCONNECTING, status.getData(), status.isProxy(), ConnectionStateResult.ConnectionType.WEBSOCKET);
            callbacks.onWebSocketStateChanged(status);
            // Entries are cleared before the socket closes, so the disconnect listener finds none
            // to fail and their timeouts find nothing; the callbacks of those commands receive no
            // result.
            pendingCommands.clear();
            // The DISCONNECTED state is set later by the disconnect listener, not here.
            socket.disconnect();
        }
    }


    /**
     * Null until setGateway is called; connectSocket checks it before connecting.
     */
    public ProvisionedMeshNode getGateway() {
        return gateway;
    }

    /**
     * Only the state enum is exposed; data and the proxy flag stay internal.
     */
    public ConnectionStateResult.ConnectionStates getStatus() {
        return status.getState();
    }


    /**
     * Parse feature sensor status messages and convert them to a FeatureSensorStatus object to be send to the app
     * @param payload received message payload
     * @param topic topic the message was received on
     * @return the parsed status for a command ack, null otherwise
     */
    public FeatureSensorStatus parseSensorData(JSONObject payload, String topic){
        // sensor property id -> little-endian raw value
        HashMap<Integer, byte[]> dataMap = new HashMap<>();

        // Two payload shapes are handled: an ack keeps the values in data.sensorValues, while an
        // event keeps them directly in data. Any other topic skips both branches and returns null.
        try {
            if (topic.contains("cmdAck")){
                // Each sensor value is added to the shared dataMap and a status is emitted per
                // value.
                for (int i=0; i<((JSONArray) ((JSONObject) payload.get("data")).get("sensorValues")).length(); i++){
                    double value = 0;
                    // JSONObject.get returns Double for decimals and Integer for whole numbers, so
                    // the value is tried as a double first and then as an int. If both casts fail,
                    // the value stays 0 and is still encoded.
                    try {
                        value = (double) ((JSONObject) ((JSONArray) ((JSONObject) payload.get("data")).get("sensorValues")).get(i)).get("value");
                    } catch (Exception e) {
                        try {
                            value = (int) ((JSONObject) ((JSONArray) ((JSONObject) payload.get("data")).get("sensorValues")).get(i)).get("value");
                        } catch (Exception ex) {
                            Log.e(TAG, "REMOTE CONTROL WEBSOCKET : " + ex);
                        }
                    }

                    // Unknown labels add nothing to the map, but a status is still emitted for
                    // that entry.
                    switch ((String) ((JSONObject) ((JSONArray) ((JSONObject) payload.get("data")).get("sensorValues")).get(i)).get("sensorLabel")){
                        case "present-ambient-light-level":
                            Log.v(TAG, "REMOTE CONTROL WEBSOCKET : New ambiant light level");
                            // Light level in hundredths, little-endian in 3 bytes, cut toward zero
                            // by the int cast. For example, 250.5 gives 25050 = 0x61DA, stored as
                            // {0xDA, 0x61, 0x00}.
                            int lightLevelCenti = (int) (value * Math.pow(10.0, 2.0));
                            byte[] bytes78 = new byte[]{(byte) (lightLevelCenti & 0xFF), (byte) ((lightLevelCenti >> 8) & 0xFF), (byte) ((lightLevelCenti >> 16) & 0xFF)};
                            dataMap.put(78, bytes78);
                            break;
                        case "present-device-input-power":
                            Log.v(TAG, "REMOTE CONTROL WEBSOCKET : New input power");
                            // Input power in tenths, little-endian in 3 bytes. For example, 12.3
                            // gives about 123, which the cast cuts toward zero.
                            int inputPowerDeci = (int) (value * Math.pow(10.0, 1.0));
                            byte[] bytes82 = new byte[]{(byte) (inputPowerDeci & 0xFF), (byte) ((inputPowerDeci >> 8) & 0xFF), (byte) ((inputPowerDeci >> 16) & 0xFF)};
                            dataMap.put(82, bytes82);
                            break;
                        case "present-ambient-temperature":
                            Log.v(TAG, "REMOTE CONTROL WEBSOCKET : New ambiant temperature");
                            // Temperature in hundredths, 2 bytes little-endian. For example, 21.5
                            // gives 2150 = {0x66, 0x08}, and -5.25 gives -525, whose low bytes are
                            // {0xF3, 0xFD}.
                            int temperatureCenti = (int) (value * Math.pow(10.0, 2.0));
                            byte[] bytes79 = new byte[]{(byte) (temperatureCenti & 0xFF), (byte) ((temperatureCenti >> 8) & 0xFF)};
                            dataMap.put(79, bytes79);
                            break;
                        case "present-input-current":
                            Log.v(TAG, "REMOTE CONTROL WEBSOCKET : New input current");
                            // Current in hundredths, 2 bytes little-endian. Values from 655.36
                            // upward lose their high bits.
                            int inputCurrentCenti = (int) (value * Math.pow(10.0, 2.0));
                            byte[] bytes87 = new byte[]{(byte) (inputCurrentCenti & 0xFF), (byte) ((inputCurrentCenti >> 8) & 0xFF)};
                            dataMap.put(87, bytes87);
                            break;
                        case "present-input-voltage":
                            Log.v(TAG, "REMOTE CONTROL WEBSOCKET : New input voltage");
                            // Voltage is kept in 1/64 V steps in 2 bytes, as a device sends it
                            // over BLE.
                            int inputVoltage64th = (int) (value * 64);
                            // For example, 230 V gives 230 × 64 = 14720 = 0x3980, stored as {0x80,
                            // 0x39}.
                            byte[] bytes89 = new byte[]{(byte) (inputVoltage64th & 0xFF), (byte) ((inputVoltage64th >> 8) & 0xFF)};
                            dataMap.put(89, bytes89);
                            break;
                        case "present-ambient-relative-humidity":
                            Log.v(TAG, "REMOTE CONTROL WEBSOCKET : New ambiant humidity");
                            // Relative humidity in hundredths, 2 bytes little-endian. For example,
                            // 45.5 gives 4550 = {0xC6, 0x11}.
                            int humidityCenti = (int) (value * Math.pow(10.0, 2.0));
                            byte[] bytes118 = new byte[]{(byte) (humidityCenti & 0xFF), (byte) ((humidityCenti >> 8) & 0xFF)};
                            dataMap.put(118, bytes118);
                            break;
                        default:
                            break;
                    }
                    // Every status built in this loop uses the same dataMap instance, which gains
                    // an entry per value. With two sensor values the listener is called twice, the
                    // second time with both keys present.
                    FeatureSensorStatus result = new FeatureSensorStatus((String) payload.get("device_uuid"), (int) payload.get("feature_id"), dataMap);

                    callbacks.onMessageReceived(result, WebSocketMessageType.MessageType.FEATURE_SENSOR_GET.getType());
                    // Only the status built from the last value is returned. An empty sensorValues
                    // array skips the loop and null is returned.
                    if (i == ((JSONArray) ((JSONObject) payload.get("data")).get("sensorValues")).length() - 1) {
                        // last value of the data array
                        return result;
                    }
                }
            } else if (topic.contains("evt")) {
                // Event values are read only as whole numbers; a decimal value fails the cast, and
                // the catch below ends the whole parse before anything is emitted.
                for (int i=0; i<((JSONArray) payload.get("data")).length(); i++){
                    double value = 0;
                    value = (double) (int) ((JSONObject) ((JSONArray) payload.get("data")).get(i)).get("value");

                    switch ((String)((JSONObject) ((JSONArray) payload.get("data")).get(i)).get("sensorLabel")){
                        case "present-ambient-light-level":
                            Log.v(TAG, "REMOTE CONTROL WEBSOCKET : New ambiant light level");
                            int lightLevelCenti = (int) (value * Math.pow(10.0, 2.0));
                            byte[] bytes78 = new byte[]{(byte) (lightLevelCenti & 0xFF), (byte) ((lightLevelCenti >> 8) & 0xFF), (byte) ((lightLevelCenti >> 16) & 0xFF)};
                            dataMap.put(78, bytes78);
                            break;
                        case "present-device-input-power":
                            Log.v(TAG, "REMOTE CONTROL WEBSOCKET : New input power");
                            int inputPowerDeci = (int) (value * Math.pow(10.0, 1.0));
                            byte[] bytes82 = new byte[]{(byte) (inputPowerDeci & 0xFF), (byte) ((inputPowerDeci >> 8) & 0xFF), (byte) ((inputPowerDeci >> 16) & 0xFF)};
                            dataMap.put(82, bytes82);
                            break;
                        case "present-ambient-temperature":
                            Log.v(TAG, "REMOTE CONTROL WEBSOCKET : New ambiant temperature");
                            int temperatureCenti = (int) (value * Math.pow(10.0, 2.0));
                            byte[] bytes79 = new byte[]{(byte) (temperatureCenti & 0xFF), (byte) ((temperatureCenti >> 8) & 0xFF)};
                            dataMap.put(79, bytes79);
                            break;
                        case "present-input-current":
                            Log.v(TAG, "REMOTE CONTROL WEBSOCKET : New input current");
                            int inputCurrentCenti = (int) (value * Math.pow(10.0, 2.0));
                            byte[] bytes87 = new byte[]{(byte) (inputCurrentCenti & 0xFF), (byte) ((inputCurrentCenti >> 8) & 0xFF)};
                            dataMap.put(87, bytes87);
                            break;
                        case "present-input-voltage":
                            Log.v(TAG, "REMOTE CONTROL WEBSOCKET : New input voltage");
                            int inputVoltage64th = (int) (value * 64);
                            byte[] bytes89 = new byte[]{(byte) (inputVoltage64th & 0xFF), (byte) ((inputVoltage64th >> 8) & 0xFF)};
                            dataMap.put(89, bytes89);
                            break;
                        case "present-ambient-relative-humidity":
                            Log.v(TAG, "REMOTE CONTROL WEBSOCKET : New ambiant humidity");
                            int humidityCenti = (int) (value * Math.pow(10.0, 2.0));
                            byte[] bytes118 = new byte[]{(byte) (humidityCenti & 0xFF), (byte) ((humidityCenti >> 8) & 0xFF)};
                            dataMap.put(118, bytes118);
                            break;
                        default:
                            break;
                    }
                }
                // After the loop, one status holding every parsed value is emitted. An event
                // always returns null.
                FeatureSensorStatus result = new FeatureSensorStatus((String) payload.get("device_uuid"), (int) payload.get("feature_id"), dataMap);

                callbacks.onMessageReceived(result, WebSocketMessageType.MessageType.FEATURE_SENSOR_GET.getType());
            }
        } catch (Exception e) {
            // Errors while parsing are logged and the method returns null. Statuses already
            // emitted in the ack branch stay delivered.
            Log.e(TAG, "Error parsing sensor data : " + e.toString());
        }
        return null;
    }


    /**
     * Send feature command on the web socket connection and handle the result callback with the deviceUuid, featureIndex and message type and action
     * @param node device to control
     * @param featureIndex gatt index of the desired feature on the specified device
     * @param data command value, its form depends on the message type
     * @param commandResultCallbacks result callbacks of the command
     * @param messageType type of the command to send
     */
    public void send(ProvisionedMeshNode node, int featureIndex, Object data, CommandResultCallbacks commandResultCallbacks, WebSocketMessageType.MessageType messageType){
        // Commands are refused unless the state is CONNECTED. Nothing is queued, and msgId is left
        // unchanged.
        if (!status.getState().equals(ConnectionStateResult.ConnectionStates.CONNECTED)) {
            commandResultCallbacks.onError("Not connected");
            return;
        }

        // create the payload and the data components
        JSONObject payloadObj = new JSONObject();
        // dataObj holds the command body; payloadObj wraps it with routing fields and becomes the
        // emitted message.
        JSONObject dataObj = new JSONObject();
        try {
            // Scene commands carry no action field; all other types send the action taken from
            // their message type.
            if (messageType != WebSocketMessageType.MessageType.FEATURE_SCENE_SET){
                dataObj.put("action", messageType.getAction());
            }

            // Each branch sets data.type from the message type, adds the command's own fields, and
            // sets the payload type to "feature", "featureProperty" or the scene type.
            if (messageType == WebSocketMessageType.MessageType.FEATURE_SENSOR_GET) {
                dataObj.put("type", WebSocketMessageType.MessageType.FEATURE_SENSOR_GET.getType());

                payloadObj.put("type", "feature");
            } else if (messageType == WebSocketMessageType.MessageType.FEATURE_ONOFF_GET) {
                dataObj.put("type", WebSocketMessageType.MessageType.FEATURE_ONOFF_GET.getType());

                payloadObj.put("type", "feature");
            } else if (messageType == WebSocketMessageType.MessageType.FEATURE_ONOFF_SET) {
                dataObj.put("type", WebSocketMessageType.MessageType.FEATURE_ONOFF_SET.getType());
                // data must be a Boolean, sent as 1 or 0. Another type throws a
                // ClassCastException, which the catch below rethrows.
                dataObj.put("target_onoff", ((boolean) data ? 1 : 0));

                payloadObj.put("type", "feature");
            } else if (messageType == WebSocketMessageType.MessageType.FEATURE_LEVEL_GET) {
                dataObj.put("type", WebSocketMessageType.MessageType.FEATURE_LEVEL_GET.getType());

                payloadObj.put("type", "feature");
            } else if (messageType == WebSocketMessageType.MessageType.FEATURE_LEVEL_SET) {
                dataObj.put("type", WebSocketMessageType.MessageType.FEATURE_LEVEL_SET.getType());
                double percentage = 0;
                // Maps a signed 16-bit level to a 0–100 percentage, the inverse of the ack
                // mapping. For example, 0 gives 50, 16384 gives 75.0015, which rounds to 75, and
                // -32768 gives -0.0015, which is clamped to 0. A value outside the 16-bit range
                // leaves the percentage at 0.
                if ((int) data >= -32768 && (int) data <= 32767){
                    percentage = 50.0 / 32767.0 * (int) data + 50;
                    if (percentage < 0){
                        percentage = 0;
                    }
                    if (percentage > 100){
                        percentage = 100;
                    }
                }
                // Math.round on a double returns a long, so target_level is stored as a Long.
                dataObj.put("target_level", Math.round(percentage));

                payloadObj.put("type", "feature");
            } else if (messageType == WebSocketMessageType.MessageType.FEATURE_CHIME_GET){
                dataObj.put("type", WebSocketMessageType.MessageType.FEATURE_CHIME_GET.getType());

                payloadObj.put("type", "feature");
            } else if (messageType == WebSocketMessageType.MessageType.FEATURE_CHIME_SET){
                dataObj.put("type", WebSocketMessageType.MessageType.FEATURE_CHIME_SET.getType());
                // data must be a map with the keys onOff, melodyId and duration; a missing key
                // throws inside this try and is rethrown unchecked.
                dataObj.put("on_off", (((HashMap<String, Integer>) (data)).get("onOff")).intValue());
                dataObj.put("melody_id", (((HashMap<String, Integer>) (data)).get("melodyId")).intValue());
                dataObj.put("duration", (((HashMap<String, Integer>) (data)).get("duration")).intValue());

                payloadObj.put("type", "feature");
            } else if (messageType == WebSocketMessageType.MessageType.FEATURE_VENTILATION_GET){
                dataObj.put("type", WebSocketMessageType.MessageType.FEATURE_VENTILATION_GET.getType());

                payloadObj.put("type", "feature");
            } else if (messageType == WebSocketMessageType.MessageType.FEATURE_VENTILATION_SET){
                dataObj.put("type", WebSocketMessageType.MessageType.FEATURE_VENTILATION_SET.getType());
                dataObj.put("mode", ((int) data));

                payloadObj.put("type", "feature");
            } else if (messageType == WebSocketMessageType.MessageType.FEATURE_HEATER_GET){
                dataObj.put("type", WebSocketMessageType.MessageType.FEATURE_HEATER_GET.getType());

                payloadObj.put("type", "feature");
            } else if (messageType == WebSocketMessageType.MessageType.FEATURE_HEATER_SET){
                dataObj.put("type", WebSocketMessageType.MessageType.FEATURE_HEATER_SET.getType());
                // The heater map must hold all eight keys, named exactly as in the JSON fields.
                // Each value is sent unpacked, unlike the packed presentMode reported back.
                dataObj.put("setting", (((HashMap<String, Integer>) (data)).get("setting")).intValue());
                dataObj.put("load_shedding", (((HashMap<String, Integer>) (data)).get("load_shedding")).intValue());
                dataObj.put("remaining_time", (((HashMap<String, Integer>) (data)).get("remaining_time")).intValue());
                dataObj.put("derogation_t", (((HashMap<String, Integer>) (data)).get("derogation_t")).intValue());
                dataObj.put("derogation_p", (((HashMap<String, Integer>) (data)).get("derogation_p")).intValue());
                dataObj.put("program", (((HashMap<String, Integer>) (data)).get("program")).intValue());
                dataObj.put("reg_type", (((HashMap<String, Integer>) (data)).get("reg_type")).intValue());
                dataObj.put("reg_value", (((HashMap<String, Integer>) (data)).get("reg_value")).intValue());

                payloadObj.put("type", "feature");
            } else if (messageType == WebSocketMessageType.MessageType.FEATURE_SHUTTER_GET){
                dataObj.put("type", WebSocketMessageType.MessageType.FEATURE_SHUTTER_GET.getType());

                payloadObj.put("type", "feature");
            } else if (messageType == WebSocketMessageType.MessageType.FEATURE_SHUTTER_SET){
                dataObj.put("type", WebSocketMessageType.MessageType.FEATURE_SHUTTER_SET.getType());
                // The shutter map keys position and angle become the target fields; stop is sent
                // as given.
                dataObj.put("target_position", (((HashMap<String, Integer>) (data)).get("position")).intValue());
                dataObj.put("target_angle", (((HashMap<String, Integer>) (data)).get("angle")).intValue());
                dataObj.put("stop", (((HashMap<String, Integer>) (data)).get("stop")).intValue());

                payloadObj.put("type", "feature");
            } else if (messageType == WebSocketMessageType.MessageType.FEATURE_PROPERTY_ADJUST){
                dataObj.put("type", WebSocketMessageType.MessageType.FEATURE_PROPERTY_ADJUST.getType());

                // For an adjust command, data is the property id as an int.
                dataObj.put("idPropertyFeature", ((int) data));

                payloadObj.put("type", "featureProperty");
            } else if (messageType == WebSocketMessageType.MessageType.FEATURE_PROPERTY_SET){
                dataObj.put("type", WebSocketMessageType.MessageType.FEATURE_PROPERTY_SET.getType());

                // The property-set map must hold propertyId and value.
                dataObj.put("idPropertyFeature", (((HashMap<String, Integer>) (data)).get("propertyId")).intValue());
                dataObj.put("value", ((HashMap<String, Integer>) (data)).get("value").intValue());

                payloadObj.put("type", "featureProperty");
            } else if (messageType == WebSocketMessageType.MessageType.FEATURE_PROPERTY_GET){
                dataObj.put("type", WebSocketMessageType.MessageType.FEATURE_PROPERTY_GET.getType());

                // The id is stored as an Integer, and the key below copies it from here so that it
                // matches the ack's feature_prop_id.
                dataObj.put("idPropertyFeature", ((int) data));

                payloadObj.put("type", "featureProperty");
            } else if (messageType == WebSocketMessageType.MessageType.FEATURE_SCENE_SET){
                // A scene command carries its realm at the top level and its scenario UUID and
                // action type (for example recall) inside data, where the ack side reads that type
                // back.
                payloadObj.put("type", WebSocketMessageType.MessageType.FEATURE_SCENE_SET.getType());

                payloadObj.put("realmUuid", (String) (((HashMap<String, Object>) (data)).get("realmUuid")));
                dataObj.put("scenario_uuid", (String) (((HashMap<String, Object>) (data)).get("sceneUuid")));
                dataObj.put("type", (String) (((HashMap<String, Object>) (data)).get("type")));
            }
        } catch (Exception e) {
            // Any failure while building the body, such as a wrong data type or a missing map key,
            // reaches the caller as a RuntimeException. Nothing is queued and msgId is unchanged.
            throw new RuntimeException(e);
        }

        // add the additional information like deviceUuid, gatewaUuid, the data, msg_id and user
        try {
            // Recall commands address no device: the payload omits deviceUuid and featureIdx, and
            // node is not read, so it may be null for them.
            if (!dataObj.get("type").equals("recall")){
                // The device UUID is lowercased, the same form used in the pending key, so acks
                // can match.
                payloadObj.put("deviceUuid", node.getUuid().toString().toLowerCase());
                payloadObj.put("featureIdx", featureIndex);
            }
            // Needs setGateway to have been called; connectSocket has already required it.
            payloadObj.put("gatewayUuid", gateway.getUuid().toString().toLowerCase());
            // Written before the increment below, so the first command carries msg_id 0.
            payloadObj.put("msg_id", msgId);
            payloadObj.put("user", user);
            payloadObj.put("data", dataObj);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // create buffer for callback and timeout handling (with unique key)
        HashMap<String, Object> key = new HashMap<>();
        // The stored entry keeps the callback and the node so an ack can reach the caller and, for
        // property and sensor reads, return the node.
        HashMap<String, Object> pendingCommand = new HashMap<>();
        try {
            // Scene keys (recall, store, delete) hold the type alone, as the ack side builds them.
            if (!payloadObj.get("type").equals(WebSocketMessageType.MessageType.FEATURE_SCENE_SET.getType())){
                // The scene check reads the payload type, which only scene commands set to the
                // scene type. Other commands are keyed by device and feature index.
                key.put("deviceUuid", node.getUuid().toString().toLowerCase());
                key.put("featureIndex", featureIndex);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // The callback is stored whatever happens next; a duplicate is rejected only after the key
        // is complete.
        pendingCommand.put("callback", commandResultCallbacks);
        pendingCommand.put("device", node);
        // The type is added for every command, scenes included, so a scene key holds the type
        // alone.
        key.put("type", messageType.getType());
        if (messageType.getType().equals(WebSocketMessageType.MessageType.FEATURE_PROPERTY_GET.getType())){
            try {
                // Only property reads add the property id, the same as the ack side. A missing id
                // is logged and the command is still sent without it in the key.
                key.put("idPropertyFeature", dataObj.get("idPropertyFeature"));
            } catch (Exception ex){
                Log.e(TAG, "REMOTE CONTROL WEBSOCKET : Error : idPropertyFeature missing");
            }
        }

        // Incremented before the duplicate check, so a refused command still uses up a msg_id.
        msgId += 1;

        // A second command with an equal key is refused while the first is pending. It is not
        // sent, and its callback gets an error.
        if (pendingCommands.get(key) != null) {
            Log.w(TAG, "REMOTE CONTROL WEBSOCKET : Message with same key already sent and still not acked or timed out");
            commandResultCallbacks.onError("Command already pending");
            return;
        }

        // push in buffer and start timout handling
        pendingCommands.put(key, pendingCommand);
        // Posted after the entry is added. After 15000 ms on mHandler's looper, a still-pending
        // entry gets onError("timeout") and is removed. An ack or disconnect that removed it first
        // makes this a no-op.
        mHandler.postDelayed(() -> {
            if (pendingCommands.get(key) != null) {
                try {
                    Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Command with key : " + key + " timed out");
                    ((CommandResultCallbacks) (pendingCommands.get(key).get("callback"))).onError("timeout");
                    pendingCommands.remove(key);
                } catch (Exception e) {
                    // A callback that throws is logged; the entry is then not removed, because
                    // remove comes after the callback.
                    Log.e(TAG, "Error trying to call timeout callback : " + e);
                }
            }
        }, 15000);

        // send the message and log it
        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Send command " + messageType.getType() + " " + messageType.getAction() + " through websocket");
        // Debug dump of every pending key before emitting.
        Log.d(TAG, "REMOTE CONTROL WEBSOCKET : Command into buffer before TX");
        for (Object o : pendingCommands.keySet()) {
            Log.d(TAG, "REMOTE CONTROL WEBSOCKET : " + o.toString());
        }
        Log.i(TAG, "REMOTE CONTROL WEBSOCKET : Command sent : " + payloadObj.toString());
        // Queued and timed before the emit, so even an ack that arrives at once finds its entry.
        socket.emit(topic, payloadObj);
    }


    /**
     * Stored without other effects. The status data keeps the gateway from the last
     * configureSocket call, while the event filter and send read this field each time.
     */
    public void setGateway(ProvisionedMeshNode gateway) {
        this.gateway = gateway;
    }


    /**
     * Set the access token to the socketIo
     * this is a workaround to a real set of the access token without stopping the connection.
     * Actually we say the websocket needs to reconnect and it will reconnect during the disconnect callback because we must wait for the connection to be totally closed
     * @param accessToken new client access token
     */
    public void updateAccessToken(String accessToken) {
        // The socket's auth is fixed when configureSocket builds it, so a new token takes effect
        // only through a rebuild.
        Log.v(TAG, "REMOTE CONTROL WEBSOCKET : Updating token");
        // The token is stored at once. When the socket is not connected, it is used the next time
        // configureSocket runs.
        token = accessToken;
        if (socket != null) {
            // Only a connected socket is recycled: the flag is set before disconnectSocket, so the
            // disconnect listener sees it and rebuilds with the new token. Pending commands are
            // cleared by that disconnect without a callback.
            if (status.getState().equals(ConnectionStateResult.ConnectionStates.CONNECTED)){
                needToReconnect = true;
                disconnectSocket();
            }
        }
    }
}
