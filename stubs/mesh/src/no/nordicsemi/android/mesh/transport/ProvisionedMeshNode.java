// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh.transport;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node of the network: a provisioned device, or a provisioner (then its UUID is the
 * provisioner's UUID).
 */
public class ProvisionedMeshNode {

    private final String uuid;
    private final int unicastAddress;
    private String nodeName;
    /**
     * Only setSequenceNumber changes this value in this stub; PlainPdu.encode leaves it unchanged.
     * The library instead advances the sending node's sequence number for each PDU it sends, as
     * mesh replay protection requires.
     */
    private int sequenceNumber;
    private final Map<Integer, Element> elements = new LinkedHashMap<>();

    public ProvisionedMeshNode(String uuid, int unicastAddress) {
        this.uuid = uuid;
        this.unicastAddress = unicastAddress;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Address of the primary element.
     */
    public int getUnicastAddress() {
        return unicastAddress;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Elements keyed by element address; a live map.
     */
    public Map<Integer, Element> getElements() {
        return elements;
    }
}
