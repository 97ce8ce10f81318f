/*
 * Wraps a WifiManager to turn Wi-Fi off, and offers static checks of whether a Wi-Fi network is
 * connected and of the current network's SSID.
 */
package com.welbezo.android_live.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiAutoConnectManager {
    private WifiManager wifiManager;

    public WifiAutoConnectManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    // 关闭wifi
    public void closeWifi() {
        // Only asks to disable when enabled, so calling it with Wi-Fi already off does nothing.
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    // wifi 是否已连接
    public static boolean isWiFiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // No Wi-Fi network info counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * 当前wifi的SSID，与 WifiInfo 给出的一致（带引号）
     */
    public static String getWifiSSID(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getSSID();
    }
}
