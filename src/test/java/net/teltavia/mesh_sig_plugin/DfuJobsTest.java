/*
 * Runs firmware updates of simulated nodes end to end: the file is posted to a local
 * BackendServer, the controller downloads it, connects to the node and uploads it, and each test
 * compares the ordered statuses and percentages reported. A wrapping callback proxy copies each
 * DfuStateResult into a map the moment it arrives, then forwards the call to the recorder so the
 * other helpers keep working. The server is shared by all tests of the class.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.database.LioDeviceModel;
import net.teltavia.mesh_sig_plugin.models.LioModels;
import net.teltavia.mesh_sig_plugin.models.TokenStatus;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** Job 32: firmware update of a node, the file from the stand-in backend, the node a stand-in device. */
public class DfuJobsTest extends DeviceTestBase {

    /**
     * Static and started once per class; every firmware URL of the tests points to it.
     */
    private static BackendServer server;
    /** Each onDfuStateChanged as the caller maps it at once (DfuStateResult is one mutable object). */
    private final List<Map<String, Object>> dfu = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        server = new BackendServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void recordDfuStates() {
        controller.setTeltaviaBleMeshControllerCallbacks((TeltaviaBleMeshControllerCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TeltaviaBleMeshControllerCallbacks.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onDfuStateChanged")) dfu.add(((DfuStateResult) args[0]).getResult());
                    // Forwarding keeps the recorder's list complete, including the
                    // onDfuStateChanged calls copied above.
                    return method.invoke(recorder.callbacks, args);
                }));
    }

    /** Serves a 600-byte MCUboot image (header magic, then zeros: five 128-byte chunks) and returns its URL. */
    private String firmware(String file) throws IOException {
        // 600 bytes in 128-byte chunks give five chunks, the last holding 88 bytes.
        byte[] image = new byte[600];
        image[0] = 0x3D;
        image[1] = (byte) 0xB8;
        image[2] = (byte) 0xF3;
        image[3] = (byte) 0x96;
        return firmware(file, image);
    }

    private String firmware(String file, byte[] image) throws IOException {
        // Posts the file with its base64 content and model data; the server must answer 200 before
        // the returned URL is used.
        assertEquals(200, server.post("/stub/firmwares", "{\"modelId\":21,\"modelName\":\"SINP1\",\"latestMasterVersion\":\"2.0.0\",\"descriptionFR\":\"fr\",\"descriptionEN\":\"en\",\"dataModelVersion\":\"1\",\"file\":\""
                + file + "\",\"content\":\"" + Base64.getEncoder().encodeToString(image) + "\"}"));
        return server.url() + "/files/" + file;
    }

    private List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        // Statuses in callback order with duplicates kept, so repeated upload entries count.
        for (Map<String, Object> result : dfu) statuses.add((String) result.get("status"));
        return statuses;
    }

    private boolean awaitStatus(String status) {
        // Sixty simulated seconds, shared by download, connection and upload.
        return awaitSimulated(() -> statuses().contains(status), 60000);
    }

    @Test
    public void imageUpdateEndsCompletedOnceTheNodeIsBackAsProxy() throws IOException {
        String node = provision(device("AA:BB:CC:DD:EE:01", LioModels.LioModelsEnum.TELTAVIA_SINP1), "AA:BB:CC:DD:EE:01");
        controller.setDfuSettings(node, firmware("sinp1.bin"), false);
        assertTrue(controller.dfuStart());
        assertTrue(awaitStatus("downloaded"));
        // Paused before the target is taken: it stays downloaded until resumed.
        assertEquals(DfuStateResult.DfuState.DOWNLOADED, controller.dfuPause().getState());
        idle(2000);
        controller.dfuResume();
        assertTrue(awaitStatus("completed"));

        // The node was the connected proxy, so no scan; completed is told once it is connected again.
        assertEquals(List.of("downloading", "downloaded", "connected", "validate", "upload", "upload", "upload", "upload", "upload", "upload",
                "test", "reset", "confirm", "completed"), statuses());
        // Percentages stay 0 until upload data is sent, then follow bytes sent out of 600,
        // truncated: 128 gives 21, 256 gives 42, 384 gives 64, 512 gives 85, 600 gives 100.
        assertEquals(List.of(0, 0, 0, 0, 0, 21, 42, 64, 85, 100), dfu.stream().limit(10).map(result -> result.get("percentage")).toList());
        // Index 13 is the completed entry, which names the node's MAC.
        assertEquals("AA:BB:CC:DD:EE:01", dfu.get(13).get("macAddress"));
        assertNotNull(controller.getConnectedProxy());
        // After completion no update is in progress, so pausing reports NONE.
        assertEquals(DfuStateResult.DfuState.NONE, controller.dfuPause().getState());
    }

    @Test
    public void fileTransferUploadsToTheScannedNode() throws IOException {
        String node = provision(device("AA:BB:CC:DD:EE:02", LioModels.LioModelsEnum.TELTAVIA_SINP1), "AA:BB:CC:DD:EE:02");
        assertTrue(controller.disconnectFromNetwork());
        // Disconnected first, so this update scans and connects; with the last argument true the
        // list has no validate, test, reset or confirm steps.
        controller.setDfuSettings(node, firmware("sinp1.cfg"), true);
        controller.dfuStart();
        assertTrue(awaitStatus("completed"));
        assertEquals(List.of("downloading", "downloaded", "connecting", "connected", "upload", "upload", "upload", "upload", "upload", "completed"),
                statuses());
        // Index 8 is the fifth upload, the last chunk, at 100 percent.
        assertEquals(100, dfu.get(8).get("percentage"));
    }

    @Test
    public void failedDownloadMissingTargetAndCancelEndTheUpdate() throws IOException {
        String absent = "00000000-0000-4000-8000-000000000032";
        try (DatabaseManager databaseManager = new DatabaseManager(context)) {
            // A device row whose MAC no simulated device uses, so the update has a target in
            // storage but nothing in range.
            databaseManager.lioDevices().create(new LioDeviceModel(absent, controller.getCurrentRealm().getRealmUuid(), "AA:BB:CC:DD:EE:32", true));
        }
        // A file the backend does not hold: 404, which also marks the token invalid.
        controller.setDfuSettings(absent, server.url() + "/files/missing.bin", false);
        controller.dfuStart();
        assertTrue(awaitStatus("error downloading"));
        assertEquals(List.of("downloading", "error downloading"), statuses());
        // The token callback's result map reports isValid false after the 404.
        assertEquals(false, ((TokenStatus) recorder.last("onTokenStatusChanged").arg(0)).getResult().get("isValid"));

        // Bytes that are neither an image nor a ZIP package.
        dfu.clear();
        // Same size as the served image but without its four header bytes, so the download is
        // rejected before any connection.
        controller.setDfuSettings(absent, firmware("zeros.bin", new byte[600]), false);
        controller.dfuStart();
        assertTrue(awaitStatus("error downloading"));
        assertEquals(List.of("downloading", "error downloading"), statuses());

        // Nothing advertises the node's MAC: 15 s after the download, error connection.
        dfu.clear();
        controller.setDfuSettings(absent, firmware("sinp1.bin"), false);
        controller.dfuStart();
        assertTrue(awaitStatus("error connection"));
        assertEquals(List.of("downloading", "downloaded", "connecting", "error connection"), statuses());
        // Index 3 is the error entry; it names the MAC stored for the absent device.
        assertEquals("AA:BB:CC:DD:EE:32", dfu.get(3).get("macAddress"));

        // Canceled while the node swaps images.
        dfu.clear();
        String node = provision(device("AA:BB:CC:DD:EE:03", LioModels.LioModelsEnum.TELTAVIA_SINP1), "AA:BB:CC:DD:EE:03");
        controller.setDfuSettings(node, firmware("sinp1.bin"), false);
        controller.dfuStart();
        assertTrue(awaitStatus("reset"));
        // dfuCancel returns true while the node is resetting.
        assertTrue(controller.dfuCancel());
        assertTrue(awaitStatus("canceled"));
        assertEquals("canceled", statuses().get(statuses().size() - 1));
        // The update's own links to the node are closed; only the mesh link stays.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:03")).getBluetoothGatts().stream()
                .filter(gatt -> !shadowOf(gatt).isClosed()).count());
        // After cancel no update remains, so dfuResume reports NONE.
        assertEquals(DfuStateResult.DfuState.NONE, controller.dfuResume().getState());
    }
}
