/*
 * Plays one local video file, named by the launching intent's "path" extra, on a SurfaceView with
 * a seek bar, play/pause buttons, a rotation toggle and a share action. The MediaPlayer is created
 * in onCreate, but it is only configured and prepared by play() once the surface exists. A start
 * is posted 200 ms after onCreate, and the prepared callback wires up the seek bar and buttons and
 * starts a thread that polls progress. A second background thread hides the bottom controls once
 * the touchUpTime deadline passes; it posts to the shared handler, which also receives the
 * network-check result used for sharing. The fields mediaPlayer, currentPosition, ispause and
 * isComplete are shared by lifecycle callbacks, surface callbacks and these threads.
 */
package com.aldavio.activity.c90activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.minovex.lib.MinovexLib;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.utils.DateUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MusicControler;
import com.aldavio.utils.NetWorkUtils;
import com.aldavio.utils.ScreenInfo;
import com.aldavio.utils.UShareClass;
import com.aldavio.utils.utils.MinovexUtils;
import com.aldavio.view.AlertDialog;
import com.aldavio.view.WaitDialogBlack;

import java.io.File;
import java.io.IOException;

public class PlayLocalRecordActivity2 extends BaseActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, View.OnClickListener{
	/**
	 * Message code that ShowHorTitleThread sends to hide the controls; it differs from
	 * CHECK_NETWORK (1) so the handler can tell the two apart.
	 */
	private static final int HIDE_HOR_TITLE = 17;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;
	private ImageView playButton,bigPlayButtom;
	private SeekBar seekBar;
	/**
	 * Position in milliseconds saved in onPause; onPrepared seeks back to it when ispause is set,
	 * then resets it to 0.
	 */
	private int currentPosition = 0;
	/**
	 * Set only in onPrepared; onClick calls start() only when this is true.
	 */
	private boolean isPrepared;
	private String path;
	private TextView count_time,total_time;
	/**
	 * Duration rounded down to whole seconds but kept in milliseconds, e.g. 65432 becomes 65000.
	 */
	private long videoTimeLong;
	private String videoTimeString;
	private LinearLayout bottom_layout;
	private RelativeLayout activity_title_layout;
	/**
	 * Epoch-millisecond deadline after which the controls are hidden; it starts 5 s after
	 * construction, moves an hour ahead while a finger is down and goes back to 5 s after lift.
	 */
	private long touchUpTime =System.currentTimeMillis() +5000;
	private AlertDialog dlg;
	
	/**
	 * Set once the user confirms sharing in the no-network dialog; after that the share button
	 * shares without running the check again.
	 */
	private boolean isnetwork=false;
	private WaitDialogBlack m_WaitDialog;
	public final static int CHECK_NETWORK = 1;
	/**
	 * Set when the wait dialog is cancelled, so a late CHECK_NETWORK result is dropped.
	 */
	private boolean cancelShare =false;
	/**
	 * Set on completion; it stops the progress thread from moving the seek bar until a play/pause
	 * click clears it.
	 */
	private boolean isComplete = false;
	/**
	 * Set in onPause so the next onPrepared restores currentPosition and leaves playback paused.
	 */
	private boolean ispause =false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_local_camera);
		MainActivity.setTranslucentStatus(this);
		MinovexUtils.keepScreenOn(this, true);
		
		path = getIntent().getStringExtra("path");
		
		initView();
		// Runs until onDestroy clears titleThreadFlag.
		new ShowHorTitleThread().start();
		mediaPlayer = new MediaPlayer();
		// start() is only valid on a prepared player; preparing happens in play(), which
		// surfaceCreated calls.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mediaPlayer!=null){
					playButton.setImageResource(R.drawable.btn_pause_selector);
					bigPlayButtom.setImageResource(R.drawable.btn_pause_selector);
				    mediaPlayer.start();
				}
			}
		}, 200);
	}
	
	protected void initView() {
		dlg = new AlertDialog(this).builder();
		
		m_WaitDialog = new WaitDialogBlack(this, getResources().getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(true);
		// Cancelling the wait dialog marks the pending check as abandoned, not the thread itself.
		m_WaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelShare =true;
			}
		});
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);
		seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		seekBar.setThumbOffset(0);
		playButton = (ImageView) this.findViewById(R.id.button_play);
		bigPlayButtom = (ImageView) this.findViewById(R.id.big_button_play);
		count_time = (TextView) this.findViewById(R.id.count_time);
		total_time = (TextView) this.findViewById(R.id.total_time);
		activity_title_layout = (RelativeLayout) this.findViewById(R.id.activity_title_layout);
		bottom_layout = (LinearLayout) this.findViewById(R.id.bottom_layout);
		findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 // Chooses the toggle from the current configuration, so each tap switches to the
				 // other orientation.
				 if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					 setOrientationPoitrait();
				} else {
					setOrientationLandscape();
				}
			}
		});
		
		findViewById(R.id.back_img).setOnClickListener(view -> finish());
		
		surfaceHolder = surfaceView.getHolder();
		findViewById(R.id.layout_share).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The check runs only when no wait dialog is up and the user has not yet
						// accepted sharing without a network; otherwise the video is shared
						// directly.
						if (!m_WaitDialog.isShowing() && !isnetwork) {
							cancelShare =false;
							m_WaitDialog.show();
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The native check blocks, so it runs off the UI thread; its
									// return value reaches the handler as arg1 with what set to
									// CHECK_NETWORK.
									Integer left = new Integer(-1);
									byte[] url = new byte[16];
									Integer nRet = MinovexLib.GetInstance().MinoVexCheckNetwork(left, url);
									Message msg = new Message();
									msg.arg1 = nRet;
									msg.what = CHECK_NETWORK;
									handler.sendMessage(msg);
								}
							}).start();	
						} else {
							ESLog.e("changenetwork外面：else");
							UShareClass.shareVideo(PlayLocalRecordActivity2.this,path);
						}
					}
				});
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// SurfaceCallback builds the player when the surface appears and releases it when the
		// surface goes away.
		surfaceHolder.addCallback(new SurfaceCallback());	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ESLog.e("SurfaceHolder"+"onResume:::");
		// Focus is asked for on every resume and is given back in onDestroy and on a back press in
		// portrait.
		MusicControler.getInstance(this).getAudioFocus();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ispause =true;
		if (mediaPlayer != null) {
			if(mediaPlayer.isPlaying()){
				playButton.setImageResource(R.drawable.btn_play_selector);
				bigPlayButtom.setImageResource(R.drawable.btn_play_selector);
				mediaPlayer.pause();
			}
			// Saved even when already paused, so a later rebuild of the player from surfaceCreated
			// resumes at this point.
			currentPosition = mediaPlayer.getCurrentPosition();
		}
	}
	private boolean titleThreadFlag=true;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The title thread sees this at its next loop check, within about a second.
		titleThreadFlag = false;
		MusicControler.getInstance(this).releaseAudioFocus();
		// Exceptions from stop or release are printed, so the rest of the teardown still runs.
		try {
			if (mediaPlayer != null) {
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sets the "return" flag through NetWorkUtils to true if it is not already.
		if (!NetWorkUtils.getreturnBoolean(this, "return")) {
			NetWorkUtils.setreturnBoolean(this, "return", true);
		}
		MinovexUtils.keepScreenOn(this, false);
	}
	
	
	/**
	 * 点击back，横屏时变竖屏，竖屏时退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here: in landscape it only returns to portrait, and in portrait
		// it releases the player before finishing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			 if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				 setOrientationPoitrait();
				} else {
					if (mediaPlayer!=null) {
						MusicControler.getInstance(this).releaseAudioFocus();
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer=null;
					}
					finish();
				}
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// While a finger is down the deadline is pushed 3,600,000 ms (one hour) ahead, so the
			// controls stay visible.
			touchUpTime =System.currentTimeMillis() + 3600000;
			showHorTitle();
			break;
		case MotionEvent.ACTION_UP:
			touchUpTime = System.currentTimeMillis() + 5000;
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Called from surfaceCreated on the UI thread; IOException from setDataSource or prepare
	 * propagates there.
	 */
	private void play(String filtPath) throws IOException {
		File file = new File(filtPath);
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		// reset() returns a reused player to the idle state so a new data source can be set.
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置音频流类型
		mediaPlayer.setDisplay(surfaceView.getHolder());
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setDataSource(file.getAbsolutePath());
		mediaPlayer.prepare();
		// This listener is attached only after prepare() has returned.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				ESLog.e("surfaceon::setOnPreparedListener:");
				isPrepared = true;
				// Both the maximum and the progress are cut to whole seconds, e.g. 125780 ms gives
				// 125000.
				seekBar.setMax(mediaPlayer.getDuration()/1000*1000);
				videoTimeLong =(mediaPlayer.getDuration() / 1000 * 1000);
				videoTimeString =DateUtils.getShowFullTime(videoTimeLong);
				total_time.setText(videoTimeString);
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
				playButton.setOnClickListener(PlayLocalRecordActivity2.this);
				bigPlayButtom.setOnClickListener(PlayLocalRecordActivity2.this); 
                mediaPlayer.setDisplay(surfaceHolder);
                // Loops without sleeping until the activity is destroyed, updating progress while
                // playing and not complete; exceptions are printed and the loop continues. Each
                // onPrepared starts another such thread.
                Runnable runnable =new Runnable() {// 播放时持续更新进度条
					@Override
					public void run() {
						while (!isDestroyed()) {
							try {
								if (mediaPlayer != null && mediaPlayer.isPlaying()&&!isComplete) {
									seekBar.setProgress(mediaPlayer.getCurrentPosition()/1000*1000);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}};
					new Thread(runnable).start();
					mediaPlayer.setScreenOnWhilePlaying(true);
					surfaceHolder.setKeepScreenOn(true);
					// On return from the background, seek to the saved position but stay paused
					// with the play icon showing.
					if (ispause) {
						mediaPlayer.seekTo(currentPosition);
						ispause =false;
						currentPosition = 0;
						playButton.setImageResource(R.drawable.btn_play_selector);
						bigPlayButtom.setImageResource(R.drawable.btn_play_selector);
					}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				ESLog.e("surfaceon::setOnCompletionListener:");
				// Freezes seek-bar updates from the polling thread until the next play/pause
				// click.
				isComplete = true;
				playButton.setImageResource(R.drawable.btn_play_selector);
				bigPlayButtom.setImageResource(R.drawable.btn_play_selector);
				//0.5秒后回到视频开头
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mediaPlayer!=null) {
							mediaPlayer.seekTo(0);
		                    seekBar.setProgress(0);
		                   
						} else {
							ESLog.e("mediaPlayer NullPointerException");
						}
					}
				}, 500);
				
			}
		});
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("SurfaceViewTestActivity", "Error == (" + what + "," + extra + ")");
		// what and extra are checked separately, so one error can show two toasts; extra 200 is
		// shown under the name in its toast.
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Toast.makeText(this, "MEDIA_ERROR_SERVER_DIED", Toast.LENGTH_SHORT).show();
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Toast.makeText(this, "MEDIA_ERROR_UNKNOWN", Toast.LENGTH_SHORT).show();
			break;
		}
		switch (extra) {
		case 200:
			Toast.makeText(this, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK", Toast.LENGTH_SHORT).show();
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
			Toast.makeText(this, "MEDIA_ERROR_IO", Toast.LENGTH_SHORT).show();
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			Toast.makeText(this, "MEDIA_ERROR_MALFORMED", Toast.LENGTH_SHORT).show();
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			Toast.makeText(this, "MEDIA_ERROR_TIMED_OUT", Toast.LENGTH_SHORT).show();
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			Toast.makeText(this, "MEDIA_ERROR_UNSUPPORTED", Toast.LENGTH_SHORT).show();
			break;
		}
		// Returning false makes MediaPlayer go on to call the OnCompletionListener.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons toggle the same state; clearing isComplete lets the polling thread move the
		// seek bar again. Before preparation only the icons change.
		if (v ==playButton||v==bigPlayButtom) {
			isComplete =false;
			if (!mediaPlayer.isPlaying()) {
				playButton.setImageResource(R.drawable.btn_pause_selector);
				bigPlayButtom.setImageResource(R.drawable.btn_pause_selector);
				if (isPrepared) {
					mediaPlayer.start();
				}
			} else {
				playButton.setImageResource(R.drawable.btn_play_selector);
				bigPlayButtom.setImageResource(R.drawable.btn_play_selector);
				mediaPlayer.pause();
			}
		}
	}
	
	/**
	 * Progress is in milliseconds; only user drags seek, while the time label follows every
	 * change, including polled ones.
	 */
	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				mediaPlayer.seekTo(progress);
			}
			count_time.setText(DateUtils.getShowFullTime(progress));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.e("text", "onBufferingUpdate-->" + percent);
	}

	private class SurfaceCallback implements SurfaceHolder.Callback { 
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			
		}
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			ESLog.e("SurfaceHolder"+"surfaceCreated:::");
			try {
				// On failure the player is released and set to null after a toast.
				play(path);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(PlayLocalRecordActivity2.this, "MEDIA_ERROR_IO", Toast.LENGTH_SHORT).show();
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			ESLog.e("SurfaceHolder"+"surfaceDestroyed:::");
			// Runs when the surface goes away; the position saved in onPause lets onPrepared
			// resume there when the surface is recreated.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer=null;
			}
		}
	} 

	 public void setOrientationPoitrait() {// 竖向
         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 取消全屏 回到页面的同时回到不全屏
         RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
         // Portrait height keeps a 16:9 frame over the full width, e.g. 1080 wide gives 1080*9/16
         // = 607.
         localLayoutParams.height = ScreenInfo.screen_w * 9 / 16;
         surfaceView.setLayoutParams(localLayoutParams);
         activity_title_layout.setVisibility(View.VISIBLE);
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	 }
	
	 public void setOrientationLandscape() {// 横向
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 MainActivity.setTranslucentStatus(this);
		 RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		 // Landscape uses the full screen height and hides the title bar.
		 localLayoutParams.height = ScreenInfo.screen_h;
		 surfaceView.setLayoutParams(localLayoutParams);
		 activity_title_layout.setVisibility(View.GONE);
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	 }
	 
	 private void showHorTitle(){
	  bottom_layout.setVisibility(View.VISIBLE);
	  bigPlayButtom.setVisibility(View.VISIBLE);
	 }
	 private void hideHorTitle(){
		 bottom_layout.setVisibility(View.GONE);
		 bigPlayButtom.setVisibility(View.GONE);
	 }
	 /**
	  * Checks once a second; after the deadline it sends a hide message every second until a new
	  * touch moves the deadline.
	  */
	 class ShowHorTitleThread extends Thread{
	  @Override
	  public synchronized void start() {
	   super.start();
	  }
	   @Override
		public void run() {
			while (titleThreadFlag) {
				if (System.currentTimeMillis() > touchUpTime) {			
					Message msg1 = new Message();
					msg1.what = HIDE_HOR_TITLE;
					handler.sendMessage(msg1);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	   }
	  }
	 
	 /**
	  * Built on the thread that constructs the activity, so messages from both background threads
	  * are handled on the UI thread.
	  */
	 private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HIDE_HOR_TITLE:
					hideHorTitle();
					break;
				case CHECK_NETWORK:
					// The wait dialog is closed first, even when the result is then ignored.
					if (m_WaitDialog.isShowing() && m_WaitDialog != null) {
						m_WaitDialog.dismiss();
					}
					// A cancelled check ends here without any dialog or share.
					if (cancelShare) {
						break;
					}
					if (isDestroyed()) {
						return;	
					}
					// arg1 holds the value from MinoVexCheckNetwork. 0 asks the user before sharing,
					// 1 shares at once, and any other value does nothing.
					if (msg.arg1 == 0) {
						ESLog.e("changenetwork当前网络不可用：");
						dlg.setMsg(getString(R.string.notnetwork));
						dlg.setPositiveButton(getString(R.string.ok),new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										isnetwork =true;
										UShareClass.shareVideo(PlayLocalRecordActivity2.this,path);
									}
								});
						dlg.setNegativeButton(getString(R.string.cancel),null);
						dlg.show();
					} else if(msg.arg1 == 1 ){
						UShareClass.shareVideo(PlayLocalRecordActivity2.this, path);
					}else if (msg.arg1 == 0 ) {
						UShareClass.shareVideo(PlayLocalRecordActivity2.this, path);
					}
					break;
				}
			}
		};
}
