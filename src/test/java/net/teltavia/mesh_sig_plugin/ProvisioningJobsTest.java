/*
 * Drives provisioning against a test device: scanning, connecting, identifying and provisioning,
 * then the configuration steps that end in DEVICE_READY_TO_USE, plus running the configuration
 * again and cancelling at each stage. Progress is read from the recorded
 * onProvisioningStateChanged callbacks. statesFrom turns them into a list of states starting at a
 * given callback index, so a step can be checked against exactly the states it added. Each step
 * takes the callback counts before it starts and waits only on entries recorded later.
 */
package net.teltavia.mesh_sig_plugin;

import static net.teltavia.mesh_sig_plugin.ProvisioningStateResult.ProvisioningStates.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.models.LioModels;
import net.teltavia.stubs.device.MeshNodeDevice;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Job 5: scan, connect, identify and provision a node up to DEVICE_READY_TO_USE; configure it again; cancel. */
public class ProvisioningJobsTest extends DeviceTestBase {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    /**
     * Skips the first index provisioning callbacks and maps the rest to their states in arrival
     * order. Passing the count taken before a step gives only that step's states.
     */
    private List<ProvisioningStateResult.ProvisioningStates> statesFrom(int index) {
        return recorder.named("onProvisioningStateChanged").stream().skip(index)
                .map(c -> ((ProvisioningStateResult) c.arg(0)).getState()).collect(Collectors.toList());
    }

    @Test
    public void nodeIsProvisionedAndConfigured() {
        MeshNodeDevice device = device(MAC, LioModels.LioModelsEnum.TELTAVIA_SINP1);
        String uuid = provision(device, MAC);
        // The whole path from identification to ready must appear once, in this order, with no
        // state repeated or added.
        assertEquals(Arrays.asList(IDENTIFYING, IDENTIFIED, PROVISIONING, PROVISIONED, PROXY_RECONNECTING, PROXY_RECONNECTED, CONFIGURING,
                CONFIGURED, BINDING_APP_KEYS, BOUND_APP_KEYS, SETTING_PUBLISH_ADDRESSES, SET_PUBLISH_ADDRESSES, DEVICE_READY_TO_USE), statesFrom(0));
        // A nonzero unicast address shows the device kept the address assigned during
        // provisioning.
        assertNotEquals(0, device.getUnicastAddress());
        assertTrue(controller.getNode(uuid).isConfigured());
        // The mesh library's network changes reach the caller as the network JSON, which holds the new node.
        assertTrue(((String) recorder.last("onNetworkUpdated").arg(0)).contains(uuid));

        // configureNode runs the configuration again on the connected proxy.
        int from = recorder.named("onProvisioningStateChanged").size();
        // true means the run started. Its states arrive later, so the test waits for
        // DEVICE_READY_TO_USE before comparing the sequence.
        assertTrue(controller.configureNode(uuid));
        assertTrue(awaitSimulated(() -> statesFrom(from).contains(DEVICE_READY_TO_USE), 10000));
        assertEquals(Arrays.asList(CONFIGURING, CONFIGURED, BINDING_APP_KEYS, BOUND_APP_KEYS, SETTING_PUBLISH_ADDRESSES, SET_PUBLISH_ADDRESSES,
                DEVICE_READY_TO_USE), statesFrom(from));

        // Empty or unscanned addresses and an empty uuid are ignored.
        int reported = recorder.named("onProvisioningStateChanged").size();
        controller.identifyNode("");
        controller.identifyNode("AA:BB:CC:DD:EE:99");
        controller.provisionNode("");
        idle(1000);
        assertEquals(reported, recorder.named("onProvisioningStateChanged").size());
        assertFalse(controller.configureNode(null));
        // A well-formed UUID that names no node is refused like null.
        assertFalse(controller.configureNode("00000000-0000-4000-8000-000000000000"));
        int connections = recorder.named("onConnectionStateChanged").size();
        controller.disconnectFromNetwork();
        assertTrue(awaitSimulated(() -> connectionReached(ConnectionStateResult.ConnectionStates.DISCONNECTED, connections), 3000));
        // Once the link is down, configuration cannot start, and the call returns false even for a
        // known node.
        assertFalse(controller.configureNode(uuid));

        // A later attempt that never gets under way ends in an error, a node provisioned before or not.
        controller.provisionNode("00000000-0000-4000-8000-000000000000");
        // The ERROR state comes only after a delay, so the wait allows 11 s.
        assertTrue(awaitSimulated(() -> provisioningState() == ERROR.getState(), 11000));
    }

    @Test
    public void provisioningIsCanceled() {
        // With nothing under way and no connection, there is nothing to cancel.
        assertFalse(controller.cancelProvisioning());

        MeshNodeDevice device = device(MAC, LioModels.LioModelsEnum.TELTAVIA_SINP1);
        controller.startScan();
        // identifyNode ignores addresses that were never scanned, as the other test shows, so the
        // device must be seen in a scan first.
        assertTrue(awaitSimulated(() -> recorder.last("onUnprovisionedDeviceScanned") != null, 3000));
        controller.stopScan();

        // On a plain connection with nothing under way, a cancel just disconnects.
        int connections = recorder.named("onConnectionStateChanged").size();
        controller.connect(MAC);
        assertTrue(awaitSimulated(() -> connectionReached(ConnectionStateResult.ConnectionStates.CONNECTED, connections), 10000));
        assertTrue(controller.cancelProvisioning());
        assertTrue(awaitSimulated(() -> connectionReached(ConnectionStateResult.ConnectionStates.DISCONNECTED, connections), 3000));

        // Disconnected while identifying, before the device's capabilities came.
        int identifying = recorder.named("onConnectionStateChanged").size();
        controller.connect(MAC);
        assertTrue(awaitSimulated(() -> connectionReached(ConnectionStateResult.ConnectionStates.CONNECTED, identifying), 10000));
        controller.identifyNode(MAC);
        // The disconnect is accepted even though identification is still under way, and the link
        // then closes.
        assertTrue(controller.disconnectFromNetwork());
        assertTrue(awaitSimulated(() -> connectionReached(ConnectionStateResult.ConnectionStates.DISCONNECTED, identifying), 3000));

        // Canceled while identifying, with no node provisioned yet: the cancel is taken and lapses after 30 s.
        int identified = recorder.named("onConnectionStateChanged").size();
        controller.connect(MAC);
        assertTrue(awaitSimulated(() -> connectionReached(ConnectionStateResult.ConnectionStates.CONNECTED, identified), 10000));
        controller.identifyNode(MAC);
        assertTrue(awaitSimulated(() -> provisioningState() == IDENTIFIED.getState(), 5000));
        assertTrue(controller.cancelProvisioning());
        // The condition never holds, so this only lets 31 s pass, just past the 30 s after which
        // the cancel lapses. The result is ignored.
        awaitSimulated(() -> false, 31000);
        assertTrue(controller.disconnectFromNetwork());
        assertTrue(awaitSimulated(() -> connectionReached(ConnectionStateResult.ConnectionStates.DISCONNECTED, identified), 3000));

        // Canceled once provisioned, the node is reset when its proxy is back instead of configured.
        int again = recorder.named("onConnectionStateChanged").size();
        controller.connect(MAC);
        assertTrue(awaitSimulated(() -> connectionReached(ConnectionStateResult.ConnectionStates.CONNECTED, again), 10000));
        controller.identifyNode(MAC);
        assertTrue(awaitSimulated(() -> provisioningState() == IDENTIFIED.getState(), 5000));
        // The node is provisioned under the device's own UUID, which is the UUID later reported by
        // onNodeReset.
        controller.provisionNode(device.getDeviceUuid().toString());
        assertTrue(awaitSimulated(() -> provisioningState() == PROVISIONED.getState(), 5000));
        assertTrue(controller.cancelProvisioning());
        // The reset happens before CANCELED is reported, so onNodeReset is already recorded when
        // this wait ends.
        assertTrue(awaitSimulated(() -> provisioningState() == CANCELED.getState(), 20000));
        String uuid = device.getDeviceUuid().toString();
        assertEquals(uuid, recorder.last("onNodeReset").arg(0));
        // statesFrom(0) covers every state recorded in this test, so configuration never started
        // during any of the earlier attempts either.
        assertFalse(statesFrom(0).contains(CONFIGURING));
        assertEquals(0, device.getUnicastAddress());
        assertNull(controller.getNode(uuid));
    }
}
