package net.teltavia.mesh_sig_plugin.lgs.constants.lms;

/**
 * Enumerable of LMS Header Container Address Type used in the LGS frame header
 */
public enum LmsHeaderAddressType {
    /**
     * Each constant carries its header value; use getType(), not ordinal().
     */
    LOCAL(0),
    SHORT(1),
    MAC(2);

    private int type;

    LmsHeaderAddressType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
