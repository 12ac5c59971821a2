/*
 * Drives a device through mesh provisioning and then a fixed configuration sequence, reporting
 * each stage to a ProvisioningManagerCallbacks listener. identifyNode asks MeshManagerApi to
 * identify the device, and when the library reports provisioning capabilities through
 * onProvisioningStateChanged a unicast address range is reserved, after which provisionNode can
 * start provisioning for the same UUID. On PROVISIONING_COMPLETE the device address is kept in
 * isWaitingToConfigure, so the next onProxyReconnected calls configureNode. The composition, TTL
 * and network transmit status handlers each post the next request 500 ms later, and the app key
 * status ends the chain with onDeviceConfigured.
 */
package net.teltavia.mesh_sig_plugin;

import android.os.Handler;
import android.util.Log;

import java.util.UUID;

import no.nordicsemi.android.mesh.ApplicationKey;
import no.nordicsemi.android.mesh.MeshManagerApi;
import no.nordicsemi.android.mesh.MeshNetwork;
import no.nordicsemi.android.mesh.MeshProvisioningStatusCallbacks;
import no.nordicsemi.android.mesh.NetworkKey;
import no.nordicsemi.android.mesh.UnprovisionedBeacon;
import no.nordicsemi.android.mesh.provisionerstates.ProvisioningCapabilities;
import no.nordicsemi.android.mesh.provisionerstates.ProvisioningState;
import no.nordicsemi.android.mesh.provisionerstates.UnprovisionedMeshNode;
import no.nordicsemi.android.mesh.transport.ConfigAppKeyAdd;
import no.nordicsemi.android.mesh.transport.ConfigAppKeyStatus;
import no.nordicsemi.android.mesh.transport.ConfigCompositionDataGet;
import no.nordicsemi.android.mesh.transport.ConfigCompositionDataStatus;
import no.nordicsemi.android.mesh.transport.ConfigDefaultTtlGet;
import no.nordicsemi.android.mesh.transport.ConfigDefaultTtlStatus;
import no.nordicsemi.android.mesh.transport.ConfigNetworkTransmitSet;
import no.nordicsemi.android.mesh.transport.ConfigNetworkTransmitStatus;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

public class ProvisioningManager implements MeshProvisioningStatusCallbacks {

    private String TAG = getClass().getSimpleName();

    private Boolean isConfiguring = Boolean.FALSE;
    private Boolean isProvisioning = Boolean.FALSE;
    private ExtendedBluetoothDevice extBtDevice;
    /**
     * Empty means no configuration is pending; after a successful provisioning it holds the
     * device's Bluetooth address, and onProxyReconnected empties it again once configureNode has
     * been called.
     */
    private String isWaitingToConfigure = "";
    private MeshManagerApi meshManagerApi;
    /**
     * identifyNode clears this, so until the library reports the new device, provisionNode starts
     * nothing and cancelProvisioning deletes nothing.
     */
    private UnprovisionedMeshNode unprovisionedMeshNode;
    /**
     * Replaced on successful provisioning or by configureNode, and compared by reference in
     * provisionNode's timeout.
     */
    private ProvisionedMeshNode provisionedMeshNode;
    /**
     * Counts provisionNode calls from 0, so the first attempt reads 1.
     */
    private int provisioningId = 0;

    /**
     * Built without a Looper argument, so it binds to the Looper of the constructing thread; the
     * delayed configuration steps and the provisioning timeout all run there.
     */
    private Handler mHandler = new Handler();

    private ProvisioningManagerCallbacks provisioningManagerCallbacks;


    public ProvisioningManager(MeshManagerApi mMeshManager, ProvisioningManagerCallbacks provisioningManagerCallbacks) {
        this.meshManagerApi = mMeshManager;
        this.provisioningManagerCallbacks = provisioningManagerCallbacks;
    }

    /**
     * Clears the flags, then removes any node already registered at the unicast address reserved
     * for this device. Nothing is removed before onProvisioningStateChanged has stored
     * unprovisionedMeshNode for this identification.
     */
    private void cancelProvisioning() {
        Log.v(TAG, "PROVISIONING : cancel provisioning");

        resetProvisioning();
        Log.v(TAG, "PROVISIONING : isConfiguring=" + isConfiguring + " isProvisioning=" + isProvisioning + " isWaitingToConfigure=" + isWaitingToConfigure);

        // Deletes only when the network holds a node at the reserved address; otherwise the
        // network is left unchanged.
        if (unprovisionedMeshNode != null && meshManagerApi.getMeshNetwork().getNode(unprovisionedMeshNode.getUnicastAddress()) != null) {
            meshManagerApi.getMeshNetwork().deleteNode(meshManagerApi.getMeshNetwork().getNode(unprovisionedMeshNode.getUnicastAddress()));
        }
    }

    /**
     * Sends Config Composition Data Get to the node's unicast address after marking configuring
     * and notifying the listener; onConfigCompositionDataStatusReceived continues the chain.
     */
    public void configureNode(final ProvisionedMeshNode node) {
        Log.v(TAG, "PROVISIONING : configureNode");
        provisionedMeshNode = node;

        isConfiguring = true;

        provisioningManagerCallbacks.onDeviceConfiguring(node);

        final ConfigCompositionDataGet configComposition = new ConfigCompositionDataGet();
        meshManagerApi.createMeshPdu(provisionedMeshNode.getUnicastAddress(), configComposition);

    }

    public ProvisionedMeshNode getProvisionedMeshNode() {
        Log.v(TAG, "PROVISIONING : getProvisionedMeshNode=" + this.provisionedMeshNode);
        return provisionedMeshNode;
    }

    public int getProvisioningId() {
        Log.v(TAG, "PROVISIONING : getProvisioningId=" + provisioningId);
        return provisioningId;
    }

    /**
     * Takes the device UUID from the scan's unprovisioned beacon when present, otherwise derives
     * it from the mesh provisioning service data; with neither, the listener gets onError and no
     * identification is sent.
     */
    public void identifyNode(ExtendedBluetoothDevice device) {
        Log.v(TAG, "PROVISIONING : identifyNode");
        extBtDevice = device;
        isProvisioning = Boolean.TRUE;
        unprovisionedMeshNode = null;

        //Get the UUID to start provisioning
        UnprovisionedBeacon unprovisionedBeacon = (UnprovisionedBeacon) extBtDevice.getBeacon();
        if (unprovisionedBeacon != null) {
            meshManagerApi.identifyNode(unprovisionedBeacon.getUuid());
        } else {
            final byte[] serviceData = Utils.getServiceData(extBtDevice.getScanResult(), BleMeshManager.MESH_PROVISIONING_UUID);
            if (serviceData != null) {
                UUID uuid = meshManagerApi.getDeviceUuid(serviceData);
                // This branch passes an explicit second argument of 5 and is the only one that
                // reports onDeviceIdentifying.
                meshManagerApi.identifyNode(uuid, 5);
                provisioningManagerCallbacks.onDeviceIdentifying(device);
            } else {
                Log.e(TAG, "PROVISIONING : Service data is null");
                provisioningManagerCallbacks.onError("Provisioning failed");
            }
        }
    }

    public Boolean isConfiguring() {
        return isConfiguring;
    }

    public Boolean isProvisioning() {
        Log.v(TAG, "PROVISIONING : isProvisioning=" + isProvisioning);
        return isProvisioning;
    }

    public String isWaitingToConfigure() {
        Log.v(TAG, "PROVISIONING : isWaitingToConfigure=" + isWaitingToConfigure);
        return isWaitingToConfigure;
    }

    /**
     * The status content is not inspected and isConfiguring is left unchanged; the node is
     * reported as configured as soon as any app key status arrives.
     */
    public void onConfigAppKeyStatusReceived(ConfigAppKeyStatus status) {
        Log.v(TAG, "PROVISIONING : onConfigAppKeyStatusReceived");
        provisioningManagerCallbacks.onDeviceConfigured(provisionedMeshNode);
    }

    public void onConfigCompositionDataStatusReceived(ConfigCompositionDataStatus status) {
        Log.v(TAG, "PROVISIONING : onConfigCompositionDataStatusReceived");
        // The reply to this default TTL request continues in onConfigDefaultTtlStatusReceived.
        mHandler.postDelayed(() -> {
                    final ConfigDefaultTtlGet configDefaultTtlGet = new ConfigDefaultTtlGet();
                    meshManagerApi.createMeshPdu(provisionedMeshNode.getUnicastAddress(), configDefaultTtlGet);
                }
                , 500);
    }

    public void onConfigDefaultTtlStatusReceived(ConfigDefaultTtlStatus status) {
        Log.v(TAG, "PROVISIONING : onConfigDefaultTtlStatusReceived");
        mHandler.postDelayed(() -> {
            final ConfigNetworkTransmitSet configNetworkTransmitSet = new ConfigNetworkTransmitSet(
                    2, 1);
            meshManagerApi.createMeshPdu(provisionedMeshNode.getUnicastAddress(), configNetworkTransmitSet);
        }, 500);
    }

    public void onConfigNetworkTransmitStatusReceived(ConfigNetworkTransmitStatus status) {
        Log.v(TAG, "PROVISIONING : onConfigNetworkTransmitStatusReceived");
        mHandler.postDelayed(() -> {
            // Uses the application key with index 0 and the first network key in the list; an
            // empty network key list makes get(0) throw.
            final ApplicationKey appKey = meshManagerApi.getMeshNetwork().getAppKey(0);
            final NetworkKey netKey = meshManagerApi.getMeshNetwork().getNetKeys().get(0);
            final ConfigAppKeyAdd configAppKeyAdd = new ConfigAppKeyAdd(netKey, appKey);
            meshManagerApi.createMeshPdu(provisionedMeshNode.getUnicastAddress(), configAppKeyAdd);
        }, 500);
    }

    public void onDeviceDisconnected() {
        Log.v(TAG, "PROVISIONING : onDeviceDisconnected");
        if (!isProvisioning) return; // Only cancel while in the middle of provisioning

        // isProvisioning is true from identifyNode or provisionNode until a completion or failure
        // callback, so a disconnect during identification also cancels.
        cancelProvisioning();

    }

    /**
     * isProvisioning is cleared for every outcome, but only PROVISIONING_COMPLETE stores the node
     * and arms configuration.
     */
    @Override
    public void onProvisioningCompleted(ProvisionedMeshNode node, ProvisioningState.States state, byte[] data) {
        isProvisioning = Boolean.FALSE;

        Log.v(TAG, "PROVISIONING : onProvisioningCompleted State : " + state.toString());

        if (state == ProvisioningState.States.PROVISIONING_COMPLETE) {
            // Set only on success; the next proxy reconnect then starts configuration.
            isWaitingToConfigure = extBtDevice.getAddress();
            // The listener runs before provisionedMeshNode is replaced, so getProvisionedMeshNode
            // inside onDeviceProvisioned still returns the previous node; the assignment after it
            // is what provisionNode's timeout checks for.
            provisioningManagerCallbacks.onDeviceProvisioned(node);
            provisionedMeshNode = node;
        }

    }

    @Override
    public void onProvisioningFailed(UnprovisionedMeshNode meshNode, ProvisioningState.States state, byte[] data) {
        isProvisioning = Boolean.FALSE;
        cancelProvisioning();
        provisioningManagerCallbacks.onError("PROVISIONING : Provisioning failed");
    }

    @Override
    public void onProvisioningStateChanged(UnprovisionedMeshNode meshNode, ProvisioningState.States state, byte[] data) {
        Log.v(TAG, "PROVISIONING : onProvisioningStateChanged State : " + state.toString());
        unprovisionedMeshNode = meshNode;

        if (state == ProvisioningState.States.PROVISIONING_CAPABILITIES) {
            final ProvisioningCapabilities capabilities = meshNode.getProvisioningCapabilities();

            if (capabilities != null) {
                final MeshNetwork network = meshManagerApi.getMeshNetwork();

                if (network != null) {
                    try {
                        // Reserve a unicast address range for the device's elements
                        final int unicast = network.nextAvailableUnicastAddress(capabilities.getNumberOfElements(), network.getSelectedProvisioner());
                        network.assignUnicastAddress(unicast);

                        Log.v(TAG, "PROVISIONING : Capabilities : " + capabilities.getNumberOfElements() + " " + capabilities.toString());
                        Log.v(TAG, "PROVISIONING : Next unicast address : " + unicast);

                        provisioningManagerCallbacks.onDeviceIdentified(meshNode);

                    } catch (IllegalArgumentException exception) {
                        Log.e(TAG, exception.getMessage());
                        provisioningManagerCallbacks.onError(exception.getMessage());
                        onProvisioningFailed(meshNode, state, data);
                    }
                } else {
                    Log.v(TAG, "PROVISIONING : No network");
                    provisioningManagerCallbacks.onError("No network");
                    onProvisioningFailed(meshNode, state, data);
                }
            } else {
                Log.v(TAG, "PROVISIONING : No provisioning capabilites");
                provisioningManagerCallbacks.onError("No provisioning capabilites");
                onProvisioningFailed(meshNode, state, data);
            }

        }
    }

    /**
     * The flag is cleared after configureNode, so a later reconnect does not repeat the
     * configuration chain.
     */
    public void onProxyReconnected(ExtendedBluetoothDevice device) {

        Log.v(TAG, "PROVISIONING : onProvisionedDeviceReconnected");
        provisioningManagerCallbacks.onProxyReconnected(device);

        if (!isWaitingToConfigure.isEmpty()) {
            configureNode(provisionedMeshNode);
            isWaitingToConfigure = "";
        }

    }

    public void onProxyReconnecting(ExtendedBluetoothDevice device) {
        Log.v(TAG, "PROVISIONING : onProxyReconnecting");
        provisioningManagerCallbacks.onProxyReconnecting(device);
    }

    /**
     * Starts provisioning only when the stored node has the same UUID and has already reported
     * capabilities; otherwise nothing is sent, but the flag, counter and timeout still take
     * effect.
     */
    public void provisionNode(UUID uuid) {
        Log.v(TAG, "PROVISIONING : provisionNode : " + uuid.toString());
        isProvisioning = Boolean.TRUE;

        provisioningId++;

        if (unprovisionedMeshNode != null && unprovisionedMeshNode.getDeviceUuid().equals(uuid) && unprovisionedMeshNode.getProvisioningCapabilities() != null) {
            meshManagerApi.startProvisioning(unprovisionedMeshNode);
            provisioningManagerCallbacks.onDeviceProvisioning(unprovisionedMeshNode);
        }

        // 10 s timeout: an error unless this attempt stored a new provisioned node.
        final ProvisionedMeshNode previousNode = provisionedMeshNode;
        // The comparison is by reference, and a later provisionNode call does not remove an
        // earlier pending timeout.
        mHandler.postDelayed(() -> {
            if (provisionedMeshNode == previousNode) {
                provisioningManagerCallbacks.onError("Provisioning failed");
            }
        }, 10000);
    }

    public void resetProvisioning() {
        Log.v(TAG, "PROVISIONING : reset provisioning");
        isConfiguring = Boolean.FALSE;
        isProvisioning = Boolean.FALSE;
        isWaitingToConfigure = "";
    }

    public void setConfiguring(Boolean isConfiguring) {
        Log.v(TAG, "PROVISIONING : setConfiguring=" + isConfiguring);
        this.isConfiguring = isConfiguring;
    }

    /**
     * Any non-empty value makes the next onProxyReconnected call configureNode with the stored
     * provisionedMeshNode.
     */
    public void setWaitingToConfigure(String isWaitingToConfigure) {
        Log.v(TAG, "PROVISIONING : setWaitingToConfigure=" + isWaitingToConfigure);
        this.isWaitingToConfigure = isWaitingToConfigure;
    }
}
