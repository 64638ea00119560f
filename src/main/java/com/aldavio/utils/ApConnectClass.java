/*
 * Turns on the phone's Wi-Fi hotspot with an SSID and password built from BaseActivity.deviceName,
 * then finds the device among the hotspot's clients by reading the kernel ARP table. It hands the
 * address it finds to DeviceManager. connect starts a GetIPThread and, when an address was saved
 * earlier, a ping thread for that address. The threads share the volatile isApConnect flag and the
 * getIPThread reference. A new connect call replaces getIPThread, so an older scan loop exits at
 * its next check.
 */
package com.aldavio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.utils.utils.MinovexUtils;
import com.aldavio.utils.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ApConnectClass {

	private static ApConnectClass instance;

	private Context mContext;
	private static final String FILE_NAME = "device_info";
	private static final String IP_NAME = "lastdeviceip";
	private SharedPreferences preferences;
	private volatile boolean isApConnect;
	private String lastIp;

	/**
	 * Marks the one scan thread allowed to keep looping; each connect overwrites it.
	 */
	private volatile Thread getIPThread;

	private ApConnectClass(Context context) {
		mContext = context;
		preferences = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * The Context from the first call is the one stored; later calls return the same instance
	 * whatever context they pass.
	 */
	public static ApConnectClass getInstance(Context context) {
		if (null == instance) {
			synchronized (ApConnectClass.class) {
				if (null == instance) {
					instance = new ApConnectClass(context);
				}
			}
		}
		return instance;
	}

	public void connect(Activity context) {
		lastIp = preferences.getString(IP_NAME, "");
		ESLog.e("lastIp == " + lastIp);
		ESLog.e("SSID == " + BaseActivity.deviceName);
		String apSsid = BaseActivity.deviceName + "ap";
		String apPwd = BaseActivity.deviceName + "appwd";
		NetWorkUtils.getInstance().setWifiApEnabled(context, true,
				apSsid, apPwd);
		isApConnect = false;
		BaseActivity.isConnected = false;
		// Assigned before start() so the new thread's first check getIPThread == currentThread()
		// already holds.
		getIPThread = new Thread(new GetIPThread());
		getIPThread.start();
		// Only when an earlier getConnect saved an address; that address is pinged while this scan
		// thread lives.
		if (!TextUtils.isEmpty(lastIp)) {
			startPingThread(lastIp);
		}
	}

	public void stopConnect() {
		isApConnect = true;
	}

	/**
	 * Waits 2 s for the AP to come up, then polls every 1.5 s until isApConnect is set or a newer
	 * scan thread replaces this one.
	 */
	class GetIPThread implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			while (!isApConnect && getIPThread == Thread.currentThread()) {
				ArrayList<String> list = getConnectedIP();
				ESLog.e("List Size == " + list.size());
				ESLog.e("Local IP == " +  NetWorkUtils.getInstance().selectApIpIndex());
				if (list.size() > 0) {
					if (hasRightDevice(list)) {
						for (String ip : list) {
							ESLog.e("Get ip == " + ip.trim());
							if (ip.endsWith(".1")) {
								continue;
							}
							// WIFI_HOST was just refreshed by hasRightDevice, so this matches the
							// current local prefix as well as the fixed 192.168.43 prefix.
							if (ip.startsWith(WIFI_HOST) || ip.startsWith("192.168.43")) {
								getConnect(ip);
								// The thread ends once getConnect sets isApConnect; otherwise
								// it waits and scans again.
								if (isApConnect) {
									return;
								}
								// Only the first matching address is tried per scan; this pause
								// replaces the outer sleep, which the continue after the loop
								// skips.
								MinovexUtils.msSleep(1500);
								break;
							}
						}
						// matching device present but no usable address yet: rescan without waiting
						continue;
					}
				}
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Starts as 192.168.43 and is overwritten on every scan by hasRightDevice with whatever
	 * selectApIpIndex returns.
	 */
	private static String WIFI_HOST = "192.168.43";

	/**
	 * Returns true if any listed address starts with the local prefix; it also refreshes the
	 * static WIFI_HOST that the scan loop then reads.
	 */
	private boolean hasRightDevice(ArrayList<String> list) {
		WIFI_HOST = NetWorkUtils.getInstance().selectApIpIndex();
		ESLog.e("Local IP == " +  WIFI_HOST);
		for (String ip : list) {
			if (ip.startsWith(WIFI_HOST)) {
				return true;
			}
		}
		return false;
	}

	private void getConnect(final String ip) {
		// A state of 0 starts nothing and leaves isApConnect false, so the scan retries. Any other
		// value connects, saves ip as the next lastIp with a synchronous commit, and stops the
		// scan.
		int type = DeviceManager.getInstance().getDeviceState(BaseActivity.deviceName, false);
		if (type != 0) {
			DeviceManager.getInstance().startHotSpotConnect(BaseActivity.deviceName, ip);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(IP_NAME, ip);
			editor.commit();
			isApConnect = true;
		}
	}

	private ArrayList<String> getConnectedIP() {
		ArrayList<String> connectedIP = new ArrayList<String>();
		BufferedReader br = null;
		try {
			// Each row after the header holds the IP, HW type, flags, HW address, mask and device.
			// Splitting on runs of spaces puts the IP at index 0 and the MAC at index 3.
			br = new BufferedReader(new FileReader("/proc/net/arp"));
			String line;
			while ((line = br.readLine()) != null) {
				ESLog.e("LINE == "+line);
				String[] splitted = line.split(" +");
				if ((splitted != null) && (splitted.length >= 4)
						&& !line.startsWith("IP")) {
					// Basic sanity check
					String ip = splitted[0];
					String mac = splitted[3];
					ESLog.e("IP == " + ip);
					ESLog.e("HW Adress == " + mac);

					// Unresolved entries show an all-zero MAC and are dropped. A read error
					// returns whatever was collected so far, possibly an empty list.
					if (!ip.startsWith("IP") && !mac.startsWith("00:00:00"))
						connectedIP.add(ip);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return connectedIP;
	}

    /**
     * Stops when BaseActivity.isConnected becomes true or the current scan thread ends.
     */
    private void startPingThread(final String lastIp) {
		// The thread is captured once, so this loop ends when that scan thread finishes, even if a
		// later connect has replaced getIPThread.
		final Thread scan = getIPThread;
		new Thread(() -> {
			while (!BaseActivity.isConnected && scan != null && scan.isAlive()){
				NetworkUtils.ping(lastIp);
				MinovexUtils.msSleep(1500);
			}
		}).start();
	}


}
