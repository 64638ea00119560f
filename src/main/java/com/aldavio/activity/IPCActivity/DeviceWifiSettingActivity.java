/*
 * Lets the user choose or type a Wi-Fi network and password for a device, then send them to it.
 * onCreate builds the views and reads the phone's own connected SSID. Each onResume shows the wait
 * dialog, asks DeviceUtils for the device's current Wi-Fi and, 500 ms later, for the networks the
 * device can see. Replies come back through the shared handler, whose message code decides whether
 * the list is replaced, the SSID box filled, or a save result reported. Tapping a row copies its
 * SSID and security into the values the commit button sends.
 */
package com.aldavio.activity.IPCActivity;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.bean.DeviceWifiBean;
import com.aldavio.bean.IpcBean;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.view.WaitDialogBlack;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备Wi-Fi设置页面
 */
public class DeviceWifiSettingActivity extends BaseActivity {

    private RelativeLayout back_layout;    //返回键
    private ImageView refresh;  //刷新
    private ImageView commit;   //提交设置
    private WaitDialogBlack m_WaitDialog;
    private WifiManager mWifi;
    private TextView title_text;
    private TextView list_title_text;
    private EditText ed_ssid;
    private EditText ed_pwd;
    /**
     * Starts as "WPA2", so a password is required until a list row with empty or "none" security
     * is tapped.
     */
    private String security = "WPA2";
    private String currentSSID;
    private IpcBean device;
    private ListView listView;
    private MyListAdapter adapter;
    /**
     * The handler replaces this field with the scan result; the adapter reads the field on every
     * call, so the new rows appear after notifyDataSetChanged.
     */
    private ArrayList<DeviceWifiBean> list = new ArrayList<DeviceWifiBean>();

    /**
     * The msg.what values the handler acts on; code 112 is also handled there, with arg1 of 0 or 2
     * counted as success.
     */
    public static final int SET_DEVICE_WIFI_ACTION = 1; //设置设备Wi-Fi
    public static final int GET_DEVICE_WIFI_ACTION = 2; //获取设备附近wifi列表
    public static final int GET_WIFI_PARAMS_ACTION = 3; //获取当前设备的wifi

    static final String SECURITY_NONE = "NONE";
    static final String SECURITY_WEP = "WEP";
    static final String SECURITY_PSK = "WPA-PSK";
    static final String SECURITY_EAP = "WPA-PSK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MainActivity.setTranslucentStatus(this);
        setContentView(R.layout.wifi_setting_layout);
        m_WaitDialog = new WaitDialogBlack(this, DeviceWifiSettingActivity.this.getResources().getString(R.string.prompt_wait));
        m_WaitDialog.setCanceledOnTouchOutside(false);
        initView();
        initClick();
        device = new IpcBean();
        getWifiInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_WaitDialog.show();
        //获取当前设备所连接的wifi
        DeviceUtils.getInstance().GetDeviceWifi(handler, device);
        //扫描附近wifi
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The wait dialog shown above stays up until a GET_DEVICE_WIFI_ACTION or save
                // reply cancels it.
                DeviceUtils.getInstance().getDeviceWifiList(handler, hSock);
            }
        }, 500L);
    }

    private void initView() {
        title_text = (TextView) findViewById(R.id.title_text);
        back_layout = (RelativeLayout) findViewById(R.id.back_layout);
        list_title_text = (TextView) findViewById(R.id.list_title_text);
        commit = (ImageView) findViewById(R.id.commit);
        ed_ssid = (EditText) findViewById(R.id.ed_ssid);
        ed_ssid.setText(currentSSID);
        ed_pwd = (EditText) findViewById(R.id.ed_pwd);
        listView = (ListView) findViewById(R.id.listView);
        list_title_text.getPaint().setFakeBoldText(true);
        title_text.getPaint().setFakeBoldText(true);
        refresh = (ImageView) findViewById(R.id.refresh);
        adapter = new MyListAdapter(DeviceWifiSettingActivity.this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ed_ssid.setText(list.get(arg2).ssid);
                // A null security from the device becomes "", which the commit check treats as an
                // open network needing no password.
                security = list.get(arg2).security == null ? "" : list.get(arg2).security;
            }
        });

        back_layout.setOnClickListener(listener);
        commit.setOnClickListener(listener);
        refresh.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_layout://返回
                    finish();
                    break;
                case R.id.commit://提交
                    //判断加密算法是否为none，如果为none就不需要输入密码
                    if (TextUtils.isEmpty(security) || security.equals(getResources().getString(R.string.none))) {
                        m_WaitDialog.show();
                        DeviceUtils.getInstance().setDeviceWifi(handler, ed_ssid.getText().toString(), ed_pwd.getText().toString(), security, hSock);
                    } else {
                        //判断是否为空
                        if (ed_pwd.getText().toString() == null || ed_pwd.getText().toString().length() == 0) {
                            Toast.makeText(getApplicationContext(), R.string.pwd_is_none, Toast.LENGTH_SHORT).show();
                        } else {
                            m_WaitDialog.show();
                            DeviceUtils.getInstance().setDeviceWifi(handler, ed_ssid.getText().toString(), ed_pwd.getText().toString(), security, hSock);
                        }
                    }
                    break;
                case R.id.refresh://刷新
                    m_WaitDialog.show();
                    DeviceUtils.getInstance().getDeviceWifiList(handler, hSock);
                    break;
            }
        }
    };

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SET_DEVICE_WIFI_ACTION:
                    m_WaitDialog.cancel();
                    // arg1 of 0 means success and closes the page; any other value keeps the page
                    // open so the user can retry.
                    if (msg.arg1 == 0) {
                        Toast.makeText(getApplicationContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case GET_DEVICE_WIFI_ACTION:
                    m_WaitDialog.cancel();
                    // msg.obj must be an ArrayList of DeviceWifiBean, or this cast throws
                    // ClassCastException.
                    list = (ArrayList<DeviceWifiBean>) msg.obj;
                    adapter.notifyDataSetChanged();
                    break;
                case 112:
                    m_WaitDialog.cancel();
                    if (msg.arg1 == 0 || msg.arg1 == 2) {
                        Toast.makeText(getApplicationContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Does not cancel the wait dialog; it fills the SSID box from the device bean only
                // when that SSID is non-empty, keeping earlier text otherwise.
                case GET_WIFI_PARAMS_ACTION: {
                    if (!TextUtils.isEmpty(device.getSsid())) {
                        currentSSID = device.getSsid();
                        ed_ssid.setText(currentSSID);
                    }
                }
                break;
            }
        }
    };

    /**
     * Adapter over the activity's list field; positions map directly to list indices, and
     * getItemId returns the position itself.
     */
    class MyListAdapter extends BaseAdapter {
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
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated only when there is no convertView, and its
            // views are cached in a ViewHolder tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.wifi_list_item, null);
                holder = new ViewHolder();
                holder.ssid = (TextView) convertView.findViewById(R.id.ssid);
                holder.signal = (ImageView) convertView.findViewById(R.id.signal);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.ssid.setText(list.get(position).ssid);
            // An empty or null security picks the plain icons, otherwise the "_p" ones; the bar
            // count comes from the absolute level, e.g. -65 gives 65, which fails the first test
            // but passes < 70, showing wifi3 or wifi_p3.
            if (list.get(position).security == null || list.get(position).security.equals("")) {
                if (Math.abs(list.get(position).level) < 60) {
                    holder.signal.setImageResource(R.drawable.wifi4);
                } else if (Math.abs(list.get(position).level) < 70) {
                    holder.signal.setImageResource(R.drawable.wifi3);
                } else if (Math.abs(list.get(position).level) < 80) {
                    holder.signal.setImageResource(R.drawable.wifi2);
                } else {
                    holder.signal.setImageResource(R.drawable.wifi1);
                }
            } else {
                if (Math.abs(list.get(position).level) < 60) {
                    holder.signal.setImageResource(R.drawable.wifi_p4);
                } else if (Math.abs(list.get(position).level) < 70) {
                    holder.signal.setImageResource(R.drawable.wifi_p3);
                } else if (Math.abs(list.get(position).level) < 80) {
                    holder.signal.setImageResource(R.drawable.wifi_p2);
                } else {
                    holder.signal.setImageResource(R.drawable.wifi_p1);
                }
            }
            return convertView;
        }

    }

    class ViewHolder {
        public TextView ssid;
        public ImageView signal;
    }

    /**
     * Turns the phone's Wi-Fi on if it is off, then reads the SSID of the current connection into
     * currentSSID; if Wi-Fi is still reported off, currentSSID is left unchanged.
     */
    public void getWifiInfo() {
        mWifi = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        if (!mWifi.isWifiEnabled()) {
            mWifi.setWifiEnabled(true);
        }
        if (mWifi.isWifiEnabled()) {
            currentSSID = mWifi.getConnectionInfo().getSSID();
            List<WifiConfiguration> list = mWifi.getConfiguredNetworks();
            for (WifiConfiguration config : list) {
            }
            //去掉ssid值前后的引号	
            if (currentSSID.startsWith("\"") && currentSSID.endsWith("\"")) {
                currentSSID = currentSSID.substring(1, currentSSID.length() - 1);
            }
        }
    }

    //获取wifi模式	
    static String getSecurity(WifiConfiguration config) {
        // Checks key-management flags in priority order: WPA_PSK first, then WPA_EAP or IEEE8021X,
        // then a non-null first WEP key, else NONE; a config with both WPA_PSK and WPA_EAP set
        // therefore returns SECURITY_PSK.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is consumed for both key down and key up, so it never reaches the focused
        // EditText; it only hides the soft keyboard when the input method is active.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
