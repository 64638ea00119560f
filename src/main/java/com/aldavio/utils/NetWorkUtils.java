/*
 * Singleton helper around the platform Wi‑Fi and connectivity services, plus a few static
 * SharedPreferences accessors. The single instance caches a WifiManager from the application
 * context. Its methods query local IPv4 addresses, hotspot state, the current network type and
 * nearby networks. Hotspot state is read and changed by looking up WifiManager methods by name
 * through reflection, and failures are logged and swallowed. Scan results are merged with the
 * saved network list to tag each entry with a security code. Each static setter and getter uses
 * one fixed preferences file, so the method chosen, not the caller, decides which store a key
 * lands in.
 */
package com.aldavio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.aldavio.bean.DeviceWifiBean;
import com.aldavio.utils.utils.ApplicationContext;
import com.aldavio.utils.utils.NetworkUtils;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NetWorkUtils {

    private static NetWorkUtils instance;

    private WifiManager wifiManager;
    private static final String CONFIGFILE = "cachevalue";
    private static final String DEVICEVERSION = "deviceVersion";
    /**
     * SSID prefix that isConnectModeNull checks together with the two constants below it.
     */
    private static final String ALDAVIO_DEVICE_WIFI = "KH_DV";
    private static final String ALDAVIO_DEVICE_WIFI_NEW = "KEHANBC_";
    private static final String ALDAVIO_DEVICE_WIFI_NOW = "CubeCam";

    public static final String ALDAVIO_DEVICE_WIFI_PEN = "MyAnyCam_";

    public static final String ALDAVIO_DEVICE_WIFI_ERD402 = "Combo_";

    public static final String ALDAVIO_DEVICE_WIFI_ESR302 = "8136s_";
    public static final String ALDAVIO_DEVICE_WIFI_ESR303 = "P551_";
    public static final String ALDAVIO_DEVICE_WIFI_ESR306 = "P550_";
    public static final String ALDAVIO_DEVICE_WIFI_ESR307 = "P520_";
    public static final String ALDAVIO_DEVICE_WIFI_C60N = "MIOTONE_";
    /**
     * Codes returned by getSecurity; getSecurityMap collapses them so that SECURITY_NONE yields 0
     * and every other code yields 7.
     */
    private static final int SECURITY_NONE = 0;
    private static final int SECURITY_WEP = 1;
    private static final int SECURITY_PSK = 2;
    private static final int SECURITY_EAP = 3;


    /**
     * Taken from the application context, so the cached manager is not tied to any Activity passed
     * to other methods.
     */
    private NetWorkUtils() {
        wifiManager = (WifiManager) ApplicationContext.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static NetWorkUtils getInstance() {
        if (instance == null) {
            synchronized (NetWorkUtils.class) {
                if (instance == null) {
                    instance = new NetWorkUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 获取热点网段前缀
     *
     * @return String
     */
    public String selectApIpIndex() {
        // Fallback prefix returned when no address outside the skipped range is found.
        String ipStr = "192.168.43.";
        ArrayList<String> list = getIpAddress();
        if (list.size() > 0) {
            for (String s : list) {
                if (!s.startsWith("10")) {
                    ipStr = s.substring(0, s.lastIndexOf(".") + 1);
                }
            }
        }
        return ipStr;
    }

    /**
     * 获取本地ip地址
     *
     * @return ArrayList<String>
     */
    private ArrayList<String> getIpAddress() {
        // Collects every non-loopback IPv4 address on all interfaces in enumeration order; an
        // exception part-way returns whatever was gathered so far, possibly an empty list.
        ArrayList<String> ips = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> enumerationNi =
                    NetworkInterface.getNetworkInterfaces();
            while (enumerationNi.hasMoreElements()) {
                NetworkInterface networkInterface = enumerationNi.nextElement();
                Enumeration<InetAddress> enumerationAddress = networkInterface.getInetAddresses();
                while (enumerationAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumerationAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        String iFaceAddress = inetAddress.getHostAddress();
                        ips.add(iFaceAddress);
                    }
                }
            }
        } catch (Exception e) {
            ESLog.e("获取本地ip地址失败");
        }
        return ips;
    }

    public boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                ApplicationContext.getApplicationContext()
                        .getSystemService(Activity.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // Counts as Wi‑Fi only when an active network exists, is available and has type Wi‑Fi;
            // mobile data or no network gives false.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return (networkInfo != null &&
                    networkInfo.isAvailable() &&
                    networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        }
    }

    /**
     * 获取热点状态， true  开启  false   关闭
     *
     * @return flag
     */
    public boolean isWifiApEnabled() {
        try {
            // Looked up by name at run time; if the method is missing or the call throws, the
            // catch blocks print the trace and the method reports false.
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            //调用wifi是否开启的方法，获取wifi状态
            return (Boolean) method.invoke(wifiManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void closeWifiAp(Context context) {

        // Uses its own WifiManager obtained from the given context rather than the cached field.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {
            return;
        }

        // Acts only while a hotspot is on: the current hotspot configuration is fetched and passed
        // back with false so the hotspot is switched off with its existing settings.
        if (isWifiApEnabled()) {
            try {
                Method getWifiApConfiguration = wifiManager.getClass().getMethod("getWifiApConfiguration");
                getWifiApConfiguration.setAccessible(true);
                WifiConfiguration config = (WifiConfiguration) getWifiApConfiguration.invoke(wifiManager);
                Method setWifiApEnabled = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,
                        boolean.class);
                setWifiApEnabled.invoke(wifiManager, config, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取当前ip地址
     *
     * @return String
     */
    public String getLocalIP() {
        // With Wi‑Fi switched off the result is an empty string, even if other interfaces have
        // addresses.
        if (!wifiManager.isWifiEnabled()) {
            return "";
        }
        ArrayList<String> list = getIpAddress();
        if (list.size() > 0) {
            for (String s : list) {
                // Unlike selectApIpIndex, this returns the first address not starting with "10",
                // and an empty string if there is none.
                if (!s.startsWith("10")) {
                    return s;
                }
            }
        }
        return "";
    }

    /**
     * True only when Wi‑Fi is on and the current SSID starts with one of the three device
     * prefixes; an empty or null SSID gives false before Wi‑Fi is checked.
     */
    public boolean isConnectModeNull() {
        String ssid = NetworkUtils.getCurrentSSID();
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        return isWifiEnabled() && (ssid.startsWith(NetWorkUtils.ALDAVIO_DEVICE_WIFI_NEW)

                || ssid.startsWith(NetWorkUtils.ALDAVIO_DEVICE_WIFI) ||
                ssid.startsWith(NetWorkUtils.ALDAVIO_DEVICE_WIFI_NOW));
    }

    private boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void setWifiApEnabled(Activity activity, boolean enabled, String ssid, String pwd) {
        // The permission request is asynchronous, so the rest of this call runs whether or not the
        // permission is granted.
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CHANGE_NETWORK_STATE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CHANGE_NETWORK_STATE}, 0);
        }
        // Station Wi‑Fi is switched off before a hotspot is turned on; turning the hotspot off
        // skips this step.
        if (enabled) {
            wifiManager.setWifiEnabled(false);
        }
        try {
            // Builds a WPA/WPA2 pre-shared-key profile with ssid as the network name and pwd as
            // the key, then passes it with the enabled flag to the hotspot method found by
            // reflection.
            WifiConfiguration configuration = new WifiConfiguration();
            configuration.SSID = ssid;
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedProtocols.clear();
            configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            configuration.preSharedKey = pwd;
            wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class).
                    invoke(wifiManager, configuration, enabled);
        } catch (Exception e) {
            ESLog.e("--------------- Exception == " + e);
            e.printStackTrace();
            // If enabling fails, station Wi‑Fi is switched back on, undoing the step taken above.
            if (enabled) {
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    public ArrayList<DeviceWifiBean> getWifiInfoLists() {

        // Wi‑Fi is forced on because scanning needs it.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        // The scan runs asynchronously and the results are read straight after, so the list
        // reflects the latest completed scan, which may predate this request.
        wifiManager.startScan();

        ArrayList<DeviceWifiBean> lists = new ArrayList<>();
        List<ScanResult> scanResults = wifiManager.getScanResults();

        HashMap<String, Integer> networks = getSecurityMap();

        Iterator iterator = scanResults.iterator();

        while (iterator.hasNext()) {
            ScanResult scanResult = (ScanResult) iterator.next();
            String ssid = scanResult.SSID;

            ESLog.e("---------- " + ssid + "  scanResult.level = " + scanResult.level);

            // Maps the RSSI in dBm to one of four bars, 0 to 3.
            int signalLevel = WifiManager.calculateSignalLevel(scanResult.level, 4);
            // 7 is used for networks not saved on the device; saved networks get 0 if open and 7
            // otherwise, as built by getSecurityMap.
            int security = 7;
            // Saved configurations hold the SSID wrapped in double quotes, so the scanned SSID is
            // quoted before lookup, e.g. Home becomes "Home".
            if (networks.get("\"" + ssid + "\"") != null)
                security = networks.get("\"" + ssid + "\"");
            DeviceWifiBean bean = new DeviceWifiBean(ssid, signalLevel, security);
            // The bean's security field is then set to the raw capabilities string of the scan
            // result.
            bean.security = scanResult.capabilities;

            lists.add(bean);
        }
        return lists;
    }

    private HashMap<String, Integer> getSecurityMap() {
        // When this is null the map stays empty and every scan entry keeps 7; if two saved entries
        // share an SSID, the later one in the list wins.
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        HashMap<String, Integer> networks = new HashMap<>();
        if (configuredNetworks != null) {
            for (WifiConfiguration config : configuredNetworks) {
                networks.put(config.SSID, getSecurity(config) == SECURITY_NONE ? 0 : 7);
            }
        }
        return networks;
    }

    private static int getSecurity(WifiConfiguration config) {
        // Checks run in priority order: WPA-PSK, then EAP or 802.1X, then a WEP key in slot 0,
        // otherwise open.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }


    /*true和false保存--放在同一个文件的方法*/
    public static final String SETTING = "Setting";
    /**
     * Separate preferences file for setreturnBoolean and getreturnBoolean, whose missing keys read
     * as true, unlike the Setting file.
     */
    public static final String RETURN = "return";
    /**
     * Preferences file read by getPermission, where missing keys read as false.
     */
    public static final String SD = "Permission";
    //判断是否为正在格式化sd卡
    public static boolean formattingsd = false;
    // 保存相关设置
    public static void setBoolean(Context preContext, String key, boolean value) {
        // commit writes synchronously on the calling thread and returns after the value is stored.
        preContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    // 获取相关设置
    public static boolean getBoolean(Context preContext, String key) {
        // Keys never written read as false.
        return preContext.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    // 保存相关设置
    public static void setreturnBoolean(Context preContext, String key, boolean value) {

        preContext.getSharedPreferences(RETURN, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    // 获取相关设置
    public static boolean getreturnBoolean(Context preContext, String key) {
        // Keys never written read as true in this file.
        return preContext.getSharedPreferences(RETURN, Context.MODE_PRIVATE).getBoolean(key, true);
    }


    /*String*/

    // 保存相关设置
    public static void setdeviceVersion(Context preContext, String value) {
        // One value under the fixed key deviceVersion in the cachevalue file, shared by all
        // devices, unlike the per-device keys in OnlineUpdate.
        preContext.getSharedPreferences(CONFIGFILE, Context.MODE_PRIVATE).edit().putString(DEVICEVERSION, value).commit();
    }

    // 获取相关设置
    public static String getdeviceVersion(Context preContext) {
        // An empty string means no version has been saved.
        return preContext.getSharedPreferences(CONFIGFILE, Context.MODE_PRIVATE).getString(DEVICEVERSION, "");
    }

    public static boolean getPermission(Context preContext, String key) {
        return preContext.getSharedPreferences(SD, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
