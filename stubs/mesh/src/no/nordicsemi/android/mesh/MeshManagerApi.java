// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import no.nordicsemi.android.mesh.provisionerstates.ProvisioningCapabilities;
import no.nordicsemi.android.mesh.provisionerstates.ProvisioningState;
import no.nordicsemi.android.mesh.provisionerstates.UnprovisionedMeshNode;
import no.nordicsemi.android.mesh.transport.ConfigCompositionDataStatus;
import no.nordicsemi.android.mesh.transport.ConfigModelAppBind;
import no.nordicsemi.android.mesh.transport.ConfigModelAppStatus;
import no.nordicsemi.android.mesh.transport.ConfigModelAppUnbind;
import no.nordicsemi.android.mesh.transport.Element;
import no.nordicsemi.android.mesh.transport.MeshMessage;
import no.nordicsemi.android.mesh.transport.MeshModel;
import no.nordicsemi.android.mesh.transport.PlainPdu;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

/**
 * Entry point of the stand-in: a plain mesh stack with no cryptography and no segmentation. All
 * callbacks are made synchronously on the calling thread.
 *
 * <p><b>Storage.</b> The current network is kept in memory and also written, in the JSON form of
 * {@link #exportMeshNetwork()}, to {@code mesh_network_store.json} in the context's files
 * directory on every load, create, reset, import and export, so that a new MeshManagerApi on the
 * same context loads it again. A missing store gives a new network.
 *
 * <p><b>Provisioning PDUs</b> (sent with MeshManagerCallbacks.sendProvisioningPdu, received through
 * handleNotifications). Byte 0 is 0x03 (proxy PDU type "provisioning"), byte 1 the provisioning
 * PDU type; multi-byte numbers are big-endian:
 * <ul>
 * <li>0x00 invite, to the device: [attention duration (1 byte)]</li>
 * <li>0x01 capabilities, from the device: [number of elements (1 byte), anything after is ignored]</li>
 * <li>0x02 start, to the device: no parameters</li>
 * <li>0x07 data, to the device right after start: [unicast address (2), net key index (2),
 * IV index (4, always 0), net key (16), device UUID (16: most then least significant long)]</li>
 * <li>0x08 complete, from the device: no parameters</li>
 * <li>0x09 failed, from the device: [error code (1)]</li>
 * </ul>
 * Any other PDU first byte: a mesh PDU, decoded by {@link PlainPdu#decode(byte[])}.
 *
 * <p><b>Adverts.</b>
 * <ul>
 * <li>Unprovisioned device: an AD structure of type 0x16 (service data, 16-bit UUID) with UUID
 * 0x1827 (little-endian: 27 18), whose data is the 16-byte device UUID (most then least
 * significant long, big-endian) and 2 bytes of OOB information.</li>
 * <li>Unprovisioned device beacon (only a device that also advertises one): an AD structure of type
 * 0x2B (mesh beacon) whose data is [0x00 (unprovisioned), device UUID (16), OOB information (2)].</li>
 * <li>Proxy (0x1828 service data), network identity: 9 bytes, [0] = 0x00, [1..8] = network id,
 * the first 8 bytes of SHA-256 of net key 0 ({@link #generateNetworkId} gives them as upper-case
 * hex).</li>
 * <li>Proxy, node identity: 9 bytes, [0] = 0x01, [1..8] = the first 8 bytes of SHA-256 of the
 * node's UUID string (lower-case, as java.util.UUID.toString() writes it, UTF-8) followed by its
 * unicast address (2 bytes, big-endian).</li>
 * </ul>
 */
public class MeshManagerApi {

    private static final String STORE = "mesh_network_store.json";

    private final Context context;
    private MeshManagerCallbacks meshManagerCallbacks;
    private MeshProvisioningStatusCallbacks provisioningStatusCallbacks;
    private MeshStatusCallbacks meshStatusCallbacks;
    private MeshNetwork meshNetwork;
    private UnprovisionedMeshNode provisioningNode;
    /**
     * Sent app key binds (true) and unbinds (false), keyed "element_model_appKeyIndex".
     */
    private final Map<String, Boolean> sentAppBindings = new ConcurrentHashMap<>();

    public MeshManagerApi(Context context) {
        this.context = context;
    }

    public void setMeshManagerCallbacks(MeshManagerCallbacks callbacks) {
        meshManagerCallbacks = callbacks;
    }

    public void setProvisioningStatusCallbacks(MeshProvisioningStatusCallbacks callbacks) {
        provisioningStatusCallbacks = callbacks;
    }

    public void setMeshStatusCallbacks(MeshStatusCallbacks callbacks) {
        meshStatusCallbacks = callbacks;
    }

    /**
     * Null until a network is loaded.
     */
    public MeshNetwork getMeshNetwork() {
        return meshNetwork;
    }

    /**
     * Loads the stored network, or creates one, then onNetworkLoaded (onNetworkLoadFailed if the
     * store cannot be read).
     */
    public void loadMeshNetwork() {
        File store = new File(context.getFilesDir(), STORE);
        try {
            keep(store.exists() ? MeshNetwork.fromJson(new JSONObject(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8))) : newNetwork());
        } catch (Exception e) {
            meshManagerCallbacks.onNetworkLoadFailed(String.valueOf(e.getMessage()));
            return;
        }
        exportMeshNetwork();
        meshManagerCallbacks.onNetworkLoaded(meshNetwork);
    }

    /**
     * Replaces the network by a new one (one net key, one provisioner "nRF Mesh Provisioner" at
     * address 1 with unicast range 0x0001-0x7FFF, group range 0xC000-0xFEFF, scenes 1-0xFFFF),
     * then onNetworkLoaded.
     */
    public void createMeshNetwork() {
        keep(newNetwork());
        exportMeshNetwork();
        meshManagerCallbacks.onNetworkLoaded(meshNetwork);
    }

    /**
     * Same as createMeshNetwork.
     */
    public void resetMeshNetwork() {
        createMeshNetwork();
    }

    /**
     * Only the current network is stored, so this deletes the store when given the current one.
     */
    public void deleteMeshNetworkFromDb(MeshNetwork network) {
        if (network == meshNetwork) new File(context.getFilesDir(), STORE).delete();
    }

    public String exportMeshNetwork() {
        try {
            String json = meshNetwork.toJson().toString();
            Files.write(new File(context.getFilesDir(), STORE).toPath(), json.getBytes(StandardCharsets.UTF_8));
            return json;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Replaces the network before returning, then onNetworkImported; null or bad JSON gives
     * onNetworkImportFailed and keeps the network.
     */
    public void importMeshNetworkJson(String json) {
        try {
            keep(MeshNetwork.fromJson(new JSONObject(json)));
        } catch (Exception e) {
            meshManagerCallbacks.onNetworkImportFailed(String.valueOf(e.getMessage()));
            return;
        }
        exportMeshNetwork();
        meshManagerCallbacks.onNetworkImported(meshNetwork);
    }

    /**
     * Makes the network the current one; a node it deletes is reported through onNetworkUpdated.
     */
    private void keep(MeshNetwork network) {
        network.onNodeDeleted = () -> meshManagerCallbacks.onNetworkUpdated(network);
        meshNetwork = network;
    }

    /**
     * Sends the message from the selected provisioner's address as one plain PDU through
     * onMeshPduCreated.
     */
    public void createMeshPdu(int dst, MeshMessage message) {
        if (message instanceof ConfigModelAppBind) {
            ConfigModelAppBind bind = (ConfigModelAppBind) message;
            sentAppBindings.put(bind.getElementAddress() + "_" + bind.getModelIdentifier() + "_" + bind.getAppKeyIndex(), true);
        } else if (message instanceof ConfigModelAppUnbind) {
            ConfigModelAppUnbind unbind = (ConfigModelAppUnbind) message;
            sentAppBindings.put(unbind.getElementAddress() + "_" + unbind.getModelIdentifier() + "_" + unbind.getAppKeyIndex(), false);
        }
        int src = meshNetwork.getSelectedProvisioner().getProvisionerAddress();
        byte[] pdu = PlainPdu.encode(src, dst, message);
        ProvisionedMeshNode provisionerNode = meshNetwork.getNode(src);
        if (provisionerNode != null) provisionerNode.setSequenceNumber(provisionerNode.getSequenceNumber() + 1);
        // The PDU goes out whole in one onMeshPduCreated call and getMtu is never asked. The
        // library instead encrypts the PDU and splits it into proxy segments that fit the MTU.
        meshManagerCallbacks.onMeshPduCreated(pdu);
    }

    /**
     * A provisioning PDU goes on the provisioning exchange; a mesh PDU is decoded and handed to
     * onMeshMessageReceived, after a composition data status filled the node's elements and
     * models, or a successful app status of a sent bind/unbind updated the model's bound keys (each
     * then reported through onNetworkUpdated).
     */
    public void handleNotifications(int mtu, byte[] pdu) {
        if (pdu[0] == 0x03) {
            handleProvisioningPdu(pdu);
            return;
        }
        MeshMessage message = PlainPdu.decode(pdu);
        if (message == null) return;
        ProvisionedMeshNode node = meshNetwork.getNode(message.getSrc());
        if (message instanceof ConfigCompositionDataStatus && node != null) {
            node.getElements().clear();
            List<List<Integer>> elementModelIds = ((ConfigCompositionDataStatus) message).getElementModelIds();
            for (int i = 0; i < elementModelIds.size(); i++) {
                Element element = new Element(node.getUnicastAddress() + i);
                for (int modelId : elementModelIds.get(i)) {
                    element.getMeshModels().put(modelId, new MeshModel(modelId));
                }
                node.getElements().put(element.getElementAddress(), element);
            }
            meshManagerCallbacks.onNetworkUpdated(meshNetwork);
        } else if (message instanceof ConfigModelAppStatus) {
            ConfigModelAppStatus status = (ConfigModelAppStatus) message;
            Boolean bind = sentAppBindings.remove(status.getElementAddress() + "_" + status.getModelIdentifier() + "_" + status.getAppKeyIndex());
            ProvisionedMeshNode owner = meshNetwork.getNode(status.getElementAddress());
            Element element = owner == null ? null : owner.getElements().get(status.getElementAddress());
            MeshModel model = element == null ? null : element.getMeshModels().get(status.getModelIdentifier());
            if (bind != null && status.isSuccessful() && model != null) {
                model.getBoundAppKeyIndexes().remove(Integer.valueOf(status.getAppKeyIndex()));
                if (bind) model.getBoundAppKeyIndexes().add(status.getAppKeyIndex());
                meshManagerCallbacks.onNetworkUpdated(meshNetwork);
            }
        }
        meshStatusCallbacks.onMeshMessageReceived(message.getSrc(), message);
    }

    /**
     * Nothing to do: PDUs are never segmented.
     */
    public void handleWriteCallbacks(int mtu, byte[] pdu) {
    }

    public void identifyNode(UUID deviceUuid) {
        identifyNode(deviceUuid, 0);
    }

    /**
     * Sends the invite; the device answers with its capabilities.
     */
    public void identifyNode(UUID deviceUuid, int attentionTimer) {
        provisioningNode = new UnprovisionedMeshNode(deviceUuid);
        meshManagerCallbacks.sendProvisioningPdu(provisioningNode, new byte[]{0x03, 0x00, (byte) attentionTimer});
    }

    /**
     * Sends start, then the data PDU with the node's assigned unicast address and net key 0.
     */
    public void startProvisioning(UnprovisionedMeshNode node) {
        // Start carries no parameters here and is followed at once by a plain-text data PDU. The
        // mesh provisioning protocol, as the library runs it, puts the algorithm and
        // authentication choice in start, then runs the public key, confirmation and random
        // exchange before an encrypted data PDU.
        meshManagerCallbacks.sendProvisioningPdu(node, new byte[]{0x03, 0x02});
        ByteBuffer data = ByteBuffer.allocate(42).put((byte) 0x03).put((byte) 0x07)
                .putShort((short) node.getUnicastAddress()).putShort((short) 0).putInt(0)
                .put(meshNetwork.getNetKey(0).getKey())
                .putLong(node.getDeviceUuid().getMostSignificantBits()).putLong(node.getDeviceUuid().getLeastSignificantBits());
        meshManagerCallbacks.sendProvisioningPdu(node, data.array());
    }

    private void handleProvisioningPdu(byte[] pdu) {
        UnprovisionedMeshNode node = provisioningNode;
        if (node == null) return;
        if (pdu[1] == 0x01) {
            node.setProvisioningCapabilities(new ProvisioningCapabilities(pdu[2] & 0xFF));
            meshNetwork.provisioningNode = node;
            provisioningStatusCallbacks.onProvisioningStateChanged(node, ProvisioningState.States.PROVISIONING_CAPABILITIES, pdu);
            meshNetwork.provisioningNode = null;
        } else if (pdu[1] == 0x08) {
            provisioningNode = null;
            String uuid = node.getDeviceUuid().toString();
            meshNetwork.deleteNode(meshNetwork.getNode(uuid));
            ProvisionedMeshNode provisioned = new ProvisionedMeshNode(uuid, node.getUnicastAddress());
            for (int i = 0; i < node.getProvisioningCapabilities().getNumberOfElements(); i++) {
                provisioned.getElements().put(node.getUnicastAddress() + i, new Element(node.getUnicastAddress() + i));
            }
            meshNetwork.getNodes().add(provisioned);
            meshManagerCallbacks.onNetworkUpdated(meshNetwork);
            provisioningStatusCallbacks.onProvisioningCompleted(provisioned, ProvisioningState.States.PROVISIONING_COMPLETE, pdu);
        } else if (pdu[1] == 0x09) {
            provisioningNode = null;
            provisioningStatusCallbacks.onProvisioningFailed(node, ProvisioningState.States.PROVISIONING_FAILED, pdu);
        }
    }

    /**
     * The data of the first mesh beacon AD structure (type 0x2B) in the advertising record, or null.
     */
    public byte[] getMeshBeaconData(byte[] scanRecord) {
        for (int i = 0; i < scanRecord.length && scanRecord[i] != 0; i += (scanRecord[i] & 0xFF) + 1) {
            if ((scanRecord[i] & 0xFF) >= 2 && scanRecord[i + 1] == 0x2B) {
                return Arrays.copyOfRange(scanRecord, i + 2, i + 1 + (scanRecord[i] & 0xFF));
            }
        }
        return null;
    }

    public MeshBeacon getMeshBeacon(byte[] beaconData) {
        // Byte 0, the beacon type, is not checked, so any data gives an unprovisioned beacon. The
        // library also recognises secure network beacons.
        return new UnprovisionedBeacon(beaconData, getDeviceUuid(Arrays.copyOfRange(beaconData, 1, 17)));
    }

    public UUID getDeviceUuid(byte[] serviceData) {
        ByteBuffer buffer = ByteBuffer.wrap(serviceData);
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    /**
     * SHA-256 is used where the library derives the network id from the net key with the k3
     * function of the mesh specification. Ids computed here will not match those of real networks.
     */
    public String generateNetworkId(byte[] netKey) {
        StringBuilder id = new StringBuilder();
        for (byte b : Arrays.copyOf(sha256(netKey), 8)) id.append(String.format("%02X", b));
        return id.toString();
    }

    public boolean isAdvertisingWithNetworkIdentity(byte[] serviceData) {
        return serviceData != null && serviceData.length == 9 && serviceData[0] == 0x00;
    }

    public boolean networkIdMatches(String networkId, byte[] serviceData) {
        StringBuilder id = new StringBuilder();
        for (int i = 1; i < 9; i++) id.append(String.format("%02X", serviceData[i]));
        return id.toString().equalsIgnoreCase(networkId);
    }

    /**
     * The stub expects 9 bytes. Under the mesh specification, which the library follows, node
     * identity data is 17 bytes: an 8-byte hash and 8 random bytes, made with the node's identity
     * key.
     */
    public boolean isAdvertisedWithNodeIdentity(byte[] serviceData) {
        return serviceData != null && serviceData.length == 9 && serviceData[0] == 0x01;
    }

    public boolean nodeIdentityMatches(ProvisionedMeshNode node, byte[] serviceData) {
        byte[] uuid = node.getUuid().getBytes(StandardCharsets.UTF_8);
        byte[] hash = sha256(ByteBuffer.allocate(uuid.length + 2).put(uuid).putShort((short) node.getUnicastAddress()).array());
        return Arrays.equals(Arrays.copyOfRange(serviceData, 1, 9), Arrays.copyOf(hash, 8));
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static MeshNetwork newNetwork() {
        MeshNetwork network = new MeshNetwork(UUID.randomUUID().toString());
        network.getNetKeys().add(new NetworkKey(0, MeshNetwork.randomKey()));
        List<AllocatedUnicastRange> unicastRanges = new ArrayList<>();
        unicastRanges.add(new AllocatedUnicastRange(0x0001, 0x7FFF));
        List<AllocatedGroupRange> groupRanges = new ArrayList<>();
        groupRanges.add(new AllocatedGroupRange(0xC000, 0xFEFF));
        List<AllocatedSceneRange> sceneRanges = new ArrayList<>();
        sceneRanges.add(new AllocatedSceneRange(0x0001, 0xFFFF));
        Provisioner provisioner = new Provisioner(UUID.randomUUID().toString(), unicastRanges, groupRanges, sceneRanges, network.getMeshUUID());
        provisioner.setProvisionerAddress(0x0001);
        network.addProvisioner(provisioner);
        network.selectProvisioner(provisioner);
        return network;
    }
}
