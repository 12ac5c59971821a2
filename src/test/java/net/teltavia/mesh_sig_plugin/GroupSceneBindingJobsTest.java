/*
 * Covers subscribing groups and publishing to them, storing, recalling and deleting scenes,
 * binding features between two nodes, and the refusals of each. Two helpers drive the calls. send
 * waits up to ten simulated seconds for a CommandResult answer and asserts that one came. next
 * waits for the next call of a named listener callback and returns its first argument. Most tests
 * configure feature 1 first so its models have an app key; errorPaths leaves it unconfigured to
 * reach the app key refusals.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.models.FeatureOnOffStatus;
import net.teltavia.mesh_sig_plugin.models.LioFeatureBinding;
import net.teltavia.mesh_sig_plugin.models.LioModels;
import net.teltavia.stubs.device.MeshNodeDevice;

import org.junit.Test;

import java.util.List;
import java.util.function.Consumer;

import no.nordicsemi.android.mesh.Group;
import no.nordicsemi.android.mesh.transport.SceneRegisterStatus;

/** Jobs 19-21: groups, scenes and feature bindings over BLE through the connected proxy. */
public class GroupSceneBindingJobsTest extends DeviceTestBase {

    private static final String MAC = "AA:BB:CC:DD:EE:21";

    private Object send(Consumer<CommandResult> command) {
        // Unlike the send in FeatureCommandJobsTest, a missing answer fails the test here instead
        // of returning null.
        CommandResult result = new CommandResult();
        command.accept(result);
        assertTrue(awaitSimulated(() -> result.done(), 10000));
        return result.answers.get(0);
    }

    /** Runs the call and returns the first argument of the next call to that callback. */
    private Object next(String callback, Runnable call) {
        // Counting before the call lets the wait recognise a new call even when the callback
        // already fired earlier in the test.
        int before = recorder.named(callback).size();
        call.run();
        assertTrue(callback, awaitSimulated(() -> recorder.named(callback).size() > before, 10000));
        // get(before) picks the first call recorded after this one started, not the latest, so a
        // burst of callbacks still returns the first new one; a call with no arguments gives null.
        return recorder.named(callback).get(before).args.length == 0 ? null : recorder.named(callback).get(before).arg(0);
    }

    /** A SINP1 with its onoff controller (feature 1) configured. */
    private String provisionConfigured(String mac) {
        String uuid = provision(device(mac, LioModels.LioModelsEnum.TELTAVIA_SINP1), mac);
        controller.configureFeature(uuid, 1, true);
        assertTrue(awaitSimulated(() -> recorder.last("onFeatureConfigured") != null, 20000));
        return uuid;
    }

    @Test
    public void groups() {
        String uuid = provisionConfigured(MAC);
        // The controller assigns the group address, and every subscription and publication below
        // reuses it.
        Group group = controller.createGroup("Kitchen");
        int address = group.getAddress();
        assertTrue(controller.getGroups().contains(group));
        // Each operation runs twice, once with the explicit model id 0x1000 and once in the
        // three-argument form, and each run must raise its own success callback.
        next("onSubscribedToGroup", () -> controller.subscribeToGroup(uuid, 1, 0x1000, address));
        next("onSubscribedToGroup", () -> controller.subscribeToGroup(uuid, 1, address));
        next("onPublishedToGroup", () -> controller.publishToGroup(uuid, 1, 0x1000, address));
        next("onPublishedToGroup", () -> controller.publishToGroup(uuid, 1, address));
        next("onUnsubscribeToGroup", () -> controller.unsubscribeFromGroup(uuid, 1, 0x1000, address));
        next("onUnsubscribeToGroup", () -> controller.unsubscribeFromGroup(uuid, 1, address));
        // deleteGroup answers true and removes the group from the controller's list.
        assertTrue(controller.deleteGroup(address));
        assertFalse(controller.getGroups().contains(group));
    }

    @Test
    public void scenes() {
        String uuid = provisionConfigured(MAC);
        // The scene created here is the one deleted below as number 1.
        assertNotNull(controller.createScene("Evening"));
        assertEquals(1, controller.getScenes().size());
        // Element 1 subscribes to 0xC001 so the later recall sent to that address reaches it.
        next("onSubscribedToGroup", () -> controller.subscribeToGroup(uuid, 1, 0xC001));
        // On is set before storing so the scene holds it; the off set afterwards makes the
        // recall's effect visible.
        send(r -> controller.sendFeatureOnOffSet(uuid, 1, true, r));
        // Scene store and scene delete both answer with a SceneRegisterStatus.
        assertTrue(send(r -> controller.sendFeatureSceneStore(uuid, 1, 1, "scene-1", r)) instanceof SceneRegisterStatus);
        send(r -> controller.sendFeatureOnOffSet(uuid, 1, false, r));
        // Recall of scene 1 on the scene group 0xC001, which element 1 subscribes to: it brings back the stored OnOff.
        next("onSceneStatusReceived", () -> assertEquals(true, send(r -> controller.sendSceneRecall(0xC001, "scene-1", 1, r, 0))));
        // The scene status callback's second argument is the uuid of the node that answered the
        // recall.
        assertEquals(uuid, recorder.last("onSceneStatusReceived").arg(1));
        // OnOff reads on again, so the recall restored the stored state.
        assertTrue(((FeatureOnOffStatus) send(r -> controller.sendFeatureOnOffGet(uuid, 1, r))).isOn());
        assertTrue(send(r -> controller.sendFeatureSceneDelete(uuid, 1, 1, "scene-1", r)) instanceof SceneRegisterStatus);
        assertTrue(controller.deleteScene(1));
        assertTrue(controller.getScenes().isEmpty());
    }

    /** The LINKIHOME's onoff switch (element 1) publishes to the SINP1's onoff controller (element 1); both are in range, one is the proxy. */
    @Test
    public void featureBindings() {
        // Both nodes are provisioned before binding, since the bind names each of them by uuid.
        String receiver = provision(device(MAC, LioModels.LioModelsEnum.TELTAVIA_SINP1), MAC);
        MeshNodeDevice emitterDevice = device("AA:BB:CC:DD:EE:22", LioModels.LioModelsEnum.TELTAVIA_LINKIHOME);
        String emitter = provision(emitterDevice, "AA:BB:CC:DD:EE:22");
        next("onFeaturesBound", () -> controller.bindFeatures(emitter, 1, 1, receiver, 200, 1));
        // The list is read once, and its first binding's id is reused for both unbinds below.
        List<LioFeatureBinding> bindings = controller.getFeatureBindings();
        assertEquals(1, bindings.size());
        assertEquals(receiver, bindings.get(0).getReceiver().getUuid());
        // An emitter that does not answer: each of the feature's two publications times out (5 s) into onFeaturesBindError, for a bind as for an unbind.
        emitterDevice.setAnswering(false);
        controller.bindFeatures(emitter, 1, 1, receiver, 200, 1);
        // Twelve seconds leave room for both five-second timeouts.
        assertTrue(await(() -> recorder.named("onFeaturesBindError").size() == 2, 12000));
        // The failed bind added nothing new to the list, and the earlier binding stays, so its id
        // is still valid for this unbind.
        controller.unbindFeatures(bindings.get(0).getId());
        assertTrue(await(() -> recorder.named("onFeaturesBindError").size() == 4, 12000));
        assertEquals("timeout", recorder.last("onFeaturesBindError").arg(0));
        emitterDevice.setAnswering(true);
        // With the emitter answering again, the same binding id unbinds and the list empties.
        next("onFeaturesUnbound", () -> controller.unbindFeatures(bindings.get(0).getId()));
        assertTrue(controller.getFeatureBindings().isEmpty());
    }

    /** Unknown node, group, element, model or feature, and a model with no app key (feature 1 is left unconfigured). */
    @Test
    public void errorPaths() {
        // Before any node is provisioned there is no proxy connection, so the recall is refused
        // for that reason.
        assertEquals("Not connected to network", send(r -> controller.sendSceneRecall(0xC001, "scene-1", 1, r, 0)));
        String uuid = provision(device(MAC, LioModels.LioModelsEnum.TELTAVIA_SINP1), MAC);
        // Short names for the four error callbacks read through next below.
        String s = "onSubscribeToGroupError", u = "onUnsubscribeToGroupError", p = "onPublishToGroupError", b = "onFeaturesBindError";
        assertEquals("No node with this uuid", next(s, () -> controller.subscribeToGroup("unknown", 1, 0x1000, 0xC000)));
        // 0xC0FF is refused as an unknown group, while 0xC000 passes the group check and fails
        // later, on the model or the app key.
        assertEquals("No group with this address", next(s, () -> controller.subscribeToGroup(uuid, 1, 0x1000, 0xC0FF)));
        // The model id 0x1234 appears in the message in decimal, as 4660.
        assertEquals("No model with this id 4660", next(s, () -> controller.subscribeToGroup(uuid, 1, 0x1234, 0xC000)));
        // A known model on an element whose feature is not configured has no app key bound.
        assertEquals("No app key bound with this model", next(s, () -> controller.subscribeToGroup(uuid, 1, 0x1000, 0xC000)));
        // The three-argument subscribe words an unknown node as "Bad node uuid", unlike the
        // four-argument form above.
        assertEquals("Bad node uuid", next(s, () -> controller.subscribeToGroup("unknown", 1, 0xC000)));
        // Element offset 9 is beyond the elements this node has.
        assertEquals("No element with this address", next(s, () -> controller.subscribeToGroup(uuid, 9, 0xC000)));
        assertEquals("Bad node uuid", next(u, () -> controller.unsubscribeFromGroup("unknown", 1, 0xC000)));
        assertEquals("Group with this address does not exist", next(u, () -> controller.unsubscribeFromGroup(uuid, 1, 0x1000, 0xC0FF)));
        assertEquals("No model with this id 4660", next(u, () -> controller.unsubscribeFromGroup(uuid, 0, 0x1234, 0xC000)));
        // The three-argument form takes the element offset in its "modelId" place: a model id there finds no element.
        assertEquals("No element with this address", next(u, () -> controller.unsubscribeFromGroup(uuid, 0x1000, 0xC000)));
        assertEquals("No node with this uuid", next(p, () -> controller.publishToGroup("unknown", 1, 0x1000, 0xC000)));
        assertEquals("No group with this address", next(p, () -> controller.publishToGroup(uuid, 1, 0x1000, 0xC0FF)));
        assertEquals("No model with this id 4660", next(p, () -> controller.publishToGroup(uuid, 1, 0x1234, 0xC000)));
        assertEquals("No app key bound with this model", next(p, () -> controller.publishToGroup(uuid, 1, 0xC000)));
        assertEquals("No element with this address", next(p, () -> controller.publishToGroup(uuid, 9, 0xC000)));
        assertEquals("No uuid provided", send(r -> controller.sendFeatureSceneStore(null, 1, 1, "scene-1", r)));
        assertEquals("No node with this uuid", send(r -> controller.sendFeatureSceneDelete("unknown", 1, 1, "scene-1", r)));
        assertEquals("App key not bound", send(r -> controller.sendFeatureSceneStore(uuid, 1, 1, "scene-1", r)));
        // A recall to the unknown group 0xC0FF cannot be sent; the same recall before provisioning
        // was refused for the missing connection instead.
        assertEquals("Message can not be sent", send(r -> controller.sendSceneRecall(0xC0FF, "scene-1", 1, r, 0)));
        // Scene 7 was never created, so deleting it reports false.
        assertFalse(controller.deleteScene(7));
        assertEquals("Bad node uuid", next(b, () -> controller.bindFeatures("unknown", 1, 1, uuid, 200, 1)));
        // 12345 is not a feature id the bind accepts.
        assertEquals("Bad feature id", next(b, () -> controller.bindFeatures(uuid, 12345, 1, uuid, 200, 1)));
        // Both features exist but cannot be bound to each other.
        assertEquals("Compatibility error", next(b, () -> controller.bindFeatures(uuid, 200, 1, uuid, 301, 2)));
        // Unbinding an id that was never issued reports through the same bind error callback.
        assertEquals("No binding with this id", next(b, () -> controller.unbindFeatures(12345)));
    }
}
