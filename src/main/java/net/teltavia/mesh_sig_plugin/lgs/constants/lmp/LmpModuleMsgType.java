/*
 * Lists message-type codes whose values, 0 to 7, fit the three-bit 0xE0 field in CoreBLETypes; 5
 * and 6 have no constant here.
 */
package net.teltavia.mesh_sig_plugin.lgs.constants.lmp;

public enum LmpModuleMsgType {
    CMD_WITH_NO_ACK     (0),
    CMD_WITH_ACK        (1),
    CMD_ACK             (2),
    STATUS              (3),
    EVENT               (4),
    CONN_ADV            (7);

    private int msgType;

    LmpModuleMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgType() {
        return this.msgType;
    }
}
