/*
 * Decodes a heater status payload into mode, status, remaining time and regulation fields, or
 * rebuilds those fields from a key-value map. The payload length picks the layout. At 2 or 7
 * bytes, byte 1 is a status byte, and a 7-byte payload also carries regulation data and marks the
 * reading as thermostat. Other lengths carry remaining time and regulation at later offsets.
 * Fields absent from a layout stay zero or false.
 */
package net.teltavia.mesh_sig_plugin.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import no.nordicsemi.android.mesh.transport.VendorModelMessageStatus;

public class HeaterStatus {

    public static final int OP_CODE = 0xDC;

    private byte presentMode;
    private byte status;
    private int remainingTime;
    private byte regType;
    private int regValue;

    //for thermostat
    private boolean isStatusForThermostat = false;

    public HeaterStatus(VendorModelMessageStatus status) {
        this.presentMode = status.getParameters()[0];
        // Lengths 2 and 7 share byte 1 as status; on this path remainingTime stays 0.
        if (status.getParameters().length == 2 || status.getParameters().length == 7) {
            //7 - thermostat
            this.status = status.getParameters()[1];
            if (status.getParameters().length == 7) {
                regType = status.getParameters()[2];
                regValue = ByteBuffer.wrap(new byte[]{status.getParameters()[3], status.getParameters()[4], status.getParameters()[5], status.getParameters()[6]}).order(ByteOrder.LITTLE_ENDIAN).getInt();
                isStatusForThermostat = true;
            }
        } else {
            if (status.getParameters().length > 1) {
                // Bytes 1 and 2 are read as a signed little-endian short, so 34 12 gives 0x1234
                // but 00 80 gives -32768.
                remainingTime = ByteBuffer.wrap(new byte[]{status.getParameters()[1], status.getParameters()[2]}).order(ByteOrder.LITTLE_ENDIAN).getShort();
            }

            if (status.getParameters().length > 3) {
                regType = status.getParameters()[3];
            }

            if (status.getParameters().length > 7) {
                // Only payloads of 8 or more bytes get here; the value sits at bytes 4 to 7, one
                // byte later than in the 7-byte layout.
                regValue = ByteBuffer.wrap(new byte[]{status.getParameters()[4], status.getParameters()[5], status.getParameters()[6], status.getParameters()[7]}).order(ByteOrder.LITTLE_ENDIAN).getInt();
            }
        }
    }

    public byte getPresentMode() {
        return presentMode;
    }

    public byte getRegType() {
        return regType;
    }

    public int getRegValue() {
        return regValue;
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    public byte getStatus() {
        return status;
    }

    public boolean isForThermostat(){ return isStatusForThermostat; }

    public HeaterStatus(HashMap<String, Object> params) {
        this.presentMode = (Byte)params.get("presentMode");
        this.remainingTime = (int)params.get("remainingTime");
        this.regType = ((Integer)params.get("regType")).byteValue();
        this.regValue = (int)params.get("regValue");
    }
}
