// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

/**
 * Base of the configuration requests (sent with the device key, so no app key).
 */
public abstract class ConfigMessage extends MeshMessage {

    ConfigMessage(int opCode, byte[] parameters) {
        super(null, opCode, parameters);
    }
}
