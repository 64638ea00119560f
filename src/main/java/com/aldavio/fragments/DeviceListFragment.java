/*
 * Shows the devices held in DeviceManager's device list as a sorted list, with connected devices
 * first. It sends each tap to a play, setup, password or link screen, depending on the row's
 * connection state and device kind. onResume registers the fragment as the callback of the
 * SearchManager and DeviceManager singletons and rebuilds the rows; onPause clears both callbacks.
 * Manager callbacks never touch views themselves: they post message codes to MyHandler, which
 * updates the search indicator or calls updateDataSource. Edit mode shows a delete button per row,
 * and a confirmed delete is also posted to the handler.
 */
package com.aldavio.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.aldavio.activity.IPCActivity.DeviceShowActivity;
import com.aldavio.activity.IPCActivity.SelectSGTypeActivity;
import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.ChangePwdActivity;
import com.aldavio.devicefactory.Device;
import com.aldavio.devicefactory.DeviceFactory;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.devicemanager.SearchManager;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.OnlineUpdate;
import com.aldavio.utils.deviceparam.DeviceParamTIVersion;
import com.aldavio.utils.utils.DeviceOrder;
import com.aldavio.view.AlertDialog;
import com.aldavio.view.LinkDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DeviceListFragment extends Fragment implements
		SearchManager.SearchManagerStatuCallback, DeviceManager.DeviceManagerCallback {

	public ListView device_list_layout;
	public DeviceListAdapter adapter;
	public AnimationDrawable animationDrawable;
	/**
	 * When true, rows show their delete button and item taps are ignored; onPause resets it to
	 * false.
	 */
	public boolean isEditing = false;
	/**
	 * Rows for the adapter, read by position; each is a shallow clone of one of DeviceManager's
	 * per-device maps, rebuilt by updateDataSource.
	 */
	private ArrayList<HashMap> groups;

	/**
	 * Inflated only once and reused by later onCreateView calls, so the views found in initView
	 * always belong to the same tree.
	 */
	private View m_View;
	private TextView title_text;
	public ImageView scan_icon;
	private TextView edit;
	private RelativeLayout layout_nodata;
	private LinearLayout layout_list;
	/**
	 * Mirrors SearchManager's searching flag; while true, item taps are ignored.
	 */
	public boolean isSearching;
	/**
	 * Message codes for MyHandler; only their distinctness matters.
	 */
	private final static int START_SEARCH = 0x4444;
	private final static int END_SEARCH = 0x5555;
	private final static int UPDATE_LIST = 0x2222;
	private final static int DELETE_DEVICE = 0x1111;
	private final static int DEVICE_STATE_CHANGE = 0x3333;
	/**
	 * Built without a Looper argument, so it handles messages on the looper of the thread that
	 * constructs the fragment.
	 */
	public Handler handler = new MyHandler();
	private int hSock;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ESLog.e("----------------------- DeviceListFragment  onCreateView");
		if (m_View == null) {
			m_View = inflater.inflate(R.layout.devicelist_layout, null);
		}
		// A reused view must leave its old parent before it is returned, because a view can have
		// only one parent when the container adds it.
		ViewGroup parent = (ViewGroup) m_View.getParent();
		if (parent != null) {
			parent.removeView(m_View);
		}
		// A fresh list each time, paired with the new adapter that initView creates to read it.
		groups = new ArrayList<HashMap>();

		initView();

		return m_View;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resyncs the search indicator, since END_SEARCH is not delivered while paused: onPause
		// clears the search callback.
		if (SearchManager.getInstance().getSearching()) {
			isSearching = true;
			animationDrawable.start();
			scan_icon.setVisibility(View.VISIBLE);
			title_text.setText(R.string.search);
		} else {
			// Resets the icon and title only if this fragment last showed a search in progress.
			if (isSearching) {
				animationDrawable.stop();
				scan_icon.setVisibility(View.INVISIBLE);
				title_text.setText(R.string.device);
			}
			isSearching = false;
		}

		// Assigning replaces any earlier callback on these singletons, so events go to this
		// fragment only until onPause clears them.
		SearchManager.getInstance().searchManagerStatuCallback = this;
		DeviceManager.getInstance().deviceManagerCallback = this;
		updateDataSource();
	}

	@Override
	public void onPause() {
		super.onPause();
		SearchManager.getInstance().searchManagerStatuCallback = null;
		DeviceManager.getInstance().deviceManagerCallback = null;
		// Leaving edit mode here needs no adapter refresh, because onResume rebuilds the list
		// anyway.
		if (isEditing) {
			isEditing = false;
			edit.setText(R.string.edit);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView() {

		title_text = (TextView) m_View.findViewById(R.id.title_text);
		scan_icon = (ImageView) m_View.findViewById(R.id.scan_icon);
		// The cast requires scan_icon's drawable to be an AnimationDrawable; it is started and
		// stopped to show search progress.
		animationDrawable = (AnimationDrawable) scan_icon.getDrawable();
		device_list_layout = (ListView) m_View
				.findViewById(R.id.device_list_layout);
		layout_nodata = (RelativeLayout) m_View
				.findViewById(R.id.layout_nodata);
		layout_list = (LinearLayout) m_View.findViewById(R.id.layout_list);
		adapter = new DeviceListAdapter(getActivity());
		device_list_layout.setAdapter(adapter);
		edit = ((TextView) m_View.findViewById(R.id.edit_btn));
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isEditing = !isEditing;
				if (isEditing) {
					edit.setText(R.string.cancel);
				} else {
					edit.setText(R.string.edit);
				}
				if (groups.size() > 0) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		device_list_layout
				.setOnItemClickListener((parent, view, position, id) -> {
					if (isEditing) {
						return;
					}
					if (isSearching) {
						return;
					}

					// Rows must hold Type and isConnected, and for IPC devices isConnecting and
					// connectState; unboxing a missing key throws NullPointerException.
					HashMap map = groups.get(position);

					int deviceType = (Integer) map.get("Type");
					Device device = DeviceFactory.getDeviceObject(deviceType);

					boolean isConnected = (Boolean) map.get("isConnected");

					// A connected device passes its SSID and type through BaseActivity's static
					// fields to the next screen; the remote flag is set to true only for IPC
					// devices.
					if (isConnected) {
						Intent intent = new Intent();
						BaseActivity.deviceName = (String) map.get("SSID");
						BaseActivity.deviceType = deviceType;
						DeviceManager.getInstance().remote = false;
						if (device.isIPC()) {
							DeviceManager.getInstance().remote = true;
							intent.setClass(getActivity(),
									DeviceShowActivity.class);
							startActivity(intent);
						} else {
							intent.setClass(getActivity(),
									DeviceVideoPlayActivity.class);
							startActivity(intent);
						}
					} else {

						// For an idle IPC device, connectState 1 (shown by the adapter as
						// pwd_error) opens the password screen, and 3 (shown as device_offline)
						// opens type selection, both keyed by DID; any other state does nothing.
						if (device.isIPC()) {
							boolean isConnecting = (Boolean) map
									.get("isConnecting");
							int connectState = (Integer) map
									.get("connectState");

							if (!isConnecting && connectState == 1) {
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										ChangePwdActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("deviceName",
										(String) map.get("DID"));
								bundle.putInt("deviceType", deviceType);
								intent.putExtras(bundle);
								startActivity(intent);
							} else if (!isConnecting && connectState == 3) {
								Intent intent = new Intent(getActivity(),
										SelectSGTypeActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("deviceName",
										(String) map.get("DID"));
								bundle.putInt("deviceType", deviceType);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						} else {
							String deviceID = "";
							String DID = "";
							boolean hasid = false;
							boolean isLinkWiFi = true;

							// A device counts as having an ID if it supports remote or its row has
							// a non-empty DID; then a remote state of 0 for its SSID picks the
							// remote link view instead of the WiFi dialog.
							if (device.hasRemote()
									|| (map.containsKey("DID") && ((String) map
											.get("DID")).length() > 0)) {

								hasid = true;
								deviceID = (String) map.get("SSID");
								DID = (String) map.get("DID");
								int state = DeviceManager.getInstance()
										.getDeviceState((String) map.get("SSID"),
												true);
								if (state == 0) {
									isLinkWiFi = false;
								}
							}

							if (isLinkWiFi) {
								LinkDialog.showLinkWiFiDlg(getActivity(),
										hasid, deviceType, deviceID, DID);
							} else {
								LinkDialog.showRemoteLinkView(getActivity(),
										deviceID);
							}
						}
					}
				});

	}

	private void updateDataSource() {

		// Holds the fragment's monitor while groups is cleared and refilled, so another
		// synchronized block on this fragment cannot run in the middle of a rebuild.
		synchronized (this) {
			Map<String, HashMap<String, Object>> deviceList = DeviceManager
					.getInstance().getDeviceList();

			// 先全部清空数据
			groups.clear();
			if (deviceList.size() > 0) {

				for (Map.Entry<String, HashMap<String, Object>> entry : deviceList
						.entrySet()) {
					HashMap<String, Object> element = entry.getValue();
					// Cloning means later changes to the manager's maps do not reach these rows
					// until the next rebuild; the clone is shallow, so nested values stay shared.
					HashMap map = (HashMap) element.clone();
					groups.add(map);
				}
				// Puts connected rows first and orders ties by deviceOrder, which must then be
				// non-null. For connected a against disconnected b, Boolean.compare(false, true)
				// returns -1, so a sorts ahead.
				Collections.sort(groups, (arg0, arg1) -> {
					/* 自定义Comparator排序 */
					DeviceOrder d1 = (DeviceOrder) arg0.get("deviceOrder");
					DeviceOrder d2 = (DeviceOrder) arg1.get("deviceOrder");
					// 将在线的设备排在最前面
					boolean isConnected0 = (Boolean) arg0.get("isConnected");
					boolean isConnected1 = (Boolean) arg1.get("isConnected");
					if (isConnected0 == isConnected1) {
						return d1.compareTo(d2);
					}
					return Boolean.compare(isConnected1, isConnected0);
				});
			}
			// Toggles between the list and the empty-state layout, so an empty device list shows
			// only layout_nodata.
			if (groups.size() <= 0) {
				layout_list.setVisibility(View.GONE);
				layout_nodata.setVisibility(View.VISIBLE);

			} else {
				layout_list.setVisibility(View.VISIBLE);
				layout_nodata.setVisibility(View.GONE);
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads groups directly, so every change to groups must be followed by notifyDataSetChanged.
	 */
	class DeviceListAdapter extends BaseAdapter {

		private LayoutInflater m_inflater;

		private DeviceListAdapter(Context context) {

			this.m_inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return groups.size();
		}

		@Override
		public Object getItem(int position) {

			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A new row's ViewHolder constructor stores itself as the view's tag; the getTag below
			// then serves both new and recycled rows.
			if (convertView == null) {
				convertView = this.m_inflater.inflate(
						R.layout.device_list_item, null);
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();

			HashMap map = groups.get(position);
			int deviceType = (Integer) map.get("Type");
			String modelCode = (String) map.get("SSID");
			Device device = DeviceFactory.getDeviceObject(deviceType);

			if (DeviceManager.isERD520Device(modelCode)) {
				holder.device_pic.setImageResource(R.drawable.device_item_520);
			} else {
				holder.device_pic.setImageResource(device.getDefaultListImage());
			}

			String devicenick = (String) map.get("Nick");
			// Nick must be non-null; if it is empty, IPC devices show their full device ID and
			// other devices show their SSID.
			if (devicenick.length() > 0 && !devicenick.equals("")) {
				Log.e("Ycong", "[" + devicenick + "]");
				holder.device_name.setText(devicenick);
			} else {
				if (device.isIPC()) {
					String did = (String) map.get("DID");
					did = DeviceUtils.getFullDeviceID(did);
					holder.device_name.setText(did);
				} else {
					String ssid = (String) map.get("SSID");
					holder.device_name.setText(ssid);
				}
			}
			boolean isConnected = (Boolean) map.get("isConnected");
			if (isConnected) {
				holder.device_state.setText(R.string.device_has_connected);

				// The hotspot label replaces the connected label when the manager's hotSpotName
				// equals this row's SSID.
				if (device.hasHotspots()) {
					if (DeviceManager.getInstance().hotSpotName
							.equals((String) map.get("SSID"))) {
						holder.device_state
								.setText(R.string.hot_spots_connected);
					}
				}

			} else {
				// For IPC devices, connecting takes priority; otherwise connectState 3, 1 and 5
				// get their own labels and every other value gets the generic failure text.
				if (device.isIPC()) {
					boolean isConnecting = (Boolean) map.get("isConnecting");
					if (isConnecting) {
						holder.device_state.setText(R.string.connecting);
					} else {
						int connectState = (Integer) map.get("connectState");
						if (connectState == 3) {
							holder.device_state.setText(R.string.device_offline);
						} else if (connectState == 1) {
							holder.device_state.setText(R.string.pwd_error);
						} else if (connectState == 5) {
							holder.device_state
									.setText(R.string.device_id_not_exist);
						} else {
							holder.device_state
									.setText(R.string.connect_device_faild);
						}
					}
				} else {
					// For other devices only remote support is checked: a remote state of 0 for
					// the SSID reads as remotely connected, and everything else reads as failed.
					if (device.hasRemote()) {

						int state = DeviceManager.getInstance().getDeviceState(
								(String) map.get("SSID"), true);
						if (state == 0) {
							holder.device_state
									.setText(R.string.remote_connected);
						} else {
							holder.device_state
									.setText(R.string.connect_device_faild);
						}
					} else
						holder.device_state.setText(R.string.connect_device_faild);
				}
			}

			// Reset on every bind, because recycled views keep whatever the previous row set.
			holder.content_layout.setBackground(null);

			if (isEditing) {
				holder.delete_device_btn.setVisibility(View.VISIBLE);
			} else {
				holder.delete_device_btn.setVisibility(View.GONE);
			}

			// Each bind attaches a new listener, so a recycled button refers to the row position
			// it was last bound to.
			holder.delete_device_btn.setOnClickListener(new OnDeleteClickListener(
					position, holder));
			return convertView;
		}

	}

	class ViewHolder {

		private TextView device_name;
		private TextView device_state;
		private ImageView device_pic;
		private RelativeLayout content_layout;
		private ImageView delete_device_btn;

		public ViewHolder(View view) {

			this.device_name = ((TextView) view.findViewById(R.id.device_name));
			this.device_state = ((TextView) view
					.findViewById(R.id.device_state));
			this.device_pic = ((ImageView) view.findViewById(R.id.device_pic));
			this.content_layout = ((RelativeLayout) view
					.findViewById(R.id.content_layout));
			this.delete_device_btn = (ImageView) view
					.findViewById(R.id.delete_device_btn);
			view.setTag(this);
		}
	}

	// 按钮点击监听者
	class OnDeleteClickListener implements View.OnClickListener {

		public int position;
		public ViewHolder holder;

		private OnDeleteClickListener(int pos, ViewHolder holder) {
			this.position = pos;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {

			// Looked up by the position recorded at bind time when the delete button is tapped,
			// before the dialog is shown.
			final HashMap target = groups.get(position);
			AlertDialog alertDialog = new AlertDialog(
					DeviceListFragment.this.getActivity()).builder();
			alertDialog.setMsg(getResources().getString(R.string.sure_delete));

			alertDialog.setPositiveButton(
					getResources().getString(R.string.ok), view -> {
						// The delete runs through the handler, which uses the row captured when
						// the dialog opened, not the position at the time the message is handled.
						Message message = new Message();
						message.what = DELETE_DEVICE;
						message.arg1 = position;
						message.obj = target;
						handler.sendMessage(message);

					});

			alertDialog.setNegativeButton(
					getResources().getString(R.string.cancel), null);

			alertDialog.show();

		}
	}

	@Override
	public void startSearchCallback() {
	}

	@Override
	public void finishSearchCallback() {
		handler.sendEmptyMessage(END_SEARCH);
	}

	/**
	 * Runs every view change driven by manager callbacks and confirmed deletes.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case START_SEARCH:
				isSearching = true;
				animationDrawable.start();
				scan_icon.setVisibility(View.VISIBLE);
				title_text.setText(R.string.search);
				break;
			case END_SEARCH:
				isSearching = false;
				animationDrawable.stop();
				scan_icon.setVisibility(View.INVISIBLE);
				title_text.setText(R.string.device);
				break;

			case UPDATE_LIST:
				// Closes any open WiFi link dialog before the rows are rebuilt for the changed
				// device list.
				LinkDialog.dismissLinkWiFiDlg();
				updateDataSource();
				break;
			case DEVICE_STATE_CHANGE:
				updateDataSource();
				break;
			case DELETE_DEVICE:
				// Deletes by SSID only and does not rebuild the rows; the list on screen changes
				// at the next updateDataSource, which a list-change or state callback triggers.
				HashMap device = (HashMap) msg.obj;

				String SSID = (String) device.get("SSID");

				DeviceManager.getInstance().deleteDevice(SSID);
				break;
			}
		}
	}

	/**
	 * 设备状态改变回调
	 */
	@Override
	public void DeviceManagerStateCallback(String deviceName, boolean remote,
			int state) {
		// Only states 0, 1, 3, 5 and 6 trigger a rebuild; all other states are ignored here.
		if (state == 0
				|| state == 1
				|| state == 3
				|| state == 5
				|| state == 6) {

			handler.sendEmptyMessage(DEVICE_STATE_CHANGE);
		}

		// State 0 for types 700 or 701 also schedules a one-second delayed task on the handler
		// that records versions for the device.
		if (state == 0) {
			int deviceType = DeviceManager.getInstance().getDeviceType(
					deviceName, remote);

			if (deviceType == 700 || deviceType == 701) {
				handler.postDelayed(() -> {
					BaseActivity.deviceName = deviceName;
					hSock = DeviceManager.getInstance().getDeviceHandle(
							deviceName, remote);
					// Stores the device version under its own type and the data version under type
					// 102, both keyed by the custom ID, then updates that device's list entry.
					DeviceParamTIVersion paramTIVersion = DeviceParamTIVersion.Companion.getDeviceParam();
					// If no version parameters are available yet, the task returns and nothing is
					// stored.
					if (null == paramTIVersion) {
						return;
					}

					OnlineUpdate.putDeviceVersion(getContext(),
							paramTIVersion.getCustomID(), deviceType,
							paramTIVersion.getVersion(), null);
					OnlineUpdate.putDeviceVersion(getContext(),
							paramTIVersion.getCustomID(), 102,
							paramTIVersion.getDataVersion(), null);

					//更新接口
					DeviceManager.getInstance().updateDeviceList(BaseActivity.deviceName, paramTIVersion.getCustomID());
				}, 1000L);
			}
		}
	}

	/**
	 * 定义添加数据变更通知
	 */
	@Override
	public void DeviceManagerListChangeCallback() {
		// Posted instead of rebuilding directly, so the dialog dismissal and the rebuild run on
		// the handler's thread.
		handler.sendEmptyMessage(UPDATE_LIST);
	}
}
