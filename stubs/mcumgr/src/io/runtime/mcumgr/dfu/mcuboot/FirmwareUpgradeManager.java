// Stand-in for the mcumgr Android library (not served by any registry): written from this project's call sites.
package io.runtime.mcumgr.dfu.mcuboot;

import android.os.Handler;
import android.os.Looper;

import io.runtime.mcumgr.ble.McuMgrBleTransport;
import io.runtime.mcumgr.dfu.FirmwareUpgradeCallback;
import io.runtime.mcumgr.dfu.FirmwareUpgradeController;
import io.runtime.mcumgr.dfu.mcuboot.model.ImageSet;
import io.runtime.mcumgr.exception.McuMgrException;

import java.util.List;

/**
 * Runs an upgrade (TEST_AND_CONFIRM, the only mode) as VALIDATE, UPLOAD, TEST, RESET, CONFIRM, one
 * transport request per step and per upload chunk, then reports onUpgradeCompleted. The step after
 * RESET waits the estimated swap time. Every callback is posted to the main looper. A failed
 * request reports onUpgradeFailed with the state it failed in, and the manager returns to NONE.
 */
public class FirmwareUpgradeManager implements FirmwareUpgradeController {

    private final McuMgrBleTransport transport;
    private final FirmwareUpgradeCallback<State> callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The mode is stored by setMode but never read. The steps therefore always run in the same
     * order, unlike the library, where the mode decides whether TEST, CONFIRM or both are sent.
     */
    private Mode mode = Mode.TEST_AND_CONFIRM;
    private State state = State.NONE;
    private List<byte[]> images;
    private Settings settings;
    private int size;
    private int sent;
    private boolean paused;

    public FirmwareUpgradeManager(McuMgrBleTransport transport) {
        this(transport, null);
    }

    public FirmwareUpgradeManager(McuMgrBleTransport transport, FirmwareUpgradeCallback<State> callback) {
        this.transport = transport;
        this.callback = callback;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** images may be null; the upgrade then fails in VALIDATE. */
    public void start(ImageSet images, Settings settings) {
        this.images = images == null ? null : images.getImages();
        this.settings = settings;
        size = 0;
        sent = 0;
        paused = false;
        if (this.images != null) for (byte[] image : this.images) size += image.length;
        state = State.VALIDATE;
        handler.post(() -> {
            callback.onUpgradeStarted(this);
            callback.onStateChanged(State.NONE, State.VALIDATE);
            step();
        });
    }

    /** Does nothing when no upgrade is running. */
    public void cancel() {
        if (state == State.NONE) return;
        handler.removeCallbacksAndMessages(null);
        State canceled = state;
        state = State.NONE;
        handler.post(() -> callback.onUpgradeCanceled(canceled));
    }

    /** Holds the upgrade before its next request. */
    public void pause() {
        paused = true;
    }

    public void resume() {
        if (!paused) return;
        paused = false;
        handler.post(this::step);
    }

    private void moveTo(State next) {
        State prev = state;
        state = next;
        callback.onStateChanged(prev, next);
        handler.post(this::step);
    }

    private void step() {
        if (paused || state == State.NONE) return;
        try {
            if (transport == null) throw new McuMgrException("No transport");
            int carried = transport.request(state == State.UPLOAD ? size - sent : 0);
            if (state == State.VALIDATE && size == 0) throw new McuMgrException("No images");
            if (state == State.UPLOAD) {
                sent += carried;
                callback.onUploadProgressChanged(sent, size, System.currentTimeMillis());
            }
        } catch (McuMgrException e) {
            State failed = state;
            state = State.NONE;
            callback.onUpgradeFailed(failed, e);
            return;
        }
        switch (state) {
            case VALIDATE:
                moveTo(State.UPLOAD);
                break;
            case UPLOAD:
                if (sent < size) handler.post(this::step);
                else moveTo(State.TEST);
                break;
            case TEST:
                moveTo(State.RESET);
                break;
            case RESET:
                handler.postDelayed(() -> moveTo(State.CONFIRM), settings.estimatedSwapTime);
                break;
            case CONFIRM:
                state = State.NONE;
                callback.onUpgradeCompleted();
                break;
        }
    }

    public enum Mode {
        TEST_AND_CONFIRM
    }

    public enum State {
        NONE, VALIDATE, UPLOAD, TEST, RESET, CONFIRM
    }

    public static class Settings {

        /**
         * Only estimatedSwapTime is read by this stub. The erase flag, window capacity and memory
         * alignment are kept but have no effect, unlike the library, which acts on them during the
         * upload and around the reset.
         */
        private boolean eraseAppSettings;
        private int estimatedSwapTime;
        private int windowCapacity;
        private int memoryAlignment;

        public static class Builder {

            private final Settings settings = new Settings();

            public Builder setEraseAppSettings(boolean eraseAppSettings) {
                settings.eraseAppSettings = eraseAppSettings;
                return this;
            }

            public Builder setEstimatedSwapTime(int estimatedSwapTime) {
                settings.estimatedSwapTime = estimatedSwapTime;
                return this;
            }

            public Builder setWindowCapacity(int windowCapacity) {
                settings.windowCapacity = windowCapacity;
                return this;
            }

            public Builder setMemoryAlignment(int memoryAlignment) {
                settings.memoryAlignment = memoryAlignment;
                return this;
            }

            public Settings build() {
                return settings;
            }
        }
    }
}
