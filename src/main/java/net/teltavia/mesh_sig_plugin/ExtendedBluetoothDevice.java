/*
 * Wraps one scan result from the scanner library with a display name, a signal strength, an
 * optional mesh beacon and an optional DIS value. The name and RSSI are copied from the scan
 * result when the object is built. Both can be replaced later through setters, while the scan
 * result and device stay fixed. Two wrappers count as equal when their devices share a Bluetooth
 * address, so a fresh scan of a known device matches the earlier entry.
 */
package net.teltavia.mesh_sig_plugin;

import android.bluetooth.BluetoothDevice;

import net.teltavia.mesh_sig_plugin.models.DIS;

import no.nordicsemi.android.mesh.MeshBeacon;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class ExtendedBluetoothDevice {

    /**
     * Stays "Unknown" when the scan record is null or carries no device name.
     */
    private String name = "Unknown";
    private int rssi;
    /**
     * Null when the one-argument constructor is used.
     */
    private MeshBeacon beacon;
    /**
     * No constructor sets this, so it is null until setDis is called.
     */
    private DIS dis;
    private final ScanResult scanResult;
    private final BluetoothDevice device;

    /**
     * Takes the name from the scan record only when both the record and its name are non-null.
     */
    public ExtendedBluetoothDevice(final ScanResult scanResult, final MeshBeacon beacon) {
        this.scanResult = scanResult;
        this.device = scanResult.getDevice();
        final ScanRecord scanRecord = scanResult.getScanRecord();
        if (scanRecord != null && scanRecord.getDeviceName() != null) {
            this.name = scanRecord.getDeviceName();
        }
        this.rssi = scanResult.getRssi();
        this.beacon = beacon;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof  ExtendedBluetoothDevice)
        {
            ExtendedBluetoothDevice other = (ExtendedBluetoothDevice)  o;
            // Only the address is compared, so wrappers with different names, RSSI or beacons
            // still match if they come from the same device.
            return this.device.getAddress().equals(other.device.getAddress());
        }

        // Any object that is not a wrapper, null included, falls to Object's identity check and
        // compares unequal.
        return super.equals(o);
    }

    /**
     * Returns the ScanResult.
     *
     * @return scanResult
     */
    public ScanResult getScanResult() {
        return scanResult;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public MeshBeacon getBeacon() {
        return beacon;
    }

    public int getRssi() {
        return rssi;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setRssi(final int rssi) {
        this.rssi = rssi;
    }

    /**
     * Fills the same fields as the two-argument constructor but leaves the beacon null.
     */
    public ExtendedBluetoothDevice(final ScanResult scanResult) {
        this.scanResult = scanResult;
        this.device = scanResult.getDevice();
        final ScanRecord scanRecord = scanResult.getScanRecord();
        if (scanRecord != null && scanRecord.getDeviceName() != null) {
            this.name = scanRecord.getDeviceName();
        }
        this.rssi = scanResult.getRssi();
    }

    public DIS getDis() {
        return dis;
    }

    public void setDis(DIS dis) {
        this.dis = dis;
    }
}
