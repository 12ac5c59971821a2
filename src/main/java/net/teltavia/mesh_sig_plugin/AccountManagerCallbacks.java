/*
 * Receives the asynchronous results of account creation and the current-user fetch, plus notice
 * when a 401 marks the token invalid.
 */
package net.teltavia.mesh_sig_plugin;

import net.teltavia.mesh_sig_plugin.models.LioUser;
import net.teltavia.mesh_sig_plugin.models.TokenStatus;

public interface AccountManagerCallbacks {
    void onUserCreated(LioUser user);

    void onUserCreateError(String message);

    void onUserGot(LioUser user);

    void onUserGetError(String message);

    void onTokenStatusChanged(TokenStatus tokenStatus);


}
