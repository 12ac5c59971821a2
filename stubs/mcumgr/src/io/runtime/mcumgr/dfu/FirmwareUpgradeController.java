// Stand-in for the mcumgr Android library (not served by any registry): written from this project's call sites.
package io.runtime.mcumgr.dfu;

/**
 * The running upgrade, handed to FirmwareUpgradeCallback.onUpgradeStarted.
 */
public interface FirmwareUpgradeController {
}
