// Stand-in for the mcumgr Android library (not served by any registry): written from this project's call sites.
package io.runtime.mcumgr.transfer;

import io.runtime.mcumgr.exception.McuMgrException;

public interface UploadCallback {

    void onUploadProgressChanged(int bytesSent, int imageSize, long timestamp);

    void onUploadCanceled();

    void onUploadFailed(McuMgrException error);

    void onUploadCompleted();
}
