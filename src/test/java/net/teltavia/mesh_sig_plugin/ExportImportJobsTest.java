/*
 * Fills storage and the mesh network of one controller with a device, its information, a feature
 * property, a feature binding and an EH device with a binding, exports the whole database to JSON,
 * wipes every store and imports the JSON into a newly built controller. The second test shows each
 * import or update entry point throws JSONException when required keys are missing.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.teltavia.mesh_sig_plugin.database.DISModel;
import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.database.LioDeviceFeaturePropertyModel;
import net.teltavia.mesh_sig_plugin.database.LioDeviceModel;
import net.teltavia.mesh_sig_plugin.database.LioEHBindingModel;
import net.teltavia.mesh_sig_plugin.database.LioFeatureBindingModel;
import net.teltavia.mesh_sig_plugin.iothub.IotHubRealm;
import net.teltavia.mesh_sig_plugin.models.LioDevice;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import no.nordicsemi.android.mesh.MeshManagerApi;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

/** Job 30: what one controller exports, a controller on empty storage imports back. */
public class ExportImportJobsTest extends ControllerTestBase {

    private static final String DEVICE = "5f0c1a2e-0000-4000-8000-00000000000a";

    @Test
    public void exportedDatabaseImportsIntoFreshController() throws Exception {
        String realm = controller.getCurrentRealm().getRealmUuid();
        DatabaseManager db = new DatabaseManager(context);
        // Device, information, property and binding rows share one uuid, so the export ties them
        // to a single node.
        db.lioDevices().create(new LioDeviceModel(DEVICE, realm, "AA:BB:CC:DD:EE:FF", true));
        // Serial: manufacturer 0, model 12 (TELTAVIA_TEST_LEDIO, feature 1002 at index 0), MAC.
        db.dis().create(new DISModel(DEVICE, "Teltavia", "LEDIO", "1.0", "2.0", "0000000C00AABBCCDDEEFF", "3.0"));
        db.lioDeviceFeatureProperties().create(new LioDeviceFeaturePropertyModel(DEVICE, 0, 0, 1));
        db.featureBindings().create(new LioFeatureBindingModel(realm, DEVICE, 1002, 0, DEVICE, 1002, 0));
        controller.createEHDevice("E2155E0001A1", "00112233445566778899AABBCCDDEEFF", "Switch");
        db.lioEHBindings().create(new LioEHBindingModel(DEVICE, "E2155E0001A1", "0102"));
        // The mesh node is added through the private MeshManagerApi with unicast address 0x0010,
        // which the imported LioDevice must report.
        meshApi(controller).getMeshNetwork().getNodes().add(new ProvisionedMeshNode(DEVICE, 0x0010));
        // Kept for comparison: the new controller must export the same realm map after import.
        Map<String, Object> exportedRealm = controller.exportRealm(realm);
        // Turned into a JSON string, the form importDatabase takes.
        String exported = new JSONObject(controller.exportDatabase()).toString();

        // A fresh controller on empty storage.
        db.clearDatabase();
        // Database rows, app files and the shared preferences are all cleared, so nothing the
        // first controller stored remains for the new one to load.
        for (File file : context.getFilesDir().listFiles()) file.delete();
        context.getSharedPreferences("lio_mesh_shared_preferences", Context.MODE_PRIVATE).edit().clear().commit();
        // newController attaches a new recorder, reachable through recorderOfLastController; the
        // recorder and controller fields still refer to the first ones.
        TeltaviaBleMeshController fresh = newController();
        idle(1000);
        fresh.importDatabase(exported);

        assertEquals(realm, fresh.getCurrentRealm().getRealmUuid());
        LioDevice device = fresh.getNodes().get(0);
        assertEquals(0x0010, device.getMeshAddress());
        assertEquals(1, fresh.getEHDevices().get(0).getBindings().size());
        assertEquals(1, fresh.getFeatureBindings().size());
        // The whole realm export matches the one taken before the wipe.
        assertEquals(exportedRealm, fresh.exportRealm(realm));

        // A realm known already is updated from its JSON.
        JSONObject update = new JSONObject(exported).getJSONArray("realms").getJSONObject(0)
                .put("name", "Renamed").put("beta", true);
        // 0304 replaces the stored 0102, so the first binding byte reads 3 below.
        update.getJSONArray("ehBindings").getJSONObject(0).put("binding", "0304");
        // A property with no local definition is not stored, and the rest of the update goes on.
        update.getJSONArray("featureProperties").put(new JSONObject().put("deviceUuid", DEVICE).put("featureIndex", 0).put("propertyId", 9999).put("value", 5));
        IotHubRealm updated = fresh.importOrUpdateRealmFromJson(update.toString(), null);
        assertEquals("Renamed", updated.getName());
        assertTrue(updated.getBeta());
        assertEquals(2, fresh.getRealms().size());
        assertEquals(3, fresh.getEHDevice("E2155E0001A1").getBindings().get(0).getBinding()[0]);
        assertEquals(1, fresh.getFeatureBindings().size());
    }

    @Test
    public void jsonMissingAKeyFails() {
        assertThrows(JSONException.class, () -> controller.importDatabase("{}"));
        assertThrows(JSONException.class, () -> controller.importOrUpdateRealmFromJson("{}", null));
        // importRealm with nothing but a networkId throws as well.
        assertThrows(JSONException.class, () -> controller.importRealm("{\"networkId\":\"x\"}", null));
        String known = "{\"networkId\":\"" + controller.getCurrentRealm().getRealmUuid() + "\"}";
        // Even a networkId the controller knows is not enough for updateRealmFromJson without the
        // other keys.
        assertThrows(JSONException.class, () -> controller.updateRealmFromJson(known, null));
    }

    private static MeshManagerApi meshApi(TeltaviaBleMeshController controller) throws Exception {
        // Read by reflection because the controller keeps its MeshManagerApi in a private field;
        // renaming that field breaks this test.
        Field field = TeltaviaBleMeshController.class.getDeclaredField("meshManagerApi");
        field.setAccessible(true);
        return (MeshManagerApi) field.get(controller);
    }
}
