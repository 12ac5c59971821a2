/*
 * Keeps only the first parameter byte of a status message as its result code, which can be
 * compared with ENOCEAN_STATUS_SET_SUCCESS (0x00).
 */
package net.teltavia.mesh_sig_plugin.transport;

import no.nordicsemi.android.mesh.transport.VendorModelMessageStatus;

public class EnoceanDeleteStatus {
    public static final int OP_CODE = 0xCE;
    public static final int ENOCEAN_STATUS_SET_SUCCESS = 0x00;

    private byte status;


    public EnoceanDeleteStatus(VendorModelMessageStatus status) {
        this.status = status.getParameters()[0];   
    }

    public byte getStatus() {
        return status;
    }


}
