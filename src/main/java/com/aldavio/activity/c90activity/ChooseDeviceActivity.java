/*
 * Searches for devices, lists the names a factory device object accepts, and when one is tapped
 * polls until it reports connected before opening the main screen. initSearch clears the list and
 * runs SearchManager on a new thread; the start callback then registers this activity for results,
 * and each new name is added to groups under a lock and announced to mHandler. The handler
 * rebuilds the adapter from a copy of groups and stops the refresh indicator; when the search
 * finishes it also shows the empty layout if nothing was found.
 */
package com.aldavio.activity.c90activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.devicefactory.DeviceFactory;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.devicemanager.SearchManager;
import com.aldavio.devicemanager.SearchManager.SearchManagerListCallback;
import com.aldavio.devicemanager.SearchManager.SearchManagerStatuCallback;
import com.aldavio.utils.ESLog;
import com.aldavio.view.WaitDialogBlack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ChooseDeviceActivity extends Activity implements SearchManagerStatuCallback,SearchManagerListCallback{
	private DeviceAdapter adatper;
	private RelativeLayout nothing_layout;
	private View footerView;
	private WaitDialogBlack dialog;
	private final int NOTIFY = 51;
	private ListView deviceList;
	private SwipeRefreshLayout swipe_refresh_layout;
	private int timerCount = 0;
	private Timer timeoutTimer = new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_device_layout_c90);
		MainActivity.setTranslucentStatus(this);
		initView();
		swipe_refresh_layout.setRefreshing(true);
		initSearch();
	}
	
	private void initView() {
		findViewById(R.id.back_img).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nothing_layout = (RelativeLayout)findViewById(R.id.nothing_layout);
		findViewById(R.id.text_keep_search).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		
		});
		dialog = new WaitDialogBlack(this, "");
		deviceList = (ListView)findViewById(R.id.device_list_view);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> arg0,View arg1, int position, long arg3) {
				// The footer row, when attached, sits at position getCount(), so a tap on it is
				// ignored.
				if (position >= adatper.getCount()) {
					return;
				}
				timerCount = 0;
				final String device = (String) ((HashMap) adatper.getItem(position)).get("DeviceName");
				dialog.setMessage(getString(R.string.prompt_wait));
				dialog.setCancelable(false);
				dialog.show();
				// a cancelled Timer cannot be reused
				timeoutTimer.cancel();
				// Cancelling first means a second tap replaces the earlier poll instead of running
				// beside it.
				timeoutTimer = new Timer();
				// Polls once a second after a one-second delay. State 0 for the non-remote device
				// opens MainActivity on the UI thread; otherwise it gives up once the count passes
				// 5, e.g. the sixth tick at 6 s raises it to 6 and stops the timer.
				timeoutTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						timerCount++;
						if (DeviceManager.getInstance().getDeviceState(device,false) == 0) {
							timeoutTimer.cancel();
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									dialog.dismiss();
									Intent intent = new Intent(ChooseDeviceActivity.this,MainActivity.class);
									startActivity(intent);
								}
							});
						} else if (timerCount > 5) {
							dialog.dismiss();
							timeoutTimer.cancel();
							timerCount = 0;
						}
					}
				}, 1*1000, 1*1000);
			}
		});
		LayoutInflater mInflater = LayoutInflater.from(this);
		footerView = mInflater.inflate(R.layout.layout_footer_refrush, null);
		ImageView loading_image = (ImageView)footerView.findViewById(R.id.loading_image);
		AnimationDrawable ad = (AnimationDrawable)loading_image.getDrawable();
		ad.start();
		swipe_refresh_layout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeResources(R.color.device_name_color, R.color.main_color, R.color.actionsheet_red, R.color.c90_connect_text_color);
		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				 initSearch();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SearchManager.getInstance().searchManagerListCallback = null;
		SearchManager.getInstance().searchManagerStatuCallback = null;
	}
	
	/**
	 * Changed by search callbacks and copied for the UI, so adds, clears and copies are done
	 * inside synchronized blocks on it. Each map holds "DeviceName" and "Type".
	 */
	private ArrayList<HashMap> groups = new ArrayList<HashMap>();
	
	@Override
	public void startSearchCallback() {
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				SearchManager.getInstance().searchManagerListCallback = ChooseDeviceActivity.this;
			}
		});
	}
	
	@Override
	public void finishSearchCallback() {
		// 281 (0x119): search finished, stop the refresh indicator
		mHandler.sendEmptyMessage(281);
		// Queued after the 281 message; detaches this activity from both search callbacks until
		// initSearch sets the status callback again.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				SearchManager.getInstance().searchManagerListCallback = null;
				SearchManager.getInstance().searchManagerStatuCallback = null;
			}
		});
	}
	
	@Override
	public void updateSearchDeviceList(String deviceName, int deviceType) {
		// Empty names are skipped, and so are names that hasIncludeDeviceType rejects for the
		// given type.
		if(TextUtils.isEmpty(deviceName)){
			return;
		}
		if(!DeviceFactory.getDeviceObject(deviceType).hasIncludeDeviceType(deviceName)){
			return;
		}
		// The name check and the add share one lock, so a device reported several times, even from
		// two threads, is added once.
		synchronized (groups) {
			for (HashMap map : groups) {
				String name = (String) map.get("DeviceName");
				if (deviceName.equals(name)) {
					return;
				}
			}
			HashMap map = new HashMap();
			map.put("DeviceName", deviceName);
			map.put("Type", deviceType);
			groups.add(map);
		}
		mHandler.sendEmptyMessage(NOTIFY);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NOTIFY) {
				synchronized (groups) {
					// A fresh adapter copies groups, so the list view never reads the list that
					// search threads keep changing.
					adatper = new DeviceAdapter(groups);
				}
				deviceList.setAdapter(adatper);
				deviceList.removeFooterView(footerView);
				ESLog.e("swipe_refresh_layoutDeviceAdatper");
			}else if(msg.what == 281){
				ESLog.e("swipe_refresh_layout0x119");
				if (groups.size() == 0) {
					nothing_layout.setVisibility(View.VISIBLE);
				}
			}
			// Runs for both messages, so the indicator stops when the first device appears, not
			// only when the search ends.
			swipe_refresh_layout.setRefreshing(false);
		}
	};
	
	/**
	 * Also used for pull-to-refresh. The footer is removed before being added so repeated searches
	 * don't stack loading rows; exceptions from startSearch are printed and otherwise dropped.
	 */
	private void initSearch() {
		synchronized (groups) {
			groups.clear();
			adatper = new DeviceAdapter(groups);
		}
		deviceList.setAdapter(adatper);
		deviceList.removeFooterView(footerView);
		deviceList.addFooterView(footerView);
		nothing_layout.setVisibility(View.GONE);
		SearchManager.getInstance().searchManagerStatuCallback = this;
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					SearchManager.getInstance().startSearch();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public class DeviceAdapter extends BaseAdapter{
		
		private ArrayList<HashMap> beans;
		
		public DeviceAdapter(ArrayList<HashMap> list){
			// Each adapter is a fixed snapshot; new devices show only when a new adapter is set.
			beans = new ArrayList<HashMap>(list);
		}
		
		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int arg0) {
			return beans.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if(convertView==null){
				LayoutInflater inflater = LayoutInflater.from(ChooseDeviceActivity.this);
				convertView = inflater.inflate(R.layout.search_device_item,null);
				holder = new ViewHolder(convertView);
			}
			// Works for fresh rows too, because the ViewHolder constructor stores itself as the
			// tag.
			holder = (ViewHolder) convertView.getTag();
			HashMap bean;
			bean = beans.get(position);
			// Both text views show the device name; the stored type is not displayed.
			holder.deviceId.setText((String)bean.get("DeviceName"));
			holder.deviceName.setText((String)bean.get("DeviceName"));
			return convertView;
		}
		
		class ViewHolder{
			TextView deviceId;
			TextView deviceName;
			public ViewHolder(View convertView) {
				deviceId = (TextView) convertView.findViewById(R.id.deviceID);
				deviceName = (TextView) convertView.findViewById(R.id.deviceName);
				convertView.setTag(this);
			}
		}
	}
}
