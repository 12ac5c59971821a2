// Stand-in for the Nordic nRF Mesh library (not served by any registry): written from this project's call sites.
package no.nordicsemi.android.mesh;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import no.nordicsemi.android.mesh.provisionerstates.UnprovisionedMeshNode;
import no.nordicsemi.android.mesh.transport.Element;
import no.nordicsemi.android.mesh.transport.MeshModel;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

/**
 * The network's data model, in memory. Each provisioner with an address is also a node (one
 * element, no models) under the provisioner's UUID.
 */
public class MeshNetwork {

    private final String meshUUID;
    private String meshName = "Mesh Network";
    private final List<NetworkKey> netKeys = new ArrayList<>();
    private final List<ApplicationKey> appKeys = new ArrayList<>();
    private final List<Provisioner> provisioners = new ArrayList<>();
    private Provisioner selectedProvisioner;
    private final List<ProvisionedMeshNode> nodes = new ArrayList<>();
    private final List<Group> groups = new ArrayList<>();
    private final List<Scene> scenes = new ArrayList<>();
    /**
     * The device whose capabilities are being reported; assignUnicastAddress gives it its address.
     */
    UnprovisionedMeshNode provisioningNode;
    /**
     * Run when a node is deleted; MeshManagerApi sets it to report onNetworkUpdated.
     */
    Runnable onNodeDeleted = () -> { };

    MeshNetwork(String meshUUID) {
        this.meshUUID = meshUUID;
    }

    public String getMeshUUID() {
        return meshUUID;
    }

    public String getMeshName() {
        return meshName;
    }

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public List<NetworkKey> getNetKeys() {
        return netKeys;
    }

    public NetworkKey getNetKey(int keyIndex) {
        for (NetworkKey key : netKeys) {
            if (key.getKeyIndex() == keyIndex) return key;
        }
        return null;
    }

    public List<ApplicationKey> getAppKeys() {
        return appKeys;
    }

    public ApplicationKey getAppKey(int keyIndex) {
        for (ApplicationKey key : appKeys) {
            if (key.getKeyIndex() == keyIndex) return key;
        }
        return null;
    }

    /**
     * A random key at the next free index; not added yet.
     */
    public ApplicationKey createAppKey() {
        int index = 0;
        for (ApplicationKey key : appKeys) {
            index = Math.max(index, key.getKeyIndex() + 1);
        }
        return new ApplicationKey(index, randomKey());
    }

    /**
     * Adds the key with no duplicate check in this stub, unlike the nRF Mesh library, whose
     * addAppKey throws IllegalArgumentException when the same key is already in the network.
     */
    public void addAppKey(ApplicationKey key) {
        appKeys.add(key);
    }

    /**
     * A copy, so the caller may remove provisioners while iterating it.
     */
    public List<Provisioner> getProvisioners() {
        return new ArrayList<>(provisioners);
    }

    public Provisioner getSelectedProvisioner() {
        return selectedProvisioner;
    }

    public void selectProvisioner(Provisioner provisioner) {
        selectedProvisioner = provisioner;
    }

    public void addProvisioner(Provisioner provisioner) {
        provisioners.add(provisioner);
        if (provisioner.getProvisionerAddress() != null) {
            ProvisionedMeshNode node = new ProvisionedMeshNode(provisioner.getProvisionerUuid(), provisioner.getProvisionerAddress());
            node.getElements().put(node.getUnicastAddress(), new Element(node.getUnicastAddress()));
            nodes.add(node);
        }
    }

    public boolean removeProvisioner(Provisioner provisioner) {
        if (selectedProvisioner == provisioner) selectedProvisioner = null;
        nodes.removeIf(node -> node.getUuid().equalsIgnoreCase(provisioner.getProvisionerUuid()));
        return provisioners.remove(provisioner);
    }

    /**
     * Provisioner nodes included; a live list.
     */
    public List<ProvisionedMeshNode> getNodes() {
        return nodes;
    }

    public ProvisionedMeshNode getNode(String uuid) {
        for (ProvisionedMeshNode node : nodes) {
            if (node.getUuid().equalsIgnoreCase(uuid)) return node;
        }
        return null;
    }

    /**
     * The node that owns the address as one of its element addresses.
     */
    public ProvisionedMeshNode getNode(int address) {
        for (ProvisionedMeshNode node : nodes) {
            if (address >= node.getUnicastAddress() && address <= lastAddress(node)) return node;
        }
        return null;
    }

    public boolean deleteNode(ProvisionedMeshNode node) {
        boolean deleted = nodes.remove(node);
        if (deleted) onNodeDeleted.run();
        return deleted;
    }

    /**
     * First address of the provisioner's unicast ranges from which elementCount addresses are
     * free of nodes.
     */
    public int nextAvailableUnicastAddress(int elementCount, Provisioner provisioner) {
        for (AllocatedUnicastRange range : provisioner.getAllocatedUnicastRanges()) {
            for (int address = range.getLowAddress(); address + elementCount - 1 <= range.getHighAddress(); address++) {
                boolean free = true;
                for (ProvisionedMeshNode node : nodes) {
                    free &= address > lastAddress(node) || address + elementCount - 1 < node.getUnicastAddress();
                }
                if (free) return address;
            }
        }
        throw new IllegalArgumentException("No unicast address available for " + elementCount + " elements");
    }

    public void assignUnicastAddress(int address) {
        if (provisioningNode != null) provisioningNode.setUnicastAddress(address);
    }

    public List<Group> getGroups() {
        return groups;
    }

    public Group getGroup(int address) {
        for (Group group : groups) {
            if (group.address == address) return group;
        }
        return null;
    }

    /**
     * At the first address of the provisioner's group ranges that no group uses, or null.
     */
    public Group createGroup(Provisioner provisioner, String name) {
        for (AllocatedGroupRange range : provisioner.getAllocatedGroupRanges()) {
            for (int address = range.getLowAddress(); address <= range.getHighAddress(); address++) {
                if (getGroup(address) == null) return new Group(address, name);
            }
        }
        return null;
    }

    /**
     * At the given address whatever the provisioner's ranges; null if a group has it already.
     */
    public Group createGroup(Provisioner provisioner, int address, String name) {
        return getGroup(address) == null ? new Group(address, name) : null;
    }

    public void addGroup(Group group) {
        groups.add(group);
    }

    public boolean removeGroup(Group group) {
        return groups.remove(group);
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    public Scene getScene(int number) {
        for (Scene scene : scenes) {
            if (scene.number == number) return scene;
        }
        return null;
    }

    /**
     * At the first number of the provisioner's scene ranges that no scene uses, or null.
     */
    public Scene createScene(Provisioner provisioner, String name) {
        for (AllocatedSceneRange range : provisioner.getAllocatedSceneRanges()) {
            for (int number = range.getFirstScene(); number <= range.getLastScene(); number++) {
                if (getScene(number) == null) return new Scene(number, name);
            }
        }
        return null;
    }

    public void addScene(Scene scene) {
        scenes.add(scene);
    }

    public void removeScene(Scene scene) {
        scenes.remove(scene);
    }

    private static int lastAddress(ProvisionedMeshNode node) {
        return node.getUnicastAddress() + Math.max(1, node.getElements().size()) - 1;
    }

    static byte[] randomKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    /**
     * This stand-in's own JSON form: meshUUID, meshName, selectedProvisioner (index or -1),
     * netKeys/appKeys [{index, key (Base64)}], provisioners [{uuid, name, meshUuid, address?,
     * unicastRanges/groupRanges/sceneRanges [[low, high]]}], nodes [{uuid, name?, unicast,
     * sequenceNumber, elements [{address, models [{id, boundAppKeys [..]}]}]}], groups
     * [{address, name}], scenes [{number, name}].
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("meshUUID", meshUUID).put("meshName", meshName)
                .put("selectedProvisioner", provisioners.indexOf(selectedProvisioner));
        JSONArray netKeyArray = new JSONArray();
        for (NetworkKey key : netKeys) {
            netKeyArray.put(new JSONObject().put("index", key.getKeyIndex()).put("key", Base64.getEncoder().encodeToString(key.getKey())));
        }
        JSONArray appKeyArray = new JSONArray();
        for (ApplicationKey key : appKeys) {
            appKeyArray.put(new JSONObject().put("index", key.getKeyIndex()).put("key", Base64.getEncoder().encodeToString(key.getKey())));
        }
        JSONArray provisionerArray = new JSONArray();
        for (Provisioner p : provisioners) {
            JSONArray unicastRanges = new JSONArray(), groupRanges = new JSONArray(), sceneRanges = new JSONArray();
            for (AllocatedUnicastRange r : p.getAllocatedUnicastRanges()) unicastRanges.put(new JSONArray().put(r.getLowAddress()).put(r.getHighAddress()));
            for (AllocatedGroupRange r : p.getAllocatedGroupRanges()) groupRanges.put(new JSONArray().put(r.getLowAddress()).put(r.getHighAddress()));
            for (AllocatedSceneRange r : p.getAllocatedSceneRanges()) sceneRanges.put(new JSONArray().put(r.getFirstScene()).put(r.getLastScene()));
            provisionerArray.put(new JSONObject().put("uuid", p.getProvisionerUuid()).put("name", p.getProvisionerName())
                    .put("meshUuid", p.getMeshUuid()).put("address", p.getProvisionerAddress())
                    .put("unicastRanges", unicastRanges).put("groupRanges", groupRanges).put("sceneRanges", sceneRanges));
        }
        JSONArray nodeArray = new JSONArray();
        for (ProvisionedMeshNode node : nodes) {
            JSONArray elementArray = new JSONArray();
            for (Element element : node.getElements().values()) {
                JSONArray modelArray = new JSONArray();
                for (MeshModel model : element.getMeshModels().values()) {
                    modelArray.put(new JSONObject().put("id", model.getModelId()).put("boundAppKeys", new JSONArray(model.getBoundAppKeyIndexes())));
                }
                elementArray.put(new JSONObject().put("address", element.getElementAddress()).put("models", modelArray));
            }
            nodeArray.put(new JSONObject().put("uuid", node.getUuid()).put("name", node.getNodeName()).put("unicast", node.getUnicastAddress())
                    .put("sequenceNumber", node.getSequenceNumber()).put("elements", elementArray));
        }
        JSONArray groupArray = new JSONArray();
        for (Group group : groups) {
            groupArray.put(new JSONObject().put("address", group.address).put("name", group.name));
        }
        JSONArray sceneArray = new JSONArray();
        for (Scene scene : scenes) {
            sceneArray.put(new JSONObject().put("number", scene.number).put("name", scene.name));
        }
        return json.put("netKeys", netKeyArray).put("appKeys", appKeyArray).put("provisioners", provisionerArray)
                .put("nodes", nodeArray).put("groups", groupArray).put("scenes", sceneArray);
    }

    static MeshNetwork fromJson(JSONObject json) throws JSONException {
        MeshNetwork network = new MeshNetwork(json.getString("meshUUID"));
        network.meshName = json.getString("meshName");
        JSONArray array = json.getJSONArray("netKeys");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            network.netKeys.add(new NetworkKey(o.getInt("index"), Base64.getDecoder().decode(o.getString("key"))));
        }
        array = json.getJSONArray("appKeys");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            network.appKeys.add(new ApplicationKey(o.getInt("index"), Base64.getDecoder().decode(o.getString("key"))));
        }
        array = json.getJSONArray("provisioners");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            List<AllocatedUnicastRange> unicastRanges = new ArrayList<>();
            List<AllocatedGroupRange> groupRanges = new ArrayList<>();
            List<AllocatedSceneRange> sceneRanges = new ArrayList<>();
            JSONArray r = o.getJSONArray("unicastRanges");
            for (int j = 0; j < r.length(); j++) unicastRanges.add(new AllocatedUnicastRange(r.getJSONArray(j).getInt(0), r.getJSONArray(j).getInt(1)));
            r = o.getJSONArray("groupRanges");
            for (int j = 0; j < r.length(); j++) groupRanges.add(new AllocatedGroupRange(r.getJSONArray(j).getInt(0), r.getJSONArray(j).getInt(1)));
            r = o.getJSONArray("sceneRanges");
            for (int j = 0; j < r.length(); j++) sceneRanges.add(new AllocatedSceneRange(r.getJSONArray(j).getInt(0), r.getJSONArray(j).getInt(1)));
            Provisioner p = new Provisioner(o.getString("uuid"), unicastRanges, groupRanges, sceneRanges, o.getString("meshUuid"));
            p.setProvisionerName(o.getString("name"));
            p.setProvisionerAddress(o.has("address") ? o.getInt("address") : null);
            network.provisioners.add(p);
        }
        int selected = json.getInt("selectedProvisioner");
        network.selectedProvisioner = selected < 0 ? null : network.provisioners.get(selected);
        array = json.getJSONArray("nodes");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            ProvisionedMeshNode node = new ProvisionedMeshNode(o.getString("uuid"), o.getInt("unicast"));
            node.setNodeName(o.has("name") ? o.getString("name") : null);
            node.setSequenceNumber(o.getInt("sequenceNumber"));
            JSONArray elements = o.getJSONArray("elements");
            for (int j = 0; j < elements.length(); j++) {
                Element element = new Element(elements.getJSONObject(j).getInt("address"));
                JSONArray models = elements.getJSONObject(j).getJSONArray("models");
                for (int k = 0; k < models.length(); k++) {
                    MeshModel model = new MeshModel(models.getJSONObject(k).getInt("id"));
                    JSONArray keys = models.getJSONObject(k).getJSONArray("boundAppKeys");
                    for (int m = 0; m < keys.length(); m++) model.getBoundAppKeyIndexes().add(keys.getInt(m));
                    element.getMeshModels().put(model.getModelId(), model);
                }
                node.getElements().put(element.getElementAddress(), element);
            }
            network.nodes.add(node);
        }
        array = json.getJSONArray("groups");
        for (int i = 0; i < array.length(); i++) {
            network.groups.add(new Group(array.getJSONObject(i).getInt("address"), array.getJSONObject(i).getString("name")));
        }
        array = json.getJSONArray("scenes");
        for (int i = 0; i < array.length(); i++) {
            network.scenes.add(new Scene(array.getJSONObject(i).getInt("number"), array.getJSONObject(i).getString("name")));
        }
        return network;
    }
}
