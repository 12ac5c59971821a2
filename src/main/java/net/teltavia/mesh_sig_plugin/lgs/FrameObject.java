/*
 * Holds one frame received over BLE as a set of header fields plus a raw payload, which
 * ParsingService.parseLmsFrame fills field by field through the setters. isShortFrame tells
 * whether the frame carries sequence fields. compareTo orders frames by sequence index, so a list
 * of parts can be sorted. parsePayload splits the payload into length-prefixed key/value records.
 * The fields are public as well as exposed through accessors, so direct access and the setters
 * change the same state.
 */
package net.teltavia.mesh_sig_plugin.lgs;

import java.util.HashMap;

import net.teltavia.mesh_sig_plugin.Utils;
import net.teltavia.mesh_sig_plugin.lgs.constants.lms.LmsHeaderFrameType;

/**
 * FrameObject represents general frame packet structure like header, payload etc
 */

public class FrameObject implements Comparable<FrameObject> {
    /**
     * Header values are stored as shorts, and any field the parser never sets stays 0, as seqIdx
     * and seqTot do for short frames.
     */
    public short connected;
    public short encryption;
    public short frameType;
    public short id;
    public short moduleType;
    public short msgType;
    /**
     * Must be set before parsePayload is called, because that method reads its length directly.
     */
    public byte[] payload;
    public short registered;
    public short role;
    public short seqIdx;
    public short seqTot;
    /**
     * Set only for local and LMP frames; for MAC frames and other types it stays null.
     */
    public String srcAddress;

    public short getConnected() {
        return connected;
    }

    public short getEncryption() {
        return encryption;
    }

    public short getFrameType() {
        return frameType;
    }

    public short getId() {
        return id;
    }

    public short getModuleType() {
        return moduleType;
    }

    public short getMsgType() {
        return msgType;
    }

    public byte[] getPayload() {
        return payload;
    }

    public short getRegistered() {
        return registered;
    }

    public short getRole() {
        return role;
    }

    public short getSeqIdx() {
        return seqIdx;
    }

    public short getSeqTot() {
        return seqTot;
    }

    public String getSrcAddress() {
        return srcAddress;
    }

    /**
     * True for the three short frame types; the parser reads seqIdx and seqTot only when this is
     * false.
     */
    public boolean isShortFrame() {
        return this.frameType == LmsHeaderFrameType.LOCAL_SHORT_FRAME.getFrameType()
                || this.frameType == LmsHeaderFrameType.MAC_SHORT_FRAME.getFrameType()
                || this.frameType == LmsHeaderFrameType.LMP_SHORT_FRAME.getFrameType();
    }

    /**
     * Walks the payload as records made of a length byte, a key byte and value bytes. The length
     * counts the key and the value, and the next record starts 1 + length bytes later. For
     * example, payload 03 0A 11 22 gives len 3 and key 0x0A with the bytes after it, then i
     * becomes 4 and the loop ends. A zero length, or a record reaching past the last byte, stops
     * the walk and drops the rest. A repeated key overwrites the earlier entry.
     */
    public HashMap<Integer, byte[]> parsePayload() {
        HashMap<Integer, byte[]> result = new HashMap<>();
        for(int i  = 0; i < this.payload.length; ) {
            // Masking makes lengths 0x80 to 0xFF read as 128 to 255 instead of negative.
            int len = this.payload[i] & 0xFF;
            if(len == 0 || i + len >= this.payload.length) {
                break;
            } else {
                result.put(this.payload[i+1]  & 0xFF, Utils.subArrayOfByte(this.payload, i+2, i + len));
                i += (1 + len);
            }
        }
        return result;
    }

    public void setConnected(short connected) {
        this.connected = connected;
    }

    public void setEncryption(short encryption) {
        this.encryption = encryption;
    }

    public void setFrameType(short frameType) {
        this.frameType = frameType;
    }

    public void setId(short id) {
        this.id = id;
    }

    public void setModuleType(short moduleType) {
        this.moduleType = moduleType;
    }

    public void setMsgType(short msgType) {
        this.msgType = msgType;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setRegistered(short registered) {
        this.registered = registered;
    }

    public void setRole(short role) {
        this.role = role;
    }

    public void setSeqIdx(short seqIdx) {
        this.seqIdx = seqIdx;
    }

    public void setSeqTot(short seqTot) {
        this.seqTot = seqTot;
    }

    public void setSrcAddress(String srcAddress) {
        this.srcAddress = srcAddress;
    }

    /**
     * Subtracting two shorts cannot overflow an int, so the sign always follows the order of
     * seqIdx, and frames with equal seqIdx compare as 0.
     */
    @Override
    public int compareTo(FrameObject o) {
        return this.getSeqIdx() - o.getSeqIdx();
    }
}
