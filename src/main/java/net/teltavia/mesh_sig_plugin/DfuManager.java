/*
 * Runs one firmware update of a Bluetooth device. It loads the image bytes from a local path or
 * over HTTP, then sends them either as an McuMgr image upgrade or as a plain upload into the
 * device's file system, and reports each step through DfuManagerCallbacks. The calls go in this
 * order: setImageUrl, setDevice and setDfuTypeFileTransfer, then downloadFile, whose
 * onDfuFileDownloaded signals that the bytes are loaded and start can run. While start runs, a
 * second GATT connection polls RSSI every two seconds and the upgrade itself runs over
 * McuMgrBleTransport. A single DfuStateResult is changed in place and passed to every
 * onDfuStateChanged; setDfuDefaultState resets it and tears the connections down.
 */
package net.teltavia.mesh_sig_plugin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.api.client.http.HttpResponseException;
import com.google.api.client.json.GenericJson;

import io.runtime.mcumgr.ble.McuMgrBleTransport;
import io.runtime.mcumgr.dfu.FirmwareUpgradeCallback;
import io.runtime.mcumgr.dfu.FirmwareUpgradeController;
import io.runtime.mcumgr.dfu.mcuboot.FirmwareUpgradeManager;
import io.runtime.mcumgr.dfu.mcuboot.model.ImageSet;
import io.runtime.mcumgr.dfu.suit.model.CacheImageSet;
import io.runtime.mcumgr.exception.McuMgrException;
import io.runtime.mcumgr.managers.FsManager;
import io.runtime.mcumgr.transfer.UploadCallback;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import net.teltavia.mesh_sig_plugin.models.TokenStatus;

/**
 * McuMgr upgrade events (state changes, progress, completion, failure, cancel) arrive through the
 * FirmwareUpgradeCallback methods below; file-transfer events come through the UploadCallback
 * built in dfuManagerStartFileTransfer.
 */
public class DfuManager implements FirmwareUpgradeCallback {

    // This class is responsible for the DFU process. It is used to download the file, connect to the device and start the DFU process.
    // It also reports the current state of the DFU process through callbacks.

    private final String TAG = getClass().getSimpleName();
    /**
     * Fed to the upgrade settings in dfuManagerStartMcuMgr as the upload window capacity, with the
     * memory alignment on the next line.
     */
    private final int windowCapacity = 3;
    private final int memoryAlignment = 4;
    private final boolean eraseSettings = false;
    /**
     * TEST_AND_CONFIRM lets the library mark the new image for test and confirm it after reset.
     */
    private final FirmwareUpgradeManager.Mode mode = FirmwareUpgradeManager.Mode.TEST_AND_CONFIRM;
    private final HttpService httpService;
    private final Handler mHandler;
    /**
     * RSSI threshold in dBm: -85 counts as too weak and trips the RSSI error, while -80 itself
     * does not.
     */
    private final int minRssiLevel = -80;
    private final Context context;
    private final DfuManagerCallbacks callbacks;
    /**
     * Extra GATT connection opened in start only to poll RSSI; the upgrade data goes over
     * transport instead.
     */
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCallback teltaviaBluetoothGattCallback;
    private FirmwareUpgradeManager firmwareUpgradeManager;
    /**
     * Shared status object, changed in place and handed to the callbacks, so receivers see later
     * changes to the same instance.
     */
    private DfuStateResult dfuStateResult;
    private McuMgrBleTransport transport;
    private ExtendedBluetoothDevice device;
    private ImageSet imageData;
    private String firmwareUrl;
    /**
     * Raw image bytes: the payload for file transfer, and for McuMgr the source of imageData and
     * of the swap-time estimate.
     */
    private byte[] data;
    private boolean isWaitingForDeviceToStartDfu;
    /**
     * Default until dfuManagerStartMcuMgr recomputes it from the image size.
     */
    private int swapTime = 45000;
    private String deviceMacAddress = "";
    private FsManager fsManager;
    /**
     * Read when the delayed download notification fires, so a pause during download suppresses it.
     */
    private boolean dfuPaused;
    private boolean dfuTypeFileTransfer;
    /**
     * A cancelled Timer cannot be scheduled again, so start creates a fresh one each run.
     */
    private Timer timer;

    public DfuManager(Context context, DfuManagerCallbacks callbacks) {

        // transport is still null here; dfuManagerStartMcuMgr replaces this manager with one bound
        // to the real transport and to this callback.
        this.firmwareUpgradeManager = new FirmwareUpgradeManager(transport);
        this.dfuStateResult = new DfuStateResult(0, DfuStateResult.DfuState.NONE, "", DfuStateResult.DfuStateError.NONE);
        this.isWaitingForDeviceToStartDfu = false;
        this.httpService = new HttpService();
        this.dfuPaused = false;
        // The no-argument Handler binds to the calling thread's Looper, so the delayed download
        // notifications run on the thread that built this object.
        this.mHandler = new Handler();
        this.timer = new Timer();
        this.dfuTypeFileTransfer = false;

        this.context = context;
        this.callbacks = callbacks;

    }

    /**
     * Uploads data as one file through the McuMgr file-system group over the same transport, with
     * no image swap or reset.
     */
    private void dfuManagerStartFileTransfer() {

        fsManager = new FsManager(transport);

        // The target name is the last segment of the URL or path, for example "dir/fw.bin" gives
        // "/fs/fw.bin".
        String firmwareFileName = new File(firmwareUrl).getName();

        final String filePath = "/fs/" + firmwareFileName;

        fsManager.fileUpload(filePath, data, new UploadCallback() {
            @Override
            public void onUploadProgressChanged(final int bytesSent, final int imageSize, final long timestamp) {

                // Computed in float to avoid integer truncation before scaling, for example 1 of 3
                // bytes gives 33.
                int percentage = (int) (((float) bytesSent / (float) imageSize) * 100);

                dfuStateResult.setStatus(DfuStateResult.DfuState.UPLOADING);
                dfuStateResult.setPercentage(percentage);

                callbacks.onDfuStateChanged(dfuStateResult);

                Log.v(TAG, "DFU FILE TRANSFER : Upload Progress: " + percentage + "%");

            }

            @Override
            public void onUploadCanceled() {

                Log.v(TAG, "DFU FILE TRANSFER : onUploadCanceled");

                setDfuDefaultState();
            }

            @Override
            public void onUploadFailed(McuMgrException error) {

                Log.e(TAG, "DFU FILE TRANSFER : Error during file upload: " + error.getMessage());

                dfuStateResult.setStatusError(DfuStateResult.DfuStateError.UPLOADING);
                dfuStateResult.setStatus(DfuStateResult.DfuState.ERROR);

                callbacks.onDfuStateChanged(dfuStateResult);

                setDfuDefaultState();

            }

            @Override
            public void onUploadCompleted() {

                Log.v(TAG, "DFU FILE TRANSFER : onUploadCompleted");

                dfuStateResult.setStatus(DfuStateResult.DfuState.COMPLETED);

                callbacks.onDfuStateChanged(dfuStateResult);

                // COMPLETED is reported, and then the same object is reset to NONE right away, so
                // its values hold only during the call.
                setDfuDefaultState();
            }
        });
    }

    /**
     * setImage must have filled data and imageData before this runs, because both feed the
     * settings and the start call.
     */
    private void dfuManagerStartMcuMgr() {

        this.firmwareUpgradeManager = new FirmwareUpgradeManager(transport, this);

        // Estimated swap time scales with the image size, plus a fixed margin
        swapTime = (int) Math.round(data.length * 45000.0 / 460000.0) + 5000;

        // For a 460000-byte image: 45000 + 5000 = 50000 ms; for 230000 bytes: 22500 + 5000 = 27500
        // ms.
        Log.v(TAG, "DFU : SwapTime = " + swapTime);

        FirmwareUpgradeManager.Settings settings = new FirmwareUpgradeManager.Settings.Builder()
                .setEraseAppSettings(eraseSettings)
                .setEstimatedSwapTime(swapTime)
                .setWindowCapacity(windowCapacity)
                .setMemoryAlignment(memoryAlignment)
                .build();

        // The mode is applied before start so that the run uses it.
        firmwareUpgradeManager.setMode(mode);
        firmwareUpgradeManager.start(imageData, settings);

    }

    /**
     * The callback object for the RSSI polling connection; only the RSSI reading drives any logic.
     */
    private void setBluetoothGattCallbacks() {
        teltaviaBluetoothGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                Log.v(TAG, String.valueOf(status));
                Log.v(TAG, String.valueOf(newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);

            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
                Log.v(TAG, "New RSSI : " + rssi);
                // For example a reading of -85 stops the polling and reports ERROR with the RSSI
                // error kind.
                if (rssi < getMinRssiLevel()) {
                    timer.cancel();
                    dfuStateResult.setStatus(DfuStateResult.DfuState.ERROR);
                    dfuStateResult.setStatusError(DfuStateResult.DfuStateError.RSSI);
                    callbacks.onDfuStateChanged(dfuStateResult);
                }
            }
        };
    }

    /**
     * This acts only on the McuMgr upgrade manager; onUpgradeCanceled then reports CANCELED and
     * resets the state.
     */
    public void dfuCancel() {

        firmwareUpgradeManager.cancel();

    }

    /**
     * Only upgrade phases are forwarded to the library. In DOWNLOADING or DOWNLOADED the flag
     * alone holds back the delayed onDfuFileDownloaded.
     */
    public void dfuPause() {

        dfuPaused = true;

        switch (dfuStateResult.getState()) {
            case UPLOADING:
            case VALIDATED:
            case CONFIRMED:
            case CONNECTED:
            case CONNECTING:
                firmwareUpgradeManager.pause();
                break;
            default:
                break;
        }
    }

    public void dfuResume() {

        switch (dfuStateResult.getState()) {
            case UPLOADING:
            case VALIDATED:
            case CONFIRMED:
            case CONNECTED:
            case CONNECTING:
                firmwareUpgradeManager.resume();
                break;
            // The download notification held back by the pause is fired here instead.
            case DOWNLOADING:
            case DOWNLOADED:
                callbacks.onDfuFileDownloaded();
                break;
            default:
                break;
        }

        // The flag is cleared only after the switch, so a delayed notification that is still
        // pending stays suppressed until resume has run.
        dfuPaused = false;
    }

    /**
     * A firmwareUrl without "http" is read directly as a local file path; otherwise it is fetched
     * into a temporary update file. Either way DOWNLOADED is reported and onDfuFileDownloaded
     * follows after 1000 ms.
     */
    public void downloadFile() {

        dfuStateResult.setStatus(DfuStateResult.DfuState.DOWNLOADING);
        callbacks.onDfuStateChanged(dfuStateResult);

        final FileManager fileManager = new FileManager(context);

        if (!firmwareUrl.contains("http")) {
            try {
                // File transfer keeps the raw bytes, while the McuMgr path parses them into
                // imageData through setImage.
                if (dfuTypeFileTransfer) {
                    this.data = FileManager.readBytesFromFile(firmwareUrl);
                } else {
                    setImage(FileManager.readBytesFromFile(firmwareUrl));
                }
                dfuStateResult.setStatus(DfuStateResult.DfuState.DOWNLOADED);
                callbacks.onDfuStateChanged(dfuStateResult);

                // Whether the device is paused is checked when the post runs, not when it is
                // scheduled.
                mHandler.postDelayed(() -> {
                    if (!dfuPaused) callbacks.onDfuFileDownloaded();
                }, 1000);
            } catch (Exception e) {
                dfuStateResult.setStatus(DfuStateResult.DfuState.ERROR);
                dfuStateResult.setStatusError(DfuStateResult.DfuStateError.DOWNLOADING);
                callbacks.onDfuStateChanged(dfuStateResult);
                setDfuDefaultState();

            }
            return;
        }

        // The temporary file must exist before the request, because its path is given to
        // getFirmware as the download target.
        if (!fileManager.createUpdateFile()) {
            dfuStateResult.setStatus(DfuStateResult.DfuState.ERROR);
            dfuStateResult.setStatusError(DfuStateResult.DfuStateError.DOWNLOADING);
            callbacks.onDfuStateChanged(dfuStateResult);
            setDfuDefaultState();
            return;
        }

        httpService.getFirmware(firmwareUrl, new HttpCallbacks() {
            @Override
            public void onError(Exception e) {

                // A status above 400, for example 401 or 404, also reports the token as invalid;
                // 400 itself does not.
                if (e instanceof HttpResponseException)
                    if (((HttpResponseException) e).getStatusCode() > 400)
                        callbacks.onTokenStatusChanged(new TokenStatus(false));

                dfuStateResult.setStatus(DfuStateResult.DfuState.ERROR);
                dfuStateResult.setStatusError(DfuStateResult.DfuStateError.DOWNLOADING);
                callbacks.onDfuStateChanged(dfuStateResult);
                setDfuDefaultState();
            }

            @Override
            public void onSuccess(GenericJson result) {
                try {
                    if (dfuTypeFileTransfer) {
                        data = fileManager.readUpdateFileAsBytes(fileManager.getUpdateFileName());
                    } else {
                        setImage(fileManager.readUpdateFileAsBytes(fileManager.getUpdateFileName()));
                    }

                    // The temporary file is removed only after its bytes are loaded.
                    fileManager.deleteUpdateFile();

                    dfuStateResult.setStatus(DfuStateResult.DfuState.DOWNLOADED);

                    callbacks.onDfuStateChanged(dfuStateResult);

                    mHandler.postDelayed(() -> {
                        if (!dfuPaused) callbacks.onDfuFileDownloaded();
                    }, 1000);

                } catch (Exception e) {
                    dfuStateResult.setStatus(DfuStateResult.DfuState.ERROR);
                    dfuStateResult.setStatusError(DfuStateResult.DfuStateError.DOWNLOADING);
                    callbacks.onDfuStateChanged(dfuStateResult);
                    setDfuDefaultState();
                }
            }
        }, fileManager.getUpdateFilePath());

    }

    public ExtendedBluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceMacAddress() {
        return deviceMacAddress;
    }

    public DfuStateResult getStatus() {
        return dfuStateResult;
    }

    public int getSwapTime() {
        return swapTime;
    }

    public boolean isDfuTypeFileTransfer() {
        return dfuTypeFileTransfer;
    }

    public boolean isWaitingForDevice() {
        return isWaitingForDeviceToStartDfu;
    }

    @Override
    public void onStateChanged(Object prevState, Object newState) {

        Log.v(TAG, "onStateChanged : " + prevState);
        Log.v(TAG, "onStateChanged : " + newState);

        // Library states that translateState does not map show up as NONE.
        this.dfuStateResult.setStatus(this.dfuStateResult.translateState((FirmwareUpgradeManager.State) newState));
        callbacks.onDfuStateChanged(this.dfuStateResult);

        // On RESET the device reboots, so RSSI polling stops and the polling connection is closed.
        if (this.dfuStateResult.translateState((FirmwareUpgradeManager.State) newState).equals(DfuStateResult.DfuState.RESETING)) {
            Log.v(TAG, "DFU : Stop to read RSSI");
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
            timer.cancel();
        }

    }

    @Override
    public void onUpgradeStarted(FirmwareUpgradeController controller) {
    }

    @Override
    public void onUpgradeCanceled(Object state) {

        Log.v(TAG, "DFU : onUpgradeCanceled : " + state);

        dfuStateResult.setStatus(DfuStateResult.DfuState.CANCELED);
        callbacks.onDfuStateChanged(dfuStateResult);

        setDfuDefaultState();
    }

    /**
     * Unlike the failure and cancel paths, this does not call setDfuDefaultState, so COMPLETED and
     * the MAC address stay visible afterwards.
     */
    @Override
    public void onUpgradeCompleted() {

        Log.v(TAG, "DFU : Upgrade completed, now need to connect to product to update DIS");

        dfuStateResult.setStatus(DfuStateResult.DfuState.COMPLETED);

        // The transport is released and the polling connection closed before the callback, so
        // receivers see the links already shut.
        if (transport.isConnected()) transport.release();

        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }

        callbacks.onDfuStateChanged(dfuStateResult);

    }

    @Override
    public void onUpgradeFailed(Object state, McuMgrException error) {

        Log.v(TAG, "DFU : onUpgradeFailed : " + state);
        Log.e(TAG, "DFU : onUpgradeFailed : Error : " + error.toString());

        // UPLOADING is the default error kind. States after UPLOADING but before CONFIRMED
        // (TESTING, RESETING) switch it to RECONNECTION. CONFIRMED or later first runs
        // onUpgradeCompleted, then ERROR is still reported.
        dfuStateResult.setStatusError(DfuStateResult.DfuStateError.UPLOADING);

        if (dfuStateResult.getState().ordinal() > DfuStateResult.DfuState.UPLOADING.ordinal()) {
            if (dfuStateResult.getState().ordinal() < DfuStateResult.DfuState.CONFIRMED.ordinal()) {
                dfuStateResult.setStatusError(DfuStateResult.DfuStateError.RECONNECTION);
            } else {
                onUpgradeCompleted();
            }
        }

        dfuStateResult.setStatus(DfuStateResult.DfuState.ERROR);
        callbacks.onDfuStateChanged(dfuStateResult);

        setDfuDefaultState();
    }

    @Override
    public void onUploadProgressChanged(int bytesSent, int imageSize, long timestamp) {

        // Integer math truncates, for example 1000 of 3000 bytes gives 33.
        dfuStateResult.setPercentage(bytesSent * 100 / imageSize);
        callbacks.onDfuStateChanged(dfuStateResult);

    }

    public void setDevice(ExtendedBluetoothDevice device) {
        this.device = device;
    }

    /**
     * The MAC address is kept both here and in the status, so the reported map carries it.
     */
    public void setDeviceMacAddress(String mac) {
        deviceMacAddress = mac;
        dfuStateResult.setMacAddress(mac);
    }

    /**
     * This also clears the MAC address, cancels RSSI polling, closes the polling connection and
     * releases the upload transport. data, imageData and dfuPaused are left as they are.
     */
    public void setDfuDefaultState() {
        dfuStateResult.setStatus(DfuStateResult.DfuState.NONE);
        dfuStateResult.setStatusError(DfuStateResult.DfuStateError.NONE);
        dfuStateResult.setPercentage(0);
        setDeviceMacAddress("");
        isWaitingForDeviceToStartDfu = false;
        // Later runs get a new Timer from start, since this one can no longer be scheduled.
        timer.cancel();
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        if (transport != null) transport.release();
    }

    public void setDfuTypeFileTransfer(boolean dfuTypeFileTransfer) {
        this.dfuTypeFileTransfer = dfuTypeFileTransfer;
    }

    /**
     * A null argument is ignored and the previously loaded image is kept. Otherwise the bytes are
     * tried first as a single image, then as a ZIP package; IllegalArgumentException if neither.
     */
    public void setImage(final byte[] data) {
        if (data == null) {
            return;
        }

        this.data = data;

        ImageSet imageset = null;
        try {
            // Try to read the image as a ImageSet.
            imageset = new ImageSet().add(this.data);
        } catch (Exception e) {
            // If the image file could not be read as an ImageSet, it may be a zip file.
            try {
                // Try to read the images as a ZIP package.
                final ZipPackage zp = new ZipPackage(this.data);

                // A SUIT envelope in the package selects the SUIT layout; without one the
                // package's binaries are used as an MCUBoot image set.
                byte[] envelope = zp.getSuitEnvelope();

                if (envelope == null) {
                    // Standard MCUBoot DFU image package (or MCUManager root image).
                    imageset = zp.getBinaries();
                } else {
                    // SUIT package.
                    imageset = new ImageSet().add(envelope);

                    // If the cache images fail to load, the error is only logged and the
                    // envelope-only set is kept.
                    try {
                        CacheImageSet cache = zp.getCacheBinaries();

                        // Get the cache images.
                        if (cache != null) {
                            imageset.set(cache.getImages()); // Set the cache images.
                        }
                    } catch (Exception e2) {
                        Log.e(TAG, "Invalid image file");
                    }
                }
            } catch (Exception ex) {
                if (imageset == null) {
                    Log.e(TAG, "Invalid image file");
                    throw new IllegalArgumentException("Invalid image file", ex);
                } // Invalid image format.
            }
        }

        this.imageData = imageset;
    }

    public void setImageUrl(String url) {
        this.firmwareUrl = url;
    }

    public void setStatus(DfuStateResult dfuStateResult) {
        this.dfuStateResult = dfuStateResult;
    }

    /**
     * Reports CONNECTING and raises the flag that isWaitingForDevice exposes; start clears it
     * again.
     */
    public void setWaitingForDeviceToStartDfu() {
        dfuStateResult.setStatus(DfuStateResult.DfuState.CONNECTING);
        callbacks.onDfuStateChanged(dfuStateResult);
        isWaitingForDeviceToStartDfu = true;
    }

    /**
     * This needs device set and the bytes loaded by downloadFile or setImage beforehand; it
     * returns true in every case.
     */
    public boolean start() {

        isWaitingForDeviceToStartDfu = false;

        setBluetoothGattCallbacks();

        // With autoConnect false this is a direct connection attempt; it is used only for RSSI
        // reads.
        bluetoothGatt = device.getDevice().connectGatt(context, false, teltaviaBluetoothGattCallback);

        timer = new Timer();

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so the field is read once into a local to keep
                // the null check and the call on the same object.
                BluetoothGatt gatt = bluetoothGatt;
                if (gatt != null) gatt.readRemoteRssi();
            }
        }, 0, 2000);

        // CONNECTED is reported right after the asynchronous connect call, without waiting for a
        // connection callback.
        this.dfuStateResult.setStatus(DfuStateResult.DfuState.CONNECTED);
        callbacks.onDfuStateChanged(dfuStateResult);

        transport = new McuMgrBleTransport(context, device.getDevice());

        // Both paths share the transport created just above, which setDfuDefaultState and
        // onUpgradeCompleted release later.
        if (!dfuTypeFileTransfer) dfuManagerStartMcuMgr();
        else dfuManagerStartFileTransfer();

        return true;
    }

    public int getMinRssiLevel() {
        return minRssiLevel;
    }

}
