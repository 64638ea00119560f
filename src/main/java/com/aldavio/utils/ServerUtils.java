/*
 * Keeps one shared object for the whole process. It opens the private SharedPreferences file named
 * by USER_INFO and holds a few public mutable fields: handle, token, an update flag and a version
 * string. It also carries preference key names and numeric status and action codes. Callers get
 * the object through getInstance, which builds it from the first Context passed.
 */
package com.aldavio.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerUtils {

	public static ServerUtils instance;
	public Context context;

	private ServerUtils(Context conext) {
		// sh is assigned here even though its declaration appears further down; field order in the
		// source has no effect on this.
		this.sh = conext
				.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		this.context = conext;
	}

	/*
	 * 获取实例
	 */
	public static ServerUtils getInstance(Context conext) {
		// Only the first call's context is kept; later calls return the existing object and ignore
		// the context they pass.
		if (instance == null) {
			synchronized (ServerUtils.class) {
				if (instance == null) {
					instance = new ServerUtils(conext);
				}
			}
		}
		return instance;
	}

	private SharedPreferences sh;
	public int handle = 0;
	public String token = "";
	public boolean hasNewVersion = false;
	public String version = "";

	public static final String USER_INFO = "USER_INFO";
	public static final String USER_NAME = "USER_NAME";
	public static final String USER_PWD = "USER_PWD";
	public static final String LOGON_TYPE = "logon_type";
	public static final int SERVER_REQUEST_SUCCESS = 0;
	public static final int SERVER_REQUEST_FAILD = 1;
	public static final int SERVER_REQUEST_NO_NETWORK = 3;
	public static final int SERVER_CHANGE_DEVICE_PWD_ACTION = 0x1016;
	public static final int SERVER_SET_NICKNEMA_ACTION = 0x1021;
	public static final int GET_DEVICE_NAME_ACTION = 0x4444;
	public static final int SERVER_APP_UPDATE_ACTION = 0x1025;
}
