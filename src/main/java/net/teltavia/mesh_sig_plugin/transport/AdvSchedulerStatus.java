/*
 * Decodes the parameters of a scheduler status message into fields. Bytes 0 to 3 are always read
 * as data type, status, program id and register id. The remainder is copied into one of four
 * arrays chosen by the data type. Arrays that are not chosen stay null (programIds, registerIds)
 * or zero-filled (regData, progName). Getters hand back the stored arrays themselves, so changes
 * made through them affect this object.
 */
package net.teltavia.mesh_sig_plugin.transport;

import no.nordicsemi.android.mesh.transport.VendorModelMessageStatus;

public class AdvSchedulerStatus {
    public static final int OP_CODE = 0xE8;

    /**
     * Values 0x00 to 0x04 match the GET_TYPE constants of AdvSchedulerGet with the same suffix,
     * and 0x05 to 0x0A are the matching SET_TYPE values of AdvSchedulerSet plus five.
     */
    public static final int STATUS_TYPE_NB_PROGRAM = 0x00;
    public static final int STATUS_TYPE_NB_REGISTER = 0x01;
    public static final int STATUS_TYPE_REGISTER = 0x02;
    public static final int STATUS_TYPE_PROGRAM_NAME = 0x03;
    public static final int STATUS_TYPE_PROGRAM_DEFAULT_TEMPERATURE = 0x04;
    public static final int STATUS_TYPE_ADD_REGISTER = 0x05;
    public static final int STATUS_TYPE_ADD_PROGRAM_NAME = 0x06;
    public static final int STATUS_TYPE_SET_PROGRAM_DEFAULT_TEMPERATURE = 0x07;
    public static final int STATUS_TYPE_REMOVE_PROGRAM = 0x08;
    public static final int STATUS_TYPE_REMOVE_REGISTER = 0x09;
    public static final int STATUS_TYPE_REMOVE_ALL_PROGRAMS = 0x0A;

    private byte dataType;
    private byte status;
    private byte progId;
    private byte regId;
    /**
     * Fixed-size buffers: shorter payloads leave trailing zeros, and longer ones are truncated to
     * 15 or 32 bytes.
     */
    private byte[] regData = new byte[15];
    private byte[] progName = new byte[32];
    private byte[] registerIds;
    private byte[] programIds;


    /**
     * A parameter array shorter than four bytes makes one of the header reads throw
     * ArrayIndexOutOfBoundsException.
     */
    public AdvSchedulerStatus(VendorModelMessageStatus status) {
        this.dataType = status.getParameters()[0];
        this.status = status.getParameters()[1];
        this.progId = status.getParameters()[2];
        this.regId = status.getParameters()[3];

        switch (dataType){
            case STATUS_TYPE_NB_PROGRAM:
                // The id lists take every byte after the four-byte header and are sized exactly,
                // so a four-byte message gives an empty array.
                programIds = new byte[status.getParameters().length - 4];
                System.arraycopy(status.getParameters(), 4, programIds, 0, status.getParameters().length-4);
                break;
            case STATUS_TYPE_NB_REGISTER:
                registerIds = new byte[status.getParameters().length - 4];
                System.arraycopy(status.getParameters(), 4, registerIds, 0, status.getParameters().length-4);
                break;
            case STATUS_TYPE_REGISTER:
            case STATUS_TYPE_PROGRAM_DEFAULT_TEMPERATURE:
            case STATUS_TYPE_ADD_REGISTER:
            case STATUS_TYPE_SET_PROGRAM_DEFAULT_TEMPERATURE:
                // For example, a ten-byte message of type 0x02 fills regData[0..5] and leaves the
                // rest zero, while a twenty-byte one copies only the first 15 payload bytes.
                System.arraycopy(status.getParameters(), 4, regData, 0, Math.min(status.getParameters().length-4, regData.length));
                break;
            case STATUS_TYPE_PROGRAM_NAME:
            case STATUS_TYPE_ADD_PROGRAM_NAME:
                System.arraycopy(status.getParameters(), 4, progName, 0, Math.min(status.getParameters().length-4, progName.length));
                break;
            // Removal replies keep only the header fields, and unknown types are handled the same
            // way, leaving every array untouched.
            case STATUS_TYPE_REMOVE_PROGRAM:
            case STATUS_TYPE_REMOVE_REGISTER:
            case STATUS_TYPE_REMOVE_ALL_PROGRAMS:
                break;
            default:
                break;
        }

    }

    public byte getDataType() {
        return dataType;
    }

    public byte getProgId() {
        return progId;
    }

    public byte[] getProgName() {
        return progName;
    }

    public byte[] getProgramIds() {
        return programIds;
    }

    public byte[] getRegData() {
        return regData;
    }

    public byte getRegId() {
        return regId;
    }

    public byte[] getRegisterIds() {
        return registerIds;
    }

    public byte getStatus() {
        return status;
    }

    public void setProgId(byte progId) {
        this.progId = progId;
    }

    public void setProgName(byte[] progName) {
        this.progName = progName;
    }

    public void setRegId(byte regId) {
        this.regId = regId;
    }

    public void setStatus(byte status) {
        this.status = status;
    }
}
