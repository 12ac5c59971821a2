// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

/**
 * Sets (or, in the 2-argument form, clears) a model's publication.
 */
public class ConfigModelPublicationSet extends ConfigMessage {

    public ConfigModelPublicationSet(int elementAddress, int publishAddress, int appKeyIndex, boolean credentialFlag, int publishTtl,
                                     int publicationSteps, int publicationResolution, int retransmitCount, int retransmitIntervalSteps, int modelIdentifier) {
        super(0x0003, PlainPdu.withModelId(PlainPdu.le(9).putShort((short) elementAddress).putShort((short) publishAddress)
                .putShort((short) ((appKeyIndex & 0xFFF) | (credentialFlag ? 1 << 12 : 0))).put((byte) publishTtl)
                .put((byte) ((publicationSteps & 0x3F) | (publicationResolution & 0x03) << 6))
                .put((byte) ((retransmitCount & 0x07) | (retransmitIntervalSteps & 0x1F) << 3)).array(), modelIdentifier));
    }

    public ConfigModelPublicationSet(int elementAddress, int modelIdentifier) {
        this(elementAddress, 0, 0, false, 0, 0, 0, 0, 0, modelIdentifier);
    }
}
