package com.aldavio.devicemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * Registered by MainActivity and AddDeviceActivity for Wi-Fi state, network state and
 * connectivity changes. Each change hands the name of the Wi-Fi the phone is on now to
 * NetworkManager, read as MainActivity reads it at start: without the quotes Android wraps around
 * it, or "" when Wi-Fi is off.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String wifiName = "";
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            wifiName = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        }
        NetworkManager.getInstance().networkStateChange(wifiName);
    }
}
