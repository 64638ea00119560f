/*
 * Runs an update of a connected device through MinovexLib and shows its progress in a modal
 * dialog. updateDevice opens the dialog and registers a progress callback that forwards to the
 * main-thread handler. It then runs the blocking MinoVexDeviceUpdate on a background thread with
 * the file at filePath. That thread posts the result as a message whose code depends on the update
 * type, and the handler turns the code into a wait length. On success showResult counts the bar
 * through that wait before dismissing and calling onUpdated; on failure it calls onUpdateFailed at
 * once.
 */
package com.aldavio.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.minovex.lib.MinovexLib;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceUpdateUtil {

	private Context mContext;
	private int hSock;
	private SharedPreferences preferences;
	private int lastCount = 0;
	private String filePath,appPath,dataPath;
	private TextView titleTip,current_size;
	private ProgressBar updateProgressBar;
	private Dialog dialog;
	private OnUpdatedListener updatedListener;

	public DeviceUpdateUtil(Context context, int hSock) {
		mContext = context;
		this.hSock = hSock;
		preferences = context.getSharedPreferences(
				"update_info", Context.MODE_PRIVATE);
	}

	/**
	 * Sets the update file up front; preferences stays null with this constructor.
	 */
	public DeviceUpdateUtil(Context context, int hSock, String filePath) {
		mContext = context;
		this.hSock = hSock;
		this.filePath = filePath;
	}

	public void setOnUpdatedListener(OnUpdatedListener updatedListener) {
		this.updatedListener = updatedListener;
	}
	
	public interface OnUpdatedListener{
		void onUpdated();
		void onUpdateFailed();
	}

	private AlertDialog m_ProgressDialog;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object. Progress
	 * from the native callback and results from the worker thread are both routed through it to
	 * reach the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 carries the native result; 0x1044 leads to a 60-step wait and 0x1033 to an
			// 18-step wait.
			if (msg.what == 0x1044) {
				showResult(msg.arg1, 60);
			} else if (msg.what == 0x1033) {
				showResult(msg.arg1, 18);
			}

		};
	};

	/**
	 * Only 0 counts as success; any other value, including the -1 set when the file is missing,
	 * takes the failure branch.
	 */
	private void showResult(int result, final int maxStep) {
		if (result == 0) {
			updateProgressBar.setProgress(100);
			current_size.setText("100");
			titleTip.setText(R.string.tips_update_wait);

			// Fires at once and then every 1000 ms; each tick posts to the handler, so view
			// updates and waitSec run on one thread. With maxStep 18, ticks show 0 through 17
			// (17*100/18 = 94%). The 18th tick makes waitSec 18, which cancels the timer,
			// dismisses the dialog and reports success.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				private int waitSec = 0;

				public void run() {
					handler.post(new Runnable() {

						@Override
						public void run() {
							showProgressDialog(waitSec, maxStep);
							waitSec++;
							if (waitSec == maxStep) {
								timer.cancel();
								dismiss();
								showText(R.string.update_success);
								if (updatedListener != null){
									updatedListener.onUpdated();
								}
							}
						}
					});
				}
			}, 0, 1000);

		} else {
			if (updatedListener != null){
				updatedListener.onUpdateFailed();
			}
			dismiss();
			showText(R.string.setting_faild);
		}
	}

	private void showProgressDialog(int current, int total) {
		updateProgressBar.setMax(total);
		updateProgressBar.setProgress(current);
		// Integer percentage, e.g. 45 of 60 gives 75.
		current_size.setText((current * 100 / total) + "");
	}

	private void showText(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	private void dismiss() {
		try {
			if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
				m_ProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 0 shows nothing, type 2 hides the app button and type 1 hides the data button; any
	 * other value shows both. Each button sets filePath before updateDevice runs, with type 2 for
	 * app and 4 for data.
	 */
	private void showUpdateDlg(int type) {
		ESLog.e("------------  showUpdateDlg type = " + type);
		if(type == 0) return;
		dialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.select_protect_mode, null);
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		if(type == 2){
			view.findViewById(R.id.btn_update_app).setVisibility(View.GONE);
		}else if(type == 1){
			view.findViewById(R.id.btn_update_data).setVisibility(View.GONE);
		}
		view.findViewById(R.id.btn_update_app).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						DeviceUpdateUtil.this.filePath = appPath;
						updateDevice(0x02bc, 2);
					}
				});
		view.findViewById(R.id.btn_update_data).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						DeviceUpdateUtil.this.filePath = dataPath;
						updateDevice(0x02bc, 4);
					}
				});

		// The sheet spans ScreenInfo.screen_w, sits at the bottom and is offset by 20 px.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ScreenInfo.screen_w , ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(view, layoutParams);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.y = 20;
		window.setAttributes(attributes);
		dialog.show();
	}

	public void updateDevice(int protocol, int type) {
		// The user cannot close it; only dismiss() does, after the success wait or on failure.
		m_ProgressDialog = new AlertDialog.Builder(mContext).create();
		m_ProgressDialog.setCanceledOnTouchOutside(false);
		m_ProgressDialog.setCancelable(false);
		m_ProgressDialog.show();
		Window window = m_ProgressDialog.getWindow();
		// Set after show(), because AlertDialog installs its own layout when first shown and would
		// replace a view set earlier.
		window.setContentView(R.layout.device_progress_layout);
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER_VERTICAL);
		updateProgressBar = (ProgressBar) window.findViewById(R.id.progressBar);
		current_size = (TextView) window.findViewById(R.id.current);
		titleTip = (TextView) window.findViewById(R.id.tip);
		// Reset so the first callback of this run with a percentage above 0 is drawn.
		lastCount = 0;
		MinovexLib.GetInstance().setDeviceUpdateCallback(new MinovexLib.OnDeviceUpdateCallback() {
			@Override
			public void onDeviceUpdate(int hSession, int nUpdateState, final int nProgress,
									   final int nTotal) {
				// Integer percent on the callback thread, e.g. 300 of 1200 gives 25. Only rises
				// above lastCount are drawn, so repeated or lower values are dropped. An nTotal of
				// 0 throws ArithmeticException here.
				final int count = nProgress * 100 / nTotal;
				ESLog.e("------------------- onDeviceUpdate  count = " + count + "    current = " + nProgress + "     total = " + nTotal);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (count > lastCount) {
							showProgressDialog(nProgress, nTotal);
							lastCount = count;
						}
					}
				});
			}
		});
		updateProcess(type);
	}

	private void updateProcess(final int type) {
		new Thread(() -> {
			int result = -1;
			// A null or missing path skips the native call and reports -1.
			if (filePath != null && new File(filePath).exists()) {

				result = MinovexLib.GetInstance().MinoVexDeviceUpdate(hSock, type, filePath);
				Log.e("JJAA",String.format("Device Update: type = %d result = %d",type,result));
			}
			Message msg = new Message();
			// Type 4 maps to 0x1033 (18 s wait) and every other type to 0x1044 (60 s wait).
			if (type == 4) {
				msg.what = 0x1033;
			} else {
				msg.what = 0x1044;
			}
			msg.arg1 = result;
			handler.sendMessage(msg);
		}).start();
	}

}
