/*
 * Shows the recordings queued for download from a device, with each row's state and progress, and
 * runs the queue one transfer at a time. linkedList is the queue, and its head is the transfer in
 * progress; downloadList is what the rows display. Both lists and isDownloading are taken from
 * DeviceRecordActivity's static fields in onResume (device type 400) and written back in onPause.
 * Callbacks from the download listener, the worker threads and the broadcast receiver post
 * messages to the handler. On completion the handler updates the rows, moves the file from the
 * temp folder to savePath, drops the queue head and calls getMediaData, which starts the next
 * entry on a single-thread executor.
 */
package com.aldavio.activity.penactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.utils.LocalFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载任务
 */
public class DownloadTaskActivity extends BaseActivity
{

	//返回按钮
	public RelativeLayout back_layout;
	//标题
	public TextView title_text;
	//提示
	private LinearLayout nothing_layout;
	//列表
	public ListView listView;
	//下载列表队列
	private LinkedList<VideoInfoBean> linkedList = new LinkedList<VideoInfoBean>();
	//数据列表
	private ArrayList<VideoInfoBean> downloadList = new ArrayList<VideoInfoBean>();
	//下载列表
	public static DownloadTastAdapter adapter;
	//保存路径
	public String savePath;
	//正在下载
	private boolean isDownloading;
	//imageloader
	public ImageLoader imageLoader;

	/**
	 * Last current count passed on by the download listener; with totalSize it sets the progress
	 * bar of the row in state 1.
	 */
	public int progress;
	
	//下载完成
	public static final int DOWNLOAD_RECORD_COMPLETE = 0x10;
	//设备OFFLINE
	public static final int DEVICE_OFFLINE = 0x20;
	//下载中
	private static final int DOWNLOAD_RECORD_RUNNING = 0x30;
	//暂停
	private static final int DOWNLOAD_PAUSE = 0x50;
	//刷新列表
	private static final int REFRESH_LIST = 0x40;
	//下载失败
	private static final int START_DOWNLOAD_FAILD = 0x07;

	/**
	 * Called on completion before the finished entry is marked and the queue advances.
	 */
	public OnDownloadCompleteListener onDownloadComplete;
	/**
	 * Count at the last forwarded progress message, used to throttle updates; reset to 0 whenever
	 * a transfer ends.
	 */
	private int last_count;
	/**
	 * Shared static list; entries are removed when a finished file is found missing and when a
	 * start fails.
	 */
	public static  ArrayList<String> downloadingFileNames = new ArrayList<String>();
	/**
	 * Shared static list; its first entry is removed on each completion and the failed bean is
	 * removed on a failure.
	 */
	public static ArrayList<VideoInfoBean> downloadsize = new ArrayList<VideoInfoBean>();
	
	private DeviceStateBroadCastReceiver receiver = new DeviceStateBroadCastReceiver();
	
	public String deviceName = "";
	/**
	 * Lets other code reach the live screen; onDestroy clears it only if it still points here, so
	 * a screen destroyed late does not clear a newer one's references.
	 */
	public static DownloadTaskActivity instance;
	
	/**
	 * Total reported by the download listener; used as the progress bar maximum.
	 */
	public int totalSize;
	/** 下载完成回调 */
	public interface OnDownloadCompleteListener
	{
		public void onComplete();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_task_layout);
		MainActivity.setTranslucentStatus(this);
		imageLoader = ImageLoader.getInstance();
		//初始化控件
		initView();
		// savePath is used as a plain prefix on completion (savePath + fileName), so it must end
		// with a path separator or the file lands beside the folder.
		savePath = getIntent().getStringExtra("savePath");
		//初始化广播
		initReceiver();
		instance = this;
	}
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls stay paired.
	 */
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("DEVICE_STATE_CHANGED_ACTION");
		registerReceiver(receiver, filter);
	}
	
	private void unRegisterRecerver(){
		if( receiver != null ){
			unregisterReceiver(receiver);
		}
	}
	
	/** 设置下载监听器 */
	public void setOnDownloadCompleteListener(OnDownloadCompleteListener listener)
	{
		onDownloadComplete = listener;
	}
	/**初始化控件*/
	public void initView()
	{
		title_text = (TextView)findViewById(R.id.title_text);
		back_layout = (RelativeLayout)findViewById(R.id.back_layout);
		listView = (ListView)findViewById(R.id.listView);
		adapter = new DownloadTastAdapter(this);
		listView.setAdapter(adapter);
		
		back_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		nothing_layout = (LinearLayout)findViewById(R.id.nothing_layout);
		// At this point downloadList is still the empty field value, so the hint is shown;
		// onResume may swap in the shared list and hide it.
		if(downloadList.size()<=0)
		{
			nothing_layout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		/**item点击事件*/
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only finished rows (state 2) respond; the file is found by name, and if it is
				// gone the row is removed and the list redrawn instead of opening the player.
				if (downloadList.get(position).downloadState == 2)
				{
					Intent intent = new Intent(DownloadTaskActivity.this, PlayLocalRecordActivity2.class);
					String path = DeviceRecordActivity.findFileByName(downloadList.get(position).fileName);
					intent.putExtra("path", path);
					intent.putExtra("fileName", downloadList.get(position).fileName);
					File file = new File(path);
					if (!file.exists())
					{
						Toast.makeText(getApplication(), R.string.file_removed, Toast.LENGTH_SHORT).show();
						downloadList.remove(position);
						downloadingFileNames.remove(position);
						handler.sendEmptyMessage(REFRESH_LIST);
					}
					else
					{
						startActivity(intent);
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// These are plain reference assignments, so this screen and DeviceRecordActivity then work
		// on the same list objects; the adapter reads the field, so it shows the shared list from
		// the next redraw.
		if( BaseActivity.deviceType == 400 ){
			deviceName = BaseActivity.deviceName;
			linkedList = DeviceRecordActivity.linkedList;
			downloadList = DeviceRecordActivity.downloadList;
			isDownloading = DeviceRecordActivity.isDownloading;
		}
		// With an empty list nothing here changes, so the hint stays as set in initView.
		if(downloadList.size()>0){
			for(VideoInfoBean bean : downloadList ){
				ESLog.i("bean.downloadState:" + bean.downloadState );
			}
			nothing_layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
		
		// A new listener is set on every resume; it runs outside the handler and only posts
		// messages for list changes.
		MinovexLib.GetInstance().setDownloadRemoteRecListener(new MinovexLib.OnDownloadRemoteRecListener(){
			@Override
			public void OnDownloadRemoteRec(int total, int current, int status) {
				Log.e("OnDownloadRemoteRec","当前下载:"+current+"|总共下载:"+total);
				// Throttle example: with last_count 0, current 500000 sends nothing; 1200000 sends
				// one update and sets last_count, so the next one needs more than 2200000.
				if (current - last_count > 1000000){
					totalSize = total;
					progress = current;
					last_count = current;
					handler.sendEmptyMessage(DOWNLOAD_RECORD_RUNNING);
				}
				// Any non-zero status ends the transfer and clears isDownloading; 1 is handled as
				// completion, 3 as failure, and other values send no message.
				if (status != 0){//下载结束
					last_count = 0;
					isDownloading = false;
					if (status == 1){
						handler.sendEmptyMessage(DOWNLOAD_RECORD_COMPLETE);
						Log.e("ES_DOWNLOAD_STATE_OK","ES_DOWNLOAD_STATE_OK");
					}else if (status == 3){
						handler.sendEmptyMessage(START_DOWNLOAD_FAILD);
					}
				}
			}
		});
		
	}
	
	/**下载任务adapter*/
	class DownloadTastAdapter extends BaseAdapter
	{
		public LayoutInflater inflater;

		public DownloadTastAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return downloadList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return downloadList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.download_task_item, null);
				holder = new ViewHolder();
				holder.taskIcon = (ImageView) convertView.findViewById(R.id.taskIcon);
				holder.taskName = (TextView) convertView.findViewById(R.id.taskName);
				holder.taskPro = (ProgressBar) convertView.findViewById(R.id.taskPro);
				holder.taskIcon.setTag(downloadList.get(position).fileName);
				holder.pause_img = (ImageView) convertView.findViewById(R.id.pause_img);
				holder.download_state = (TextView) convertView.findViewById(R.id.download_state);
				holder.taskPro.setMax(100);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.taskIcon.setTag(downloadList.get(position).fileName);
			String createTimerRecordThumbnails;
			/**设置缩略图*/
			if (holder.taskIcon.getTag().equals(downloadList.get(position).fileName))
			{
				// The thumbnail path is derived from the remote filePath; if no file exists there
				// the default image is shown.
				createTimerRecordThumbnails = LocalFileManager.getInstance().createTimerRecordThumbnails(downloadList.get(position).filePath);
				File file = new File(createTimerRecordThumbnails);
				if (!file.exists())
				{
					holder.taskIcon.setImageResource(R.drawable.default_res);
				}
				else
				{
					imageLoader.loadImage(createTimerRecordThumbnails, holder.taskIcon);
				}
			}
			holder.taskName.setText(downloadList.get(position).fileName);

			// States map to rows: 1 downloading with bar and stop button, 2 complete, 0 the
			// turnning text, 3 ready with a start button. Example: totalSize 10000000 and progress
			// 3000000 fill 30% of the bar, replacing the max of 100 set at inflate.
			if (downloadList.get(position).downloadState == 1)
			{
			    holder.pause_img.setVisibility(View.VISIBLE);
				holder.taskPro.setVisibility(View.VISIBLE);
				holder.taskPro.setMax(totalSize);
				holder.taskPro.setProgress(progress);
			
				holder.download_state.setText(R.string.downloading);
				holder.pause_img.setImageResource(R.drawable.download_stop_selector);
			}
			else if (downloadList.get(position).downloadState == 2)
			{
				holder.taskPro.setVisibility(View.GONE);
				holder.download_state.setText(R.string.complete);
				holder.pause_img.setVisibility(View.INVISIBLE);
			}
			else if (downloadList.get(position).downloadState == 0)
			{
				holder.pause_img.setVisibility(View.INVISIBLE);
				holder.download_state.setText(R.string.turnning);
				holder.taskPro.setVisibility(View.GONE);
			}
			else if (downloadList.get(position).downloadState == 3)
			{
				holder.taskPro.setVisibility(View.GONE);
				holder.pause_img.setVisibility(View.VISIBLE);
				holder.download_state.setText(R.string.ready_to_download);
				holder.pause_img.setImageResource(R.drawable.play_press);
			}
			/**暂停/继续事件*/
			holder.pause_img.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					ESLog.i("==============holder.pause_img================");
					if (downloadList.get(position).downloadState == 1)//正在下载
					{

						// Stopping calls the library off the main thread; on success the row
						// becomes state 3 and isDownloading is cleared so getMediaData may start
						// another entry.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								int result = MinovexLib.GetInstance().MinoVexStopDownloadRecord(BaseActivity.hSock.intValue());
								if (result == 0)
								{
									downloadList.get(position).downloadState = 3;
									isDownloading = false;
									handler.sendEmptyMessage(REFRESH_LIST);
								}
								else
								{
									handler.sendEmptyMessage(START_DOWNLOAD_FAILD);
								}
							}
						}).start();
					}
					else//继续下载
					{
						// Any state other than 1 starts this row's file directly, outside
						// linkedList; on success the row becomes state 1.
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								int result = MinovexLib.GetInstance().MinoVexStartDownloadRecord(BaseActivity.hSock.intValue(), downloadList.get(position).filePath, MinovexIpcUtil.getRecordTempPath(), downloadList.get(position).fileName);
								if (result == 0)
								{
									downloadList.get(position).downloadState = 1;
									isDownloading = true;
									handler.sendEmptyMessage(REFRESH_LIST);
								}
								else
								{
									handler.sendEmptyMessage(START_DOWNLOAD_FAILD);
								}
							}
						}).start();
					}
				}
			});

			return convertView;
		}
	}
	class ViewHolder
	{
		public ImageView taskIcon, pause_img;
		public TextView taskName, download_state;
		public ProgressBar taskPro;
	}
	
	/** 离开Activity时，保存下载列表信息，供返回后继续显示使用 */
	@Override
	protected void onPause()
	{
		super.onPause();
		DeviceRecordActivity.isDownloading = isDownloading;
		DeviceRecordActivity.linkedList = linkedList;
		DeviceRecordActivity.downloadList = downloadList;
	}
	
	/**
	 * Messages from library callbacks and worker threads are handled here, where rows and views
	 * are changed.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DOWNLOAD_RECORD_COMPLETE:
				Toast.makeText(getApplicationContext(), R.string.download_finished, Toast.LENGTH_SHORT).show();
				progress = 0;
				if (onDownloadComplete != null)
				{
					onDownloadComplete.onComplete();
				}
				// Assumes the head of linkedList is the transfer that just finished; getFirst
				// throws if the queue is empty.
				VideoInfoBean videoInfoBean = linkedList.getFirst();
				linkedList.getFirst().downloadState = 2;
				for (VideoInfoBean bean : downloadList) {
					// Rows are matched by name, so every row with that name is marked finished.
					if (bean.getName().equals(videoInfoBean.getName())) {
						bean.downloadState = 2;
					}
				}
				refreshList();
				
				
				MinovexIpcUtil.addToCompleteList(videoInfoBean.fileName);
				
				// The transfer writes into the temp folder; only after completion is the file
				// moved into savePath, creating the folder first.
				File file = new File(MinovexIpcUtil.getRecordTempPath() + videoInfoBean.fileName);
				/**移动到下载文件夹*/
				if (file.exists())
				{
					File dir = new File(savePath);
					if (!dir.exists())
					{
						dir.mkdirs();
					}
					file.renameTo(new File(savePath + videoInfoBean.fileName));
				}
				// The flag must be cleared before getMediaData, because the worker starts the next
				// head only while no transfer is running.
				isDownloading = false;
				/**删除*/
				if (linkedList.size() > 0)
					linkedList.removeFirst();
				/**新建下载任务*/
				getMediaData();
				if(downloadsize.size() != 0)
					downloadsize.remove(0);
				refreshList();
				break;
			case START_DOWNLOAD_FAILD:
				Toast.makeText(getApplicationContext(), R.string.es_error_operator_failed, Toast.LENGTH_SHORT).show();
				// The head of the queue failed to start or to finish: it leaves the queue and the
				// list, so that it can be queued again, and the next entry starts. After a failed
				// stop the transfer still runs, and isDownloading is still set.
				if (!isDownloading && linkedList.size() > 0) {
					VideoInfoBean failed = linkedList.removeFirst();
					failed.downloadState = 0;
					downloadList.remove(failed);
					downloadingFileNames.remove(failed.fileName);
					downloadsize.remove(failed);
					getMediaData();
					refreshList();
				}
				break;
			case DOWNLOAD_RECORD_RUNNING:
				refreshList();
				break;
			case DOWNLOAD_PAUSE:
				refreshList();
				break;
			case REFRESH_LIST:
				refreshList();
				break;
			case DEVICE_OFFLINE:
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Static so other screens can redraw the list; does nothing while no adapter exists.
	 */
	public static void refreshList(){
		if( adapter != null ){
			adapter.notifyDataSetChanged();
		}
	}
	
	class DeviceStateBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if( action.equals("DEVICE_STATE_CHANGED_ACTION")){
				// The extras arrive as strings; a broadcast with either one missing or not numeric
				// is ignored.
				int hSock;
				int status;
				try {
					hSock = Integer.parseInt(intent.getStringExtra("hDevice"));
					status = Integer.parseInt(intent.getStringExtra("status"));
				} catch (NumberFormatException e) {
					return;
				}
				// Any non-zero status posts DEVICE_OFFLINE, which the handler receives without
				// further action.
				if( status != 0 ){
					Message msg = new Message();
					msg.what = DEVICE_OFFLINE;
					handler.sendMessage(msg);
				}
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		unRegisterRecerver();
		// After shutdown, getMediaData returns at once, so completion or failure messages that
		// arrive later start no new transfer.
		singleThreadExecutor.shutdown();
		if (instance == this) {
			instance = null;
			adapter = null;
		}
		super.onDestroy();
	}
	
	/**
	 * One worker thread runs start attempts one after another, so a second queued call sees
	 * isDownloading set by a first that succeeded.
	 */
	private ExecutorService singleThreadExecutor  = Executors.newSingleThreadExecutor(); //单线程任务队列
	private void getMediaData(){
		if (singleThreadExecutor.isShutdown()) return;
		singleThreadExecutor.execute(new Runnable(){
			@Override
			public void run() {
			// Runs only when the queue has an entry and nothing is downloading; otherwise the task
			// ends without a message.
			if( linkedList.size() > 0 && !isDownloading){
				final VideoInfoBean videoInfoBean = linkedList.getFirst();
				int result = MinovexLib.GetInstance().MinoVexStartDownloadRecord(BaseActivity.hSock, videoInfoBean.filePath, MinovexIpcUtil.getRecordTempPath(), videoInfoBean.fileName);
				ESLog.i("---------singleThreadExecutor--result-" + result);
					// Success marks matching rows state 1 and posts a redraw; failure posts
					// START_DOWNLOAD_FAILD, whose handler removes the head and calls back here, so
					// failing entries leave the queue one at a time.
					if(result == 0){
						isDownloading = true;
						for (int i = 0 ; i < downloadList.size() ;i ++ ){
							if(downloadList.get(i).getName().equals(videoInfoBean.getName())){
								videoInfoBean.downloadState = 1;
								downloadList.get(i).downloadState = 1;
							}
						}
						handler.sendEmptyMessage(DOWNLOAD_RECORD_RUNNING);
					}else{
						handler.sendEmptyMessage(START_DOWNLOAD_FAILD);
					}
				}
			}
		});
	}
}
