// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

public class ConfigModelAppUnbind extends ConfigMessage {
    private final int elementAddress;
    private final int modelIdentifier;
    private final int appKeyIndex;

    public ConfigModelAppUnbind(int elementAddress, int modelIdentifier, int appKeyIndex) {
        super(0x803F, PlainPdu.withModelId(PlainPdu.le(4).putShort((short) elementAddress).putShort((short) appKeyIndex).array(), modelIdentifier));
        this.elementAddress = elementAddress;
        this.modelIdentifier = modelIdentifier;
        this.appKeyIndex = appKeyIndex;
    }

    public int getElementAddress() {
        return elementAddress;
    }

    public int getModelIdentifier() {
        return modelIdentifier;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }
}
