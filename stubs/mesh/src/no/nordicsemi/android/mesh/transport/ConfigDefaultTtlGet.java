// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

public class ConfigDefaultTtlGet extends ConfigMessage {

    public ConfigDefaultTtlGet() {
        super(0x800C, new byte[0]);
    }
}
