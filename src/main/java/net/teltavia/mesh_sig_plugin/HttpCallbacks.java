/*
 * Receives the outcome of an asynchronous HTTP call: parsed JSON or an exception.
 */
package net.teltavia.mesh_sig_plugin;

import com.google.api.client.json.GenericJson;

public interface HttpCallbacks {
    void onSuccess(GenericJson result);

    void onError(Exception error);
}
