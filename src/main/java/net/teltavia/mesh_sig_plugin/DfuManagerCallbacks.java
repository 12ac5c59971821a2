/*
 * Receives the update's progress, download-ready and token-validity notifications.
 */
package net.teltavia.mesh_sig_plugin;

import net.teltavia.mesh_sig_plugin.models.TokenStatus;

public interface DfuManagerCallbacks {
    void onDfuStateChanged(DfuStateResult dfuStateResult);

    void onDfuFileDownloaded();

    void onTokenStatusChanged(TokenStatus tokenStatus);
}
