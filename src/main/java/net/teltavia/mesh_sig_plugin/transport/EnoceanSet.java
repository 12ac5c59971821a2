/*
 * Builds an acknowledged vendor message with opcode 0xC8. Its payload is the address after
 * Utils.reverse, then the security key, then the binding.
 */
package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.teltavia.mesh_sig_plugin.Utils;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.transport.VendorModelMessageAcked;

public class EnoceanSet extends VendorModelMessageAcked {

    private static final int OP_CODE = 0xC8;

    public EnoceanSet(ApplicationKey appKey, int modelIdentifier, int companyIdentifier, byte[] macAddress, byte[] securityKey, byte[] binding) {
        // The buffer reserves 22 bytes for the first two parts, which a six-byte address and a
        // 16-byte key fill exactly. Larger inputs overflow the buffer; smaller ones shift the
        // binding forward and leave zeros at the end.
        super(appKey, modelIdentifier, companyIdentifier, OP_CODE, ByteBuffer.allocate(22+binding.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(Utils.reverse(macAddress)).put(securityKey).put(binding).array());
    }

}
