/*
 * Describes a node-wide mesh command and builds its string key from the message type. It fills the
 * element and model slots with the unicast address and fixed numbers.
 */
package net.teltavia.mesh_sig_plugin.models;

import net.teltavia.mesh_sig_plugin.transport.FeaturePropertyAdjust;
import net.teltavia.mesh_sig_plugin.transport.FeaturePropertyGet;
import net.teltavia.mesh_sig_plugin.transport.FeaturePropertySet;

import no.nordicsemi.android.mesh.transport.ConfigNodeReset;
import no.nordicsemi.android.mesh.transport.MeshMessage;

public class NodeCommand extends Command{
    public NodeCommand(int unicastAddress, MeshMessage meshMessage, int timeout, CommandCallbacks callbacks) {
        super(unicastAddress, meshMessage, timeout, callbacks);
    }

    /**
     * For unicast 5, a reset gives "reset_5_0_0". Property set, get and adjust all give
     * "feature_property_5_5_18_" plus the property id, with the address written twice and a
     * literal 18, so all three share one key per property.
     */
    @Override
    public String getKey() {
        if (getMeshMessage() instanceof ConfigNodeReset) {
            return "reset_" + getUnicastAddress() + "_0_0";
        } else if (getMeshMessage() instanceof FeaturePropertySet) {
            return "feature_property_" + getUnicastAddress() + "_" + getUnicastAddress() + "_18_" + ((FeaturePropertySet) getMeshMessage()).getPropertyId();
        } else if (getMeshMessage() instanceof FeaturePropertyGet) {
            return "feature_property_" + getUnicastAddress() + "_" + getUnicastAddress() + "_18_" + ((FeaturePropertyGet) getMeshMessage()).getPropertyId();
        } else if (getMeshMessage() instanceof FeaturePropertyAdjust) {
            return "feature_property_" + getUnicastAddress() + "_" + getUnicastAddress() + "_18_" + ((FeaturePropertyAdjust) getMeshMessage()).getPropertyId();
        }
        // Shares the shape of a model command's unprefixed key with element 0 and model 0, so
        // unicast 5 gives "5_0_0" in both classes.
        return getUnicastAddress() + "_0_0";
    }
}
