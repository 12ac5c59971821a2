/*
 * Builds an acknowledged vendor message with opcode 0xC9 that holds a six-byte address passed
 * through Utils.reverse. It uses the same layout as EnoceanDelete with a different opcode.
 */
package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.teltavia.mesh_sig_plugin.Utils;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.transport.VendorModelMessageAcked;

public class EnoceanGet extends VendorModelMessageAcked {
    private static final int OP_CODE = 0xC9;


    public EnoceanGet(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, byte[] macAddress) {
        super(appKey, modelIdentifier, companyIdentifier, OP_CODE, ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put(Utils.reverse(macAddress)).array());
    }

}
