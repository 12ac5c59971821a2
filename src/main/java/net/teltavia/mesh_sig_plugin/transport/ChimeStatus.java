/*
 * Reads the first three parameter bytes of a status message as on/off, melody id and duration, in
 * that order. Any further bytes are ignored, and fewer than three make the constructor throw.
 */
package net.teltavia.mesh_sig_plugin.transport;

import no.nordicsemi.android.mesh.transport.VendorModelMessageStatus;

public class ChimeStatus {
    public static final int OP_CODE = 0xE4;

    private byte presentOnOff;
    private byte melodyId;
    private byte duration;

    public ChimeStatus(VendorModelMessageStatus status) {
        this.presentOnOff = status.getParameters()[0];
        this.melodyId = status.getParameters()[1];
        this.duration = status.getParameters()[2];
    }

    public byte getDuration() {
        return duration;
    }

    public byte getMelodyId() {
        return melodyId;
    }

    public byte getPresentOnOff() {
        return presentOnOff;
    }
}
