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

/**
 * Every method is abstract, so each implementer must override all of them. Many parameters are
 * status types from the Nordic Android mesh library's transport package.
 */
public interface MeshCommunicationManagerCallbacks {
    void onConfigCompositionDataStatusReceived(ConfigCompositionDataStatus status);

    void onConfigAppKeyStatusReceived(ConfigAppKeyStatus status);

    /**
     * This one names its int meshDeviceId, while the sibling callbacks use meshDeviceAddress in
     * the same position.
     */
    void onModelsAppKeyConfigured(ProvisionedMeshNode provisionedMeshNode, int meshDeviceId);

    void onModelsAppKeyReset(ProvisionedMeshNode provisionedMeshNode, int meshDeviceAddress);

    void onModelsPublishAddressSet(ProvisionedMeshNode provisionedMeshNode, int meshDeviceAddress);

    void onModelsPublishAddressReset(ProvisionedMeshNode provisionedMeshNode, int meshDeviceAddress);

    void onModelsSubscribeAddressSet(ProvisionedMeshNode provisionedMeshNode, int meshDeviceAddress);

    /**
     * The address is a String here, while the other node callbacks take an int address.
     */
    void onSceneStatusReceived(SceneStatus sceneStatus, String s);

    void onFeatureDisabled(ProvisionedMeshNode meshNode, int elementAddress);

    void onFeatureDisableError(String s);

    void onFeatureEnabled(ProvisionedMeshNode meshNode, int elementAddress);

    void onFeatureEnableError(String s);

    void onFeaturePropertyStatusReceived(ProvisionedMeshNode meshNode, FeaturePropertyStatus optFeaturePropertyStatus);

    void onUnsubscribeToGroup(ProvisionedMeshNode meshNode, int dstAddress);

    void onUnsubscribeToGroupError(String s);

    void onPublishedToGroup();

    void onPublishToGroupError(String s);

    void onConfigNodeResetStatusReceived(String s);

    void onConfigNodeResetError(String s);

    void onConfigModelPublicationStatusReceived(ConfigModelPublicationStatus status);

    void onConfigModelPublicationError(String s);

    void onConfigModelAppStatusReceived(ConfigModelAppStatus status);

    void onConfigModelSubscriptionError(String s);

    void onConfigModelSubscriptionStatusReceived(ConfigModelSubscriptionStatus status);

    /**
     * Overloaded with the HealthCurrentStatus variant below. Passing a bare null as the second
     * argument is ambiguous and will not compile without a cast.
     */
    void onHealthStatusReceived(ProvisionedMeshNode node, HealthFaultStatus healthFaultStatus);

    void onHealthStatusReceived(ProvisionedMeshNode node, HealthCurrentStatus healthCurrentStatus);

    void onBatteryStatusReceived(ProvisionedMeshNode node, GenericBatteryStatus status);

    void onBatteryGetError(String s);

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
     * Has no state parameter, unlike the controller-level onFeatureHeaterStatusReceived, which
     * adds an int state.
     */
    void onFeatureHeaterStatusReceived(HeaterStatus heaterStatus, String s, int iotHubNodeAddress);

    /**
     * The EnOcean id comes as a raw byte array next to the status.
     */
    void onFeatureEnoceanDeleteStatusReceived(FeatureEnoceanDeleteStatus featureEnoceanDeleteStatus, byte[] enoceanId);

    void onFeatureEnoceanGetStatusReceived(FeatureEnoceanGetStatus featureEnoceanGetStatus);

    /**
     * Id and cycles are passed as two separate byte arrays.
     */
    void onFeatureEnoceanSetStatusReceived(FeatureEnoceanSetStatus featureEnoceanSetStatus, byte[] enoceanId, byte[] enoceanCycles);

}
