/*
 * Builds and keeps a table of per-device connection objects, keyed by device name, from a
 * serialized list of maps, and relays their state changes to one optional listener. Entries are
 * created in the constructor. They are added or updated when a device is found on the current
 * WiFi, edited for custom ID or nickname with the change also written through LocalDevice, and
 * removed by deleteDevice. Native state events come in through DeviceStateCallbackHandle and go to
 * every entry, and each entry acts only on its own session handles. Lookups scan the table's
 * values and return a sentinel when no name matches.
 */
package com.aldavio.devicemanager;

import android.util.Log;

import com.aldavio.devicefactory.Device;
import com.aldavio.devicefactory.DeviceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Each entry gets this manager as its callback, so entry events reach the outer listener through
 * localDeviceObjectCallback.
 */
public class LocalDeviceManager implements LocalDeviceObject.LocalDeviceObjectCallback {


    /**
     * May stay null; every relay checks it first.
     */
    LocalDeviceManagerCallback localDeviceManagerCallback;
    /**
     * Keyed by deviceName. Hashtable rejects null keys, which is why null names are turned into ""
     * or skipped before a put.
     */
    private Hashtable<String, LocalDeviceObject> localDeviceList;

    /**
     * Each list element must be a HashMap whose "Type" value unboxes to int. Another element type
     * throws ClassCastException, and a missing "Type" fails on unboxing.
     */
    LocalDeviceManager(List serializableLocalList) {
        initLocalDeviceManager(serializableLocalList);
    }

    private void initLocalDeviceManager(List serializableLocalList) {
        localDeviceList = new Hashtable<>();

        for (Object object : serializableLocalList) {

            HashMap hashMap = (HashMap) object;

            int deviceType = (int) hashMap.get("Type");
            // The factory object is fetched first because the IPC check and the default IP, port
            // and order all come from it.
            Device deviceObject = DeviceFactory.getDeviceObject(deviceType);
            if (deviceObject.isIPC()) {
                //不添加IPC到LocalDevice传感器列表中
                continue;
            }

            String wifiName = (String) hashMap.get("WiFi");
            String deviceName = (String) hashMap.get("SSID");
            String deviceIP = (String) hashMap.get("IP");
            String nick = (String) hashMap.get("Nick");

            // Entries saved without a "customID" key get 0.
            int customID = 0;
            if (hashMap.containsKey("customID")) {
                customID = (int) hashMap.get("customID");
            }

            if (deviceName == null) {
                deviceName = "";
            }
            if (nick == null) {
                nick = "";
            }
            LocalDeviceObject localDeviceObject = new LocalDeviceObject();
            localDeviceObject.deviceName = deviceName;
            localDeviceObject.nick = nick;
            localDeviceObject.deviceType = deviceType;
            localDeviceObject.directConnectionIP = deviceObject.getDefaultIP();
            // When the stored WiFi equals the device's own name, LAN fields stay empty. For
            // example, WiFi "CamA" with SSID "CamA" gives LANWifiName "" and then LANIP "", so
            // initConnect can only pick the direct path.
            localDeviceObject.LANWifiName = wifiName.equals(localDeviceObject.deviceName) ? "" : wifiName;
            //WiFi为空，不设置LAN的IP
            localDeviceObject.LANIP = localDeviceObject.LANWifiName.length() <= 0 ? "" : deviceIP;
            localDeviceObject.port = deviceObject.getDefaultPort();
            localDeviceObject.deviceOrder = deviceObject.getDeviceDefaultOrder();
            localDeviceObject.localDeviceObjectCallback = this;
            localDeviceObject.customID = customID;
            // With a duplicate name in the input, the earlier object is detached and its sessions
            // are closed before put overwrites it, so its native sessions are not left open.
            LocalDeviceObject previousObject = localDeviceList.get(localDeviceObject.deviceName);
            if (previousObject != null) {
                previousObject.localDeviceObjectCallback = null;
                previousObject.destroyConnect();
            }
            // Connects before the put, using the current WiFi, and registers the object for
            // network change notifications.
            localDeviceObject.initConnect();
            localDeviceList.put(localDeviceObject.deviceName, localDeviceObject);
        }
    }

    /**
     * Sends the event to every entry, because only the object holding this handle reacts to it.
     */
    void DeviceStateCallbackHandle(int handle, int msg) {
        for (LocalDeviceObject localDeviceObject : localDeviceList.values()) {
            localDeviceObject.DeviceStateCallbackHandle(handle, msg);
        }
    }

    @Override
    public void localDeviceObjectCallback(String deviceName, int msg) {
        if (localDeviceManagerCallback != null) {
            localDeviceManagerCallback.localDeviceManagerCallback(deviceName, msg);
        }
    }

    /**
     * Unknown SSIDs are ignored. A known one is changed in memory and also in the LocalDevice
     * cache.
     */
    void updateDeviceList(String SSID, int customID) {
        if (localDeviceList.containsKey(SSID)) {
            LocalDeviceObject localDeviceObject = localDeviceList.get(SSID);
            localDeviceObject.customID = customID;

            //更新到缓存本地自定义id方案
            LocalDevice.updateDeviceCustomIDWithSSID(SSID, customID);
        }
    }

    /**
     * Runs when a device is found on the current WiFi, and does nothing without both a WiFi name
     * and an IP. A known device is updated only if the current WiFi is not the device's own
     * network and the WiFi or IP differs from what is stored. An unknown device is cached first
     * and then built and connected.
     */
    void updateDeviceList(String deviceName, String aID, int deviceType, String deviceIP) {
        String wifi = NetworkManager.getInstance().currentWifi;
        if (wifi == null || wifi.length() <= 0 || deviceIP == null || deviceIP.length() <= 0) {
            Log.e("Ycong", "----- Wifi[" + wifi + "]或IP[" + deviceIP + "]为空，请检查 -----");
            return;
        }

        //本地列表中已经有此设备，更新之
        if (deviceName != null && localDeviceList.containsKey(deviceName)) {
            //和现在连接的wifi相同的话，不更新
            if (!wifi.equals(deviceName)) {
                LocalDeviceObject localDeviceObject = localDeviceList.get(deviceName);

                //wifi或IP和原来的不相同，则更新
                if (!(wifi.equals(localDeviceObject.LANWifiName) && deviceIP.equals(localDeviceObject.LANIP))) {
                    localDeviceObject.LANWifiName = wifi;
                    localDeviceObject.LANIP = deviceIP;

                    // Only the IP and WiFi are passed with real values; the other arguments are 0
                    // or null.
                    LocalDevice.updateDeviceToListWithSSID(deviceName, 0, deviceIP, null, null, wifi, null);

                    // Reopens the LAN session with the new IP, closing any old one first.
                    localDeviceObject.resetLANConnect();
                }
            }
        } else {
            //设备名为空则不添加
            if (deviceName == null || deviceName.length() <= 0) {
                return;
            }


            //先加入本地缓存，再加入本地列表并初始化连接
            LocalDevice.addDeviceToListWithSSID(deviceName, deviceType, deviceIP, aID, DeviceFactory.getDeviceObject(deviceType).getDefaultPassword(), wifi);
            Device addDeviceObject = DeviceFactory.getDeviceObject(deviceType);
            LocalDeviceObject addLocalDeviceObject = new LocalDeviceObject();
            addLocalDeviceObject.deviceName = deviceName;
            addLocalDeviceObject.nick = "";
            addLocalDeviceObject.deviceType = deviceType;
            addLocalDeviceObject.directConnectionIP = addDeviceObject.getDefaultIP();
            addLocalDeviceObject.LANWifiName = wifi.equals(addLocalDeviceObject.deviceName) ? "" : wifi;
            // LANIP also stays empty when the found IP equals the default direct IP. For example,
            // if both are the same address, only the direct path is used and no LAN session is
            // opened.
            addLocalDeviceObject.LANIP = addLocalDeviceObject.LANWifiName.length() <= 0 || deviceIP.equals(addLocalDeviceObject.directConnectionIP) ? "" : deviceIP;
            addLocalDeviceObject.port = addDeviceObject.getDefaultPort();
            addLocalDeviceObject.deviceOrder = addDeviceObject.getDeviceDefaultOrder();
            addLocalDeviceObject.localDeviceObjectCallback = this;
            // customID is not set here, so a newly found device keeps the int default of 0.
            addLocalDeviceObject.initConnect();
            localDeviceList.put(addLocalDeviceObject.deviceName, addLocalDeviceObject);
        }
    }

    /**
     * Unknown names are ignored. The IP must be stored before checkHotSpotConnect, which reads
     * hotSpotIP.
     */
    void startHotSpotConnect(String deviceName, String hotspotIP) {

        if (localDeviceList.containsKey(deviceName)) {
            LocalDeviceObject localDeviceObject = localDeviceList.get(deviceName);
            localDeviceObject.hotSpotIP = hotspotIP;
            localDeviceObject.checkHotSpotConnect();
        }
    }

    /**
     * Clearing the callback before destroyConnect means no later event from this object reaches
     * the listener once it leaves the table.
     */
    void deleteDevice(String deviceName) {
        if (localDeviceList != null && localDeviceList.size() > 0 && localDeviceList.containsKey(deviceName)) {
            NetworkManager.getInstance().removeNetworkChangeNotification(deviceName);
            LocalDeviceObject localDeviceObject = localDeviceList.get(deviceName);
            localDeviceObject.localDeviceObjectCallback = null;
            localDeviceObject.destroyConnect();
            localDeviceList.remove(deviceName);
        }
    }

    /**
     * Returns the live table itself, not a copy, so callers' changes affect this manager.
     */
    Hashtable<String, LocalDeviceObject> getLocalDeviceList() {
        return localDeviceList;
    }

    /**
     * Returns -1 when no entry has this name.
     */
    int getDeviceType(String deviceName) {
        for (LocalDeviceObject localDeviceObject : localDeviceList.values()) {
            if (localDeviceObject.deviceName != null && localDeviceObject.deviceName.equals(deviceName)) {
                return localDeviceObject.deviceType;
            }
        }
        return -1;
    }

    /**
     * Returns 0 when any session is connected and 6 otherwise, the same codes used as msg values
     * for connect and disconnect; returns -1 for an unknown name.
     */
    public int getDeviceState(String deviceName) {
        for (LocalDeviceObject localDeviceObject : localDeviceList.values()) {
            if (localDeviceObject.deviceName != null && localDeviceObject.deviceName.equals(deviceName)) {
                return localDeviceObject.getIsConnected() ? 0 : 6;
            }
        }
        return -1;
    }

    /**
     * Returns 0 both for an unknown name and for a device with no open session.
     */
    public int getDeviceHandle(String deviceName) {
        for (LocalDeviceObject localDeviceObject : localDeviceList.values()) {
            if (localDeviceObject.deviceName != null && localDeviceObject.deviceName.equals(deviceName)) {
                return localDeviceObject.getDeviceHandle();
            }
        }
        return 0;
    }

    String getDeviceNick(String deviceName) {
        for (LocalDeviceObject localDeviceObject : localDeviceList.values()) {
            if (localDeviceObject.deviceName != null && localDeviceObject.deviceName.equals(deviceName)) {
                return localDeviceObject.nick;
            }
        }
        return "";
    }

    int getDeviceCustomID(String deviceName) {
        for (LocalDeviceObject localDeviceObject : localDeviceList.values()) {
            if (localDeviceObject.deviceName != null && localDeviceObject.deviceName.equals(deviceName)) {
                return localDeviceObject.customID;
            }
        }
        return -1;
    }

    /**
     * Collects distinct custom IDs, but only for device types whose factory object reports
     * hasCustomID. For example, entries with IDs 3, 3 and 5 give [3, 5], in the table's iteration
     * order.
     */
    int[] getDeviceCustomIDs() {
        ArrayList<Integer> tempCustomID = new ArrayList<>();
        for (LocalDeviceObject localDeviceObject : localDeviceList.values()) {
            if (DeviceFactory.getDeviceObject(localDeviceObject.deviceType).hasCustomID()) {
                if (tempCustomID.size() > 0) {
                    if (!isAdded(tempCustomID, localDeviceObject.customID)) {
                        tempCustomID.add(localDeviceObject.customID);
                    }
                } else {
                    tempCustomID.add(localDeviceObject.customID);
                }
            }
        }
        int[] customIDs = new int[tempCustomID.size()];
        for (int i = 0; i < tempCustomID.size(); i++) {
            customIDs[i] = tempCustomID.get(i);
        }
        return customIDs;
    }

    /**
     * Linear scan, which is fine for the small lists built above.
     */
    private boolean isAdded(ArrayList<Integer> temp, int customID) {
        for (int tempCustomID : temp) {
            if (tempCustomID == customID) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty alias is ignored. Otherwise the first matching entry is changed in memory
     * and in the LocalDevice cache.
     */
    void setDeviceNick(String deviceName, String alias) {
        if (alias == null || alias.length() <= 0)
            return;

        for (LocalDeviceObject localDeviceObject : localDeviceList.values()) {
            if (localDeviceObject.deviceName != null && localDeviceObject.deviceName.equals(deviceName)) {
                localDeviceObject.nick = alias;

                LocalDevice.updateDeviceToListWithSSID(deviceName, 0, null, null, null, null, alias);
                Log.e("Ycong", "----- 本地设备设置昵称成功[" + deviceName + "][" + alias + "] -----");
                break;
            }
        }
    }


    //查看是否已添加相同设备类型
    boolean hasAddedDeviceType(int type) {
        // Linear scan over all entries; an empty table gives false.
        for (LocalDeviceObject localDeviceObject : localDeviceList.values()) {
            if (localDeviceObject.deviceType == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the device name and the raw msg code forwarded by an entry.
     */
    public interface LocalDeviceManagerCallback {
        void localDeviceManagerCallback(String deviceName, int msg);
    }
}
