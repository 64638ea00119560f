/*
 * Lets the user choose one of four collision-induction levels and sends the choice to the device
 * through DeviceUtils. The screen starts from the shared value DeviceUtils.CollisionInduction. A
 * tap stores the chosen index in targetFPS, moves the check mark at once through showTip and sends
 * the request with this activity's handler as the reply target. When a reply reports failure, the
 * handler redraws from DeviceUtils.CollisionInduction so the screen falls back to the device's
 * value.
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

public class CollisionInductionActivity extends BaseActivity{

	/**
	 * Static flag shared by all instances; this class itself only clears it, in onDestroy.
	 */
	public static boolean isSettingRecord = false; 
	private RelativeLayout select_Low_layout ,select_Middle_layout,select_High_layout,select_close_layout;
	private ImageView check_1minute,check_3minute,check_5minute ,check_close; 
	/**
	 * Last level tapped (0 to 3), compared with DeviceUtils.CollisionInduction when a 1152 message
	 * arrives.
	 */
	private int targetFPS;
	

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        // Runs before setContentView because the framework rejects window features requested
	        // after content is added.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.select_collision_induction_layout);
	        MainActivity.setTranslucentStatus(CollisionInductionActivity.this);
	        initView();
	        
	    }
	
	 private void initView() {
			findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent inten = new Intent();
						// Returns result code 2 with an empty intent to the activity that started
						// this one for a result.
						CollisionInductionActivity.this.setResult(2, inten);
						finish();
					}
					
				});
		 
		 	select_Low_layout = (RelativeLayout) findViewById(R.id.select_Low_layout);
			select_Middle_layout = (RelativeLayout) findViewById(R.id.select_Middle_layout);
			select_High_layout = (RelativeLayout) findViewById(R.id.select_High_layout);
			select_close_layout = (RelativeLayout) findViewById(R.id.select_close_layout);
			check_1minute = (ImageView) findViewById(R.id.check_1minute);
			check_3minute = (ImageView) findViewById(R.id.check_3minute);
			check_5minute = (ImageView) findViewById(R.id.check_5minute);
			check_close = (ImageView) findViewById(R.id.check_close);
			
			// Must follow the lookups above because showTip writes all four icons; iset false only
			// draws the device's current value and sends nothing.
			showTip(DeviceUtils.CollisionInduction, false);

			
			select_Low_layout.setOnClickListener(listener);
			select_Middle_layout.setOnClickListener(listener);
			select_High_layout.setOnClickListener(listener);
			select_close_layout.setOnClickListener(listener);
			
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
				// Rows map to fixed indexes: close 0, Low 1, Middle 2, High 3; any other id leaves
				// targetFPS and the icons unchanged.
				int id = v.getId();
				if (id == R.id.select_close_layout) {
					targetFPS = 0;  
					showTip(targetFPS , true);
				} else if (id == R.id.select_Low_layout) {
					targetFPS = 1;
					showTip(targetFPS,  true);
				} else if (id == R.id.select_Middle_layout) {
					targetFPS = 2;
					showTip(targetFPS, true);
				} else if (id == R.id.select_High_layout) {
					targetFPS = 3;
					showTip(targetFPS, true);
				} 
			}
		};
		
		
		 private Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1136) {
						// 设置 是否 成功
						if (msg.arg1 == 0) {
							NetWorkUtils.setBoolean(CollisionInductionActivity.this, "Setting", false);
							ESLog.showToast(CollisionInductionActivity.this, getText(R.string.setting_success), Toast.LENGTH_SHORT);
						} else {
							showTip(DeviceUtils.CollisionInduction, false);
							Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
						}
					} else if (msg.what == 1152) {
						// 更新 
						if (DeviceUtils.CollisionInduction == targetFPS) {
							Toast.makeText(getApplicationContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
							showTip(DeviceUtils.CollisionInduction, false);
						}
					}
				}
			};
		
		/**
		 * Checks exactly one icon for record (1 to check_1minute, 2 to check_3minute, 3 to
		 * check_5minute, 0 to check_close) and sends record only when iset is true; values outside
		 * 0..3 change nothing.
		 */
		private void showTip(final int record, boolean iset) {
			if (record == 0) {
				check_close.setImageResource(R.drawable.check_img);
				check_1minute.setImageResource(R.drawable.uncheck_img);
				check_3minute.setImageResource(R.drawable.uncheck_img);
				check_5minute.setImageResource(R.drawable.uncheck_img);
				if (iset) {
					DeviceUtils.getInstance().setCollisionInduction(handler, 0);
				}
			} else if (record == 1) {
				check_close.setImageResource(R.drawable.uncheck_img);
				check_1minute.setImageResource(R.drawable.check_img);
				check_3minute.setImageResource(R.drawable.uncheck_img);
				check_5minute.setImageResource(R.drawable.uncheck_img);
				if (iset) {
					DeviceUtils.getInstance().setCollisionInduction(handler, 1);
				}
			} else if (record == 2) {
				check_close.setImageResource(R.drawable.uncheck_img);
				check_1minute.setImageResource(R.drawable.uncheck_img);
				check_3minute.setImageResource(R.drawable.check_img);
				check_5minute.setImageResource(R.drawable.uncheck_img);
				if (iset) {
					DeviceUtils.getInstance().setCollisionInduction(handler, 2);
				}
			} else if (record == 3) {
				check_close.setImageResource(R.drawable.uncheck_img);
				check_1minute.setImageResource(R.drawable.uncheck_img);
				check_3minute.setImageResource(R.drawable.uncheck_img);
				check_5minute.setImageResource(R.drawable.check_img);
				if (iset) {
					DeviceUtils.getInstance().setCollisionInduction(handler, 3);
				}
			}  
		}
}
