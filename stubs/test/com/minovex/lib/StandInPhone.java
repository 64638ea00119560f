package com.minovex.lib;

import android.content.Context;
import android.net.InetAddresses;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * TEST HOST, not the product: the phone's side of the stand-in camera. Under Robolectric the phone
 * has no Wi-Fi; this puts it on one (Android's WifiManager then reports that SSID, Wi-Fi enabled, and the
 * phone's address on it, 192.168.1.2).
 */
public class StandInPhone {

    /** The C90 camera's Wi-Fi that the start puts the phone on unless told another. */
    public static final String CAMERA_WIFI = "CubeCam_ABC123";

    public static void joinWifi(String ssid) {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // the address the Wi-Fi's DHCP gave the phone (what its network interface shows)
        shadowOf(info).setInetAddress(InetAddresses.parseNumericAddress("192.168.1.2"));
        shadowOf(wifiManager).setConnectionInfo(info);
    }
}
