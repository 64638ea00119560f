/*
 * Keeps one device's connection over up to three native sessions: direct, LAN and phone hotspot.
 * Each session is tracked as a handle opened with MinoVexConnectIP plus a connected flag that only
 * the state callback sets. initConnect must run first: it resets all state, opens at most one
 * session based on the current WiFi, and registers for network changes. Later,
 * receiveNetworkChangeNotification opens or closes the direct and LAN sessions as the WiFi name
 * changes and drops the hotspot session when the access point is off. DeviceStateCallbackHandle
 * matches event handles to these sessions and forwards every matched event to the owner, and
 * destroyConnect closes whatever is open.
 */
package com.aldavio.devicemanager;

import android.util.Log;

import com.minovex.lib.MinovexLib;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.devicefactory.DeviceFactory;
import com.aldavio.utils.MinovexApUtil;
import com.aldavio.utils.NetWorkUtils;
import com.aldavio.utils.deviceparam.DeviceParamMSProduct;
import com.aldavio.utils.utils.DeviceOrder;
import com.aldavio.utils.utils.MinovexUtils;

/**
 * Registers with NetworkManager in initConnect, so WiFi changes reach
 * receiveNetworkChangeNotification.
 */
public class LocalDeviceObject implements NetworkManager.NetworkChangeNotification {
    public String deviceName;
    public int deviceType;
    public short port;
    public int customID;
    String nick;
    DeviceOrder deviceOrder;
    /**
     * Used only while the current WiFi name equals LANWifiName.
     */
    String LANIP;
    /**
     * Set by the manager just before checkHotSpotConnect is called.
     */
    String hotSpotIP;
    String LANWifiName;
    String directConnectionIP;
    LocalDeviceObjectCallback localDeviceObjectCallback;
    /**
     * The connected flags change only through DeviceStateCallbackHandle, or are cleared when a
     * session closes. An opened session stays unconnected until its msg 0 event arrives.
     */
    private boolean directConnected;
    private boolean lanConnected;
    private boolean hotSpotConnected;
    /**
     * One-shot flag set only when type 100 opens a direct session, and cleared on the first direct
     * connect event.
     */
    private boolean tryGetC90RealType;
    /**
     * Each handle is SESSION_ERROR while that path has no session.
     */
    private int directSession;
    private int lanSession;
    private int hotSpotSession;

    /**
     * Marks an absent session. It is also passed as the last argument of MinoVexConnectIP.
     */
    private static final int SESSION_ERROR = -1;

    /**
     * Clearing every field first lets a re-init start from a clean state. A direct session is
     * chosen when the current WiFi name equals deviceName; otherwise a LAN session is opened if on
     * LANWifiName with a LANIP. Registration happens even when no session opens, so later WiFi
     * changes can still connect.
     */
    void initConnect() {
        tryGetC90RealType = false;
        directConnected = false;
        lanConnected = false;
        hotSpotConnected = false;
        directSession = SESSION_ERROR;
        lanSession = SESSION_ERROR;
        hotSpotSession = SESSION_ERROR;

        String wifi = NetworkManager.getInstance().currentWifi;
        // A null WiFi becomes "" so that neither branch can match.
        wifi = wifi == null ? "" : wifi;

        //当前直接连接的设备名称，直连
        if (wifi.equals(deviceName) && directConnectionIP != null && directConnectionIP.length() > 0) {
            directSession = MinovexLib.GetInstance().MinoVexConnectIP(deviceType, directConnectionIP, port, MinovexUtils.getTimeZone(), SESSION_ERROR);

            Log.e("Ycong", "\"----- [" + deviceName + "][" + directSession + "}初始化设备，直连连接 -----\"");

            //C90需要等连上设备取得DID后再更新真实类型
            if (deviceType == 100) {
                tryGetC90RealType = true;
            }

        }
        //wifi不为空，局域网连接
        else if (wifi.length() > 0 && LANIP != null && LANIP.length() > 0 && wifi.equals(LANWifiName)) {
            lanSession = MinovexLib.GetInstance().MinoVexConnectIP(deviceType, LANIP, port, MinovexUtils.getTimeZone(), SESSION_ERROR);

            Log.e("Ycong", "\"----- [" + deviceName + "][" + lanSession + "]初始化设备，局域网连接 -----\"");
        }

        NetworkManager.getInstance().addNetworkChangeNotification(deviceName, this);
    }

    //局域网IP或wifi更新后，重新建立局域网连接
    void resetLANConnect() {
        //原来无局域网连接，现在有局域网连接，连接上
        if (lanSession == SESSION_ERROR) {
            if (LANIP != null && LANIP.length() > 0) {
                lanSession = MinovexLib.GetInstance().MinoVexConnectIP(deviceType, LANIP, port, MinovexUtils.getTimeZone(), SESSION_ERROR);

                Log.e("Ycong", "\"----- [" + deviceName + "][" + lanSession + "]无局域网连接handle，搜索出来，连接 -----\"");
            }
        } else {
            //原来有局域网连接，断开重新连接
            MinovexLib.GetInstance().MinoVexDisconnect(lanSession);
            lanSession = SESSION_ERROR;
            // The new session counts as unconnected until its own connect event arrives.
            lanConnected = false;

            Log.e("Ycong", "\"----- [" + deviceName + "]局域网连接handle在，搜索出来，断开旧连接 -----\"");

            if (LANIP != null && LANIP.length() > 0) {
                lanSession = MinovexLib.GetInstance().MinoVexConnectIP(deviceType, LANIP, port, MinovexUtils.getTimeZone(), SESSION_ERROR);

                Log.e("Ycong", "\"----- [" + deviceName + "][" + lanSession + "]无局域网连接handle，搜索出来，连接 -----\"");
            }
        }
    }

    public void checkHotSpotConnect() {
        // An existing hotspot session is always closed before a new one opens, so repeated calls
        // keep at most one.
        if (hotSpotSession != SESSION_ERROR) {
            MinovexLib.GetInstance().MinoVexDisconnect(hotSpotSession);
            hotSpotSession = SESSION_ERROR;
            hotSpotConnected = false;

            Log.e("Ycong", "\"----- [" + deviceName + "]手机热点连接handle在，断开旧连接 -----\"");
        }

        hotSpotSession = MinovexLib.GetInstance().MinoVexConnectIP(deviceType, hotSpotIP, port, MinovexUtils.getTimeZone(), SESSION_ERROR);

        // Records this device as the hotspot device. destroyConnect and the AP-off path in
        // receiveNetworkChangeNotification clear it again.
        DeviceManager.getInstance().hotSpotName = deviceName;

        Log.e("Ycong", "\"----- [" + deviceName + "][" + hotSpotSession + "]手机热点连接handle，连接 -----\"");
    }

    /**
     * Each closed handle is reset to SESSION_ERROR, so a second call does nothing. Unregistering
     * from network notifications is left to the manager's deleteDevice.
     */
    public void destroyConnect() {
        if (directSession != SESSION_ERROR) {
            MinovexLib.GetInstance().MinoVexDisconnect(directSession);
            directSession = SESSION_ERROR;
            directConnected = false;

            Log.e("Ycong", "\"----- 删除设备[" + deviceName + "]直连断开 -----\"");
        }
        if (lanSession != SESSION_ERROR) {
            MinovexLib.GetInstance().MinoVexDisconnect(lanSession);
            lanSession = SESSION_ERROR;
            lanConnected = false;

            Log.e("Ycong", "\"----- 删除设备[" + deviceName + "]局域网连接断开 -----\"");
        }
        if (hotSpotSession != SESSION_ERROR) {
            DeviceManager.getInstance().hotSpotName = "";
            MinovexLib.GetInstance().MinoVexDisconnect(hotSpotSession);
            hotSpotSession = SESSION_ERROR;
            hotSpotConnected = false;

            Log.e("Ycong", "\"----- 删除设备[" + deviceName + "]直连断开 -----\"");
        }
    }

    public boolean getIsConnected() {
        //任一连接方式连上即为已连接
        return directConnected || lanConnected || hotSpotConnected;
    }

    /**
     * Priority is direct, then LAN, then hotspot, and 0 when none is open. For example, direct -1
     * and LAN 7 give 7.
     */
    public int getDeviceHandle() {
        if (directSession != SESSION_ERROR) {
            return directSession;
        } else if (lanSession != SESSION_ERROR) {
            return lanSession;
        } else if (hotSpotSession != SESSION_ERROR) {
            return hotSpotSession;
        } else {
            return 0;
        }
    }


    public void DeviceStateCallbackHandle(final int handle, int msg) {
        // The manager broadcasts every event, so handles owned by other devices are dropped here.
        // Because of this check, each final else branch below must be the hotspot session.
        if (directSession != handle && lanSession != handle && hotSpotSession != handle) {
            return;
        }

        if (msg == 0) {
            if (directSession == handle) {
                directConnected = true;

                Log.e("Ycong", "\"----- DeviceStateCallbackHandle[" + deviceName + "]直连连上 -----\"");

                //C90需要等连上设备取得DID后再更新真实类型
                if (tryGetC90RealType) {
                    // Cleared before the thread starts, so the type update is tried only once per
                    // initConnect.
                    tryGetC90RealType = false;

                    // The parameter read and the list updates run on a new thread, away from the
                    // callback.
                    new Thread(() -> {
                        byte[] value = new byte[20];
                        //取得DID后按类型101更新设备
                        int result = MinovexLib.GetInstance().MinoVexGetParam(handle, 29, value, 20);
                        if (result == 0) {
                            String sID = MinovexApUtil.getStringFromBytes(value);
                            if (sID != null && sID.length() > 0) {
                                Log.e("Ycong", "\"----- DeviceStateCallbackHandle[" + deviceName + "]更新设备类型DID[" + sID + "] -----\"");

                                // Rewrites both the cache and the manager's entry with type 101
                                // and the ID that was read.
                                LocalDevice.updateDeviceToListWithSSID(deviceName, 101, null, sID, DeviceFactory.getDeviceObject(101).getDefaultPassword(), null, null);
                                DeviceManager.getInstance().updateDeviceList(deviceName, sID, 101, null, null, false, true);
                            }
                        }
                    }).start();
                } else if (deviceType == 800) {

                    // For type 800, the product name is fetched only when none is cached under
                    // this name.
                    String product = DeviceManager.getDeviceProductWithDeviceName(deviceName);
                    if (product == null || product.length() == 0) {

                        // hSock is set to this handle first because getDeviceParam is then called
                        // with no handle argument.
                        BaseActivity.hSock = handle;
                        DeviceParamMSProduct product1 = DeviceParamMSProduct.Companion.getDeviceParam();

                        if (product1 != null) {
                            DeviceManager.putDeviceProductWithDeviceName(deviceName, product1.getProductName());
                        }
                    }
                }
            } else if (lanSession == handle) {
                lanConnected = true;

                Log.e("Ycong", "\"----- DeviceStateCallbackHandle[" + deviceName + "]局域网连上 -----\"");
            } else {
                hotSpotConnected = true;

                Log.e("Ycong", "\"----- DeviceStateCallbackHandle[" + deviceName + "]手机热点连上 -----\"");
            }
        } else if (msg == 6) {
            if (directSession == handle) {
                directConnected = false;

                Log.e("Ycong", "\"----- DeviceStateCallbackHandle[" + deviceName + "]直连断开 -----\"");
            } else if (lanSession == handle) {
                lanConnected = false;

                Log.e("Ycong", "\"----- DeviceStateCallbackHandle[" + deviceName + "]局域网断开 -----\"");
            } else {
                hotSpotConnected = false;

                Log.e("Ycong", "\"----- DeviceStateCallbackHandle[" + deviceName + "]手机热点断开 -----\"");
            }
        } else if (msg == 4) {
            if (directSession == handle) {
                directConnected = false;

                Log.e("Ycong", "\"----- DeviceStateCallbackHandle[" + deviceName + "]网络错误，设备未连接 -----\"");
            } else if (lanSession == handle) {
                lanConnected = false;

                Log.e("Ycong", "\"----- DeviceStateCallbackHandle[" + deviceName + "]网络错误，设备未连接 -----\"");
            } else {
                hotSpotConnected = false;

                Log.e("Ycong", "\"----- DeviceStateCallbackHandle[" + deviceName + "]网络错误，设备未连接 -----\"");
            }
        }

        // Every event for an owned handle is forwarded, including msg codes other than 0, 6 and 4,
        // which change no flag.
        if (localDeviceObjectCallback != null) {
            localDeviceObjectCallback.localDeviceObjectCallback(deviceName, msg);
        }
    }

    /**
     * msg is the new WiFi name. For example, a switch from "CamA" (the device name) to "Home" (the
     * LANWifiName) closes the direct session and reports 6, then opens LAN with SESSION_ERROR as
     * the last argument. If a direct session opened in this same call, its handle is passed to the
     * LAN connect instead.
     */
    @Override
    public void receiveNetworkChangeNotification(String msg) {
        //直连的结果也作为之后局域网连接的最后一个参数
        Integer session = SESSION_ERROR;
        //原来无直连，现在有直连，连接上
        if (directSession == SESSION_ERROR) {
            if (msg.equals(deviceName)) {
                //再来判断有没有IP
                if (directConnectionIP != null && directConnectionIP.length() > 0) {
                    session = MinovexLib.GetInstance().MinoVexConnectIP(deviceType, directConnectionIP, port, MinovexUtils.getTimeZone(), session);
                    directSession = session;

                    Log.e("Ycong", "\"----- [" + deviceName + "][" + directSession + "]无直连handle，WiFi匹配，直连连接 -----\"");
                }
            }
        } else if (!msg.equals(deviceName)) {
            //原来有直连，现在没有直连，断开连接
            MinovexLib.GetInstance().MinoVexDisconnect(directSession);
            int preSession = directSession;
            directSession = SESSION_ERROR;
            directConnected = false;

            if (localDeviceObjectCallback != null) {
                // A drop caused by the WiFi change is reported as 6 right away, since the
                // connected flag is cleared here and no native disconnect event is waited for.
                localDeviceObjectCallback.localDeviceObjectCallback(deviceName, 6);
            }

            Log.e("Ycong", "\"----- [" + deviceName + "]直连handle在，WiFi掉了，直连断开[" + preSession + "] -----\"");
        }

        //原来无局域网连接，现在有局域网连接，连接上
        if (lanSession == SESSION_ERROR) {
            if (msg != null && msg.length() > 0) {
                if (LANIP != null && LANIP.length() > 0 && msg.equals(LANWifiName)) {
                    lanSession = MinovexLib.GetInstance().MinoVexConnectIP(deviceType, LANIP, port, MinovexUtils.getTimeZone(), session);

                    Log.e("Ycong", "\"----- [" + deviceName + "][" + lanSession + "]无局域网连接handle，WiFi匹配，局域网连接 -----\"");
                }
            }
        } else if (!msg.equals(LANWifiName)) {
            //原来有局域网连接，现在没有局域网连接，断开连接
            MinovexLib.GetInstance().MinoVexDisconnect(lanSession);
            int preSession = lanSession;
            lanSession = SESSION_ERROR;
            lanConnected = false;

            if (localDeviceObjectCallback != null) {
                localDeviceObjectCallback.localDeviceObjectCallback(deviceName, 6);
            }

            Log.e("Ycong", "\"----- [" + deviceName + "]局域网连接handle在，WiFi掉了，局域网断开[" + preSession + "] -----\"");
        }

        //原来有手机热点连接，现在关掉了，断开连接
        if (hotSpotSession != SESSION_ERROR && !NetWorkUtils.getInstance().isWifiApEnabled()) {
            DeviceManager.getInstance().hotSpotName = "";
            MinovexLib.GetInstance().MinoVexDisconnect(hotSpotSession);
            int preSession = hotSpotSession;
            hotSpotSession = SESSION_ERROR;
            hotSpotConnected = false;

            if (localDeviceObjectCallback != null) {
                localDeviceObjectCallback.localDeviceObjectCallback(deviceName, 6);
            }

            Log.e("Ycong", "\"----- [" + deviceName + "]手机热点连接handle在，热点关了，手机热点连接断开[" + preSession + "] -----\"");
        }
    }

    /**
     * Implemented by the manager, which relays the device name and msg code.
     */
    public interface LocalDeviceObjectCallback {
        void localDeviceObjectCallback(String deviceName, int msg);
    }
}
