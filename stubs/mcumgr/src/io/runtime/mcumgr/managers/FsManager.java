// Stand-in for the mcumgr Android library (not served by any registry): written from this project's call sites.
package io.runtime.mcumgr.managers;

import android.os.Handler;
import android.os.Looper;

import io.runtime.mcumgr.ble.McuMgrBleTransport;
import io.runtime.mcumgr.exception.McuMgrException;
import io.runtime.mcumgr.transfer.UploadCallback;

/**
 * File-system group: uploads a file in chunks over the transport. Callbacks arrive on the main
 * looper, one chunk per message.
 */
public class FsManager {

    private final McuMgrBleTransport transport;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FsManager(McuMgrBleTransport transport) {
        this.transport = transport;
    }

    /**
     * The name is ignored here, unlike the library, which writes the data to that path on the
     * device's file system.
     */
    public void fileUpload(String name, byte[] data, UploadCallback callback) {
        handler.post(() -> uploadFrom(0, data, callback));
    }

    private void uploadFrom(int offset, byte[] data, UploadCallback callback) {
        int sent;
        try {
            sent = offset + transport.request(data.length - offset);
        } catch (McuMgrException e) {
            callback.onUploadFailed(e);
            return;
        }
        callback.onUploadProgressChanged(sent, data.length, System.currentTimeMillis());
        if (sent < data.length) handler.post(() -> uploadFrom(sent, data, callback));
        else callback.onUploadCompleted();
    }
}
