/*
 * Lets the user choose one of eight photo sizes and pushes the choice to the device through
 * DeviceUtils.setPhotosize. The screen starts from the shared value DeviceUtils.Photosize. A tap
 * stores the index in targetFPS, marks that row at once through showTip, and sends the request
 * with this activity's handler as the reply target. Replies with code 1392 report the result of
 * the set, and replies with code 1408 report the updated value. On failure the icons are redrawn
 * from DeviceUtils.Photosize, while a -1 reply resets the view to the 12M row and shows a version
 * error.
 */
package com.aldavio.activity.c60nactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.NetWorkUtils;
import com.aldavio.view.WaitDialogBlack;

public class PhotoSizeActivity extends BaseActivity{

	/**
	 * Static flag shared by all instances; this class itself only clears it, in onDestroy.
	 */
	public static boolean isSettingRecord = false; 
	
	private RelativeLayout select_SIZE_12M_layout ,select_SIZE_10M_layout,select_SIZE_8M_layout,select_SIZE_6M_layout,select_SIZE_4M_layout,select_SIZE_2M_layout
	                                               ,select_SIZE_VGA_layout ,select_SIZE_1M_layout;
	private ImageView check_SIZE_12M,check_SIZE_10M,check_SIZE_8M ,check_SIZE_6M,check_SIZE_4M,check_SIZE_2M,check_SIZE_vga,check_SIZE_1M; 
	/**
	 * Each time the handler touches this dialog it first checks for null and isShowing, so a reply
	 * that arrives with no dialog on screen does nothing to it.
	 */
	private WaitDialogBlack dialog;
	/**
	 * Index of the last size tapped (0 to 7); the handler compares it with DeviceUtils.Photosize
	 * when a 1408 message arrives.
	 */
	private int targetFPS;
	
	private boolean isesr302 = false;

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        // Placed before setContentView because window features can't be requested once content
	        // has been added.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.select_photosizelayout);
	        MainActivity.setTranslucentStatus(PhotoSizeActivity.this);
	        // Falls back to false when the launching intent carries no "isesr302" extra.
	        isesr302 = getIntent().getBooleanExtra("isesr302", false);
	        initView();
	        
	    }
	
	 private void initView() {
			findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent inten = new Intent();
						// Returns result code 2 with an empty intent to the activity that started
						// this one for a result.
						PhotoSizeActivity.this.setResult(2, inten);
						finish();
					}
					
				});
		 
		    select_SIZE_12M_layout = (RelativeLayout) findViewById(R.id.select_SIZE_12M_layout);
		    select_SIZE_10M_layout = (RelativeLayout) findViewById(R.id.select_SIZE_10M_layout);
		    select_SIZE_8M_layout = (RelativeLayout) findViewById(R.id.select_SIZE_8M_layout);
		    select_SIZE_6M_layout = (RelativeLayout) findViewById(R.id.select_SIZE_6M_layout);
		    select_SIZE_4M_layout = (RelativeLayout) findViewById(R.id.select_SIZE_4M_layout);
		    select_SIZE_2M_layout = (RelativeLayout) findViewById(R.id.select_SIZE_2M_layout);
		    select_SIZE_VGA_layout = (RelativeLayout) findViewById(R.id.select_SIZE_VGA_layout);
		    select_SIZE_1M_layout = (RelativeLayout) findViewById(R.id.select_SIZE_1M_layout);
		    
			check_SIZE_12M = (ImageView) findViewById(R.id.check_SIZE_12M);
			check_SIZE_10M = (ImageView) findViewById(R.id.check_SIZE_10M);
			check_SIZE_8M = (ImageView) findViewById(R.id.check_SIZE_8M);
			check_SIZE_6M = (ImageView) findViewById(R.id.check_SIZE_6M);
			check_SIZE_4M = (ImageView) findViewById(R.id.check_SIZE_4M);
			check_SIZE_2M = (ImageView) findViewById(R.id.check_SIZE_2M);
			check_SIZE_vga = (ImageView) findViewById(R.id.check_SIZE_VGA);
			check_SIZE_1M = (ImageView) findViewById(R.id.check_SIZE_1M);
			    
			select_SIZE_12M_layout.setOnClickListener(listener);
			select_SIZE_10M_layout.setOnClickListener(listener);
			select_SIZE_8M_layout.setOnClickListener(listener);
			select_SIZE_6M_layout.setOnClickListener(listener);
			select_SIZE_4M_layout.setOnClickListener(listener);
			select_SIZE_2M_layout.setOnClickListener(listener);
			select_SIZE_VGA_layout.setOnClickListener(listener);
			select_SIZE_1M_layout.setOnClickListener(listener);
			// Runs last, after all eight icons are looked up, because showTip writes every one of
			// them; iset false draws the device's current size without sending a request.
			showTip(DeviceUtils.Photosize, false);

	 }
	 
	 @Override
		protected void onResume() {
			super.onResume();
			
		}
	   
	    @Override
		protected void onDestroy() {
			super.onDestroy();
			isSettingRecord = false;
		}
	 
	 
	   private OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each row maps to a fixed index in top-down order: 12M 0, 10M 1, 8M 2, 6M 3, 4M
				// 4, 2M 5, VGA 6, 1M 7. These indexes are what setPhotosize receives, so
				// reordering them changes what the device is told. An id matching no row leaves
				// targetFPS and the icons as they were.
				int id = v.getId();
				if (id == R.id.select_SIZE_12M_layout) {
					targetFPS = 0;  
					showTip(targetFPS , true);
				} else if (id == R.id.select_SIZE_10M_layout) {
					targetFPS = 1;
					showTip(targetFPS,  true);
				} else if (id == R.id.select_SIZE_8M_layout) {
					targetFPS = 2;
					showTip(targetFPS, true);
				} else if (id == R.id.select_SIZE_6M_layout) {
					targetFPS = 3;
					showTip(targetFPS, true);
				} else if (id == R.id.select_SIZE_4M_layout) {
					targetFPS = 4;
					showTip(targetFPS, true);
				} else if (id == R.id.select_SIZE_2M_layout) {
					targetFPS = 5;
					showTip(targetFPS, true);
				} else if (id == R.id.select_SIZE_VGA_layout) {
					targetFPS = 6;
					showTip(targetFPS, true);
				} else if (id == R.id.select_SIZE_1M_layout) {
					targetFPS = 7;
					showTip(targetFPS, true);
				}
					
			}
		};
		
		
		 /**
		  * The handler is built as a field, so it binds to the looper of the thread that creates
		  * the activity, the main thread. Every reply therefore runs where view updates are
		  * allowed.
		  */
		 private Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1392) {
						// 设置 是否 成功
						if (msg.arg1 == -1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// All eight icons are rewritten here, so only 12M stays checked.
							check_SIZE_12M.setImageResource(R.drawable.check_img);
							check_SIZE_10M.setImageResource(R.drawable.uncheck_img);
							check_SIZE_8M.setImageResource(R.drawable.uncheck_img);
							check_SIZE_6M.setImageResource(R.drawable.uncheck_img);
							check_SIZE_4M.setImageResource(R.drawable.uncheck_img);
							check_SIZE_2M.setImageResource(R.drawable.uncheck_img);
							check_SIZE_vga.setImageResource(R.drawable.uncheck_img);
							check_SIZE_1M.setImageResource(R.drawable.uncheck_img);
							Toast.makeText(PhotoSizeActivity.this,getString(R.string.tip_version_error),Toast.LENGTH_SHORT).show();
						}else if (msg.arg1 == 0) {
					        ESLog.e(" RecordResolution result设置成功 == " + msg.what);
							NetWorkUtils.setBoolean(PhotoSizeActivity.this, "Setting", false);
		    				ESLog.showToast(PhotoSizeActivity.this, getText(R.string.setting_success), Toast.LENGTH_SHORT);
						} else if (msg.arg1 != 2){
					        ESLog.e(" RecordResolution result设置失败 == 2");
					        if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							showTip(DeviceUtils.Photosize, false);
							Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
						}
					} else if (msg.what == 1408) {
						// 更新 
						if (DeviceUtils.Photosize == targetFPS) {
							Toast.makeText(getApplicationContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
							showTip(DeviceUtils.Photosize, false);
						}
					}
				}
			};
		
		/**
		 * Rewrites all eight icons so exactly one is checked, then, only when iset is true, sends
		 * the same record to the device. A record outside 0..7 changes no icon and sends nothing.
		 */
		private void showTip(final int record, boolean iset) {
			if (record == 0) {
				check_SIZE_12M.setImageResource(R.drawable.check_img);
				check_SIZE_10M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_8M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_6M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_4M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_2M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_vga.setImageResource(R.drawable.uncheck_img);
				check_SIZE_1M.setImageResource(R.drawable.uncheck_img);
				if (iset) {
					DeviceUtils.getInstance().setPhotosize(handler, 0);
				}
			} else if (record == 1) {
				check_SIZE_12M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_10M.setImageResource(R.drawable.check_img);
				check_SIZE_8M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_6M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_4M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_2M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_vga.setImageResource(R.drawable.uncheck_img);
				check_SIZE_1M.setImageResource(R.drawable.uncheck_img);
				if (iset) {
					DeviceUtils.getInstance().setPhotosize(handler, 1);
				}
			} else if (record == 2) {
				check_SIZE_12M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_10M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_8M.setImageResource(R.drawable.check_img);
				check_SIZE_6M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_4M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_2M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_vga.setImageResource(R.drawable.uncheck_img);
				check_SIZE_1M.setImageResource(R.drawable.uncheck_img);
				if (iset) {
					DeviceUtils.getInstance().setPhotosize(handler, 2);
				}
			} else if (record == 3) {
				check_SIZE_12M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_10M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_8M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_6M.setImageResource(R.drawable.check_img);
				check_SIZE_4M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_2M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_vga.setImageResource(R.drawable.uncheck_img);
				check_SIZE_1M.setImageResource(R.drawable.uncheck_img);
				if (iset) {
					DeviceUtils.getInstance().setPhotosize(handler, 3);
				}
			} else if (record == 4) {
				check_SIZE_12M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_10M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_8M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_6M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_4M.setImageResource(R.drawable.check_img);
				check_SIZE_2M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_vga.setImageResource(R.drawable.uncheck_img);
				check_SIZE_1M.setImageResource(R.drawable.uncheck_img);
				if (iset) {
					DeviceUtils.getInstance().setPhotosize(handler, 4);
				}
			}  else if (record == 5) {
				check_SIZE_12M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_10M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_8M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_6M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_4M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_2M.setImageResource(R.drawable.check_img);
				check_SIZE_vga.setImageResource(R.drawable.uncheck_img);
				check_SIZE_1M.setImageResource(R.drawable.uncheck_img);
				if (iset) {
					DeviceUtils.getInstance().setPhotosize(handler, 5);
				}
			}  else if (record == 6) {
				check_SIZE_12M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_10M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_8M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_6M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_4M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_2M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_vga.setImageResource(R.drawable.check_img);
				check_SIZE_1M.setImageResource(R.drawable.uncheck_img);
				if (iset) {
					DeviceUtils.getInstance().setPhotosize(handler, 6);
				}
			}  else if (record == 7) {
				check_SIZE_12M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_10M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_8M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_6M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_4M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_2M.setImageResource(R.drawable.uncheck_img);
				check_SIZE_vga.setImageResource(R.drawable.uncheck_img);
				check_SIZE_1M.setImageResource(R.drawable.check_img);
				if (iset) {
					DeviceUtils.getInstance().setPhotosize(handler, 7);
				}
			}  
		}
}
