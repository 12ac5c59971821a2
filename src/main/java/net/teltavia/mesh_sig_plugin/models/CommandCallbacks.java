package net.teltavia.mesh_sig_plugin.models;

/**
 * Callbacks notified with the result of a command.
 */
public interface CommandCallbacks {

    /**
     * Command forwards both calls to the callbacks given at construction.
     */
    void onError(Object object);

    void onSuccess(Object object, String feature);
}
