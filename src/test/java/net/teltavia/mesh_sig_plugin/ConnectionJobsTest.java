/*
 * Provisions simulated mesh nodes and walks the controller through its connection calls, checking
 * the recorded connection states and getConnectedProxy after each. The helpers snapshot how many
 * onConnectionStateChanged calls exist before acting and wait only for states recorded after that
 * count, so an earlier CONNECTED or DISCONNECTED never satisfies a later wait.
 */
package net.teltavia.mesh_sig_plugin;

import static net.teltavia.mesh_sig_plugin.ConnectionStateResult.ConnectionStates.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.models.LioModels;
import net.teltavia.stubs.device.MeshNodeDevice;

import org.junit.Test;

/** Job 4: connecting to a device, to the network and to a chosen proxy, disconnecting, and the proxy filter. */
public class ConnectionJobsTest extends DeviceTestBase {
    private static final String MAC = "AA:BB:CC:DD:EE:04";

    private ConnectionStateResult lastConnection() {
        return (ConnectionStateResult) recorder.last("onConnectionStateChanged").arg(0);
    }

    private void disconnect() {
        int from = recorder.named("onConnectionStateChanged").size();
        assertTrue(controller.disconnectFromNetwork());
        // Three simulated seconds suffice for a disconnect; connecting below gets twenty.
        assertTrue(awaitSimulated(() -> connectionReached(DISCONNECTED, from), 3000));
    }

    private void awaitConnected(Runnable connect) {
        int from = recorder.named("onConnectionStateChanged").size();
        connect.run();
        assertTrue(awaitSimulated(() -> connectionReached(CONNECTED, from), 20000));
    }

    /** Whether health statuses the node publishes to the default group pass the proxy in 3 s. */
    private boolean healthPasses() {
        // Counted before waiting, so only a status arriving within the next three simulated
        // seconds counts as passing.
        int from = recorder.named("onFeatureHealthStatusReceived").size();
        return awaitSimulated(() -> recorder.named("onFeatureHealthStatusReceived").size() > from, 3000);
    }

    @Test
    public void networkIsReachedThroughAProxy() {
        MeshNodeDevice device = device(MAC, LioModels.LioModelsEnum.TELTAVIA_SINP1);
        String uuid = provision(device, MAC);
        // After provisioning the controller stays linked to the node as its proxy, and the node
        // uuid equals the device uuid that provision returns.
        assertEquals(uuid, controller.getConnectedProxy().getUuid());
        disconnect();
        assertNull(controller.getConnectedProxy());
        // With nothing connected, a second disconnect returns false.
        assertFalse(controller.disconnectFromNetwork());

        awaitConnected(controller::connectToNetwork);
        // connectToNetwork picks a proxy of the network itself; the only node is the one
        // provisioned, so its uuid is reported.
        assertTrue(lastConnection().isProxy());
        assertEquals(uuid, lastConnection().getProxyUuid());
        disconnect();
        awaitConnected(() -> controller.connectToProxy(MAC));
        assertEquals(uuid, controller.getConnectedProxy().getUuid());

        // The filter set on connecting lets the default group through, an exclusion list of the groups does not, a disabled filter does.
        controller.setHealthPeriod(1, uuid);
        assertTrue(healthPasses());
        controller.setProxyFilterType(1);
        assertFalse(healthPasses());
        controller.disableProxyFilter();
        assertTrue(healthPasses());
        controller.setProxyFilterType(0);
        assertTrue(healthPasses());

        // A plain connection to an address the last scan did not see.
        disconnect();
        controller.startScan();
        controller.stopScan();
        awaitConnected(() -> controller.connect(MAC));
        // A plain connect is not a proxy connection, so no connected proxy is reported.
        assertFalse(lastConnection().isProxy());
        assertNull(controller.getConnectedProxy());
    }

    @Test
    public void connectToProxyConnectsTheProxyAskedFor() {
        String first = provision(device(MAC, LioModels.LioModelsEnum.EUROHM_REF90), MAC);
        String second = provision(device("AA:BB:CC:DD:EE:05", LioModels.LioModelsEnum.FLEXIMAX_CLIMAX), "AA:BB:CC:DD:EE:05");
        // Taken before both disconnects, so the ERROR check further down covers every attempt of
        // this test from here on.
        int from = recorder.named("onConnectionStateChanged").size();
        // Each one in turn, so that one of them is not the first proxy the scan sees.
        disconnect();
        awaitConnected(() -> controller.connectToProxy(MAC));
        assertEquals(first, controller.getConnectedProxy().getUuid());
        disconnect();
        awaitConnected(() -> controller.connectToProxy("AA:BB:CC:DD:EE:05"));
        assertEquals(second, controller.getConnectedProxy().getUuid());
        // The condition is always false, so this only spends 17 simulated seconds; any attempt
        // still pending has time to report an error, and none may.
        awaitSimulated(() -> false, 17000);
        assertFalse(connectionReached(ERROR, from));

        // An address no node has times out, and the next attempt still runs.
        disconnect();
        controller.connectToProxy("AA:BB:CC:DD:EE:99");
        // Reads the latest state on each step; the attempt must end in ERROR with data "timeout"
        // within twenty simulated seconds.
        assertTrue(awaitSimulated(() -> lastConnection().getState() == ERROR && "timeout".equals(lastConnection().getData()), 20000));
        awaitConnected(() -> controller.connectToProxy(MAC));
        assertEquals(first, controller.getConnectedProxy().getUuid());
    }

    @Test
    public void connectionErrors() {
        // An empty address is refused at once: the ERROR is recorded before any looper run.
        controller.connect("");
        assertEquals(ERROR, lastConnection().getState());
        assertEquals("No mac address provided", lastConnection().getData());

        // No proxy of the network in range.
        controller.connectToNetwork();
        // No device advertises yet, so the network attempt ends in the same timeout error.
        assertTrue(awaitSimulated(() -> lastConnection().getState() == ERROR && "timeout".equals(lastConnection().getData()), 20000));

        // A device without a software revision characteristic still connects.
        device(MAC, LioModels.LioModelsEnum.TELTAVIA_SINP1).withoutInformation(0x2A28);
        controller.startScan();
        // The scan must report the device before connect is called.
        assertTrue(awaitSimulated(() -> recorder.last("onUnprovisionedDeviceScanned") != null, 3000));
        controller.stopScan();
        awaitConnected(() -> controller.connect(MAC));
    }
}
