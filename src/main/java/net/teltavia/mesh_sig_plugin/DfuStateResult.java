/*
 * Holds one update's progress percentage, device MAC address, phase and error kind, and turns them
 * into a string-keyed map for reporting. The manager changes a single instance through the setters
 * and uses translateState to map McuMgr upgrade states onto the local phase enum.
 */
package net.teltavia.mesh_sig_plugin;

import io.runtime.mcumgr.dfu.mcuboot.FirmwareUpgradeManager;

import java.util.HashMap;

public class DfuStateResult {

    private int percentage = 0;
    private DfuState state = DfuState.NONE;
    private String macAddress;
    private DfuStateError stateError = DfuStateError.NONE;
    public DfuStateResult(int percentage, DfuState state, String macAddress, DfuStateError stateError) {
        this.percentage = percentage;
        this.state = state;
        this.macAddress = macAddress;
        this.stateError = stateError;
    }

    public int getPercentage() {
        return percentage;
    }

    /**
     * Builds a map with the keys "percentage", "macAddress" and "status". The status text comes
     * from the phase, and in ERROR the error kind refines it, for example ERROR with RSSI gives
     * "error rssi". The error kind is ignored in every other phase.
     */
    public HashMap<String, Object> getResult() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("percentage", percentage);
        result.put("macAddress", macAddress);

        switch (state) {
            case NONE:
                result.put("status", "none");
                break;
            case CONNECTING:
                result.put("status", "connecting");
                break;
            case CONNECTED:
                result.put("status", "connected");
                break;
            case TESTING:
                result.put("status", "test");
                break;
            case UPLOADING:
                result.put("status", "upload");
                break;
            case CONFIRMED:
                result.put("status", "confirm");
                break;
            case RESETING:
                result.put("status", "reset");
                break;
            case VALIDATED:
                result.put("status", "validate");
                break;
            case COMPLETED:
                result.put("status", "completed");
                break;
            case DOWNLOADED:
                result.put("status", "downloaded");
                break;
            case DOWNLOADING:
                result.put("status", "downloading");
                break;
            case CANCELED:
                result.put("status", "canceled");
                break;
            case ERROR:
                switch (stateError) {
                    case DOWNLOADING:
                        result.put("status", "error downloading");
                        break;
                    case CONNECTION:
                        result.put("status", "error connection");
                        break;
                    case UPLOADING:
                        result.put("status", "error uploading");
                        break;
                    case RSSI:
                        result.put("status", "error rssi");
                        break;
                    case RECONNECTION:
                        result.put("status", "error reconnection");
                        break;
                    default:
                        result.put("status", "error");
                        break;
                }
                break;
        }

        return result;

    }

    public DfuState getState() {
        return state;
    }

    public DfuStateError getStateError() {
        return stateError;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    /**
     * TESTING, COMPLETED, RESETING and CONFIRMED force the percentage to 100, for example 73
     * becomes 100 on TESTING. Every other phase keeps the value, so ERROR after 40 percent still
     * reports 40.
     */
    public void setStatus(DfuState state) {
        this.state = state;

        if (state == DfuState.TESTING || state == DfuState.COMPLETED || state == DfuState.RESETING || state == DfuState.CONFIRMED) {
            if (percentage != 100) percentage = 100;

        }

    }

    public void setStatusError(DfuStateError stateError) {
        this.stateError = stateError;
    }

    /**
     * Any library state not listed here maps to NONE.
     */
    public DfuState translateState(FirmwareUpgradeManager.State state) {
        switch (state) {
            case TEST:
                return DfuState.TESTING;
            case CONFIRM:
                return DfuState.CONFIRMED;
            case UPLOAD:
                return DfuState.UPLOADING;
            case RESET:
                return DfuState.RESETING;
            case VALIDATE:
                return DfuState.VALIDATED;
            default:
                return DfuState.NONE;
        }
    }

    /**
     * The order matters: DfuManager.onUpgradeFailed compares ordinals against UPLOADING and
     * CONFIRMED, so inserting or moving a value changes which failures count as reconnection
     * errors.
     */
    public enum DfuState {
        NONE, DOWNLOADING, DOWNLOADED, CONNECTING, CONNECTED, VALIDATED, UPLOADING, TESTING, RESETING, CONFIRMED, COMPLETED, CANCELED, ERROR
    }

    /**
     * Read only when the state is ERROR; getResult ignores it otherwise.
     */
    public enum DfuStateError {
        NONE, DOWNLOADING, CONNECTION, RSSI, UPLOADING, RECONNECTION
    }

}
