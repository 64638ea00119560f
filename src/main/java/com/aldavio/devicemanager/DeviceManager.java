/*
 * Combines the local and remote device managers into one device registry. Construction loads the
 * stored rows once and gives the same list to both managers. Each state change from MinovexLib
 * goes to both managers, and each manager's callback reaches one deviceManagerCallback with a flag
 * naming its side. Queries and edits are routed by a remote flag or by device type, and
 * getDeviceList merges both sides into maps keyed by device name. Static helpers keep per-device
 * product strings and ERD520/ERD510 presence flags in SharedPreferences.
 */
package com.aldavio.devicemanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.lib.MinovexLib;
import com.aldavio.application.MyApplication;
import com.aldavio.devicefactory.DeviceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that joins the local and remote device managers. It forwards MinovexLib device states to
 * both and relays their callbacks with a remote flag.
 */
public class DeviceManager implements LocalDeviceManager.LocalDeviceManagerCallback, RemoteDeviceManager.RemoteDeviceManagerCallback, MinovexLib.OnPreviewDeviceStateListener {
    private LocalDeviceManager localDeviceManager;

    private RemoteDeviceManager remoteDeviceManager;

    /**
     * A single listener; each relay checks it for null, so events that arrive while it is unset
     * are dropped.
     */
    public DeviceManagerCallback deviceManagerCallback;

    /**
     * The SharedPreferences file holding product strings by device name, plus the two presence
     * flags below.
     */
    private static final String DEVICE_PRODUCT = "DeviceProduct";

    private static final String KEY_HAS_ERD520 = "KEY_HASERD520DEVICE";

    private static final String KEY_HAS_ERD510 = "KEY_HASERD510DEVICE";

    private static DeviceManager instance;
    /**
     * The first call builds both managers from the database and registers as the MinovexLib state
     * listener.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building an instance.
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();

                }
            }
        }

        return instance;
    }

    private DeviceManager() {
        MinovexLib.GetInstance().setPreviewDeviceStateListener(this);

        List deviceList = LocalDevice.getAllLocalDevice();
        // Records whether any device was stored at construction time; nothing in this class
        // updates it later.
        empty = (deviceList.size() > 0) ? false : true;
        hotSpotName = "";

        // Both managers start from the same list object of row maps.
        localDeviceManager = new LocalDeviceManager(deviceList);
        localDeviceManager.localDeviceManagerCallback = this;

        remoteDeviceManager = new RemoteDeviceManager(deviceList);
        remoteDeviceManager.remoteDeviceManagerCallback = this;
    }


    @Override
    public void OnDeviceState(int handle, int status) {
        // Every handle and state pair goes to both managers, local first.
        localDeviceManager.DeviceStateCallbackHandle(handle, status);
        remoteDeviceManager.DeviceStateCallbackHandle(handle, status);
    }

    @Override
    public void localDeviceManagerCallback(String ssid, int _handleState) {
        if (deviceManagerCallback != null) {
            deviceManagerCallback.DeviceManagerStateCallback(ssid, false, _handleState);
        }
    }

    @Override
    public void RemoteDeviceManagerCallback(String ssid, int _handleState) {
        if (deviceManagerCallback != null) {
            deviceManagerCallback.DeviceManagerStateCallback(ssid, true, _handleState);
        }
    }


    /**
     * This overload only changes the stored custom ID on the local side.
     */
    public void updateDeviceList(String ssid, int customid){
        localDeviceManager.updateDeviceList(ssid, customid);
    }

    public void updateDeviceList(String ssid, String did, int type, String ip, String password, boolean copyList, Boolean remote) {
        // copyList only fires a list-change notification, and it does so before the device is
        // updated.
        if (copyList) {
            if (deviceManagerCallback != null) {
                deviceManagerCallback.DeviceManagerListChangeCallback();
            }
        }

        // Remote wins when it is requested or when DeviceFactory reports an IPC type. Otherwise
        // the device is added locally, and type 101 is added on the remote side as well, so it
        // appears on both sides.
        if (remote || DeviceFactory.getDeviceObject(type).isIPC()) {
            remoteDeviceManager.updateDeviceList(ssid, did, type, ip, password);
        } else {
            //本地连接
            localDeviceManager.updateDeviceList(ssid, did, type ,ip);
            if (type == 101) {
                remoteDeviceManager.updateDeviceList(ssid, did, type, ip, password);
            }
        }

    }

    public void startHotSpotConnect(String ssid, String ip) {
        localDeviceManager.startHotSpotConnect(ssid,ip);
    }

    public void deleteDevice(String ssid) {
        // The stored row goes first (LocalDevice also records the SSID as deleted), then both
        // in-memory managers drop it, and then the listener is told.
        LocalDevice.deleteDeviceWithDeviceName(ssid);
        localDeviceManager.deleteDevice(ssid);
        remoteDeviceManager.deleteDevice(ssid);

        if (deviceManagerCallback != null) {
            deviceManagerCallback.DeviceManagerListChangeCallback();
        }
    }

    public Map<String, HashMap<String, Object>> getDeviceList() {
        Map<String, LocalDeviceObject> localDeviceList = localDeviceManager.getLocalDeviceList();
        Map<String, RemoteDeviceObject> remoteDeviceList = remoteDeviceManager.getRemoteDeviceList();
        Map<String, HashMap<String,Object>> deviceList = new HashMap<>();

        // Local entries are entered first; entries with a null or empty name are skipped.
        for (LocalDeviceObject localDeviceObject : localDeviceList.values()) {
            HashMap<String,Object> data = new HashMap<>();
            data.put("SSID", localDeviceObject.deviceName);
            data.put("Type", localDeviceObject.deviceType);
            data.put("Nick", localDeviceObject.nick);
            data.put("isConnected", localDeviceObject.getIsConnected());
            data.put("deviceOrder", localDeviceObject.deviceOrder);
            if (localDeviceObject.deviceName != null && localDeviceObject.deviceName.length()>0){
                deviceList.put(localDeviceObject.deviceName, data);
            }
        }

        for (RemoteDeviceObject remoteDeviceObject : remoteDeviceList.values()) {
            // A type 101 remote entry only adds its DID, type and order to a local entry with the
            // same name. If there is no such local entry, it is left out of the result.
            if (remoteDeviceObject.deviceType == 101) {
                if (deviceList.containsKey(remoteDeviceObject.deviceName)) {
                    HashMap<String,Object> data = deviceList.get(remoteDeviceObject.deviceName);
                    data.put("DID", remoteDeviceObject.deviceID);
                    data.put("Type", remoteDeviceObject.deviceType);
                    data.put("deviceOrder", remoteDeviceObject.deviceOrder);
                    deviceList.put(remoteDeviceObject.deviceName, data);

                }
            } else {
                // Any other remote entry replaces a local entry of the same name, and only remote
                // entries carry isConnecting and connectState.
                HashMap<String,Object> data = new HashMap<>();
                data.put("SSID", remoteDeviceObject.deviceName);
                data.put("Type", remoteDeviceObject.deviceType);
                data.put("Nick", remoteDeviceObject.nick);
                data.put("isConnected", remoteDeviceObject.getIsConnected());
                data.put("isConnecting", remoteDeviceObject.getIsConnecting());
                data.put("connectState", remoteDeviceObject.connectState);
                data.put("DID", remoteDeviceObject.deviceID);
                data.put("deviceOrder", remoteDeviceObject.deviceOrder);

                deviceList.put(remoteDeviceObject.deviceName, data);
            }
        }

        return deviceList;
    }

    public boolean hasAddedDeviceType(int deviceType) {
        // The side is chosen by whether DeviceFactory says the type has remote support, which is a
        // different test from isIPC in updateDeviceList.
        if (DeviceFactory.getDeviceObject(deviceType).hasRemote()) {
            return remoteDeviceManager.hasAddedDeviceType(deviceType);
        } else {
            return localDeviceManager.hasAddedDeviceType(deviceType);
        }
    }

    public int getDeviceType(String ssid, boolean remote) {
        if (remote) {
            return remoteDeviceManager.getDeviceType(ssid);
        } else {
            return localDeviceManager.getDeviceType(ssid);
        }
    }

    public int getDeviceState(String ssid, boolean remote) {
        if (remote) {
            return remoteDeviceManager.getDeviceState(ssid);
        } else {
            return localDeviceManager.getDeviceState(ssid);
        }
    }

    public int getDeviceHandle(String ssid, boolean remote) {
        if (remote) {
            return remoteDeviceManager.getDeviceHandle(ssid);
        } else {
            return localDeviceManager.getDeviceHandle(ssid);
        }
    }

    public String getDeviceNick(String ssid, int deviceType, boolean remote) {
        // Nicknames for type 101 always come from the local side, even when remote is true.
        if (deviceType == 101 || !remote) {
            return localDeviceManager.getDeviceNick(ssid);
        } else {
            return remoteDeviceManager.getDeviceNick(ssid);
        }
    }

    public int getDeviceCustomID(String ssid, int deviceType) {
        // Type 800 never consults a manager: names starting with "Roadgid_" give 254 and others
        // give 255. Types 700 and 701 read the stored local value, and every other type gives 255.
        if (deviceType == 800) {
            if (ssid.startsWith("Roadgid_")) {
                return 254;
            }
            return 255;

        } else if (deviceType == 700
                || deviceType == 701) {
            return localDeviceManager.getDeviceCustomID(ssid);
        }
        return 255;
    }

    public int[] getDeviceCustomIDs() {
        return localDeviceManager.getDeviceCustomIDs();
    }

    public void setDeviceNick(String ssid, int deviceType, boolean remote, String nick) {
        if (deviceType == 101 || !remote) {
            localDeviceManager.setDeviceNick(ssid, nick);
        } else {
            remoteDeviceManager.setDeviceNick(ssid, nick);
        }
    }

    /**
     * Passwords are only set on the remote side.
     */
    public void setDevicePassword(String ssid, String password) {
        remoteDeviceManager.setDevicePassword(ssid, password);
    }


    // Static
    public static void putDeviceProductWithDeviceName(String deviceName, String product) {
        // A null or empty name or product writes nothing, so neither flag changes.
        if (deviceName == null || deviceName.isEmpty()) {
            return;
        }

        if (product == null || product.isEmpty()) {
            return;
        }

        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(DEVICE_PRODUCT, Context.MODE_PRIVATE);
        sp.edit().putString(deviceName, product).apply();

        // Checked after the product is stored, so the product just saved decides the flag; any
        // product without "ERD520@" sets the ERD510 flag. Here flags are only ever set to true,
        // never cleared.
        if (isERD520Device(deviceName)) {
            sp.edit().putBoolean(KEY_HAS_ERD520, true).apply();
        } else {
            sp.edit().putBoolean(KEY_HAS_ERD510, true).apply();
        }
    }

    public static String getDeviceProductWithDeviceName(String deviceName) {
        if (deviceName == null || deviceName.isEmpty()) {
            return null;
        }

        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(DEVICE_PRODUCT, Context.MODE_PRIVATE);
        return sp.getString(deviceName, null);
    }

    public static boolean isERD520Device(String deviceName) {
        if (deviceName == null || deviceName.isEmpty()) {
            return false;
        }

        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(DEVICE_PRODUCT, Context.MODE_PRIVATE);
        String product = sp.getString(deviceName, null);
        // A plain substring test, so the marker may appear anywhere in the product string.
        if (product != null && product.contains("ERD520@")) {
            return true;
        }

        return false;
    }

    public static boolean hasERD520Device() {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(DEVICE_PRODUCT, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_HAS_ERD520, false);
    }

    public static boolean hasERD510Device() {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(DEVICE_PRODUCT, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_HAS_ERD510, false);
    }


     public boolean empty;
     public boolean remote;
     /**
      * Set to "" in the constructor and not changed elsewhere in this class.
      */
     public String hotSpotName;

     /**
      * DeviceManagerStateCallback receives remote as false for events from the local manager and
      * true for events from the remote manager.
      */
     public interface DeviceManagerCallback {
         void DeviceManagerListChangeCallback();

         void DeviceManagerStateCallback(String ssid, boolean remote, int handleState);
     }

}
