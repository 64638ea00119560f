/*
 * Finds devices either from the current Wi-Fi name or by a two-second local network search, and
 * feeds them to DeviceManager. applicationBackToFrontDesk (also reached through startSearch) first
 * checks whether the Wi-Fi name maps to a device type and, if so, adds it directly. Otherwise it
 * runs the search on a new thread, bracketed by start and finish callbacks. The library reports
 * each found device to onLocalSearch, registered as its listener in the constructor, which parses
 * the raw record and adds supported devices that are not in the deleted list.
 */
package com.aldavio.devicemanager;

import android.text.TextUtils;
import android.util.Log;

import com.minovex.lib.MinovexLib;
import com.aldavio.devicefactory.DeviceFactory;
import com.aldavio.utils.AppConfig;
import com.aldavio.utils.MinovexApUtil;
import com.aldavio.utils.NetWorkUtils;

public class SearchManager implements MinovexLib.OnLocalSearchListener {

    private static SearchManager instance;

    public interface SearchManagerStatuCallback {
        void startSearchCallback();

        void finishSearchCallback();
    }

    public interface SearchManagerListCallback {
        void updateSearchDeviceList(String ssid, int type);
    }

    /**
     * Guards against overlapping searches. It is set on the calling thread and cleared on the
     * search thread.
     */
    private boolean isSearching = false;

    /**
     * finishSearchCallback is called on the search thread, not on the caller's thread.
     */
    public SearchManagerStatuCallback searchManagerStatuCallback;
    public SearchManagerListCallback searchManagerListCallback;

    public static SearchManager getInstance() {
        if (instance == null) {
            synchronized (SearchManager.class) {
                if (instance == null) {
                    instance = new SearchManager();
                }
            }
        }
        return instance;
    }

    private SearchManager() {
        MinovexLib.GetInstance().setLocalSearchListener(this);
    }

    public boolean getSearching() {
        return isSearching;
    }

    /**
     * When DeviceFactory maps the current Wi-Fi name to a type other than -1, that name is added
     * directly at the type's default IP. It is first removed from the deleted list, so an earlier
     * deletion does not block it. No search runs on this path, and the search callbacks are not
     * called.
     */
    public void applicationBackToFrontDesk() {
        Log.e("Ycong", "----- applicationBackToFrontDesk -----");
        String wifiName = NetworkManager.getInstance().currentWifi;
        int type = DeviceFactory.getDeviceType(wifiName);
        if (type != -1) {
            if (!AppConfig.judgeContainDeviceType(type)) {
                Log.e("Ycong", "----- sssss   不支持该设备的添加 -----");
                return;
            }

            LocalDevice.removeDeviceFromDeletedList(wifiName);

            String ip = DeviceFactory.getDeviceObject(type).getDefaultIP();
            Log.e("Ycong", "----- DirectlyAdded DeviceName[" + wifiName + "] DeviceType[" + type + "] IP[" + ip + "] -----");
            DeviceManager.getInstance().updateDeviceList(wifiName, "", type, ip, "", true, false);
        } else {
            // A second call during a search returns without firing either callback.
            if (isSearching) {
                Log.e("Ycong", "----- 已在搜索中，此次搜索忽略 -----");
                return;
            }

            isSearching = true;
            //开始搜索回调
            if (searchManagerStatuCallback != null)
                searchManagerStatuCallback.startSearchCallback();

            new Thread(() -> {
                //获取本机地址后在局域网内搜索 2 秒
                String localIP = NetWorkUtils.getInstance().getLocalIP();
                if (!TextUtils.isEmpty(localIP)) {
                    try {
                        MinovexLib.GetInstance().MinoVexStartSearch(localIP);
                        // Found devices arrive through onLocalSearch while this thread sleeps. The
                        // search is stopped after 2000 ms.
                        Thread.sleep(2000);
                        MinovexLib.GetInstance().MinoVexStopSearch();

                        isSearching = false;
                        if (searchManagerStatuCallback != null) {
                            searchManagerStatuCallback.finishSearchCallback();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {//如果不能获取一个地址
                    //搜索完成回调
                    try {
                        // Without a local address no search starts, but the finish callback still
                        // comes about a second after the start callback.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isSearching = false;
                    if (searchManagerStatuCallback != null)
                        searchManagerStatuCallback.finishSearchCallback();
                }
            }).start();
        }
    }

    public void applicationBackToBackground() {
        Log.e("Ycong", "----- applicationBackToBackground -----");
    }

    public void startSearch() {
        applicationBackToFrontDesk();
    }

    /**
     * Reads fields from fixed offsets in DID, as passed to subByte: the ID at offset 0 (20 bytes),
     * the type as an int at offset 20 (4 bytes) and the SSID at offset 112 (32 bytes). IP is
     * turned into a string as a whole.
     */
    @Override
    public void onLocalSearch(byte[] DID, byte[] IP) {
        String ip = MinovexApUtil.getStringFromBytes(IP);
        String deviceID = MinovexApUtil.getStringFromBytes(MinovexApUtil.subByte(DID, 0, 20));
        int deviceType = MinovexApUtil.bytesToInt(MinovexApUtil.subByte(DID, 20, 4), 0);
        MinovexApUtil.getStringFromBytes(MinovexApUtil.subByte(DID, 24, 64));
        String ssid = MinovexApUtil.getStringFromBytes(MinovexApUtil.subByte(DID, 112, 32));
        //类型 3 和 5 以去掉 "-" 的设备 ID 作为设备名和 ID
        if (deviceType == 3 || deviceType == 5) {
            ssid = deviceID.replace("-", "");
            deviceID = ssid;
        }

        Log.e("Ycong", "----- SearchDataCallback DeviceName[" + ssid + "] DeviceID[" + deviceID + "] DeviceType[" + deviceType + "] IP[" + ip + "] -----");
        // The list callback sees every found device, including unsupported or deleted ones, before
        // the filters below run.
        if (searchManagerListCallback != null)
            searchManagerListCallback.updateSearchDeviceList(ssid, deviceType);
        //判断当前设备是否支持
        if (!AppConfig.judgeContainDeviceType(deviceType)) {
            Log.e("Ycong", "----- ssss 不支持该设备的添加 -----");
            return;
        }
        //判断已删除的设备列表里是否包含 已包含 return
        if (LocalDevice.deviceExitInDeletedDeviceList(ssid))
            return;

        // Unlike the direct-add path, a device in the deleted list is skipped here rather than
        // restored.
        DeviceManager.getInstance().updateDeviceList(ssid, deviceID, deviceType, ip, "", true, false);
    }
}
