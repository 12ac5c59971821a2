// Stand-in for the mcumgr Android library (not served by any registry): written from this project's call sites.
package io.runtime.mcumgr.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import io.runtime.mcumgr.exception.McuMgrException;

/**
 * GATT link to the target. The link is opened with connectGatt on the first request and counts as
 * connected once connectGatt returns a BluetoothGatt, until the link reports a disconnection or an
 * error status. The stand-in moves no image bytes over the air.
 */
public class McuMgrBleTransport {

    /**
     * Each request carries at most this fixed 128 bytes; the mcumgr library's BLE transport
     * instead sizes what it sends from the MTU it negotiates with the target.
     */
    private static final int CHUNK_SIZE = 128;

    private final Context context;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private volatile boolean connected;

    public McuMgrBleTransport(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    /**
     * One request: returns how many of the remaining bytes it carries (at most 128), or throws when
     * the link is down.
     */
    public int request(int remaining) throws McuMgrException {
        if (gatt == null) {
            gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    connected = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
                }
            });
            connected = gatt != null;
        }
        if (!connected) throw new McuMgrException("Transport is not connected");
        return Math.min(remaining, CHUNK_SIZE);
    }

    public boolean isConnected() {
        return connected;
    }

    public void release() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        connected = false;
    }
}
