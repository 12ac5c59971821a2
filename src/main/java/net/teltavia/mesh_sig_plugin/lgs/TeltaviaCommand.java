/*
 * Describes one outgoing command: the LMS header choices (message type, encryption, connection
 * type, address type and address), an id, a byte payload and the listener to notify about the
 * acknowledgement. The class implements TeltaviaCommandCallbacks itself and forwards each result
 * to the listener it holds, so code handling acks can call the command directly.
 * TeltaviaCommandManager builds instances with the short constructor and sets the payload
 * afterwards.
 */
package net.teltavia.mesh_sig_plugin.lgs;

import java.util.ArrayList;

import net.teltavia.mesh_sig_plugin.lgs.constants.lms.LmsHeaderAddressType;
import net.teltavia.mesh_sig_plugin.lgs.constants.lms.LmsHeaderEncryption;
import net.teltavia.mesh_sig_plugin.lgs.constants.lms.LmsHeaderMsgType;

public class TeltaviaCommand implements TeltaviaCommandCallbacks {
    /**
     * Starts false, and only acknowledge() changes it, to true; nothing resets it.
     */
    private boolean acknowledged = false;
    private int id;
    private LmsHeaderAddressType addressType;
    private LmsHeaderEncryption encryption;
    private short connectionType;
    private String address;
    private TeltaviaCommandCallbacks callbacks;
    private ArrayList<Byte> payload;
    private LmsHeaderMsgType msgType;

    /**
     * Sets every field; acknowledged still starts false.
     */
    public TeltaviaCommand(int id, LmsHeaderMsgType msgType, LmsHeaderEncryption encryption, short connectionType, LmsHeaderAddressType addressType, String address, TeltaviaCommandCallbacks callbacks, ArrayList<Byte> payload) {
        this.id = id;
        this.msgType = msgType;
        this.encryption = encryption;
        this.connectionType = connectionType;
        this.addressType = addressType;
        this.address = address;
        this.callbacks = callbacks;
        this.payload = payload;
    }

    /**
     * Leaves id at 0 and encryption and payload null, so getPayload returns null until setPayload
     * is called.
     */
    public TeltaviaCommand(LmsHeaderMsgType msgType, short connectionType, LmsHeaderAddressType addressType, String address, TeltaviaCommandCallbacks callbacks) {
        this.msgType = msgType;
        this.connectionType = connectionType;
        this.addressType = addressType;
        this.address = address;
        this.callbacks = callbacks;
    }

    public void acknowledge() {
        acknowledged = true;
    }

    /**
     * Forwards to the held listener; with no listener the error is dropped silently.
     */
    @Override
    public void fAckError(Object error) {
        if(this.callbacks != null) {
            this.callbacks.fAckError(error);
        }
    }

    /**
     * Forwards a successful ack the same way; it does not set acknowledged, which only
     * acknowledge() does.
     */
    @Override
    public void fAckSuccess(FrameObject frame) {
        if(this.callbacks != null) {
            this.callbacks.fAckSuccess(frame);
        }
    }

    public String getAddress() {
        return address;
    }

    public LmsHeaderAddressType getAddressType() {
        return addressType;
    }

    public TeltaviaCommandCallbacks getCallbacks() {
        return callbacks;
    }

    public short getConnectionType() {
        return connectionType;
    }

    public LmsHeaderEncryption getEncryption() {
        return encryption;
    }

    public int getId() {
        return id;
    }

    public LmsHeaderMsgType getMsgType() {
        return msgType;
    }

    /**
     * Returns the held list itself, so changes made by the caller alter this command's payload.
     */
    public ArrayList<Byte> getPayload() {
        return payload;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressType(LmsHeaderAddressType addressType) {
        this.addressType = addressType;
    }

    public void setCallbacks(TeltaviaCommandCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setConnectionType(short connectionType) {
        this.connectionType = connectionType;
    }

    public void setEncryption(LmsHeaderEncryption encryption) {
        this.encryption = encryption;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsgType(LmsHeaderMsgType msgType) {
        this.msgType = msgType;
    }

    public void setPayload(ArrayList<Byte> payload) {
        this.payload = payload;
    }
}
