/*
 * Holds one connection state change, with optional data, a proxy flag, a transport type and a
 * proxy UUID, and getResult flattens it into a map of plain values keyed by name. The two enums
 * map states and transport types to integer codes and back, throwing IllegalStateException on
 * unknown codes.
 */
package net.teltavia.mesh_sig_plugin;

import java.util.HashMap;

import no.nordicsemi.android.mesh.transport.ProvisionedMeshNode;

public class ConnectionStateResult {
    public ConnectionStates state;
    public Object data;
    public boolean isProxy;
    public ConnectionType type;
    /**
     * The four-argument constructor leaves this at its initial value.
     */
    public String proxyUuid = "";

    public ConnectionStateResult(ConnectionStates state, Object data, boolean isProxy, ConnectionType type) {
        this.state = state;
        this.data = data;
        this.isProxy = isProxy;
        this.type = type;
    }

    public ConnectionStateResult(ConnectionStates state, Object data, boolean isProxy, ConnectionType type, String proxyUuid) {
        this.state = state;
        this.data = data;
        this.isProxy = isProxy;
        this.type = type;
        this.proxyUuid = proxyUuid;


    }

    public Object getData() {
        return this.data;
    }

    public String getProxyUuid() {
        return proxyUuid;
    }

    /**
     * Always puts state and type as integer codes, plus isProxy and proxyUuid; the "data" entry
     * depends on the state, and SCANNING adds none.
     */
    public HashMap<String, Object> getResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("state", state.getState());
        result.put("isProxy", isProxy);
        result.put("type", type.getType());
        result.put("proxyUuid", proxyUuid);


        switch (state) {
            case CONNECTING:
            case CONNECTED:
                // For CONNECTING and CONNECTED, data is first treated as an
                // ExtendedBluetoothDevice and turned into a map. If that throws, for example with
                // a ClassCastException, data is treated as a ProvisionedMeshNode and its UUID
                // string is stored. If both fail, or data is null, no "data" entry is added.
                if (getData() == null) {
                    break;
                } else {
                    try {
                        result.put("data", Utils.getExtendedBluetoothDeviceHashMap((ExtendedBluetoothDevice) getData()));
                        break;
                    } catch (Exception e) {
                        try {
                            result.put("data", ((ProvisionedMeshNode) getData()).getUuid().toString());
                        } catch (Exception f) {
                            break;
                        }
                    }
                }
                break;
            case DISCONNECTED: {
                result.put("data", "disconnected");
                break;
            }
            case DISCONNECTING: {
                result.put("data", "disconnecting");
                break;
            }
            // Last case, so no break is needed; the raw data object is stored as is, possibly
            // null.
            case ERROR: {
                result.put("data", getData());
            }
        }

        return result;
    }

    public ConnectionStates getState() {
        return this.state;
    }

    public boolean isProxy() {
        return this.isProxy;
    }


    /**
     * Codes 0 to 5 follow declaration order; fromStatusCode scans values() and throws for any
     * other code, such as 6.
     */
    public enum ConnectionStates {
        ERROR(0),
        CONNECTING(1),
        CONNECTED(2),
        DISCONNECTING(3),
        DISCONNECTED(4),
        SCANNING(5)
        ;

        private int state;

        ConnectionStates(int i) {
            this.state = i;
        }

        public int getState() {
            return state;
        }

        public static ConnectionStates fromStatusCode(int statuscode) {
            for (ConnectionStates state : ConnectionStates.values()) {
                if (state.getState() == statuscode) {
                    return state;
                }
            }
            throw new IllegalStateException("Invalid state");
        }
    }

    public enum ConnectionType {
        BLE(0),
        WEBSOCKET(1);
        private int type;


        ConnectionType(int i) {
            this.type = i;
        }

        public int getType() {
            return type;
        }

        /**
         * Same linear lookup as ConnectionStates; an unknown code such as 2 throws with the
         * message "Invalid state".
         */
        public static ConnectionType fromTypeCode(int code) {
            for (ConnectionType type : ConnectionType.values()) {
                if (type.getType() == code) {
                    return type;
                }
            }
            throw new IllegalStateException("Invalid state");
        }
    }
}
