package net.teltavia.mesh_sig_plugin;

import android.bluetooth.BluetoothDevice;

import net.teltavia.mesh_sig_plugin.models.DIS;

/**
 * Events the manager reports to its owner about connection state and mesh PDU traffic.
 */
public interface BleMeshManagerCallbacks {

    /**
     * Callback called when the device is connecting
     */
    void onDeviceConnecting(BluetoothDevice device);

    /**
     * This callback is called when the device is connected and the server is ready.
     */
    void onDeviceConnected(final BluetoothDevice device, final DIS information);

    /**
     * Callback when the device failed to connect
     */
    void onDeviceFailedToConnect(BluetoothDevice device);

    /**
     * Callback when the device is disconnected
     */
    void onDeviceDisconnected(ExtendedBluetoothDevice device, final boolean provisioned);


    /**
     * mtu is the ATT payload size (negotiated MTU minus 3). data is the raw value of one
     * notification.
     */
    void onDataReceived(final BluetoothDevice device, final int mtu, final byte[] data);

    /**
     * data is the single segment just written, not the whole PDU passed to sendPdu.
     */
    void onDataSent(final BluetoothDevice device, final int mtu, final byte[] data);

}
