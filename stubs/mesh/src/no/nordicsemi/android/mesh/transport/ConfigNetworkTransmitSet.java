// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

public class ConfigNetworkTransmitSet extends ConfigMessage {

    public ConfigNetworkTransmitSet(int count, int intervalSteps) {
        super(0x8024, new byte[]{(byte) ((count & 0x07) | (intervalSteps & 0x1F) << 3)});
    }
}
