/*
 * Lets the user pick or type an SSID and password and sends them to a device through DeviceUtils,
 * then guides the phone back onto that same network. On create and on refresh it asks DeviceUtils
 * for the device's Wi-Fi list, and the handler fills the shared list field and rebinds the
 * adapter, falling back to the phone's own scan results when the reply fails or is empty.
 * Submitting validates the fields, shows a wait dialog and calls setDeviceWifi; a successful reply
 * triggers restartDeviceNetwork, and message 39015 closes the phone hotspot and, after 5 seconds,
 * offers to open system Wi-Fi settings. On return from settings the current SSID is compared with
 * the entered one, either opening ChooseDeviceActivity or warning of a mismatch.
 */
package com.aldavio.activity.c90activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.bean.DeviceWifiBean;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.NetWorkUtils;
import com.aldavio.utils.utils.NetworkUtils;
import com.aldavio.view.AlertDialog;
import com.aldavio.view.WaitDialogBlack;

import java.util.ArrayList;

/**
 * 设备Wifi设置Activity
 */
public class DeviceConnectWifiSetActivity extends BaseActivity {

    /**
     * The adapter reads this field on every call, so whenever it is replaced a new adapter is set,
     * as the handler and showLocalWifiList do; tapped positions index into whichever list is
     * current.
     */
    public ArrayList<DeviceWifiBean> list = new ArrayList<>();
    private ListView wifi_listView;              //搜索到的wifi列表
    private EditText ed_ssid, ed_wifi_pwd;
    /**
     * Network the user tapped, or one built in checkInfo for a typed SSID; null until either
     * happens.
     */
    private DeviceWifiBean curBean;
    private WaitDialogBlack dialog;
    private MyListAdapter adapter;

    /**
     * Static, so it outlives this activity; set true once the device accepts the settings, cleared
     * on cancel or on a successful return from Wi-Fi settings.
     */
    public static boolean isSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, hence before setContentView
        // below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_connect_wifiset_layout);
        MainActivity.setTranslucentStatus(this);
        dialog = new WaitDialogBlack(this, "");
        initView();
        // The result arrives asynchronously as message 368 on handler.
        DeviceUtils.getInstance().getDeviceWifiList(handler);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        ed_ssid = (EditText) findViewById(R.id.ed_ssid);
        ed_wifi_pwd = (EditText) findViewById(R.id.ed_wifi_pwd);
        wifi_listView = (ListView) findViewById(R.id.wifi_listView);
        adapter = new MyListAdapter(this);
        wifi_listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        wifi_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Only the SSID text is copied; the password is left to the user. If the SSID is
                // edited afterwards, checkInfo no longer treats curBean as the chosen network.
                curBean = list.get(position);
                String ssid = list.get(position).ssid + "";
                ed_ssid.setText(ssid);
            }
        });

        findViewById(R.id.refresh_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.getInstance().getDeviceWifiList(handler);
            }
        });
        this.findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.findViewById(R.id.device_wifi_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInfo();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the system Wi-Fi settings screen started from message 9011.
        if (requestCode == 2) {
            String strSSID = NetworkUtils.getCurrentSSID();
            // An empty current SSID falls into the else branch and is treated as a match.
            if (!TextUtils.isEmpty(strSSID)
                    && !strSSID.equals(ed_ssid.getText().toString())) {
                showSwitchWifiError2();
            } else {
                startActivity(new Intent(this, ChooseDeviceActivity.class));
                finish();
                isSetting = false;
            }
        }
    }

    private void showSwitchWifiError2() {
        //当前连接的wifi与设置的不一致
        AlertDialog alertDialog = new AlertDialog(this).builder();
        // Names the network the user should join, taken from curBean.
        alertDialog.setMsg(getString(R.string
                .tip_opt_research) + ":" + curBean.ssid);
        alertDialog.setPositiveButton(getString(R.string.ok), new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens system Wi-Fi settings by the same path as showSetWifiResult, so the
                // check in onActivityResult runs again on return.
                handler.sendEmptyMessage(9011);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), new View
                .OnClickListener
                () {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    protected void checkInfo() {
        // Both fields are trimmed, so blank input is rejected (except a blank password for a picked
        // open network) and spaces at either end of the password are never sent.
        String ssid = ed_ssid.getText().toString().trim();
        if (TextUtils.isEmpty(ssid)) {
            showText(R.string.ssid_can_not_empty);
            return;
        }
        String pwd = ed_wifi_pwd.getText().toString().trim();
        // A blank password passes only when the SSID still matches the tapped network and that
        // network has no security string. Example: tapped open "Cafe" with nothing typed passes; a
        // typed "Home" with a blank password is rejected.
        if (TextUtils.isEmpty(pwd) && !(curBean != null && ssid.equals(curBean.ssid)
                && TextUtils.isEmpty(curBean.security))) {
            showText(R.string.WiFi_pwd_cannot_empty);
            return;
        }
        dialog.setMessage(getString(R.string.prompt_wait));
        dialog.setCancelable(false);
        dialog.show();
        // Clears the stored "Setting" preference before the request goes out.
        NetWorkUtils.setBoolean(this, "Setting", false);
        // The tapped network's security value is sent only while the SSID is unedited; otherwise a
        // fresh bean is made and a fixed type string is sent instead.
        if (curBean != null && curBean.ssid.equals(ssid)) {
            DeviceUtils.getInstance().setDeviceWifi(handler, ssid, pwd, curBean
                    .security, hSock);
        } else {
            curBean = new DeviceWifiBean();
            curBean.ssid = ssid;
            curBean.setPwd(pwd);
            DeviceUtils.getInstance().setDeviceWifi(handler, ssid, pwd, "WAP", hSock);
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            // Message 112 answers setDeviceWifi, with arg1 0 meaning success. On success the wait
            // dialog stays up while the device network restarts.
            if (msg.what == 112) {
                if (msg.arg1 == 0) {
                    //设置成功
                    isSetting = true;
                    isConnected = false;
                    // 重启设备网络
                    DeviceUtils.getInstance().restartDeviceNetwork(handler);
                } else {
                    //设置失败
                    dialog.dismiss();
                    showSetResult(false);
                }
            } else if (msg.what == 368) {

                // Message 368 answers getDeviceWifiList; obj holds the list when arg1 is 0.
                if (msg.arg1 == 0) {
                    DeviceConnectWifiSetActivity.this.list = (ArrayList<DeviceWifiBean>) msg
                            .obj;
                    if (DeviceConnectWifiSetActivity.this.list.size() == 0) {
                        showLocalWifiList();
                    } else {
                        // A new adapter is set so the ListView rebinds to the replaced list.
                        adapter = new MyListAdapter(
                                DeviceConnectWifiSetActivity.this);
                        wifi_listView.setAdapter(adapter);
                    }
                } else {
                    showLocalWifiList();
                }
            } else if (msg.what == 39015) {
                // Closes the phone hotspot via NetWorkUtils, then waits 5000 ms before dismissing
                // the dialog and asking the user to switch networks.
                dialog.setMessage(getString(R.string.restart_network));
                NetWorkUtils.getInstance().closeWifiAp
                        (DeviceConnectWifiSetActivity.this);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ESLog.e("------------------- postDelayed ");
                        dialog.dismiss();
                        showSetWifiResult();
                    }
                }, 5000);
            } else if (msg.what == 9011) {
                // Opens system settings by action string with request code 2, so onActivityResult
                // can check which network was joined.
                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                startActivityForResult(intent, 2);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending messages and the delayed 5-second runnable so they can't touch dialogs
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showSetWifiResult() {
        // Cancel leaves and clears isSetting; OK sends 9011 to open Wi-Fi settings.
        AlertDialog alertDialog = new AlertDialog(this).builder();
        alertDialog.setMsg(getString(R.string.setting_done_restart));
        alertDialog.setNegativeButton(getString(R.string.cancel), new
                View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        isSetting = false;
                    }
                });
        alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(9011);
            }
        });
        alertDialog.show();
    }

    private void showLocalWifiList() {
        // Falls back to the phone's own scan results; the list field is replaced, so a new adapter
        // is bound.
        list = NetWorkUtils.getInstance().getWifiInfoLists();
        adapter = new MyListAdapter(this);
        wifi_listView.setAdapter(adapter);
    }

    /**
     * Only called with false in this class; OK finishes only when success is true, so after a
     * failure the user stays on the form to retry.
     */
    private void showSetResult(final boolean success) {
        AlertDialog alertDialog = new AlertDialog(this).builder();
        if (success) {
            alertDialog.setMsg(getString(R.string.setting_success));
        } else {
            alertDialog.setMsg(getString(R.string.setting_faild));
        }
        alertDialog.setPositiveButton(getString(R.string.ok), new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (success) {
                    finish();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Caches row views so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView ssid;
        public ImageView signal;
    }

    class MyListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyListAdapter(Context context) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its holder as the tag, set when it was first
            // inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.wifi_list_item, null);
                holder = new ViewHolder();
                holder.ssid = (TextView) convertView.findViewById(R.id.ssid);
                holder.signal = (ImageView) convertView.findViewById(R.id.signal);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //wifi名称
            holder.ssid.setText(list.get(position).ssid);
            //wifi信号
            if (list.get(position).security == null || list.get(position).security.equals("")) {
                // Thresholds on the absolute level: under 60 gives four bars, under 70 three,
                // under 80 two, else one. Example: level -65 gives 65, so wifi3; -85 gives one
                // bar.
                if (Math.abs(list.get(position).level) < 60) {
                    holder.signal.setImageResource(R.drawable.wifi4_b);
                } else if (Math.abs(list.get(position).level) < 70) {
                    holder.signal.setImageResource(R.drawable.wifi3_b);
                } else if (Math.abs(list.get(position).level) < 80) {
                    holder.signal.setImageResource(R.drawable.wifi2_b);
                } else {
                    holder.signal.setImageResource(R.drawable.wifi1_b);
                }
            } else {
                if (Math.abs(list.get(position).level) < 60) {
                    holder.signal.setImageResource(R.drawable.wifi4);
                } else if (Math.abs(list.get(position).level) < 70) {
                    holder.signal.setImageResource(R.drawable.wifi3);
                } else if (Math.abs(list.get(position).level) < 80) {
                    holder.signal.setImageResource(R.drawable.wifi2);
                } else {
                    holder.signal.setImageResource(R.drawable.wifi1);
                }
            }
            return convertView;
        }

    }
}
