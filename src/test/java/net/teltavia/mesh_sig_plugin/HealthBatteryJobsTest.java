/*
 * Reads a node's battery and sets its health publication period, checking the statuses passed to
 * the listeners. It then shows that resetting feature 0 removes what the battery read needs.
 * Battery and health results come back only through recorder callbacks, not through a
 * CommandResult.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.models.FeatureBatteryStatus;
import net.teltavia.mesh_sig_plugin.models.FeatureHealthStatus;
import net.teltavia.mesh_sig_plugin.models.LioModels;

import org.junit.Test;

/** Job 8: the health publication period and the battery read of a node. */
public class HealthBatteryJobsTest extends DeviceTestBase {
    private static final String MAC = "AA:BB:CC:DD:EE:08";

    @Test
    public void batteryIsReadAndHealthPublished() {
        String uuid = provision(device(MAC, LioModels.LioModelsEnum.TELTAVIA_SINP1), MAC);
        controller.sendBatteryGet(uuid);
        assertTrue(awaitSimulated(() -> recorder.last("onFeatureBatteryStatusReceived") != null, 5000));
        FeatureBatteryStatus battery = (FeatureBatteryStatus) recorder.last("onFeatureBatteryStatusReceived").arg(0);
        assertEquals(uuid, battery.getNodeUuid());
        // The level comes back as a boxed number and is unboxed to int for the comparison with
        // 100.
        assertEquals(100, (int) battery.getBatteryLevel());

        controller.setHealthPeriod(2, uuid);
        // With period 2, waiting for at least two health statuses shows that publication repeats
        // rather than answering once.
        assertTrue(awaitSimulated(() -> recorder.named("onFeatureHealthStatusReceived").size() >= 2, 5000));
        FeatureHealthStatus health = (FeatureHealthStatus) recorder.last("onFeatureHealthStatusReceived").arg(0);
        assertEquals(uuid, health.getNodeUuid());
        assertEquals(0x04AA, (int) health.getCompanyId());

        // Once feature 0 is reset its models have no app key, so the battery cannot be read.
        controller.resetFeature(uuid, 0);
        assertTrue(awaitSimulated(() -> recorder.last("onFeatureReset") != null, 10000));
        controller.sendBatteryGet(uuid);
        // This is checked with no wait, so the refusal is raised during sendBatteryGet itself.
        assertEquals("App key not bound", recorder.last("onFeatureBatteryGetError").arg(0));
    }
}
