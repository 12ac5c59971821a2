/*
 * Pairs a log level with message text; both are fixed at construction.
 */
package net.teltavia.mesh_sig_plugin.models;

/**
 * A log line passed to the app through onLogMessage.
 */
public class LioLog {

    private LogLevel level;
    private String message;

    public LioLog(LogLevel level, String message) {
        this.level = level;
        this.message = message;
    }

    public LogLevel getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    /**
     * INFO is the only level defined.
     */
    public enum LogLevel {
        INFO
    }
}
