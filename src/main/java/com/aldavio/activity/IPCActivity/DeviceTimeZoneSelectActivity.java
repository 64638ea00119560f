/*
 * Lists time zones loaded by MinovexIpcUtil.readTimeZone. When one is tapped, it sends the phone's
 * current time with that zone's value to the device, with calibration switched on. The reply
 * arrives on the handler, which shows a toast and closes the screen. That returns to the time
 * settings screen, whose onResume fetches the parameters again.
 */
package com.aldavio.activity.IPCActivity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.bean.TimeZoneBean;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.view.WaitDialogBlack;

import java.util.ArrayList;

public class DeviceTimeZoneSelectActivity extends BaseActivity{
	
		private RelativeLayout back_layout;
		private TextView title_text;
		/**
		 * Starts empty and is replaced in initData. The adapter reads this field on every call, so
		 * it must be assigned before setAdapter.
		 */
		private ArrayList<TimeZoneBean> list = new ArrayList<TimeZoneBean>();
		private WaitDialogBlack m_WaitDialog;
		private ListView listView;
		private MyListAdapter adapter;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			MainActivity.setTranslucentStatus(this);
			setContentView(R.layout.timezong_select_layout);
			m_WaitDialog = new WaitDialogBlack(DeviceTimeZoneSelectActivity.this, getResources().getString(R.string.prompt_wait));// 创建等待框
			m_WaitDialog.setCanceledOnTouchOutside(false);
			initView();
			initClick();
			initData();
		}

		private void initView(){
			title_text = (TextView) findViewById(R.id.title_text);
			title_text.getPaint().setFakeBoldText(true);
			back_layout = (RelativeLayout) findViewById(R.id.back_layout);
			listView = (ListView) findViewById(R.id.listView);
		}
		
		private void initClick(){
			back_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int[] sysTime = MinovexIpcUtil.getSysTime();
					// The tapped zone's value goes into bytes 8-11, where the settings screen puts
					// the time value.
					byte[] sysTimedate = changeTimedata(sysTime,list.get(position).value);
					// No wait dialog is shown here, so each tap before the reply sends another
					// request.
					DeviceUtils.getInstance().setTimeParams(handler, true, sysTimedate);
				}
			});
		}
		
		public void initData(){
			list = MinovexIpcUtil.readTimeZone(this);
			adapter = new MyListAdapter(this);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // 设置时区结果
				// Closes the screen on success and failure alike, so a failed setting needs the
				// row to be reopened from the settings screen.
				if(msg.arg1 ==0){
							Toast.makeText(getApplicationContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();									  			    
				}else{
							Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();									  			    
				}						    	
				finish();
				break;
			}
		}
	};
	 
	 /**
	  * Uses the same 12-byte layout as the settings screen. Bytes 0-5 are the low bytes of the
	  * first six sysTime values, bytes 6-7 stay zero, and bytes 8-11 come from
	  * intToBytes2(timeZone).
	  */
	 public byte[] changeTimedata(int[] sysTime,int timeZone){
		 byte[] sysTimedate = new byte[12];
		 sysTimedate[0] = (byte) sysTime[0];
		 sysTimedate[1] = (byte) sysTime[1];
		 sysTimedate[2] = (byte) sysTime[2];
		 sysTimedate[3] = (byte) sysTime[3];
		 sysTimedate[4] = (byte) sysTime[4];
		 sysTimedate[5] = (byte) sysTime[5];
	 	 byte[] bytes = MinovexIpcUtil.intToBytes2(timeZone);
	 	 sysTimedate[8] = bytes[0];
	 	 sysTimedate[9] = bytes[1];
	 	 sysTimedate[10] = bytes[2];
	 	 sysTimedate[11] = bytes[3];
		 return sysTimedate;	
	 }


	/**
	 * Caches the row's name TextView in the view's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView name;
	}

	private class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A null convertView means there is no row to reuse, so a new one is inflated and
			// tagged with its holder. Otherwise the existing holder is read back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.timezone_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).name);

			return convertView;

		}
	}

}
