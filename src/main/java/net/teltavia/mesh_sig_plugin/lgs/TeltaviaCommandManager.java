/*
 * Builds TeltaviaCommand objects that read and write host serial parameters. Each builder starts
 * from createDefaultCommand and then attaches an LMP payload. The payload is a length byte, the
 * get or set opcode and the two-byte parameter code, followed by the value bytes in the set
 * variants that take a value. The manager holds no state, so one instance can build any number of
 * commands.
 */
package net.teltavia.mesh_sig_plugin.lgs;

import java.util.ArrayList;

import net.teltavia.mesh_sig_plugin.lgs.constants.CoreBLETypes;
import net.teltavia.mesh_sig_plugin.lgs.constants.SerialParams;
import net.teltavia.mesh_sig_plugin.lgs.constants.lmp.LmpOpcodes;
import net.teltavia.mesh_sig_plugin.lgs.constants.lms.LmsHeaderAddressType;
import net.teltavia.mesh_sig_plugin.lgs.constants.lms.LmsHeaderMsgType;

public class TeltaviaCommandManager {
    public TeltaviaCommandManager() { }

    /**
     * Builds an acknowledged command over a direct connection with a local address; id stays 0 and
     * encryption stays null because the short constructor is used.
     */
    public TeltaviaCommand createDefaultCommand(String address, TeltaviaCommandCallbacks commandCallbacks) {
        return new TeltaviaCommand(
                LmsHeaderMsgType.CMD_WITH_ACK,
                CoreBLETypes.CONX_MODE_DIRECT,
                LmsHeaderAddressType.LOCAL,
                address,
                commandCallbacks
        );
    }

    /**
     * The length byte 3 counts the opcode and the two parameter bytes. The parameter code is
     * written low byte first, so 0x0102 becomes 02 01.
     */
    public TeltaviaCommand getSerialParamCommandGet(String address, TeltaviaCommandCallbacks callbacks, SerialParams serialParams) {
        TeltaviaCommand command = createDefaultCommand(address, callbacks);

        ArrayList<Byte> payload = new ArrayList<>();
        payload.add((byte) 0x03);
        payload.add((byte) LmpOpcodes.LMP_COMMAND_HOST_PARAM_GET.getOpcode());
        payload.add((byte) (serialParams.getSerialParam() & 0xFF));
        payload.add((byte) ((serialParams.getSerialParam() >> 8) & 0xFF));
        command.setPayload(payload);

        return command;
    }

    /**
     * Same layout as the get command but with the set opcode and no value bytes, so the length
     * stays 3.
     */
    public TeltaviaCommand getSerialParamCommandSet(String address, TeltaviaCommandCallbacks callbacks, SerialParams serialParams) {
        TeltaviaCommand command = createDefaultCommand(address, callbacks);

        ArrayList<Byte> payload = new ArrayList<>();
        payload.add((byte) 0x03);
        payload.add((byte) LmpOpcodes.LMP_COMMAND_HOST_PARAM_SET.getOpcode());
        payload.add((byte) (serialParams.getSerialParam() & 0xFF));
        payload.add((byte) ((serialParams.getSerialParam() >> 8) & 0xFF));
        command.setPayload(payload);

        return command;
    }

    public TeltaviaCommand getSerialParamCommandSet(String address, TeltaviaCommandCallbacks callbacks, SerialParams serialParams, Integer value) {
        TeltaviaCommand command = createDefaultCommand(address, callbacks);

        ArrayList<Byte> payload = new ArrayList<>();
        // Length counts opcode, two param bytes and the value byte
        payload.add((byte) 0x04);
        payload.add((byte) LmpOpcodes.LMP_COMMAND_HOST_PARAM_SET.getOpcode());
        payload.add((byte) (serialParams.getSerialParam() & 0xFF));
        payload.add((byte) ((serialParams.getSerialParam() >> 8) & 0xFF));
        // byteValue keeps only the low eight bits, so 300 is sent as 0x2C and -1 as 0xFF; a null
        // value throws NullPointerException.
        payload.add(value.byteValue());
        command.setPayload(payload);

        return command;
    }

    public TeltaviaCommand getSerialParamCommandSet(String address, TeltaviaCommandCallbacks callbacks, SerialParams serialParams, String value) {
        TeltaviaCommand command = createDefaultCommand(address, callbacks);

        // getBytes() without a charset uses the platform default encoding, so non-ASCII text can
        // give more bytes than characters.
        byte[] valueBytes = value.getBytes();
        ArrayList<Byte> payload = new ArrayList<>();
        // The length is the value bytes plus the opcode and two parameter bytes, so "abc" gives 6;
        // beyond 252 value bytes the cast wraps the length byte.
        payload.add((byte) (valueBytes.length + 3));
        payload.add((byte) LmpOpcodes.LMP_COMMAND_HOST_PARAM_SET.getOpcode());
        payload.add((byte) (serialParams.getSerialParam() & 0xFF));
        payload.add((byte) ((serialParams.getSerialParam() >> 8) & 0xFF));
        for(byte b : valueBytes)
            payload.add(b);
        command.setPayload(payload);

        return command;
    }
}
