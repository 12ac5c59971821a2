/*
 * Lists the seven frame types of an LMS header, each paired with a numeric code from 0 to 6.
 */
package net.teltavia.mesh_sig_plugin.lgs.constants.lms;

public enum LmsHeaderFrameType {
    LOCAL_SHORT_FRAME(0),
    MAC_SHORT_FRAME(1),
    LMP_SHORT_FRAME(2),
    LOCAL_LONG_FRAME_START(3),
    MAC_LONG_FRAME_START(4),
    LMP_LONG_FRAME_START(5),
    LONG_FRAME_CONTINUED(6);

    /**
     * Each code equals the constant's ordinal.
     */
    private int frameType;

    LmsHeaderFrameType(int frameType) {
        this.frameType = frameType;
    }

    public int getFrameType() {
        return frameType;
    }
}
