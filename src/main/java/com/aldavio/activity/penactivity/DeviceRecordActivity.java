/*
 * Lists the recordings stored on a device, lets the user queue them for download one at a time,
 * play ones already saved locally, and delete checked ones from the device. Record pages are
 * requested through DeviceUtils with the handler, and each reply is parsed into VideoInfoBean rows
 * in list, which ListViewAdapter shows. Tapping a row's download icon appends it to the static
 * downloadList and linkedList, and getMediaData starts the head of linkedList on a single-thread
 * executor. The library's progress listener posts completion or failure to the handler, which
 * moves the finished file from the temp folder into savePath and starts the next entry. The queue,
 * savePath and isDownloading are static and shared with DownloadTaskActivity, so they outlive this
 * screen's instance.
 */
package com.aldavio.activity.penactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.minovex.lib.MinovexLib;
import com.aldavio.activity.c90activity.PlayLocalRecordActivity2;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.adapter.ImageLoader;
import com.aldavio.bean.VideoInfoBean;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.utils.LocalFileManager;
import com.aldavio.utils.ScreenInfo;
import com.aldavio.view.AlertDialog;
import com.aldavio.view.PullToRefreshLayout;
import com.aldavio.view.WaitDialogBlack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceRecordActivity extends BaseActivity {

	/**
	 * Message codes handled by the handler below; arg and obj meanings differ per code and are set
	 * where each is sent.
	 */
	private static final int GET_MEDIA_COMPLETE = 5;
	private static final int REMOVE_RECORD_ACTION = 4;
	private static final int ADD_TO_DOWNLOADTASK = 8;
	private static final int START_DOWNLOAD_FAILD = 7;
	/** 设备离线  **/
	private static final int DEVICE_OFFLINE = 6;
	private static final int CANCEL_DELETE_RECORD = 18;
	public static final int NOTIFICATION_ID = 18;
	/** 录像文件下载完成  **/
	public static final int DOWNLOAD_RECORD_COMPLETE = 16;
	private static final int RECORD_IS_DOWNLOADING = 17;
	private static final int DOWNLOAD_RECORD_RUNNING = 48;
	public static final int MEDIAINFO_SIZE =8;
	/**
	 * linkedList is the download queue: its head is the record being downloaded or about to start.
	 * It loses its head on completion, failure or device loss, and entries by value on a
	 * delete-with-download. downloadList holds every task the user added and is checked to refuse
	 * duplicates.
	 */
	public static LinkedList<VideoInfoBean> linkedList = new LinkedList<VideoInfoBean>();
	public static ArrayList<VideoInfoBean> downloadList = new ArrayList<VideoInfoBean>();
	/**
	 * Folder for finished downloads of the current device; initData replaces it and resets the
	 * shared queue when the device's folder differs.
	 */
	public static String savePath = "";
	/**
	 * True from a successful library start until completion, failure, device loss or a
	 * delete-with-download; getMediaData starts nothing while it is set.
	 */
	public static boolean isDownloading = false;
	private TextView titleText;
	private ListView listView;
	private ListViewAdapter adapter;
	public ImageLoader imageLoader;
	private LinearLayout nothing_layout;
	/** 多选布局\多选选择图标 **/
	private ImageView select_all_img;
	private TextView select_all_text;
	private ImageView delete_image;
	private RelativeLayout backLayout;
	/** 多选布局 **/
	private RelativeLayout select_all_layout;
	private RelativeLayout download_manager_layout;
	/**
	 * list holds the rows shown, kept free of equal beans; listCancel holds the rows checked in
	 * selection mode, which a delete removes.
	 */
	private ArrayList<VideoInfoBean> list = new ArrayList<VideoInfoBean>();
	private ArrayList<VideoInfoBean> listCancel = new ArrayList<VideoInfoBean>();
	private PullToRefreshLayout pullToRefreshLayout;
	/** 要获取的录像文件的类型，0表示普通录像，1表示报警录像。**/
	private int mediaType = 0;
	/**
	 * Offset for the next record-list request. It grows by each reply's count and is reset to 0 by
	 * a pull-down refresh, so load-more asks for the page after the rows already shown.
	 */
	private int from = 0;
	public DeviceRecordActivity instance;
	private WaitDialogBlack m_WaitDialog;
	/**
	 * last_count is the count at which a progress message was last posted; totalSize and progress
	 * hold the latest reported total and count. The library callback writes them and the handler
	 * reads them.
	 */
	int last_count = 0;
	int totalSize = 0;
	int progress = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_record_layout);
		MainActivity.setTranslucentStatus(this);
		m_WaitDialog = new WaitDialogBlack(this, getResources().getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);

		// 初始化图片加载器
		imageLoader = ImageLoader.getInstance();
		// Order matters: initView creates the views and adapter that initClick wires and
		// initData's replies update.
		initView();
		initClick();
		initData();

		instance = this;

		Log.e("downloadState", "oncrete1");
	}

	/**
	 * In selection mode a row tap toggles its check and keeps listCancel in step; otherwise it
	 * plays the local copy if downloaded, or tells the user it is not.
	 */
	private void initClick() {
		backLayout.setOnClickListener(listener);
		download_manager_layout.setOnClickListener(listener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Unchecking any row turns "select all" off, so its icon and label switch back;
				// checking the last unchecked row does not switch them on.
				if (isShowSelectlayout) {
					boolean checked = !list.get(position).isChecked();
					list.get(position).setChecked(checked);
					if (!list.get(position).isChecked()) {
						select_all_img.setImageResource(R.drawable.select_none);

						isSelectAll = false;
						select_all_text.setText(R.string.select_all);
						listCancel.remove(list.get(position));
					}
					else {
						listCancel.add(list.get(position));
					}
					adapter.notifyDataSetChanged();
					return;
				}
				// Downloaded state comes from the util's completed list, while the path comes from
				// a scan of savePath, which gives "" if the file is no longer there.
				boolean isDownloaded = MinovexIpcUtil.isRecordDownloaded(list.get(position).fileName);
				if (isDownloaded) {
					String path = findFileByName(list.get(position).fileName);
					Intent intent = new Intent();
					intent.setClass(DeviceRecordActivity.this, PlayLocalRecordActivity2.class);
					intent.putExtra("path",path);
					intent.putExtra("fileName", list.get(position).fileName);
					startActivity(intent);
				} else {
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					Toast.makeText(getApplicationContext(), R.string.record_not_downloaded, Toast.LENGTH_SHORT).show();
				}

			}
		});
		delete_image.setOnClickListener(listener);
		select_all_img.setOnClickListener(listener);

	}

	private void initView() {
		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(new RefreshListener());

		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.getPaint().setFakeBoldText(true);
		nothing_layout = (LinearLayout) findViewById(R.id.nothing_layout);
		// mediaType is only set by its initializer, so this picks the history title.
		if (mediaType == 1) {
			titleText.setText(R.string.alarm_record);
		}else if (mediaType == 0) {
			titleText.setText(R.string.history_record);
		}
		select_all_text = (TextView) findViewById(R.id.select_all_text);
		delete_image = (ImageView) findViewById(R.id.delete_image);
		select_all_img = (ImageView) findViewById(R.id.select_all_img);
		select_all_layout = (RelativeLayout) findViewById(R.id.select_all_layout);
		download_manager_layout = (RelativeLayout) findViewById(R.id.download_manager_layout);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new ListViewAdapter(this);
		listView.setAdapter(adapter);

	}

	public void initData() {
		// The wait dialog stays up until the first reply reaches getMediaInfo; the request starts
		// at offset from.
		m_WaitDialog.show();
		DeviceUtils.getInstance().getMediaInfo(handler, mediaType, from,hSock);

		String filePathByDeviceId = LocalFileManager.getInstance().getFilePathByDeviceId(deviceName);
		// The save folder is looked up by deviceName. When it differs from the last one, the
		// shared queue and task list are dropped and the flag cleared, so queued files are not
		// moved into the new folder. A null lookup keeps the previous folder and queue.
		if (filePathByDeviceId!=null && !savePath.equals(filePathByDeviceId)) {
			savePath = filePathByDeviceId;
			linkedList.clear();
			downloadList.clear();
			isDownloading = false;
		}
		ESLog.i("savePath: "+filePathByDeviceId);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("downloadState", "onResume1");
		// The listener only stores counters and posts messages, so the UI work runs on the
		// handler's thread.
		MinovexLib.GetInstance().setDownloadRemoteRecListener(new MinovexLib.OnDownloadRemoteRecListener() {

			@Override
			public void OnDownloadRemoteRec(int total, int count, int state) {
				Log.e("OnDownloadRemoteRec", "当前下载1:"+count+"|总共下载2:"+total);  
				int giveProgress  = 15;
				// Progress is throttled: a message is posted only when count has grown by more
				// than 15 since the last post. From last_count 0, counts 10 and 15 post nothing,
				// 16 posts and sets last_count to 16, and the next post needs more than 31.
				if(count-last_count > giveProgress){
					totalSize = total ; //  图片视频文件大小
					progress  = count; // 当前以下载的
					last_count = count;
					handler.sendEmptyMessage(DOWNLOAD_RECORD_RUNNING);
				}
				// A nonzero state ends the transfer and resets last_count, so the next file's
				// progress starts from 0. State 1 is handled as complete and state 3 as failed;
				// any other nonzero value only resets the counter.
				if(state!=0){
					ESLog.i("state "+state+" total "+total+" count"+count);   		
					last_count = 0 ;
					if(state==1){
						handler.sendEmptyMessage(DOWNLOAD_RECORD_COMPLETE);
					}else if(state==3){
						handler.sendEmptyMessage(START_DOWNLOAD_FAILD);
					}
				}
			}
		});

		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		// Set on each resume and cleared in onPause, so only the visible screen receives device
		// state changes.
		DeviceManager.getInstance().deviceManagerCallback = new DeviceManager.DeviceManagerCallback() {

			@Override
			public void DeviceManagerListChangeCallback() {

			}

			@Override
			public void DeviceManagerStateCallback(String devName,
					boolean isRemote, int state) {
				// Only state 6 for this device, in the same remote mode as the manager's current
				// one, posts DEVICE_OFFLINE.
				if (devName.equals(deviceName) && isRemote == DeviceManager.getInstance().remote) {
					if (state  == 6) {
						ESLog.e("--DeviceRecordActivity--------ACTION_DISCONNECTED----- ");
						Message message = new Message();
						message.what = DEVICE_OFFLINE;
						handler.sendMessage(message);
					}
				}
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the callback stops offline reports reaching a paused screen; the download
		// listener stays installed.
		DeviceManager.getInstance().deviceManagerCallback = null;		
	}

	/** 
	 * @Function: parse the media info returned by the device
	 * @param msg
	 */
	private void getMediaInfo(Message msg) {
		if (m_WaitDialog!= null && m_WaitDialog.isShowing()) {
			m_WaitDialog.dismiss();
		}
		// arg1 0 means success, with arg2 the count of records and obj the raw bytes; from
		// advances by arg2 so the next request continues after them.
		if (msg.arg1 == 0) {
			ESLog.e("录像信息获取成功,长度==="+msg.arg2);
			from+=msg.arg2;
			byte[] data = (byte[]) msg.obj;
			// 每条录像信息占184字节
			for (int i = 0; i < msg.arg2*184; i+=184) {
				try {
				// Each record is built from its own 184-byte slice, e.g. with arg2 3 the slices
				// start at 0, 184 and 368. An ArithmeticException from the bean skips only that
				// record, and a bean equal to one already listed is dropped, so a refetched page
				// does not double rows.
				VideoInfoBean videoInfoBean = new VideoInfoBean(MinovexIpcUtil.subByte(data, i, 184));
				if (!list.contains(videoInfoBean)) {
					list.add(videoInfoBean);
				}
				} catch (java.lang.ArithmeticException e) {
					ESLog.e("Fps of this video is 0");
					e.printStackTrace();
				}

			}

			if (list.size() == 0) {
				listView.setVisibility(View.GONE);
				nothing_layout.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				nothing_layout.setVisibility(View.GONE);
			}
			// pullToRefreshLayout is set only once a pull gesture has happened, so the first load
			// skips this.
			if (pullToRefreshLayout!=null) {
				pullToRefreshLayout.refreshFinish(0);
			}
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(getApplicationContext(), R.string.get_media_failed, Toast.LENGTH_SHORT).show();
			if (pullToRefreshLayout!=null) {
				pullToRefreshLayout.refreshFinish(1);
			}
			// On failure, REMOVE_RECORD_ACTION closes the wait dialog and refreshes visibility,
			// keeping whatever rows are already listed.
			handler.sendEmptyMessage(REMOVE_RECORD_ACTION);
		}

	}


	/**
	 * One worker thread, so start attempts run in the order they were asked for and never overlap.
	 */
	private ExecutorService singleThreadExecutor=Executors.newSingleThreadExecutor();
	/**
	 * Created with the activity, so its messages run on the UI thread; all view updates and queue
	 * moves after a download event happen here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DOWNLOAD_RECORD_COMPLETE:{
				Toast.makeText(getApplicationContext(),R.string.download_finished, Toast.LENGTH_SHORT).show();

				ESLog.i(" DOWNLOAD_RECORD_COMPLETE");
				// The finished record is taken to be the queue head, since getMediaData only ever
				// starts the head.
				VideoInfoBean videoInfoBean = linkedList.getFirst();
				VideoInfoBean  vInfoBean = linkedList.getFirst();
				vInfoBean.downloadState = 2;
				adapter.notifyDataSetChanged();
				MinovexIpcUtil.addToCompleteList(videoInfoBean.fileName);
				// The file moves from the temp folder to savePath only if it exists and its name
				// resolves inside both folders, so a name with path parts cannot write elsewhere.
				// The target folder is created on first use.
				String tmpFilePath = MinovexIpcUtil.getRecordTempPath() + videoInfoBean.fileName;
				File file = new File(tmpFilePath);
				if (file.exists()
						&& isInsideFolder(MinovexIpcUtil.getRecordTempPath(), videoInfoBean.fileName)
						&& isInsideFolder(savePath, videoInfoBean.fileName)) {
					File file2 = new File(savePath);
					if (!file2.exists()) {
						file2.mkdirs();
					}
					file.renameTo(new File(savePath + videoInfoBean.fileName));
				}

				// Clearing the flag and popping the head before getMediaData lets the next queued
				// record start.
				isDownloading = false;
				if (linkedList.size()>0) {
					linkedList.removeFirst();
				}
				getMediaData();
				break;
			}
			case START_DOWNLOAD_FAILD:
				Toast.makeText(getApplicationContext(),R.string.es_error_operator_failed, Toast.LENGTH_SHORT).show();
				// The head of the queue failed to start (msg.obj is that record) or to finish (no
				// obj): it leaves the queue and the task list, so that it can be queued again, and
				// the next entry starts. A second report on a record already gone is ignored.
				if (linkedList.size()>0 && (msg.obj == null || msg.obj == linkedList.getFirst())) {
					VideoInfoBean failed = linkedList.removeFirst();
					failed.downloadState = 0;
					downloadList.remove(failed);
					DownloadTaskActivity.downloadingFileNames.remove(failed.fileName);
					DownloadTaskActivity.downloadsize.remove(failed);
					isDownloading = false;
					adapter.notifyDataSetChanged();
					getMediaData();
				}
				break;
			case GET_MEDIA_COMPLETE:
				adapter.notifyDataSetChanged();
				break;
			// Sent after deletes and failed list fetches: closes the wait dialog and shows the
			// empty view when no rows remain.
			case REMOVE_RECORD_ACTION:
				m_WaitDialog.dismiss();
				if (list.size() == 0) {
					listView.setVisibility(View.GONE);
					nothing_layout.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					nothing_layout.setVisibility(View.GONE);
				}

				adapter.notifyDataSetChanged();
				break;
			case ADD_TO_DOWNLOADTASK:
				Toast.makeText(getApplicationContext(), R.string.downloading_backgroud, Toast.LENGTH_SHORT).show();
				break;
			// Device loss abandons all downloads: the library stop runs on a new thread, the
			// shared queue and task names are cleared, and both this screen and the task screen
			// close.
			case DEVICE_OFFLINE:
				Toast.makeText(getApplicationContext(), R.string.device_is_offLine, Toast.LENGTH_SHORT).show();

				last_count = 0;
				isDownloading = false;
				new Thread(new Runnable() {
					public void run() {
						MinovexLib.GetInstance().MinoVexStopDownloadRecord(hSock);
					}
				}).start();
				downloadList.clear();
				linkedList.clear();
				finish();
				DownloadTaskActivity.downloadingFileNames.clear();
				if (DownloadTaskActivity.instance!=null) {
					DownloadTaskActivity.instance.finish();
				}
				break;
				//取消删除录像
			case CANCEL_DELETE_RECORD:
				// Leaves selection mode, unchecks everything, and closes the wait dialog that
				// deleteRecords may have left open.
				select_all_layout.setVisibility(View.GONE);
				isShowSelectlayout = false;	
				SelectAll(false);
				adapter.notifyDataSetChanged();
				if (m_WaitDialog.isShowing()) {
					m_WaitDialog.cancel();
				}
				break;
			// Sent by checkIsDownloading with the file name in obj, to ask whether to delete along
			// with the running download.
			case RECORD_IS_DOWNLOADING:
				String filename = (String) msg.obj;
				showDownloadingDlg(filename);
				break;
			// Messages with this code carry a record-list reply and are parsed by getMediaInfo.
			case 1568:
				getMediaInfo(msg);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * isShowSelectlayout is selection mode, shown by the select-all bar and the check icons;
	 * isSelectAll follows the select-all button.
	 */
	private boolean isSelectAll = false;
	private boolean isShowSelectlayout=false;
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Back in the title bar first leaves selection mode; only a second press closes the
			// screen.
			if (id == R.id.back_layout) {
				if (isShowSelectlayout) {		
					select_all_layout.setVisibility(View.GONE);		
					isShowSelectlayout = false;		
					SelectAll(false);		
				} else {		
					finish();		
				}	
			} else if (id == R.id.delete_image) {
				// The delete icon first enters selection mode; a second tap asks to confirm if
				// anything is checked, and leaves selection mode either way.
				if (!isShowSelectlayout) {
					select_all_layout.setVisibility(View.VISIBLE);
					isShowSelectlayout = true;
				}else {
					if (getCheckedCount()>0) {
						ShowPromptDlg();						
					}
					select_all_layout.setVisibility(View.GONE);
					isShowSelectlayout = false;
				}
			} else if (id == R.id.select_all_img) {
				isSelectAll = !isSelectAll;
				SelectAll(isSelectAll);
			} else if (id == R.id.download_manager_layout) {
				// The task screen is given the current save folder.
				Intent intent = new Intent(DeviceRecordActivity.this, DownloadTaskActivity.class);
				intent.putExtra("savePath", savePath);
				startActivity(intent);
			}
		}
	};


	/** 
	 * @Function: select all items 
	 * @param isSelect :
	 */
	private void SelectAll(boolean isSelect) {
		// Sets every row's checked flag and rebuilds listCancel to match: all rows, or none.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setChecked(isSelect);
		}
		if (isSelect) {
			select_all_img.setImageResource(R.drawable.select);
			select_all_text.setText(R.string.select_none);
			listCancel.clear();
			listCancel.addAll(list);
		}else {
			select_all_img.setImageResource(R.drawable.select_none);
			select_all_text.setText(R.string.select_all);
			listCancel.clear();
		}

		adapter.notifyDataSetChanged();
	}


	/** 
	 * @Function: delete selected records
	 */
	private void deleteRecords() {
		// The dialog is shown first. If a checked record is downloading, the handler raises a
		// prompt and this returns with the dialog still open; cancelling that prompt closes it
		// through CANCEL_DELETE_RECORD.
		m_WaitDialog.show();
		if (checkIsDownloading()) {
			return;
		}
		// Each checked record is removed on the device through the library and from the rows; no
		// new list request is made, so the rows reflect the local removal.
		for (int i = 0; i < listCancel.size(); i++) {
			MinovexLib.GetInstance().MinoVexRecordRemove(hSock,listCancel.get(i).filePath);
			list.remove(listCancel.get(i));
			ESLog.i("-----------删除了一个---------"+i);
		}
		listCancel.clear();
		Message message = new Message();
		message.what =REMOVE_RECORD_ACTION;
		handler.sendMessage(message);
	}

	/** 
	 * @Function: 删除全部，包括正在下载
	 */
	private void deleteRecordsWithAll(String fileName) {
		m_WaitDialog.show();
		// The running transfer is one of the selected records, so it stops before they go. The
		// records that were not selected stay queued, and the next of them starts.
		MinovexLib.GetInstance().MinoVexStopDownloadRecord(hSock);
		// Each checked record also leaves the task list and the queue; removal by value works
		// anywhere in the queue, not only at its head.
		for (int i = 0; i < listCancel.size(); i++) {
			MinovexLib.GetInstance().MinoVexRecordRemove(hSock,listCancel.get(i).filePath);
			list.remove(listCancel.get(i));
			downloadList.remove(listCancel.get(i));
			DownloadTaskActivity.refreshList();
			linkedList.remove(listCancel.get(i));
			ESLog.i("-----------删除了一个---------"+i);
		}
		listCancel.clear();
		// The flag is cleared after the stop so getMediaData can start the new head, if any
		// remains.
		isDownloading = false;
		getMediaData();
		Message message = new Message();
		message.what =REMOVE_RECORD_ACTION;
		handler.sendMessage(message);
	}

	/**
	 * Returns true at the first checked record in state 1, after posting its name for the prompt,
	 * and false if none is downloading. States as used here: 0 idle, 1 downloading, 2 downloaded.
	 */
	private boolean checkIsDownloading() {
		for (int i = 0; i < listCancel.size(); i++) {
			if (listCancel.get(i).downloadState == 1) {
				Message message = new Message();
				message.what = RECORD_IS_DOWNLOADING;
				message.obj = listCancel.get(i).fileName;
				handler.sendMessage(message);
				return true;
			}
		}
		return false;
	}
	/** 
	 * @Function: 设置下载按钮的显隐
	 * @param position
	 * @param holder 
	 */
	private void setDownIconVisible(int position, ViewHolder holder) {
		// The icon hides only when the record is in the completed list and its file still exists
		// in savePath, which also marks the bean as downloaded (state 2); otherwise it stays
		// visible.
		String findFileByName = findFileByName(list.get(position).fileName);
		if (findFileByName != null || !findFileByName.equals("")) {
			File vFile = new File(findFileByName);
			boolean isRecordDownloaded1 = MinovexIpcUtil.isRecordDownloaded(list.get(position).fileName);
			if (isRecordDownloaded1 && vFile.exists()) {
				holder.download_icon.setVisibility(View.INVISIBLE);
				list.get(position).downloadState = 2;
				ESLog.i("setDownIconVisible: "+findFileByName);
			}else {
				holder.download_icon.setVisibility(View.VISIBLE);
			}
		} 
	}

	/** 
	 * @Function: 开始下载队列中的第一个录像
	 */
	private void getMediaData() {
		singleThreadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Only one download runs at a time. isDownloading is set after a successful start
				// and cleared on completion, failure, offline or delete-all. The single-thread
				// executor keeps start attempts in order.
				if (linkedList.size() > 0 && !isDownloading) {
					VideoInfoBean videoInfoBean = linkedList.getFirst();
					// The temp target must stay inside the temp folder before the library is asked
					// to write there. If it does not, the start is reported as failed, and the
					// handler takes the head out of the queue.
					if (!isInsideFolder(MinovexIpcUtil.getRecordTempPath(), videoInfoBean.fileName)) {
						handler.obtainMessage(START_DOWNLOAD_FAILD, videoInfoBean).sendToTarget();
						return;
					}
					// The library writes into the temp folder under the record's own name; the
					// move into savePath happens on completion.
					int result = MinovexLib.GetInstance().MinoVexStartDownloadRecord(hSock, videoInfoBean.filePath,
							MinovexIpcUtil.getRecordTempPath(), videoInfoBean.fileName);
					ESLog.i("---------singleThreadExecutor--result-"+result);
					// Zero means the start succeeded: the record is marked downloading and the
					// user is told it continues in the background.
					if (result == 0) {
						isDownloading = true;
						videoInfoBean.downloadState = 1;
						handler.sendEmptyMessage(ADD_TO_DOWNLOADTASK);
					} else {
						handler.obtainMessage(START_DOWNLOAD_FAILD, videoInfoBean).sendToTarget();
					}
				}
			}
		});
	}


	/**
	 * Pull-down clears the rows and reloads from offset 0; load-more asks for the next page from
	 * the current offset. Both keep the layout so getMediaInfo can end its animation.
	 */
	class RefreshListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			DeviceRecordActivity.this.pullToRefreshLayout = pullToRefreshLayout;
			from = 0;
			list.clear();

			DeviceUtils.getInstance().getMediaInfo(handler, mediaType, from,hSock);
			// Ends the pull animation at once; getMediaInfo calls refreshFinish again when the
			// reply arrives.
			pullToRefreshLayout.refreshFinish(0);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			DeviceRecordActivity.this.pullToRefreshLayout = pullToRefreshLayout;
			DeviceUtils.getInstance().getMediaInfo(handler, mediaType, from,hSock);
		}

	}

	/**
	 * Adapter over list, with rows recycled through ViewHolder.
	 */
	class ListViewAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ListViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup viewGroup) {
			ViewHolder holder = null;

			if (null == convertView) {
				convertView = inflater.inflate(R.layout.device_record_item,null);
				holder = new ViewHolder();
				holder.record_name = (TextView) convertView.findViewById(R.id.record_name);
				holder.record_size = (TextView) convertView.findViewById(R.id.record_size);
				holder.record_time = (TextView) convertView.findViewById(R.id.record_time);
				holder.checked_icon = (ImageView) convertView.findViewById(R.id.checked_icon);
				holder.download_icon = (ImageView) convertView.findViewById(R.id.download_icon);
				holder.record_res = (ImageView) convertView.findViewById(R.id.record_res);
				// Size and time stay hidden, so a row shows only its name, thumbnail and icons.
				holder.record_size.setVisibility(View.INVISIBLE);
				holder.record_time.setVisibility(View.INVISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The check icon shows only in selection mode; its image follows the row's checked
			// flag.
			if (isShowSelectlayout) {
				holder.checked_icon.setVisibility(View.VISIBLE);
			}
			else {
				holder.checked_icon.setVisibility(View.GONE);
			}

			if (list.get(position).isChecked()) {
				holder.checked_icon.setImageResource(R.drawable.select);
			}
			else {
				holder.checked_icon.setImageResource(R.drawable.select_none);
			}

			holder.record_name.setText(list.get(position).getName());

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.record_res
					.getLayoutParams();
			// The thumbnail is a third of the screen width at 4:3, e.g. a 1080 wide screen gives
			// 360 by 270.
			layoutParams.width = ScreenInfo.screen_w/3;
			layoutParams.height =layoutParams.width*3/4;
			holder.record_res.setLayoutParams(layoutParams);

			//加载录像缩略图
			String recordPath = LocalFileManager.getInstance().createTimerRecordThumbnails(list.get(position).filePath);
			File file = new File(recordPath);
			if (file.exists()) {
				imageLoader.loadImage(recordPath, holder.record_res);
			}
			else {
				holder.record_res.setImageResource(R.drawable.default_res);
			}

			setDownIconVisible(position, holder);

			// A new listener is set on each bind so a recycled view captures its current position.
			holder.download_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Ignored in selection mode. A task with the same display name, or the same
					// bean, is refused; otherwise the record goes into the task list, the task
					// screen's name and size lists, and the queue, and getMediaData starts it if
					// nothing is running.
					if (!isShowSelectlayout) {
						for (int i = 0; i < downloadList.size(); i++) {
							if (downloadList.get(i)
									.getName().equals(list.get(position).getName())) {
								Toast.makeText(getApplicationContext(), R.string.task_is_exist, Toast.LENGTH_SHORT).show();
								return;
							}
						}
						if (!downloadList.contains(list.get(position))) {
							downloadList.add(list.get(position));
							DownloadTaskActivity.downloadingFileNames.add(list.get(position).fileName);
							DownloadTaskActivity.downloadsize.add(list.get(position));
							linkedList.add(list.get(position));
							Toast.makeText(getApplicationContext(), R.string.add_to_download, Toast.LENGTH_SHORT).show();
							getMediaData();
							// If the task screen exists, its completion callback refreshes this
							// list.
							if(DownloadTaskActivity.instance!=null){
					    		DownloadTaskActivity.instance.setOnDownloadCompleteListener(new DownloadTaskActivity.OnDownloadCompleteListener() {
					    			
					    			@Override
					    			public void onComplete() {
					    				adapter.notifyDataSetChanged();
					    			}
					    		});
					    	}
							
						}else {
							Toast.makeText(getApplicationContext(), R.string.task_is_exist, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			return convertView;
		}
	}

	class ViewHolder {
		/**  视频名字  **/
		public TextView record_name;
		/**  视频信息，包括大小和时间  **/
		public TextView record_size;
		public TextView record_time;
		public ImageView checked_icon;
		/** 录像截图  **/
		public ImageView record_res;
		/** 下载图标  **/
		public ImageView download_icon;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the title bar's back button: leave selection mode first, otherwise close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowSelectlayout) {		
				select_all_layout.setVisibility(View.GONE);		
				isShowSelectlayout = false;		
				SelectAll(false);		
			} else {		
				finish();		
			}					
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirming deletes the checked records; cancelling leaves selection mode through
	 * CANCEL_DELETE_RECORD.
	 */
	private void ShowPromptDlg() {
		AlertDialog alertDialog = new AlertDialog(this).builder();
		alertDialog.setMsg(getResources().getString(R.string.sure_delete));
		alertDialog.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteRecords();
			}
		});
		alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				handler.sendEmptyMessage(CANCEL_DELETE_RECORD);
			}
		});
		alertDialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen drops selection mode and all checks.
		if (isShowSelectlayout) {		
			select_all_layout.setVisibility(View.GONE);		
			isShowSelectlayout = false;		
			SelectAll(false);		
		} 

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}




	/** 
	 * @Function: 提示录像正在下载，确认后连同下载任务一起删除
	 * @param fileName 
	 */
	private void showDownloadingDlg(final String fileName) {
		AlertDialog alertDialog = new AlertDialog(this).builder();
		alertDialog.setMsg(String.format(getResources().getString(R.string.continue_delete_record), fileName));
		alertDialog.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// fileName names the downloading record shown in the prompt.
						deleteRecordsWithAll(fileName);


					}
				});
			}
		});
		alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(CANCEL_DELETE_RECORD);
			}
		});
		alertDialog.show();
	}

	/**
	 * Both paths are resolved canonically, so "." and ".." are followed, and the name is accepted
	 * only if the result starts with the folder plus a separator. The name is appended directly,
	 * so folder must end with a separator: with "/a/tmp/", "x.mp4" gives "/a/tmp/x.mp4", inside,
	 * and "../x.mp4" gives "/a/x.mp4", outside. Null input or an I/O error gives false.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		if (folder == null || name == null) {
			return false;
		}
		try {
			String basePath = new File(folder).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			String targetPath = new File(folder + name).getCanonicalPath();
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Counts checked rows; the delete confirmation is only offered when this is above zero.
	 */
	private int getCheckedCount(){
		int checkedCount = 0;
		for (VideoInfoBean videoInfoBean : list) {
			if (videoInfoBean.isChecked()) {
				checkedCount++;
			}
		}
		ESLog.i("getCheckedCount："+checkedCount);
		return checkedCount;
	}

	/**
	 * Scans the files the util lists under savePath and returns the absolute path of the last one
	 * whose name matches exactly, or "" if the folder is missing or nothing matches.
	 */
	public static String findFileByName(String name){
		String value = "";
		File sPath = new File(savePath);
		if (sPath.exists()) {
			for (File vFile : MinovexIpcUtil.getMediaFiles(savePath)) {
				if (vFile.getName().equals(name)) {
					value =vFile.getAbsolutePath();
				}
			}
		}
		return value ;
	}
}
