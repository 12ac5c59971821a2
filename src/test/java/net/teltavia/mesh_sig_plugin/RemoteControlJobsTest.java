/*
 * Controls node features through socket.io commands and HTTP state reads to a local backend
 * server, with no BLE proxy involved. One server is started for the whole class. Before each test
 * the controller is pointed at it, given an access token, and fed a realm update that adds a node
 * and a gateway with fresh UUIDs, because the server keeps devices from test to test. connectWith
 * then logs in, registers the realm and the chosen devices on the hub and opens the socket. run
 * and success issue a command with a CommandResult as its callback and wait for the outcome. After
 * each test the socket is closed by request.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.iothub.WebSocketManager;
import net.teltavia.mesh_sig_plugin.models.FeatureBatteryStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureChimeStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureLevelStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureOnOffStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureSensorStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureShutterStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureVentilationStatus;
import net.teltavia.mesh_sig_plugin.models.TokenStatus;
import net.teltavia.mesh_sig_plugin.transport.FeaturePropertyStatus;
import net.teltavia.mesh_sig_plugin.transport.HeaterStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.util.function.Consumer;

import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

/** Jobs 9-16, 19, 23 and the socket half of 28 without a BLE proxy: socket.io commands and HTTP state reads through the stand-in backend. */
public class RemoteControlJobsTest extends ControllerTestBase {

    /**
     * Shared by every test: it is created in startServer and closed in stopServer.
     */
    private static BackendServer server;
    /**
     * Gives each test its own token and device numbers. It is raised once per setup.
     */
    private static int nextToken;
    private String node;
    private String gateway;
    private String realmUuid;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new BackendServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void pointAtServerWithANodeAndAGateway() throws Exception {
        controller.setBackendUrl(server.url());
        String token = "remote-token-" + nextToken;
        // The stand-in keeps devices across tests, so each test has its own.
        node = String.format("00000000-0000-4000-8000-1%011d", 2 * nextToken);
        // nextToken is raised here, once the token string and both UUIDs have used its old value.
        gateway = String.format("00000000-0000-4000-8000-1%011d", 2 * nextToken++ + 1);
        // The expiry is set one hour (3,600,000 ms) ahead, so the token stays valid for the whole
        // test.
        controller.setAccountAccessToken(token, token, "refresh", System.currentTimeMillis() + 3_600_000);
        realmUuid = controller.getCurrentRealm().getRealmUuid();

        // The nodes come in as a realm update: mesh nodes in the network JSON, device and DIS rows beside it.
        JSONObject realm = new JSONObject(controller.exportRealm(realmUuid));
        JSONObject network = new JSONObject(realm.getString("network"));
        String[][] nodes = {{node, "0000001801112233445566"}, {gateway, "000A005A01AABBCCDDEEFF"}};  // TELTAVIA_SINFP; EUROHM_REF90, a gateway
        for (int i = 0; i < nodes.length; i++) {
            // The node gets unicast 0x10 and the gateway 0x20, both with no elements.
            network.getJSONArray("nodes").put(new JSONObject().put("uuid", nodes[i][0]).put("unicast", 0x10 + 0x10 * i)
                    .put("sequenceNumber", 0).put("elements", new JSONArray()));
            // The Bluetooth identifiers end in 00 and 01, by index.
            realm.getJSONArray("devices").put(new JSONObject().put("uuid", nodes[i][0]).put("bluetoothIdentifier", "AA:BB:CC:DD:EE:0" + i).put("configured", true));
            realm.getJSONArray("dis").put(new JSONObject().put("deviceId", nodes[i][0]).put("manufacturerName", "maker").put("modelNumber", "model")
                    .put("softwareVersion", "1.0").put("hardwareVersion", "1.0").put("serialNumber", nodes[i][1]).put("firmwareVersion", "fw-1"));
        }
        // The edited network goes back as a string field, nested the same way the export holds it.
        controller.importOrUpdateRealmFromJson(realm.put("network", network.toString()).toString(), null);
        idle(1000);
    }

    @After
    public void closeSocket() {
        // connectToNetwork(true) closes the socket, as the first test shows, so no link carries
        // over into the next test.
        controller.connectToNetwork(true);
    }

    private void logIn() {
        // Creating a user and then fetching it gives the controller a current user, which it needs
        // before it will open the socket.
        controller.createUser("ann@example.com", "Ann", "Lee", null, "EndUser", null, "", "", null);
        assertTrue(await(() -> recorder.last("onUserCreated") != null, 5000));
        controller.getCurrentUser();
        assertTrue(await(() -> recorder.last("onUserGot") != null, 5000));
    }

    /** Logs in, puts the realm and the given devices on the hub and connects the socket. */
    private void connectWith(String... hubDevices) {
        logIn();
        // The realm must exist on the hub before devices can be added to it.
        controller.createIotHubRealm(realmUuid, "Home");
        assertTrue(await(() -> recorder.last("onRealmCreated") != null, 5000));
        for (String device : hubDevices) controller.addDeviceToRealm(device, realmUuid);
        // Waits until one onDeviceAddedToRealm has arrived for each requested device.
        assertTrue(await(() -> recorder.named("onDeviceAddedToRealm").size() == hubDevices.length, 5000));
        controller.connectToNetwork();
        idle(5000);
        assertTrue(await(() -> state("onWebSocketStateChanged") == ConnectionStateResult.ConnectionStates.CONNECTED, 5000));
    }

    private ConnectionStateResult.ConnectionStates state(String callback) {
        CallbackRecorder.Call call = recorder.last(callback);
        // Returns null before any such callback is recorded, so a wait on a state holds only once
        // a report has come in.
        return call == null ? null : ((ConnectionStateResult) call.arg(0)).getState();
    }

    /**
     * The same CommandResult is the callback handed to the command and the holder of its outcome.
     * The test fails if nothing comes within 5 s.
     */
    private CommandResult run(Consumer<CommandResultCallbacks> command) {
        CommandResult result = new CommandResult();
        command.accept(result);
        assertTrue(await(() -> result.done(), 5000));
        return result;
    }

    /**
     * Fails the test if the command reported an error, and otherwise returns its data.
     */
    private Object success(Consumer<CommandResultCallbacks> command) {
        CommandResult result = run(command);
        assertNull(result.error);
        return result.data;
    }

    @Test
    public void socketConnectsAndClosesOnRequest() {
        connectWith(node, gateway);
        assertEquals(ConnectionStateResult.ConnectionType.WEBSOCKET, ((ConnectionStateResult) recorder.last("onWebSocketStateChanged").arg(0)).type);

        // Asked again while connected, the controller reports the socket link with its gateway.
        controller.connectToNetwork();
        // No new link is made: the controller answers at once with a CONNECTED report whose data
        // is the gateway node.
        ConnectionStateResult reported = (ConnectionStateResult) recorder.last("onConnectionStateChanged").arg(0);
        assertEquals(ConnectionStateResult.ConnectionStates.CONNECTED, reported.getState());
        assertEquals(ConnectionStateResult.ConnectionType.WEBSOCKET, reported.type);
        assertEquals(gateway, ((ProvisionedMeshNode) reported.getData()).getUuid());

        controller.connectToNetwork(true);
        assertTrue(await(() -> state("onWebSocketStateChanged") == ConnectionStateResult.ConnectionStates.DISCONNECTED, 5000));
        assertEquals(1, recorder.named("onTokenStatusChanged").size());   // a requested close leaves the token valid
    }

    @Test
    public void onOffAndLevelAreSetOverTheSocketAndReadOverHttp() {
        connectWith(node, gateway);
        FeatureOnOffStatus onOff = (FeatureOnOffStatus) success(cb -> controller.sendFeatureOnOffSet(node, 0, true, cb));
        assertTrue(onOff.isOn());
        assertTrue(((FeatureOnOffStatus) success(cb -> controller.sendFeatureOnOffGet(node, 0, cb))).isOn());
        // One status callback per command, one for the set and one for the get.
        assertEquals(2, recorder.named("onFeatureOnOffStatusReceived").size());

        // Level 0 goes out as 50 % and comes back as level 0, from the ack and from the stored state.
        FeatureLevelStatus level = (FeatureLevelStatus) success(cb -> controller.sendFeatureLevelSet(node, 1, 0, cb));
        assertEquals(0, (int) level.getLevel());
        assertEquals(0, (int) level.getTargetLevel());
        FeatureLevelStatus read = (FeatureLevelStatus) success(cb -> controller.sendFeatureLevelGet(node, 1, cb));
        assertEquals(0, (int) read.getLevel());
        assertEquals(0, (int) read.getTargetLevel());
        // 32767, the largest signed 16-bit value, comes back unchanged.
        assertEquals(32767, (int) ((FeatureLevelStatus) success(cb -> controller.sendFeatureLevelSet(node, 1, 32767, cb))).getLevel());
    }

    @Test
    public void ventilationHeaterShutterAndChimeAreSetAndRead() {
        connectWith(node, gateway);
        assertEquals(3, ((FeatureVentilationStatus) success(cb -> controller.sendFeatureVentilationSet(node, 0, 3, 0, cb))).getPresentMode());
        assertEquals(3, ((FeatureVentilationStatus) success(cb -> controller.sendFeatureVentilationGet(node, 0, cb))).getPresentMode());

        // Settings 0x53: setting 3, load shedding and program on, sent as separate fields and packed again.
        for (HeaterStatus heater : new HeaterStatus[]{
                (HeaterStatus) success(cb -> controller.sendFeatureHeaterSet(node, 1, 0, 0x53, 0, 10, 1, 200, cb)),
                (HeaterStatus) success(cb -> controller.sendFeatureHeaterGet(node, 1, 0, cb))}) {
            // Both the set's answer and the later read must give the packed value and the other
            // fields unchanged.
            assertEquals(0x53, heater.getPresentMode());
            assertEquals(10, heater.getRemainingTime());
            assertEquals(200, heater.getRegValue());
        }
        // The callback's second argument is the node's UUID.
        assertEquals(node, recorder.last("onFeatureHeaterStatusReceived").arg(1));

        // Position 40 and angle 10 are sent together, and the read gives both back.
        assertEquals(40, ((FeatureShutterStatus) success(cb -> controller.sendFeatureShutterSet(node, 2, 40, 10, 0, cb))).getPresentPosition());
        FeatureShutterStatus shutter = (FeatureShutterStatus) success(cb -> controller.sendFeatureShutterGet(node, 2, cb));
        assertEquals(40, shutter.getPresentPosition());
        assertEquals(10, shutter.getPresentAngle());

        // The set's answer gives back melody 2, and the read gives on/off 1 and duration 5 from
        // the same call.
        assertEquals(2, ((FeatureChimeStatus) success(cb -> controller.sendFeatureChimeSet(node, 3, 1, 9, 2, 5, cb))).getMelodyId());
        FeatureChimeStatus chime = (FeatureChimeStatus) success(cb -> controller.sendFeatureChimeGet(node, 3, cb));
        assertEquals(1, chime.getPresentOnOff());
        assertEquals(5, chime.getDuration());
        assertEquals(2, recorder.named("onFeatureChimeStatusReceived").size());

        // The scheduler goes through a BLE proxy only.
        assertEquals("Not connected to network", run(cb -> controller.sendFeatureAdvSchedulerGet(0, node, 1, 0, 0, cb)).error);
        assertEquals("Not connected to network", run(cb -> controller.sendFeatureAdvSchedulerSet(5, 0, node, 1, 0, 0, new java.util.ArrayList<>(), cb)).error);
    }

    @Test
    public void featurePropertiesAndGatewaySsidGoOverTheSocket() {
        connectWith(node, gateway);
        CommandResult set = run(cb -> controller.sendFeaturePropertySet(node, 1, 33, 0, 70, cb));
        assertEquals(FeaturePropertyStatus.FEATURE_PROPERTY_STATUS_SET_SUCCESS, ((FeaturePropertyStatus) set.data).getStatus());
        // Besides the status, the set result carries the addressed node in details.
        assertEquals(node, ((ProvisionedMeshNode) set.details).getUuid());
        FeaturePropertyStatus got = (FeaturePropertyStatus) success(cb -> controller.sendFeaturePropertyGet(node, 1, 33, cb));
        assertEquals(FeaturePropertyStatus.FEATURE_PROPERTY_STATUS_GET_SUCCESS, got.getStatus());
        // The value 70 comes back as four bytes, least significant first.
        assertArrayEquals(new byte[]{70, 0, 0, 0}, got.getValue());
        assertEquals(2, recorder.named("onFeaturePropertyStatusReceived").size());

        // 0x4241 is written to property 45058 of the gateway and is read back through
        // getGatewaySSID with the same byte order.
        success(cb -> controller.sendFeaturePropertySet(gateway, 0, 45058, 0, 0x4241, cb));
        FeaturePropertyStatus ssid = (FeaturePropertyStatus) success(cb -> controller.getGatewaySSID(gateway, cb));
        // The id is masked to 16 bits before comparing, because 45058 is above the signed 16-bit
        // range.
        assertEquals(45058, ssid.getPropertyId() & 0xFFFF);
        assertArrayEquals(new byte[]{0x41, 0x42, 0, 0}, ssid.getValue());
    }

    @Test
    public void sensorReadingsGoOverTheSocket() throws IOException {
        connectWith(node, gateway);
        // The server's /stub route sets the stored state of feature 4 directly: one sensor value
        // of 230.
        assertEquals(200, server.post("/stub/devices/" + node + "/state", "{\"featureIndex\":4,\"data\":{\"sensorValues\":["
                + "{\"sensorLabel\":\"present-input-voltage\",\"value\":230}]}}"));
        FeatureSensorStatus sensor = (FeatureSensorStatus) success(cb -> controller.sendFeatureSensorGet(node, 4, cb));
        // Entry 89 holds the value as it would arrive over BLE: 230 × 64 = 14720 = 0x3980, low
        // byte first.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x39}, sensor.getValues().get(89));   // 230 V in 1/64 V, as over BLE
    }

    @Test
    public void aSocketConfiguredAgainStillConnects() {
        // The manager is built directly, with no login and no hub realm. It only needs a gateway,
        // taken from the imported realm.
        WebSocketManager socket = new WebSocketManager(context, controller);
        socket.setGateway(controller.getGateways().get(0));
        // Configured for one user, then for another before it connects.
        socket.configureSocket("remote-token-x", server.url(), "ann@example.com");
        // The second configuration replaces the first, and the connect that follows must still
        // succeed.
        socket.configureSocket("remote-token-x", server.url(), "bob@example.com");
        socket.connectSocket();
        assertTrue(await(() -> socket.getStatus() == ConnectionStateResult.ConnectionStates.CONNECTED, 5000));
        socket.disconnectSocket();
        assertTrue(await(() -> socket.getStatus() == ConnectionStateResult.ConnectionStates.DISCONNECTED, 5000));
    }

    @Test
    public void scenesAreStoredRecalledAndDeleted() {
        connectWith(node, gateway);
        // Each scene call resolves with plain true, not a status object.
        assertEquals(true, success(cb -> controller.sendFeatureSceneStore(node, 0, 1, "scene-1", cb)));
        // The recall is addressed to group 0xC001 with scene 1 and the name scene-1. The trailing
        // 0 is passed as it stands.
        assertEquals(true, success(cb -> controller.sendSceneRecall(0xC001, "scene-1", 1, cb, 0)));
        assertEquals(true, success(cb -> controller.sendFeatureSceneDelete(node, 0, 1, "scene-1", cb)));
    }

    @Test
    public void pushedStatusesReachTheListeners() throws IOException {
        connectWith(node, gateway);
        // The event is named gateway/node/sts and carries three values for feature 2. Each value
        // is delivered to its own listener, so one push gives level, heater and battery callbacks.
        assertEquals(200, server.post("/stub/push", "{\"event\":\"" + gateway + "/" + node + "/sts\",\"payload\":{\"action\":\"featureStatus\","
                + "\"feature_id\":2,\"device_uuid\":\"" + node + "\",\"data\":[{\"name\":\"present_level\",\"value\":50},{\"name\":\"present_mode\",\"value\":3},{\"name\":\"battery_level\",\"value\":77}]}}"));
        // Only the battery callback is awaited. The level and heater callbacks are read right
        // after, so they must already be recorded by then.
        assertTrue(await(() -> recorder.last("onFeatureBatteryStatusReceived") != null, 5000));
        FeatureLevelStatus level = (FeatureLevelStatus) recorder.last("onFeatureLevelStatusReceived").arg(0);
        assertEquals(node, level.getNodeUuid());
        assertEquals(2, level.getFeatureIndex());
        // A present_level of 50 arrives as level 0, the same mapping as in the level test, where 0
        // goes out as 50 %.
        assertEquals(0, (int) level.getLevel());
        assertEquals(77, (int) ((FeatureBatteryStatus) recorder.last("onFeatureBatteryStatusReceived").arg(0)).getBatteryLevel());
        assertEquals(3, ((HeaterStatus) recorder.last("onFeatureHeaterStatusReceived").arg(0)).getPresentMode());
        assertEquals(node, recorder.last("onFeatureHeaterStatusReceived").arg(1));
    }

    @Test
    public void socketIsNotOpenedWithoutUserOrGateway() {
        // A token and a gateway, but no user got yet.
        controller.connectToNetwork();
        // A user, but no gateway left in the realm.
        logIn();
        // Deleting the only gateway node leaves the realm without one.
        assertTrue(controller.deleteNode(gateway));
        controller.connectToNetwork();
        idle(5000);
        // Both refused attempts give a DISCONNECTED socket report with no gateway data, and the
        // socket itself never reports a state change.
        assertEquals(2, recorder.named("onConnectionStateChanged").size());
        for (CallbackRecorder.Call call : recorder.named("onConnectionStateChanged")) {
            ConnectionStateResult result = (ConnectionStateResult) call.arg(0);
            assertEquals(ConnectionStateResult.ConnectionStates.DISCONNECTED, result.getState());
            assertEquals(ConnectionStateResult.ConnectionType.WEBSOCKET, result.type);
            assertNull(result.getData());
        }
        assertNull(recorder.last("onWebSocketStateChanged"));
        // Commands fail with this message whenever no socket is open.
        assertEquals("Not connected to network", run(cb -> controller.sendFeatureLevelSet(node, 0, 0, cb)).error);
    }

    @Test
    public void unknownDeviceIsRefusedAndADroppedSocketMarksTheTokenInvalid() throws IOException {
        // Only the gateway is on the hub: a command to the node comes back with the hub's reason.
        connectWith(gateway);
        // The error is the hub's refusal code, passed through as it stands.
        assertEquals("LIO_UNKNOWN_DEVICE", run(cb -> controller.sendFeatureOnOffSet(node, 0, true, cb)).error);
        // The hub has no state for it either: the read fails.
        assertTrue(run(cb -> controller.sendFeatureOnOffGet(node, 0, cb)).error.contains("404"));

        // A second server that is closed when the try block ends. The socket connects to it and
        // then sees it go away.
        try (BackendServer dropping = new BackendServer()) {
            // The link to the first server is closed by request first, so that close has no effect
            // on the token.
            controller.connectToNetwork(true);
            assertTrue(await(() -> state("onWebSocketStateChanged") == ConnectionStateResult.ConnectionStates.DISCONNECTED, 5000));
            controller.setBackendUrl(dropping.url());
            controller.connectToNetwork();
            idle(5000);
            assertTrue(await(() -> state("onWebSocketStateChanged") == ConnectionStateResult.ConnectionStates.CONNECTED, 5000));
        }
        // Closing the server drops the socket from the server's side. The controller reports
        // DISCONNECTED and, unlike after a requested close, an invalid token.
        assertTrue(await(() -> state("onWebSocketStateChanged") == ConnectionStateResult.ConnectionStates.DISCONNECTED, 5000));
        assertFalse((Boolean) ((TokenStatus) recorder.last("onTokenStatusChanged").arg(0)).getResult().get("isValid"));
    }
}
