/*
 * Tests the local realm store: creating, switching, renaming, flagging and deleting realms, and
 * how each realm keeps its own mesh network and bindings. Realm creation is reported later through
 * onRealmCreated, so each create is followed by an idle before its result is read. Group counts
 * show which realm's network is loaded: a fresh network already holds three groups, and each
 * createGroup adds one.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.database.DatabaseManager;
import net.teltavia.mesh_sig_plugin.database.LioEHBindingModel;
import net.teltavia.mesh_sig_plugin.database.LioFeatureBindingModel;
import net.teltavia.mesh_sig_plugin.iothub.IotHubRealm;

import org.junit.Test;

/** Job 24: realms created, switched, renamed and deleted locally. */
public class RealmJobsTest extends ControllerTestBase {

    @Test
    public void realmIsCreatedSwitchedEditedAndDeleted() {
        String first = controller.getCurrentRealm().getRealmUuid();
        // The new realm becomes current once it is created, so the Kitchen group made below lands
        // in it.
        controller.createRealm("Home");
        idle(1000);
        IotHubRealm home = (IotHubRealm) recorder.last("onRealmCreated").arg(0);
        assertEquals("Home", home.getName());
        assertEquals(home.getRealmUuid(), controller.getCurrentRealm().getRealmUuid());
        // The starting realm plus Home.
        assertEquals(2, controller.getRealms().size());

        assertTrue(controller.setRealmName(home.getRealmUuid(), "House"));
        assertTrue(controller.setRealmBeta(home.getRealmUuid(), true));
        assertTrue(controller.setRealmIothubKnown(home.getRealmUuid(), true));
        IotHubRealm edited = controller.getRealmByRealmUuid(home.getRealmUuid());
        assertEquals("House", edited.getName());
        assertTrue(edited.getBeta());
        assertTrue(edited.getIothubKnown());

        // Each realm keeps its own network: a group made in "House" is gone in the first realm
        // (switched to by an upper-case id, whose file is stored under the lower-case name).
        controller.createGroup("Kitchen");
        // The upper-case form of the id still finds the first realm. The UUID read back is
        // compared lower-cased.
        controller.setCurrentRealm(first.toUpperCase());
        assertEquals(first, controller.getCurrentRealm().getRealmUuid().toLowerCase());
        // Three groups here and four in House: the Kitchen group exists only in House.
        assertEquals(3, controller.getGroups().size());
        controller.setCurrentRealm(home.getRealmUuid());
        assertEquals(4, controller.getGroups().size());

        // Deleting the current realm switches back to the one left and loads its network, with
        // three groups again.
        assertTrue(controller.deleteRealm(home.getRealmUuid()));
        assertEquals(1, controller.getRealms().size());
        assertEquals(first, controller.getCurrentRealm().getRealmUuid().toLowerCase());
        assertEquals(3, controller.getGroups().size());
    }

    @Test
    public void deletingAnotherRealmLeavesTheCurrentRealmAsItWas() {
        String current = controller.getCurrentRealm().getRealmUuid();
        controller.createGroup("Kitchen");
        // The device and its binding row below must both survive the deletion of a realm other
        // than the current one.
        controller.createEHDevice("E2155E0001A1", "00112233445566778899AABBCCDDEEFF", "Switch");
        new DatabaseManager(context).lioEHBindings().create(new LioEHBindingModel("node-1", "E2155E0001A1", "0102"));
        controller.createRealm("Atelier");
        idle(1000);
        String atelier = controller.getCurrentRealm().getRealmUuid();
        // Listing the bindings of one realm leaves those of another stored.
        new DatabaseManager(context).featureBindings().create(new LioFeatureBindingModel(current, "node-1", 1002, 0, "node-2", 1002, 0));
        assertTrue(controller.getFeatureBindings().isEmpty());
        assertEquals(1, new DatabaseManager(context).featureBindings().getAll().size());
        controller.setCurrentRealm(current);

        assertTrue(controller.deleteRealm(atelier));
        assertEquals(current, controller.getCurrentRealm().getRealmUuid());
        assertEquals(4, controller.getGroups().size());
        assertEquals(1, controller.getEHDevice("E2155E0001A1").getBindings().size());

        // A new controller reads everything back from storage. Finding one realm, still current,
        // with four groups shows that both the deletion and the choice of current realm were
        // persisted.
        TeltaviaBleMeshController reopened = newController();
        idle(1000);
        assertEquals(1, reopened.getRealms().size());
        assertEquals(current, reopened.getCurrentRealm().getRealmUuid());
        assertEquals(4, reopened.getGroups().size());
    }

    @Test
    public void unknownRealmsPendingCreationAndLastRealmDeletion() {
        String first = controller.getCurrentRealm().getRealmUuid();
        assertNull(controller.getRealmByRealmUuid("unknown"));
        assertFalse(controller.deleteRealm("unknown"));
        assertFalse(controller.setRealmName("unknown", "x"));
        // A null name is refused even for a known realm.
        assertFalse(controller.setRealmName(first, null));
        assertFalse(controller.setRealmBeta("unknown", true));
        assertFalse(controller.setRealmIothubKnown(null, true));
        // Switching to an unknown id changes nothing, and the first realm stays current.
        controller.setCurrentRealm("unknown");
        assertEquals(first, controller.getCurrentRealm().getRealmUuid());

        // A second creation while one is pending is ignored.
        controller.createRealm("A");
        controller.createRealm("B");
        idle(1000);
        // Only one onRealmCreated arrives and the count rises to two, so B was dropped, not
        // queued.
        assertEquals(1, recorder.named("onRealmCreated").size());
        assertEquals(2, controller.getRealms().size());

        // Deleting every realm resets the network, which then gets a new default realm.
        assertTrue(controller.deleteRealm(controller.getCurrentRealm().getRealmUuid()));
        assertTrue(controller.deleteRealm(first));
        idle(1000);
        assertEquals(1, controller.getRealms().size());
        assertEquals("Default Realm", controller.getCurrentRealm().getName());
        assertNotEquals(first, controller.getCurrentRealm().getRealmUuid());
    }
}
