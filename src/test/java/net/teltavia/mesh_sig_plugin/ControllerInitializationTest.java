/*
 * Checks what a controller built by the base class holds after its first simulated second, and how
 * the backend URL setter and database clearing behave.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.iothub.IotHubRealm;

import org.junit.Test;

import java.util.List;

import no.nordicsemi.android.mesh.Group;

/** The controller initializes: network, default groups, app key, default realm, callbacks. */
public class ControllerInitializationTest extends ControllerTestBase {

    @Test
    public void initializesNetworkGroupsAndDefaultRealm() {
        assertTrue(controller.isInitialized());
        // Initialization is reported exactly once; the node and EH device lists reach the caller
        // at least once.
        assertEquals(1, recorder.named("onTeltaviaBleMeshControllerInitialized").size());
        assertFalse(recorder.named("onNodesListUpdated").isEmpty());
        assertFalse(recorder.named("onEhDevicesListUpdated").isEmpty());

        List<Group> groups = controller.getGroups();
        assertEquals(3, groups.size());
        // The first group sits at 0xC000, the start of the mesh group address range.
        assertEquals(0xC000, groups.get(0).getAddress());

        IotHubRealm realm = controller.getCurrentRealm();
        assertNotNull(realm);
        assertEquals("Default Realm", realm.getName());
        assertEquals(1, controller.getRealms().size());
    }

    @Test
    public void backendUrlIsCheckedAndDatabaseCleared() {
        assertTrue(controller.setBackendUrl("http://127.0.0.1:3000"));
        assertFalse(controller.setBackendUrl("not a url"));
        assertFalse(controller.setBackendUrl(null));

        controller.clearDatabase();
        assertNull(controller.getCurrentRealm());
        // A new DatabaseManager reads storage directly, showing the realms are gone from it and
        // not only from the controller.
        assertTrue(new DatabaseManager(context).lioRealms().getAll().isEmpty());
    }
}
