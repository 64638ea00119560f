package com.minovex.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN, not the product: a Robolectric shadow of ESElian, whose native library (elian_shared,
 * the vendor's Wi-Fi setup by sound/packets) is not here. The stand-in camera hears what Start sends:
 * an IPC camera that is on no Wi-Fi joins the one named if it is the router it sees and the password is
 * the router's, and answers the P2P sessions waiting for it. Listed in robolectric.properties.
 */
@Implements(ESElian.class)
public class ShadowESElian {

    @Implementation
    protected static int Start(String ssid, String wfpsk, int flag) {
        StandInCamera camera = StandInCamera.get();
        if (camera.isIPC() && camera.wifi == null && ssid.equals(StandInCameraSettings.router())
                && wfpsk.equals(StandInCameraSettings.routerPassword())) {
            camera.joinWifi(ssid);
        }
        return 0;
    }

    @Implementation
    protected static int Stop() {
        return 0;
    }
}
