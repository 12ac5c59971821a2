/*
 * Declares the listener for BLE traffic: bytes written to a device, and notification data received
 * together with the device that sent it.
 */
package net.teltavia.mesh_sig_plugin.lgs;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.data.Data;

public interface LgsCallbacks {
    void onDataSent(BluetoothDevice device, byte[] data);
    void onTxRxDidUpdate(Data data, BluetoothDevice device);
}
