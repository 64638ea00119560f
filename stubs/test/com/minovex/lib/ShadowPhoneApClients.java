package com.minovex.lib;

import com.aldavio.utils.ApConnectClass;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * TEST HOST, not the product: the phone's ARP table (/proc/net/arp), which ApConnectClass reads for
 * the devices on the phone's own hotspot. Under Robolectric that file is the host machine's; the
 * phone's hotspot cannot be switched on here (Android's WifiManager has no setWifiApEnabled), so no
 * device is ever on it and the table lists none.
 */
@Implements(ApConnectClass.class)
public class ShadowPhoneApClients {

    @Implementation
    protected ArrayList<String> getConnectedIP() {
        return new ArrayList<>();
    }
}
