package com.belvilor.phone;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.aldavio.utils.NetWorkUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * TEST HOST, not the product: the phone's network interfaces. Under Robolectric, NetWorkUtils would list
 * the host machine's interfaces (java.net.NetworkInterface); a phone has the one address its Wi-Fi gave it
 * ({@link com.minovex.lib.StandInPhone#joinWifi}). Only that listing is replaced; NetWorkUtils' own rules on
 * it (Wi-Fi on, no 10.x address) stay. Listed in robolectric.properties.
 */
@Implements(NetWorkUtils.class)
public class ShadowNetWorkUtils {

    @Implementation
    protected ArrayList<String> getIpAddress() {
        ArrayList<String> ips = new ArrayList<>();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();
        if (ip != 0) {
            ips.add((ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24));
        }
        return ips;
    }
}
