/*
 * Loads the elian_shared native library when the class is first used and exposes static native
 * Start and Stop calls.
 */
package com.minovex.lib;

public class ESElian {
    static {
        System.loadLibrary("elian_shared");
    }

    public ESElian() {
    }

    public native static int Start(String ssid, String wfpsk, int flag);

    public native static int Stop();
}
