// Part of the stand-in for the Nordic nRF Mesh library (not served by any registry): its own plain PDU format (no encryption, no segmentation), no part of the real library.
package no.nordicsemi.android.mesh.transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The stand-in's plain PDU: what {@code createMeshPdu} hands to {@code onMeshPduCreated} and what
 * {@code handleNotifications} takes from a device.
 *
 * <h2>Frame</h2>
 * <pre>
 * [0]      proxy PDU type: 0x00 access message, 0x02 proxy configuration message (sent to dst 0),
 *          0x03 provisioning PDU (not handled here)
 * [1..2]   src, big-endian
 * [3..4]   dst, big-endian (0 for proxy configuration)
 * [5..8]   opcode, big-endian int: 0x00008201 for the two-byte opcode 82 01, 0x00000052 for the
 *          one-byte opcode 52, the project's one-byte vendor opcode for vendor messages (0x000000E1)
 * [9..12]  model id, big-endian int: the 32-bit vendor model id (companyId &lt;&lt; 16 | model number,
 *          e.g. 0x04AA0012) for vendor messages, 0 for every SIG, config and proxy message
 * [13..]   access parameters, layouts below
 * </pre>
 * {@link #decode} returns null unless byte 0 is 0x00. With a model id other than 0 it returns a
 * {@link VendorModelMessageStatus} whatever the opcode; otherwise it returns the status class of the
 * opcode (table "Statuses"), or null for any other opcode.
 *
 * <h2>Fields</h2>
 * Parameters follow the Bluetooth Mesh Profile / Model specifications: multi-byte numbers are
 * little-endian (LE16, LE24, LE40), except the proxy filter addresses (high byte first).
 * <ul>
 * <li>modelId: a SIG model id (0..0xFFFF) is LE16; a vendor model id (above 0xFFFF) is company id
 * LE16 followed by model number LE16 (0x04AA0012 is AA 04 12 00). Statuses are told apart by their
 * length.</li>
 * <li>keyIdx+cred: LE16 = appKeyIndex (12 bits) | credentialFlag &lt;&lt; 12.</li>
 * <li>period: steps (bits 0-5) | resolution &lt;&lt; 6 (0 = 100 ms, 1 = 1 s, 2 = 10 s, 3 = 10 min).</li>
 * <li>retransmit / network transmit: count (bits 0-2) | intervalSteps &lt;&lt; 3 (5 bits).</li>
 * <li>transition: steps (bits 0-5) | resolution &lt;&lt; 6; delay: one byte.</li>
 * <li>Values wider than their field are masked to it.</li>
 * </ul>
 *
 * <h2>Requests (what the stand-in sends)</h2>
 * <pre>
 * type opcode  class                                   parameters
 * 0x00 0x8008  ConfigCompositionDataGet                page (0x00)
 * 0x00 0x800C  ConfigDefaultTtlGet                     -
 * 0x00 0x8024  ConfigNetworkTransmitSet                transmit (count | intervalSteps &lt;&lt; 3)
 * 0x00 0x0000  ConfigAppKeyAdd                         LE24 netKeyIndex | appKeyIndex &lt;&lt; 12, appKey (16)
 * 0x00 0x803D  ConfigModelAppBind                      elementAddress LE16, appKeyIndex LE16, modelId
 * 0x00 0x803F  ConfigModelAppUnbind                    elementAddress LE16, appKeyIndex LE16, modelId
 * 0x00 0x0003  ConfigModelPublicationSet               elementAddress LE16, publishAddress LE16,
 *                                                      keyIdx+cred LE16, ttl, period, retransmit,
 *                                                      modelId (the 2-argument form: all 0 but
 *                                                      elementAddress and modelId)
 * 0x00 0x801A  ConfigModelPublicationVirtualAddressSet elementAddress LE16, label UUID (16, most
 *                                                      significant byte first), keyIdx+cred LE16,
 *                                                      ttl, period, retransmit, modelId
 * 0x00 0x801B  ConfigModelSubscriptionAdd              elementAddress LE16, address LE16, modelId
 * 0x00 0x801C  ConfigModelSubscriptionDelete           elementAddress LE16, address LE16, modelId
 * 0x00 0x8049  ConfigNodeReset                         -
 * 0x00 0x8201  GenericOnOffGet                         -
 * 0x00 0x8202  GenericOnOffSet                         onOff (0/1), tid, transition, delay
 * 0x00 0x8205  GenericLevelGet                         -
 * 0x00 0x8206  GenericLevelSet                         level LE16 (signed), tid, transition, delay
 * 0x00 0x8223  GenericBatteryGet                       -
 * 0x00 0x8231  SensorGet                               propertyId LE16, or nothing for all properties
 * 0x00 0x8237  TimeGet                                 -
 * 0x00 0x005C  TimeSet                                 taiSeconds LE40, subsecond, uncertainty,
 *                                                      LE16 timeAuthority (bit 0) | (taiUtcDelta + 255) &lt;&lt; 1,
 *                                                      timeZoneOffset + 64 (15-minute steps)
 * 0x00 0x8246  SceneStore                              sceneNumber LE16
 * 0x00 0x829E  SceneDelete                             sceneNumber LE16
 * 0x00 0x8242  SceneRecall                             sceneNumber LE16, tid
 * 0x02 0x0000  ProxyConfigSetFilterType                filterType (0 inclusion list, 1 exclusion list)
 * 0x02 0x0001  ProxyConfigAddAddressToFilter           per address: high byte, low byte
 * 0x00 vendor  VendorModelMessageAcked / Unacked       the project's payload as given
 *              (model id field = the 32-bit vendor model id, e.g. ChimeSet: opcode 0xE1,
 *              model 0x04AA0020, parameters onOff, melodyId, duration, volume)
 * </pre>
 *
 * <h2>Statuses (what a device sends, what {@link #decode} builds)</h2>
 * <pre>
 * opcode  class                            parameters
 * 0x0002  ConfigCompositionDataStatus      page (0), cid LE16, pid LE16, vid LE16, crpl LE16,
 *                                          features LE16, then per element: location LE16,
 *                                          numS, numV, numS SIG model ids LE16,
 *                                          numV vendor models (company id LE16, model number LE16)
 * 0x800E  ConfigDefaultTtlStatus           ttl
 * 0x8025  ConfigNetworkTransmitStatus      transmit
 * 0x8003  ConfigAppKeyStatus               status, LE24 netKeyIndex | appKeyIndex &lt;&lt; 12
 * 0x804A  ConfigNodeResetStatus            -
 * 0x0006  ConfigHeartbeatPublicationStatus status, destination LE16, countLog, periodLog, ttl,
 *                                          features LE16, netKeyIndex LE16
 * 0x803E  ConfigModelAppStatus             status (0 = success), elementAddress LE16,
 *                                          appKeyIndex LE16, modelId
 * 0x8019  ConfigModelPublicationStatus     status, elementAddress LE16, publishAddress LE16,
 *                                          keyIdx+cred LE16, ttl, period, retransmit, modelId
 * 0x801F  ConfigModelSubscriptionStatus    status, elementAddress LE16, address LE16, modelId
 * 0x0004  HealthCurrentStatus              testId, companyId LE16, fault codes (rest)
 * 0x0005  HealthFaultStatus                testId, companyId LE16, fault codes (rest)
 * 0x005E  SceneStatus                      status, currentScene LE16 [, targetScene LE16, remainingTime]
 * 0x8245  SceneRegisterStatus              status, currentScene LE16, scene numbers LE16 (rest)
 * 0x8204  GenericOnOffStatus               present (0/1) [, target (0/1), remainingTime]
 * 0x8208  GenericLevelStatus               present LE16 (signed) [, target LE16 (signed), remainingTime]
 * 0x8224  GenericBatteryStatus             level (0-100), timeToDischarge LE24, timeToCharge LE24,
 *                                          flags (presence in bits 0-1: 0 not present,
 *                                          1 removable, 2 not removable, 3 unknown)
 * 0x005D  TimeStatus                       as TimeSet (taiSeconds 0: nothing after taiSeconds)
 * 0x0052  SensorStatus                     marshalled sensor data, repeated to the end:
 *                                          format A (2 bytes, LE16 = 0 | (length - 1) &lt;&lt; 1 | propertyId &lt;&lt; 5;
 *                                          length 1-16, propertyId below 0x800) or
 *                                          format B (3 bytes: 1 | (length - 1) &lt;&lt; 1, propertyId LE16;
 *                                          length field 0x7F = no value), then length raw value bytes
 * any     VendorModelMessageStatus         (model id field not 0) the project's layouts: getParameters()
 *                                          are the bytes after the opcode, e.g. ChimeStatus (0xE4,
 *                                          model 0x04AA0020): onOff, melodyId, duration
 * </pre>
 * Config statuses are sent from the node's primary address; every other status from the element
 * that answers (src = that element's address).
 */
public final class PlainPdu {
    static final int ACCESS = 0x00;
    static final int PROXY_CONFIGURATION = 0x02;

    private PlainPdu() {
    }

    /**
     * Frames message from src to dst, and sets its src and dst.
     */
    public static byte[] encode(int src, int dst, MeshMessage message) {
        message.src = src;
        message.dst = dst;
        byte[] parameters = message.getParameters();
        return ByteBuffer.allocate(13 + parameters.length)
                .put((byte) (dst == 0 ? PROXY_CONFIGURATION : ACCESS)).putShort((short) src).putShort((short) dst)
                .putInt(message.getOpCode()).putInt(message instanceof VendorMessage v ? v.getModelIdentifier() : 0)
                .put(parameters).array();
    }

    /**
     * The status a device sent, with src and dst set, or null for an unknown opcode or a PDU that
     * is not an access message.
     */
    public static MeshMessage decode(byte[] pdu) {
        if (pdu == null || pdu.length < 13 || pdu[0] != ACCESS)
            return null;
        ByteBuffer frame = ByteBuffer.wrap(pdu, 1, 12);
        int src = frame.getShort() & 0xFFFF;
        int dst = frame.getShort() & 0xFFFF;
        int opCode = frame.getInt();
        int modelId = frame.getInt();
        byte[] p = Arrays.copyOfRange(pdu, 13, pdu.length);
        MeshMessage message = modelId != 0 ? new VendorModelMessageStatus(src, modelId, opCode, p) : switch (opCode) {
            case ConfigCompositionDataStatus.OP_CODE -> new ConfigCompositionDataStatus(p);
            case ConfigDefaultTtlStatus.OP_CODE -> new ConfigDefaultTtlStatus(p);
            case ConfigNetworkTransmitStatus.OP_CODE -> new ConfigNetworkTransmitStatus(p);
            case ConfigAppKeyStatus.OP_CODE -> new ConfigAppKeyStatus(p);
            case ConfigNodeResetStatus.OP_CODE -> new ConfigNodeResetStatus(p);
            case ConfigHeartbeatPublicationStatus.OP_CODE -> new ConfigHeartbeatPublicationStatus(p);
            case ConfigModelAppStatus.OP_CODE -> new ConfigModelAppStatus(p);
            case ConfigModelPublicationStatus.OP_CODE -> new ConfigModelPublicationStatus(p);
            case ConfigModelSubscriptionStatus.OP_CODE -> new ConfigModelSubscriptionStatus(p);
            case HealthCurrentStatus.OP_CODE -> new HealthCurrentStatus(p);
            case HealthFaultStatus.OP_CODE -> new HealthFaultStatus(p);
            case SceneStatus.OP_CODE -> new SceneStatus(p);
            case SceneRegisterStatus.OP_CODE -> new SceneRegisterStatus(p);
            case GenericOnOffStatus.OP_CODE -> new GenericOnOffStatus(p);
            case GenericLevelStatus.OP_CODE -> new GenericLevelStatus(p);
            case GenericBatteryStatus.OP_CODE -> new GenericBatteryStatus(p);
            case TimeStatus.OP_CODE -> new TimeStatus(p);
            case SensorStatus.OP_CODE -> new SensorStatus(p);
            default -> null;
        };
        if (message != null) {
            message.src = src;
            message.dst = dst;
        }
        return message;
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static int le16(byte[] p, int offset) {
        return (p[offset] & 0xFF) | (p[offset + 1] & 0xFF) << 8;
    }

    /**
     * head followed by the model id field (2 bytes SIG, 4 bytes vendor).
     */
    static byte[] withModelId(byte[] head, int modelId) {
        boolean vendor = (modelId & 0xFFFF0000) != 0;
        ByteBuffer b = le(head.length + (vendor ? 4 : 2)).put(head);
        if (vendor)
            b.putShort((short) (modelId >>> 16));
        return b.putShort((short) modelId).array();
    }

    /**
     * The model id field that ends p at offset, as the 16-bit SIG id or the 32-bit vendor id.
     */
    static int modelId(byte[] p, int offset) {
        return p.length - offset >= 4 ? le16(p, offset) << 16 | le16(p, offset + 2) : le16(p, offset);
    }
}
