/*
 * Checks the HashMap each result class builds with getResult() for the plugin's caller. It covers
 * connection, provisioning, DFU and token results. Each case builds a result from a state and a
 * payload, then checks the numeric codes, the payload text or nested map, and which keys are left
 * out. The node field is created afresh for every test, so the rename in the provisioning test
 * does not reach the connection test.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import net.teltavia.mesh_sig_plugin.ConnectionStateResult.ConnectionStates;
import net.teltavia.mesh_sig_plugin.ConnectionStateResult.ConnectionType;
import net.teltavia.mesh_sig_plugin.DfuStateResult.DfuState;
import net.teltavia.mesh_sig_plugin.DfuStateResult.DfuStateError;
import net.teltavia.mesh_sig_plugin.ProvisioningStateResult.ProvisioningStates;
import net.teltavia.mesh_sig_plugin.models.TokenStatus;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import io.runtime.mcumgr.dfu.mcuboot.FirmwareUpgradeManager;
import no.nordicsemi.android.mesh.provisionerstates.UnprovisionedMeshNode;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

/** The getResult() maps handed to the plugin's caller, by state. */
public class ResultMapsTest {

    /**
     * The provisioning test reads "node-1" back as the node's uuid and 2 as its unicast address.
     */
    private final ProvisionedMeshNode node = new ProvisionedMeshNode("node-1", 2);

    @Test
    public void connectionStateMaps() {
        HashMap<String, Object> result = new ConnectionStateResult(ConnectionStates.CONNECTED, node, true, ConnectionType.WEBSOCKET, "proxy-1").getResult();
        // States and connection types reach the caller as numbers, not enum names: CONNECTED is 2
        // and WEBSOCKET is 1.
        assertEquals(2, result.get("state"));
        assertEquals(true, result.get("isProxy"));
        assertEquals(1, result.get("type"));
        assertEquals("proxy-1", result.get("proxyUuid"));
        // For CONNECTED, data holds the node's uuid string, not the node object.
        assertEquals("node-1", result.get("data"));

        // DISCONNECTED ignores its node and reports the fixed text "disconnected". ERROR passes
        // its string payload through unchanged.
        assertEquals("disconnected", new ConnectionStateResult(ConnectionStates.DISCONNECTED, node, false, ConnectionType.BLE).getResult().get("data"));
        assertEquals("timeout", new ConnectionStateResult(ConnectionStates.ERROR, "timeout", false, ConnectionType.BLE).getResult().get("data"));
        // When no proxy uuid is given, proxyUuid is still present, as an empty string.
        assertEquals("", new ConnectionStateResult(ConnectionStates.SCANNING, node, false, ConnectionType.BLE).getResult().get("proxyUuid"));
        // SCANNING and CONNECTING leave out the data key whatever the payload is, even a plain
        // Integer.
        assertFalse(new ConnectionStateResult(ConnectionStates.SCANNING, node, false, ConnectionType.BLE).getResult().containsKey("data"));
        assertFalse(new ConnectionStateResult(ConnectionStates.CONNECTING, 42, false, ConnectionType.BLE).getResult().containsKey("data"));
        // An unknown status code throws IllegalStateException rather than returning null.
        assertThrows(IllegalStateException.class, () -> ConnectionStates.fromStatusCode(6));
    }

    @Test
    public void provisioningStateMaps() {
        // The name is set before the result is built so that it shows up in the nested data map.
        node.setNodeName("Lamp");
        // DEVICE_READY_TO_USE nests a map under data holding the node's uuid, name and unicast
        // address.
        Map<?, ?> data = (Map<?, ?>) new ProvisioningStateResult(ProvisioningStates.DEVICE_READY_TO_USE, node).getResult().get("data");
        assertEquals("node-1", data.get("uuid"));
        assertEquals("Lamp", data.get("name"));
        assertEquals(2, data.get("unicastAddress"));

        UUID uuid = UUID.randomUUID();
        // For an UnprovisionedMeshNode the uuid is the UUID's toString form. IDENTIFIED shares
        // code 2 with CONNECTED.
        HashMap<String, Object> identified = new ProvisioningStateResult(ProvisioningStates.IDENTIFIED, new UnprovisionedMeshNode(uuid)).getResult();
        assertEquals(2, identified.get("state"));
        assertEquals(uuid.toString(), ((Map<?, ?>) identified.get("data")).get("uuid"));
        // CANCELED accepts a bare string and wraps it as the uuid of a nested map, whereas ERROR
        // below returns its string directly.
        assertEquals("node-2", ((Map<?, ?>) new ProvisioningStateResult(ProvisioningStates.CANCELED, "node-2").getResult().get("data")).get("uuid"));
        assertEquals("failed", new ProvisioningStateResult(ProvisioningStates.ERROR, "failed").getResult().get("data"));
        // PROVISIONED needs a node payload: a string fails with ClassCastException once
        // getResult() runs.
        assertThrows(ClassCastException.class, () -> new ProvisioningStateResult(ProvisioningStates.PROVISIONED, "node-3").getResult());
    }

    @Test
    public void dfuStateAndTokenMaps() {
        DfuStateResult dfu = new DfuStateResult(0, DfuState.NONE, "AA:BB", DfuStateError.NONE);
        dfu.setPercentage(40);
        // translateState turns the mcumgr UPLOAD state into the plugin's own state, which
        // getResult reports as lowercase "upload" alongside the stored percentage.
        dfu.setStatus(dfu.translateState(FirmwareUpgradeManager.State.UPLOAD));
        HashMap<String, Object> result = dfu.getResult();
        assertEquals("upload", result.get("status"));
        assertEquals(40, result.get("percentage"));
        assertEquals("AA:BB", result.get("macAddress"));

        dfu.setStatus(dfu.translateState(FirmwareUpgradeManager.State.TEST));
        assertEquals("test", dfu.getResult().get("status"));
        // For TEST the percentage reads 100 even though 40 was stored.
        assertEquals(100, dfu.getResult().get("percentage"));
        assertEquals(DfuState.NONE, dfu.translateState(FirmwareUpgradeManager.State.NONE));

        dfu.setStatus(DfuState.ERROR);
        assertEquals("error", dfu.getResult().get("status"));
        // Once status is ERROR, setting an error kind appends its name to the status text, giving
        // "error rssi".
        dfu.setStatusError(DfuStateError.RSSI);
        assertEquals("error rssi", dfu.getResult().get("status"));

        // TokenStatus exposes its validity under isValid as a Boolean.
        assertEquals(false, new TokenStatus(false).getResult().get("isValid"));
    }
}
