/*
 * Reports a command outcome: success with two payloads, or an error message.
 */
package net.teltavia.mesh_sig_plugin;

public interface CommandResultCallbacks {
    void onSuccess(Object data, Object details);

    void onError(String message);
}
