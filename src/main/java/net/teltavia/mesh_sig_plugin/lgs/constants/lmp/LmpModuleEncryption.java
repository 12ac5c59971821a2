/*
 * Three encryption codes, 0 to 2, each small enough for the two-bit 0x18 encryption masks in
 * CoreBLETypes.
 */
package net.teltavia.mesh_sig_plugin.lgs.constants.lmp;

public enum LmpModuleEncryption {
    NONE        (0),
    PUBLIC_KEY  (1),
    PRIVATE_KEY (2);

    private int encryption;

    LmpModuleEncryption(int encryption) {
        this.encryption = encryption;
    }

    public int getEncryption() {
        return this.encryption;
    }
}
