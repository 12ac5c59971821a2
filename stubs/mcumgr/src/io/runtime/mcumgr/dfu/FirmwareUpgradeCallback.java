// Stand-in for the mcumgr Android library (not served by any registry): written from this project's call sites.
package io.runtime.mcumgr.dfu;

import io.runtime.mcumgr.exception.McuMgrException;

/**
 * Generic in the state type so that a raw implementation may take Object states. All calls arrive
 * on the main looper.
 */
public interface FirmwareUpgradeCallback<S> {

    void onUpgradeStarted(FirmwareUpgradeController controller);

    void onStateChanged(S prevState, S newState);

    void onUpgradeCompleted();

    void onUpgradeFailed(S state, McuMgrException error);

    void onUpgradeCanceled(S state);

    void onUploadProgressChanged(int bytesSent, int imageSize, long timestamp);
}
