/*
 * Sends vendor feature commands to a simulated provisioned node through the controller. The
 * features are shutter, ventilation, chime, heater, advanced scheduler and EnOcean binding. Each
 * test first uses node() to provision a device of a given model, enabling a feature index if one
 * is given. It then issues set and get commands and checks the status passed to the command's
 * callback, and often the same status broadcast to the recorder. The last test collects the error
 * text returned for an unknown uuid, an unbound app key, a missing element and a dropped proxy
 * connection.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.models.FeatureAdvSchedulerStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureChimeStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureEnoceanDeleteStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureEnoceanGetStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureEnoceanSetStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureShutterStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureVentilationStatus;
import net.teltavia.mesh_sig_plugin.models.LioModels.LioModelsEnum;
import net.teltavia.mesh_sig_plugin.transport.HeaterStatus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

/** Jobs 13-16, 18 and the BLE part of 22: vendor feature commands to a node through the connected proxy. */
public class VendorFeatureJobsTest extends DeviceTestBase {

    /**
     * The EnOcean address and key are uppercase hex without separators, because they are compared
     * directly with byteArrayToHex output.
     */
    private static final String EH_MAC = "E2155E0001A1";
    private static final String EH_KEY = "00112233445566778899AABBCCDDEEFF";

    /**
     * CommandResult is both the callbacks object and the store of the outcome. The wait gives up
     * after 3000 simulated ms and still returns the result, so callers can check done()
     * themselves.
     */
    private CommandResult send(Consumer<CommandResultCallbacks> command) {
        CommandResult result = new CommandResult();
        command.accept(result);
        awaitSimulated(() -> result.done(), 3000);
        return result;
    }

    /**
     * Fails the test if no answer arrived or an error came back. The unchecked cast lets each call
     * site pick the status type; a wrong type fails as ClassCastException where the result is
     * used.
     */
    @SuppressWarnings("unchecked")
    private <T> T success(Consumer<CommandResultCallbacks> command) {
        CommandResult result = send(command);
        assertTrue("no answer", result.done());
        assertNull(result.error);
        return (T) result.data;
    }

    /**
     * Returns null when the command succeeded or never answered.
     */
    private String error(Consumer<CommandResultCallbacks> command) {
        return send(command).error;
    }

    /**
     * Returns the first argument of the latest recorded callback. recorder.last gives null when
     * nothing was heard, so this throws NullPointerException in that case.
     */
    private Object heard(String callback) {
        return recorder.last(callback).arg(0);
    }

    /** Provisions a device of that model and, past feature 0, enables the feature (app key binding). */
    private String node(String mac, LioModelsEnum model, int feature) {
        // Feature 0 only provisions. A higher index is configured and then waited on for up to
        // 20000 simulated ms.
        String uuid = provision(device(mac, model), mac);
        if (feature > 0) {
            controller.configureFeature(uuid, feature, true);
            // The wait accepts any onFeatureConfigured call, so a second feature on the same node
            // must count calls instead, as the chime setup does.
            assertTrue(awaitSimulated(() -> recorder.last("onFeatureConfigured") != null, 20000));
        }
        return uuid;
    }

    @Test
    public void shutterIsSetReadAndStopped() {
        String uuid = node("AA:BB:CC:DD:EE:11", LioModelsEnum.TELTAVIA_SINRS, 1);
        // The set's own status echoes the requested position 40 and angle 10.
        FeatureShutterStatus set = success(cb -> controller.sendFeatureShutterSet(uuid, 1, 40, 10, 0, cb));
        assertEquals(40, set.getPresentPosition());
        assertEquals(10, set.getPresentAngle());
        // The same status is also broadcast to the listener, tagged with the node uuid and feature
        // index 1.
        FeatureShutterStatus heard = (FeatureShutterStatus) heard("onFeatureShutterStatusReceived");
        assertEquals(uuid, heard.getNodeUuid());
        assertEquals(1, heard.getFeatureIndex());
        assertEquals(40, heard.getTargetPosition());
        FeatureShutterStatus got = success(cb -> controller.sendFeatureShutterGet(uuid, 1, cb));
        assertEquals(40, got.getPresentPosition());
        assertEquals(10, got.getTargetAngle());
        FeatureShutterStatus stopped = success(cb -> controller.sendFeatureShutterAction(uuid, 1, 1, 0, cb));
        // The status for the action keeps target position 40.
        assertEquals(40, stopped.getTargetPosition());
    }

    @Test
    public void ventilationAndChimeAreSetAndRead() {
        // This model takes ventilation on feature index 9 and chime on index 10.
        String uuid = node("AA:BB:CC:DD:EE:12", LioModelsEnum.TELTAVIA_LINKIHOME, 9);
        assertEquals(3, ((FeatureVentilationStatus) success(cb -> controller.sendFeatureVentilationSet(uuid, 9, 3, 60, cb))).getPresentMode());
        FeatureVentilationStatus heard = (FeatureVentilationStatus) heard("onFeatureVentilationStatusReceived");
        assertEquals(9, heard.getFeatureIndex());
        assertEquals(3, heard.getPresentMode());
        assertEquals(3, ((FeatureVentilationStatus) success(cb -> controller.sendFeatureVentilationGet(uuid, 9, cb))).getPresentMode());

        controller.configureFeature(uuid, 10, true);
        // onFeatureConfigured was already heard once from node(), so the wait needs a count of
        // two; a null check would pass at once.
        assertTrue(awaitSimulated(() -> recorder.named("onFeatureConfigured").size() == 2, 20000));
        // on, loudness, selection, duration
        FeatureChimeStatus set = success(cb -> controller.sendFeatureChimeSet(uuid, 10, 1, 9, 2, 5, cb));
        // Loudness 9 is not read back. On/off, melody 2 and duration 5 are.
        assertEquals(1, set.getPresentOnOff());
        assertEquals(2, set.getMelodyId());
        assertEquals(5, set.getDuration());
        assertEquals(10, ((FeatureChimeStatus) heard("onFeatureChimeStatusReceived")).getFeatureIndex());
        FeatureChimeStatus got = success(cb -> controller.sendFeatureChimeGet(uuid, 10, cb));
        assertEquals(2, got.getMelodyId());
        assertEquals(5, got.getDuration());
    }

    @Test
    public void heaterIsSetInFullAndShortFormAndRead() {
        String uuid = node("AA:BB:CC:DD:EE:13", LioModelsEnum.TELTAVIA_SINTS, 1);
        HeaterStatus set = success(cb -> controller.sendFeatureHeaterSet(uuid, 1, 0, 0x53, 20, 90, 1, 200, cb));
        // Mode, remaining time, regulation type and regulation value all come back as sent.
        assertEquals(0x53, set.getPresentMode());
        assertEquals(90, set.getRemainingTime());
        assertEquals(1, set.getRegType());
        assertEquals(200, set.getRegValue());
        CallbackRecorder.Call heard = recorder.last("onFeatureHeaterStatusReceived");
        // The heater callback is checked on arguments 1 to 3: the uuid, feature index 1 and 10.
        // Argument 0 is not checked.
        assertEquals(Arrays.asList(uuid, 1, 10), Arrays.asList(heard.arg(1), heard.arg(2), heard.arg(3)));
        assertEquals(200, ((HeaterStatus) success(cb -> controller.sendFeatureHeaterGet(uuid, 1, 0, cb))).getRegValue());
        // Without regulation the remaining time alone follows the setpoint.
        HeaterStatus shortForm = success(cb -> controller.sendFeatureHeaterSet(uuid, 1, 0, 2, 19, 30, -1, -1, cb));
        // Passing -1 for both regulation fields selects the short form, and the regulation value
        // then reads 0.
        assertEquals(2, shortForm.getPresentMode());
        assertEquals(30, shortForm.getRemainingTime());
        assertEquals(0, shortForm.getRegValue());
    }

    @Test
    public void advSchedulerProgramsAndRegistersAreSetAndRead() {
        String uuid = node("AA:BB:CC:DD:EE:14", LioModelsEnum.TELTAVIA_SINTS, 1);
        // Set: action, register/program id, uuid, element offset, register data, program id, data bytes.
        FeatureAdvSchedulerStatus named = success(cb -> controller.sendFeatureAdvSchedulerSet(1, 4, uuid, 1, 0, 0, new ArrayList<>(Arrays.asList(69, 99, 111)), cb));
        // Writing bytes to program 4 reports data type 6 and program id 4. Get type 3 below reads
        // those bytes back as the name's first three characters.
        assertEquals(6, named.getDataType());
        assertEquals(4, named.getProgId());
        assertEquals(6, ((FeatureAdvSchedulerStatus) heard("onFeatureAdvSchedulerStatusReceived")).getDataType());
        // Get: request type, uuid, element offset, program id, register id.
        assertArrayEquals(new byte[]{4}, ((FeatureAdvSchedulerStatus) success(cb -> controller.sendFeatureAdvSchedulerGet(0, uuid, 1, 0, 0, cb))).getProgramIds());
        FeatureAdvSchedulerStatus name = success(cb -> controller.sendFeatureAdvSchedulerGet(3, uuid, 1, 4, 0, cb));
        assertEquals("Eco", new String(name.getData(), 0, 3));

        // Action 0 adds register 7 to program 4 with register data 0x21 and bytes 1 and 2. The
        // answer reports data type 5 and register id 7.
        FeatureAdvSchedulerStatus added = success(cb -> controller.sendFeatureAdvSchedulerSet(0, 7, uuid, 1, 0x21, 4, new ArrayList<>(Arrays.asList(1, 2)), cb));
        assertEquals(Arrays.asList(5, (byte) 7), Arrays.asList(added.getDataType(), added.getRegId()));
        FeatureAdvSchedulerStatus register = success(cb -> controller.sendFeatureAdvSchedulerGet(2, uuid, 1, 4, 7, cb));
        assertEquals(0, register.getStatus());
        // The register's data begins with the register data, the program id, the data bytes and a
        // zero. Only five bytes are compared because the data may be longer.
        assertArrayEquals(new byte[]{0x21, 4, 1, 2, 0}, Arrays.copyOf(register.getData(), 5));
    }

    @Test
    public void enoceanSwitchIsBoundReadAndDeleted() {
        // Feature 0 means no feature is configured: EnOcean binding works without one.
        String uuid = node("AA:BB:CC:DD:EE:15", LioModelsEnum.TELTAVIA_SINRS, 0);
        // The EH device is created first so that the binding can be recorded on it.
        controller.createEHDevice(EH_MAC, EH_KEY, "Switch");
        assertEquals(0, ((FeatureEnoceanSetStatus) success(cb -> controller.sendFeatureEnoceanSet(uuid, EH_MAC, EH_KEY, Arrays.asList(1, 2), cb))).getStatus());
        assertArrayEquals(new byte[]{1, 2}, controller.getEHDevice(EH_MAC).getBindings().get(0).getBinding());
        FeatureEnoceanGetStatus got = success(cb -> controller.sendFeatureEnoceanGet(uuid, EH_MAC, cb));
        assertEquals(0, got.getStatus());
        assertEquals(EH_MAC, Utils.byteArrayToHex(got.getMacAddress()));
        assertEquals(EH_KEY, Utils.byteArrayToHex(got.getSecurityKey()));
        // The node returns the binding padded with zeros to four bytes, and the local record takes
        // that padded form after the get.
        assertArrayEquals(new byte[]{1, 2, 0, 0}, got.getBinding());
        assertArrayEquals(got.getBinding(), controller.getEHDevice(EH_MAC).getBindings().get(0).getBinding());
        assertEquals(0, ((FeatureEnoceanDeleteStatus) success(cb -> controller.sendFeatureEnoceanDelete(uuid, EH_MAC, cb))).getStatus());
        // Deleting on the node also clears the local bindings.
        assertTrue(controller.getEHDevice(EH_MAC).getBindings().isEmpty());
    }

    @Test
    public void commandsFailOnUnknownNodeUnboundFeatureAndWithoutProxy() {
        // A well-formed uuid that belongs to no node in the network.
        String unknown = "00000000-0000-4000-8000-000000000000";
        // An unknown uuid gives "No uuid provided" for the five feature gets and a different
        // message for the EnOcean get.
        assertEquals("No uuid provided", error(cb -> controller.sendFeatureShutterGet(unknown, 1, cb)));
        assertEquals("No uuid provided", error(cb -> controller.sendFeatureVentilationGet(unknown, 1, cb)));
        assertEquals("No uuid provided", error(cb -> controller.sendFeatureChimeGet(unknown, 1, cb)));
        assertEquals("No uuid provided", error(cb -> controller.sendFeatureHeaterGet(unknown, 1, 0, cb)));
        assertEquals("No uuid provided", error(cb -> controller.sendFeatureAdvSchedulerGet(0, unknown, 1, 0, 0, cb)));
        assertEquals("No node with this uuid", error(cb -> controller.sendFeatureEnoceanGet(unknown, EH_MAC, cb)));

        String uuid = node("AA:BB:CC:DD:EE:16", LioModelsEnum.TELTAVIA_SINTS, 0);
        // Provisioned with feature 0, so no app key is bound to the heater element.
        assertEquals("App key not bound", error(cb -> controller.sendFeatureHeaterGet(uuid, 1, 0, cb)));
        // A feature index with no element is only logged: the caller hears nothing.
        assertFalse(send(cb -> controller.sendFeatureHeaterGet(uuid, 9, 0, cb)).done());

        // The callback count is taken before disconnecting so the wait only accepts a DISCONNECTED
        // that comes after it.
        int connections = recorder.named("onConnectionStateChanged").size();
        assertTrue(controller.disconnectFromNetwork());
        assertTrue(awaitSimulated(() -> connectionReached(ConnectionStateResult.ConnectionStates.DISCONNECTED, connections), 5000));
        // Once disconnected, each set command, including EnOcean delete, reports "Not connected to
        // network" for a node that is known.
        assertEquals("Not connected to network", error(cb -> controller.sendFeatureShutterSet(uuid, 1, 40, 10, 0, cb)));
        assertEquals("Not connected to network", error(cb -> controller.sendFeatureHeaterSet(uuid, 1, 0, 2, 19, 30, -1, -1, cb)));
        assertEquals("Not connected to network", error(cb -> controller.sendFeatureAdvSchedulerSet(5, 0, uuid, 1, 0, 0, new ArrayList<>(), cb)));
        assertEquals("Not connected to network", error(cb -> controller.sendFeatureEnoceanDelete(uuid, EH_MAC, cb)));
    }
}
