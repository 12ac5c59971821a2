// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

public class ConfigNodeReset extends ConfigMessage {

    public ConfigNodeReset() {
        super(0x8049, new byte[0]);
    }
}
