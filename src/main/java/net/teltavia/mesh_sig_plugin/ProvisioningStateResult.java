/*
 * Pairs a ProvisioningStates value with a payload and turns both into a map. Under the key "state"
 * the map holds the numeric code, and under "data" it holds the payload converted by Utils
 * according to the state. The payload's type must match its state, since each case casts it before
 * conversion. ProvisioningStates maps each constant to a fixed code from 0 to 15 and back.
 */
package net.teltavia.mesh_sig_plugin;

import java.util.HashMap;

import no.nordicsemi.android.mesh.provisionerstates.UnprovisionedMeshNode;
import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

public class ProvisioningStateResult {

    public ProvisioningStates state;
    /**
     * The kind depends on state: an UnprovisionedMeshNode for IDENTIFIED and PROVISIONING, an
     * ExtendedBluetoothDevice for IDENTIFYING and the two proxy states, a String for CANCELED,
     * anything for ERROR, and a ProvisionedMeshNode for the rest.
     */
    public Object data;

    public ProvisioningStateResult(ProvisioningStates state, Object data) {
        this.state = state;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /**
     * Builds a new map on each call; a non-null payload of the wrong type for its state throws
     * ClassCastException inside the switch.
     */
    public HashMap<String, Object> getResult() {
        HashMap<String, Object> arguments = new HashMap<String, Object>();

        arguments.put("state", state.getState());

        switch (state) {
            case IDENTIFIED:
                    arguments.put("data", Utils.getUnprovisionedMeshNodeHashMap((UnprovisionedMeshNode) data));
                    return arguments;

            case PROVISIONING:
                arguments.put("data", Utils.getUnprovisionedMeshNodeHashMap((UnprovisionedMeshNode) data));
                    return arguments;

            case PROXY_RECONNECTING:
                arguments.put("data", Utils.getExtendedBluetoothDeviceHashMap((ExtendedBluetoothDevice) data));
                return arguments;

            case PROXY_RECONNECTED:
                arguments.put("data", Utils.getExtendedBluetoothDeviceHashMap((ExtendedBluetoothDevice) data));
                return arguments;

            case PROVISIONED:
                    arguments.put("data", Utils.getProvisionedMeshNodeHashMap((ProvisionedMeshNode) data));
                    return arguments;

            case CONFIGURING:
                arguments.put("data", Utils.getProvisionedMeshNodeHashMap((ProvisionedMeshNode) data));
                return arguments;

            case CONFIGURED:
                arguments.put("data", Utils.getProvisionedMeshNodeHashMap((ProvisionedMeshNode) data));
                return arguments;

            case BINDING_APP_KEYS:
                arguments.put("data", Utils.getProvisionedMeshNodeHashMap((ProvisionedMeshNode) data));
                return arguments;

            case BOUND_APP_KEYS:
                arguments.put("data", Utils.getProvisionedMeshNodeHashMap((ProvisionedMeshNode) data));
                return arguments;

            case IDENTIFYING:
                arguments.put("data", Utils.getExtendedBluetoothDeviceHashMap((ExtendedBluetoothDevice) data));
                return arguments;

            case SETTING_PUBLISH_ADDRESSES:
                arguments.put("data", Utils.getProvisionedMeshNodeHashMap((ProvisionedMeshNode) data));
                return arguments;

            case SET_PUBLISH_ADDRESSES:
                arguments.put("data", Utils.getProvisionedMeshNodeHashMap((ProvisionedMeshNode) data));
                return arguments;

            case DEVICE_READY_TO_USE:
                arguments.put("data", Utils.getProvisionedMeshNodeHashMap((ProvisionedMeshNode) data));
                return arguments;

            case ERROR:
                // Errors are passed through unconverted, so the message lands in the map as given.
                arguments.put("data", data);
                return  arguments;

            case CANCELED:
                // CANCELED expects a String and hands it to the String overload of the Utils
                // conversion.
                arguments.put("data", Utils.getProvisionedMeshNodeHashMap((String) data));
                return arguments;

            case CANCELED_TIMEOUT:
                arguments.put("data", Utils.getProvisionedMeshNodeHashMap((ProvisionedMeshNode) data));
                return arguments;
        }

        return arguments;
    }

    public ProvisioningStates getState() {
        return state;
    }

    /**
     * Codes are explicit, and each equals the constant's declaration position; fromStatusCode
     * relies on every code staying unique.
     */
    public enum ProvisioningStates {
        ERROR(0),
        IDENTIFYING(1),
        IDENTIFIED(2),
        PROVISIONING(3),
        PROVISIONED(4),
        PROXY_RECONNECTING(5),
        PROXY_RECONNECTED(6),
        CONFIGURING(7),
        CONFIGURED(8),
        BINDING_APP_KEYS(9),
        BOUND_APP_KEYS(10),
        SETTING_PUBLISH_ADDRESSES(11),
        SET_PUBLISH_ADDRESSES(12),
        DEVICE_READY_TO_USE(13),
        CANCELED(14),
        CANCELED_TIMEOUT(15);

        private int state;

        ProvisioningStates(int state) {
            this.state = state;
        }

        /**
         * Linear search over the constants by code, so 4 returns PROVISIONED; a code with no
         * constant, such as 16 or -1, throws IllegalStateException.
         */
        public static ProvisioningStates fromStatusCode(final int statusCode) {
            for (ProvisioningStates provisioningState : ProvisioningStates.values()) {
                if (provisioningState.getState() == statusCode) {
                    return provisioningState;
                }
            }
            throw new IllegalStateException("Invalid state");
        }

        public int getState() {
            return state;
        }
    }
}
