/*
 * Reads a raw map value keyed by a node's unicast address plus an offset. Address 16 with offset 2
 * reads key 18.
 */
package net.teltavia.mesh_sig_plugin;

import java.util.Map;

import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

public abstract class NodeValueLookup {
    public static Object getValueByAddress(ProvisionedMeshNode node, int address, Map map) {
        return map.get(node.getUnicastAddress() + address);
    }
}
