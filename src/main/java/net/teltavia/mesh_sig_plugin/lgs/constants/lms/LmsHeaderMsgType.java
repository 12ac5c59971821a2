package net.teltavia.mesh_sig_plugin.lgs.constants.lms;

/**
 * Enumerable of LMS Header Container MSG Type used in the LGS frame header
 */

public enum LmsHeaderMsgType {
    CMD_WITH_NO_ACK(0),
    CMD_WITH_ACK(1),
    CMD_ACK(2),
    STATUS(3),
    EVENT(4),
    /**
     * CONN_ADV is 7, not 5, so ordinal() and getMsgType() differ here.
     */
    CONN_ADV(7);
    private int msgType;

    LmsHeaderMsgType(int msgType) {

        this.msgType = msgType;
    }

    public int getMsgType() {
        return msgType;
    }
}
