/*
 * Reads the Wi-Fi MAC address through WifiManager, turning a missing service, connection info or
 * address into an empty string.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Device identifiers.
 */
public class DeviceUtil {

    /**
     * The Wi-Fi MAC address as the system reports it, "" when it cannot be read.
     */
    public static String getMacAddress(Context context) {
        try {
            // WifiManager is taken from the application context, not from the caller's context.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
