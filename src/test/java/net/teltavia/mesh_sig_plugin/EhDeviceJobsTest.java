/*
 * Adds an energy-harvesting device to the current realm and checks it through the controller's
 * getters, callbacks and a binding written straight into the database, then shows the device list
 * follows the current realm and that deletion removes the device with its bindings.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.database.LioEHBindingModel;
import net.teltavia.mesh_sig_plugin.models.LioEHDevice;

import org.junit.Test;

import java.util.List;

/** Job 22, local part: energy-harvesting (EnOcean) devices kept per realm. */
public class EhDeviceJobsTest extends ControllerTestBase {

    private static final String MAC = "E2155E0001A1";
    private static final String KEY = "00112233445566778899AABBCCDDEEFF";

    @Test
    public void ehDeviceIsAddedRenamedListedPerRealmAndDeleted() {
        String realm = controller.getCurrentRealm().getRealmUuid();
        controller.createEHDevice(MAC, KEY, "Switch");
        // Creating pushes the updated list to the caller, here holding the one device.
        assertEquals(1, ((List<?>) recorder.last("onEhDevicesListUpdated").arg(0)).size());
        // A binding as the EnOcean status of a node stores it.
        DatabaseManager db = new DatabaseManager(context);
        // Stored as a hex string; getBinding reads it back as the bytes 1 and 2.
        db.lioEHBindings().create(new LioEHBindingModel("node-1", MAC, "0102"));

        LioEHDevice device = controller.getEHDevice(MAC);
        assertEquals(KEY, device.getSecurityKey());
        assertEquals("Switch", device.getName());
        assertEquals(realm, device.getRealmUuid());
        assertArrayEquals(new byte[]{1, 2}, device.getBindings().get(0).getBinding());

        assertTrue(controller.updateEHDevice(MAC, "Door"));
        assertEquals("Door", controller.getEHDevices().get(0).getName());
        // Renaming leaves the security key unchanged.
        assertEquals(KEY, controller.getEHDevices().get(0).getSecurityKey());

        controller.createRealm("Other");
        idle(1000);
        // After createRealm and a simulated second the list is empty; switching back to the first
        // realm shows the device again.
        assertTrue(controller.getEHDevices().isEmpty());
        controller.setCurrentRealm(realm);
        assertEquals(1, controller.getEHDevices().size());

        assertTrue(controller.deleteEHDevice(MAC));
        assertTrue(controller.getEHDevices().isEmpty());
        assertTrue(((List<?>) recorder.last("onEhDevicesListUpdated").arg(0)).isEmpty());
        // The binding created directly in the database is deleted along with the device.
        assertTrue(db.lioEHBindings().getAll().isEmpty());
    }

    @Test
    public void unknownEhDevice() {
        assertNull(controller.getEHDevice(MAC));
        assertFalse(controller.updateEHDevice(MAC, "Door"));
        // An unknown MAC gives null from the getter and false from update and delete, with no
        // exception.
        assertFalse(controller.deleteEHDevice(MAC));
    }
}
