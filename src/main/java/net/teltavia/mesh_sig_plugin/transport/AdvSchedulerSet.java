/*
 * Builds acknowledged vendor messages with opcode 0xE5 that change scheduler data. The first byte
 * selects the operation (SET_TYPE 0 to 5), the second is an id, and up to two more bytes and a
 * trailing name payload may follow. Callers pick the overload by how many fields the operation
 * needs. Each int is reduced to its low byte before being written.
 */
package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import net.teltavia.mesh_sig_plugin.Utils;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.transport.VendorModelMessageAcked;

public class AdvSchedulerSet extends VendorModelMessageAcked {

    private static final int OP_CODE = 0xE5;

    public static final int SET_TYPE_ADD_REGISTER = 0;
    public static final int SET_TYPE_ADD_PROGRAM_NAME = 1;
    public static final int SET_TYPE_SET_PROGRAM_DEFAULT_TEMPERATURE = 2;
    public static final int SET_TYPE_REMOVE_PROGRAM = 3;
    public static final int SET_TYPE_REMOVE_REGISTER = 4;
    public static final int SET_TYPE_REMOVE_ALL_PROGRAMS = 5;
    /**
     * Two bytes, type then id; for example setType 3 with id 7 gives 03 07.
     */
    public AdvSchedulerSet(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, int setType, int id) {
        super(appKey, modelIdentifier, companyIdentifier, OP_CODE, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte)(setType & 0xFF)).put((byte)(id & 0xFF)).array());
    }

    public AdvSchedulerSet(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, int setType, int id, int scheduledOn) {
        super(appKey, modelIdentifier, companyIdentifier, OP_CODE, ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte)(setType & 0xFF)).put((byte)(id & 0xFF)).put((byte)(scheduledOn & 0xFF)).array());
    }
    /**
     * Four bytes in the order type, id, on value, off value.
     */
    public AdvSchedulerSet(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, int setType, int id, int scheduleOn, int scheduleOff) {
        super(appKey, modelIdentifier, companyIdentifier, OP_CODE, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte)(setType & 0xFF)).put((byte)(id & 0xFF)).put((byte)(scheduleOn & 0xFF)).put((byte)(scheduleOff & 0xFF)).array());
    }

    /**
     * The buffer holds the four header bytes plus one byte per list element. If
     * Utils.integerListToByteArray returns more bytes than that, ByteBuffer.put throws
     * BufferOverflowException; if it returns fewer, the tail stays zero.
     */
    public AdvSchedulerSet(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, int setType, int id, int scheduledOn, int scheduledOff, ArrayList<Integer> programNameArray) {
        super(appKey, modelIdentifier, companyIdentifier, OP_CODE, ByteBuffer.allocate(4 + programNameArray.size()).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte)(setType & 0xFF)).put((byte)(id & 0xFF)).put((byte)(scheduledOn & 0xFF)).put((byte)(scheduledOff & 0xFF)).put(Utils.integerListToByteArray(programNameArray)).array());
    }

}
