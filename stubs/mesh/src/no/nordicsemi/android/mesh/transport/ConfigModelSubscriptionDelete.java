// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

public class ConfigModelSubscriptionDelete extends ConfigMessage {

    public ConfigModelSubscriptionDelete(int elementAddress, int subscriptionAddress, int modelIdentifier) {
        super(0x801C, PlainPdu.withModelId(PlainPdu.le(4).putShort((short) elementAddress).putShort((short) subscriptionAddress).array(), modelIdentifier));
    }
}
