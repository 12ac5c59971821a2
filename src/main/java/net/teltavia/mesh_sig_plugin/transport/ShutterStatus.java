/*
 * Reads a shutter status payload as four single bytes: present position, present angle, target
 * position and target angle, in that order. Bytes stay signed, so a raw 0xC8 reads back as -56; a
 * payload shorter than four bytes makes the constructor throw.
 */
package net.teltavia.mesh_sig_plugin.transport;

import no.nordicsemi.android.mesh.transport.VendorModelMessageStatus;

public class ShutterStatus {

    public static final int OP_CODE = 0xD3;

    private byte presentPosition;
    private byte presentAngle;
    private byte targetPosition;
    private byte targetAngle;

    public ShutterStatus(VendorModelMessageStatus status) {
        presentPosition = status.getParameters()[0];
        presentAngle = status.getParameters()[1];
        targetPosition = status.getParameters()[2];
        targetAngle = status.getParameters()[3];
    }

    public byte getPresentAngle() {
        return presentAngle;
    }

    public byte getPresentPosition() {
        return presentPosition;
    }

    public byte getTargetAngle() {
        return targetAngle;
    }

    public byte getTargetPosition() {
        return targetPosition;
    }

}
