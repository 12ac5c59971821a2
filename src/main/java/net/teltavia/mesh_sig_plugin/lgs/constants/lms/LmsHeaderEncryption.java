package net.teltavia.mesh_sig_plugin.lgs.constants.lms;

/**
 * Enumerable of LMS Header Container Encryption used in the LGS frame header
 */
public enum LmsHeaderEncryption {
    /**
     * Header values 0 to 2; read them through getEncryption(), not ordinal().
     */
    NONE(0),
    PUBLIC_KEY(1),
    PRIVATE_KEY(2);
    private int encryption;

    LmsHeaderEncryption(int encryption) {
        this.encryption = encryption;
    }

    public int getEncryption() {
        return encryption;
    }
}
