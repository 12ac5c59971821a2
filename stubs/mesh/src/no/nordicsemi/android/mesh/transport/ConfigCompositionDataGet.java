// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

/**
 * Asks for composition data page 0.
 */
public class ConfigCompositionDataGet extends ConfigMessage {

    public ConfigCompositionDataGet() {
        super(0x8008, new byte[]{0});
    }
}
