/*
 * Two registration codes, 0 and 1, which fit the one-bit 0x80 register-status mask in
 * CoreBLETypes.
 */
package net.teltavia.mesh_sig_plugin.lgs.constants.lmp;

public enum LmpModuleRegisterStatus {
    UNREGISTERED    (0),
    REGISTERED      (1);

    private int registerStatus;

    LmpModuleRegisterStatus(int registerStatus) {
        this.registerStatus = registerStatus;
    }

    public int getRegisterStatus() {
        return this.registerStatus;
    }
}
