/*
 * Runs the controller's IoT hub calls against a local HTTP server that is started once for the
 * class, and checks listener callbacks and, where needed, what the server stores. Before each test
 * the controller is pointed at the server with a fresh access token. Two new devices, a plain node
 * and a gateway, are written to the local database and added in memory to the mesh network, so no
 * provisioning is needed. Some refusals are raised before a call returns and are checked without
 * waiting; those that depend on the server are awaited. Tests that need the realm on the hub call
 * createRealmOnHub first, and the others show what happens when the hub does not know it.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.api.client.http.HttpResponseException;

import net.teltavia.mesh_sig_plugin.database.DISModel;
import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.database.LioDeviceFeaturePropertyModel;
import net.teltavia.mesh_sig_plugin.database.LioDeviceModel;
import net.teltavia.mesh_sig_plugin.iothub.IotHubFirmware;
import net.teltavia.mesh_sig_plugin.iothub.IotHubRealm;
import net.teltavia.mesh_sig_plugin.models.FeatureBatteryStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureHealthStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureSensorStatus;
import net.teltavia.mesh_sig_plugin.models.LioDevice;
import net.teltavia.mesh_sig_plugin.models.RemoteControlStatus;
import net.teltavia.mesh_sig_plugin.models.TokenStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import no.nordicsemi.android.mesh.MeshManagerApi;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

/** Jobs 26, 27, 31 and the device-store read of 28: realms, devices and firmware on the IoT hub, against the stand-in backend. */
public class IotHubJobsTest extends ControllerTestBase {

    /**
     * Shared by all tests in the class and kept between them, which is why each test uses new
     * device uuids.
     */
    private static BackendServer server;
    /**
     * A static counter that outlives each test instance; it gives every test its own token and
     * device numbers.
     */
    private static int nextToken;
    private String token;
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
        // Uses the counter before it is incremented below, so the first test gets "hub-token-0".
        token = "hub-token-" + nextToken;
        // The stand-in keeps devices across tests, so each test has its own.
        node = String.format("00000000-0000-4000-8000-%012d", 2 * nextToken);
        // This post-increment is the only place the counter advances, once per test.
        gateway = String.format("00000000-0000-4000-8000-%012d", 2 * nextToken++ + 1);
        // The token expires an hour from now, which covers the whole test.
        controller.setAccountAccessToken(token, "access", "refresh", System.currentTimeMillis() + 3_600_000);
        // The current realm is read after the token is set; the device rows below are created in
        // it.
        realmUuid = controller.getCurrentRealm().getRealmUuid();
        // try-with-resources closes the database manager once the rows are written.
        try (DatabaseManager databaseManager = new DatabaseManager(context)) {
            addNode(databaseManager, node, "0000001801112233445566", 0x10);       // TELTAVIA_SINFP
            addNode(databaseManager, gateway, "000A005A01AABBCCDDEEFF", 0x20);    // EUROHM_REF90, a gateway
            databaseManager.lioDeviceFeatureProperties().create(new LioDeviceFeaturePropertyModel(node, 1, 0, 1));
        }
    }

    private void addNode(DatabaseManager databaseManager, String uuid, String serialNumber, int address) throws Exception {
        // The MAC suffix is the address in decimal: 0x10 gives "AA:BB:CC:DD:EE:16" and 0x20 gives
        // "AA:BB:CC:DD:EE:32".
        databaseManager.lioDevices().create(new LioDeviceModel(uuid, realmUuid, "AA:BB:CC:DD:EE:" + address, true));
        // The DIS row supplies the firmware string "fw-1" that
        // devicesAreAddedUpdatedAndRemovedOnTheHub later finds on the hub.
        databaseManager.dis().create(new DISModel(uuid, "maker", "model", "1.0", "1.0", serialNumber, "fw-1"));
        // Reflection reaches the controller's private meshManagerApi field; renaming that field
        // makes this setup throw NoSuchFieldException.
        Field field = TeltaviaBleMeshController.class.getDeclaredField("meshManagerApi");
        field.setAccessible(true);
        ((MeshManagerApi) field.get(controller)).getMeshNetwork().getNodes().add(new ProvisionedMeshNode(uuid, address));
    }

    private boolean awaitCalls(String name, int count) {
        // Passes once at least count calls are recorded, so calls made earlier in the same test
        // count too.
        return await(() -> recorder.named(name).size() >= count, 5000);
    }

    private String errorMessage(String name) {
        // Throws ClassCastException if the argument is not an exception, and NullPointerException
        // if the callback never fired.
        return ((Exception) recorder.last(name).arg(0)).getMessage();
    }

    private void createRealmOnHub() {
        controller.createIotHubRealm(realmUuid, "Home");
        assertTrue(awaitCalls("onRealmCreated", 1));
    }

    private JSONObject hubDevice(String uuid) throws Exception {
        // Reads the hub's realm list directly, with the same bearer token the controller uses.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/api-v1/me/realms").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = connection.getInputStream()) {
            // Only the first realm is searched, the one this test created; the method returns null
            // when the device is absent, as after removal.
            JSONArray devices = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(0).getJSONArray("devices");
            for (int i = 0; i < devices.length(); i++) {
                if (devices.getJSONObject(i).getString("uuid").equals(uuid)) return devices.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void realmIsCreatedGotAndUpdatedOnTheHub() {
        createRealmOnHub();
        assertTrue(controller.getRealmByRealmUuid(realmUuid).getIothubKnown());
        // The realm is already marked known, so no second request is made and onRealmCreated stays
        // at one.
        controller.createIotHubRealm(realmUuid, "Home");   // already known: not sent again

        controller.getIotHubRealms();
        controller.updateIotHubRealmName(realmUuid);
        controller.updateIotHubRealmBeta(realmUuid);
        controller.updateIotHubRealmNetwork(realmUuid);
        controller.createIotHubRealmBindings(realmUuid);
        // Only the bindings callback is awaited; the other counts are asserted right after it.
        assertTrue(awaitCalls("onRealmBindingsCreated", 1));
        assertEquals(1, recorder.named("onRealmCreated").size());
        assertEquals(realmUuid, ((List<IotHubRealm>) recorder.last("onIotHubRealmsGot").arg(0)).get(0).getRealmUuid());
        // Name and beta updates share one callback, so the two calls give two.
        assertEquals(2, recorder.named("onRealmNameAndBetaUpdated").size());
        assertEquals(1, recorder.named("onRealmNetworkUpdated").size());
    }

    @Test
    public void realmCallsRefuseUnknownRealmsAndRealmsTheHubDoesNotKnow() {
        // Each uuid goes through all four calls: the unknown realm fails its local lookup, and the
        // real realm fails because the hub does not know it yet.
        for (String uuid : new String[]{"unknown-realm", realmUuid}) {
            controller.updateIotHubRealmName(uuid);
            controller.updateIotHubRealmBeta(uuid);
            controller.updateIotHubRealmNetwork(uuid);
            controller.createIotHubRealmBindings(uuid);
        }
        controller.createIotHubRealmBindings(null);
        List<CallbackRecorder.Call> nameAndBeta = recorder.named("onRealmNameAndBetaUpdateError");
        // Name and beta for the unknown realm give entries 0 and 1, and the same two calls for the
        // real realm give entries 2 and 3.
        assertEquals(4, nameAndBeta.size());
        assertEquals("No realm with this id", ((Exception) nameAndBeta.get(1).arg(0)).getMessage());
        assertEquals("Realm is not known by the server", ((Exception) nameAndBeta.get(3).arg(0)).getMessage());
        assertEquals("Realm is not known by the server", errorMessage("onRealmNetworkUpdateError"));
        assertEquals("No realm id provided", errorMessage("onCreateRealmBindingsError"));
        // Three binding errors are recorded: the unknown realm, the realm the hub does not know,
        // and the null uuid, which is the last.
        assertEquals(3, recorder.named("onCreateRealmBindingsError").size());

        // Known locally but not on the hub: the hub's 404 comes back as the error.
        assertTrue(controller.setRealmIothubKnown(realmUuid, true));
        controller.updateIotHubRealmName(realmUuid);
        // This is the fifth error of the callback, after the four local refusals above; it needs
        // the server's reply, so it is awaited.
        assertTrue(awaitCalls("onRealmNameAndBetaUpdateError", 5));
        assertEquals(404, ((HttpResponseException) recorder.last("onRealmNameAndBetaUpdateError").arg(0)).getStatusCode());
    }

    @Test
    public void devicesAreAddedUpdatedAndRemovedOnTheHub() throws Exception {
        createRealmOnHub();
        controller.addDeviceToRealm(node, realmUuid);
        controller.addDeviceToRealm(gateway, realmUuid);
        // Both adds are awaited together; the hub then shows the gateway flag set for the gateway
        // only.
        assertTrue(awaitCalls("onDeviceAddedToRealm", 2));
        assertFalse(hubDevice(node).getBoolean("gateway"));
        assertTrue(hubDevice(gateway).getBoolean("gateway"));

        controller.updateIotHubDeviceDis(node);
        controller.updateIotHubDeviceFeatures(node);
        controller.removeDeviceFromRealm(gateway, realmUuid);
        // Only the removal is awaited before the DIS and feature callbacks are read.
        assertTrue(awaitCalls("onDeviceRemovedFromRealm", 1));
        assertEquals(node, ((LioDevice) recorder.last("onUpdatedIotHubDeviceDis").arg(0)).getUuid());
        assertEquals(node, ((LioDevice) recorder.last("onUpdatedIotHubDeviceFeatures").arg(0)).getUuid());
        // The firmware string comes from the DIS row written in setup.
        assertEquals("fw-1", hubDevice(node).getString("firmware"));
        // After removal the device is gone from the realm's device list on the hub.
        assertNull(hubDevice(gateway));
    }

    @Test
    public void deviceCallsReportTheirErrors() {
        controller.addDeviceToRealm("unknown-device", realmUuid);
        // These refusals are checked without waiting, so none of them sends a request: unknown
        // device, unknown realm, and a realm the hub does not know, since createRealmOnHub is not
        // called in this test.
        assertEquals("No device with this UUID", errorMessage("onDeviceAddToRealmError"));
        controller.addDeviceToRealm(node, "unknown-realm");
        assertEquals("No realm with this id", errorMessage("onDeviceAddToRealmError"));
        controller.addDeviceToRealm(node, realmUuid);
        assertEquals("Realm is not known by the server", errorMessage("onDeviceAddToRealmError"));
        controller.removeDeviceFromRealm(node, "unknown-realm");
        assertEquals("No realm with this id", errorMessage("onDeviceRemovedFromRealmError"));
        controller.removeDeviceFromRealm(node, realmUuid);
        assertEquals("Realm is not known by the server", errorMessage("onDeviceRemovedFromRealmError"));

        // A device the hub does not hold.
        controller.updateIotHubDeviceDis(node);
        controller.updateIotHubDeviceFeatures(node);
        // Both updates reach the hub and fail because it does not hold the device; each reports
        // once through its own error callback.
        assertTrue(awaitCalls("onUpdateIotHubDeviceFeaturesError", 1));
        assertEquals(1, recorder.named("onUpdateIotHubDeviceDisError").size());
    }

    @Test
    public void firmwareCheckFollowsTheRealmBetaFlag() throws IOException {
        // A JSON prefix shared by both firmware entries, completed below with the version, the
        // file name and, for the second entry, the beta flag.
        String entry = "{\"modelId\":24,\"modelName\":\"SINFP\",\"descriptionFR\":\"fr\",\"descriptionEN\":\"en\",\"dataModelVersion\":\"1\",\"content\":\"AAEC\",";
        // The server answers 200 when it stores the entry.
        assertEquals(200, server.post("/stub/firmwares", entry + "\"latestMasterVersion\":\"1.0.0\",\"file\":\"sinfp.bin\"}"));
        assertEquals(200, server.post("/stub/firmwares", entry + "\"latestMasterVersion\":\"1.1.0\",\"file\":\"sinfp-beta.bin\",\"beta\":true}"));

        controller.checkForUpdates();
        controller.checkForUpdate(24);
        // No firmware is registered for model 99, so that check succeeds with a null firmware.
        controller.checkForUpdate(99);
        // Two single-model checks are awaited: entry 0 is model 24 and entry 1 is model 99.
        assertTrue(awaitCalls("onCheckForUpdateSuccess", 2));
        IotHubFirmware listed = ((List<IotHubFirmware>) recorder.last("onCheckForUpdatesSuccess").arg(0)).get(0);
        // Without the realm's beta flag, both the list and the single check pick the non-beta
        // 1.0.0.
        assertEquals("1.0.0", listed.getLatestMasterVersion());
        assertEquals("1.0.0", ((IotHubFirmware) recorder.named("onCheckForUpdateSuccess").get(0).arg(0)).getLatestMasterVersion());
        assertNull(recorder.named("onCheckForUpdateSuccess").get(1).arg(0));

        assertTrue(controller.setRealmBeta(realmUuid, true));
        controller.checkForUpdate(24);
        assertTrue(awaitCalls("onCheckForUpdateSuccess", 3));
        // With beta on, the same check picks 1.1.0.
        assertEquals("1.1.0", ((IotHubFirmware) recorder.last("onCheckForUpdateSuccess").arg(0)).getLatestMasterVersion());

        // With no current realm, as right after the database is cleared, there is nothing to check.
        controller.clearDatabase();
        // Nothing is asserted here; the call only has to return without throwing.
        controller.checkForUpdate(24);
    }

    @Test
    public void deviceStoreDataRaisesHealthBatteryAndSensorStatuses() throws IOException {
        // false means the request is refused locally for an unknown device; true means it was
        // sent, and a device the hub does not hold still fails later through the error callback.
        assertFalse(controller.remoteControlGetDeviceStoreData("unknown-device"));
        assertTrue(controller.remoteControlGetDeviceStoreData(node));   // not on the hub yet
        assertTrue(await(() -> recorder.last("onremoteControlGetDeviceStoreDataError") != null, 5000));

        createRealmOnHub();
        controller.addDeviceToRealm(node, realmUuid);
        assertTrue(awaitCalls("onDeviceAddedToRealm", 1));
        // Seeds the device state on the server: battery 80, a health status with company 10 and
        // faults 1 and 2, and two sensor metrics on index 2.
        assertEquals(200, server.post("/stub/devices/" + node + "/state", "{\"batteryLevel\":80,"
                + "\"currentHealthStatus\":{\"testId\":0,\"companyId\":10,\"healthErrorRegisters\":[1,2]},"
                + "\"sensorMetrics\":[{\"index\":2,\"value\":21.5,\"sensor\":{\"propertyId\":79}},{\"index\":2,\"value\":230,\"sensor\":{\"propertyId\":89}}]}"));
        assertTrue(controller.remoteControlGetDeviceStoreData(node));
        assertTrue(awaitCalls("onremoteControlGetDeviceStoreData", 1));

        // The remote control status reports the device as alive through its map.
        assertEquals(true, ((RemoteControlStatus) recorder.last("onremoteControlGetDeviceStoreData").arg(0)).getHashMap().get("alive"));
        // One store read fans out into battery, health and sensor listener calls besides its own
        // callback.
        assertEquals(80, (int) ((FeatureBatteryStatus) recorder.last("onFeatureBatteryStatusReceived").arg(0)).getBatteryLevel());
        FeatureHealthStatus health = (FeatureHealthStatus) recorder.last("onFeatureHealthStatusReceived").arg(0);
        assertEquals(10, (int) health.getCompanyId());
        assertArrayEquals(new byte[]{1, 2}, health.getFaultArray());
        // 21.5 degrees are sent as 2150 = 0x0866, little-endian.
        assertArrayEquals(new byte[]{0x66, 0x08}, ((FeatureSensorStatus) recorder.last("onFeatureSensorStatusReceived").arg(0)).getValues().get(79));
        // 230 V in 1/64 V steps: 14720 = 0x3980.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x39}, ((FeatureSensorStatus) recorder.last("onFeatureSensorStatusReceived").arg(0)).getValues().get(89));
    }

    @Test
    public void unauthorizedHubCallsMarkTheTokenInvalid() {
        // With the token cleared, every request that reaches the hub is answered unauthorised.
        controller.clearAccountAccessToken();
        controller.createIotHubRealm(realmUuid, "Home");
        // Marking the realm known lets the realm and device calls pass their local checks and
        // reach the server.
        controller.setRealmIothubKnown(realmUuid, true);
        controller.getIotHubRealms();
        controller.updateIotHubRealmName(realmUuid);
        controller.updateIotHubRealmNetwork(realmUuid);
        controller.createIotHubRealmBindings(realmUuid);
        controller.addDeviceToRealm(node, realmUuid);
        controller.removeDeviceFromRealm(node, realmUuid);
        controller.updateIotHubDeviceDis(node);
        controller.updateIotHubDeviceFeatures(node);
        controller.checkForUpdates();
        controller.checkForUpdate(24);
        controller.remoteControlGetDeviceStoreData(node);
        // The device store error is awaited last; the other error callbacks are then read
        // directly.
        assertTrue(awaitCalls("onremoteControlGetDeviceStoreDataError", 1));
        for (String error : new String[]{"onRealmCreateError", "onIotHubRealmsGetError", "onRealmNameAndBetaUpdateError", "onRealmNetworkUpdateError",
                "onCreateRealmBindingsError", "onDeviceAddToRealmError", "onDeviceRemovedFromRealmError", "onUpdateIotHubDeviceDisError",
                "onUpdateIotHubDeviceFeaturesError", "onCheckForUpdatesError", "onCheckForUpdateError"}) {
            assertEquals(error, 401, ((HttpResponseException) recorder.last(error).arg(0)).getStatusCode());
        }
        List<CallbackRecorder.Call> states = recorder.named("onTokenStatusChanged");
        // One token status is recorded before the checked ones, then twelve more: one per call
        // answered 401, the eleven listed below plus the device store read.
        assertEquals(1 + 12, states.size());
        for (CallbackRecorder.Call state : states.subList(1, states.size())) {
            // Every token status after the first reports the token as not valid.
            assertEquals(false, ((TokenStatus) state.arg(0)).getResult().get("isValid"));
        }
    }
}
