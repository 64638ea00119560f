/*
 * Process-wide holder for the current Wi-Fi name and a tag-keyed set of listeners.
 * networkStateChange stores the new name in the shared singleton, then pushes it to every
 * registered listener. Registering again under an existing tag replaces the earlier listener, so
 * each tag holds at most one.
 */
package com.aldavio.devicemanager;

import android.util.Log;

import java.util.Hashtable;

public class NetworkManager {
    private static NetworkManager instance;

    public interface NetworkChangeNotification {
        void receiveNetworkChangeNotification(String wifiName);
    }

    /**
     * Starts empty and is overwritten by each networkStateChange call. The device managers read it
     * directly when they record or add a device.
     */
    public String currentWifi = "";

    private Hashtable<String, NetworkChangeNotification> notificationTable = new Hashtable<>();

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    private NetworkManager() {
    }

    void addNetworkChangeNotification(String tag, NetworkChangeNotification listener) {
        synchronized (this) {
            notificationTable.put(tag, listener);
        }
    }

    void removeNetworkChangeNotification(String tag) {
        synchronized (this) {
            if (notificationTable != null && notificationTable.containsKey(tag)) {
                notificationTable.remove(tag);
            }
        }
    }

    /**
     * Listeners run on the caller's thread in the table's iteration order, which is not tied to
     * registration order.
     */
    void networkStateChange(String wifiName) {
        NetworkManager.getInstance().currentWifi = wifiName;
        Log.e("Ycong", "WIFI 切换为[" + currentWifi + "]");

        if (notificationTable != null && notificationTable.size() > 0) {
            String currentWifi = NetworkManager.getInstance().currentWifi;
            for (NetworkChangeNotification item: notificationTable.values()) {
                item.receiveNetworkChangeNotification(currentWifi);
            }
        }
    }
}
