/*
 * Drives the controller's Bluetooth switch and feeds it the adapter state broadcasts by hand,
 * checking return values, isBluetoothEnabled and the callbacks recorded from them.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.junit.Test;

import java.util.Arrays;
import java.util.stream.Collectors;

/** Job 2: the Bluetooth adapter turned off and on, and the adapter's state broadcasts reaching the caller. */
public class BluetoothJobsTest extends DeviceTestBase {

    /** What the system broadcasts while the adapter turns. */
    private void broadcast(int state) {
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // Ten simulated milliseconds let the main looper deliver the broadcast to the controller's
        // receiver before the test reads the recorder.
        idle(10);
    }

    @Test
    public void adapterIsTurnedOffAndOn() {
        assertTrue(controller.isBluetoothEnabled());
        assertTrue(controller.disableBluetooth());
        assertFalse(controller.isBluetoothEnabled());
        // A second disable while already off still returns true, as does the second enable below.
        assertTrue(controller.disableBluetooth());
        broadcast(BluetoothAdapter.STATE_TURNING_OFF);
        broadcast(BluetoothAdapter.STATE_OFF);
        // A DISCONNECTED connection state is expected as the latest one only after STATE_OFF has
        // been delivered.
        assertEquals(ConnectionStateResult.ConnectionStates.DISCONNECTED,
                ((ConnectionStateResult) recorder.last("onConnectionStateChanged").arg(0)).getState());

        assertTrue(controller.enableBluetooth());
        assertTrue(controller.isBluetoothEnabled());
        assertTrue(controller.enableBluetooth());
        broadcast(BluetoothAdapter.STATE_TURNING_ON);
        broadcast(BluetoothAdapter.STATE_ON);
        // 3 disabling, 0 disabled, 1 enabling, 2 enabled
        assertEquals(Arrays.asList(3, 0, 1, 2), recorder.named("onBluetoothStateChanged").stream().map(c -> c.arg(0)).collect(Collectors.toList()));
    }
}
