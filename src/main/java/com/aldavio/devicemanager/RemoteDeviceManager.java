/*
 * Keeps one remote-connection object per device name, built from a saved device list and kept in
 * step with devices found later. Each RemoteDeviceObject opens its own session when created.
 * Library state events arrive through DeviceStateCallbackHandle and are offered to every object;
 * each object ignores sessions that are not its own and reports back through
 * RemoteDeviceObjectCallback, which this class forwards to its optional listener. Changes of ID,
 * password or nick are also written to LocalDevice so the stored list stays in step.
 */
package com.aldavio.devicemanager;

import android.util.Log;

import com.aldavio.devicefactory.Device;
import com.aldavio.devicefactory.DeviceFactory;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class RemoteDeviceManager implements RemoteDeviceObject.RemoteDeviceObjectCallback {
    public interface RemoteDeviceManagerCallback {
        void RemoteDeviceManagerCallback(String deviceName, int code);
    }

    /**
     * Keyed by device name. Each value owns a session that is closed with destoryConnect before
     * the value is dropped.
     */
    private Hashtable<String, RemoteDeviceObject> remoteDeviceList;
    /**
     * Optional and assigned after construction, so state changes reported before it is set are not
     * forwarded.
     */
    public RemoteDeviceManagerCallback remoteDeviceManagerCallback;

    public RemoteDeviceManager(List hashmaplist) {
        initRemoteDeviceManager(hashmaplist);
    }

    /**
     * Each map must hold an int under "Type". The string fields may be absent and become empty
     * strings. An entry is skipped unless its type's Device reports isIPC or the type is 101.
     */
    private void initRemoteDeviceManager(List hashmaplist) {
        remoteDeviceList = new Hashtable<>();

        for (HashMap hashmap : (List<HashMap>) hashmaplist) {
            int type = (int) hashmap.get("Type");
            Device dev = DeviceFactory.getDeviceObject(type);
            if (!dev.isIPC() && type != 101) {
                continue;
            }

            String devicename = (String) hashmap.get("SSID");
            String deviceID = (String) hashmap.get("DID");
            String nick = (String) hashmap.get("Nick");
            String password = (String) hashmap.get("Password");
            String wifiName = (String) hashmap.get("WiFi");

            RemoteDeviceObject deviceItem = new RemoteDeviceObject();
            deviceItem.deviceName = devicename != null ? devicename : "";
            deviceItem.deviceID = deviceID != null ? deviceID : "";
            deviceItem.password = password != null ? password : "";
            deviceItem.nick = nick != null ? nick : "";
            deviceItem.deviceType = type;
            deviceItem.wifiName = wifiName != null ? wifiName : "";
            deviceItem.deviceOrder = dev.getDeviceDefaultOrder();
            deviceItem.remoteDeviceObjectCallback = this;
            //初始化远程连接
            deviceItem.initConnect();

            // The table is keyed by SSID, so a later entry with the same name replaces the earlier
            // one in the table, and the earlier one's connection is closed.
            RemoteDeviceObject previous = remoteDeviceList.put(deviceItem.deviceName, deviceItem);
            if (previous != null) {
                previous.remoteDeviceObjectCallback = null;
                previous.destoryConnect();
            }
        }


    }

    /**
     * Broadcasts one library event to every device. Only the object whose session matches acts on
     * it, so a session number unknown to all objects is silently dropped.
     */
    public void DeviceStateCallbackHandle(int session, int msg) {
        for (RemoteDeviceObject item : remoteDeviceList.values()) {
            item.DeviceStateCallbackHandle(session, msg);
        }
    }

    @Override
    public void RemoteDeviceObjectCallback(String deviceName, int code) {
        if (remoteDeviceManagerCallback != null) {
            remoteDeviceManagerCallback.RemoteDeviceManagerCallback(deviceName, code);
        }
    }

    /**
     * Adds a newly found device or refreshes a known one. A null or empty password is replaced by
     * the type's default before comparing, so a device saved with the default is not seen as
     * changed. Example: a known device with ID "A" and password "p" is rediscovered with ID "A"
     * and no password, and the type's default is "p"; nothing is written, and only
     * checkRemoteConnect runs.
     */
    public void updateDeviceList(String deviceName, String deviceID, int type, String ip, String password) {
        String wifiName = NetworkManager.getInstance().currentWifi;
        Device dev = DeviceFactory.getDeviceObject(type);
        if (password == null || password.length() <= 0) {
            password = dev.getDefaultPassword();
        }

        if (remoteDeviceList.containsKey(deviceName)) {
            RemoteDeviceObject device = remoteDeviceList.get(deviceName);
            if (device.deviceID == null)
                device.deviceID = "";
            if (device.password == null)
                device.password = "";
            // Nulls were turned into empty strings just above, so equals cannot throw. A mismatch
            // in either the ID or the password replaces both, in memory and in LocalDevice.
            if (!device.deviceID.equals(deviceID) || !device.password.equals(password)) {
                device.deviceID = deviceID;
                device.password = password;

                LocalDevice.updateDeviceToListWithSSID(deviceName, type, null, deviceID, password, null, null);
            }

            // Opens a new session only if the object holds none, for example after an ID or
            // password failure cleared it. Until then, an updated ID or password is not used by
            // the live session.
            device.checkRemoteConnect();
        } else {
            // Only IPC types are stored in LocalDevice here, but every type gets a remote object.
            if (dev.isIPC()) {
                LocalDevice.addDeviceToListWithSSID(deviceName, type, ip, deviceID, password, wifiName);
            }

            RemoteDeviceObject deviceItem = new RemoteDeviceObject();
            deviceItem.deviceName = deviceName;
            deviceItem.deviceID = deviceID;
            deviceItem.password = password;
            deviceItem.nick = "";
            deviceItem.deviceType = type;
            deviceItem.wifiName = wifiName;
            deviceItem.deviceOrder = dev.getDeviceDefaultOrder();
            deviceItem.remoteDeviceObjectCallback = this;
            deviceItem.initConnect();

            remoteDeviceList.put(deviceItem.deviceName, deviceItem);
        }
    }

    /**
     * Clears the callback before disconnecting, so the removed device reports nothing further. An
     * unknown name does nothing.
     */
    public void deleteDevice(String deviceName) {
        if (remoteDeviceList != null && remoteDeviceList.size() > 0) {
            if (remoteDeviceList.containsKey(deviceName)) {
                RemoteDeviceObject device = remoteDeviceList.get(deviceName);
                device.remoteDeviceObjectCallback = null;
                device.destoryConnect();
                remoteDeviceList.remove(deviceName);
            }
        }
    }

    /**
     * Returns the live table itself, so callers see later changes and can alter the manager's
     * state.
     */
    public Hashtable<String, RemoteDeviceObject> getRemoteDeviceList() {
        return remoteDeviceList;
    }

    /**
     * Scans the values by name even though the table is keyed by name. Returns -1 when the name is
     * absent.
     */
    public int getDeviceType(String deviceName) {
        for (RemoteDeviceObject item : remoteDeviceList.values()) {
            if (item.deviceName != null && item.deviceName.equals(deviceName)) {
                return item.deviceType;
            }
        }
        return -1;
    }

    /**
     * Returns 0 when connected and 6 while connecting, checked in that order. Otherwise it returns
     * the object's last connectState. An unknown name gives -1.
     */
    public int getDeviceState(String deviceName) {
        for (RemoteDeviceObject item : remoteDeviceList.values()) {
            if (item.deviceName != null && item.deviceName.equals(deviceName)) {
                if (item.getIsConnected()) {
                    return 0;
                } else if (item.getIsConnecting()) {
                    return 6;
                } else {
                    return item.connectState;
                }
            }
        }
        return -1;
    }

    /**
     * Returns 0 both for an unknown name and for a device with no open session.
     */
    public int getDeviceHandle(String deviceName) {
        for (RemoteDeviceObject item : remoteDeviceList.values()) {
            if (item.deviceName != null && item.deviceName.equals(deviceName)) {
                return item.getDeviceHandle();
            }
        }
        return 0;
    }


    public String getDeviceNick(String deviceName) {
        for (RemoteDeviceObject item : remoteDeviceList.values()) {
            if (item.deviceName != null && item.deviceName.equals(deviceName)) {
                return item.nick;
            }
        }
        return "";
    }

    /**
     * A null or empty nick is ignored, and an unknown name changes nothing. Otherwise the first
     * match is updated in memory and in LocalDevice.
     */
    public void setDeviceNick(String deviceName, String nick) {
        if (nick != null && nick.length() > 0) {
            for (RemoteDeviceObject item : remoteDeviceList.values()) {
                if (item.deviceName != null && item.deviceName.equals(deviceName)) {
                    item.nick = nick;
                    LocalDevice.updateDeviceToListWithSSID(deviceName, 0, null, null, null, null, nick);
                    Log.e("Ycong", "----- 远程设备设置昵称成功[" + deviceName + "][" + nick + "] -----");
                    break;
                }
            }
        }
    }

    /**
     * Changes only the stored password. The open session keeps the password it was created with
     * until it is reopened.
     */
    public void setDevicePassword(String deviceName, String password) {
        if (password != null && password.length() > 0) {
            for (RemoteDeviceObject item : remoteDeviceList.values()) {
                if (item.deviceName != null && item.deviceName.equals(deviceName)) {
                    item.password = password;
                    LocalDevice.updateDeviceToListWithSSID(deviceName, 0, null, null, password, null, null);
                    Log.e("Ycong", "----- 远程设备修改密码成功[" + deviceName + "] -----");
                    break;
                }
            }
        }
    }

    /**
     * True if any remote object has this type, whether it is connected or not.
     */
    public boolean hasAddedDeviceType(int type) {
        for (RemoteDeviceObject item : remoteDeviceList.values()) {
            if (item.deviceType == type) {
                return true;
            }
        }
        return false;
    }
}
