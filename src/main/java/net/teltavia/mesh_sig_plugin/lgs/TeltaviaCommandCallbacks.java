/*
 * Declares the two outcomes of a command acknowledgement: an error object, or the received
 * FrameObject.
 */
package net.teltavia.mesh_sig_plugin.lgs;

public interface TeltaviaCommandCallbacks {
    void fAckError(Object error);
    void fAckSuccess(FrameObject frame);
}
