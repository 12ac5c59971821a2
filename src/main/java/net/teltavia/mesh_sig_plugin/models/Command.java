package net.teltavia.mesh_sig_plugin.models;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.mesh.transport.MeshMessage;

/**
 * Represents an abstract mesh command.
 */
public abstract class Command implements CommandCallbacks {

    private int unicastAddress;
    private MeshMessage meshMessage;
    /**
     * Boxed but initialised, so isAcknowledged() never returns null.
     */
    private Boolean acknowledged = false;
    private int timeout;
    private CommandCallbacks callbacks;
    private Timer timer;

    /**
     * Constructor for a command
     *
     * @param unicastAddress node unicast address
     * @param meshMessage    mesh message
     * @param timeout        timeout before considering command to be lost
     * @param callbacks      callbacks used upon acknowledgement
     */
    public Command(int unicastAddress, MeshMessage meshMessage, int timeout, CommandCallbacks callbacks) {
        this.unicastAddress = unicastAddress;
        this.meshMessage = meshMessage;
        this.timeout = timeout;
        this.callbacks = callbacks;
        // Each command gets its own Timer, which runs its own background thread until
        // cancelTimer() ends it. A cancelled Timer cannot schedule again.
        this.timer = new Timer();
    }

    /**
     * Mark the command as acknowledged
     */
    public void acknowledged() {
        acknowledged = Boolean.TRUE;
        // Stops the pending timeout task so it cannot fire after the acknowledgement.
        cancelTimer();
    }

    /**
     * Cancel the timer
     */
    public void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    public MeshMessage getMeshMessage() {
        return meshMessage;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getUnicastAddress() {
        return unicastAddress;
    }

    public Boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public void onError(Object object) {
        this.callbacks.onError(object);
    }

    @Override
    public void onSuccess(Object object, String feature) {
        this.callbacks.onSuccess(object, feature);
    }

    /**
     * Start the timer of the command. Timeout in second
     *
     * @param task command task
     */
    public void startTimer(TimerTask task) {
        // Timeout is in seconds, so 5 becomes 5000 ms. The cast to long keeps large timeouts from
        // overflowing int. Calling this after cancelTimer() throws IllegalStateException. The task
        // is posted to the main looper, where the command queue is used, so a timeout never
        // changes the queue while a new command is being added.
        if (this.timer != null) this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(task);
            }
        }, (long) this.getTimeout() * 1000);
    }

    public abstract String getKey();
}
