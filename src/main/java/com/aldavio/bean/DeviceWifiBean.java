/*
 * Describes a Wi-Fi network seen by a device. It is built either from a raw byte record or from an
 * ssid, signal level and security mode number.
 */
package com.aldavio.bean;

import com.belvilor.app.R;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.utils.utils.ApplicationContext;

public class DeviceWifiBean {
    public String ssid;
    public int level;
    public String security;
    public int mode;
    /**
     * Private and set only through setPwd; no constructor fills it.
     */
    private String pwd;

    public DeviceWifiBean() {
    }

    /**
     * The record must be at least 132 bytes: ssid comes from 0-31, security text from 64-127 and
     * level from 128-131. mode stays 0 on this path.
     */
    public DeviceWifiBean(byte[] data) {
        this.ssid = MinovexIpcUtil.getStringFromBytes(MinovexIpcUtil.subByte(data, 0, 32));
       // 0-31 ssid  64-127 security  128-131 level
        this.level = MinovexIpcUtil.bytesToInt(MinovexIpcUtil.subByte(data, 128, 4), 0);
        this.security = MinovexIpcUtil.getStringFromBytes(MinovexIpcUtil.subByte(data, 64, 64));
        ESLog.e("---------- "+ssid + "    level = "+level);
    }

    public DeviceWifiBean(String ssid, int level, int mode) {
        this.ssid = ssid;
        this.level = level;
        this.mode = mode;
        // Mode 0 maps to the app's localized "none" string and 4 and 7 map to WPA names. Any other
        // mode leaves security null.
        switch (mode) {
            case 0:
                security = ApplicationContext.getApplicationContext().getResources().getString(R.string.none);
                break;
            case 4:
                security = "WPA-PSK";
                break;
            case 7:
                security = "WPA2-PSK";
                break;
        }
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    @Override
    public String toString() {
        return "DeviceWifiBean{" +
                "ssid='" + ssid + '\'' +
                ", level=" + level +
                ", security='" + security + '\'' +
                ", mode=" + mode +
                ", pwd='" + pwd + '\'' +
                '}';
    }
}
