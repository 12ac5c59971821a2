/*
 * Runs one BLE scan, filtered by a single mesh service UUID, and turns matching results into
 * ExtendedBluetoothDevice objects. startScan stores the UUID in filterUuid, and for proxy scans it
 * also stores a network ID taken from the first network key. scanCallback then branches on that
 * UUID. Provisioning results need provisioning service data. Proxy results must match the network
 * ID or the identity of some stored node. Accepted devices go into scannedDevices, keyed by
 * address, and are reported through ScannerManagerCallbacks. stopScan halts the scanner, clears
 * the filter and reports the stop 500 ms later through the Handler.
 */
package net.teltavia.mesh_sig_plugin;

import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.mesh.MeshManagerApi;
import no.nordicsemi.android.mesh.MeshNetwork;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class ScannerManager {
    private final Context context;
    private final ScannerManagerCallbacks scannerManagerCallbacks;
    private final MeshManagerApi meshManagerApi;
    private String TAG = "ScannerManager";
    /**
     * True only between a successful scanner start and stopScan. If the start throws, it stays
     * false.
     */
    private Boolean SCANNING = false;
    /**
     * This class only stores and returns it; nothing here uses it while scanning.
     */
    private String proxyToConnect = "";

    private Handler mHandler = new Handler();
    /**
     * Keyed by device address, so a device seen again replaces its earlier entry. Emptied on every
     * startScan call. The getter returns this same map.
     */
    private HashMap<String, ExtendedBluetoothDevice> scannedDevices = new HashMap<>();

    /**
     * Stays null until a proxy scan finds a network with at least one network key. It keeps its
     * last value across later scans.
     */
    private String networkId;
    /**
     * Chooses which branch onScanResult takes; null after stopScan.
     */
    private UUID filterUuid;


    public ScannerManager(Context context, MeshManagerApi meshManagerApi, ScannerManagerCallbacks scannerManagerCallbacks) {
        this.context = context;
        this.meshManagerApi = meshManagerApi;
        this.scannerManagerCallbacks = scannerManagerCallbacks;
    }

    /**
     * Gets results one at a time because the report delay is zero. The batch and failure callbacks
     * only call the base class.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);

            Log.v(TAG, "onScanResult : " + result.getDevice().getAddress());
            try {
                if (filterUuid.equals(BleMeshManager.MESH_PROVISIONING_UUID)) {
                    if (Utils.isLocationRequired(context) && !Utils.isLocationEnabled(context))
                        Utils.markLocationNotRequired(context);

                    final byte[] serviceData = Utils.getServiceData(result, BleMeshManager.MESH_PROVISIONING_UUID);
                    // Provisioning results without service data are dropped before any device is
                    // built or reported.
                    if (serviceData == null) {
                        Log.v(TAG, "Scanned service data is null " + result.getDevice().getAddress());
                        return;
                    }
                    Log.v(TAG, "Scanned service data" + serviceData + " " + result.getDevice().getAddress());
                    ExtendedBluetoothDevice extendedBluetoothDevice = getDiscoveredDevice(result);
                    if (extendedBluetoothDevice != null) {
                        // In this branch the listener is told before the map is updated; the proxy
                        // branches below store the device first.
                        scannerManagerCallbacks.onUnprovisionedDeviceScanned(extendedBluetoothDevice);
                        scannedDevices.put(extendedBluetoothDevice.getAddress(), extendedBluetoothDevice);
                    }
                } else if (filterUuid.equals(BleMeshManager.MESH_PROXY_UUID)) {
                    final byte[] serviceData = Utils.getServiceData(result, BleMeshManager.MESH_PROXY_UUID);
                    if (meshManagerApi != null) {
                        // A proxy advertises either a network identity or a node identity, and
                        // each form is checked its own way. Service data matching neither is
                        // ignored.
                        if (meshManagerApi.isAdvertisingWithNetworkIdentity(serviceData)) {
                            // Compared against networkId from startScan, which is derived from the
                            // network's first key.
                            if (meshManagerApi.networkIdMatches(networkId, serviceData)) {
                                ExtendedBluetoothDevice extendedBluetoothDevice = getDiscoveredDevice(result);
                                if (extendedBluetoothDevice != null) {
                                    scannedDevices.put(extendedBluetoothDevice.getAddress(), extendedBluetoothDevice);
                                        scannerManagerCallbacks.onProvisionedDeviceScanned(extendedBluetoothDevice);
                                }
                            }
                        } else if (meshManagerApi.isAdvertisedWithNodeIdentity(serviceData)) {
                            // Accepted if any node in the current network matches.
                            final boolean matches = checkIfNodeIdentityMatches(serviceData);
                            if (matches) {
                                final ExtendedBluetoothDevice extendedBluetoothDevice = getDiscoveredDevice(result);
                                if (extendedBluetoothDevice != null) {
                                    scannedDevices.put(extendedBluetoothDevice.getAddress(), extendedBluetoothDevice);
                                    scannerManagerCallbacks.onProvisionedDeviceScanned(extendedBluetoothDevice);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Logs the message and rethrows, so the exception still leaves the callback.
                Log.v(TAG,e.getMessage());
                throw e;
            }
        }


        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(final int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    /**
     * Returns a discovered mesh node that other mesh stack can connect to
     *
     * @param result scan result
     * @return discovered ExtendedBluetoothDevice
     */
    private ExtendedBluetoothDevice getDiscoveredDevice(final ScanResult result) {
        // Stays null, so the caller reports nothing, when the result has no scan record or no raw
        // record bytes.
        ExtendedBluetoothDevice extendedBluetoothDevice = null;
        final ScanRecord scanRecord = result.getScanRecord();
        if (scanRecord != null && scanRecord.getBytes() != null) {
            final byte[] data = meshManagerApi.getMeshBeaconData(scanRecord.getBytes()); // Obtain the mesh beacon data from the scanned ScanRecord
            Log.i(TAG, "Beacon data " + data);
            // With mesh beacon data the device also carries the parsed beacon; without it, only
            // the scan result.
            if (data != null) {
                extendedBluetoothDevice = new ExtendedBluetoothDevice(result, meshManagerApi.getMeshBeacon(data));
            } else {
                extendedBluetoothDevice = new ExtendedBluetoothDevice(result);
            }
            // RSSI and advertised name come from this result, so a later result for the same
            // address brings fresh values.
            extendedBluetoothDevice.setRssi(result.getRssi());
            extendedBluetoothDevice.setName(result.getScanRecord().getDeviceName());
        }
        return extendedBluetoothDevice;
    }

    /**
     * Checks if any of the provisioned nodes matches the discovered node identity.
     *
     * @param serviceData service data received in advertisement packet
     * @return returns true if any of the provisioned nodes matches the discovered node identity or false otherwise.
     */
    public boolean checkIfNodeIdentityMatches(final byte[] serviceData) {
        // With no loaded network nothing can match, so the result is false.
        final MeshNetwork network = meshManagerApi.getMeshNetwork();
        if (network != null) {
            for (ProvisionedMeshNode meshNode : network.getNodes()) {
                // Returns at the first node whose identity matches; an empty node list gives
                // false.
                if (meshManagerApi.nodeIdentityMatches(meshNode, serviceData))
                    return true;
            }
        }
        return false;
    }

    public String getProxyToConnect() {
        return proxyToConnect;
    }

    public HashMap<String, ExtendedBluetoothDevice> getScannedDevices() {
        return scannedDevices;
    }

    public UUID getScanningType() {
        return filterUuid;
    }

    public Boolean isScanning() {
        return SCANNING;
    }

    public void setProxyToConnect(String proxyToConnect) {
        this.proxyToConnect = proxyToConnect;
    }

    public void startScan(UUID UUIDType) {
        // Any UUID other than the proxy one is logged as PROVISIONING.
        Log.v(TAG, "Launching scan for " + (UUIDType.equals(BleMeshManager.MESH_PROXY_UUID) ? "PROXY" : "PROVISIONING"));
        // Cleared before the running check. Calling this during a scan empties the results but
        // keeps the current scan and filter.
        scannedDevices.clear();
        if (!SCANNING) {
            if (Utils.isBleEnabled()) {
                // Set only when a new scan actually starts; a repeat call while scanning keeps the
                // old filter.
                filterUuid = UUIDType;
                if (filterUuid.equals(BleMeshManager.MESH_PROXY_UUID)) {
                    final MeshNetwork network = meshManagerApi.getMeshNetwork();
                    // If the key list is empty, networkId is left unchanged instead of reading
                    // index 0.
                    if (network != null && !network.getNetKeys().isEmpty()) {
                        networkId = meshManagerApi.generateNetworkId(network.getNetKeys().get(0).getKey());
                    }
                }

                // Low latency with zero report delay sends each result straight to onScanResult
                // rather than in batches.
                final ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setReportDelay(0L)
                        .build();


                final List<ScanFilter> filters = new ArrayList<>();
                // A single filter on the chosen service UUID, so the callback sees only that mesh
                // service.
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(filterUuid)).build());

                try {
                    BluetoothLeScannerCompat.getScanner().startScan(filters, settings, scanCallback);
                    // Marked running only after the scanner call returns. If the call throws,
                    // SCANNING stays false and the error goes to onScanError.
                    SCANNING = true;
                    scannerManagerCallbacks.onScanStarted(false);

                } catch (Exception e) {
                    scannerManagerCallbacks.onScanError(e);
                }
            } else {
                scannerManagerCallbacks.onScanError(new Exception("Bluetooth not enabled"));
            }

        } else {
            // Already scanning: reports true and starts nothing new.
            scannerManagerCallbacks.onScanStarted(true);
        }

    }

    public void stopScan() {
        // Stops the scanner unconditionally, even when no scan is running.
        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
        SCANNING = false;
        filterUuid = null;
        // The stop notice is posted 500 ms later on mHandler, which is bound to the Looper of the
        // thread that built this object. SCANNING and filterUuid are already reset by then.
        mHandler.postDelayed(() -> {
            scannerManagerCallbacks.onScanStopped();
            Log.v(TAG, "Scan Stopped");
        }, 500);
    }
}
