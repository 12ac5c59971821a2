package net.teltavia.mesh_sig_plugin;

/**
 * Events a scanner reports to its owner: scan start (true if already running), errors, stop, and
 * each accepted device.
 */
public interface ScannerManagerCallbacks {
    void onScanStarted(Boolean scannerRunning);
    void onScanError(Exception e);
    void onScanStopped();
    void onUnprovisionedDeviceScanned(ExtendedBluetoothDevice device);
    void onProvisionedDeviceScanned(final ExtendedBluetoothDevice device);
}
