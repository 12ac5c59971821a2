/*
 * Keeps only the first payload byte, signed, as the present mode; any further bytes are ignored.
 */
package net.teltavia.mesh_sig_plugin.transport;

import no.nordicsemi.android.mesh.transport.VendorModelMessageStatus;

public class VentilationStatus {

    public static final int OP_CODE = 0xE0;

    private byte presentMode;

    public VentilationStatus(VendorModelMessageStatus status) {
        this.presentMode = status.getParameters()[0];
    }

    public byte getPresentMode() {
        return presentMode;
    }

}
