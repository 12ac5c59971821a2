// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Sets a model's publication to the virtual address of labelUuid.
 */
public class ConfigModelPublicationVirtualAddressSet extends ConfigMessage {

    public ConfigModelPublicationVirtualAddressSet(int elementAddress, UUID labelUuid, int appKeyIndex, boolean credentialFlag, int publishTtl,
                                                   int publicationSteps, int publicationResolution, int retransmitCount, int retransmitIntervalSteps, int modelIdentifier) {
        super(0x801A, PlainPdu.withModelId(PlainPdu.le(23).putShort((short) elementAddress)
                .put(ByteBuffer.allocate(16).putLong(labelUuid.getMostSignificantBits()).putLong(labelUuid.getLeastSignificantBits()).array())
                .putShort((short) ((appKeyIndex & 0xFFF) | (credentialFlag ? 1 << 12 : 0))).put((byte) publishTtl)
                .put((byte) ((publicationSteps & 0x3F) | (publicationResolution & 0x03) << 6))
                .put((byte) ((retransmitCount & 0x07) | (retransmitIntervalSteps & 0x1F) << 3)).array(), modelIdentifier));
    }
}
