/*
 * Two connect-status codes, 0 and 1, which fit the one-bit 0x01 mask in CoreBLETypes.
 */
package net.teltavia.mesh_sig_plugin.lgs.constants.lmp;

public enum LmpModuleConnectStatus {
    NOT_CONNECTED   (0),
    CONNECTED       (1);

    private int connectStatus;

    LmpModuleConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public int getConnectStatus() {
        return this.connectStatus;
    }
}
