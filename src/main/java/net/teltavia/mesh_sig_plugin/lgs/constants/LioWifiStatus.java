/*
 * Names three Wi-Fi status codes, 0 to 2. Its 0 differs from the same-named
 * LIO_WIFI_STATUS_NOT_CONNECTED in NetworkStatusOpcodes, which is 4.
 */
package net.teltavia.mesh_sig_plugin.lgs.constants;

public enum LioWifiStatus {
    LIO_WIFI_STATUS_NOT_CONNECTED               (0),
    LIO_WIFI_STATUS_CONNECTED_VERIFIED          (1),
    LIO_WIFI_STATUS_CONNECTED_NOT_VERIFIED      (2);

    private int wifiStatus;

    LioWifiStatus(int wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

    public int getWifiStatus() {
        return this.wifiStatus;
    }
}
