/*
 * Collects the answers of a command so a test can poll done() and then read the latest success
 * data, details or error message; the synchronized list and volatile fields let another thread
 * write them.
 */
package net.teltavia.mesh_sig_plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test helper: the caller's CommandResultCallbacks, keeping each answer in order (a success's data, an error's message). */
public class CommandResult implements CommandResultCallbacks {

    public final List<Object> answers = Collections.synchronizedList(new ArrayList<>());
    public volatile Object data;
    public volatile Object details;
    public volatile String error;

    public boolean done() {
        return !answers.isEmpty();
    }

    @Override
    public void onSuccess(Object data, Object details) {
        this.data = data;
        this.details = details;
        answers.add(data);
    }

    @Override
    public void onError(String message) {
        error = message;
        answers.add(message);
    }
}
