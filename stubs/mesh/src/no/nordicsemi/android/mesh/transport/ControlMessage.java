// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

/**
 * Transport control message (block acknowledgements). The plain stand-in never segments, so none
 * is ever built.
 */
public class ControlMessage {
}
