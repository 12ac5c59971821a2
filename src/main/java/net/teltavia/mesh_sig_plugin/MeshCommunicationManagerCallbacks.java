/*
 * Declares the listener contract through which mesh communication results reach an implementer.
 * Each method gets either a decoded status object (Nordic mesh transport types or the plugin's own
 * Feature*Status models) or, on failure, only a String message. Several operations come as
 * success/error pairs, such as onFeatureEnabled with onFeatureEnableError. The interface holds no
 * state and fixes no call order, and since no method has a default body, any implementing class
 * must supply all of them.
 */
package net.teltavia.mesh_sig_plugin;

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
import net.teltavia.mesh_sig_plugin.transport.FeaturePropertyStatus;
import net.teltavia.mesh_sig_plugin.transport.HeaterStatus;

import no.nordicsemi.android.mesh.transport.ConfigAppKeyStatus;
import no.nordicsemi.android.mesh.transport.ConfigCompositionDataStatus;
import no.nordicsemi.android.mesh.transport.ConfigDefaultTtlStatus;
import no.nordicsemi.android.mesh.transport.ConfigModelAppStatus;
import no.nordicsemi.android.mesh.transport.ConfigModelPublicationStatus;
import no.nordicsemi.android.mesh.transport.ConfigModelSubscriptionStatus;
import no.nordicsemi.android.mesh.transport.ConfigNetworkTransmitStatus;
import no.nordicsemi.android.mesh.transport.GenericBatteryStatus;
import no.nordicsemi.android.mesh.transport.HealthCurrentStatus;
import no.nordicsemi.android.mesh.transport.HealthFaultStatus;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;
import no.nordicsemi.android.mesh.transport.SceneStatus;
import no.nordicsemi.android.mesh.transport.TimeStatus;

public interface MeshCommunicationManagerCallbacks {
    void onConfigCompositionDataStatusReceived(ConfigCompositionDataStatus status);

    void onConfigAppKeyStatusReceived(ConfigAppKeyStatus status);

    /**
     * This and the next four node-configuration callbacks share one shape: the affected
     * ProvisionedMeshNode plus an int mesh device address.
     */
    void onModelsAppKeyConfigured(ProvisionedMeshNode provisionedMeshNode, int meshDeviceAddress);

    void onModelsAppKeyReset(ProvisionedMeshNode provisionedMeshNode, int meshDeviceAddress);

    void onModelsPublishAddressSet(ProvisionedMeshNode provisionedMeshNode, int meshDeviceAddress);

    void onModelsPublishAddressReset(ProvisionedMeshNode provisionedMeshNode, int meshDeviceAddress);

    void onModelsSubscribeAddressSet(ProvisionedMeshNode provisionedMeshNode, int meshDeviceAddress);

    /**
     * The node comes as its UUID string here, while the other node callbacks take the node.
     */
    void onSceneStatusReceived(SceneStatus sceneStatus, String nodeUuid);

    void onFeatureDisabled(ProvisionedMeshNode meshNode, int featureIndex);

    /**
     * Error callbacks like this one pass only a message string, with no node or feature index, so
     * matching a failure to its request depends on state the implementer keeps itself.
     */
    void onFeatureDisableError(String errorMessage);

    void onFeatureEnabled(ProvisionedMeshNode meshNode, int featureIndex);

    void onFeatureEnableError(String errorMessage);

    void onFeaturePropertyStatusReceived(ProvisionedMeshNode meshNode, FeaturePropertyStatus featurePropertyStatus);

    void onUnsubscribeToGroup(ProvisionedMeshNode meshNode, int featureOffset);

    void onUnsubscribeToGroupError(String errorMessage);

    /**
     * Takes no arguments, unlike the unsubscribe success callback above, so the published node or
     * group is not reported here.
     */
    void onPublishedToGroup();

    void onPublishToGroupError(String errorMessage);

    /**
     * Reset success reports the node as its UUID string rather than as a ProvisionedMeshNode, as
     * the scene callback does.
     */
    void onConfigNodeResetStatusReceived(String nodeUuid);

    void onConfigNodeResetError(String errorMessage);

    void onConfigModelPublicationStatusReceived(ConfigModelPublicationStatus status);

    void onConfigModelPublicationError(String errorMessage);

    void onConfigModelAppStatusReceived(ConfigModelAppStatus status);

    void onConfigModelSubscriptionError(String errorMessage);

    void onConfigModelSubscriptionStatusReceived(ConfigModelSubscriptionStatus status);

    /**
     * Overloaded with the next method; Java chooses between them by the compile-time type of the
     * status argument, so a caller must hold it as HealthFaultStatus or HealthCurrentStatus.
     */
    void onHealthStatusReceived(ProvisionedMeshNode node, HealthFaultStatus healthFaultStatus);

    void onHealthStatusReceived(ProvisionedMeshNode node, HealthCurrentStatus healthCurrentStatus);

    void onBatteryStatusReceived(ProvisionedMeshNode node, GenericBatteryStatus status);

    void onBatteryGetError(String errorMessage);

    void onConfigNetworkTransmitStatusReceived(ConfigNetworkTransmitStatus status);

    void onConfigDefaultTtlStatusReceived(ConfigDefaultTtlStatus status);

    void onFeatureTimeStatusReceived(TimeStatus timeStatus);

    void onFeatureLevelStatusReceived(FeatureLevelStatus featureLevelStatus);

    void onFeatureOnOffStatusReceived(FeatureOnOffStatus featureOnOffStatus);

    void onFeatureChimeStatusReceived(FeatureChimeStatus featureChimeStatus);

    void onFeatureShutterStatusReceived(FeatureShutterStatus featureShutterStatus);

    void onFeatureVentilationStatusReceived(FeatureVentilationStatus featureVentilationStatus);

    void onFeatureSensorStatusReceived(FeatureSensorStatus featureSensorStatus);

    void onFeatureAdvSchedulerStatusReceived(FeatureAdvSchedulerStatus featureAdvSchedulerStatus);

    /**
     * Unlike the level, on/off, chime, shutter, ventilation, sensor and scheduler callbacks, which
     * take just the status object, heater status also carries the node UUID and feature index.
     */
    void onFeatureHeaterStatusReceived(HeaterStatus heaterStatus, String nodeUuid, int featureIndex);

    void onFeatureEnoceanDeleteStatusReceived(FeatureEnoceanDeleteStatus featureEnoceanDeleteStatus, byte[] enoceanId);

    void onFeatureEnoceanGetStatusReceived(FeatureEnoceanGetStatus featureEnoceanGetStatus);

    /**
     * The EnOcean ID and cycle bytes arrive beside the status as raw arrays, and Java passes only
     * the array reference, so an implementer that stores them should copy them first.
     */
    void onFeatureEnoceanSetStatusReceived(FeatureEnoceanSetStatus featureEnoceanSetStatus, byte[] enoceanId, byte[] enoceanCycles);

}
