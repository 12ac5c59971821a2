/*
 * Configures and then resets feature 1 of a provisioned node, checking the node and index passed
 * to both callbacks. It then tries an index the product lacks: configure reports an error message,
 * while reset produces neither a reset nor an error.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.models.LioModels;

import org.junit.Test;

import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

/** Job 7: a feature of a node enabled (configured) and disabled (reset). */
public class FeatureJobsTest extends DeviceTestBase {
    private static final String MAC = "AA:BB:CC:DD:EE:07";

    @Test
    public void featureIsConfiguredAndReset() {
        String uuid = provision(device(MAC, LioModels.LioModelsEnum.TELTAVIA_SINP1), MAC);
        controller.configureFeature(uuid, 1, true);
        assertTrue(awaitSimulated(() -> recorder.last("onFeatureConfigured") != null, 10000));
        assertEquals(uuid, ((ProvisionedMeshNode) recorder.last("onFeatureConfigured").arg(0)).getUuid());
        // The callback's second argument is the feature index, compared as a boxed Integer.
        assertEquals(1, recorder.last("onFeatureConfigured").arg(1));

        controller.resetFeature(uuid, 1);
        assertTrue(awaitSimulated(() -> recorder.last("onFeatureReset") != null, 10000));
        assertEquals(1, recorder.last("onFeatureReset").arg(1));

        // A feature index the product does not have.
        controller.configureFeature(uuid, 9, true);
        // This is checked with no wait, so the error is raised before configureFeature returns.
        assertEquals("No feature corresponding to feature index 9 in product " + uuid, recorder.last("onFeatureConfigureError").arg(0));
        controller.resetFeature(uuid, 9);
        // Simulated time passes so that any late callback would be recorded; the reset count
        // staying at one shows the second reset produced nothing.
        idle(2000);
        assertEquals(1, recorder.named("onFeatureReset").size());
        assertNull(recorder.last("onFeatureResetError"));
    }
}
