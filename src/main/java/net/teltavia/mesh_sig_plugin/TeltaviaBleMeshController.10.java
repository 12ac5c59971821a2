package net.teltavia.mesh_sig_plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.teltavia.mesh_sig_plugin.database.DISModel;
import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.database.LioDeviceFeaturePropertyModel;
import net.teltavia.mesh_sig_plugin.database.LioDeviceModel;
import net.teltavia.mesh_sig_plugin.database.LioEHBindingModel;
import net.teltavia.mesh_sig_plugin.database.LioEHDeviceModel;
import net.teltavia.mesh_sig_plugin.database.LioFeatureBindingModel;
import net.teltavia.mesh_sig_plugin.database.LioRealmModel;
import net.teltavia.mesh_sig_plugin.iothub.IotHubRealm;
import net.teltavia.mesh_sig_plugin.iothub.IotHubService;
import net.teltavia.mesh_sig_plugin.iothub.IotHubServiceCallbacks;
import net.teltavia.mesh_sig_plugin.iothub.WebSocketServiceCallbacks;
import net.teltavia.mesh_sig_plugin.models.LioDevice;
import net.teltavia.mesh_sig_plugin.models.LioEHDevice;
import net.teltavia.mesh_sig_plugin.models.LioFeatureBinding;
import net.teltavia.mesh_sig_plugin.models.LioFeatures;
import net.teltavia.mesh_sig_plugin.models.LioModels;
import no.nordicsemi.android.mesh.Group;
import no.nordicsemi.android.mesh.MeshManagerApi;
import no.nordicsemi.android.mesh.MeshManagerCallbacks;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;
import no.nordicsemi.android.mesh.transport.ProxyConfigAddAddressToFilter;
import no.nordicsemi.android.mesh.transport.ProxyConfigSetFilterType;
import no.nordicsemi.android.mesh.utils.AddressArray;
import no.nordicsemi.android.mesh.utils.ProxyFilterType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeltaviaBleMeshController implements BleMeshManagerCallbacks, MeshManagerCallbacks, ScannerManagerCallbacks,
		ProvisioningManagerCallbacks, MeshCommunicationManagerCallbacks, AccountManagerCallbacks,
		IotHubServiceCallbacks, DfuManagerCallbacks, WebSocketServiceCallbacks {
	private final String TAG = getClass().getSimpleName();
	private final LioModels lioModels = new LioModels();
	private TeltaviaBleMeshControllerCallbacks teltaviaBleMeshControllerCallbacks;
	public void setTeltaviaBleMeshControllerCallbacks(TeltaviaBleMeshControllerCallbacks teltaviaBleMeshControllerCallbacks) {
		this.teltaviaBleMeshControllerCallbacks = teltaviaBleMeshControllerCallbacks;
	}

	private HashMap<Integer, LioFeatureBinding> waitingToBeUnboundFromFeatureModels;
	private final Handler mHandler = new Handler();
	private final SharedPreferences sharedPreferences;
	private final MeshManagerApi meshManagerApi;
	private final FileManager fileManager;
	private final Context context;
	private final MeshCommunicationManager meshCommunicationManager;
	private boolean isTryingToConnectToNetwork = false;
	private final IotHubService iotHubService;
	private final ScannerManager scannerManager;
	private DatabaseManager databaseManager;



	public void setProxyFilterType(int filterType) {
		ProxyConfigSetFilterType configSetFilterType = null;
		// Only 0 and 1 are accepted. Any other value sends nothing at all.
		if (filterType == 0) {
			configSetFilterType = new ProxyConfigSetFilterType(new ProxyFilterType(0));
		}
		else if (filterType == 1) {
			configSetFilterType = new ProxyConfigSetFilterType(new ProxyFilterType(1));
		}

		if (configSetFilterType != null) {
			// The filter type PDU is sent before the address list so the addresses are added under
			// the newly set type.
			meshManagerApi.createMeshPdu(0, configSetFilterType);
			List<AddressArray> groupsAddress = new ArrayList<>();
			for (Group group : meshManagerApi.getMeshNetwork().getGroups()) {
				// Splits the 16-bit group address into a high and a low byte, so 0xC001 becomes
				// 0xC0 and 0x01.
				groupsAddress.add(new AddressArray(((byte)((group.getAddress() >> (byte)8) & 0xff)), ((byte)(group.getAddress() & 0xff))));
			}
			// Only the first two groups of the network go into the proxy filter. Any further
			// groups are left out.
			if (groupsAddress.size() > 2) {
				groupsAddress = groupsAddress.subList(0, 2);
			}
			ProxyConfigAddAddressToFilter addAddressToFilter = new ProxyConfigAddAddressToFilter(groupsAddress);
			meshManagerApi.createMeshPdu(0, addAddressToFilter);
		}
	}

	public void setHealthPeriod(int healthPeriodInMinutes, String nodeUuid) {
		ProvisionedMeshNode node = meshManagerApi.getMeshNetwork().getNode(nodeUuid);
		// The period is only set when the node's element map has its own unicast address as a key.
		// Otherwise the call does nothing and reports nothing.
		if(node != null && node.getElements().containsKey(node.getUnicastAddress()))
			meshCommunicationManager.configureModelsHealthPeriod(node, healthPeriodInMinutes);
	}

	public boolean setRealmIothubKnown(String realmUuid, boolean knownByIotHub) {
		if(realmUuid == null)
			return false;

		LioRealmModel lioRealmModel = databaseManager.lioRealms().getOne(realmUuid);
		if(lioRealmModel == null)
			return false;

		// Returns false when the uuid is null, when no realm has it, or when the database write
		// throws.
		lioRealmModel.setIothubKnown(knownByIotHub);
		try {
			databaseManager.lioRealms().updateIotHubKnown(realmUuid, knownByIotHub);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean setRealmBeta(String realmUuid, boolean state) {
		if(realmUuid == null)
			return false;

		LioRealmModel lioRealmModel = databaseManager.lioRealms().getOne(realmUuid);
		if(lioRealmModel == null)
			return false;

		// Returns false when the uuid is null, when no realm has it, or when the database write
		// throws.
		lioRealmModel.setBeta(state);
		try {
			databaseManager.lioRealms().updateBeta(realmUuid, state);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	/**
	 * Returns false when the uuid or name is null, when no realm has the uuid, or when the
	 * database write throws.
	 */
	public boolean setRealmName(String realmUuid, String realmName) {
		if (realmUuid == null) {
			String errorMessage = "No id provided";
			Log.v(TAG, errorMessage);
			return false;
		}
		if(realmName == null) {
			String errorMessage = "No name provided";
			Log.v(TAG, errorMessage);
			return false;
		}
		LioRealmModel lioRealmModel = databaseManager.lioRealms().getOne(realmUuid);

		if(lioRealmModel == null) {
			String errorMessage = "No realm with this id";
			Log.e(TAG, errorMessage);
			return false;
		}
		else {
			lioRealmModel.setName(realmName);
			try {
				databaseManager.lioRealms().updateName(realmUuid, realmName);
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Start the Bluetooth LE scan for unprovisioned mesh nodes.
	 *
	 */
	public void startScan() {
		// Bluetooth is checked before location. Each failure is reported through onScanError and
		// no scan starts.
		if(!Utils.isBleEnabled()) {
			teltaviaBleMeshControllerCallbacks.onScanError(new Exception("Bluetooth needs to be enabled"));
			return;
		}
		if (!Utils.isLocationEnabled(context)) {
			teltaviaBleMeshControllerCallbacks.onScanError(new Exception("Location needs to be enabled"));
			return;
		}
		else {
			// After stopping a running scan, it waits 1000 ms before scanning again.
			if (isTryingToConnectToNetwork) {
				scannerManager.stopScan();
				// We need to wait for at-least a second before restarting the scanning
				mHandler.postDelayed(() -> scannerManager.startScan(BleMeshManager.MESH_PROVISIONING_UUID), 1000L);
			} else {
				scannerManager.startScan(BleMeshManager.MESH_PROVISIONING_UUID);
			}
		}
	}

	/**
	 * Stop the Bluetooth LE scan for mesh nodes.
	 */
	public void stopScan() {
		// Clearing this flag means the next startScan starts at once, with no delay.
		if (isTryingToConnectToNetwork) {
			isTryingToConnectToNetwork = false;
		}
		scannerManager.stopScan();
	}

	// edit ehdevice name
	public boolean updateEHDevice(String macAddress, String name) {
		LioEHDevice LioEHDevice = getEHDevice(macAddress);
		if(LioEHDevice == null)
			return false;

		LioEHDevice.setName(name);
		// The whole row is rewritten. The MAC address, realm and security key are kept and only
		// the name changes.
		databaseManager.lioEHDevices().update(new LioEHDeviceModel(LioEHDevice.getMacAddress(), LioEHDevice.getRealmUuid(), LioEHDevice.getSecurityKey(), LioEHDevice.getName()));

		// Listeners get the full device list, not just the edited device.
		teltaviaBleMeshControllerCallbacks.onEhDevicesListUpdated(getEHDevices());
		return true;
	}

	/**
	 * The device must exist both in the local database and in the mesh network. Each failure is
	 * reported through onSubscribeToGroupError.
	 */
	public void subscribeToGroup(String deviceUuid, Integer featureIndex, Integer groupModelAddress, Integer groupAddress) {
		LioDevice lioDevice = getNode(deviceUuid);
		ProvisionedMeshNode node = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
		if (deviceUuid == null || lioDevice == null || node == null) {
			teltaviaBleMeshControllerCallbacks.onSubscribeToGroupError("No node with this uuid");
			return;
		}
		// The device's model is found through the reference id in its DIS serial number, so both
		// must be present.
		if(lioDevice.getDis() == null || lioDevice.getDis().getSerialNumberData() == null) {
			teltaviaBleMeshControllerCallbacks.onSubscribeToGroupError("Missing DIS for this device");
			return;
		}

		if(lioModels.getModelById(lioDevice.getDis().getSerialNumberData().getReferenceId()) == null) {
			teltaviaBleMeshControllerCallbacks.onSubscribeToGroupError("No model for this device");
			return;
		}

		Group group = meshManagerApi.getMeshNetwork().getGroup(groupAddress);
		if(group == null) {
			teltaviaBleMeshControllerCallbacks.onSubscribeToGroupError("No group with this address");
			return;
		}
		meshCommunicationManager.subscribeToGroup(node, featureIndex, groupModelAddress, group);
	}

	/**
	 * Unbinds two features to each other
	 * @param bindingId id of binding in database
	 */
	public void unbindFeatures(int bindingId) {
		// Binding ids are stored as strings, so the int is turned into one for the lookup.
		LioFeatureBindingModel lioFeatureBindingModel = databaseManager.featureBindings().getOne("" + bindingId);
		LioFeatureBinding lioFeatureBinding = new LioFeatureBinding(lioFeatureBindingModel.getId(), lioFeatureBindingModel.getRealmUuid(), getNode(lioFeatureBindingModel.getEmitterId()),
				lioModels.getFeatures().getFeature(lioFeatureBindingModel.getEmitterFeatureId()), lioFeatureBindingModel.getEmitterFeatureIndex(),
				getNode(lioFeatureBindingModel.getReceiverId()), lioModels.getFeatures().getFeature(lioFeatureBindingModel.getReceiverFeatureId()), lioFeatureBindingModel.getReceiverFeatureIndex());

		// This map is replaced on every call, so any unbind still pending from an earlier call is
		// dropped. It holds one entry per mesh model of the emitter feature, keyed by model id.
		waitingToBeUnboundFromFeatureModels = new HashMap<>();

		ProvisionedMeshNode emitterMeshNode = meshManagerApi.getMeshNetwork().getNode(lioFeatureBindingModel.getEmitterId());

		for (int model : lioFeatureBinding.getEmitterFeature().meshModels) {
			waitingToBeUnboundFromFeatureModels.put(model, lioFeatureBinding);
			// The element address is the node's unicast address plus the feature index. For
			// example, unicast 0x0005 with index 2 gives 0x0007.
			meshCommunicationManager.clearPublicationSettings(emitterMeshNode, emitterMeshNode.getUnicastAddress() + lioFeatureBinding.getEmitterFeatureIndex(), model);
		}
	}

	public void unsubscribeFromGroup(String receiverId, int modelId, int group) {
		ProvisionedMeshNode receiverMeshNode = meshManagerApi.getMeshNetwork().getNode(receiverId);
		if (receiverMeshNode == null) {
			String errorMessage = "Emitter node or receiver node is not in the database";
			Log.e(TAG, errorMessage);
			// Errors here are reported through onSubscribeToGroupError. The callbacks object may
			// be null and is checked first.
			if(teltaviaBleMeshControllerCallbacks != null) {
				teltaviaBleMeshControllerCallbacks.onSubscribeToGroupError("Bad node uuid");
			}
			return;
		}
		Group meshGroup = meshManagerApi.getMeshNetwork().getGroup(group);
		if (meshGroup == null) {
			String errorMessage = "Group with this address does not exist";
			Log.e(TAG, errorMessage);
			if(teltaviaBleMeshControllerCallbacks != null) {
				teltaviaBleMeshControllerCallbacks.onSubscribeToGroupError(errorMessage);
			}
			return;
		}


		meshCommunicationManager.unsubscribeFromGroup(receiverMeshNode, modelId, meshGroup);
	}

	/**
	 * The realm named by "networkId" must already exist locally, because its uuid is read straight
	 * from the lookup result.
	 */
	public IotHubRealm updateRealmFromJson(String networkJson, String currentProvisioner) throws JSONException {
		JSONObject jsonNetwork = new JSONObject(networkJson);

		IotHubRealm currentRealm = getRealmByRealmUuid(jsonNetwork.getString("networkId"));

		databaseManager.lioRealms().updateIotHubKnown(currentRealm.getRealmUuid(), jsonNetwork.getBoolean("iothubKnown"));
		databaseManager.lioRealms().updateName(currentRealm.getRealmUuid(), jsonNetwork.getString("name"));
		databaseManager.lioRealms().updateBeta(currentRealm.getRealmUuid(), jsonNetwork.getBoolean("beta"));

		// Any missing key throws JSONException partway through. Rows already written before the
		// throw stay written.
		JSONArray jsonDevices = jsonNetwork.getJSONArray("devices");
		JSONArray jsonDis = jsonNetwork.getJSONArray("dis");
		JSONArray jsonEHDevices = jsonNetwork.getJSONArray("ehDevices");
		JSONArray jsonEHBindings = jsonNetwork.getJSONArray("ehBindings");
		JSONArray jsonFeatureBindings = jsonNetwork.getJSONArray("featureBindings");
		JSONArray jsonFeatureProperties = jsonNetwork.getJSONArray("featureProperties");

		// Each record is upserted by its key. Records that exist locally but are absent from the
		// JSON are kept.
		for (int i = 0; i < jsonDevices.length(); i++) {
			JSONObject jsonDevice = (JSONObject) jsonDevices.get(i);

			LioDeviceModel databaseDevice = databaseManager.lioDevices().getOne(jsonDevice.getString("uuid"));
			LioDeviceModel serverDevice = new LioDeviceModel(jsonDevice.getString("uuid"), currentRealm.getRealmUuid(),
					jsonDevice.getString("bluetoothIdentifier"), jsonDevice.getBoolean("configured"));

			if(databaseDevice != null)
			{
				databaseManager.lioDevices().update(serverDevice);
			}
			else
			{
				databaseManager.lioDevices().create(serverDevice);
			}
		}

		for (int i = 0; i < jsonDis.length(); i++) {
			JSONObject jsonDeviceInformation = (JSONObject) jsonDis.get(i);

			DISModel databaseDis = databaseManager.dis().getOne(jsonDeviceInformation.getString("deviceId"));
			DISModel serverDis = new DISModel(jsonDeviceInformation.getString("deviceId"), jsonDeviceInformation.getString("manufacturerName"),
					jsonDeviceInformation.getString("modelNumber"), jsonDeviceInformation.getString("softwareVersion"),
					jsonDeviceInformation.getString("hardwareVersion"), jsonDeviceInformation.getString("serialNumber"),
					jsonDeviceInformation.getString("firmwareVersion"));

			if(databaseDis != null)
			{
				databaseManager.dis().update(serverDis);
			}
			else
			{
				databaseManager.dis().create(serverDis);
			}
		}

		for (int i = 0; i < jsonEHDevices.length(); i++) {
			JSONObject jsonEHDevice = (JSONObject) jsonEHDevices.get(i);

			LioEHDeviceModel databaseEHDevice = databaseManager.lioEHDevices().getOne(jsonEHDevice.getString("macAddress"));
			LioEHDeviceModel serverEHDevice = new LioEHDeviceModel(jsonEHDevice.getString("macAddress"), currentRealm.getRealmUuid(),
					jsonEHDevice.getString("securityKey"), jsonEHDevice.getString("name"));

			if(databaseEHDevice != null)
			{
				databaseManager.lioEHDevices().update(serverEHDevice);
			}
			else
			{
				databaseManager.lioEHDevices().create(serverEHDevice);
			}
		}

		HashSet<LioDevice> connectedDevices = new HashSet<>();
		for (int i = 0; i < jsonEHBindings.length(); i++) {
			JSONObject jsonEHBinding = (JSONObject) jsonEHBindings.get(i);

			LioEHBindingModel databaseEHBinding = databaseManager.lioEHBindings().getOne(jsonEHBinding.getString("nodeUuid"), jsonEHBinding.getString("macAddress"));
			LioEHBindingModel serverEHBinding = new LioEHBindingModel(jsonEHBinding.getString("nodeUuid"), jsonEHBinding.getString("macAddress"),
					jsonEHBinding.getString("binding"));

			if(databaseEHBinding != null)
			{
				databaseManager.lioEHBindings().update(serverEHBinding);
			}
			else
			{
				databaseManager.lioEHBindings().create(serverEHBinding);
			}
		}

		for (int i = 0; i < jsonFeatureBindings.length(); i++) {
			JSONObject jsonFeatureBinding = (JSONObject) jsonFeatureBindings.get(i);

			// Bindings are looked up by the emitter and receiver pair, so a second binding between
			// the same two devices overwrites the first.
			LioFeatureBindingModel databaseFeatureBinding = databaseManager.featureBindings().getOne(jsonFeatureBinding.getString("emitterId"), jsonFeatureBinding.getString("receiverId"));
			LioFeatureBindingModel serverFeatureBinding = new LioFeatureBindingModel(currentRealm.getRealmUuid(), jsonFeatureBinding.getString("emitterId"), jsonFeatureBinding.getInt("emitterFeatureId"), jsonFeatureBinding.getInt("emitterFeatureIndex"),
					jsonFeatureBinding.getString("receiverId"), jsonFeatureBinding.getInt("receiverFeatureId"), jsonFeatureBinding.getInt("receiverFeatureIndex"));

			if(databaseFeatureBinding != null)
			{
				databaseManager.featureBindings().update(serverFeatureBinding);
			}
			else
			{
				databaseManager.featureBindings().create(serverFeatureBinding);
			}
		}

		for (int i = 0; i < jsonFeatureProperties.length(); i++) {
			JSONObject jsonFeatureProperty = (JSONObject) jsonFeatureProperties.get(i);

			LioDeviceFeaturePropertyModel databaseFeatureProperty = databaseManager.lioDeviceFeatureProperties()
					.getOne(jsonFeatureProperty.getString("deviceUuid"), jsonFeatureProperty.getString("featureIndex"), jsonFeatureProperty.getString("propertyId"));

			LioDeviceFeaturePropertyModel serverFeatureProperty = new LioDeviceFeaturePropertyModel(jsonFeatureProperty.getString("deviceUuid"),
					jsonFeatureProperty.getInt("featureIndex"), jsonFeatureProperty.getInt("propertyId"), jsonFeatureProperty.getLong("value"));

			LioFeatures.LioFeatureProperty lioFeatureProperty = lioModels.getFeatures().getFeaturePropertyById(jsonFeatureProperty.getInt("propertyId"));
			if(databaseFeatureProperty != null)
			{
				databaseManager.lioDeviceFeatureProperties().update(serverFeatureProperty);
			}
			else
			{
				// A property missing from the database is only created when its definition is
				// marked for synchronization. A property already present is always updated.
				if(lioFeatureProperty.shouldSynchronize)
					databaseManager.lioDeviceFeatureProperties().create(serverFeatureProperty);
			}
		}

		// The network is written to file before it is imported, and both use the same "network"
		// string.
		fileManager.writeNetworkToFile(jsonNetwork.getString("networkId"), jsonNetwork.getString("network"));
		meshManagerApi.importMeshNetworkJson(jsonNetwork.getString("network"));

		// The realm uuid is stored in lower case, whatever case the server sent.
		sharedPreferences.edit().putString("currentRealmUuid", jsonNetwork.getString("networkId").toLowerCase()).apply();

		// The provisioner is selected only after the network import.
		if (currentProvisioner != null) {
			selectProvisionerFromUuid(currentProvisioner);
		}

		return getCurrentRealm();
	}

	public void updateIotHubRealmName(String realmUuid) {
		IotHubRealm iotHubRealm = getRealmByRealmUuid(realmUuid);

		if(iotHubRealm == null) {
			teltaviaBleMeshControllerCallbacks.onRealmNameAndBetaUpdateError(new Exception("No realm with this id"));
			return;
		}
		// Only realms the server already knows are sent. Others are reported as an error.
		if(!iotHubRealm.getIothubKnown()) {
			Log.v(TAG, "Realm is not known by the server");
			teltaviaBleMeshControllerCallbacks.onRealmNameAndBetaUpdateError(new Exception("Realm is not known by the server"));
			return;
		}

		// Name and beta are always sent together, whichever of the two changed.
		iotHubService.updateRealmNameAndBeta(iotHubRealm);
	}

	public void updateIotHubRealmBeta(String realmUuid) {
		IotHubRealm iotHubRealm = getRealmByRealmUuid(realmUuid);
		if(iotHubRealm == null) {
			teltaviaBleMeshControllerCallbacks.onRealmNameAndBetaUpdateError(new Exception("No realm with this id"));
			return;
		}
		else if(!iotHubRealm.getIothubKnown()) {
			Log.v(TAG, "Realm is not known by the server");
			teltaviaBleMeshControllerCallbacks.onRealmNameAndBetaUpdateError(new Exception("Realm is not known by the server"));
			return;
		}
		// Name and beta are always sent together, whichever of the two changed.
		iotHubService.updateRealmNameAndBeta(iotHubRealm);
	}

	public void updateIotHubRealmNetwork(String realmUuid) {
		IotHubRealm iotHubRealm = getRealmByRealmUuid(realmUuid);
		if(iotHubRealm == null) {
			teltaviaBleMeshControllerCallbacks.onRealmNetworkUpdateError(new Exception("No realm with this id"));
			return;
		}
		else if(!iotHubRealm.getIothubKnown()) {
			Log.v(TAG, "Realm is not known by the server");
			teltaviaBleMeshControllerCallbacks.onRealmNetworkUpdateError(new Exception("Realm is not known by the server"));
			return;
		}

		// The network that is sent is the copy stored on file, not the one held in memory.
		iotHubService.updateRealmNetwork(iotHubRealm, fileManager.readNetworkFromFile(iotHubRealm.getRealmUuid()));
	}

	public void updateIotHubDeviceFeatures(String deviceUuid) {
		if(deviceUuid == null)
			return;

		LioDevice lioDevice = getNode(deviceUuid);
		if(lioDevice == null)
			return;

		// All stored feature properties of the device are sent together. An unknown uuid is
		// ignored without a callback.
		iotHubService.updateDeviceFeatures(lioDevice, databaseManager.lioDeviceFeatureProperties().getAllFromDeviceUuid(deviceUuid));
	}

	public void updateIotHubDeviceDis(String deviceUuid) {
		if(deviceUuid == null)
			return;

		LioDevice lioDevice = getNode(deviceUuid);

		if(lioDevice == null)
			return;

		// An unknown or null uuid is ignored without a callback.
		iotHubService.updateDeviceDis(lioDevice);
	}

	public void setGatewayWifiConnect(String deviceUuid, CommandResultCallbacks cb) {
		if(deviceUuid == null)
			return;
		ProvisionedMeshNode  node = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
		LioDevice lioDevice = getNode(deviceUuid);

		// The call returns silently, without invoking cb, when the device is unknown or is not a
		// gateway.
		if(node == null || lioDevice == null || !Utils.isDeviceGateway(lioDevice))
			return;

		// The command goes to feature index 0 with a value of 1.
		meshCommunicationManager.sendFeaturePropertySet(node, 0,
				LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_CONNECT.getId(), 0, 1, cb);
	}
	public void setGatewayWifiDisconnect(String deviceUuid, CommandResultCallbacks cb) {
		if(deviceUuid == null)
			return;
		ProvisionedMeshNode  node = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
		LioDevice lioDevice = getNode(deviceUuid);

		if(node == null || lioDevice == null || !Utils.isDeviceGateway(lioDevice))
			return;

		// The command uses the same connect property as connect, with a value of 0.
		meshCommunicationManager.sendFeaturePropertySet(node, 0,
				LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_CONNECT.getId(), 0, 0, cb);
	}

	public void setGatewayWifiScanStart(String deviceUuid, int duration, CommandResultCallbacks cb) {
		if(deviceUuid == null)
			return;
		ProvisionedMeshNode  node = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
		LioDevice lioDevice = getNode(deviceUuid);

		if(node == null || lioDevice == null || !Utils.isDeviceGateway(lioDevice))
			return;

		// The scan duration is passed as the property value.
		meshCommunicationManager.sendFeaturePropertySet(node, 0,
				LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SCAN.getId(), 0, duration, cb);
	}

	public void setGatewayWifiScanStop(String deviceUuid, CommandResultCallbacks cb) {
		if(deviceUuid == null)
			return;
		ProvisionedMeshNode  node = meshManagerApi.getMeshNetwork().getNode(deviceUuid);
		LioDevice lioDevice = getNode(deviceUuid);

		if(node == null || lioDevice == null || !Utils.isDeviceGateway(lioDevice))
			return;

		// A value of 0 on the scan property stops the scan.
		meshCommunicationManager.sendFeaturePropertySet(node, 0,
				LioFeatures.LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SCAN.getId(), 0, 0, cb);
	}
}
