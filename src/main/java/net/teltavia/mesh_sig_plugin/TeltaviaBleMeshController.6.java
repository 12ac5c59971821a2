package net.teltavia.mesh_sig_plugin;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import net.teltavia.mesh_sig_plugin.database.DISModel;
import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.database.LioDeviceFeaturePropertyModel;
import net.teltavia.mesh_sig_plugin.database.LioDeviceModel;
import net.teltavia.mesh_sig_plugin.database.LioEHBindingModel;
import net.teltavia.mesh_sig_plugin.iothub.IotHubServiceCallbacks;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketMessageType;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketServiceCallbacks;
import net.teltavia.mesh_sig_plugin.lgs.ParsingService;
import net.teltavia.mesh_sig_plugin.lgs.constants.NetworkStatusOpcodes;
import net.teltavia.mesh_sig_plugin.models.FeatureBatteryStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureChimeStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureEnoceanSetStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureHealthStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureLevelStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureOnOffStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureSensorStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureShutterStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureVentilationStatus;
import net.teltavia.mesh_sig_plugin.models.LioDevice;
import net.teltavia.mesh_sig_plugin.models.LioFeatures;
import net.teltavia.mesh_sig_plugin.models.LioModels;
import net.teltavia.mesh_sig_plugin.transport.FeaturePropertyStatus;
import net.teltavia.mesh_sig_plugin.transport.HeaterStatus;
import no.nordicsemi.android.mesh.MeshManagerApi;
import no.nordicsemi.android.mesh.MeshManagerCallbacks;
import no.nordicsemi.android.mesh.MeshNetwork;
import no.nordicsemi.android.mesh.transport.HealthCurrentStatus;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;
import no.nordicsemi.android.mesh.transport.TimeStatus;

public class TeltaviaBleMeshController implements
        BleMeshManagerCallbacks,
        MeshManagerCallbacks,
        ScannerManagerCallbacks,
        ProvisioningManagerCallbacks,
        MeshCommunicationManagerCallbacks,
        AccountManagerCallbacks,
        IotHubServiceCallbacks,
        DfuManagerCallbacks,
        WebSocketServiceCallbacks {
    private final String TAG = this.getClass().getSimpleName();
    private TeltaviaBleMeshControllerCallbacks teltaviaBleMeshControllerCallbacks;
    private final LioModels lioModels = new LioModels();

    private final MeshManagerApi meshManagerApi;
    private final BleMeshManager bleMeshManager;
    private final ProvisioningManager provisioningManager;
    private final MeshCommunicationManager meshCommunicationManager;

    private final SharedPreferences sharedPreferences;
    private DatabaseManager databaseManager;

    private final Handler mHandler = new Handler();
    private boolean initialized = false;
    private boolean isConfiguring = false;
    private boolean isConfiguringFeature = false;
    private boolean isResettingFeature = false;

    private String creatingNewRealm;

    // non-null while provisioning is being cancelled
    private String cancellingProvisioning;

    @Override
    public void onFeatureEnoceanSetStatusReceived(FeatureEnoceanSetStatus status, byte[] pushDeviceMac, byte[] enoceanDeviceMac) {
        Log.v(TAG, "onFeatureEnoceanSetStatusReceived : " + status.getStatus());
        // Status 0 is the only value that changes storage. Any other status leaves the binding
        // table untouched.
        if (status.getStatus() == 0) {
            // A binding is keyed by node uuid plus the push device MAC in hex. A missing row is
            // created rather than dropped, so this acts as an upsert.
            LioEHBindingModel enoceanData = databaseManager.lioEHBindings().getOne(new String[]{status.getNodeUuid(), Utils.byteArrayToHex(pushDeviceMac)});
            if (enoceanData != null) {
                enoceanData.setBinding(Utils.byteArrayToHex(enoceanDeviceMac));
                databaseManager.lioEHBindings().update(enoceanData);
            } else {
                Log.e(TAG, "No EH saved with this mac address");
                enoceanData = new LioEHBindingModel(status.getNodeUuid(), Utils.byteArrayToHex(pushDeviceMac), Utils.byteArrayToHex(enoceanDeviceMac));
                databaseManager.lioEHBindings().create(enoceanData);
            }
        }
    }

    @Override
    public void onFeatureHeaterStatusReceived(HeaterStatus status, String nodeUuid, int elementId) {
        Log.v(TAG, "onFeatureHeaterStatusReceived " + nodeUuid);
        LioDevice lioDevice = getNode(nodeUuid);
        LioModels lioModels = new LioModels();
        LioModels.LioFeatureReference[] lioFeatureReferences = lioModels.getModelById(lioDevice.getDis().getSerialNumberData().getReferenceId()).features;
        // If no feature reference matches elementId, featureIndex stays 0. If several match, the
        // last one wins.
        int featureIndex = 0;
        for (LioModels.LioFeatureReference lioFeatureReference : lioFeatureReferences) {
            if (lioFeatureReference.index == elementId) {
                featureIndex = lioFeatureReference.feature.id;
            }
        }
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureHeaterStatusReceived(status, nodeUuid, elementId, featureIndex);
    }

    @Override
    public void onFeatureLevelStatusReceived(FeatureLevelStatus status) {
        Log.v(TAG, "onFeatureLevelStatusReceived " + status.getNodeUuid());
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureLevelStatusReceived(status);
    }

    @Override
    public void onFeatureOnOffStatusReceived(FeatureOnOffStatus status) {
        Log.v(TAG, "onFeatureOnOffStatusReceived " + status.getNodeUuid());
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureOnOffStatusReceived(status);
    }

    @Override
    public void onFeaturePropertyStatusReceived(ProvisionedMeshNode node, FeaturePropertyStatus status) {
        Log.v(TAG, "onFeaturePropertyStatusReceived " + status.getStatus());
        // Property ids arrive as a short, so the mask reads them as unsigned before the lookup.
        // For example, a short of -32768 (0x8000) becomes 32768. Unknown ids return null and are
        // not stored.
        LioFeatures.LioFeatureProperty lioFeatureProperty = lioModels.getFeatures().getFeaturePropertyById(status.getPropertyId() & 0xFFFF);
        // Only properties flagged shouldSynchronize are written back to the database. The others
        // still reach the listener below.
        if (lioFeatureProperty != null && lioFeatureProperty.shouldSynchronize) {
            databaseManager.lioDeviceFeatureProperties().update(new LioDeviceFeaturePropertyModel(node.getUuid(), status.getFeatureIndex(), status.getPropertyId(), Utils.byteArrayToLong(Utils.reverse(status.getValue()))));
        }

        // Both sides are compared as shorts, so ids above 0x7FFF still match by bit pattern.
        // Comparing the raw short with an unmasked int would miss them.
        if (status.isStatusSetSuccess() && status.getPropertyId() == (short) LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SSID.getId()) {
            Log.v(TAG, "On gateway ssid set result");
        }

        if (status.isStatusGetSuccess() && status.getPropertyId() == (short) LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SSID.getId()) {
            Log.v(TAG, "On gateway ssid get result");
        }

        if (status.isStatusSetSuccess() && status.getPropertyId() == (short) LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_PASSWORD.getId()) {
            Log.v(TAG, "On gateway password set result");
        }

        if (status.isStatusGetSuccess() && status.getPropertyId() == (short) LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_PASSWORD.getId()) {
            Log.v(TAG, "On gateway password get result");
        }

        if (status.getPropertyId() == (short) LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SCAN.getId() && status.getValue() != null && status.getValue().length > 0) {
            // The first value byte is a sub-status. Only 0x2 carries a scan result, and the whole
            // value array, sub-status byte included, goes to parseNetwork.
            switch (status.getValue()[0]) {
                case 0x0:
                    Log.v(TAG, "On gateway wifi scan stopped");
                    break;
                case 0x1:
                    Log.v(TAG, "On gateway wifi scan started");
                    break;
                case 0x2:
                    Log.v(TAG, "On gateway wifi scan result");
                    this.teltaviaBleMeshControllerCallbacks.onGatewayWifiScanResult(ParsingService.parseNetwork(status.getValue()));
                    break;
                default:
                    Log.w(TAG, "Unknown status for wifi scan property");
            }
        }
        if (status.getPropertyId() == (short) LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_CONNECT.getId() && status.getValue() != null && status.getValue().length > 0) {
            // For the connect property, only sub-status 0x2 is handled. Every other first byte is
            // logged and ignored.
            switch (status.getValue()[0]) {
                case 0x2:
                    this.teltaviaBleMeshControllerCallbacks.onGatewayNetworkStatusChanged(NetworkStatusOpcodes.fromInt((int)status.getValue()[1]));
                    break;
                default:
                    Log.w(TAG, "Unknown status for wifi connect property");
            }
        }

        // The listener gets every property status, including the wifi ones already handled above.
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeaturePropertyStatusReceived(node, status);
    }

    @Override
    public void onFeatureSensorStatusReceived(FeatureSensorStatus status) {
        Log.v(TAG, "onFeatureSensorStatusReceived " + status.getNodeUuid());
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureSensorStatusReceived(status);
    }

    @Override
    public void onFeatureShutterStatusReceived(FeatureShutterStatus status) {
        Log.v(TAG, "onFeatureShutterStatusReceived " + status.getNodeUuid());
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureShutterStatusReceived(status);
    }

    @Override
    public void onFeatureTimeStatusReceived(TimeStatus status) {
        Log.v(TAG, "onFeatureTimeStatusReceived ");
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureTimeStatusReceived(status);
    }

    @Override
    public void onFeatureVentilationStatusReceived(FeatureVentilationStatus status) {
        Log.v(TAG, "onFeatureVentilationStatusReceived " + status.getNodeUuid());
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureVentilationStatusReceived(status);
    }

    @Override
    public void onHealthStatusReceived(ProvisionedMeshNode node, HealthCurrentStatus status) {
        if (this.teltaviaBleMeshControllerCallbacks != null)
            this.teltaviaBleMeshControllerCallbacks.onFeatureHealthStatusReceived(new FeatureHealthStatus(node.getUuid(), 0, status.getTestId(), status.getCompanyId(), status.getFaultArray()));
    }

    // ----------------- Mesh Pdu ---------------

    @Override
    public void onMeshPduCreated(byte[] pdu) {
        // Every PDU the mesh API builds is sent straight over the BLE connection.
        bleMeshManager.sendPdu(pdu);
    }

    @Override
    public void onMessageReceived(Object message, String type) {
        // Dispatch is by message type. A type that matches none of these branches is ignored.
        if (type == WebSocketMessageType.MessageType.FEATURE_ONOFF_SET.getType()) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureOnOffStatusReceived((FeatureOnOffStatus) message);
        } else if (type == WebSocketMessageType.MessageType.FEATURE_LEVEL_SET.getType()) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureLevelStatusReceived((FeatureLevelStatus) message);
        } else if (type == WebSocketMessageType.MessageType.FEATURE_CHIME_SET.getType()) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureChimeStatusReceived((FeatureChimeStatus) message);
        } else if (type == WebSocketMessageType.MessageType.FEATURE_SHUTTER_SET.getType()) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureShutterStatusReceived((FeatureShutterStatus) message);
        } else if (type == WebSocketMessageType.MessageType.FEATURE_VENTILATION_SET.getType()) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureVentilationStatusReceived((FeatureVentilationStatus) message);
        } else if (type == WebSocketMessageType.MessageType.FEATURE_SENSOR_GET.getType()) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureSensorStatusReceived((FeatureSensorStatus) message);
        } else if (type == WebSocketMessageType.MessageType.FEATURE_HEALTH_GET.getType()) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureHealthStatusReceived((FeatureHealthStatus) message);
        } else if (type == WebSocketMessageType.MessageType.FEATURE_BATTERY_GET.getType()) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureBatteryStatusReceived((FeatureBatteryStatus) message);
        }
    }

    // ----------------- Mesh Communication ---------------

    @Override
    public void onModelsAppKeyConfigured(ProvisionedMeshNode node, int elementAddress) {
        // First step of the chain: app key bound, then subscribe address, then publish address.
        // isConfiguringFeature separates reconfiguring one feature from configuring a freshly
        // provisioned device. Only the latter reports provisioning states.
        if (!isConfiguringFeature) {
            if (this.teltaviaBleMeshControllerCallbacks != null) {
                this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.BOUND_APP_KEYS, node));
                // SETTING_PUBLISH_ADDRESSES is reported here, before the subscribe step below has
                // run.
                this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.SETTING_PUBLISH_ADDRESSES, node));
            }
        }

        // Completion comes back through onModelsSubscribeAddressSet, which starts the publish
        // step.
        meshCommunicationManager.configureModelsSubscribeAddress(node, Utils.isDeviceGateway(getNode(node.getUuid())), elementAddress);
    }

    @Override
    public void onModelsAppKeyReset(ProvisionedMeshNode node, int elementAddress) {
        // Reset chain: app key reset, then publish address reset, which ends in
        // onModelsPublishAddressReset.
        meshCommunicationManager.resetModelsPublishAddress(node, Utils.isDeviceGateway(getNode(node.getUuid())), elementAddress);
    }

    @Override
    public void onModelsPublishAddressReset(ProvisionedMeshNode node, int elementAddress) {
        if (isResettingFeature) {
            this.teltaviaBleMeshControllerCallbacks.onFeatureReset(node, elementAddress);
        }

        // The flag is cleared on every publish reset, whether or not a feature reset was pending.
        // The network is saved after each one.
        isResettingFeature = false;
        saveCurrentRealmNetwork();
    }

    @Override
    public void onModelsPublishAddressSet(ProvisionedMeshNode node, int elementAddress) {
        if (!isConfiguringFeature) {
            // The device row is rewritten with its configured flag set to true. It keeps the same
            // uuid, realm and bluetooth identifier.
            LioDeviceModel lioDeviceModel = databaseManager.lioDevices().getOne(new String[]{node.getUuid()});
            databaseManager.lioDevices().update(new LioDeviceModel(lioDeviceModel.getUuid(), lioDeviceModel.getRealmUuid(),
                    lioDeviceModel.getBluetoothIdentifier(), true));
            DISModel dis = databaseManager.dis().getOne(new String[]{node.getUuid()});
            Log.v(TAG, dis.getModelNumber() + " " + node.getUuid() + " now registered as CONFIGURED");

            if (this.teltaviaBleMeshControllerCallbacks != null) {
                this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.SET_PUBLISH_ADDRESSES, node));
            }
            isConfiguring = false;
            // A cancellation requested during configuration resets the node instead of reporting
            // it ready. The return skips the node list update and the save, and leaves
            // isConfiguringFeature as it was.
            if (cancellingProvisioning != null) {
                resetNode(node.getUuid());
                return;
            } else {
                if (this.teltaviaBleMeshControllerCallbacks != null) {
                    // Leaving configuring mode and setting the proxy filter type only happen when
                    // a listener is registered.
                    provisioningManager.setConfiguring(false);
                    setProxyFilterType(0);
                    this.teltaviaBleMeshControllerCallbacks.onProvisioningStateChanged(new ProvisioningStateResult(ProvisioningStateResult.ProvisioningStates.DEVICE_READY_TO_USE, node));
                }
            }
        } else {
            this.teltaviaBleMeshControllerCallbacks.onFeatureConfigured(node, elementAddress);
        }
        this.teltaviaBleMeshControllerCallbacks.onNodesListUpdated(getNodes());
        saveCurrentRealmNetwork();
        // Cleared last, so a feature configuration stays flagged until its save has run.
        isConfiguringFeature = false;
    }
    @Override
    public void onModelsSubscribeAddressSet(ProvisionedMeshNode node, int elementAddress) {
        meshCommunicationManager.configureModelsPublishAddress(node, Utils.isDeviceGateway(getNode(node.getUuid())), elementAddress);
    }

    // ----------------- Mesh Network ---------------

    @Override
    public void onNetworkImportFailed(String error) {
        Log.e(TAG, "On network import failed");
    }

    @Override
    public void onNetworkImported(MeshNetwork meshNetwork) {
        Log.v(TAG, "On network imported");
        teltaviaBleMeshControllerCallbacks.onNodesListUpdated(getNodes());
        teltaviaBleMeshControllerCallbacks.onEhDevicesListUpdated(getEHDevices());
    }

    // ----------------- Mesh Network loading ---------------

    @Override
    public void onNetworkLoadFailed(String error) {
        Log.e(TAG, "On network load failed");
    }

    @Override
    public void onNetworkLoaded(MeshNetwork meshNetwork) {
        Log.v(TAG, "On network loaded");

        // creatingNewRealm is non-null only while a realm created by this controller is loading.
        if (creatingNewRealm != null) {
            // At least one app key must exist, because index 0 is read when the realm record is
            // created.
            if (meshManagerApi.getMeshNetwork().getAppKeys().isEmpty())
                meshManagerApi.getMeshNetwork().addAppKey(meshManagerApi.getMeshNetwork().createAppKey());
            meshManagerApi.getMeshNetwork().setMeshName(creatingNewRealm);
            // Realm uuids are stored lowercased. The preference below and the lookup after
            // creation use the same form.
            databaseManager.lioRealms().create(meshNetwork.getMeshUUID().toLowerCase(), creatingNewRealm,
                    Utils.byteArrayToHex(meshNetwork.getNetKey(0).getKey()),
                    Utils.byteArrayToHex(meshNetwork.getAppKey(0).getKey()), false, "");
            // apply() writes the preference asynchronously. The in-memory value is visible at
            // once.
            sharedPreferences.edit().putString("currentRealmUuid", meshNetwork.getMeshUUID().toLowerCase()).apply();
            saveCurrentRealmNetwork();
        }

        // Falls back to the first provisioner when none is selected.
        if (meshNetwork.getSelectedProvisioner() == null && meshNetwork.getProvisioners().size() > 0) {
            meshNetwork.selectProvisioner(meshNetwork.getProvisioners().get(0));
        } else if (meshNetwork.getSelectedProvisioner() == null) {
            // With no provisioner at all, initialized stays false and the listener is never told
            // the controller is ready.
            Log.e(TAG, "Selected provisioner is null after network loaded");
            return;
        }

        // The rest runs on this handler's thread 500 ms later. It reads meshManagerApi's current
        // network, not the meshNetwork argument.
        mHandler.postDelayed(() -> {
            createDefaultGroup();
            // Checked again, because a network loaded outside realm creation may also lack an app
            // key.
            if (meshManagerApi.getMeshNetwork().getAppKeys().isEmpty()) {
                meshManagerApi.getMeshNetwork().addAppKey(meshManagerApi.getMeshNetwork().createAppKey());
            }

            if (getCurrentRealmUuid() == null) {
                Log.v(TAG, "No current realm, creating it");
                createDefaultRealm();
            }

            teltaviaBleMeshControllerCallbacks.onNodesListUpdated(getNodes());
            teltaviaBleMeshControllerCallbacks.onEhDevicesListUpdated(getEHDevices());
            // initialized becomes true only here.
            initialized = true;
            if (teltaviaBleMeshControllerCallbacks != null)
                this.teltaviaBleMeshControllerCallbacks.onTeltaviaBleMeshControllerInitialized();
            // Re-imports the network's own JSON export. On success, the mesh library reports
            // through onNetworkImported, which pushes the node and EH lists a second time.
            meshManagerApi.importMeshNetworkJson(meshManagerApi.exportMeshNetwork());
            saveCurrentRealmNetwork();

            if (creatingNewRealm != null) {
                // Cleared before onRealmCreated, so a later load does not create the realm record
                // again.
                creatingNewRealm = null;
                onRealmCreated(getRealmByRealmUuid(meshNetwork.getMeshUUID().toLowerCase()));
            }
        }, 500);
    }
}
