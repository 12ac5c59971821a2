/*
 * Translates between the cloud hub's REST API and the plugin's models. Each public request method
 * builds a path and a map or list body, hands it to the shared HttpService, and reports the
 * outcome asynchronously through the single IotHubServiceCallbacks listener given at construction.
 * Responses arrive as GenericJson or ArrayMap and are turned into LioDevice, IotHubRealm and
 * IotHubFirmware objects by the conversion helpers at the top. Every error handler first reports
 * an invalid token when the HTTP status is 401 and then calls its method-specific error callback,
 * so the listener sees the token change before the failure. getState also answers a per-call
 * CommandResultCallbacks after converting one feature's state into a status object.
 */
package net.teltavia.mesh_sig_plugin.iothub;

import android.util.Log;

import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.ArrayMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import net.teltavia.mesh_sig_plugin.CommandResultCallbacks;
import net.teltavia.mesh_sig_plugin.HttpCallbacks;
import net.teltavia.mesh_sig_plugin.HttpService;
import net.teltavia.mesh_sig_plugin.Utils;
import net.teltavia.mesh_sig_plugin.database.LioDeviceFeaturePropertyModel;
import net.teltavia.mesh_sig_plugin.models.DIS;
import net.teltavia.mesh_sig_plugin.models.FeatureChimeStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureLevelStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureOnOffStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureShutterStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureVentilationStatus;
import net.teltavia.mesh_sig_plugin.models.LioDevice;
import net.teltavia.mesh_sig_plugin.models.LioFeatureBinding;
import net.teltavia.mesh_sig_plugin.models.LioModels;
import net.teltavia.mesh_sig_plugin.models.SerialNumberData;
import net.teltavia.mesh_sig_plugin.models.TokenStatus;
import net.teltavia.mesh_sig_plugin.transport.FeaturePropertyStatus;
import net.teltavia.mesh_sig_plugin.transport.HeaterStatus;

public class IotHubService {

  /**
   * Log tag used by every log call in this class.
   */
  public final String TAG = "IotHubService";

  /**
   * Transport for every request; its get, post, put and delete take a path and report back through
   * an HttpCallbacks instance.
   */
  private HttpService httpService;
  /**
   * Single listener for all outcomes; the request methods return nothing, so results and errors
   * reach callers only through it.
   */
  private IotHubServiceCallbacks callbacks;
  /**
   * Model catalogue used by updateDeviceFeatures to map a device's reference id and feature index
   * to a feature model id.
   */
  private final LioModels lioModels = new LioModels();

  /**
   * Path for POSTing a new realm; paths for one existing realm are built inline from its uuid
   * instead.
   */
  private static String ROUTE_REALMS_CREATE = "/api-v1/realms";
  /**
   * Path listing the current user's realms, read by getRealms.
   */
  private static String ROUTE_REALMS_GET_ME = "/api-v1/me/realms";

  /**
   * Only stores its collaborators; no request is sent until a public method is called.
   */
  public IotHubService(IotHubServiceCallbacks callbacks, HttpService httpService) {
    this.httpService = httpService;
    this.callbacks = callbacks;
  }

  /**
   * Builds a device from one entry of a realm's devices array. uuid and configurated must be
   * present: a missing uuid throws on toString and a missing configurated throws on unboxing.
   * macBle, firmware and hardware fall back to empty strings, the other DIS fields are empty, the
   * feature list is empty and the last argument is 0.
   */
  public LioDevice arrayMapToLioDevice(ArrayMap<String, Object> arrayMap, String realmUuid) {
    return new LioDevice(
            arrayMap.get("uuid").toString(),
            realmUuid,
            arrayMap.get("macBle") != null ? arrayMap.get("macBle").toString() : "",
            (boolean) arrayMap.get("configurated"),
            new DIS("", "", arrayMap.get("firmware") != null ? arrayMap.get("firmware").toString() : "", arrayMap.get("hardware") != null ? arrayMap.get("hardware").toString() : "", "", ""),
            new ArrayList<>(),
            0);
  }

  /**
   * Variant for a standalone device object: realmUuid is read from the object and may be null,
   * while uuid, macAddress, configured, firmware and hardware are required, and a missing one
   * throws. Unlike arrayMapToLioDevice, the unread DIS fields are null rather than empty strings.
   */
  public LioDevice genericJsonToLioDevice(GenericJson json) {
    return new LioDevice(
            json.get("uuid").toString(),
            (String) json.get("realmUuid"),
            json.get("macAddress").toString(),
            (boolean) json.get("configured"),
            new DIS(null, null, json.get("firmware").toString(), json.get("hardware").toString(), null, null),
            new ArrayList<>(),
            0);
  }

  /**
   * Returns null when neither firmware layout can be read, so callers must accept null results.
   */
  public IotHubFirmware genericJsonToUpdate(GenericJson json) {
    IotHubFirmware firmware = null;
    // First attempt reads both master and slave firmware fields; any missing key makes toString
    // throw, which drops to the master-only form below.
    try {
      firmware = new IotHubFirmware(
              json.get("modelId").toString(),
              json.get("modelName").toString(),
              json.get("latestMasterVersion").toString(),
              json.get("latestMasterVersionDownloadUrl").toString(),
              json.get("masterMd5").toString(),
              json.get("latestSlaveVersion").toString(),
              json.get("latestSlaveVersionDownloadUrl").toString(),
              json.get("slaveMd5").toString(),
              json.get("descriptionFR").toString(),
              json.get("descriptionEN").toString(),
              json.get("dataModelVersion").toString()
      );
    } catch (Exception e) {
      // Master-only layout: the slave version, download URL and checksum are not read.
      try {
        firmware = new IotHubFirmware(
                json.get("modelId").toString(),
                json.get("modelName").toString(),
                json.get("latestMasterVersion").toString(),
                json.get("latestMasterVersionDownloadUrl").toString(),
                json.get("masterMd5").toString(),
                json.get("descriptionFR").toString(),
                json.get("descriptionEN").toString(),
                json.get("dataModelVersion").toString()
        );
      } catch (Exception e1) {
        // The failure is only logged; firmware stays null and is returned.
        Log.e(TAG, "DFU : Error getting firmware version");
      }
    }
    return firmware;
  }

  /**
   * Converts one realm object. uuid, name, netKey and appKey are required, and a missing one
   * throws; the second argument is fixed to true, the two extra lists start empty and the last
   * argument is null.
   */
  public IotHubRealm genericJsonToRealm(GenericJson json) {

    List<LioDevice> lioDevices = new ArrayList<>();
    // The devices key is optional; when it is absent the realm gets an empty device list.
    if (json.get("devices") != null) {
      for (Object rawDevice : (ArrayList) json.get("devices")) {
        // Each device takes this realm's uuid, because arrayMapToLioDevice does not read one from
        // the entry.
        lioDevices.add(arrayMapToLioDevice((ArrayMap<String, Object>) rawDevice, (String) json.get("uuid")));
      }
    }

    return new IotHubRealm(
            json.get("uuid").toString(),
            true,
            json.get("name").toString(),
            lioDevices,
            new ArrayList<>(),
            new ArrayList<>(),
            json.get("netKey").toString(),
            json.get("appKey").toString(),
            null
    );
  }

  /**
   * Posts uuid, name and both keys. On success the listener gets the realm object passed in here,
   * not anything read from the response.
   */
  public void createRealm(IotHubRealm realm, String lioAppVersion) {
    HashMap<String, Object> body = new HashMap<>();
    body.put("uuid", realm.getRealmUuid());
    body.put("name", realm.getName());
    body.put("netKey", realm.getNetKey());
    body.put("appKey", realm.getAppKey());
    httpService.post(ROUTE_REALMS_CREATE, body, new HttpCallbacks() {
      @Override
      public void onSuccess(GenericJson response) {
        callbacks.onRealmCreatedOnIothub(realm);
      }

      @Override
      public void onError(Exception exception) {
        // TokenStatus(false) is sent only for an HttpResponseException with status 401; other
        // status codes and transport failures reach only onRealmCreateError.
        if (exception instanceof HttpResponseException && ((HttpResponseException) exception).getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
          callbacks.onTokenStatusChanged(new TokenStatus(false));
        }
        callbacks.onRealmCreateError(exception);
      }
    });
  }

  /**
   * A null realm is reported synchronously through the error callback, and no request is made.
   */
  public void updateRealmNetwork(IotHubRealm realm, String networkName) {
    if (realm == null) {
      callbacks.onRealmUpdateNetworkError(new Exception("No realm provided"));
      return;
    }
    // Sub-resource of the realm; for example, realm uuid abc gives /api-v1/realms/abc/network.
    String realmNetworkUrl = "/api-v1/realms/" + realm.getRealmUuid() + "/network";
    HashMap<String, Object> body = new HashMap<>();
    body.put("network", networkName);
    // Sends the phone's default time zone ID (an IANA ID such as Europe/Paris), read at call time,
    // along with the network name.
    body.put("tz", TimeZone.getDefault().getID());
    // An exception thrown synchronously by put is only logged here, and in that case neither
    // listener callback runs.
    try {
      httpService.put(realmNetworkUrl, body, new HttpCallbacks() {
        @Override
        public void onSuccess(GenericJson response) {
          callbacks.onRealmNetworkUpdated(realm);
        }

        @Override
        public void onError(Exception exception) {
          if (exception instanceof HttpResponseException && ((HttpResponseException) exception).getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
            callbacks.onTokenStatusChanged(new TokenStatus(false));
          }
          callbacks.onRealmUpdateNetworkError(exception);
        }
      });
    } catch (Exception e) {
      Log.e(TAG, e.getLocalizedMessage());
    }
  }

  /**
   * Sends the realm's current name and beta flag. A null realm is handled as in
   * updateRealmNetwork, but a synchronous throw from put is not caught here and reaches the
   * caller.
   */
  public void updateRealmNameAndBeta(IotHubRealm realm) {
    if (realm == null) {
      callbacks.onRealmUpdateNameAndBetaError(new Exception("No realm provided"));
      return;
    }
    String realmUrl = "/api-v1/realms/" + realm.getRealmUuid();
    HashMap<String, Object> body = new HashMap<>();
    body.put("name", realm.getName());
    body.put("beta", realm.getBeta());
    httpService.put(realmUrl, body, new HttpCallbacks() {
      @Override
      public void onSuccess(GenericJson response) {
        callbacks.onRealmNameAndBetaUpdated(realm);
      }

      @Override
      public void onError(Exception exception) {
        if (exception instanceof HttpResponseException && ((HttpResponseException) exception).getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
          callbacks.onTokenStatusChanged(new TokenStatus(false));
        }
        callbacks.onRealmUpdateNameAndBetaError(exception);
      }
    });
  }


  /**
   * Lists all realms of the current user; the trailing true is passed to HttpService.get
   * unchanged.
   */
  public void getRealms() {
    httpService.get(ROUTE_REALMS_GET_ME, new HttpCallbacks() {
              @Override
              public void onSuccess(GenericJson response) {

                // results is expected to be an array of GenericJson; an empty array yields an
                // empty list, which is still reported as success.
                GenericJson[] rawRealms = (GenericJson[]) response.get("results");
                ArrayList<IotHubRealm> realms = new ArrayList<>();
                for (GenericJson genericJson : rawRealms) {
                  realms.add(genericJsonToRealm(genericJson));
                }
                callbacks.onRealmsGot(realms);
              }

              @Override
              public void onError(Exception exception) {
                if (exception instanceof HttpResponseException && ((HttpResponseException) exception).getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
                  callbacks.onTokenStatusChanged(new TokenStatus(false));
                }
                callbacks.onRealmsGetError(exception);
              }
            }
            , true);
  }

  /**
   * Lists the latest firmware of every model, and beta selects the query value; a null Boolean
   * throws on unboxing before any request.
   */
  public void checkForUpdates(Boolean beta) {
    String updateRoute = beta ? "/api-v1/models/latest_firmware_versions?beta=true" : "/api-v1/models/latest_firmware_versions?beta=false";
    httpService.get(updateRoute, new HttpCallbacks() {
              @Override
              public void onSuccess(GenericJson response) {
                GenericJson[] rawUpdates = (GenericJson[]) response.get("results");
                ArrayList<IotHubFirmware> updates = new ArrayList<>();
                for (GenericJson genericJson : rawUpdates) {
                  // Entries that fit neither firmware layout are added as null.
                  updates.add(genericJsonToUpdate(genericJson));
                }
                callbacks.onCheckForUpdatesSuccess(updates);
              }

              @Override
              public void onError(Exception exception) {
                if (exception instanceof HttpResponseException && ((HttpResponseException) exception).getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
                  callbacks.onTokenStatusChanged(new TokenStatus(false));
                }
                callbacks.onCheckForUpdatesError(exception);
              }
            }
            , true);
  }

  /**
   * Sends the same request as checkForUpdates but keeps only the entry whose modelId matches the
   * given one.
   */
  public void checkForUpdate(int modelId, Boolean beta) {
    String updateRoute = beta ? "/api-v1/models/latest_firmware_versions?beta=true" : "/api-v1/models/latest_firmware_versions?beta=false";
    httpService.get(updateRoute, new HttpCallbacks() {
              @Override
              public void onSuccess(GenericJson response) {
                GenericJson[] rawUpdates = (GenericJson[]) response.get("results");
                IotHubFirmware firmware = null;
                for (GenericJson genericJson : rawUpdates) {
                  // modelId is cast to BigDecimal because the JSON parser gives untyped numbers
                  // that type here; intValue drops any fraction.
                  if (((BigDecimal) genericJson.get("modelId")).intValue() == modelId) {
                    // There is no break, so when several entries share the id the last one wins;
                    // with no match, null is still passed to onCheckForUpdateSuccess.
                    firmware = genericJsonToUpdate(genericJson);
                  }
                }
                callbacks.onCheckForUpdateSuccess(firmware);
              }

              @Override
              public void onError(Exception exception) {
                if (exception instanceof HttpResponseException && ((HttpResponseException) exception).getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
                  callbacks.onTokenStatusChanged(new TokenStatus(false));
                }
                callbacks.onCheckForUpdateError(exception);
              }
            }
            , true);
  }


  /**
   * Gateways and other devices are posted to different collections under the realm, chosen by
   * Utils.isDeviceGateway.
   */
  public void addDeviceToRealm(LioDevice lioDevice, IotHubRealm realm) {
    String addDeviceUrl = "/api-v1/realms/" + realm.getRealmUuid();
    if (Utils.isDeviceGateway(lioDevice)) {
      addDeviceUrl += "/gateways";
    } else {
      addDeviceUrl += "/devices";
    }

    HashMap<String, Object> deviceInfos = new HashMap<>();
    deviceInfos.put("uuid", lioDevice.getUuid());
    // The MAC sent is parsed from the DIS serial number, so the device must have a DIS with a
    // serial number before this is called.
    deviceInfos.put("mac", SerialNumberData.getSerialNumberDataFromString(lioDevice.getDis().getSerialNumber()).getBleMacAddress());
    deviceInfos.put("configurated", lioDevice.isConfigured());
    httpService.post(addDeviceUrl, deviceInfos, new HttpCallbacks() {
      @Override
      public void onSuccess(GenericJson response) {
        callbacks.onDeviceAddedToRealm(lioDevice, realm);
      }

      @Override
      public void onError(Exception exception) {
        if (exception instanceof HttpResponseException && ((HttpResponseException) exception).getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
          callbacks.onTokenStatusChanged(new TokenStatus(false));
        }
        callbacks.onDeviceAddToRealmError(exception);
      }
    });
  }

  /**
   * Fetches the hub's record for one device; the raw GenericJson is passed to the listener without
   * conversion.
   */
  public void remoteControlGetDeviceStoreData(String deviceUuid) {
    String getUrl = "/api-v1/devices/" + deviceUuid;
    Log.v(TAG, "REMOTE CONTROL HTTP : Getting iothub data for device Uuid: " + deviceUuid);
    httpService.get(getUrl, new HttpCallbacks() {
      @Override
      public void onSuccess(GenericJson response) {
        callbacks.onremoteControlGetDeviceStoreData(response);
      }

      @Override
      public void onError(Exception exception) {
        if (exception instanceof HttpResponseException && ((HttpResponseException) exception).getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
          callbacks.onTokenStatusChanged(new TokenStatus(false));
        }
        callbacks.onremoteControlGetDeviceStoreDataError(exception);
      }
    });
  }

  /**
   * Deletes the device under the realm's devices collection; on success the listener receives only
   * the realm.
   */
  public void removeDeviceFromRealm(String deviceUUID, IotHubRealm realm) {
    String removeDeviceUrl = "/api-v1/realms/" + realm.getRealmUuid() + "/devices/" + deviceUUID;
    Log.v(TAG, "Delete device Uuid: " + deviceUUID + " From Realm " + realm.getRealmUuid());
    httpService.delete(removeDeviceUrl, new HttpCallbacks() {
      @Override
      public void onSuccess(GenericJson response) {
        callbacks.onDeviceRemovedFromRealm(realm);
      }

      @Override
      public void onError(Exception exception) {
        if (exception instanceof HttpResponseException && ((HttpResponseException) exception).getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
          callbacks.onTokenStatusChanged(new TokenStatus(false));
        }
        callbacks.onDeviceRemovedFromRealmError(exception);
      }
    });
  }

  /**
   * A device without DIS is skipped silently, and neither callback runs.
   */
  public void updateDeviceDis(LioDevice device) {
    DIS deviceDis = device.getDis();
    if (deviceDis == null) {
      return;
    }
    HashMap<String, Object> body = new HashMap<>();
    // All six DIS fields are copied as read, with no checks on their values.
    String updateDeviceDisUrl = "/api-v1/devices/" + device.getUuid() + "/dis";
    body.put("firmwareVersion", deviceDis.getFirmwareVersion());
    body.put("hardwareVersion", deviceDis.getHardwareVersion());
    body.put("serialNumber", deviceDis.getSerialNumber());
    body.put("softwareVersion", deviceDis.getSoftwareVersion());
    body.put("manufacturerName", deviceDis.getManufacturerName());
    body.put("modelNumber", deviceDis.getModelNumber());

    httpService.put(updateDeviceDisUrl, body, new HttpCallbacks() {
      @Override
      public void onSuccess(GenericJson response) {
        Log.v(TAG, "updateDeviceDis on success");
        callbacks.onUpdatedIotHubDeviceDis(device);
      }

      @Override
      public void onError(Exception exception) {
        Log.e(TAG, "updateDeviceDis on error");
        if (exception instanceof HttpResponseException && ((HttpResponseException) exception).getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
          callbacks.onTokenStatusChanged(new TokenStatus(false));
        }
        callbacks.onUpdateIotHubDeviceDisError(exception);
      }
    });
  }

  /**
   * Builds one entry per feature index, each holding its property id and value pairs. For example,
   * properties (index 0, id 3), (index 1, id 5) and (index 0, id 4) give two features: index 0
   * with ids 3 and 4, and index 1 with id 5.
   */
  public void updateDeviceFeatures(LioDevice device, List<LioDeviceFeaturePropertyModel> featurePropertyList) {
    String updateDeviceFeaturesUrl = "/api-v1/devices/" + device.getUuid() + "/features";
    ArrayList<Object> deviceFeatures = new ArrayList<>();
    // The model is resolved from the serial number's reference id and is read for the first
    // property, so it must exist whenever the list is non-empty.
    LioModels.LioModel model = lioModels.getModelById(device.getDis().getSerialNumberData().getReferenceId());
    for (LioDeviceFeaturePropertyModel property : featurePropertyList) {
      HashMap<String, Object> feature = new HashMap<>();
      HashMap<String, Object> props = new HashMap<>();
      props.put("propertyModelId", property.getPropertyId());
      props.put("value", property.getValue());
      // Group properties under an already collected feature with the same index
      boolean added = false;
      for (Object lioDeviceFeature : deviceFeatures) {
        HashMap<String, Object> castedLioFeature = (HashMap<String, Object>) lioDeviceFeature;
        // The stored featureIndex is an autoboxed Integer, hence the cast back to int. At most one
        // collected feature can match, because a new one is created only when none did.
        if ((int) castedLioFeature.get("featureIndex") == (property.getFeatureIndex())) {
          List<HashMap<String, Object>> lioProperties = (List<HashMap<String, Object>>) castedLioFeature.get("properties");
          lioProperties.add(props);
          added = true;
        }
      }
      if (!added) {
        feature.put("featureIndex", property.getFeatureIndex());
        // -1 is sent when the model lists no feature at this index; if several match, the last one
        // wins.
        int featureModelId = -1;
        for (LioModels.LioFeatureReference feat : model.features) {
          if (feat.index == property.getFeatureIndex()) {
            featureModelId = feat.feature.id;
          }
        }
        feature.put("featureModelId", featureModelId);
        // A fresh list, so that later properties with the same index can be appended by the
        // grouping loop above.
        feature.put("properties", new ArrayList<Object>());
        ((ArrayList<Object>) feature.get("properties")).add(props);
        deviceFeatures.add(feature);
      }
    }
    Log.v(TAG, "deviceFeatures");
    // The list is sent even when it is empty, that is, for an empty property list.
    httpService.put(updateDeviceFeaturesUrl, deviceFeatures, new HttpCallbacks() {
      @Override
      public void onSuccess(GenericJson response) {
        Log.v(TAG, "updateDeviceFeature on success");
        callbacks.onUpdatedIotHubDeviceFeatures(device);
      }

      @Override
      public void onError(Exception exception) {
        Log.e(TAG, "updateDeviceFeature on error");
        if (exception instanceof HttpResponseException && ((HttpResponseException) exception).getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
          callbacks.onTokenStatusChanged(new TokenStatus(false));
        }
        callbacks.onUpdateIotHubDeviceFeaturesError(exception);
      }
    });
  }

  /**
   * Each binding becomes an emitter and receiver pair of device uuid, feature id and feature
   * index; an empty binding list is still posted as an empty array.
   */
  public void createRealmBindings(IotHubRealm realm) {
    String createBindingsUrl = "/api-v1/realms/" + realm.getRealmUuid() + "/bindings";
    List<Object> realmBindings = new ArrayList<>();
    for (LioFeatureBinding binding : realm.getBindings()) {
      HashMap<String, Object> bindingHashMap = new HashMap<>();
      HashMap<String, Object> emitter = new HashMap<>();
      HashMap<String, Object> receiver = new HashMap<>();
      emitter.put("deviceUuid", binding.getEmitter().getUuid());
      emitter.put("featureId", binding.getEmitterFeature().id);
      emitter.put("featureIndex", binding.getEmitterFeatureIndex());
      receiver.put("deviceUuid", binding.getReceiver().getUuid());
      receiver.put("featureId", binding.getReceiverFeature().id);
      receiver.put("featureIndex", binding.getReceiverFeatureIndex());
      bindingHashMap.put("emitter", emitter);
      bindingHashMap.put("receiver", receiver);
      realmBindings.add(bindingHashMap);
    }
    Log.v(TAG, "bindings");
    httpService.post(createBindingsUrl, realmBindings, new HttpCallbacks() {
      @Override
      public void onSuccess(GenericJson response) {
        Log.v(TAG, "createRealmBindings on success");
        callbacks.onRealmBindingsCreated(realm);
      }

      @Override
      public void onError(Exception exception) {
        Log.e(TAG, "createRealmBindings on error");
        if (exception instanceof HttpResponseException && ((HttpResponseException) exception).getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
          callbacks.onTokenStatusChanged(new TokenStatus(false));
        }
        callbacks.onCreateRealmBindingsError(exception);
      }
    });
  }

  /**
   * Reads one feature's current state over HTTP, converts it by messageType, and notifies the
   * listener before commandResultCallbacks.
   */
  public void getState(String deviceUuid, int featureIndex, WebSocketMessageType.MessageType messageType, final CommandResultCallbacks commandResultCallbacks) {
    // For example, device d1 and index 2 give /api-v1/devices/d1/feature/2/state.
    String onGetUrl = "/api-v1/devices/" + deviceUuid + "/feature/" + featureIndex + "/state";
    Log.v(TAG, "REMOTE CONTROL HTTP : Getting state of " + deviceUuid + " for feature index " + featureIndex);
    httpService.get(onGetUrl, new HttpCallbacks() {
      @Override
      public void onSuccess(GenericJson response) {
        Log.v(TAG, "REMOTE CONTROL HTTP : Got state of " + deviceUuid + " for feature index " + featureIndex + " : " + response);
        // Any exception while reading the response is logged and goes to
        // commandResultCallbacks.onError. This covers a missing device_alive or data key, a
        // field of another type, or a throw from a listener.
        try {
          // An offline device is reported as the error "not alive"; no status is built and the
          // listener is not called.
          if (!(boolean) response.get("device_alive")) {
            commandResultCallbacks.onError("not alive");
            return;
          }

          // Stays null for message types without a case here, and then onSuccess receives null.
          Object result = null;
          switch (messageType) {
            case FEATURE_ONOFF_GET: {
              // Any nonzero value counts as on and 0 as off, so present_onoff 1 gives true.
              FeatureOnOffStatus status = new FeatureOnOffStatus((String) response.get("device_uuid"), ((BigDecimal) response.get("feature_id")).intValue(), ((BigDecimal) ((ArrayMap) response.get("data")).get("present_onoff")).intValue() == 0 ? false : true, ((BigDecimal) ((ArrayMap) response.get("data")).get("target_onoff")).intValue() == 0 ? false : true);
              callbacks.onMessageReceived(status, messageType.getType());
              result = status;
              break;
            }
            case FEATURE_LEVEL_GET: {
              // Map the percentages onto the signed level range
              double present = ((BigDecimal) ((ArrayMap) response.get("data")).get("present_level")).doubleValue() * 32767.0 / 50.0 - 32767.0;
              double target = ((BigDecimal) ((ArrayMap) response.get("data")).get("target_level")).doubleValue() * 32767.0 / 50.0 - 32767.0;
              // Worked values: 0 gives -32767, 50 gives 0 and 100 gives 32767; 25 gives -16383.5,
              // which Math.round turns into -16383.
              FeatureLevelStatus status = new FeatureLevelStatus((String) response.get("device_uuid"), ((BigDecimal) response.get("feature_id")).intValue(), (int) Math.round(present), (int) Math.round(target));
              callbacks.onMessageReceived(status, messageType.getType());
              result = status;
              break;
            }
            case FEATURE_VENTILATION_GET: {
              // mode is passed on as an int, with no range check.
              FeatureVentilationStatus status = new FeatureVentilationStatus((String) response.get("device_uuid"), ((BigDecimal) response.get("feature_id")).intValue(), ((BigDecimal) (((ArrayMap) response.get("data")).get("mode"))).intValue());
              callbacks.onMessageReceived(status, messageType.getType());
              result = status;
              break;
            }
            case FEATURE_HEATER_GET: {
              HashMap<String, Object> rawHeaterStatus = new HashMap<>();
              // Each heater field is truncated to a byte by byteValue.
              byte setting = ((BigDecimal) ((ArrayMap) response.get("data")).get("setting")).byteValue();
              byte load_shedding = ((BigDecimal) ((ArrayMap) response.get("data")).get("load_shedding")).byteValue();
              byte derogation_t = ((BigDecimal) ((ArrayMap) response.get("data")).get("derogation_t")).byteValue();
              byte derogation_p = ((BigDecimal) ((ArrayMap) response.get("data")).get("derogation_p")).byteValue();
              // In presentMode below, setting fills the low four bits and stays separate only when
              // it is below 16. Load shedding, derogation_t, program and derogation_p take bits 4
              // to 7. For example, setting 2, load shedding 1, program 1 and the rest 0 give 2 +
              // 16 + 64 = 82. With derogation_p 1 the sum passes 127 and the byte cast makes it
              // negative, e.g. 210 becomes -46.
              byte program = ((BigDecimal) ((ArrayMap) response.get("data")).get("program")).byteValue();
              // Pack the heater fields into the presentMode bit field
              rawHeaterStatus.put("presentMode", (byte) (setting + (load_shedding << 4) + (derogation_t << 5) + (program << 6) + (derogation_p << 7)));
              rawHeaterStatus.put("remainingTime", ((BigDecimal) ((ArrayMap) response.get("data")).get("remaining_time")).intValue());
              rawHeaterStatus.put("regType", ((BigDecimal) ((ArrayMap) response.get("data")).get("reg_type")).intValue());
              rawHeaterStatus.put("regValue", ((BigDecimal) ((ArrayMap) response.get("data")).get("reg_value")).intValue());
              HeaterStatus heaterStatus = new HeaterStatus(rawHeaterStatus);
              // The heater status goes through the overload that also carries the requested device
              // uuid and feature index.
              callbacks.onMessageReceived(heaterStatus, messageType.getType(), deviceUuid, featureIndex);
              result = heaterStatus;
              break;
            }
            case FEATURE_PROPERTY_GET: {
              HashMap<String, Object> rawPropertyStatus = new HashMap<>();
              // These values are copied raw, without BigDecimal conversion, and the feature index
              // is read from the response's feature_id.
              rawPropertyStatus.put("featureIndex", response.get("feature_id"));
              rawPropertyStatus.put("propertyId", response.get("feature_prop_id"));
              rawPropertyStatus.put("status", response.get("status"));
              rawPropertyStatus.put("value", ((ArrayMap) response.get("data")).get("value"));
              rawPropertyStatus.put("userAccessRight", ((ArrayMap) response.get("data")).get("propertyAccessRight"));
              FeaturePropertyStatus propertyStatus = new FeaturePropertyStatus(rawPropertyStatus);
              // The property status goes through the overload that also carries the requested
              // device uuid.
              callbacks.onMessageReceived(propertyStatus, messageType.getType(), deviceUuid);
              result = propertyStatus;
              break;
            }
            case FEATURE_SHUTTER_GET: {
              // Position and angle values are truncated to bytes.
              FeatureShutterStatus status = new FeatureShutterStatus(
                      (String) response.get("device_uuid"),
                      ((BigDecimal) response.get("feature_id")).intValue(),
                      ((BigDecimal) ((ArrayMap) response.get("data")).get("present_position")).byteValue(),
                      ((BigDecimal) ((ArrayMap) response.get("data")).get("present_angle")).byteValue(),
                      ((BigDecimal) ((ArrayMap) response.get("data")).get("target_position")).byteValue(),
                      ((BigDecimal) ((ArrayMap) response.get("data")).get("target_angle")).byteValue()
              );
              callbacks.onMessageReceived(status, messageType.getType());
              result = status;
              break;
            }
            case FEATURE_CHIME_GET: {
              // on_off, melody_id and duration are each truncated to a byte.
              FeatureChimeStatus status =
                      new FeatureChimeStatus(
                              (String) response.get("device_uuid"),
                              ((BigDecimal) response.get("feature_id")).intValue(),
                              ((BigDecimal) (((ArrayMap) response.get("data")).get("on_off"))).byteValue(),
                              ((BigDecimal) (((ArrayMap) response.get("data")).get("melody_id"))).byteValue(),
                              ((BigDecimal) (((ArrayMap) response.get("data")).get("duration"))).byteValue());
              callbacks.onMessageReceived(status, messageType.getType());
              result = status;
              break;
            }
          }
          // Reached only when the switch finished without throwing; it reports the device uuid
          // from the request, not device_uuid from the response.
          commandResultCallbacks.onSuccess(result, deviceUuid);

        } catch (Exception e) {
          Log.e(TAG, "REMOTE CONTROL :" + e);
          commandResultCallbacks.onError(e.toString());
        }
      }

      @Override
      public void onError(Exception exception) {
        if (exception instanceof HttpResponseException && ((HttpResponseException) exception).getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
          callbacks.onTokenStatusChanged(new TokenStatus(false));
        }
        // HTTP failures go to the store-data error callback and to commandResultCallbacks.
        callbacks.onremoteControlGetDeviceStoreDataError(exception);
        commandResultCallbacks.onError(exception.toString());
      }
    });
  }
}
