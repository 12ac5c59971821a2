// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

/**
 * Status whose content the project does not read (layout in {@link PlainPdu}).
 */
public class ConfigNetworkTransmitStatus extends MeshMessage {
    static final int OP_CODE = 0x8025;

    ConfigNetworkTransmitStatus(byte[] parameters) {
        super(null, OP_CODE, parameters);
    }
}
