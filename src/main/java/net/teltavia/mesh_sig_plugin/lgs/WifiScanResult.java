/*
 * Holds one network from a Wi-Fi scan, built by ParsingService.parseNetwork from the SSID, the
 * signal strength, the entry's index and the total count of entries.
 */
package net.teltavia.mesh_sig_plugin.lgs;

public class WifiScanResult {
    private String ssid;
    private int rssi;
    /**
     * Both come straight from signed frame bytes, so values above 127 arrive negative.
     */
    private int index;
    private int total;

    public WifiScanResult(String ssid, int rssi, int index, int total) {
        this.ssid = ssid;
        this.rssi = rssi;
        this.index = index;
        this.total = total;
    }

    public int getIndex() {
        return index;
    }

    public int getRssi() {
        return rssi;
    }

    public String getSsid() {
        return ssid;
    }

    public int getTotal() {
        return total;
    }
}
