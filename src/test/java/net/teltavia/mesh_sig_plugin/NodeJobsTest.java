/*
 * Checks node management on a provisioned device: the node appears in the inventory, the gateway
 * list and the sequence number string, and it can be reset over the mesh or deleted locally. Each
 * test provisions one device through the base class, then drives the controller and reads the
 * results back from the callback recorder. Each connection wait first takes the count of
 * connection callbacks, so only a state change reported after the call can satisfy it.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.database.DISModel;
import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.models.LioModels;
import net.teltavia.stubs.device.MeshNodeDevice;

import org.junit.Test;

/** Job 6: the node inventory, a node reset over the mesh and a local deletion. */
public class NodeJobsTest extends DeviceTestBase {
    private static final String MAC = "AA:BB:CC:DD:EE:06";

    @Test
    public void nodeIsListedAndReset() {
        MeshNodeDevice device = device(MAC, LioModels.LioModelsEnum.EUROHM_CONTROLLER);
        String uuid = provision(device, MAC);
        // With one node provisioned, the list holds exactly that node at index 0, and the same
        // node is also the first gateway.
        assertEquals(uuid, controller.getNodes().get(0).getUuid());
        assertEquals(1, controller.getNodes().size());
        assertEquals(MAC, controller.getNode(uuid).getBluetoothIdentifier());
        assertEquals(device.getSerialNumber(), controller.getNode(uuid).getDis().getSerialNumber());
        assertEquals(uuid, controller.getGateways().get(0).getUuid());
        // The string must hold an entry for the node's unicast address followed by "=", so the
        // address assigned during provisioning is what gets checked.
        assertTrue(controller.getCurrentSequenceNumberString().contains(device.getUnicastAddress() + "="));

        int connections = recorder.named("onConnectionStateChanged").size();
        controller.disconnectFromNetwork();
        assertTrue(awaitSimulated(() -> connectionReached(ConnectionStateResult.ConnectionStates.DISCONNECTED, connections), 3000));
        // With no link up, the reset fails at once: the reason not_connected arrives through
        // onNodeResetError, and the node is kept.
        controller.resetNode(uuid);
        assertEquals("not_connected", recorder.last("onNodeResetError").arg(0));

        int again = recorder.named("onConnectionStateChanged").size();
        controller.connectToNetwork();
        assertTrue(awaitSimulated(() -> connectionReached(ConnectionStateResult.ConnectionStates.CONNECTED, again), 20000));
        // A node without its DIS row is left out of the list; with a serial that names no known model it is back,
        // has no energy metering and is still reset.
        DatabaseManager db = new DatabaseManager(context);
        // The row is kept so that the replacement can be built from it.
        DISModel dis = db.dis().getOne(uuid);
        db.dis().delete(dis);
        assertTrue(controller.getNodes().isEmpty());
        // Only the serial changes: its first four characters become 7777 and the rest from index 4
        // is kept, with every other field copied as it was.
        db.dis().create(new DISModel(uuid, dis.getManufacturerName(), dis.getModelNumber(), dis.getSoftwareVersion(),
                dis.getHardwareVersion(), "7777" + dis.getSerialNumber().substring(4), dis.getFirmwareVersion()));
        assertEquals(1, controller.getNodes().size());
        CommandResult metering = new CommandResult();
        // The feature check goes by the product found from the serial, so the call ends on the
        // callback with an error string.
        controller.sendFeatureEnergyMeteringGet(uuid, metering);
        assertEquals("No energy metering feature in the product", metering.error);
        controller.resetNode(uuid);
        // Connected again, the reset goes over the mesh and completes later through onNodeReset,
        // which carries the node's UUID.
        assertTrue(awaitSimulated(() -> recorder.last("onNodeReset") != null, 5000));
        assertEquals(uuid, recorder.last("onNodeReset").arg(0));
        // The device's unicast address drops to 0, and the node is gone from both the list and the
        // lookup by UUID.
        assertEquals(0, device.getUnicastAddress());
        assertTrue(controller.getNodes().isEmpty());
        assertNull(controller.getNode(uuid));
    }

    @Test
    public void connectedNodeIsDeleted() {
        MeshNodeDevice device = device(MAC, LioModels.LioModelsEnum.TELTAVIA_SINP1);
        String uuid = provision(device, MAC);
        int connections = recorder.named("onConnectionStateChanged").size();
        // Local deletion returns true and empties the inventory at once, before the link to the
        // node has dropped.
        assertTrue(controller.deleteNode(uuid));
        assertTrue(controller.getNodes().isEmpty());
        assertNull(controller.getNode(uuid));
        // The link to the deleted node is dropped.
        assertTrue(awaitSimulated(() -> connectionReached(ConnectionStateResult.ConnectionStates.DISCONNECTED, connections), 3000));
    }
}
