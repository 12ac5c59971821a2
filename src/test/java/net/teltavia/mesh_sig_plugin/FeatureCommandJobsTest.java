/*
 * Sends feature commands to provisioned, simulated nodes and checks two things: the answer handed
 * to each command's CommandResult, and the matching listener callback captured by the recorder.
 * The send helpers wrap each command in a fresh CommandResult, wait in simulated time and return
 * the first answer. That answer is a status object on success and an error string on refusal.
 * provisionConfigured must run before any command that needs an app key; the last two tests skip
 * it, or disconnect the proxy, to reach the refusal paths.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.models.FeatureLevelStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureOnOffStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureSensorStatus;
import net.teltavia.mesh_sig_plugin.models.LioModels;
import net.teltavia.mesh_sig_plugin.transport.FeaturePropertyStatus;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.function.Consumer;

import no.nordicsemi.android.mesh.transport.TimeStatus;

/** Jobs 9-12 and 17: feature commands to a node over BLE through the connected proxy, and their error paths. */
public class FeatureCommandJobsTest extends DeviceTestBase {

    /** Sends the command and returns the first result, or null if none came in that simulated time. */
    private Object send(Consumer<CommandResult> command, long simulatedMillis) {
        // A fresh result per call keeps answers from earlier commands out of the returned value.
        CommandResult result = new CommandResult();
        command.accept(result);
        // The outcome of the wait is not checked, so a command that never answers yields null here
        // instead of failing; callers assert on that null.
        awaitSimulated(() -> result.done(), simulatedMillis);
        // Only the first answer is returned; an empty list, as after a silent refusal, gives null.
        return result.answers.isEmpty() ? null : result.answers.get(0);
    }

    private Object send(Consumer<CommandResult> command) {
        // Five simulated seconds is the default; tests that expect no answer pass their own wait.
        return send(command, 5000);
    }

    private String provisionConfigured(String mac, LioModels.LioModelsEnum model, int feature) {
        String uuid = provision(device(mac, model), mac);
        // Configuring the feature is what lets later commands pass the app key check; without it
        // they answer "App key not bound", as unboundUnknownFeatureAndNotConnected shows.
        controller.configureFeature(uuid, feature, true);
        // Up to twenty simulated seconds; the test fails here if configuration never completes.
        assertTrue(awaitSimulated(() -> recorder.last("onFeatureConfigured") != null, 20000));
        return uuid;
    }

    private Object lastArg(String callback) {
        // recorder.last gives null for a callback never called, so this throws
        // NullPointerException rather than returning null.
        return recorder.last(callback).arg(0);
    }

    @Test
    public void onOffLevelAndToggle() {
        String uuid = provisionConfigured("AA:BB:CC:DD:EE:11", LioModels.LioModelsEnum.TELTAVIA_BULBLITE, 1);
        // The answer is the same object the listener receives, as the assertSame below checks, and
        // it carries the feature index and node uuid.
        FeatureOnOffStatus on = (FeatureOnOffStatus) send(r -> controller.sendFeatureOnOffSet(uuid, 1, true, r));
        assertTrue(on.isOn());
        assertEquals(1, on.getFeatureIndex());
        assertEquals(uuid, on.getNodeUuid());
        assertSame(on, lastArg("onFeatureOnOffStatusReceived"));
        assertTrue(((FeatureOnOffStatus) send(r -> controller.sendFeatureOnOffGet(uuid, 1, r))).isOn());

        // The toggle takes no CommandResult, so its effect is read back with a get; after the
        // earlier set to on, the toggle leaves the feature off.
        controller.sendFeatureToggleSet(uuid, 1, 0);
        assertFalse(((FeatureOnOffStatus) send(r -> controller.sendFeatureOnOffGet(uuid, 1, r))).isOn());

        // A negative level round-trips unchanged: the set's answer, a later get and the listener
        // all report -1234.
        FeatureLevelStatus level = (FeatureLevelStatus) send(r -> controller.sendFeatureLevelSet(uuid, 1, -1234, r));
        assertEquals(-1234, (int) level.getLevel());
        assertEquals(1, level.getFeatureIndex());
        assertEquals(-1234, (int) ((FeatureLevelStatus) send(r -> controller.sendFeatureLevelGet(uuid, 1, r))).getLevel());
        assertEquals(-1234, (int) ((FeatureLevelStatus) lastArg("onFeatureLevelStatusReceived")).getLevel());
    }

    @Test
    public void featurePropertiesSetGetAndAdjust() {
        String uuid = provisionConfigured("AA:BB:CC:DD:EE:12", LioModels.LioModelsEnum.TELTAVIA_BULBLITE, 1);
        // After the feature index come property id 253, user access right 3 and value 1; the get
        // below reads back access right 3 and the value 1 as four bytes, least significant first.
        FeaturePropertyStatus set = (FeaturePropertyStatus) send(r -> controller.sendFeaturePropertySet(uuid, 1, 253, 3, 1, r));
        assertTrue(set.isStatusSetSuccess());
        assertEquals(1, set.getFeatureIndex());
        assertEquals(253, set.getPropertyId());
        FeaturePropertyStatus get = (FeaturePropertyStatus) send(r -> controller.sendFeaturePropertyGet(uuid, 1, 253, r));
        assertTrue(get.isStatusGetSuccess());
        assertEquals(3, get.getUserAccessRight());
        assertArrayEquals(new byte[]{1, 0, 0, 0}, get.getValue());
        // The property listener carries the status as its second argument, not the first as the
        // other feature listeners do.
        assertSame(get, recorder.last("onFeaturePropertyStatusReceived").arg(1));
        // 253 is synchronised: the value is kept with the node.
        assertTrue(controller.getNode(uuid).getFeaturePropertyModelList().stream()
                .anyMatch(p -> p.getFeatureIndex() == 1 && p.getPropertyId() == 253 && p.getValue() == 1));

        // Adjust sends no value, yet property 276 answers with the value 25.
        FeaturePropertyStatus adjusted = (FeaturePropertyStatus) send(r -> controller.sendFeaturePropertyAdjust(uuid, 1, 276, r));
        assertEquals(276, adjusted.getPropertyId());
        assertArrayEquals(new byte[]{25, 0, 0, 0}, adjusted.getValue());
        // Property errors arrive as a status code inside an ordinary FeaturePropertyStatus, not as
        // an error string: 253 refuses adjust, and id 999 is not found.
        assertEquals(FeaturePropertyStatus.FEATURE_PROPERTY_STATUS_ACCESS_ERROR,
                ((FeaturePropertyStatus) send(r -> controller.sendFeaturePropertyAdjust(uuid, 1, 253, r))).getStatus());
        assertEquals(FeaturePropertyStatus.FEATURE_PROPERTY_STATUS_ID_ERROR,
                ((FeaturePropertyStatus) send(r -> controller.sendFeaturePropertyGet(uuid, 1, 999, r))).getStatus());
    }

    @Test
    public void sensorsAndEnergyMetering() {
        String uuid = provisionConfigured("AA:BB:CC:DD:EE:13", LioModels.LioModelsEnum.FLEXIMAX_ERLMAX, 1);
        // A sensor get answers every property of the feature, keyed by property id; here there are
        // three, one of them 87.
        FeatureSensorStatus all = (FeatureSensorStatus) send(r -> controller.sendFeatureSensorGet(uuid, 1, r));
        assertEquals(1, all.getFeatureIndex());
        assertEquals(3, all.getValues().size());
        assertArrayEquals(new byte[]{0x64, 0}, all.getValues().get(87));
        // Energy metering takes no feature index, yet its answer names feature 1 and holds only
        // property 82.
        FeatureSensorStatus power = (FeatureSensorStatus) send(r -> controller.sendFeatureEnergyMeteringGet(uuid, r));
        assertEquals(1, power.getFeatureIndex());
        assertEquals(1, power.getValues().size());
        assertArrayEquals(new byte[]{(byte) 0xFC, 0x08, 0}, power.getValues().get(82));
        assertSame(power, lastArg("onFeatureSensorStatusReceived"));
    }

    @Test
    public void timeSetAndGetThenTimeoutWithoutProxy() {
        String uuid = provisionConfigured("AA:BB:CC:DD:EE:14", LioModels.LioModelsEnum.TELTAVIA_SINTS, 1);
        // The answer encodes this seconds value with 37 added, as asserted below.
        int now = 1700000000;
        TimeStatus set = (TimeStatus) send(r -> controller.sendFeatureTimeSet(uuid, 1, now, r));
        // copyOf to 5 keeps the first five parameter bytes, and copyOf to 8 pads them with three
        // zero bytes, so getLong reads them as one little-endian 40-bit number.
        assertEquals(now + 37, ByteBuffer.wrap(Arrays.copyOf(Arrays.copyOf(set.getParameters(), 5), 8)).order(ByteOrder.LITTLE_ENDIAN).getLong());
        TimeStatus get = (TimeStatus) send(r -> controller.sendFeatureTimeGet(uuid, 1, r));
        assertArrayEquals(set.getParameters(), get.getParameters());
        assertSame(get, lastArg("onFeatureTimeStatusReceived"));

        // Time commands do not check the connection: without a proxy the command times out.
        int connections = recorder.named("onConnectionStateChanged").size();
        assertTrue(controller.disconnectFromNetwork());
        // The connection count taken before disconnecting is passed along with the state the wait
        // looks for.
        assertTrue(awaitSimulated(() -> connectionReached(ConnectionStateResult.ConnectionStates.DISCONNECTED, connections), 5000));
        CommandResult timedOut = new CommandResult();
        controller.sendFeatureTimeGet(uuid, 1, timedOut);
        // The controller answers "timeout" itself; this uses await with eight seconds instead of a
        // simulated wait.
        assertTrue(await(() -> timedOut.done(), 8000));
        assertEquals("timeout", timedOut.answers.get(0));
    }

    @Test
    public void unknownNode() {
        // null and "unknown" both get "No uuid provided" from the OnOff commands and the property
        // get. The sensor and energy metering commands answer "No node with this uuid" for the
        // same unknown uuid, so the wording depends on the command.
        assertEquals("No uuid provided", send(r -> controller.sendFeatureOnOffSet(null, 1, true, r)));
        assertEquals("No uuid provided", send(r -> controller.sendFeatureOnOffGet("unknown", 1, r)));
        assertEquals("No node with this uuid", send(r -> controller.sendFeatureSensorGet("unknown", 1, r)));
        assertEquals("No node with this uuid", send(r -> controller.sendFeatureEnergyMeteringGet("unknown", r)));
        assertEquals("No uuid provided", send(r -> controller.sendFeaturePropertyGet("unknown", 1, 0, r)));
        // Time commands to an unknown node return without an answer.
        assertNull(send(r -> controller.sendFeatureTimeGet("unknown", 1, r), 1000));
    }

    @Test
    public void unboundUnknownFeatureAndNotConnected() {
        String mac = "AA:BB:CC:DD:EE:15";
        String uuid = provision(device(mac, LioModels.LioModelsEnum.TELTAVIA_BULBLITE), mac);
        // The node is provisioned but its feature is not configured, so the level get is refused
        // at the app key check.
        assertEquals("App key not bound", send(r -> controller.sendFeatureLevelGet(uuid, 1, r)));
        // This product has no energy metering feature, so the request is refused for the product
        // itself.
        assertEquals("No energy metering feature in the product", send(r -> controller.sendFeatureEnergyMeteringGet(uuid, r)));
        // No element at that index, or no OnOff server on it: only logged, the caller gets no answer.
        assertNull(send(r -> controller.sendFeatureOnOffSet(uuid, 5, true, r), 6000));
        // Index 0 also gets no answer; the six-second wait, longer than the default, shows none
        // comes late.
        assertNull(send(r -> controller.sendFeatureOnOffSet(uuid, 0, true, r), 6000));

        int connections = recorder.named("onConnectionStateChanged").size();
        assertTrue(controller.disconnectFromNetwork());
        assertTrue(awaitSimulated(() -> connectionReached(ConnectionStateResult.ConnectionStates.DISCONNECTED, connections), 5000));
        // With the proxy gone, OnOff and property commands check the connection and refuse at
        // once, unlike the time get in timeSetAndGetThenTimeoutWithoutProxy.
        assertEquals("Not connected to network", send(r -> controller.sendFeatureOnOffGet(uuid, 1, r)));
        assertEquals("Not connected to network", send(r -> controller.sendFeaturePropertySet(uuid, 1, 253, 3, 1, r)));
    }
}
