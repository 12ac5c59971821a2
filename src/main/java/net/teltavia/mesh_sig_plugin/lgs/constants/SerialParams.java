/*
 * Gives each local parameter ID its 16-bit number. The 0x01xx and 0x02xx values cover hub and
 * registration items, and the 0x10xx values cover Wi-Fi and network status. Only the
 * name-to-number direction exists, so a received ID has to be matched by scanning values().
 */
package net.teltavia.mesh_sig_plugin.lgs.constants;

public enum SerialParams {
    LOCAL_PARAM_ID_HUB_PAIRING                          (0x0200),
    LOCAL_PARAM_ID_WIFI_CONNECT                         (0x1000),
    LOCAL_PARAM_ID_WIFI_DISCONNECT                      (0x1001),
    LOCAL_PARAM_ID_WIFI_SCAN_START                      (0x1002),
    LOCAL_PARAM_ID_WIFI_SCAN_STOP                       (0x1003),
    LOCAL_PARAM_ID_WIFI_SSID                            (0x1010),
    LOCAL_PARAM_ID_WIFI_PASSWD                          (0x1011),
    LOCAL_PARAM_ID_WIFI_EVENT                           (0x1020),
    LOCAL_PARAM_ID_WIFI_SCAN_LIST                       (0x1021),
    LOCAL_PARAM_ID_WIFI_TIME_ZONE                       (0x1022),
    /**
     * Declaration order does not follow the IDs: 0x0110, 0x0100 and later entries come after the
     * 0x10xx group. Sorting by ordinal() or compareTo() therefore does not give ID order.
     */
    LOCAL_PARAM_ID_REGISTRATION_STATE                   (0x0110),
    LOCAL_PARAM_ID_HUB_UID                              (0x0100),
    LOCAL_PARAM_ID_HUB_TOKEN                            (0x0111),
    LOCAL_PARAM_ID_WS_METHOD                            (0x0102),
    LOCAL_PARAM_ID_WS_URL                               (0x0103),
    LOCAL_PARAM_ID_HEATER_TYPE                          (0x0104),
    LOCAL_PARAM_ID_NODE_URL                             (0x0105),
    LOCAL_PARAM_ID_NETWORK_STATUS                       (0x1030),
    LOCAL_PARAM_ID_NETWORK_STATUS_GET                   (0x1031);

    private int serialParam;

    SerialParams(int serialParam) {this.serialParam = serialParam;}

    /**
     * Every ID is at least 0x0100 and at most 0x1031, so each one needs two bytes to carry.
     */
    public int getSerialParam() {
        return this.serialParam;
    }
}
