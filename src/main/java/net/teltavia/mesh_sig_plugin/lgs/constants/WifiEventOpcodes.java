/*
 * Maps Wi-Fi, access-point and Ethernet system event codes to named constants and back. A static
 * HashMap, filled once from values() at class initialisation, lets fromInt turn a received number
 * into its constant. The codes are sparse: 10 to 15 and 26 to 31 have no entry.
 */
package net.teltavia.mesh_sig_plugin.lgs.constants;

import java.util.HashMap;

public enum WifiEventOpcodes {
    SYSTEM_EVENT_WIFI_READY                     (0),
    SYSTEM_EVENT_SCAN_DONE                      (1),
    SYSTEM_EVENT_STA_START                      (2),
    SYSTEM_EVENT_STA_STOP                       (3),
    SYSTEM_EVENT_STA_CONNECTED                  (4),
    SYSTEM_EVENT_STA_DISCONNECTED               (5),
    SYSTEM_EVENT_STA_AUTHMODE_CHANGE            (6),
    SYSTEM_EVENT_STA_GOT_IP                     (7),
    SYSTEM_EVENT_STA_LOST_IP                    (8),
    SYSTEM_EVENT_STA_WPS_ER_SUCCESS             (9),
    SYSTEM_EVENT_STA_WPS_ER_FAILED              (16),
    SYSTEM_EVENT_STA_WPS_ER_TIMEOUT             (17),
    SYSTEM_EVENT_STA_WPS_ER_PIN                 (18),
    SYSTEM_EVENT_AP_START                       (19),
    SYSTEM_EVENT_AP_STOP                        (20),
    SYSTEM_EVENT_AP_STACONNECTED                (21),
    SYSTEM_EVENT_AP_STADISCONNECTED             (22),
    SYSTEM_EVENT_AP_STAIPASSIGNED               (23),
    SYSTEM_EVENT_AP_PROBEREQRECVED              (24),
    SYSTEM_EVENT_AP_STA_GOT_IP6                 (25),
    SYSTEM_EVENT_ETH_START                      (32),
    SYSTEM_EVENT_ETH_STOP                       (33),
    SYSTEM_EVENT_ETH_CONNECTED                  (34),
    SYSTEM_EVENT_ETH_DISCONNECTED               (35),
    SYSTEM_EVENT_ETH_GOT_IP                     (36),
    /**
     * SYSTEM_EVENT_MAX (37) is not the top value, because SYSTEM_EVENT_AWS_RECONNECTION is 38. A
     * bound check against 37 would therefore leave 38 out.
     */
    SYSTEM_EVENT_MAX                            (37),
    SYSTEM_EVENT_AWS_RECONNECTION               (38);

    private int wifiEventOpcode;
    
    private static final HashMap<Integer,WifiEventOpcodes> lookup = new HashMap<Integer,WifiEventOpcodes>();

    static {
        // All constants exist before this loop runs, so each one is added under its code; a
        // repeated code would overwrite the earlier entry.
        for (WifiEventOpcodes w : WifiEventOpcodes.values()) {
            lookup.put(w.getWifiEventOpcode(), w);
        }
    }

    WifiEventOpcodes(int wifiEventOpcode) {
        this.wifiEventOpcode = wifiEventOpcode;
    }

    public int getWifiEventOpcode() {
        return this.wifiEventOpcode;
    }

    /**
     * Returns null for a code with no constant, such as 12 or 40, so callers must handle null.
     */
    public static WifiEventOpcodes fromInt(int wifiEventOpcode) {
        return lookup.get(wifiEventOpcode);
    }
}
