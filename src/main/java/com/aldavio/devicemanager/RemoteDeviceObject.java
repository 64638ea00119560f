/*
 * Holds one remote device's identity and the state of its library session. initConnect or
 * checkRemoteConnect opens a session when the ID, the password and a user UUID are all non-empty.
 * DeviceStateCallbackHandle then moves the object between connected, connecting and failed states
 * from library messages, and reports each message to its callback. destoryConnect closes the
 * session. connectSession equals SESSION_ERROR whenever no session is held, and the methods check
 * this before using it.
 */
package com.aldavio.devicemanager;

import android.util.Log;

import com.minovex.lib.MinovexLib;
import com.aldavio.utils.MinovexApUtil;
import com.aldavio.utils.utils.DeviceOrder;
import com.aldavio.utils.utils.MinovexUtils;

public class RemoteDeviceObject {

    /**
     * Marks that no session is open. getDeviceHandle reports this as 0.
     */
    private final static int SESSION_ERROR = -1;
    public String deviceName;
    public String deviceID;
    public String password;
    public String nick;
    public int deviceType;
    public String wifiName;
    /**
     * Last state code. It stays at 6 from initConnect until a message for this session arrives.
     */
    public int connectState;

    private int connectSession;
    private boolean connected;
    private boolean isConnecting;

    public interface RemoteDeviceObjectCallback {
        void RemoteDeviceObjectCallback(String deviceName, int code);
    }

    public RemoteDeviceObjectCallback remoteDeviceObjectCallback;

    public DeviceOrder deviceOrder;

    /**
     * Resets the state, then connects as user "admin" with the system time passed as seven fields
     * and -1 as the last argument. If any credential is empty, the object keeps no session and
     * isConnecting stays false, yet getDeviceState still reports 6 through connectState.
     */
    public void initConnect() {
        connected = false;
        connectState = 6;
        connectSession = SESSION_ERROR;
        isConnecting = false;

        int[] time = MinovexApUtil.getSysTime();
        String user = MinovexUtils.getUUID();
        if (deviceID != null && deviceID.length() > 0 && password != null && password.length() > 0 && user != null && user.length() > 0) {
            connectSession = MinovexLib.GetInstance().MinoVexConnectPP(deviceID, "admin", password, user,
                    time[0], time[1], time[2], time[3], time[4], time[5], time[6], -1);
            isConnecting = true;
            Log.e("Ycong", "\"----- [" + deviceName + "][" + connectSession + "]初始化设备，远程连接 -----\"");
        }
    }

    /**
     * Does nothing while a session handle is held, even one that is still connecting. Only after a
     * failure or destoryConnect has cleared the handle does it connect again with the current ID
     * and password.
     */
    void checkRemoteConnect() {
        if (connectSession == SESSION_ERROR) {
            int[] time = MinovexApUtil.getSysTime();
            String user = MinovexUtils.getUUID();
            if (deviceID != null && deviceID.length() > 0 && password != null && password.length() > 0 && user != null && user.length() > 0) {
                connectSession = MinovexLib.GetInstance().MinoVexConnectPP(deviceID, "admin", password, user,
                        time[0], time[1], time[2], time[3], time[4], time[5], time[6], -1);
                isConnecting = true;
                Log.e("Ycong", "\"----- [" + deviceName + "][" + connectSession + "]检查连接，重新进行远程连接 -----\"");
            }
        }
    }


    /**
     * Does nothing when no session is open, so a second call has no effect.
     */
    public void destoryConnect() {
        if (connectSession != SESSION_ERROR) {
            MinovexLib.GetInstance().MinoVexDisconnect(connectSession);
            connectSession = SESSION_ERROR;
            connected = false;
            isConnecting = false;
            connectState = 6;
            Log.e("Ycong", "\"----- 删除设备[" + deviceName + "]远程连接断开 -----\"");
        }
    }

    public boolean getIsConnected() {
        return connected;
    }

    public boolean getIsConnecting() {
        return isConnecting;
    }

    public int getDeviceHandle() {
        if (connectSession != SESSION_ERROR) {
            return connectSession;
        }
        return 0;
    }

    /**
     * Events for other sessions are ignored, which lets the manager broadcast each event to all
     * objects. Messages 1 and 5 close and clear the session, so a later checkRemoteConnect can
     * open a new one. Messages 6 and 4 keep the session and mark it connecting. Message 3 keeps
     * the handle but marks it not connecting. Any other message changes no state but is still
     * passed on.
     */
    public void DeviceStateCallbackHandle(int session, int msg) {
        if (connectSession != session) {
            return;
        }

        if (msg == 0) {
            connected = true;
            isConnecting = false;
            connectState = 0;
            Log.e("Ycong", "\"----- DeviceStateCallbackHandle[" + deviceName + "]远程连接连上 -----\"");
        } else if (msg == 6) {
            connected = false;
            isConnecting = true;
            connectState = 6;
            Log.e("Ycong", "\"----- DeviceStateCallbackHandle[" + deviceName + "]远程连接断开 -----\"");
        } else if (msg == 3) {
            Log.e("Ycong", "\"----- DeviceStateCallbackHandle[" + deviceName + "]设备不在线 -----\"");
            connected = false;
            isConnecting = false;
            connectState = 3;
        } else if (msg == 1) {
            MinovexLib.GetInstance().MinoVexDisconnect(connectSession);
            connectSession = SESSION_ERROR;
            connected = false;
            isConnecting = false;
            connectState = 1;
            Log.e("Ycong", "\"----- DeviceStateCallbackHandle[" + deviceName + "]远程连接密码错误，断开当前连接 -----\"");
        } else if (msg == 5) {
            MinovexLib.GetInstance().MinoVexDisconnect(connectSession);
            connectSession = SESSION_ERROR;
            connected = false;
            isConnecting = false;
            connectState = 5;
            Log.e("Ycong", "\"----- DeviceStateCallbackHandle[" + deviceName + "]远程连接无效ID，断开当前连接 -----\"");
        } else if (msg == 4) {
            connected = false;
            isConnecting = true;
            connectState = 6;
            Log.e("Ycong", "\"----- DeviceStateCallbackHandle[" + deviceName + "]远程网络错误，设备未连接 -----\"");
        }

        // Forwards the raw message code, not connectState. For message 4 the two differ, because
        // connectState is set to 6.
        if (remoteDeviceObjectCallback != null) {
            remoteDeviceObjectCallback.RemoteDeviceObjectCallback(deviceName, msg);
        }
    }
}
