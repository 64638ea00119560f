/*
 * Shows the download queue held in MediaDownLoadClass2.downLoadList as a list whose rows change
 * with each entry's download state, offering play, stop, cancel and delete. The activity keeps its
 * own copy of that list and registers a listener on the MediaDownLoadClass2 singleton. Every
 * callback posts its work to handler, so the copy, the empty placeholder and the adapter change
 * only there. onDestroy unregisters the listener and drops queued posts. playBean remembers the
 * last row the user tried to play, and onResume stops that entry through the singleton once its
 * file is gone from disk.
 */
package com.aldavio.activity.c90activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.adapter.ImageLoader;
import com.aldavio.bean.DownLoadMediaBean;
import com.aldavio.fragments.MediaLocalDataFragment;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexApUtil;
import com.aldavio.utils.MediaDownLoadClass2;
import com.aldavio.utils.SystemBarTintManager;
import com.aldavio.utils.utils.NetworkUtils;
import com.aldavio.view.AlertDialog;

import java.io.File;
import java.util.ArrayList;

public class DownLoadingMediaActivity extends BaseActivity {

	/**
	 * When handler receives them, MESSAGE_RUN redraws the rows and MESSAGE_UNDO shows the
	 * download_delete_undo toast without changing the list.
	 */
	public static final int MESSAGE_RUN = 0x200;//刷新列表
	public static final int MESSAGE_UNDO = 0x300;//发送信息
	private ListView recyclerView;
	private LinearLayout nothing_layout;
	
	/**
	 * A copy of downLoadList that the adapter reads. addAll copies references, so the beans are
	 * the same objects the singleton updates.
	 */
	public ArrayList<DownLoadMediaBean> list;
	private MyDownLoadBeanAdapter adapter;
	
	//点击其播放的bean
	private DownLoadMediaBean playBean;
	
	/**
	 * Read once in initView. It decides whether row names are cut after the last backslash.
	 */
	private String ssid = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_media_layout);
		// The translucent status bar is applied only on API 19 and up. The tint manager then
		// colors the status bar with gray_style_title_bg.
		if (Build.VERSION.SDK_INT >= 19) {
			MinovexApUtil.setTranslucentStatus(true,this);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 激活状态栏
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.gray_style_title_bg);

		// The singleton is fetched before initView copies its static list and registers the
		// listener.
		MediaDownLoadClass2.getInstance();
		
		initView();
	}
	

	private void initView(){
		ssid = NetworkUtils.getCurrentSSID();
		
		findViewById(R.id.back_img).setOnClickListener(view->{
			finish();

		});
		nothing_layout = findViewById(R.id.nothing_layout);
		
		list = new ArrayList<DownLoadMediaBean>();
		list.addAll(MediaDownLoadClass2.downLoadList);
		
		adapter = new MyDownLoadBeanAdapter();
		recyclerView = findViewById(R.id.download_media_listView);
		recyclerView.setAdapter(adapter);
		
		// An empty list at start shows nothing_layout instead of the list. notifyDataChange
		// switches them back once items appear.
		if(list.size() == 0){
			nothing_layout.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
		

		// The singleton keeps this listener until onDestroy sets it to null. Each callback posts
		// to handler instead of touching views directly.
		MediaDownLoadClass2.getInstance().setDownLoadEventListener(new MediaDownLoadClass2.DownLoadEventListener() {
			
			@Override
			public void notifyDataChange() {
				DownLoadingMediaActivity.this.handler.post(()->{
						// Clear and addAll run in one handler task, so getView, running on the
						// same looper, sees either the old contents or the new, never a mix.
						DownLoadingMediaActivity.this.list.clear();
						DownLoadingMediaActivity.this.list.addAll(MediaDownLoadClass2.downLoadList);
						//刷新列表
						if(DownLoadingMediaActivity.this.list.size() == 0){
							DownLoadingMediaActivity.this.nothing_layout.setVisibility(View.VISIBLE);
							DownLoadingMediaActivity.this.recyclerView.setVisibility(View.GONE);
						}else{
							DownLoadingMediaActivity.this.nothing_layout.setVisibility(View.GONE);
							DownLoadingMediaActivity.this.recyclerView.setVisibility(View.VISIBLE);
						}
						// After the redraw, MediaLocalDataFragment's static handler, if set, is
						// sent message 272.
						adapter.notifyDataSetChanged();
					//刷新已下载状态
					if(MediaLocalDataFragment.handler != null)
						MediaLocalDataFragment.handler.sendEmptyMessage(272);
				});
			}

			@Override
			public void downloadError() {
				// An error only shows a toast; the copied list is left as it is.
				DownLoadingMediaActivity.this.handler.post(()->{
					Toast.makeText(DownLoadingMediaActivity.this, DownLoadingMediaActivity.this.getString(R.string.download_delete_undo), Toast.LENGTH_SHORT).show();
				});
			}

			@Override
			public void downloadStateChange() {
				// A state change redraws without recopying the list, because the rows read
				// progress and state from the shared bean objects.
				DownLoadingMediaActivity.this.handler.post(()->{
					adapter.notifyDataSetChanged();
				});
			}
			
		});
		
	}
	
	//刷新状态
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MESSAGE_RUN){
				adapter.notifyDataSetChanged();
			}else if(msg.what == MESSAGE_UNDO){
				//下载发生错误，但列表实际不变化
				Toast.makeText(DownLoadingMediaActivity.this, DownLoadingMediaActivity.this.getString(R.string.download_delete_undo), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the user returns here, for example from the player, playBean is checked again.
		checkPlayDelete();
	}

	@Override
	protected void onDestroy() {
		// The listener is cleared first so no new posts arrive. removeCallbacksAndMessages(null)
		// then drops queued lambdas that would touch views after destroy.
		MediaDownLoadClass2.getInstance().setDownLoadEventListener(null);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
	/**
	 * 检查播放历史删除
	 */
	private void  checkPlayDelete(){
		// If the file is missing, the entry is stopped in the singleton and playBean is cleared,
		// so each played bean triggers this at most once.
		if(playBean != null){
			File file = new File(playBean.getRealPath());
			if(!file.exists()){
				MediaDownLoadClass2.getInstance().stopCurrentDownLoad(playBean);
				playBean = null;
			}
		}
	}


	class MyDownLoadBeanAdapter extends BaseAdapter {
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
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled. A new row's holder stores itself as the view tag in the
			// MyViewHolder constructor, and the next statement reads it back.
			if (convertView == null) {

				convertView = LayoutInflater.from(DownLoadingMediaActivity.this).inflate(R.layout.download_item_layout, null);
				new MyViewHolder(convertView);
			}
			MyViewHolder holder = (MyViewHolder) convertView.getTag();
			final DownLoadMediaBean bean = list.get(position);
			
			ESLog.e("bean.getFileName():"+bean.getFileName());
			
			// For example, "DCIM\Movie\clip.mp4" shows as "clip.mp4". A name without a backslash
			// gives lastIndexOf -1, plus 1 is 0, so the full name shows.
			if(ssid.startsWith("MIOTONE_")){
				String suffix = bean.getFileName().substring(bean.getFileName().lastIndexOf("\\")+1);
				holder.file_name_text.setText(suffix);
				ESLog.e("bean.getFileName():"+suffix);
			}else{
				holder.file_name_text.setText(bean.getFileName());
			}
			String thumb = bean.getInfoBean().getThumbnailPath();
		
			// The thumbnail load is skipped when the path is null or empty.
			if(!TextUtils.isEmpty(thumb))
				ImageLoader.getInstance().loadImage(thumb, holder.down_media_thum);

			
			//status
			int downloadState = bean.getDownloadState();
			// The four states are 2 (download_finished), 0 (percentage), 3 (download_failed) and 1
			// (download_wait). Each branch rebinds down_remove's listener to this position's bean,
			// because a recycled view still holds the listener from its earlier row.
			if(downloadState == 2){//已经下载完成
				holder.media_item_play.setVisibility(View.VISIBLE);
				holder.downProgress.setVisibility(View.INVISIBLE);
				holder.media_item_play.setOnClickListener(arg->playMedia(bean));
				holder.file_size.setText(getString(R.string.download_finished));
				holder.down_remove.setVisibility(View.VISIBLE);
				holder.down_remove.setImageResource(R.drawable.icon_delete);
				holder.down_remove.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View arg0) {
						ShowPromptDlg(bean);
					}		
				});
			}else if(downloadState == 0){
				
				// For example, current 512 and total 2048 give 25, so the bar is set to 25 and the
				// label reads "25%".
				long progress = getProgress(bean);
				holder.downProgress.setProgress((int) progress);
				holder.file_size.setText(progress + "%");
				ESLog.e("progress = "+progress);
				holder.media_item_play.setVisibility(View.INVISIBLE);
				holder.downProgress.setVisibility(View.VISIBLE);
				holder.down_remove.setVisibility(View.VISIBLE);
				holder.down_remove.setImageResource(R.drawable.icon_remove_download);
				holder.down_remove.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ShowStopDlg();
					}
					
				});

			}else if(downloadState == 3){
				// In a failed row, the remove button stops the entry at once, with no confirmation
				// dialog.
				holder.media_item_play.setVisibility(View.INVISIBLE);
				holder.downProgress.setVisibility(View.INVISIBLE);
				holder.file_size.setText(getString(R.string.download_failed));
				holder.down_remove.setImageResource(R.drawable.icon_remove_download);
				holder.down_remove.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						MediaDownLoadClass2.getInstance().stopCurrentDownLoad(bean);
					}
					
				});
			}else if(downloadState == 1){
				// In a waiting row, removal goes through showCancelDownloadView, which asks before
				// calling stopCurrentDownLoad.
				holder.media_item_play.setVisibility(View.INVISIBLE);
				holder.downProgress.setVisibility(View.INVISIBLE);
				holder.file_size.setText(getString(R.string.download_wait));
				holder.down_remove.setImageResource(R.drawable.icon_remove_download);
				holder.down_remove.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						showCancelDownloadView(bean);
					}
					
				});
			}

			return convertView;
		}
		
		
		protected void showCancelDownloadView(final DownLoadMediaBean bean) {
			// builder() must be called before the setters. The negative button gets a null
			// listener, so it only closes the dialog.
			AlertDialog dialog = new AlertDialog(DownLoadingMediaActivity.this).builder();
			dialog.setMsg(getResources().getString(R.string.cancel_download));
			
			//确认
			dialog.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MediaDownLoadClass2.getInstance().stopCurrentDownLoad(bean);
				}
			});

			//取消
			dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
			dialog.show();
		}
		
		
		//点击播放
		protected void playMedia(DownLoadMediaBean bean) {
			// playBean is set before the file check, so onResume also covers a bean whose play
			// attempt failed.
			playBean = bean;
			// isDownload, given the info bean's own type, decides. If it is false, ShowNoFileDlg
			// offers to remove the entry.
			if(bean.getInfoBean().isDownload(bean.getInfoBean().getType())){//已经下载完成才可以播放
				Intent intent = new Intent();
				intent.setClass(DownLoadingMediaActivity.this,PlayLocalRecordActivity2.class);
				intent.putExtra("path", bean.getRealPath());
				intent.putExtra("fileName", bean.getFileName());
				startActivity(intent);
			}else{//不存在相关文件
				ShowNoFileDlg(bean);
			}
		}
		
		//不存在相关文件
		private void ShowNoFileDlg(final DownLoadMediaBean bean) {
			AlertDialog dialog = new AlertDialog(DownLoadingMediaActivity.this).builder();
			dialog.setMsg(getResources().getString(R.string.file_removed));
			//确认
			dialog.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// This dialog has no cancel button, so OK is its only action, and it removes
					// the entry through removeFailFile.
					MediaDownLoadClass2.getInstance().removeFailFile(bean);//移除条连接
				}
			});

			dialog.show();
		}
		
		
		
		private void ShowPromptDlg(final DownLoadMediaBean bean) {
			AlertDialog dialog = new AlertDialog(DownLoadingMediaActivity.this).builder();
			dialog.setMsg(getResources().getString(R.string.sure_delete));
			//确认
			dialog.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Confirming a delete of a finished row uses the same removeFailFile call as
					// the missing-file dialog.
					MediaDownLoadClass2.getInstance().removeFailFile(bean);//移除条连接
				}
			});
			//取消
			dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
			dialog.show();
		}
		

		private void ShowStopDlg() {
			final AlertDialog dialog = new AlertDialog(DownLoadingMediaActivity.this).builder();
			dialog.setMsg(getResources().getString(R.string.sure_delete));
			//确认
			dialog.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					// The stop is handed to executorService rather than run inside the click. It
					// targets DownLoadingMediaActivity.hSock, not the row's bean.
					executorService.execute(new Runnable() {
						
						@Override
						public void run() {
							MediaDownLoadClass2.getInstance().stopDownLoad(DownLoadingMediaActivity.hSock);
						}
					});
				}
			});
			//取消
			dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
			dialog.show();
		}
		
		
		//计算进度
		private long getProgress(DownLoadMediaBean downLoadMediaBean) {
			//获取下载进度。 current/total*100%
			long progress = 0;
			// A zero total gives 0 instead of dividing by zero. Multiplying by 100L before
			// dividing keeps the fraction: 512*100/2048 is 25, while 512/2048*100 would be 0.
			if(downLoadMediaBean.getTotal() !=0){
				progress =  downLoadMediaBean.getCurrent()*100L/downLoadMediaBean.getTotal();
			}
			return progress;
		}

		
		class MyViewHolder {
			ProgressBar downProgress;
			ImageView down_media_thum,media_item_play;
			TextView file_name_text,file_size;
			ImageView down_remove;
			public MyViewHolder(View convertView) {

				// 下载进度
				downProgress = (ProgressBar) convertView.findViewById(R.id.downProgress);
				//缩略图
				down_media_thum = (ImageView) convertView.findViewById(R.id.down_media_thum);
				// 播放
				media_item_play = (ImageView) convertView.findViewById(R.id.media_item_play);

				//filename
				file_name_text = (TextView) convertView.findViewById(R.id.file_name_text);
				
				//Size
				file_size = (TextView) convertView.findViewById(R.id.file_size);
				
				//删除
				down_remove = (ImageView) convertView.findViewById(R.id.down_remove);
				
				// getView depends on this tag to get the holder back for a recycled row.
				convertView.setTag(this);
			}

		}
	}



}
