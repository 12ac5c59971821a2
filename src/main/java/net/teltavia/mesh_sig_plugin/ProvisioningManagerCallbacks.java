/*
 * Listener through which ProvisioningManager reports identification, provisioning, proxy
 * reconnection and configuration stages; failures arrive in onError as String messages.
 */
package net.teltavia.mesh_sig_plugin;

import no.nordicsemi.android.mesh.provisionerstates.UnprovisionedMeshNode;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

public interface ProvisioningManagerCallbacks {
    void onDeviceConfigured(ProvisionedMeshNode node);
    void onDeviceConfiguring(ProvisionedMeshNode node);
    void onDeviceIdentified(UnprovisionedMeshNode unprovisionedMeshNode);
    void onDeviceIdentifying(ExtendedBluetoothDevice extBtDevice);
    void onDeviceProvisioned(ProvisionedMeshNode node);
    void onDeviceProvisioning(UnprovisionedMeshNode unprovisionedMeshNode);
    void onError(Object message);
    void onProxyReconnected(ExtendedBluetoothDevice device);
    void onProxyReconnecting(ExtendedBluetoothDevice device);
}
