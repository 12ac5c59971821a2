/*
 * Builds acknowledged vendor messages with opcode 0xE7 whose parameters are one to three single
 * bytes. The bytes are a request type, then optionally an id, then optionally a sub-index. The
 * GET_TYPE values 0 to 4 share their values and suffixes with the first five STATUS_TYPE constants
 * in AdvSchedulerStatus.
 */
package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.transport.VendorModelMessageAcked;

public class AdvSchedulerGet extends VendorModelMessageAcked {

    private static final int OP_CODE = 0xE7;

    /**
     * Values written as the first parameter byte to select what the request asks for.
     */
    public static final int GET_TYPE_NB_PROGRAM = 0;
    public static final int GET_TYPE_NB_REGISTER = 1;
    public static final int GET_TYPE_REGISTER = 2;
    public static final int GET_TYPE_PROGRAM_NAME = 3;
    public static final int GET_TYPE_PROGRAM_DEFAULT_TEMPERATURE = 4;

    public AdvSchedulerGet(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, int getType) {
        super(appKey, modelIdentifier, companyIdentifier, OP_CODE, ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte)(getType & 0xFF)).array());
    }
    /**
     * Each int is cut to its low byte, so an id of 300 goes out as 0x2C; the byte order setting
     * has no effect because only single bytes are put.
     */
    public AdvSchedulerGet(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, int getType, int id) {
        super(appKey, modelIdentifier, companyIdentifier, OP_CODE, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte)(getType & 0xFF)).put((byte)(id & 0xFF)).array());
    }
    public AdvSchedulerGet(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, int getType, int id, int subIndex) {
        super(appKey, modelIdentifier, companyIdentifier, OP_CODE, ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte)(getType & 0xFF)).put((byte)(id & 0xFF)).put((byte)(subIndex & 0xFF)).array());
    }
}
