/*
 * Numbers the network connection states from 0 to 9 and offers a reverse lookup. The static map is
 * filled once from values() when the class initialises, and afterwards fromInt only reads it.
 */
package net.teltavia.mesh_sig_plugin.lgs.constants;

import java.util.HashMap;

public enum NetworkStatusOpcodes {
    LIO_WIFI_STATUS_NOT_INITIALIZED                     (0),
    LIO_WIFI_STATUS_NO_CONFIG                           (1),
    LIO_WIFI_STATUS_PASSWD_SET                          (2),
    LIO_WIFI_STATUS_SSID_SET                            (3),
    LIO_WIFI_STATUS_NOT_CONNECTED                       (4),
    LIO_WIFI_STATUS_CONNECTING                          (5),
    LIO_WIFI_STATUS_CONNECTED_NOT_VERIFIED              (6),
    LIO_WIFI_STATUS_CONNECTED_GOT_IP                    (7),
    LIO_WIFI_STATUS_CONNECTED_TIME_SYNCED               (8),
    LIO_WIFI_STATUS_SCANNING                            (9);

    private int networkStatus;

    private static final HashMap<Integer,NetworkStatusOpcodes> lookup = new HashMap<Integer,NetworkStatusOpcodes>();

    static {
        // Enum constants are constructed before this block runs, so the loop sees all ten; their
        // codes are distinct, so no map entry is overwritten.
        for (NetworkStatusOpcodes n : NetworkStatusOpcodes.values()) {
            lookup.put(n.getNetworkStatusOpcode(), n);
        }
    }

    NetworkStatusOpcodes(int networkStatus) {
        this.networkStatus = networkStatus;
    }

    public int getNetworkStatusOpcode() {
        return this.networkStatus;
    }

    /**
     * Returns null for any code outside 0 to 9, such as fromInt(10), so callers must check the
     * result before use.
     */
    public static NetworkStatusOpcodes fromInt(int wifiStatusOpcode) {
        return lookup.get(wifiStatusOpcode);
    }
}
