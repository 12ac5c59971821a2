/*
 * Splits a status message into a one-byte result and three fields. The fields are a six-byte
 * address at offsets 1 to 6 that is passed through Utils.reverse, a 16-byte key at 7 to 22, and a
 * four-byte binding at 23 to 26.
 */
package net.teltavia.mesh_sig_plugin.transport;

import java.util.Arrays;

import net.teltavia.mesh_sig_plugin.Utils;

import no.nordicsemi.android.mesh.transport.VendorModelMessageStatus;

public class EnoceanGetStatus {

    public static final int OP_CODE = 0xCD;
    public static final int ENOCEAN_STATUS_SET_SUCCESS = 0x00;

    private byte status;
    private byte[] macAddress;
    private byte[] securityKey;
    private byte[] binding;


    public EnoceanGetStatus(VendorModelMessageStatus status) {
        this.status = status.getParameters()[0];

        // Arrays.copyOfRange pads with zeros past the end of the message but throws if a start
        // offset is beyond it. A message therefore needs at least 23 bytes; a 25-byte one gives a
        // binding of two data bytes followed by two zeros.
        this.macAddress = Utils.reverse(Arrays.copyOfRange(status.getParameters(), 1, 6+1));
        this.securityKey = Arrays.copyOfRange(status.getParameters(), 7, 16+7);
        this.binding = Arrays.copyOfRange(status.getParameters(), 23, 4+23);
    }

    public byte[] getBinding() {
        return binding;
    }

    public byte[] getMacAddress() {
        return macAddress;
    }

    public byte[] getSecurityKey() {
        return securityKey;
    }

    public byte getStatus() {
        return status;
    }
}
