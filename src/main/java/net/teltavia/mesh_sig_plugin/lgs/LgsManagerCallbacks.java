/*
 * Declares the listener for decoded device events: each Wi-Fi scan result as it arrives, network
 * status changes and Wi-Fi state changes.
 */
package net.teltavia.mesh_sig_plugin.lgs;

import net.teltavia.mesh_sig_plugin.lgs.constants.NetworkStatusOpcodes;
import net.teltavia.mesh_sig_plugin.lgs.constants.WifiEventOpcodes;

public interface LgsManagerCallbacks {
    void onWifiScanResult(WifiScanResult wifiScanResult);
    void onNetworkStatusChanged(NetworkStatusOpcodes networkStatus);
    void onWifiStateChanged(WifiEventOpcodes wifiState);
}
