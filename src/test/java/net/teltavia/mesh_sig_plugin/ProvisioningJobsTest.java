package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import net.teltavia.mesh_sig_plugin.models.LioModels;
import net.teltavia.stubs.device.MeshNodeDevice;

import org.junit.Test;

/** Scan, connect, identify and provision a node up to DEVICE_READY_TO_USE. */
public class ProvisioningJobsTest extends DeviceTestBase {

    @Test
    public void nodeIsProvisionedAndConfigured() {
        MeshNodeDevice device = device("AA:BB:CC:DD:EE:01", LioModels.LioModelsEnum.TELTAVIA_SINP1);
        String uuid = provision(device, "AA:BB:CC:DD:EE:01");
        assertNotEquals(0, device.getUnicastAddress());
        assertNotNull(controller.getNode(uuid));
    }
}
