/*
 * Base class for the app's screens that records every created activity in a static list and
 * removes it on destroy. finishAll can then delete the recording temp folder, finish each live
 * activity and end the process. It also keeps static connection fields and a single-thread
 * executor shared by subclasses, and writes ServerUtils' token and handle into the saved instance
 * state.
 */
package com.aldavio.activity.publicact;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.utils.ServerUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseActivity extends FragmentActivity{
	/*这个类可以被其他activity继承；
	 * 另外里面实现了退出程序的操作；
	 * */
	/** 总的Activity*/
	public static LinkedList<Activity> allActivities = new LinkedList<Activity>();
	/** 共用的单线程执行器*/
	public static ExecutorService executorService;
	public static boolean isConnected = false;
	public static Integer hSock = -1;
	/**默认IP*/
	public static String DEFAULT_IP="";
	/** 已经连接上的设备名称*/
	public static String deviceName = "";
	/** 已经连接上的设备类型*/
	public static int deviceType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
		allActivities.add(this);
		// Created by the first activity only and reused by all later ones, so tasks submitted from
		// different screens run one at a time.
		if(executorService== null){
			executorService = Executors.newSingleThreadExecutor();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the keys "token" and "handle"; this class does not read them back.
		String token = ServerUtils.getInstance(this).token;
		int handler =ServerUtils.getInstance(this).handle;
		outState.putString("token", token);
		outState.putInt("handle", handler);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		allActivities.remove(this);
	}
	public static void  finishAll(){
		ESLog.v("开始  finishAll;："+System.currentTimeMillis());
		//删除录像临时文件夹
		BaseActivity.deleteFile(new File(MinovexIpcUtil.getRecordTempPath()));
		for (Activity activity : allActivities) {
			activity.finish();
		}
		allActivities.clear();
		ESLog.v( "结束  finishAll;："+System.currentTimeMillis());
		System.exit(0);
	}

	/**
	 * 删除文件或文件夹
	 */
	public static void deleteFile(File file) {
		// Recursive, depth first: a folder's children are deleted before the folder itself, and a
		// missing path returns at once.
		if (!file.exists())
			return;
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] tempF = file.listFiles();
			for (int i = 0; i < tempF.length; i++) {
				deleteFile(tempF[i]);
			}
		}
		file.delete();
	}
	/**
	 * Has the public void (View) signature, so layouts can name it as a click handler to close the
	 * screen.
	 */
	public void back(View v){
		finish();
	}
	public void showText(int id){
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}



}
