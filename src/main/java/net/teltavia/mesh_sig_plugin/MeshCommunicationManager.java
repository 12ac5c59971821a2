/*
 * Runs every Bluetooth Mesh request from the app to provisioned nodes through one queue and
 * matches each status that comes back to the request that caused it. Most public methods check the
 * node, element, model and bound app key, build a library or vendor message, and wrap it with a
 * timeout and callbacks in a Command that goes to addCommandToQueue. processCommand then sends one
 * command at a time through MeshManagerApi and records it in pendingCommands under its key.
 * Incoming traffic arrives in onMeshMessageReceived, which rebuilds a key from the status and
 * calls handleMeshMessageStatus; that marks the matching command acknowledged, runs its onSuccess
 * and sends the next one. The queue, the pending map and the commandIsProcessing flag are shared
 * by the request methods, the status handlers and each command's timer task. Many statuses are
 * also forwarded to the MeshCommunicationManagerCallbacks listener whether or not a request is
 * waiting.
 */
package net.teltavia.mesh_sig_plugin;

import android.util.Log;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.TimerTask;
import java.util.UUID;

import net.teltavia.mesh_sig_plugin.models.Command;
import net.teltavia.mesh_sig_plugin.models.CommandCallbacks;
import net.teltavia.mesh_sig_plugin.models.FeatureAdvSchedulerStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureChimeStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureEnoceanDeleteStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureEnoceanGetStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureEnoceanSetStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureLevelStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureOnOffStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureSensorStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureShutterStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureVentilationStatus;
import net.teltavia.mesh_sig_plugin.models.LioFeatures;
import net.teltavia.mesh_sig_plugin.models.ModelCommand;
import net.teltavia.mesh_sig_plugin.models.NodeCommand;
import net.teltavia.mesh_sig_plugin.transport.AdvSchedulerGet;
import net.teltavia.mesh_sig_plugin.transport.AdvSchedulerSet;
import net.teltavia.mesh_sig_plugin.transport.AdvSchedulerStatus;
import net.teltavia.mesh_sig_plugin.transport.ChimeGet;
import net.teltavia.mesh_sig_plugin.transport.ChimeSet;
import net.teltavia.mesh_sig_plugin.transport.ChimeStatus;
import net.teltavia.mesh_sig_plugin.transport.EnoceanDelete;
import net.teltavia.mesh_sig_plugin.transport.EnoceanDeleteStatus;
import net.teltavia.mesh_sig_plugin.transport.EnoceanGet;
import net.teltavia.mesh_sig_plugin.transport.EnoceanGetStatus;
import net.teltavia.mesh_sig_plugin.transport.EnoceanSet;
import net.teltavia.mesh_sig_plugin.transport.EnoceanSetStatus;
import net.teltavia.mesh_sig_plugin.transport.FeaturePropertyAdjust;
import net.teltavia.mesh_sig_plugin.transport.FeaturePropertyGet;
import net.teltavia.mesh_sig_plugin.transport.FeaturePropertySet;
import net.teltavia.mesh_sig_plugin.transport.FeaturePropertyStatus;
import net.teltavia.mesh_sig_plugin.transport.HeaterGet;
import net.teltavia.mesh_sig_plugin.transport.HeaterSet;
import net.teltavia.mesh_sig_plugin.transport.HeaterStatus;
import net.teltavia.mesh_sig_plugin.transport.ShutterAction;
import net.teltavia.mesh_sig_plugin.transport.ShutterGet;
import net.teltavia.mesh_sig_plugin.transport.ShutterSet;
import net.teltavia.mesh_sig_plugin.transport.ShutterStatus;
import net.teltavia.mesh_sig_plugin.transport.ToggleSetUnacknowledged;
import net.teltavia.mesh_sig_plugin.transport.VentilationGet;
import net.teltavia.mesh_sig_plugin.transport.VentilationSet;
import net.teltavia.mesh_sig_plugin.transport.VentilationStatus;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.Group;
import no.nordicsemi.android.mesh.MeshManagerApi;
import no.nordicsemi.android.mesh.MeshStatusCallbacks;
import no.nordicsemi.android.mesh.MeshTAITime;
import no.nordicsemi.android.mesh.sensorutils.DeviceProperty;
import no.nordicsemi.android.mesh.sensorutils.MarshalledSensorData;
import no.nordicsemi.android.mesh.transport.ConfigAppKeyStatus;
import no.nordicsemi.android.mesh.transport.ConfigCompositionDataStatus;
import no.nordicsemi.android.mesh.transport.ConfigDefaultTtlStatus;
import no.nordicsemi.android.mesh.transport.ConfigHeartbeatPublicationStatus;
import no.nordicsemi.android.mesh.transport.ConfigMessage;
import no.nordicsemi.android.mesh.transport.ConfigModelAppBind;
import no.nordicsemi.android.mesh.transport.ConfigModelAppStatus;
import no.nordicsemi.android.mesh.transport.ConfigModelAppUnbind;
import no.nordicsemi.android.mesh.transport.ConfigModelPublicationSet;
import no.nordicsemi.android.mesh.transport.ConfigModelPublicationStatus;
import no.nordicsemi.android.mesh.transport.ConfigModelPublicationVirtualAddressSet;
import no.nordicsemi.android.mesh.transport.ConfigModelSubscriptionAdd;
import no.nordicsemi.android.mesh.transport.ConfigModelSubscriptionDelete;
import no.nordicsemi.android.mesh.transport.ConfigModelSubscriptionStatus;
import no.nordicsemi.android.mesh.transport.ConfigNetworkTransmitStatus;
import no.nordicsemi.android.mesh.transport.ConfigNodeReset;
import no.nordicsemi.android.mesh.transport.ConfigNodeResetStatus;
import no.nordicsemi.android.mesh.transport.ControlMessage;
import no.nordicsemi.android.mesh.transport.Element;
import no.nordicsemi.android.mesh.transport.GenericBatteryGet;
import no.nordicsemi.android.mesh.transport.GenericBatteryStatus;
import no.nordicsemi.android.mesh.transport.GenericLevelGet;
import no.nordicsemi.android.mesh.transport.GenericLevelSet;
import no.nordicsemi.android.mesh.transport.GenericLevelStatus;
import no.nordicsemi.android.mesh.transport.GenericOnOffGet;
import no.nordicsemi.android.mesh.transport.GenericOnOffSet;
import no.nordicsemi.android.mesh.transport.GenericOnOffStatus;
import no.nordicsemi.android.mesh.transport.HealthCurrentStatus;
import no.nordicsemi.android.mesh.transport.HealthFaultStatus;
import no.nordicsemi.android.mesh.transport.MeshMessage;
import no.nordicsemi.android.mesh.transport.MeshModel;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;
import no.nordicsemi.android.mesh.transport.SceneDelete;
import no.nordicsemi.android.mesh.transport.SceneRecall;
import no.nordicsemi.android.mesh.transport.SceneRegisterStatus;
import no.nordicsemi.android.mesh.transport.SceneStatus;
import no.nordicsemi.android.mesh.transport.SceneStore;
import no.nordicsemi.android.mesh.transport.SensorGet;
import no.nordicsemi.android.mesh.transport.SensorStatus;
import no.nordicsemi.android.mesh.transport.TimeGet;
import no.nordicsemi.android.mesh.transport.TimeSet;
import no.nordicsemi.android.mesh.transport.TimeStatus;
import no.nordicsemi.android.mesh.transport.VendorModelMessageStatus;
import no.nordicsemi.android.mesh.utils.AddressType;
import no.nordicsemi.android.mesh.utils.MeshAddress;

public class MeshCommunicationManager implements MeshStatusCallbacks {
    private String TAG = getClass().getSimpleName();
    /**
     * Library entry point, used to read the mesh network (nodes, groups, app keys, selected
     * provisioner) and, in sendMessage, to build and send each PDU.
     */
    private MeshManagerApi meshManagerApi;
    /**
     * Listener for unsolicited statuses and for the outcome of configuration batches. Request
     * methods that take a CommandResultCallbacks report their own reply there instead, though
     * several also tell this listener.
     */
    private MeshCommunicationManagerCallbacks meshCommunicationManagerCallbacks;
    /**
     * Commands already sent and waiting for a status, keyed by Command.getKey(). Because map keys
     * are unique, a second command put under the same key replaces the first, and only the latest
     * one can be completed by a status for that key. Entries leave through removeCommandFromQueue
     * on success or through the sweep in each command's timer.
     */
    private HashMap<String, Command> pendingCommands = new HashMap<>();
    /**
     * Commands not yet sent, in arrival order. processCommand polls from the head, so the first
     * command added is the first one sent.
     */
    private LinkedList<Command> queue = new LinkedList<>();
    /**
     * True from the moment processCommand polls a command until a matching status arrives or that
     * command's timer finds it unacknowledged. While it is true, processCommand sends nothing. It
     * is a boxed Boolean but is only ever assigned true or false.
     */
    private Boolean commandIsProcessing = false;
    /**
     * Vendor model identifiers. They are compared with getModelIdentifier() on incoming vendor
     * statuses and used as keys into an element's model map, so a constant must equal the
     * identifier the node reports for that model.
     */
    private static final int TOGGLE_SERVER = 78250000;
    private static final int TOGGLE_CLIENT = 78250001;
    private static final int FEATURE_PROPERTY_SERVER = 78250002;
    private static final int FEATURE_PROPERTY_CLIENT = 78250003;
    private static final int SHUTTER_SERVER = 78250004;
    private static final int SHUTTER_CLIENT = 78250005;
    private static final int HEATER_SERVER = 78250008;
    private static final int HEATER_CLIENT = 78250009;
    private static final int VENTILATION_SERVER = 78250010;
    private static final int VENTILATION_CLIENT = 78250011;
    private static final int ADV_SCHEDULER_SERVER = 78250018;
    private static final int ADV_SCHEDULER_CLIENT = 78250033;
    private static final int ENOCEAN_SERVER = 78249992;
    private static final int ENOCEAN_CLIENT = 78249993;
    private static final int CHIME_SERVER = 78250016;
    private static final int CHIME_CLIENT = 78250017;
    /**
     * Passed, together with a vendor model identifier, to every vendor message this class builds.
     */
    private static final int TELTAVIA_ID = 0x4AA;

    /**
     * Only stores both references. Statuses reach this object only through its MeshStatusCallbacks
     * methods, and nothing is sent until a request method is called.
     */
    public MeshCommunicationManager(MeshManagerApi meshManagerApi, MeshCommunicationManagerCallbacks meshCommunicationManagerCallbacks) {
        this.meshManagerApi = meshManagerApi;
        this.meshCommunicationManagerCallbacks = meshCommunicationManagerCallbacks;
    }

    /**
     * Entry point for every queued request. A duplicate (same key and address, not yet
     * acknowledged) is dropped without notice, so its callbacks never run and the caller gets no
     * error or result for it. Added or not, the command triggers processCommand when nothing is in
     * flight, so the head of the queue goes out during this call.
     */
    private void addCommandToQueue(Command command) {
        if (!isCommandAlreadyPending(command)) queue.add(command);
        Log.v(TAG, "COMMAND QUEUE : -----------");
        // Dumps the whole queue at verbose level on every add. The loop only reads and does not
        // change order.
        for (Command cmd : queue) {
            Log.v(TAG, "COMMAND QUEUE : queue : Key : " + cmd.getKey() + " Unicast : " + cmd.getUnicastAddress() + " Acked : " + cmd.isAcknowledged());
        }
        Log.v(TAG, "COMMAND QUEUE : -----------");
        // When a command is in flight, the new one waits until a matching status or that command's
        // timer clears the flag and calls processCommand again.
        if (!commandIsProcessing) {
            processCommand();
        }
    }

    /**
     * Variant for statuses whose payload the command's callback does not need: onSuccess receives
     * null as msg. It is used for node reset, model app bind/unbind and heartbeat publication
     * replies.
     */
    private void handleMeshMessageStatus(String key) {
        Log.v(TAG, "-----------");
        Log.v(TAG, "handleMeshMessageStatus for key : " + key);
        Log.v(TAG, "looking for it in the map");
        // Verbose dump of every pending key with its acknowledged flag. It only reads.
        for (Map.Entry<String, Command> entry : pendingCommands.entrySet()) {
            Log.v(TAG, entry.getKey() + " : " + entry.getValue().isAcknowledged().toString());
        }
        // A key with no pending command, such as an unsolicited status or one that came after the
        // timer already removed the entry, changes nothing here. processCommand still runs below.
        if (pendingCommands.containsKey(key)) {
            // Cleared before onSuccess, so that if the callback queues more work,
            // addCommandToQueue can send it at once instead of leaving it queued.
            commandIsProcessing = false;

            Command cmd = pendingCommands.get(key);
            // Marked acknowledged before onSuccess, so the timer skips the timeout error when it
            // fires, and listContainsNonAcknowledgedCommand already counts this command as done
            // inside its own onSuccess.
            cmd.acknowledged();
            // The bind, unbind, heartbeat and reset callbacks that get here do not read msg, so
            // the null is never dereferenced by them.
            cmd.onSuccess(null, key);
        }
        // Runs on every status, matched or not, so the queue moves on. It does nothing if another
        // command is still in flight or the queue is empty.
        processCommand();
    }

    /**
     * Single-argument variant. Every recognised case keys the reply as the source plus "_0_0" and
     * passes the decoded status to the two-argument handleMeshMessageStatus. Unlike the
     * three-argument overload further down, it makes no listener call and has no heater, scheduler
     * or ENOCEAN_SERVER case.
     */
    private void handleVendorMessageStatus(VendorModelMessageStatus msg) {
        switch (msg.getModelIdentifier()) {
            case FEATURE_PROPERTY_SERVER:
                // Decoded before the call so its value can be logged in hex.
                FeaturePropertyStatus status = new FeaturePropertyStatus(msg);
                Log.v(TAG, "feature property status received : " + Utils.byteArrayToHex(status.getValue()));
                // The source is appended in decimal, so a reply from 0x0005 gives the key "5_0_0".
                handleMeshMessageStatus(msg.getSrc() + "_0_0", status);
                break;
            case SHUTTER_SERVER:
                ShutterStatus shutterStatus = new ShutterStatus(msg);
                handleMeshMessageStatus(msg.getSrc() + "_0_0", shutterStatus);
                break;
            case VENTILATION_SERVER:
                VentilationStatus ventilationStatus = new VentilationStatus(msg);
                handleMeshMessageStatus(msg.getSrc() + "_0_0", ventilationStatus);
                break;
            case CHIME_SERVER:
                ChimeStatus chimeStatus = new ChimeStatus(msg);
                handleMeshMessageStatus(msg.getSrc() + "_0_0", chimeStatus);
                break;
            default:
                Log.v(TAG, "Default vendor message status received");
                break;
        }
    }

    /**
     * A command counts as a duplicate only when key, unicast address and not-yet-acknowledged all
     * match, in the queue or in the pending map. A command already marked acknowledged never
     * blocks a new one.
     */
    private boolean isCommandAlreadyPending(Command command) {
        // The queue is searched first, then the pending map. A match in either stops the add.
        for (Command commande : queue) {
            if (commande.getKey().equals(command.getKey()) && commande.getUnicastAddress() == command.getUnicastAddress() && !commande.isAcknowledged()) {
                Log.w(TAG, "COMMAND QUEUE : Do not add command with key " + command.getKey() + ", already on queue to send");
                return true;
            }
        }
        // Map keys are unique, so at most one pending entry can share the new command's key.
        for (String commandKey : pendingCommands.keySet()) {
            if (commandKey.equals(command.getKey()) && pendingCommands.get(commandKey).getUnicastAddress() == command.getUnicastAddress() && !pendingCommands.get(commandKey).isAcknowledged()) {
                Log.w(TAG, "COMMAND QUEUE : Do not add command with key " + command.getKey() + ", already on pending queue");
                return true;
            }
        }
        return false;
    }

    /**
     * Batch completion test used by the multi-command configuration and group methods. It returns
     * true while any command in the list is still unacknowledged. An empty list returns false, so
     * a batch of no commands counts as complete.
     */
    private boolean listContainsNonAcknowledgedCommand(ArrayList<Command> commands) {
        for (Command command : commands) {
            if (!command.isAcknowledged()) return true;
        }
        return false;
    }

    /**
     * Sends the head of the queue, but only when nothing is in flight. The steps run in this
     * order: mark busy, poll, arm the timer, send, record as pending. Every sent command gets a
     * timer, acknowledged or not. Only if no status matched does the timer clear the busy flag,
     * move the queue on and report "timeout" through onError.
     */
    private void processCommand() {
        // The busy check lets adds, statuses and timers all call processCommand while only one
        // command is in flight at a time.
        if (!commandIsProcessing && !queue.isEmpty()) {
            commandIsProcessing = true;
            // poll takes the command off the queue, so from here on it is reachable only through
            // pendingCommands and its own timer.
            final Command commandToProcess = queue.poll();
           commandToProcess.startTimer(new TimerTask() {
                @Override
                public void run() {
                    // A matched status already set the acknowledged flag, so a late timer leaves
                    // the busy flag and the queue alone.
                    if (!commandToProcess.isAcknowledged()) {
                        commandIsProcessing = false;
                        // The next command is sent before onError runs for this one, so any work
                        // the error callback queues goes behind the commands already waiting.
                        processCommand();
                        Log.v(TAG, "COMMAND QUEUE : Key : " + commandToProcess.getKey() + " | Unicast : " + commandToProcess.getUnicastAddress() + " timed out");
                       // While onError runs, the timed-out command is still in pendingCommands and
                       // unacknowledged. A command with the same key and address queued from this
                       // callback is therefore taken for a duplicate by isCommandAlreadyPending
                       // and dropped.
                       commandToProcess.onError("timeout");
                    }
                    // This runs whether or not the command was acknowledged, so no pending entry
                    // outlives its own timer; a later command under the same key keeps its entry.
                    pendingCommands.remove(commandToProcess.getKey(), commandToProcess);
                    // Also sweeps every other acknowledged entry, such as those whose onSuccess
                    // does not call removeCommandFromQueue (the disableFeature and enableFeature
                    // callbacks). The keys are collected first and removed afterwards, so the map
                    // is not changed while its key set is being iterated.
                    LinkedList<String> commandsToRemove = new LinkedList<>();
                    for (String key : pendingCommands.keySet()) {
                        if (pendingCommands.get(key).isAcknowledged()) {
                            commandsToRemove.add(key);
                        }
                    }
                    for (int i = 0; i < commandsToRemove.size(); i++)
                        pendingCommands.remove(commandsToRemove.get(i));
                }
            });
            Log.v(TAG, "SHARE HOUSE : provisioner address (Src) : " + Integer.toHexString(meshManagerApi.getMeshNetwork().getSelectedProvisioner().getProvisionerAddress()) + " Dst : " + Integer.toHexString(commandToProcess.getUnicastAddress()));
            // The destination is the command's own unicast address. Depending on the message type,
            // the request methods set it to the node's primary address, the element address, or
            // the primary address plus an offset.
            sendMessage(commandToProcess.getUnicastAddress(), commandToProcess.getMeshMessage());

            // Recorded after sendMessage returns, even if sendMessage only logged an exception. A
            // send that failed therefore still waits for its timer and ends as "timeout".
            pendingCommands.put(commandToProcess.getKey(), commandToProcess);
        }
    }

    /**
     * elementAddress is used directly as the key into node.getElements(), so it is the element's
     * own unicast address, not an offset. Publication address 0 is the unassigned address, which
     * in Bluetooth Mesh switches publication off. App key index, TTL and period are 0; retransmit
     * count and interval steps are 1. Lookup failures are only logged; a publication that is not
     * acknowledged is reported through onConfigModelPublicationError.
     */
    public void clearPublicationSettings(ProvisionedMeshNode node, final int elementAddress, int modelId) {
        if (node != null) {
            final Element element = node.getElements().get(elementAddress);
            if (element != null) {
                MeshModel model = element.getMeshModels().get(modelId);
                if (model != null) {
                    ConfigModelPublicationSet configModelPublicationSet =
                            new ConfigModelPublicationSet(element.getElementAddress(), 0, 0, false, 0, 0, 0, 1, 1, model.getModelId());
                    // Sent to the node's primary address, where the configuration server lives,
                    // while the element and model inside the message pick which publication is
                    // changed. The timeout is 5.
                    addCommandToQueue(new ModelCommand(node.getUnicastAddress(), configModelPublicationSet, 5, new CommandCallbacks() {
                        @Override
                        public void onError(Object errorMessage) {
                            // For a queued command, processCommand's timer passes the String
                            // "timeout", which is what toString forwards here.
                            meshCommunicationManagerCallbacks.onConfigModelPublicationError(errorMessage.toString());
                        }

                        @Override
                        public void onSuccess(Object msg, String key) {
                            // Only the pending entry is removed. No listener callback reports
                            // success.
                            removeCommandFromQueue(key);
                        }
                    }, elementAddress, modelId));
                } else Log.e(TAG, "Model not found : " + modelId);
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Binds app key index 0 to every model of one element except model 0 (the Bluetooth Mesh
     * configuration server), with one ConfigModelAppBind per model. onModelsAppKeyConfigured fires
     * once: either at once when nothing needs binding, or from the onSuccess that finds the whole
     * batch acknowledged. A timeout is only logged, so if any bind fails, the callback never fires
     * for that call. The same holds if one of the commands is dropped as a duplicate.
     */
    public void configureModelsAppKey(final ProvisionedMeshNode node, final int elementAddress) {
        final ArrayList<Command> commands = new ArrayList<>();
        final Element element = (Element) NodeValueLookup.getValueByAddress(node, elementAddress, node.getElements());
        for (final MeshModel model : element.getMeshModels().values()) {
            if (model.getModelId() != 0) {
                // The third argument, 0, is the app key index being bound.
                ConfigModelAppBind configModelAppBind = new ConfigModelAppBind(element.getElementAddress(), model.getModelId(), 0);
                // Collected first and queued after the loop, so listContainsNonAcknowledgedCommand
                // sees the whole batch from the very first reply on.
                commands.add(new ModelCommand(node.getUnicastAddress(), configModelAppBind, 5, new CommandCallbacks() {
                    @Override
                    public void onError(Object error) {
                        Log.e(TAG, "PROVISIONING : Did not receive ACK for this key: " + node.getUnicastAddress() + "_" + element.getElementAddress() + "_" + model.getModelId());
                    }

                    @Override
                    public void onSuccess(Object msg, String key) {
                        Log.v(TAG, "PROVISIONING : Successfully bond appkey to: " + node.getUnicastAddress() + "_" + element.getElementAddress() + "_" + model.getModelId());
                        removeCommandFromQueue(key);
                        // The test reads each command's acknowledged flag, which is set before
                        // onSuccess. It does not use presence in pendingCommands, so the
                        // removeCommandFromQueue call above does not affect the result.
                        if (!listContainsNonAcknowledgedCommand(commands)) {
                            Log.v(TAG, "PROVISIONING : All commands to configure models app key treated with ACK \\o/");
                            meshCommunicationManagerCallbacks.onModelsAppKeyConfigured(node, elementAddress);
                        }
                    }
                }, element.getElementAddress(), model.getModelId()));
            }
        }
        // An element that has only model 0 produces no command, so completion is reported here,
        // before this method returns.
        if (commands.isEmpty()) meshCommunicationManagerCallbacks.onModelsAppKeyConfigured(node, elementAddress);
        for (Command command : commands) {
            addCommandToQueue(command);
        }
    }

    /**
     * Points every health server (model 2) on the node's primary element at group 0xC000, the
     * first group address in Bluetooth Mesh, with a periodic publication derived from healthPeriod
     * in seconds. It needs at least one group in the network and a group at 0xC000; otherwise it
     * only logs. Unlike the other configuration batches, it reports no completion to the listener,
     * only log lines.
     */
    public void configureModelsHealthPeriod(final ProvisionedMeshNode node, int healthPeriod) {
        if (meshManagerApi.getMeshNetwork().getGroups().size() > 0) {
            // The address is fixed, so a network whose groups all use other addresses gets a null
            // group here.
            Group group = meshManagerApi.getMeshNetwork().getGroup(0xC000);
            if (group != null) {
                final ArrayList<Command> commands = new ArrayList<>();
                int stepNumber, stepResolution;
                // Picks the finest resolution whose step count stays at or below 63, the most the
                // 6-bit field holds, truncating by integer division. 45 gives resolution 1 with 45
                // steps. 300 gives resolution 2 with 30 steps, which is 300 s. 1000 gives 100 steps
                // at resolution 2, too many, so it uses resolution 3 with 1000/600 = 1 step, which
                // is 600 s. From 38400 up (38400/600 = 64) nothing is sent. 0 or a negative value
                // stays at resolution 1 with that value as the step count.
                if (healthPeriod > 63) {
                    if (healthPeriod / 10 > 63) {
                        if (healthPeriod / 600 > 63) {
                            Log.e(TAG, "Error health period too big");
                            return;
                        }
                        stepResolution = 3;
                    } else {
                        stepResolution = 2;
                    }
                } else {
                    stepResolution = 1;
                }
                // Resolution 1 uses healthPeriod as is, resolution 2 uses tenths, and resolution 3
                // uses six-hundredths. The default branch is never taken, because only 1, 2 or 3
                // are assigned above.
                switch (stepResolution) {
                    case 1:
                        stepNumber = healthPeriod;
                        break;
                    case 2:
                        stepNumber = healthPeriod / 10;
                        break;
                    case 3:
                        stepNumber = healthPeriod / 600;
                        break;
                    default:
                        stepNumber = 0;
                        break;
                }

                Log.v(TAG, "Setting health, stepNumber : " + stepNumber);
                Log.v(TAG, "Setting health, stepResolution : " + stepResolution);

                // The node's unicast address is the key of its primary element, so only that
                // element is searched. Health servers on other elements are left as they are.
                final Element element = node.getElements().get(node.getUnicastAddress());
                for (final MeshModel model : element.getMeshModels().values()) {
                    if (model.getModelId() == 2) {
                        ConfigModelPublicationSet configModelPublicationSet =
                                new ConfigModelPublicationSet(element.getElementAddress(), group.getAddress(), 0, false, 8, stepNumber, stepResolution, 0, 50, model.getModelId());
                        commands.add(new ModelCommand(node.getUnicastAddress(), configModelPublicationSet, 5, new CommandCallbacks() {
                            @Override
                            public void onError(Object error) {
                                Log.e(TAG, "PROVISIONING : Did not receive ACK for this key: " + node.getUnicastAddress() + "_" + element.getElementAddress() + "_" + model.getModelId());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "PROVISIONING : Successfully set health period to: " + node.getUnicastAddress() + "_" + element.getElementAddress() + "_" + model.getModelId());
                                removeCommandFromQueue(key);
                                if (!listContainsNonAcknowledgedCommand(commands)) {
                                    Log.v(TAG, "PROVISIONING : All commands to configure model health period treated with ACK \\o/");
                                }
                            }
                        }, element.getElementAddress(), model.getModelId()));
                    }
                }
                // Queued only after the loop, like the other configuration batches.
                for (Command command : commands) {
                    addCommandToQueue(command);
                }
            } else Log.v(TAG, "Group is null");
        } else Log.v(TAG, "No default group found");
    }

    /**
     * Sets group 0xC000 as the publication address for a chosen set of models on one element. It
     * reports onModelsPublishAddressSet once all of them are acknowledged, or at once when none
     * qualifies. Timeouts are only logged, so a failed command keeps the completion callback from
     * firing.
     */
    public void configureModelsPublishAddress(final ProvisionedMeshNode node, boolean checkForFeatureProperty, final int elementAddress) {
        if (meshManagerApi.getMeshNetwork().getGroups().size() > 0) {
            Group group = meshManagerApi.getMeshNetwork().getGroup(0xC000);
            if (group != null) {
                final ArrayList<Command> commands = new ArrayList<>();
                final Element element = (Element) NodeValueLookup.getValueByAddress(node, elementAddress, node.getElements());
                for (final MeshModel model : element.getMeshModels().values()) {
                    // A model is configured if either of two conditions holds. The first: its ID
                    // is nonzero, its name contains "server" in any case, it is not 0x1203 or
                    // 0x1204, and it is not model 2 when checkForFeatureProperty is true. The
                    // second: its ID is one of the listed vendor constants, which pass whatever
                    // the name. Examples: model 2 is configured when the flag is false and skipped
                    // when it is true; 0x1203 is always skipped; FEATURE_PROPERTY_CLIENT is
                    // configured although it is a client.
                    if (!(model.getModelId() != 0 && (!checkForFeatureProperty || model.getModelId() != 2) && model.getModelId() != 0x1203 && model.getModelId() != 0x1204 && model.getModelName().toLowerCase().contains("server")) && model.getModelId() != ENOCEAN_SERVER && model.getModelId() != FEATURE_PROPERTY_SERVER && model.getModelId() != FEATURE_PROPERTY_CLIENT && model.getModelId() != SHUTTER_SERVER && model.getModelId() != TOGGLE_SERVER && model.getModelId() != HEATER_SERVER && model.getModelId() != VENTILATION_SERVER && model.getModelId() != CHIME_SERVER)
                        continue;
                    Log.v(TAG, "Configuration model Id : " + model.getModelId());
                    ConfigModelPublicationSet configModelPublicationSet =
                            new ConfigModelPublicationSet(element.getElementAddress(), group.getAddress(), 0, false, model.getModelId() == 2 ? 8 : 127, model.getModelId() == 2 ? 6 : 0, model.getModelId() == 2 ? 3 : 0, 0, model.getModelId() == 2 ? 50 : 1, model.getModelId());
                    commands.add(new ModelCommand(node.getUnicastAddress(), configModelPublicationSet, 5, new CommandCallbacks() {
                        @Override
                        public void onError(Object error) {
                            Log.e(TAG, "PROVISIONING : Did not receive ACK for this key: " + node.getUnicastAddress() + "_" + element.getElementAddress() + "_" + model.getModelId());
                        }

                        @Override
                        public void onSuccess(Object msg, String key) {
                            Log.v(TAG, "PROVISIONING : Successfully set publish address to: " + node.getUnicastAddress() + "_" + element.getElementAddress() + "_" + model.getModelId());
                            removeCommandFromQueue(key);
                            if (!listContainsNonAcknowledgedCommand(commands)) {
                                Log.v(TAG, "PROVISIONING : All commands to configure models publish address treated with ACK \\o/");
                                meshCommunicationManagerCallbacks.onModelsPublishAddressSet(node, elementAddress);
                            }
                        }
                    }, element.getElementAddress(), model.getModelId()));
                }
                // When no model qualifies, completion is reported before the method returns.
                if (commands.isEmpty())
                    meshCommunicationManagerCallbacks.onModelsPublishAddressSet(node, elementAddress);
                for (Command command : commands) {
                    addCommandToQueue(command);
                }
            } else Log.v(TAG, "Group is null");
        } else Log.v(TAG, "No default group found");
    }

    /**
     * Subscribes only the feature property server and client models of one element to group
     * 0xC000. Completion goes to onModelsSubscribeAddressSet once all replies are acknowledged, or
     * at once if the element has neither model.
     */
    public void configureModelsSubscribeAddress(final ProvisionedMeshNode node, boolean checkForFeatureProperty, final int elementAddress) {
        if (meshManagerApi.getMeshNetwork().getGroups().size() > 0) {
            Group group = meshManagerApi.getMeshNetwork().getGroup(0xC000);
            if (group != null) {
                final ArrayList<Command> commands = new ArrayList<>();
                final Element element = (Element) NodeValueLookup.getValueByAddress(node, elementAddress, node.getElements());
                for (final MeshModel model : element.getMeshModels().values()) {
                    if (model.getModelId() != FEATURE_PROPERTY_CLIENT && model.getModelId() != FEATURE_PROPERTY_SERVER)
                        continue;
                    Log.v(TAG, "Configuration model Id : " + model.getModelId());
                    ConfigModelSubscriptionAdd configModelSubscriptionAdd =
                            new ConfigModelSubscriptionAdd(element.getElementAddress(), group.getAddress(), model.getModelId());
                    // Replies are matched in onMeshMessageReceived under the "subscribe_" key,
                    // which also hands the status object to onSuccess.
                    commands.add(new ModelCommand(node.getUnicastAddress(), configModelSubscriptionAdd, 5, new CommandCallbacks() {
                        @Override
                        public void onError(Object error) {
                            Log.e(TAG, "PROVISIONING : Did not receive ACK for this key: " + node.getUnicastAddress() + "_" + element.getElementAddress() + "_" + model.getModelId());
                        }

                        @Override
                        public void onSuccess(Object msg, String key) {
                            Log.v(TAG, "PROVISIONING : Successfully set subscribe address to: " + node.getUnicastAddress() + "_" + element.getElementAddress() + "_" + model.getModelId());
                            // Clears this command's key before the batch check. The check relies
                            // only on acknowledged flags.
                            removeCommandFromQueue(key);
                            if (!listContainsNonAcknowledgedCommand(commands)) {
                                Log.v(TAG, "PROVISIONING : All commands to configure models publish address treated with ACK \\o/");
                                meshCommunicationManagerCallbacks.onModelsSubscribeAddressSet(node, elementAddress);
                            }
                        }
                    }, element.getElementAddress(), model.getModelId()));
                }
                if (commands.isEmpty())
                    meshCommunicationManagerCallbacks.onModelsSubscribeAddressSet(node, elementAddress);
                for (Command command : commands) {
                    addCommandToQueue(command);
                }
            } else Log.v(TAG, "Group is null");
        } else Log.v(TAG, "No default group found");
    }

    /**
     * Writes 0 to the feature-enable property (occurrence 1) of the feature at
     * unicastAddressOffset, through the feature property server on the primary element. The
     * callbacks go straight to the CommandCallbacks overload, so onSuccess does not call
     * removeCommandFromQueue, and the timer's sweep removes the acknowledged entry. Any matched
     * status counts as disabled; its content is not checked.
     */
    public void disableFeature(final ProvisionedMeshNode node, final int unicastAddressOffset) {
        sendFeaturePropertySet(node, unicastAddressOffset, LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId(), 1, 0, new CommandCallbacks() {
            @Override
            public void onError(Object errorMessage) {
                meshCommunicationManagerCallbacks.onFeatureDisableError("Could not disable the feature");
            }

            @Override
            public void onSuccess(Object msg, String key) {
                meshCommunicationManagerCallbacks.onFeatureDisabled(node, unicastAddressOffset);
            }
        });
    }

    /**
     * Writes 1 to the same property. Unlike disableFeature, success is reported only when the
     * returned FeaturePropertyStatus says the set succeeded; otherwise onFeatureEnableError
     * carries its status code.
     */
    public void enableFeature(final ProvisionedMeshNode node, final int unicastAddressOffset) {
        final Element primaryElement = node.getElements().get(node.getUnicastAddress());
        // When the primary element has no feature property server, onFeatureEnabled fires here.
        // The set below then finds no model, logs that and queues nothing, so no second callback
        // follows.
        if (!primaryElement.getMeshModels().containsKey(FEATURE_PROPERTY_SERVER)) {
            meshCommunicationManagerCallbacks.onFeatureEnabled(node, unicastAddressOffset);
        }
        sendFeaturePropertySet(node, unicastAddressOffset, LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId(), 1, 1, new CommandCallbacks() {
            @Override
            public void onError(Object errorMessage) {
                meshCommunicationManagerCallbacks.onFeatureEnableError("Could not enable the feature");
            }

            @Override
            public void onSuccess(Object msg, String key) {
                // The cast holds because the feature property branch of the three-argument
                // handleVendorMessageStatus passes a FeaturePropertyStatus as msg.
                FeaturePropertyStatus featurePropertyStatus = (FeaturePropertyStatus) msg;
                if (featurePropertyStatus.isStatusSetSuccess())
                    meshCommunicationManagerCallbacks.onFeatureEnabled(node, unicastAddressOffset);
                else
                    meshCommunicationManagerCallbacks.onFeatureEnableError("Could not enable the feature, reason : " + featurePropertyStatus.getStatus());
            }
        });
    }

    /**
     * Block acknowledgements and processed outgoing messages are ignored. Only received messages
     * and the command timers move the queue.
     */
    @Override
    public void onBlockAcknowledgementProcessed(int dst, ControlMessage message) {
    }

    @Override
    public void onBlockAcknowledgementReceived(int src, ControlMessage message) {
    }

    @Override
    public void onMeshMessageProcessed(int dst, MeshMessage meshMessage) {
    }

    /**
     * Single dispatcher for everything the mesh library decodes. Each status type is turned into
     * the key its request was queued under and passed to handleMeshMessageStatus, which completes
     * the pending command and sends the next one. Many types are also forwarded to the listener.
     * Only the first matching branch runs.
     */
    @Override
    public void onMeshMessageReceived(final int src, final MeshMessage message) {
        // getNode(src) returns null for a source the network does not list. Only a reset status is
        // handled before that check.
        final ProvisionedMeshNode node = meshManagerApi.getMeshNetwork().getNode(src);
        Log.v(TAG, message.getClass().getSimpleName() + " received");
        Log.v(TAG, "Dst : " + message.getDst());

        // Handled before the null-node return, so a reset reply is matched even when getNode(src)
        // returns null. A reply from 0x0005 gives the key "reset_5_0_0".
        if (message instanceof ConfigNodeResetStatus) {
            handleMeshMessageStatus("reset_" + src + "_0_0");
            return;
        }

        // Every branch below needs the node (its UUID or primary address). A status from an
        // unknown source is dropped here without completing a command and without calling
        // processCommand.
        if (node == null)
            return;

        // Handle configuration messages.
        if (message instanceof ConfigCompositionDataStatus) {
            // Composition data, default TTL, app key and network transmit statuses only go to the
            // listener. They never complete a queued command.
            meshCommunicationManagerCallbacks.onConfigCompositionDataStatusReceived((ConfigCompositionDataStatus) message);
        } else if (message instanceof ConfigDefaultTtlStatus) {
            meshCommunicationManagerCallbacks.onConfigDefaultTtlStatusReceived((ConfigDefaultTtlStatus) message);
        } else if (message instanceof ConfigAppKeyStatus) {
            meshCommunicationManagerCallbacks.onConfigAppKeyStatusReceived((ConfigAppKeyStatus) message);
        } else if (message instanceof ConfigNetworkTransmitStatus) {
            meshCommunicationManagerCallbacks.onConfigNetworkTransmitStatusReceived((ConfigNetworkTransmitStatus) message);
        } else if (message instanceof ConfigModelAppStatus) {
            // The key is the source, the element address and the model identifier, all in decimal.
            // For example, a reply from element 0x0005 about model 0x1000 gives "5_5_4096". Unbind
            // replies come through this branch as well, because Bluetooth Mesh answers both bind
            // and unbind with this status.
            handleMeshMessageStatus(src + "_" + ((ConfigModelAppStatus) message).getElementAddress() + "_" + ((ConfigModelAppStatus) message).getModelIdentifier());
            meshCommunicationManagerCallbacks.onConfigModelAppStatusReceived((ConfigModelAppStatus) message);
        } else if (message instanceof ConfigModelPublicationStatus) {
            // The "publish_" prefix keeps publication replies apart from bind replies for the same
            // element and model.
            handleMeshMessageStatus("publish_" + src + "_" + ((ConfigModelPublicationStatus) message).getElementAddress() + "_" + ((ConfigModelPublicationStatus) message).getModelIdentifier());
            meshCommunicationManagerCallbacks.onConfigModelPublicationStatusReceived((ConfigModelPublicationStatus) message);
        } else if (message instanceof ConfigModelSubscriptionStatus) {
            // The status itself is passed, so the subscribe callbacks can cast msg to
            // ConfigModelSubscriptionStatus. Unlike the bind and publication branches, there is no
            // direct listener call here.
            handleMeshMessageStatus("subscribe_" + src + "_" + ((ConfigModelSubscriptionStatus) message).getElementAddress() + "_" + ((ConfigModelSubscriptionStatus) message).getModelIdentifier(), message);
        }

        // Handle health messages.
        else if (message instanceof HealthCurrentStatus) {
            HealthCurrentStatus status = (HealthCurrentStatus) message;
            // Health statuses are only forwarded. No key is built, so they complete no command.
            meshCommunicationManagerCallbacks.onHealthStatusReceived(node, status);
            Log.v(TAG, "Health current status received : ");
        } else if (message instanceof HealthFaultStatus) {
            HealthFaultStatus status = (HealthFaultStatus) message;
            meshCommunicationManagerCallbacks.onHealthStatusReceived(node, status);
            Log.v(TAG, "Health fault status received : ");
        } else if (message instanceof SceneStatus) {
            SceneStatus status = (SceneStatus) message;
            // The key uses model 0x1203 in decimal (4611) with the "scene_" prefix. That is the ID
            // sendFeatureSceneDelete and sendFeatureSceneStore tag their commands with, although
            // they look up model 0x1204.
            handleMeshMessageStatus("scene_" + src + "_" + status.getSrcAddress() + "_" + 0x1203, status);
            // The listener gets the node's UUID with every scene status, whether or not a command
            // was waiting for it.
            meshCommunicationManagerCallbacks.onSceneStatusReceived(status, node.getUuid());
        } else if (message instanceof SceneRegisterStatus) {
            SceneRegisterStatus status = (SceneRegisterStatus) message;
            // Uses the same key form as SceneStatus but is not forwarded to the listener.
            handleMeshMessageStatus("scene_" + src + "_" + status.getSrcAddress() + "_" + 0x1203, status);
        } else if (message instanceof GenericOnOffStatus) {
            GenericOnOffStatus status = (GenericOnOffStatus) message;
            // 0x1000 is appended as 4096, so an element at 0x0012 gives "18_18_4096" when src and
            // the status's source address are both that element.
            String key = src + "_" + status.getSrcAddress() + "_" + 0x1000;
            Boolean targetState = status.getTargetState();
            // The feature index is the element's distance from the primary address; for example,
            // 0x0012 − 0x0010 = 2. A status without a target state reports false.
            FeatureOnOffStatus featureOnOffStatus = new FeatureOnOffStatus(node.getUuid(), status.getSrcAddress() - node.getUnicastAddress(), status.getPresentState(), targetState != null ? targetState : false);
            // The command's onSuccess receives this FeatureOnOffStatus, not the raw
            // GenericOnOffStatus.
            handleMeshMessageStatus(key, featureOnOffStatus);
            meshCommunicationManagerCallbacks.onFeatureOnOffStatusReceived(featureOnOffStatus);
        } else if (message instanceof TimeStatus) {
            TimeStatus status = (TimeStatus) message;
            // Keyed with 0x1200 (4608). sendFeatureTimeGet and sendFeatureTimeSet cast msg back to
            // TimeStatus.
            handleMeshMessageStatus(src + "_" + status.getSrcAddress() + "_" + 0x1200, status);
            meshCommunicationManagerCallbacks.onFeatureTimeStatusReceived(status);
        } else if (message instanceof GenericLevelStatus) {
            GenericLevelStatus status = (GenericLevelStatus) message;
            String key = src + "_" + status.getSrcAddress() + "_" + 0x1002;
            FeatureLevelStatus featureLevelStatus = new FeatureLevelStatus(node.getUuid(), status.getSrcAddress() - node.getUnicastAddress(), status.getPresentLevel(), status.getTargetLevel());
            // Unlike the on/off branch, the listener hears the level before
            // handleMeshMessageStatus runs the command's onSuccess.
            meshCommunicationManagerCallbacks.onFeatureLevelStatusReceived(featureLevelStatus);
            handleMeshMessageStatus(key, featureLevelStatus);
        } else if (message instanceof GenericBatteryStatus) {
            GenericBatteryStatus status = (GenericBatteryStatus) message;
            // Keyed by source only, as "<src>_0_0". The listener is told of every battery status,
            // so a queued sendBatteryGet reports the same reading twice: once from this line and
            // once from its own onSuccess.
            handleMeshMessageStatus(src + "_0_0", status);
            meshCommunicationManagerCallbacks.onBatteryStatusReceived(node, status);
            Log.v(TAG, "Battery level received : " + status.getBatteryLevel());
        } else if (message instanceof ConfigHeartbeatPublicationStatus) {
            Log.v(TAG, "Config heartbeat publication status received");
            // A heartbeat publication reply completes a command keyed "<src>_0_0" and passes no
            // message to onSuccess.
            handleMeshMessageStatus(src + "_0_0");
        } else if (message instanceof SensorStatus) {
            Log.v(TAG, "Sensor status received ");
            SensorStatus status = (SensorStatus) message;
            // Maps property ID to raw bytes. If a property ID repeats within one status, only its
            // last value is kept.
            HashMap<Integer, byte[]> msgData = new HashMap<>();
            for (MarshalledSensorData data : status.getMarshalledSensorData()) {
                msgData.put((int) data.getMarshalledPropertyId().getPropertyId().getPropertyId(), data.getRawValues());
            }
            // Feature index as in the on/off branch: the source minus the node's primary address.
            FeatureSensorStatus featureSensorStatus = new FeatureSensorStatus(node.getUuid(), status.getSrc() - node.getUnicastAddress(), msgData);
            meshCommunicationManagerCallbacks.onFeatureSensorStatusReceived(featureSensorStatus);
            // Keyed with 0x1100 (4352). sendFeatureSensorGet and sendFeatureEnergyMeteringGet cast
            // msg to this wrapped FeatureSensorStatus.
            handleMeshMessageStatus(src + "_" + status.getSrcAddress() + "_" + 0x1100, featureSensorStatus);
        } else if (message instanceof VendorModelMessageStatus) {
            Log.v(TAG, "Vendor model message status received" + Utils.byteArrayToHex(((VendorModelMessageStatus) message).getAccessPayload()));
            Log.v(TAG, "model Id: " + ((VendorModelMessageStatus) message).getModelIdentifier());
            // The third argument is the feature index: the replying element's address minus the
            // node's primary address.
            handleVendorMessageStatus((VendorModelMessageStatus) message, node, ((VendorModelMessageStatus) message).getSrcAddress() - node.getUnicastAddress());
        } else {
            // Any other message type is logged by opcode and completes nothing.
            Log.v(TAG, "Unknown message received...");
            Log.v(TAG, "" + message.getOpCode());
        }
    }

    /**
     * Sets one model's publication to the given group. The element is found by adding featureIndex
     * to the node's primary address; node 0x0010 with featureIndex 1 gives element 0x0011. The
     * model must have at least one bound app key. Failures before queuing and timeouts both go to
     * onPublishToGroupError, and a matched reply calls onPublishedToGroup.
     */
    public void publishToGroup(ProvisionedMeshNode node, Integer featureIndex, Integer modelKey, final Group group) {
        // The checks run in this order: group, node, element, model, bound key. The first failure
        // is reported and nothing is queued.
        if (group == null) {
            meshCommunicationManagerCallbacks.onPublishToGroupError("Group is null");
            return;
        }
        if (node == null) {
            meshCommunicationManagerCallbacks.onPublishToGroupError("Node is null");
            return;
        }
        Map<Integer, Element> elementNb2Elt = node.getElements();
        Element elt = elementNb2Elt.get(featureIndex + node.getUnicastAddress());
        if (elt == null) {
            meshCommunicationManagerCallbacks.onPublishToGroupError("No element with this address");
            return;
        }
        Map<Integer, MeshModel> modelNb2Model = elt.getMeshModels();
        MeshModel model = modelNb2Model.get(modelKey);
        if (model == null) {
            meshCommunicationManagerCallbacks.onPublishToGroupError("No model with this id " + modelKey);
            return;
        }
        if (model.getBoundAppKeyIndexes().isEmpty()) {
            meshCommunicationManagerCallbacks.onPublishToGroupError("No app key bound with this model");
            return;
        }
        int modelId = model.getModelId();
        ConfigModelPublicationSet configModelPublicationSet =
                new ConfigModelPublicationSet(elt.getElementAddress(), group.getAddress(), 0, false, 127, 0, 0, 3, 1, model.getModelId());
        final Command command = new ModelCommand(node.getUnicastAddress(), configModelPublicationSet, 5, new CommandCallbacks() {
            @Override
            public void onError(Object errorMessage) {
                Log.v(TAG, "Publish to group on error");
                meshCommunicationManagerCallbacks.onPublishToGroupError(errorMessage.toString());
            }

            @Override
            public void onSuccess(Object msg, String key) {
                Log.v(TAG, "Publish to group on success");
                // Reached through the "publish_" branch of onMeshMessageReceived, which has
                // already told the listener about the raw publication status.
                removeCommandFromQueue(key);
                meshCommunicationManagerCallbacks.onPublishedToGroup();
            }
        }, elt.getElementAddress(), modelId);

        addCommandToQueue(command);
    }

    /**
     * Drops the key from pendingCommands only; the waiting queue is not touched. Without it, an
     * acknowledged entry stays until its own timer's sweep in processCommand.
     */
    private void removeCommandFromQueue(String commandKey) {
        pendingCommands.remove(commandKey);
    }

    /**
     * Mirror of configureModelsAppKey using ConfigModelAppUnbind. It unbinds app key index 0 from
     * every model except model 0 and reports onModelsAppKeyReset once all are acknowledged, or at
     * once when the element has no other model. A timed-out unbind is only logged, so the
     * completion callback then never fires.
     */
    public void resetModelsAppKey(final ProvisionedMeshNode node, final int elementAddress) {
        final ArrayList<Command> commands = new ArrayList<>();
        final Element element = (Element) NodeValueLookup.getValueByAddress(node, elementAddress, node.getElements());
        for (final MeshModel model : element.getMeshModels().values()) {
            if (model.getModelId() != 0) {
                // The third argument, 0, is the app key index being unbound.
                ConfigModelAppUnbind configModelAppUnbind = new ConfigModelAppUnbind(element.getElementAddress(), model.getModelId(), 0);
                commands.add(new ModelCommand(node.getUnicastAddress(), configModelAppUnbind, 5, new CommandCallbacks() {
                    @Override
                    public void onError(Object error) {
                        Log.e(TAG, "PROVISIONING : Did not receive ACK for this key: " + node.getUnicastAddress() + "_" + element.getElementAddress() + "_" + model.getModelId());
                    }

                    @Override
                    public void onSuccess(Object msg, String key) {
                        Log.v(TAG, "PROVISIONING : Successfully bond appkey to: " + node.getUnicastAddress() + "_" + element.getElementAddress() + "_" + model.getModelId());
                        removeCommandFromQueue(key);
                        // Completion depends on the acknowledged flags of the whole batch, which
                        // handleMeshMessageStatus sets before calling this onSuccess.
                        if (!listContainsNonAcknowledgedCommand(commands)) {
                            Log.v(TAG, "PROVISIONING : All commands to reset models app key treated with ACK \\o/");
                            meshCommunicationManagerCallbacks.onModelsAppKeyReset(node, elementAddress);
                        }
                    }
                }, element.getElementAddress(), model.getModelId()));
            }
        }
        if (commands.isEmpty()) meshCommunicationManagerCallbacks.onModelsAppKeyReset(node, elementAddress);
        for (Command command : commands) {
            addCommandToQueue(command);
        }
    }

    /**
     * Resets the publication of the same kind of models that configureModelsPublishAddress
     * chooses, and reports onModelsPublishAddressReset when all are acknowledged, or at once when
     * none qualifies. Like configureModelsPublishAddress, it sends nothing unless the network has
     * a group at 0xC000.
     */
    public void resetModelsPublishAddress(final ProvisionedMeshNode node, boolean checkForFeatureProperty, final int elementAddress) {
        if (meshManagerApi.getMeshNetwork().getGroups().size() > 0) {
            Group group = meshManagerApi.getMeshNetwork().getGroup(0xC000);
            if (group != null) {
                final ArrayList<Command> commands = new ArrayList<>();
                final Element element = (Element) NodeValueLookup.getValueByAddress(node, elementAddress, node.getElements());
                for (MeshModel model : element.getMeshModels().values()) {
                    // Same filter as configureModelsPublishAddress, with two differences. The
                    // scene models 0x1203 and 0x1204 are not excluded. FEATURE_PROPERTY_CLIENT is
                    // not in the vendor list, so it passes only if its name contains "server".
                    if (!(model.getModelId() != 0 && (!checkForFeatureProperty || model.getModelId() != 2) && model.getModelName().toLowerCase().contains("server")) && model.getModelId() != ENOCEAN_SERVER && model.getModelId() != FEATURE_PROPERTY_SERVER && model.getModelId() != SHUTTER_SERVER && model.getModelId() != TOGGLE_SERVER && model.getModelId() != HEATER_SERVER && model.getModelId() != VENTILATION_SERVER && model.getModelId() != CHIME_SERVER)
                        continue;
                    Log.v(TAG, "Configuration model Id : " + model.getModelId());
                    ConfigModelPublicationSet configModelPublicationSet =
                            new ConfigModelPublicationSet(element.getElementAddress(), model.getModelId());
                    commands.add(new ModelCommand(node.getUnicastAddress(), configModelPublicationSet, 5, new CommandCallbacks() {
                        @Override
                        public void onError(Object error) {
                            Log.e(TAG, "PROVISIONING : Did not receive ACK for this key: " + node.getUnicastAddress() + "_" + element.getElementAddress() + "_" + model.getModelId());
                        }

                        @Override
                        public void onSuccess(Object msg, String key) {
                            Log.v(TAG, "PROVISIONING : Successfully set publish address to: " + node.getUnicastAddress() + "_" + element.getElementAddress() + "_" + model.getModelId());
                            removeCommandFromQueue(key);
                            if (!listContainsNonAcknowledgedCommand(commands)) {
                                Log.v(TAG, "PROVISIONING : All commands to reset models publish address treated with ACK \\o/");
                                meshCommunicationManagerCallbacks.onModelsPublishAddressReset(node, elementAddress);
                            }
                        }
                    }, element.getElementAddress(), model.getModelId()));
                }
                if (commands.isEmpty()) meshCommunicationManagerCallbacks.onModelsPublishAddressReset(node, elementAddress);
                for (Command command : commands) {
                    addCommandToQueue(command);
                }
            } else Log.v(TAG, "Group is null");
        } else Log.v(TAG, "No default group found");
    }

    /**
     * Sends ConfigNodeReset to the node's primary address with a timeout of 5; the overload
     * further down takes the timeout as an argument. The reply is matched under "reset_<src>_0_0"
     * before the node lookup in onMeshMessageReceived, and onSuccess reports the UUID of the node
     * object captured here.
     */
    public void resetNode(final ProvisionedMeshNode node) {
        ConfigNodeReset configNodeReset = new ConfigNodeReset();
        Command command = new NodeCommand(node.getUnicastAddress(), configNodeReset, 5, new CommandCallbacks() {

            @Override
            public void onError(Object errorMessage) {
                Log.v(TAG, "On error node reset " + errorMessage);
                // The cast holds for the String "timeout" that processCommand's timer passes.
                meshCommunicationManagerCallbacks.onConfigNodeResetError((String) errorMessage);
            }

            @Override
            public void onSuccess(Object msg, String key) {
                Log.v(TAG, "Node reset status received ");
                removeCommandFromQueue(key);
                meshCommunicationManagerCallbacks.onConfigNodeResetStatusReceived(node.getUuid());
            }
        });
        addCommandToQueue(command);
    }

    /**
     * Asks the generic battery server (model 0x100C) on the primary element for its state. Each
     * failure before queuing is reported through onBatteryGetError with its own message, unlike
     * most senders below, which only log a missing node, element or model.
     */
    public void sendBatteryGet(final ProvisionedMeshNode meshNode) {
        if (meshNode != null) {
            Element elt = meshNode.getElements().get(meshNode.getUnicastAddress());
            if (elt != null) {
                Map<Integer, MeshModel> models = elt.getMeshModels();
                MeshModel model = models.get(0x100C);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        // Only the first bound app key index is used; any other bound keys are
                        // ignored. The same rule holds in every sender below.
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        final int dst = elt.getElementAddress();
                        GenericBatteryGet batteryGet = new GenericBatteryGet(appKey);
                        // Addressed to the element itself. The battery branch of
                        // onMeshMessageReceived keys the reply as "<src>_0_0".
                        Command command = new NodeCommand(dst, batteryGet, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                meshCommunicationManagerCallbacks.onBatteryGetError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                removeCommandFromQueue(key);
                                // The cast holds because the battery branch hands over the
                                // GenericBatteryStatus unchanged.
                                meshCommunicationManagerCallbacks.onBatteryStatusReceived(meshNode, (GenericBatteryStatus) msg);
                            }
                        });
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        meshCommunicationManagerCallbacks.onBatteryGetError("App key not bound");
                    }
                } else {
                    Log.e(TAG, "No generic battery server found");
                    meshCommunicationManagerCallbacks.onBatteryGetError("No generic battery server found");
                }
            } else {
                Log.e(TAG, "Element 0 not found");
                meshCommunicationManagerCallbacks.onBatteryGetError("Element 0 not found");
            }
        } else {
            Log.e(TAG, "No node provided");
            meshCommunicationManagerCallbacks.onBatteryGetError("No node provided");
        }
    }

    /**
     * Reads scheduler data from the ADV_SCHEDULER_SERVER model on the element found for
     * unicastAddressOffset. requestType decides how many identifiers go into the message. The
     * reply is matched through the scheduler branch of the three-argument
     * handleVendorMessageStatus and returned as a FeatureAdvSchedulerStatus. A missing node,
     * element or model is only logged.
     */
    public void sendFeatureAdvSchedulerGet(final ProvisionedMeshNode node, final int unicastAddressOffset, final CommandResultCallbacks commandResultCallbacks, int requestType, int programId, int scheduleNumber) {
        if (node != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(node, unicastAddressOffset, node.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(ADV_SCHEDULER_SERVER);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        AdvSchedulerGet get = null;
                        switch (requestType) {
                            // 0x00 sends no identifier, 0x01 adds programId, and 0x02 to 0x04 add
                            // programId and scheduleNumber. Any other value matches no case, so
                            // get stays null.
                            case 0x00:
                                get = new AdvSchedulerGet(appKey, ADV_SCHEDULER_SERVER, TELTAVIA_ID, requestType);
                                break;
                            case 0x01:
                                get = new AdvSchedulerGet(appKey, ADV_SCHEDULER_SERVER, TELTAVIA_ID, requestType, programId);
                                break;
                            case 0x02:
                            case 0x03:
                            case 0x04:
                                get = new AdvSchedulerGet(appKey, ADV_SCHEDULER_SERVER, TELTAVIA_ID, requestType, programId, scheduleNumber);
                                break;
                        }
                        // Vendor commands go to the primary address plus the offset; for example,
                        // 0x0010 + 2 = 0x0012.
                        Command command = new NodeCommand(node.getUnicastAddress() + unicastAddressOffset, get, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on adv scheduler error "), TAG);
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on adv scheduler status received ");
                                removeCommandFromQueue(key);
                                AdvSchedulerStatus status = (AdvSchedulerStatus) msg;
                                // For data type 3 or 6 the status's program name fills this
                                // argument slot; for any other type its register data does. The
                                // scheduler branch of handleVendorMessageStatus builds the
                                // listener's copy the same way, so both the listener and this
                                // callback receive one.
                                FeatureAdvSchedulerStatus featureAdvSchedulerStatus = new FeatureAdvSchedulerStatus(node.getUuid(), unicastAddressOffset, status.getStatus(), status.getProgId(), status.getRegId(), status.getProgramIds(), status.getRegisterIds(), (status.getDataType() == 3 || status.getDataType() == 6) ? status.getProgName() : status.getRegData(), status.getDataType());
                                commandResultCallbacks.onSuccess(featureAdvSchedulerStatus, node);
                            }
                        });
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : ADV_SCHEDULER_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Writes scheduler data. dataType selects the message shape, and the reply is handled as in
     * sendFeatureAdvSchedulerGet.
     */
    public void sendFeatureAdvSchedulerSet(int dataType, int regId, final ProvisionedMeshNode node, int unicastAddressOffset, int regData, int progId, ArrayList<Integer> programScheduleRegisters, final CommandResultCallbacks commandResultCallbacks) {
        if (node != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(node, unicastAddressOffset, node.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(ADV_SCHEDULER_SERVER);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        AdvSchedulerSet set = null;
                        switch (dataType) {
                            // Types 0x00 to 0x02 send register ID, register data, program ID and
                            // the schedule list. 0x03 sends only register ID and data, 0x04 adds
                            // the program ID, and 0x05 sends only the register ID. Any other type
                            // matches no case and leaves set null.
                            case 0x00:
                            case 0x01:
                            case 0x02:
                                set = new AdvSchedulerSet(appKey, ADV_SCHEDULER_SERVER, TELTAVIA_ID, dataType, regId, regData, progId, programScheduleRegisters);
                                break;
                            case 0x03:
                                set = new AdvSchedulerSet(appKey, ADV_SCHEDULER_SERVER, TELTAVIA_ID, dataType, regId, regData);
                                break;
                            case 0x04:
                                set = new AdvSchedulerSet(appKey, ADV_SCHEDULER_SERVER, TELTAVIA_ID, dataType, regId, regData, progId);
                                break;
                            case 0x05:
                                set = new AdvSchedulerSet(appKey, ADV_SCHEDULER_SERVER, TELTAVIA_ID, dataType, regId);
                                break;
                        }
                        Command command = new NodeCommand(node.getUnicastAddress() + unicastAddressOffset, set, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on advScheduler error "), TAG);
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on adv scheduler status received ");
                                removeCommandFromQueue(key);
                                AdvSchedulerStatus status = (AdvSchedulerStatus) msg;
                                FeatureAdvSchedulerStatus featureAdvSchedulerStatus = new FeatureAdvSchedulerStatus(node.getUuid(), unicastAddressOffset, status.getStatus(), status.getProgId(), status.getRegId(), status.getProgramIds(), status.getRegisterIds(), (status.getDataType() == 3 || status.getDataType() == 6) ? status.getProgName() : status.getRegData(), status.getDataType());
                                commandResultCallbacks.onSuccess(featureAdvSchedulerStatus, node);
                            }
                        });
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : ADV_SCHEDULER_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Reads chime state from CHIME_SERVER on the element for unicastAddressOffset and returns it
     * as a FeatureChimeStatus built from on/off, melody and duration. The listener also receives a
     * copy through the chime branch of handleVendorMessageStatus.
     */
    public void sendFeatureChimeGet(final ProvisionedMeshNode node, final int unicastAddressOffset, final CommandResultCallbacks commandResultCallbacks) {
        if (node != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(node, unicastAddressOffset, node.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(CHIME_SERVER);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        ChimeGet get = new ChimeGet(appKey, CHIME_SERVER, TELTAVIA_ID);
                        Command command = new NodeCommand(node.getUnicastAddress() + unicastAddressOffset, get, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on chime error "), TAG);
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on chime status received ");
                                removeCommandFromQueue(key);
                                ChimeStatus status = (ChimeStatus) msg;
                                // The replying element is identified by the offset passed in, not
                                // by the status's source address.
                                FeatureChimeStatus featureChimeStatus = new FeatureChimeStatus(node.getUuid(), unicastAddressOffset, status.getPresentOnOff(), status.getMelodyId(), status.getDuration());
                                commandResultCallbacks.onSuccess(featureChimeStatus, node);
                            }
                        });
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : CHIME_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Sets chime state and returns the reply the same way as sendFeatureChimeGet.
     */
    public void sendFeatureChimeSet(final ProvisionedMeshNode node, final int unicastAddressOffset, int presentOnOff, int melodyId, int volume, int duration, final CommandResultCallbacks commandResultCallbacks) {
        if (node != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(node, unicastAddressOffset, node.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(CHIME_SERVER);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        // Argument order differs from this method's parameters: here duration
                        // comes before volume, while the method takes volume first.
                        ChimeSet set = new ChimeSet(appKey, CHIME_SERVER, TELTAVIA_ID, presentOnOff, melodyId, duration, volume);
                        Command command = new NodeCommand(node.getUnicastAddress() + unicastAddressOffset, set, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on chime error "), TAG);
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on chime status received ");
                                removeCommandFromQueue(key);
                                ChimeStatus status = (ChimeStatus) msg;
                                FeatureChimeStatus featureChimeStatus = new FeatureChimeStatus(node.getUuid(), unicastAddressOffset, status.getPresentOnOff(), status.getMelodyId(), status.getDuration());
                                commandResultCallbacks.onSuccess(featureChimeStatus, node);
                            }
                        });
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : CHIME_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Asks the sensor server (0x1100) for one property, PRESENT_DEVICE_INPUT_POWER. The result is
     * the FeatureSensorStatus built in onMeshMessageReceived, which maps each returned property ID
     * to its raw bytes.
     */
    public void sendFeatureEnergyMeteringGet(final ProvisionedMeshNode node, final int unicastAddressOffset, final CommandResultCallbacks commandResultCallBacks) {
        if (node != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(node, unicastAddressOffset, node.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(0x1100);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        Log.v(TAG, "Sending message to element's unicast address: " + MeshAddress.formatAddress(node.getUnicastAddress() + unicastAddressOffset, true));
                        SensorGet get = new SensorGet(appKey, DeviceProperty.PRESENT_DEVICE_INPUT_POWER);
                        // Tagged with the element address and 0x1100, the values the sensor branch
                        // puts into its key (for element 0x0012, "18_18_4352").
                        Command command = new ModelCommand(element.getElementAddress(), get, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on feature sensor error "), TAG);
                                commandResultCallBacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on feature sensor status received ");
                                removeCommandFromQueue(key);
                                // The cast holds because the sensor branch passes its
                                // FeatureSensorStatus to handleMeshMessageStatus.
                                commandResultCallBacks.onSuccess((FeatureSensorStatus) msg, node);
                            }
                        }, element.getElementAddress(), 0x1100);
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallBacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : SENSOR_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Removes the entry for macAddress from the ENOCEAN_SERVER model on the node's primary
     * element. A null node or mac address, or a missing element or model, returns after a log with
     * no callback; only a missing app key calls onError.
     */
    public void sendFeatureEnoceanDelete(final ProvisionedMeshNode node, final byte[] macAddress, final CommandResultCallbacks commandResultCallbacks) {
        if (node == null) {
            Log.e(TAG, "Node not provided");
            return;
        }
        if (macAddress == null) {
            Log.e(TAG, "Mac address not provided");
            return;
        }
        // Always the primary element: the model is looked up at the node's own unicast address,
        // and the command goes there too, with no offset.
        Element element = node.getElements().get(node.getUnicastAddress());
        if (element == null) {
            Log.e(TAG, "Element not found");
            return;
        }
        MeshModel model = element.getMeshModels().get(ENOCEAN_SERVER);
        if (model == null) {
            Log.e(TAG, "Model not found : ENOCEAN_SERVER");
            return;
        }
        if (model.getBoundAppKeyIndexes().isEmpty()) {
            Log.e(TAG, "App key not bound");
            commandResultCallbacks.onError("App key not bound");
            return;
        }
        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
        EnoceanDelete deleteMessage = new EnoceanDelete(appKey, ENOCEAN_SERVER, TELTAVIA_ID, macAddress);
        Command command = new NodeCommand(node.getUnicastAddress(), deleteMessage, 5, new CommandCallbacks() {

            @Override
            public void onError(Object errorMessage) {
                LogAppender.appendAndLog(errorMessage, new StringBuilder("on enocean delete error "), TAG);
                commandResultCallbacks.onError(errorMessage.toString());
            }

            @Override
            public void onSuccess(Object msg, String key) {
                Log.v(TAG, "on enocean delete status received ");
                removeCommandFromQueue(key);
                // The ENOCEAN_SERVER branch of handleVendorMessageStatus passes the raw
                // VendorModelMessageStatus, so the reply is decoded here rather than in the
                // handler.
                EnoceanDeleteStatus enoceanDeleteStatus = new EnoceanDeleteStatus((VendorModelMessageStatus) msg);
                FeatureEnoceanDeleteStatus featureEnoceanDeleteStatus = new FeatureEnoceanDeleteStatus(node.getUuid(), enoceanDeleteStatus.getStatus());
                // The listener is told first, together with the mac address passed in, and then
                // the caller.
                meshCommunicationManagerCallbacks.onFeatureEnoceanDeleteStatusReceived(featureEnoceanDeleteStatus, macAddress);
                commandResultCallbacks.onSuccess(featureEnoceanDeleteStatus, node);
            }
        });
        addCommandToQueue(command);
    }

    /**
     * Reads one entry by mac address from the ENOCEAN_SERVER model on the primary element. The
     * same early returns without a callback apply as in sendFeatureEnoceanDelete.
     */
    public void sendFeatureEnoceanGet(final ProvisionedMeshNode node, final byte[] macAddress, final CommandResultCallbacks commandResultCallbacks) {
        if (node == null) {
            Log.e(TAG, "Node not provided");
            return;
        }
        if (macAddress == null) {
            Log.e(TAG, "Mac address not provided");
            return;
        }
        Element element = node.getElements().get(node.getUnicastAddress());
        if (element == null) {
            Log.e(TAG, "Element not found");
            return;
        }
        MeshModel model = element.getMeshModels().get(ENOCEAN_SERVER);
        if (model == null) {
            Log.e(TAG, "Model not found : ENOCEAN_SERVER");
            return;
        }
        if (model.getBoundAppKeyIndexes().isEmpty()) {
            Log.e(TAG, "App key not bound");
            commandResultCallbacks.onError("App key not bound");
            return;
        }
        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);

        EnoceanGet getMessage = new EnoceanGet(appKey, ENOCEAN_SERVER, TELTAVIA_ID, macAddress);
        Command command = new NodeCommand(node.getUnicastAddress(), getMessage, 5, new CommandCallbacks() {

            @Override
            public void onError(Object errorMessage) {
                LogAppender.appendAndLog(errorMessage, new StringBuilder("on enocean get error "), TAG);
                commandResultCallbacks.onError(errorMessage.toString());
            }

            @Override
            public void onSuccess(Object msg, String key) {
                Log.v(TAG, "on enocean get status received ");
                removeCommandFromQueue(key);
                // The status, mac address, security key and binding are all decoded from the raw
                // vendor reply.
                EnoceanGetStatus enoceanGetStatus = new EnoceanGetStatus((VendorModelMessageStatus) msg);
                FeatureEnoceanGetStatus featureEnoceanGetStatus = new FeatureEnoceanGetStatus(node.getUuid(), enoceanGetStatus.getStatus(), enoceanGetStatus.getMacAddress(), enoceanGetStatus.getSecurityKey(), enoceanGetStatus.getBinding());
                meshCommunicationManagerCallbacks.onFeatureEnoceanGetStatusReceived(featureEnoceanGetStatus);
                commandResultCallbacks.onSuccess(featureEnoceanGetStatus, node);
            }
        });
        addCommandToQueue(command);
    }

    /**
     * Writes mac address, security key and binding for one entry. Every input must be non-null. A
     * null one, or a missing element or model, returns after a log with no callback; only a
     * missing app key calls onError.
     */
    public void sendFeatureEnoceanSet(final ProvisionedMeshNode node, final byte[] macAddress, final byte[] securityKey, final byte[] binding, final CommandResultCallbacks commandResultCallbacks) {
        if (node == null) {
            Log.e(TAG, "Node not found");
            return;
        }
        if (macAddress == null) {
            Log.e(TAG, "Mac Address not provided");
            return;
        }
        if (securityKey == null) {
            Log.e(TAG, "Security Key not provided");
            return;
        }
        if (binding == null) {
            Log.e(TAG, "Binding not provided");
            return;
        }
        Element element = node.getElements().get(node.getUnicastAddress());
        if (element == null) {
            Log.e(TAG, "Element not found");
            return;
        }
        MeshModel model = element.getMeshModels().get(ENOCEAN_SERVER);
        if (model == null) {
            Log.e(TAG, "Model not found : ENOCEAN_SERVER");
            return;
        }
        if (model.getBoundAppKeyIndexes().isEmpty()) {
            Log.e(TAG, "App key not bound");
            commandResultCallbacks.onError("App key not bound");
            return;
        }
        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);


        // The binding is always sent as 4 bytes. A 4-byte input is used as is (the same array),
        // and any length other than 2 or 4 leaves all four bytes zero.
        byte[] sentBinding = new byte[4];

        if (binding.length == 4) {
            sentBinding = binding;
        }

        // A 2-byte binding is padded with zeros to 4 bytes.
        if (binding.length == 2) {
            sentBinding[0] = binding[0];
            sentBinding[1] = binding[1];
            sentBinding[2] = 0;
            sentBinding[3] = 0;
        }

        EnoceanSet setMessage = new EnoceanSet(appKey, ENOCEAN_SERVER, TELTAVIA_ID, macAddress, securityKey, sentBinding);
        Command command = new NodeCommand(node.getUnicastAddress(), setMessage, 5, new CommandCallbacks() {

            @Override
            public void onError(Object errorMessage) {
                LogAppender.appendAndLog(errorMessage, new StringBuilder("on enocean set error "), TAG);
                commandResultCallbacks.onError(errorMessage.toString());
            }

            @Override
            public void onSuccess(Object msg, String key) {
                Log.v(TAG, "on enocean set status received ");
                removeCommandFromQueue(key);
                EnoceanSetStatus enoceanSetStatus = new EnoceanSetStatus((VendorModelMessageStatus) msg);
                FeatureEnoceanSetStatus featureEnoceanSetStatus = new FeatureEnoceanSetStatus(node.getUuid(), enoceanSetStatus.getStatus());
                // The listener gets the caller's binding as passed in, not the 4-byte array that
                // was sent.
                meshCommunicationManagerCallbacks.onFeatureEnoceanSetStatusReceived(featureEnoceanSetStatus, macAddress, binding);
                commandResultCallbacks.onSuccess(featureEnoceanSetStatus, node);
            }
        });
        addCommandToQueue(command);
    }

    /**
     * Reads heater state from HEATER_SERVER on the element for unicastAddressOffset. The caller
     * receives the decoded HeaterStatus unwrapped, unlike chime or shutter reads, which wrap their
     * status in a Feature status.
     */
    public void sendFeatureHeaterGet(final ProvisionedMeshNode node, final int unicastAddressOffset, final CommandResultCallbacks commandResultCallbacks) {
        if (node != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(node, unicastAddressOffset, node.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(HEATER_SERVER);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        HeaterGet get = new HeaterGet(appKey, HEATER_SERVER, TELTAVIA_ID);
                        Command command = new NodeCommand(node.getUnicastAddress() + unicastAddressOffset, get, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on feature pilot wire error "), TAG);
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on feature pilot wire status received ");
                                removeCommandFromQueue(key);
                                HeaterStatus status = (HeaterStatus) msg;
                                // The cast holds because the HEATER_SERVER branch of
                                // handleVendorMessageStatus passes a HeaterStatus.
                                commandResultCallbacks.onSuccess(status, node);
                            }
                        });
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : HEATER_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * For irActivation, szone1 and szone2, -1 marks the argument as absent. The branches below
     * pick one of four HeaterSet shapes.
     */
    public void sendFeatureHeaterSet(final ProvisionedMeshNode node, final int unicastAddressOffset, int onOff, int temperature, int irActivation, int szone1, int szone2, final CommandResultCallbacks commandResultCallbacks) {

        if (node != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(node, unicastAddressOffset, node.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(HEATER_SERVER);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);

                        HeaterSet set;
                        // If both zones are given, the full form is sent, with an absent
                        // irActivation as 0. If only irActivation is given, the short form carries
                        // it alone. Any other mix, where exactly one zone is given, sends the full
                        // form with every absent value as 0; for example, irActivation -1, szone1
                        // 3, szone2 -1 sends 0, 3, 0. If none is given, only onOff and temperature
                        // are sent.
                        if (szone1 != -1 && szone2 != -1) {
                            set = new HeaterSet(appKey, HEATER_SERVER, TELTAVIA_ID, onOff, temperature, irActivation == -1 ? 0 : irActivation, szone1, szone2);
                        } else if (irActivation != -1 && szone1 == -1 && szone2 == -1) {
                            set = new HeaterSet(appKey, HEATER_SERVER, TELTAVIA_ID, onOff, temperature, irActivation);
                        } else if (irActivation != -1 || szone1 != -1 || szone2 != -1) {
                            set = new HeaterSet(appKey, HEATER_SERVER, TELTAVIA_ID, onOff, temperature, irActivation == -1 ? 0 : irActivation, szone1 == -1 ? 0 : szone1, szone2 == -1 ? 0 : szone2);
                        } else {
                            set = new HeaterSet(appKey, HEATER_SERVER, TELTAVIA_ID, onOff, temperature);
                        }
                        Command command = new NodeCommand(node.getUnicastAddress() + unicastAddressOffset, set, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on feature pilot(FeaturePilotWireStatus status) wire error "), TAG);
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on feature pilot wire status received ");
                                removeCommandFromQueue(key);
                                HeaterStatus status = (HeaterStatus) msg;
                                commandResultCallbacks.onSuccess(status, node);
                            }
                        });
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : HEATER_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Reads the generic level server (0x1002) on the element for unicastAddressOffset. The command
     * goes to the element address and is tagged with primary address plus offset and 0x1002, the
     * values the level branch of onMeshMessageReceived uses for its key.
     */
    public void sendFeatureLevelGet(final ProvisionedMeshNode meshNode, final int unicastAddressOffset, final CommandResultCallbacks commandResultCallbacks) {
        if (meshNode != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(meshNode, unicastAddressOffset, meshNode.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(0x1002);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        int dst = element.getElementAddress();
                        GenericLevelGet genericLevelGet = new GenericLevelGet(appKey);
                        Command command = new ModelCommand(dst, genericLevelGet, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                removeCommandFromQueue(key);
                                // msg is the FeatureLevelStatus built in the level branch, passed
                                // on without a cast.
                                commandResultCallbacks.onSuccess(msg, meshNode);
                            }
                        }, meshNode.getUnicastAddress() + unicastAddressOffset, 0x1002);
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : GENERIC_LEVEL_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Sets the generic level of the element for unicastAddressOffset. The reply is matched and
     * returned like that of sendFeatureLevelGet.
     */
    public void sendFeatureLevelSet(final ProvisionedMeshNode meshNode, final int unicastAddressOffset, int level, final CommandResultCallbacks commandResultCallbacks) {
        if (meshNode != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(meshNode, unicastAddressOffset, meshNode.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(0x1002);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        int dst = element.getElementAddress();
                        // Zero transition steps, resolution and delay, the target level, and a new
                        // random transaction ID on every call.
                        GenericLevelSet genericLevelSet = new GenericLevelSet(appKey, 0, 0, 0, level, new Random().nextInt());
                        Command command = new ModelCommand(dst, genericLevelSet, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                removeCommandFromQueue(key);
                                commandResultCallbacks.onSuccess(msg, meshNode);
                            }
                        }, meshNode.getUnicastAddress() + unicastAddressOffset, 0x1002);
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : GENERIC_LEVEL_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Same pattern as sendFeatureLevelGet for the generic on/off server (0x1000). The caller
     * receives the FeatureOnOffStatus, in which a missing target state is reported as false.
     */
    public void sendFeatureOnOffGet(final ProvisionedMeshNode meshNode, final int unicastAddressOffset, final CommandResultCallbacks commandResultCallbacks) {
        if (meshNode != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(meshNode, unicastAddressOffset, meshNode.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(0x1000);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        int dst = element.getElementAddress();
                        GenericOnOffGet genericOnOffGet = new GenericOnOffGet(appKey);
                        Command command = new ModelCommand(dst, genericOnOffGet, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                removeCommandFromQueue(key);
                                commandResultCallbacks.onSuccess(msg, meshNode);
                            }
                        }, meshNode.getUnicastAddress() + unicastAddressOffset, 0x1000);
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : GENERIC_ON_OFF_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Sets the generic on/off state of the element for unicastAddressOffset. The reply is matched
     * and returned as in sendFeatureOnOffGet.
     */
    public void sendFeatureOnOffSet(final ProvisionedMeshNode meshNode, final int unicastAddressOffset, boolean onOff, final CommandResultCallbacks commandResultCallbacks) {
        if (meshNode != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(meshNode, unicastAddressOffset, meshNode.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(0x1000);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        int dst = element.getElementAddress();
                        // Target state onOff, a new random transaction ID, and zero transition
                        // steps, resolution and delay.
                        GenericOnOffSet genericOnOffSet = new GenericOnOffSet(appKey, onOff, new Random().nextInt(), 0, 0, 0);
                        Command command = new ModelCommand(dst, genericOnOffSet, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                removeCommandFromQueue(key);
                                commandResultCallbacks.onSuccess(msg, meshNode);
                            }
                        }, meshNode.getUnicastAddress() + unicastAddressOffset, 0x1000);
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : GENERIC_ON_OFF_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Sends a property adjust for feature unicastAddressOffset through the feature property server
     * on the primary element, with the longest timeout in this class (30). Every feature property
     * request is addressed to the primary element and carries the feature index inside the
     * payload, instead of adding it to the destination.
     */
    public void sendFeaturePropertyAdjust(final ProvisionedMeshNode node, final int unicastAddressOffset, final int propId, final CommandResultCallbacks commandResultCallbacks) {
        if (node != null) {
            Element element = node.getElements().get(node.getUnicastAddress());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(FEATURE_PROPERTY_SERVER);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        FeaturePropertyAdjust adjust = new FeaturePropertyAdjust(appKey, FEATURE_PROPERTY_SERVER, TELTAVIA_ID, unicastAddressOffset, propId);
                        // Unlike most vendor senders, the destination is the primary address
                        // alone; the offset travels inside the adjust message.
                        Command command = new NodeCommand(node.getUnicastAddress(), adjust, 30, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                Log.v(TAG, "on feature property adjust error " + errorMessage.toString() + " - featureIndex : " + unicastAddressOffset + " - property id : " + propId);
                                // The error is turned into the map that
                                // Utils.getFeaturePropertyErrorHashMap builds from node, feature
                                // index, property and message, and is passed on in its string
                                // form.
                                commandResultCallbacks.onError(Utils.getFeaturePropertyErrorHashMap(node, unicastAddressOffset, propId, errorMessage.toString()).toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on feature property status received ");
                                removeCommandFromQueue(key);
                                // The feature property branch of handleVendorMessageStatus already
                                // forwards every feature property status to the listener, so for
                                // an adjust the listener hears the status twice: once there and
                                // once here.
                                meshCommunicationManagerCallbacks.onFeaturePropertyStatusReceived(node, (FeaturePropertyStatus) msg);
                                commandResultCallbacks.onSuccess((FeaturePropertyStatus) msg, node);
                            }
                        });
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : FEATURE_PROPERTY_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Adapter from CommandResultCallbacks to the CommandCallbacks overload below. onSuccess clears
     * the pending key and casts msg to FeaturePropertyStatus, and errors are reported as the
     * string form of the feature property error map.
     */
    public void sendFeaturePropertyGet(final ProvisionedMeshNode node, final int unicastAddressOffset, final int propId, final CommandResultCallbacks commandResultCallbacks, boolean longTimeOut) {
        sendFeaturePropertyGet(node, unicastAddressOffset, propId, new CommandCallbacks() {
            @Override
            public void onSuccess(Object msg, String key) {
                Log.v(TAG, "on feature property status received ");
                removeCommandFromQueue(key);
                commandResultCallbacks.onSuccess((FeaturePropertyStatus) msg, node);
            }

            @Override
            public void onError(Object errorMessage) {
                Log.v(TAG, "on feature property get error " + errorMessage.toString() + " - featureIndex : " + unicastAddressOffset + " - property id : " + propId);
                commandResultCallbacks.onError(Utils.getFeaturePropertyErrorHashMap(node, unicastAddressOffset, propId, errorMessage.toString()).toString());
            }
        }, longTimeOut);
    }

    /**
     * Addressed to the primary element with the feature index and property ID in the payload. The
     * reply is keyed "feature_property_..." by handleVendorMessageStatus.
     */
    public void sendFeaturePropertyGet(final ProvisionedMeshNode node, final int unicastAddressOffset, final int propId, final CommandCallbacks commandCallbacks, final Boolean longTimeOut) {
        if (node != null) {
            Element element = node.getElements().get(node.getUnicastAddress());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(FEATURE_PROPERTY_SERVER);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        Log.v(TAG, "Sending message to element's unicast address: " + MeshAddress.formatAddress(node.getUnicastAddress() + unicastAddressOffset, true));
                        FeaturePropertyGet get = new FeaturePropertyGet(appKey, FEATURE_PROPERTY_SERVER, TELTAVIA_ID, unicastAddressOffset, propId);
                        // Timeout is 15 when longTimeOut is true and 5 otherwise. The Boolean is
                        // unboxed here, so a null longTimeOut throws.
                        Command command = new NodeCommand(node.getUnicastAddress(), get, longTimeOut ? 15 : 5, commandCallbacks);
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : FEATURE_PROPERTY_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Same as resetNode(node), but with a timeout chosen by the caller instead of 5.
     */
    public void resetNode(final ProvisionedMeshNode node, int timeOut) {
        ConfigNodeReset configNodeReset = new ConfigNodeReset();
        Command command = new NodeCommand(node.getUnicastAddress(), configNodeReset, timeOut, new CommandCallbacks() {

            @Override
            public void onError(Object errorMessage) {
                Log.v(TAG, "On error node reset " + errorMessage);
                meshCommunicationManagerCallbacks.onConfigNodeResetError((String) errorMessage);
            }

            @Override
            public void onSuccess(Object msg, String key) {
                Log.v(TAG, "Node reset status received ");
                removeCommandFromQueue(key);
                meshCommunicationManagerCallbacks.onConfigNodeResetStatusReceived(node.getUuid());
            }
        });
        addCommandToQueue(command);
    }

    /**
     * Deletes a stored scene through the scene setup server (0x1204) on the element for
     * unicastAddressOffset. onSuccess passes the scene status object through untouched.
     */
    public void sendFeatureSceneDelete(final ProvisionedMeshNode meshNode, final int unicastAddressOffset, int sceneNumber, final CommandResultCallbacks commandResultCallbacks) {
        if (meshNode != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(meshNode, unicastAddressOffset, meshNode.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(0x1204);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        int dst = element.getElementAddress();
                        SceneDelete sceneDelete = new SceneDelete(appKey, sceneNumber);
                        // Tagged with 0x1203, the ID that the scene branches of
                        // onMeshMessageReceived append to their "scene_" keys, rather than with
                        // the 0x1204 used for the lookup.
                        Command command = new ModelCommand(dst, sceneDelete, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                removeCommandFromQueue(key);
                                commandResultCallbacks.onSuccess(msg, meshNode);
                            }
                        }, meshNode.getUnicastAddress() + unicastAddressOffset, 0x1203);
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : SCENE_SETUP_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Stores the element's present state as sceneNumber. Lookup, tagging and reply handling are
     * the same as in sendFeatureSceneDelete.
     */
    public void sendFeatureSceneStore(final ProvisionedMeshNode meshNode, final int unicastAddressOffset, int sceneNumber, final CommandResultCallbacks commandResultCallBacks) {
        if (meshNode != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(meshNode, unicastAddressOffset, meshNode.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(0x1204);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        int dst = element.getElementAddress();
                        SceneStore sceneStore = new SceneStore(appKey, sceneNumber);
                        Command command = new ModelCommand(dst, sceneStore, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                commandResultCallBacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                removeCommandFromQueue(key);
                                commandResultCallBacks.onSuccess(msg, meshNode);
                            }
                        }, meshNode.getUnicastAddress() + unicastAddressOffset, 0x1203);
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallBacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : SCENE_SETUP_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Sends a scene recall straight to a group, outside the queue: there is no Command, no timer
     * and no pending entry, so it neither waits for nor holds back the command in flight. It
     * returns false only when the network has no group with that address; true means the message
     * reached sendMessage, which only logs a failure.
     */
    public boolean sendSceneRecall(int sceneNumber, int tid, int groupAddress) {
        Group group = meshManagerApi.getMeshNetwork().getGroup(groupAddress);
        if (group == null) {
            Log.e(TAG, "No group with this address");
            return false;
        }
        int appKeyIndex = 0;
        // App key index 0 is always used, whatever keys the group's models are bound to.
        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
        SceneRecall sceneRecall = new SceneRecall(appKey, sceneNumber, tid);
        // The caller supplies tid, so repeating a recall with the same tid is up to the caller.
        sendMessage(group.getAddress(), sceneRecall);
        return true;
    }

    /**
     * Adds one model of one element to a group's subscription list; the element is found at the
     * primary address plus featureNumber. Failures before queuing and timeouts go to
     * onConfigModelSubscriptionError, and a matched reply goes to
     * onConfigModelSubscriptionStatusReceived.
     */
    public void subscribeToGroup(ProvisionedMeshNode node, Integer featureNumber, Integer modelKey, final Group group) {
        if (group == null) {
            meshCommunicationManagerCallbacks.onConfigModelSubscriptionError("Group is null");
            return;
        }
        if (node == null) {
            meshCommunicationManagerCallbacks.onConfigModelSubscriptionError("Node is null");
            return;
        }
        Map<Integer, Element> elementNb2Elt = node.getElements();
        Element elt = elementNb2Elt.get(featureNumber + node.getUnicastAddress());
        if (elt == null) {
            meshCommunicationManagerCallbacks.onConfigModelSubscriptionError("No element with this address");
            return;
        }
        MeshModel model = elt.getMeshModels().get(modelKey);
        if (model == null) {
            meshCommunicationManagerCallbacks.onConfigModelSubscriptionError("No model with this id " + modelKey);
            return;
        }
        if (model.getBoundAppKeyIndexes().isEmpty()) {
            meshCommunicationManagerCallbacks.onConfigModelSubscriptionError("No app key bound with this model");
            return;
        }
        int modelId = model.getModelId();
        ConfigModelSubscriptionAdd configModelSubscriptionAdd =
                new ConfigModelSubscriptionAdd(elt.getElementAddress(), group.getAddress(), modelId);
        Command command = new ModelCommand(node.getUnicastAddress(), configModelSubscriptionAdd, 5, new CommandCallbacks() {
            @Override
            public void onError(Object errorMessage) {
                Log.v(TAG, "ConfigModelSubscriptionAdd on error");
                meshCommunicationManagerCallbacks.onConfigModelSubscriptionError(errorMessage.toString());
            }

            @Override
            public void onSuccess(Object msg, String key) {
                Log.v(TAG, "ConfigModelSubscriptionAdd on success");
                removeCommandFromQueue(key);
                // The cast holds because the "subscribe_" branch of onMeshMessageReceived passes
                // the ConfigModelSubscriptionStatus as msg.
                meshCommunicationManagerCallbacks.onConfigModelSubscriptionStatusReceived((ConfigModelSubscriptionStatus) msg);
            }
        }, elt.getElementAddress(), modelId);

        addCommandToQueue(command);
    }

    /**
     * Asks the sensor server (0x1100) of the element for unicastAddressOffset for its readings.
     * Reply matching and result type are the same as in sendFeatureEnergyMeteringGet.
     */
    public void sendFeatureSensorGet(final ProvisionedMeshNode node, final int unicastAddressOffset, final CommandResultCallbacks commandResultCallbacks) {
        if (node != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(node, unicastAddressOffset, node.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(0x1100);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        int dst = element.getElementAddress();
                        Log.v(TAG, "Sending message to element's unicast address: " + MeshAddress.formatAddress(node.getUnicastAddress() + unicastAddressOffset, true));
                        // No property ID is given, unlike the energy metering request, so the
                        // result holds whatever properties the reply carries.
                        SensorGet get = new SensorGet(appKey, null);
                        Command command = new ModelCommand(dst, get, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on feature sensor error "), TAG);
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on feature sensor status received ");
                                removeCommandFromQueue(key);
                                commandResultCallbacks.onSuccess((FeatureSensorStatus) msg, node);
                            }
                        }, element.getElementAddress(), 0x1100);
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : SENSOR_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Sends a shutter action carrying on and timeOut inside the message, while the command's own
     * timeout stays 5. The reply becomes a FeatureShutterStatus with present and target position
     * and angle. The listener also receives one through the shutter branch of
     * handleVendorMessageStatus.
     */
    public void sendFeatureShutterAction(final ProvisionedMeshNode node, final int unicastAddressOffset, int on, int timeOut, final CommandResultCallbacks commandResultCallBacks) {
        if (node != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(node, unicastAddressOffset, node.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(SHUTTER_SERVER);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        // timeOut here is message content for the node, unrelated to the queue
                        // timer.
                        ShutterAction shutterAction = new ShutterAction(appKey, SHUTTER_SERVER, TELTAVIA_ID, on, timeOut);
                        Command command = new NodeCommand(node.getUnicastAddress() + unicastAddressOffset, shutterAction, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on shutter error "), TAG);
                                commandResultCallBacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on shutter status received ");
                                removeCommandFromQueue(key);
                                ShutterStatus status = (ShutterStatus) msg;
                                // The feature index comes from the offset passed in, not from the
                                // reply's source address.
                                FeatureShutterStatus featureShutterStatus = new FeatureShutterStatus(node.getUuid(), unicastAddressOffset, status.getPresentPosition(), status.getPresentAngle(), status.getTargetPosition(), status.getTargetAngle());
                                commandResultCallBacks.onSuccess(featureShutterStatus, node);
                            }
                        });
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallBacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : SHUTTER_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Reads shutter state; the reply is handled as in sendFeatureShutterAction.
     */
    public void sendFeatureShutterGet(final ProvisionedMeshNode node, final int unicastAddressOffset, final CommandResultCallbacks commandResultCallBacks) {
        if (node != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(node, unicastAddressOffset, node.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(SHUTTER_SERVER);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        ShutterGet get = new ShutterGet(appKey, SHUTTER_SERVER, TELTAVIA_ID);
                        Command command = new NodeCommand(node.getUnicastAddress() + unicastAddressOffset, get, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on shutter error "), TAG);
                                commandResultCallBacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on shutter status received ");
                                removeCommandFromQueue(key);
                                ShutterStatus status = (ShutterStatus) msg;
                                FeatureShutterStatus featureShutterStatus = new FeatureShutterStatus(node.getUuid(), unicastAddressOffset, status.getPresentPosition(), status.getPresentAngle(), status.getTargetPosition(), status.getTargetAngle());
                                commandResultCallBacks.onSuccess(featureShutterStatus, node);
                            }
                        });
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallBacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : SHUTTER_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Sets shutter position, angle and time; the reply is handled as in sendFeatureShutterAction.
     */
    public void sendFeatureShutterSet(final ProvisionedMeshNode node, final int unicastAddressOffset, int position, int angle, int time, final CommandResultCallbacks commandResultCallbacks) {
        if (node != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(node, unicastAddressOffset, node.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(SHUTTER_SERVER);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        ShutterSet set = new ShutterSet(appKey, SHUTTER_SERVER, TELTAVIA_ID, position, angle, time);
                        Command command = new NodeCommand(node.getUnicastAddress() + unicastAddressOffset, set, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on shutter error "), TAG);
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on shutter status received ");
                                removeCommandFromQueue(key);
                                ShutterStatus status = (ShutterStatus) msg;
                                FeatureShutterStatus featureShutterStatus = new FeatureShutterStatus(node.getUuid(), unicastAddressOffset, status.getPresentPosition(), status.getPresentAngle(), status.getTargetPosition(), status.getTargetAngle());
                                commandResultCallbacks.onSuccess(featureShutterStatus, node);
                            }
                        });
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : SHUTTER_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Reads the time server (0x1200) of the element for unicastAddressOffset. The command goes to
     * the primary address plus the offset and is tagged with the element address and the model's
     * ID, which the time branch keys as "<src>_<src>_4608".
     */
    public void sendFeatureTimeGet(final ProvisionedMeshNode node, final int unicastAddressOffset, final CommandResultCallbacks commandResultCallbacks) {
        if (node != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(node, unicastAddressOffset, node.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(0x1200);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        TimeGet get = new TimeGet(appKey);
                        // Unlike the level and on/off reads, the destination here is computed from
                        // the offset, not taken from element.getElementAddress().
                        Command command = new ModelCommand(node.getUnicastAddress() + unicastAddressOffset, get, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on time get error "), TAG);
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on time get status received ");
                                removeCommandFromQueue(key);
                                commandResultCallbacks.onSuccess((TimeStatus) msg, node);
                            }
                        }, element.getElementAddress(), model.getModelId());
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : 0x1200");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Turns a Unix timestamp in seconds into a MeshTAITime and sets it on the time server of the
     * element for unicastAddressOffset. The reply is returned as a TimeStatus.
     */
    public void sendFeatureTimeSet(final ProvisionedMeshNode node, final int unicastAddressOffset, int timestampUnix, final CommandResultCallbacks commandResultCallbacks) {
        if (node != null) {
            // now is the instant being set, not the device clock, and the zone offset below is
            // taken for that instant, so a daylight-saving change is included. Examples: UTC+2
            // gives 7200 / 60 / 15 = 8, and UTC−3:30 gives −12600 / 60 / 15 = −14.
            Instant now = Instant.ofEpochSecond(timestampUnix);
            // Time zone offset in 15-minute steps
            int currentOffset = ZoneId.systemDefault().getRules().getOffset(now).getTotalSeconds() / 60 / 15;
            Element element = (Element) NodeValueLookup.getValueByAddress(node, unicastAddressOffset, node.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(0x1200);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        // The same constant 37 is added to the seconds and passed as the fifth
                        // argument. Subsecond and uncertainty are 0, the time authority flag is
                        // false, and the zone offset is narrowed to a byte.
                        MeshTAITime time = new MeshTAITime(timestampUnix + 37, (byte) 0, (byte) 0, false, (short) 37, (byte) currentOffset);
                        TimeSet timeSet = new TimeSet(appKey, time);
                        Command command = new ModelCommand(node.getUnicastAddress() + unicastAddressOffset, timeSet, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on time set error "), TAG);
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on time set status received ");
                                removeCommandFromQueue(key);
                                commandResultCallbacks.onSuccess((TimeStatus) msg, node);
                            }
                        }, element.getElementAddress(), model.getModelId());
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : 0x1200");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Sends an unacknowledged toggle to TOGGLE_SERVER on the element for unicastAddressOffset. It
     * takes no caller callback, so failures before queuing are only logged and nothing reports the
     * outcome.
     */
    public void sendFeatureToggleSet(final ProvisionedMeshNode node, final int unicastAddressOffset, int toggleState) {
        if (node != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(node, unicastAddressOffset, node.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(TOGGLE_SERVER);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        // toggleState goes into the vendor message as given.
                        ToggleSetUnacknowledged toggleSetUnacknowledged = new ToggleSetUnacknowledged(appKey, TOGGLE_SERVER, TELTAVIA_ID, toggleState);
                        Command command = new NodeCommand(node.getUnicastAddress() + unicastAddressOffset, toggleSetUnacknowledged, 0, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on toggle error "), TAG);
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on toggle status received ");
                                removeCommandFromQueue(key);
                            }
                        });
                        // No status comes back: the 0 s timer ends the toggle once it is sent,
                        // which frees the queue for the next command (the "timeout" is only logged).
                        addCommandToQueue(command);
                    } else Log.e(TAG, "App key not bound");
                } else Log.e(TAG, "Model not found : TOGGLE_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Reads the ventilation mode from VENTILATION_SERVER on the element for unicastAddressOffset
     * and returns it as a FeatureVentilationStatus.
     */
    public void sendFeatureVentilationGet(final ProvisionedMeshNode node, final int unicastAddressOffset, final CommandResultCallbacks commandResultCallbacks) {
        if (node != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(node, unicastAddressOffset, node.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(VENTILATION_SERVER);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        VentilationGet get = new VentilationGet(appKey, VENTILATION_SERVER, TELTAVIA_ID);
                        Command command = new NodeCommand(node.getUnicastAddress() + unicastAddressOffset, get, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on feature ventilation error "), TAG);
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on feature ventilation status received ");
                                removeCommandFromQueue(key);
                                VentilationStatus status = (VentilationStatus) msg;
                                // & 0xFF reads the mode byte as unsigned, so 0xFE gives 254 rather
                                // than -2.
                                FeatureVentilationStatus featureVentilationStatus = new FeatureVentilationStatus(node.getUuid(), unicastAddressOffset, status.getPresentMode() & 0xFF);
                                commandResultCallbacks.onSuccess(featureVentilationStatus, node);
                            }
                        });
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : VENTILATION_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Sets ventilationState, with a timeOut carried inside the message; the command's own timeout
     * stays 5. The reply is handled as in sendFeatureVentilationGet.
     */
    public void sendFeatureVentilationSet(final ProvisionedMeshNode node, final int unicastAddressOffset, int ventilationState, int timeOut, final CommandResultCallbacks commandResultCallbacks) {
        if (node != null) {
            Element element = (Element) NodeValueLookup.getValueByAddress(node, unicastAddressOffset, node.getElements());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(VENTILATION_SERVER);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        // timeOut is message content for the node, unrelated to the queue timer.
                        VentilationSet set = new VentilationSet(appKey, VENTILATION_SERVER, TELTAVIA_ID, ventilationState, timeOut);
                        Command command = new NodeCommand(node.getUnicastAddress() + unicastAddressOffset, set, 5, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on feature ventilation error "), TAG);
                                commandResultCallbacks.onError(errorMessage.toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on feature ventilation status received ");
                                removeCommandFromQueue(key);
                                VentilationStatus status = (VentilationStatus) msg;
                                FeatureVentilationStatus featureVentilationStatus = new FeatureVentilationStatus(node.getUuid(), unicastAddressOffset, status.getPresentMode() & 0xFF);
                                commandResultCallbacks.onSuccess(featureVentilationStatus, node);
                            }
                        });
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : VENTILATION_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Overload that passes 3 as the last argument.
     */
    public void sendPublicationSettings(final ProvisionedMeshNode node, final int elementAddress, int modelId, int groupAddress) {
        sendPublicationSettings(node, elementAddress, modelId, groupAddress, 3);
    }

    /**
     * Adapter from CommandResultCallbacks to the CommandCallbacks overload, built like the
     * sendFeaturePropertyGet adapter: onSuccess clears the pending key, and errors become the
     * string form of the feature property error map.
     */
    public void sendFeaturePropertySet(final ProvisionedMeshNode node, final int unicastAddressOffset, final int propertyId, int propertyIdOccurence, int value, final CommandResultCallbacks commandResultCallbacks) {
        sendFeaturePropertySet(node, unicastAddressOffset, propertyId, propertyIdOccurence, value, new CommandCallbacks() {
            @Override
            public void onSuccess(Object msg, String key) {
                Log.v(TAG, "on feature property status received ");
                removeCommandFromQueue(key);
                commandResultCallbacks.onSuccess((FeaturePropertyStatus) msg, node);
            }

            @Override
            public void onError(Object errorMessage) {
                Log.v(TAG, "on feature property set error " + errorMessage.toString() + " - featureIndex : " + unicastAddressOffset + " - property id : " + propertyId);
                commandResultCallbacks.onError(Utils.getFeaturePropertyErrorHashMap(node, unicastAddressOffset, propertyId, errorMessage.toString()).toString());
            }
        });
    }

    /**
     * Completes the pending command for key with the decoded status. It clears the busy flag,
     * marks the command acknowledged, passes msg to onSuccess and then tries to send the next
     * queued command. The caller must build key exactly as the command's getKey() does; if they
     * differ, the command ends by timeout.
     */
    private void handleMeshMessageStatus(String key, Object msg) {
        if (pendingCommands.containsKey(key)) {
            commandIsProcessing = false;
            Command cmd = pendingCommands.get(key);
            cmd.acknowledged();
            Log.d(TAG, "COMMAND QUEUE : Key : " + cmd.getKey() + " | Unicast : " + cmd.getUnicastAddress() + " acked");
            cmd.onSuccess(msg, key);
        }
        processCommand();
    }

    /**
     * Sets one model's publication, using elementAddress as an element map key, as in
     * clearPublicationSettings. A group or unicast address goes into ConfigModelPublicationSet. An
     * address the library classifies as virtual, or cannot classify, is replaced by a new random
     * label UUID, so each such call publishes to a different virtual address and groupAddress
     * itself is not sent.
     */
    public void sendPublicationSettings(final ProvisionedMeshNode node, final int elementAddress, int modelId, int groupAddress, int credentialFlag) {
        if (node != null) {
            Element element = node.getElements().get(elementAddress);
            if (element != null) {
                MeshModel model = element.getMeshModels().get(modelId);
                if (model != null) {
                    ConfigMessage publicationSet;
                    AddressType addressType = MeshAddress.getAddressType(groupAddress);
                    // A null address type counts as virtual.
                    if (addressType == null || addressType == AddressType.VIRTUAL_ADDRESS) {
                        final UUID labelUuid = UUID.randomUUID();
                        // TTL 255, period 0 and interval steps 1. credentialFlag fills the
                        // argument position that clearPublicationSettings uses for the retransmit
                        // count, and the credential argument itself stays false.
                        publicationSet = new ConfigModelPublicationVirtualAddressSet(element.getElementAddress(), labelUuid, 0, false, 255, 0, 0, credentialFlag, 1, model.getModelId());

                    } else {
                        // In Bluetooth Mesh, a publish TTL of 255 means the node uses its default
                        // TTL.
                        publicationSet = new ConfigModelPublicationSet(element.getElementAddress(), groupAddress, 0, false, 255, 0, 0, credentialFlag, 1, model.getModelId());
                    }
                    addCommandToQueue(new ModelCommand(node.getUnicastAddress(), publicationSet, 5, new CommandCallbacks() {

                        @Override
                        public void onError(Object errorMessage) {
                            meshCommunicationManagerCallbacks.onConfigModelPublicationError(errorMessage.toString());
                        }

                        @Override
                        public void onSuccess(Object msg, String key) {
                            // Success is silent; only errors reach the listener.
                            removeCommandFromQueue(key);
                        }
                    }, elementAddress, modelId));
                } else Log.e(TAG, "Model not found : " + modelId);
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Hands the message to MeshManagerApi.createMeshPdu for dst. An IllegalArgumentException is
     * only logged. processCommand still records the command as pending, so it ends as "timeout".
     */
    private void sendMessage(final int dst, final MeshMessage meshMessage) {
        try {
            // Called from processCommand for queued commands and from sendSceneRecall for the one
            // unqueued message.
            meshManagerApi.createMeshPdu(dst, meshMessage);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Core feature property write: value is sent for propertyId, at occurrence
     * propertyIdOccurence, of feature unicastAddressOffset, addressed to the primary element with
     * timeout 15. callbacks are used as given, so removing the pending key is up to them;
     * otherwise the timer's sweep removes it.
     */
    public void sendFeaturePropertySet(final ProvisionedMeshNode node, int unicastAddressOffset, int propertyId, int propertyIdOccurence, int value, CommandCallbacks callbacks) {
        if (node != null) {
            Element element = node.getElements().get(node.getUnicastAddress());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(FEATURE_PROPERTY_SERVER);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        FeaturePropertySet set = new FeaturePropertySet(appKey, FEATURE_PROPERTY_SERVER, TELTAVIA_ID, unicastAddressOffset, propertyId, propertyIdOccurence, value);
                        // Primary address only; the feature index travels inside
                        // FeaturePropertySet.
                        Command command = new NodeCommand(node.getUnicastAddress(), set, 15, callbacks);
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        callbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : FEATURE_PROPERTY_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Decodes a vendor status by model identifier, completes the pending command with the decoded
     * object, and forwards it to the listener with the node's UUID and featureIndex. Every branch
     * except feature property keys the reply as "<src>_0_0", so pendingCommands can hold only one
     * such vendor command per source at a time.
     */
    private void handleVendorMessageStatus(VendorModelMessageStatus msg, ProvisionedMeshNode node, int featureIndex) {
        switch (msg.getModelIdentifier()) {
            case ENOCEAN_SERVER:
                // ENOCEAN_SERVER replies are passed raw, and the senders decode them into their
                // own status types. No listener call is made here for them.
                handleMeshMessageStatus(msg.getSrc() + "_0_0", msg);
                break;
            case FEATURE_PROPERTY_SERVER: {
                FeaturePropertyStatus status = new FeaturePropertyStatus(msg);
                Log.v(TAG, "feature property status received : " + Utils.byteArrayToHex(status.getValue()));
                // Example: property 0x0102 from source 0x0005 gives "feature_property_5_5_18_258".
                // & 0xFFFF turns a negative 16-bit ID into its unsigned value; for example, -1
                // becomes 65535.
                String key = "feature_property_" + msg.getSrc() + "_" + msg.getSrc() + "_18_" + (status.getPropertyId() & 0xFFFF);
                // The listener is told before the command's onSuccess runs.
                meshCommunicationManagerCallbacks.onFeaturePropertyStatusReceived(node, status);
                handleMeshMessageStatus(key, status);
                break;
            }
            case SHUTTER_SERVER: {
                ShutterStatus status = new ShutterStatus(msg);
                handleMeshMessageStatus(msg.getSrc() + "_0_0", status);
                meshCommunicationManagerCallbacks.onFeatureShutterStatusReceived(new FeatureShutterStatus(node.getUuid(), featureIndex, status.getPresentPosition(), status.getPresentAngle(), status.getTargetPosition(), status.getTargetAngle()));
                break;
            }
            case HEATER_SERVER: {
                HeaterStatus status = new HeaterStatus(msg);
                handleMeshMessageStatus(msg.getSrc() + "_0_0", status);
                // Heater statuses reach the listener raw, with the UUID and feature index as
                // separate arguments.
                meshCommunicationManagerCallbacks.onFeatureHeaterStatusReceived(status, node.getUuid(), featureIndex);
                break;
            }
            case VENTILATION_SERVER: {
                VentilationStatus status = new VentilationStatus(msg);
                handleMeshMessageStatus(msg.getSrc() + "_0_0", status);
                meshCommunicationManagerCallbacks.onFeatureVentilationStatusReceived(new FeatureVentilationStatus(node.getUuid(), featureIndex, status.getPresentMode() & 0xFF));
                break;
            }
            case CHIME_SERVER: {
                ChimeStatus status = new ChimeStatus(msg);
                handleMeshMessageStatus(msg.getSrc() + "_0_0", status);
                meshCommunicationManagerCallbacks.onFeatureChimeStatusReceived(new FeatureChimeStatus(node.getUuid(), featureIndex, status.getPresentOnOff(), status.getMelodyId(), status.getDuration()));
                break;
            }
            case ADV_SCHEDULER_SERVER: {
                AdvSchedulerStatus status = new AdvSchedulerStatus(msg);
                handleMeshMessageStatus(msg.getSrc() + "_0_0", status);
                // Program name for data type 3 or 6, register data otherwise, as in the scheduler
                // senders.
                meshCommunicationManagerCallbacks.onFeatureAdvSchedulerStatusReceived(new FeatureAdvSchedulerStatus(node.getUuid(), featureIndex, status.getStatus(), status.getProgId(), status.getRegId(), status.getProgramIds(), status.getRegisterIds(), (status.getDataType() == 3 || status.getDataType() == 6) ? status.getProgName() : status.getRegData(), status.getDataType()));
                break;
            }
            default:
                Log.v(TAG, "Default vendor message status received");
                break;
        }
    }

    /**
     * Writes a raw byte value of the given length to propertyId of feature unicastAddressOffset,
     * through the feature property server on the primary element, with timeout 15. No occurrence
     * argument is given in this form.
     */
    public void sendFeaturePropertySet(final ProvisionedMeshNode node, int unicastAddressOffset, int propertyId, int length, byte[] value, CommandResultCallbacks commandResultCallbacks) {
        if (node != null) {
            Element element = node.getElements().get(node.getUnicastAddress());
            if (element != null) {
                MeshModel model = element.getMeshModels().get(FEATURE_PROPERTY_SERVER);
                if (model != null) {
                    if (!model.getBoundAppKeyIndexes().isEmpty()) {
                        int appKeyIndex = model.getBoundAppKeyIndexes().get(0);
                        ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(appKeyIndex);
                        // The feature index and property travel in the payload, and the
                        // destination is the primary address, as in the other feature property
                        // writes.
                        FeaturePropertySet set = new FeaturePropertySet(appKey, FEATURE_PROPERTY_SERVER, TELTAVIA_ID, unicastAddressOffset, propertyId, length, value);
                        Command command = new NodeCommand(node.getUnicastAddress(), set, 15, new CommandCallbacks() {

                            @Override
                            public void onError(Object errorMessage) {
                                LogAppender.appendAndLog(errorMessage, new StringBuilder("on feature property error "), TAG);
                                commandResultCallbacks.onError(Utils.getFeaturePropertyErrorHashMap(node, unicastAddressOffset, propertyId, errorMessage.toString()).toString());
                            }

                            @Override
                            public void onSuccess(Object msg, String key) {
                                Log.v(TAG, "on feature property status received ");
                                removeCommandFromQueue(key);
                                commandResultCallbacks.onSuccess((FeaturePropertyStatus) msg, node);
                            }
                        });
                        addCommandToQueue(command);
                    } else {
                        Log.e(TAG, "App key not bound");
                        commandResultCallbacks.onError("App key not bound");
                    }
                } else Log.e(TAG, "Model not found : FEATURE_PROPERTY_SERVER");
            } else Log.e(TAG, "Element not found");
        } else Log.e(TAG, "Node not found");
    }

    /**
     * Transaction failures, unknown PDUs and decryption failures are ignored. A command affected
     * by one of them ends through its timer.
     */
    @Override
    public void onTransactionFailed(int dst, boolean hasIncompleteTimerExpired) {
    }

    @Override
    public void onUnknownPduReceived(int src, byte[] accessPayload) {
    }

    @Override
    public void onMessageDecryptionFailed(String meshLayer, String errorMessage) {
    }

    /**
     * Removes group from the subscription list of every model on the element at primary address
     * plus featureOffset, one command per model. onUnsubscribeToGroup fires from the onSuccess
     * that finds every command in the list acknowledged; each timeout reports its own
     * onUnsubscribeToGroupError.
     */
    public void unsubscribeFromGroup(ProvisionedMeshNode node, Integer featureOffset, Group group) {
        Map<Integer, Element> elementNb2Elt = node.getElements();
        Element elt = elementNb2Elt.get(featureOffset + node.getUnicastAddress());
        if (elt == null) {
            meshCommunicationManagerCallbacks.onUnsubscribeToGroupError("No element with this address");
            return;
        }
        // An element without models is refused here; otherwise the loop would queue nothing and no
        // callback would ever fire.
        if (elt.getMeshModels().values().isEmpty()) {
            meshCommunicationManagerCallbacks.onUnsubscribeToGroupError("No model in this feature");
            return;
        }

        final ArrayList<Command> commands = new ArrayList<>();

        for (MeshModel model : elt.getMeshModels().values()) {
            // A model without a bound key ends the loop with an error, but commands for models
            // earlier in the loop have already been queued and still run.
            if (model.getBoundAppKeyIndexes().isEmpty()) {
                meshCommunicationManagerCallbacks.onUnsubscribeToGroupError("No app key bound with this model");
                return;
            }
            int modelId = model.getModelId();

            ConfigModelSubscriptionDelete configModelSubscriptionDelete =
                    new ConfigModelSubscriptionDelete(elt.getElementAddress(), group.getAddress(), model.getModelId());

            Command command = new ModelCommand(node.getUnicastAddress(), configModelSubscriptionDelete, 5, new CommandCallbacks() {
                @Override
                public void onError(Object errorMessage) {
                    Log.v(TAG, "ConfigModelSubscriptionDelete on error");
                    meshCommunicationManagerCallbacks.onUnsubscribeToGroupError(errorMessage.toString());
                }

                @Override
                public void onSuccess(Object msg, String key) {
                    Log.v(TAG, "ConfigModelSubscriptionDelete on success");
                    removeCommandFromQueue(key);
                    // The flags checked are set by handleMeshMessageStatus before onSuccess, so
                    // the reply that completes the last command is the one that fires the
                    // callback.
                    if (!listContainsNonAcknowledgedCommand(commands)) {
                        meshCommunicationManagerCallbacks.onUnsubscribeToGroup(node, featureOffset);
                    }
                }
            }, elt.getElementAddress(), modelId);

            // Added to the batch list before queuing, so listContainsNonAcknowledgedCommand covers
            // the command from the moment it can be sent.
            commands.add(command);

            addCommandToQueue(command);
        }
    }

    /**
     * Removes the group subscription of one model only. It needs an element at primary address
     * plus featureOffset, the model under modelKey and a bound app key, and reports each missing
     * piece through onUnsubscribeToGroupError.
     */
    public void unsubscribeFromGroup(ProvisionedMeshNode node, Integer featureOffset, Integer modelKey, Group group) {
        Map<Integer, Element> elementNb2Elt = node.getElements();
        Element elt = elementNb2Elt.get(featureOffset + node.getUnicastAddress());
        if (elt == null) {
            meshCommunicationManagerCallbacks.onUnsubscribeToGroupError("No element with this address");
            return;
        }
        if (elt.getMeshModels().values().isEmpty()) {
            meshCommunicationManagerCallbacks.onUnsubscribeToGroupError("No model in this feature");
            return;
        }
        MeshModel model = elt.getMeshModels().get(modelKey);
        if (model == null) {
            meshCommunicationManagerCallbacks.onUnsubscribeToGroupError("No model with this id " + modelKey);
            return;
        }
        if (model.getBoundAppKeyIndexes().isEmpty()) {
            meshCommunicationManagerCallbacks.onUnsubscribeToGroupError("No app key bound with this model");
            return;
        }
        int modelId = model.getModelId();

        ConfigModelSubscriptionDelete configModelSubscriptionDelete =
                new ConfigModelSubscriptionDelete(elt.getElementAddress(), group.getAddress(), modelId);

        Command command = new ModelCommand(node.getUnicastAddress(), configModelSubscriptionDelete, 5, new CommandCallbacks() {
            @Override
            public void onError(Object errorMessage) {
                Log.v(TAG, "ConfigModelSubscriptionDelete on error");
                meshCommunicationManagerCallbacks.onUnsubscribeToGroupError(errorMessage.toString());
            }

            @Override
            public void onSuccess(Object msg, String key) {
                Log.v(TAG, "ConfigModelSubscriptionDelete on success");
                removeCommandFromQueue(key);
                // With a single command there is no batch check; the first matched reply completes
                // the call.
                meshCommunicationManagerCallbacks.onUnsubscribeToGroup(node, featureOffset);
            }
        }, elt.getElementAddress(), modelId);

        addCommandToQueue(command);
    }

    /**
     * Adds the group to every model of the element. As in the batch unsubscribe, each command is
     * queued as soon as it is built, and a model without a bound key ends the loop after earlier
     * models were already queued.
     */
    public void subscribeToGroup(final ProvisionedMeshNode node, Integer featureNumber, final Group group) {
        if (group == null) {
            meshCommunicationManagerCallbacks.onConfigModelSubscriptionError("Group is null");
            return;
        }
        if (node == null) {
            meshCommunicationManagerCallbacks.onConfigModelSubscriptionError("Node is null");
            return;
        }
        Map<Integer, Element> elementNb2Elt = node.getElements();
        Element elt = elementNb2Elt.get(featureNumber + node.getUnicastAddress());
        if (elt == null) {
            meshCommunicationManagerCallbacks.onConfigModelSubscriptionError("No element with this address");
            return;
        }
        if (elt.getMeshModels().values().isEmpty()) {
            meshCommunicationManagerCallbacks.onConfigModelSubscriptionError("No model in this feature");
            return;
        }

        final ArrayList<Command> commands = new ArrayList<>();

        for (MeshModel model : elt.getMeshModels().values()) {
            // Earlier models in the loop are already queued when this error is reported.
            if (model.getBoundAppKeyIndexes().isEmpty()) {
                meshCommunicationManagerCallbacks.onConfigModelSubscriptionError("No app key bound with this model");
                return;
            }
            int modelId = model.getModelId();

            ConfigModelSubscriptionAdd configModelSubscriptionAdd =
                    new ConfigModelSubscriptionAdd(elt.getElementAddress(), group.getAddress(), model.getModelId());

            Command command = new ModelCommand(node.getUnicastAddress(), configModelSubscriptionAdd, 5, new CommandCallbacks() {
                @Override
                public void onError(Object errorMessage) {
                    Log.v(TAG, "ConfigModelSubscriptionAdd on error");
                    meshCommunicationManagerCallbacks.onConfigModelSubscriptionError(errorMessage.toString());
                }

                @Override
                public void onSuccess(Object msg, String key) {
                    Log.v(TAG, "ConfigModelSubscriptionAdd on success");
                    removeCommandFromQueue(key);
                    if (!listContainsNonAcknowledgedCommand(commands)) {
                        // Only the status of the reply that completes the batch reaches the
                        // listener; the earlier replies are not reported.
                        meshCommunicationManagerCallbacks.onConfigModelSubscriptionStatusReceived((ConfigModelSubscriptionStatus) msg);
                    }
                }
            }, elt.getElementAddress(), modelId);

            commands.add(command);

            addCommandToQueue(command);
        }
    }

    /**
     * Sets the publication used by the single-model publishToGroup on every model of the element,
     * queuing each as soon as it is built. onPublishedToGroup fires once all commands in the list
     * are acknowledged, while each timeout reports its own onPublishToGroupError.
     */
    public void publishToGroup(ProvisionedMeshNode node, Integer featureOffset, final Group group) {

        if (group == null) {
            meshCommunicationManagerCallbacks.onPublishToGroupError("Group is null");
            return;
        }
        if (node == null) {
            meshCommunicationManagerCallbacks.onPublishToGroupError("Node is null");
            return;
        }
        Map<Integer, Element> elementNb2Elt = node.getElements();
        Element elt = elementNb2Elt.get(featureOffset + node.getUnicastAddress());
        if (elt == null) {
            meshCommunicationManagerCallbacks.onPublishToGroupError("No element with this address");
            return;
        }
        if (elt.getMeshModels().values().isEmpty()) {
            meshCommunicationManagerCallbacks.onConfigModelSubscriptionError("No model in this feature");
            return;
        }

        final ArrayList<Command> commands = new ArrayList<>();

        for (MeshModel model : elt.getMeshModels().values()) {
            if (model.getBoundAppKeyIndexes().isEmpty()) {
                meshCommunicationManagerCallbacks.onPublishToGroupError("No app key bound with this model");
                return;
            }
            int modelId = model.getModelId();
            ConfigModelPublicationSet configModelPublicationSet =
                    new ConfigModelPublicationSet(elt.getElementAddress(), group.getAddress(), 0, false, 127, 0, 0, 3, 1, model.getModelId());
            final Command command = new ModelCommand(node.getUnicastAddress(), configModelPublicationSet, 5, new CommandCallbacks() {
                @Override
                public void onError(Object errorMessage) {
                    Log.v(TAG, "Publish to group on error");
                    meshCommunicationManagerCallbacks.onPublishToGroupError(errorMessage.toString());
                }

                @Override
                public void onSuccess(Object msg, String key) {
                    Log.v(TAG, "Publish to group on success");
                    removeCommandFromQueue(key);
                    // Reports once per batch, from the reply that finds every command in the list
                    // acknowledged.
                    if (!listContainsNonAcknowledgedCommand(commands)) {
                        meshCommunicationManagerCallbacks.onPublishedToGroup();
                    }
                }
            }, elt.getElementAddress(), modelId);

            commands.add(command);

            addCommandToQueue(command);
        }
    }
}
