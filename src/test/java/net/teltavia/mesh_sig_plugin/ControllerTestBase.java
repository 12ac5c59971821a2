/*
 * Creates one controller per test on Robolectric's main looper, attaches a fresh CallbackRecorder
 * and lets one simulated second pass, so initialization callbacks are recorded before the test
 * body. Two waits are offered: idle advances the simulated clock, while await keeps the clock
 * still and polls in real time for work finished on other threads.
 */
package net.teltavia.mesh_sig_plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: builds the controller on the main looper as the plugin's caller does, with recorded callbacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class ControllerTestBase {

    protected Context context;
    protected CallbackRecorder recorder;
    protected TeltaviaBleMeshController controller;

    @Before
    public void createController() {
        context = RuntimeEnvironment.getApplication();
        controller = newController();
        // newController leaves its recorder in lastRecorder, copied here; later newController
        // calls replace lastRecorder but not this field.
        recorder = lastRecorder;
        idle(1000);
    }

    private CallbackRecorder lastRecorder;

    protected TeltaviaBleMeshController newController() {
        lastRecorder = new CallbackRecorder();
        TeltaviaBleMeshController created = new TeltaviaBleMeshController(context);
        created.setTeltaviaBleMeshControllerCallbacks(lastRecorder.callbacks);
        return created;
    }

    protected CallbackRecorder recorderOfLastController() {
        return lastRecorder;
    }

    /** Runs the main looper for the given simulated time. */
    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work done by other threads (HTTP, sockets). */
    protected boolean await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // idle() runs only tasks already due without moving the simulated clock, so results
            // posted by worker threads are handled before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // Restores the interrupt flag and reports the condition as not reached.
                return false;
            }
        }
        // One last run and check after the deadline, so a result that came during the final sleep
        // still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
