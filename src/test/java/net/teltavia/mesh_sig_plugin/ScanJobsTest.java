/*
 * Drives the controller's scans against a simulated device and checks the callbacks captured by
 * the recorder. The first test finds an unprovisioned device, provisions it, drops the proxy
 * connection, and then scans for proxies. It expects the same address to return as a gateway that
 * resolves to the provisioned uuid. The second test turns off Bluetooth, then location, and checks
 * that every scan and connect attempt is refused with a message and that no scan ever starts.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;

import net.teltavia.mesh_sig_plugin.models.LioModels;
import net.teltavia.stubs.device.MeshNodeDevice;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/** Job 3: scans for unprovisioned devices and for proxies, and what the caller learns of a scanned device. */
public class ScanJobsTest extends DeviceTestBase {
    /**
     * One address serves for scanning, provisioning and the proxy match.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:03";

    @Test
    public void devicesAndProxiesAreScanned() {
        MeshNodeDevice device = device(MAC, LioModels.LioModelsEnum.EUROHM_CONTROLLER);
        controller.startScan();
        // The first argument of onScanStarted is false for this first call and true for the repeat
        // startScan below, made while the first scan is still running.
        assertEquals(false, recorder.last("onScanStarted").arg(0));
        assertTrue(awaitSimulated(() -> recorder.last("onUnprovisionedDeviceScanned") != null, 3000));
        ExtendedBluetoothDevice scanned = (ExtendedBluetoothDevice) recorder.last("onUnprovisionedDeviceScanned").arg(0);
        assertEquals(MAC, scanned.getAddress());
        // The scanned device's name is its model enum's name.
        assertEquals("EUROHM_CONTROLLER", scanned.getName());
        assertFalse(controller.isDeviceGateway(scanned));
        // Before provisioning the device is neither a gateway nor known as a LioDevice.
        assertNull(controller.getLioDeviceFromExtendedBluetoothDevice(scanned));
        controller.startScan();
        assertEquals(true, recorder.last("onScanStarted").arg(0));
        controller.stopScan();
        assertTrue(awaitSimulated(() -> recorder.last("onScanStopped") != null, 1000));

        String uuid = provision(device, MAC);
        // The callback count taken before disconnecting goes to connectionReached, so the wait
        // ties to callbacks that come after this point.
        int connections = recorder.named("onConnectionStateChanged").size();
        controller.disconnectFromNetwork();
        assertTrue(awaitSimulated(() -> connectionReached(ConnectionStateResult.ConnectionStates.DISCONNECTED, connections), 3000));
        // With the network connection dropped, the provisioned node is reported through
        // onProvisionedDeviceScanned, not the unprovisioned callback.
        controller.scanProxies();
        assertTrue(awaitSimulated(() -> recorder.last("onProvisionedDeviceScanned") != null, 3000));
        ExtendedBluetoothDevice proxy = (ExtendedBluetoothDevice) recorder.last("onProvisionedDeviceScanned").arg(0);
        controller.stopScan();
        assertEquals(MAC, proxy.getAddress());
        // Once provisioned, the same address counts as a gateway, is not an LPN, and maps back to
        // the uuid that provision returned.
        assertTrue(controller.isDeviceGateway(proxy));
        assertFalse(controller.isLpn(proxy));
        assertEquals(uuid, controller.getLioDeviceFromExtendedBluetoothDevice(proxy).getUuid());
    }

    @Test
    public void scansNeedBluetoothAndLocation() {
        // With Bluetooth off, both scans and connectToProxy fail. The connect attempt uses its own
        // message, "Bluetooth not enabled".
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        controller.startScan();
        controller.scanProxies();
        controller.connectToProxy(MAC);
        // Idling lets the queued work report its errors before Bluetooth is turned back on.
        idle(1000);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bluetooth is back on but the GPS provider is off, so the location check is now the one
        // that fails.
        shadowOf((LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        controller.startScan();
        controller.scanProxies();
        List<String> errors = recorder.named("onScanError").stream().map(c -> ((Exception) c.arg(0)).getMessage()).collect(Collectors.toList());
        // The list fixes both order and count: two scan errors, one connect error, then two
        // location errors.
        assertEquals(List.of("Bluetooth needs to be enabled", "Bluetooth needs to be enabled", "Bluetooth not enabled",
                "Location needs to be enabled", "Location needs to be enabled"), errors);
        assertNull(recorder.last("onScanStarted"));
    }
}
