/*
 * Checks provisioner handling on the current realm's network. It covers configuring a provisioner
 * with three address ranges, checking and selecting it by UUID, removing it, and what
 * reconfiguring the same UUID does with an overlapping or a disjoint range. Group creation is the
 * probe for which provisioner and which ranges are in force, because each new group takes the next
 * free address in the selected provisioner's group range.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.UUID;

/** Job 25: provisioners (address ranges) of the current realm's network. */
public class ProvisionerJobsTest extends ControllerTestBase {

    /**
     * JUnit builds a new instance for each test, so both UUIDs are fresh and no provisioner holds
     * them when a test starts.
     */
    private final String phone = UUID.randomUUID().toString();
    private final String other = UUID.randomUUID().toString();

    @Test
    public void provisionerIsConfiguredSelectedAndRemoved() {
        assertFalse(controller.isExistingProvisionerOnRealm(phone));
        // The ranges come as low and high pairs: 0x0100-0x01FF, then the group range
        // 0xC100-0xC1FF, then 0x100-0x1FF. The first argument and the trailing string are passed
        // as they stand.
        assertTrue(controller.configureCurrentProvisioner(1, phone, 0x0100, 0x01FF, 0xC100, 0xC1FF, 0x100, 0x1FF, "00"));
        assertTrue(controller.isExistingProvisionerOnRealm(phone));
        assertTrue(controller.isAProvisionerNode(phone));
        // The library's default provisioner went when the first one was configured.
        assertFalse(controller.clearUnsuedDefaultProvisioner());
        // The selected provisioner's group range is used.
        assertEquals(0xC100, controller.createGroup("Kitchen").getAddress());

        assertTrue(controller.configureCurrentProvisioner(2, other, 0x0200, 0x02FF, 0xC200, 0xC2FF, 0x200, 0x2FF, "00"));
        assertTrue(controller.selectProvisionerFromUuid(phone));
        // Back on the first provisioner, the next group gets 0xC101, one past the Kitchen group
        // made at 0xC100 from the same range.
        assertEquals(0xC101, controller.createGroup("Hall").getAddress());

        assertTrue(controller.removeProvisionerFromUuid(other));
        assertFalse(controller.isExistingProvisionerOnRealm(other));
        // A second removal of the same UUID finds nothing and returns false.
        assertFalse(controller.removeProvisionerFromUuid(other));
    }

    @Test
    public void provisionerRangesAndUnknownUuids() {
        // The network's own UUID is no provisioner's UUID.
        assertFalse(controller.selectProvisionerFromUuid(controller.getCurrentRealm().getRealmUuid()));
        assertFalse(controller.isAProvisionerNode(phone));

        // Same UUID and an overlapping range: kept as it is.
        controller.configureCurrentProvisioner(1, phone, 0x0100, 0x01FF, 0xC100, 0xC1FF, 0x100, 0x1FF, "00");
        // 0x0180-0x01FF lies inside the stored 0x0100-0x01FF, so the call still returns true, but
        // the next group starts at 0xC100, not at 0xC300.
        assertTrue(controller.configureCurrentProvisioner(1, phone, 0x0180, 0x01FF, 0xC300, 0xC3FF, 0x300, 0x3FF, "00"));
        assertEquals(0xC100, controller.createGroup("Kitchen").getAddress());
        // Same UUID and another range: made again with the new ranges.
        assertTrue(controller.configureCurrentProvisioner(1, phone, 0x0300, 0x03FF, 0xC300, 0xC3FF, 0x300, 0x3FF, "00"));
        // 0x0300-0x03FF shares nothing with the stored range, so the new group range is in force
        // and the group starts at 0xC300.
        assertEquals(0xC300, controller.createGroup("Hall").getAddress());
    }
}
