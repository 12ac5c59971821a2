/*
 * Builds an acknowledged vendor message with opcode 0xCA whose six-byte payload is the result of
 * Utils.reverse applied to the given address.
 */
package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.teltavia.mesh_sig_plugin.Utils;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.transport.VendorModelMessageAcked;

public class EnoceanDelete extends VendorModelMessageAcked {
    private static final int OP_CODE = 0xCA;


    public EnoceanDelete(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, byte[] macAddress) {
        // If that result is longer than six bytes, put throws BufferOverflowException; if it is
        // shorter, the trailing bytes stay zero.
        super(appKey, modelIdentifier, companyIdentifier, OP_CODE, ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put(Utils.reverse(macAddress)).array());
    }

}
