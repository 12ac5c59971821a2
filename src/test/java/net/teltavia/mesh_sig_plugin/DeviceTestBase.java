/*
 * Adds radio state, simulated mesh devices and waits on simulated time to the controller base, and
 * scripts the caller's full provisioning path. Every waiting helper first records how many
 * callbacks of a name exist and then waits only for new ones, so repeated provisioning or
 * connecting in one test never matches stale entries.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import net.teltavia.mesh_sig_plugin.models.LioModels;
import net.teltavia.stubs.device.MeshNodeDevice;

import org.junit.Before;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: Bluetooth and location on, stand-in devices in range, and the provisioning a caller runs. */
public abstract class DeviceTestBase extends ControllerTestBase {

    @Before
    public void radioOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Runs simulated time in small steps, with a little real time for the BLE library's own timers,
     * until the condition holds or the simulated time is spent.
     */
    protected boolean awaitSimulated(BooleanSupplier condition, long simulatedMillis) {
        // The condition is checked before each 50 ms step; 3000 ms allows at most 60 steps and
        // about 120 ms of real sleep.
        for (long t = 0; t < simulatedMillis && !condition.getAsBoolean(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    protected boolean connectionReached(ConnectionStateResult.ConnectionStates state, int after) {
        // Skips the first after entries, so only states recorded after that count can match.
        return recorder.named("onConnectionStateChanged").stream().skip(after)
                .anyMatch(c -> ((ConnectionStateResult) c.arg(0)).getState() == state);
    }

    protected int provisioningState() {
        CallbackRecorder.Call call = recorder.last("onProvisioningStateChanged");
        // -1 when no provisioning state has been recorded yet.
        return call == null ? -1 : ((ProvisioningStateResult) call.arg(0)).getState().getState();
    }

    /** Puts an advertising device of that model in range. */
    protected MeshNodeDevice device(String mac, LioModels.LioModelsEnum model) {
        return MeshNodeDevice.create(context, mac, model).advertise();
    }

    /** Scans, connects, identifies and provisions the device as a caller does, up to DEVICE_READY_TO_USE; returns its node uuid. */
    protected String provision(MeshNodeDevice device, String mac) {
        int scanned = recorder.named("onUnprovisionedDeviceScanned").size();
        controller.startScan();
        assertTrue(awaitSimulated(() -> recorder.named("onUnprovisionedDeviceScanned").size() > scanned, 3000));
        controller.stopScan();
        int connections = recorder.named("onConnectionStateChanged").size();
        controller.connect(mac);
        assertTrue(awaitSimulated(() -> connectionReached(ConnectionStateResult.ConnectionStates.CONNECTED, connections), 10000));
        // Identify and then provision by the device's uuid string, each step waiting for its own
        // state, up to 60 simulated seconds for provisioning.
        controller.identifyNode(mac);
        assertTrue(awaitSimulated(() -> provisioningState() == ProvisioningStateResult.ProvisioningStates.IDENTIFIED.getState(), 5000));
        controller.provisionNode(device.getDeviceUuid().toString());
        // The message carries the last provisioning state, so a timeout shows where provisioning
        // stopped.
        assertTrue("state " + provisioningState(), awaitSimulated(
                () -> provisioningState() == ProvisioningStateResult.ProvisioningStates.DEVICE_READY_TO_USE.getState(), 60000));
        // The returned node uuid is the device's uuid, which tests compare with the connected
        // proxy.
        return device.getDeviceUuid().toString();
    }
}
