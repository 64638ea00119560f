/*
 * Shows one shared dialog that asks the user to join a device's Wi‑Fi hotspot, or, in a second
 * variant, to continue viewing a device remotely. showLinkWiFiDlg turns a numeric device type into
 * the SSID pattern text shown to the user and hands off to showLinkWiFi, while showRemoteLinkView
 * reuses the same layout with different text and actions. Every show method first dismisses any
 * visible dialog held in the static field and then replaces it, so only the newest dialog is
 * tracked. dismissLinkWiFiDlg closes that dialog from outside.
 */
package com.aldavio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.WaitC90ConnectActivity;
import com.aldavio.devicemanager.DeviceManager;

public class LinkDialog {

    /**
     * Shared by all methods and reassigned on each show call, so the click listeners and
     * dismissLinkWiFiDlg act on whichever dialog was created last.
     */
    private static Dialog dlg;

    //显示连接wifi dialog
    public static void showLinkWiFiDlg(final Context context, boolean hasRemote, int deviceType, String deviceName, String deviceId) {
        // Each listed type code picks a fixed masked SSID literal; any other code, such as 0,
        // falls back to the localized string resource.
        String wifiName = null;
        if (deviceType == 400) {
            wifiName = "MyAnyCam_******";
        } else if (deviceType == 301) {
            wifiName = "MIOTONE_******";
        } else if (deviceType == 302) {
            wifiName = "P551_******";
        }else if(deviceType == 303){
            wifiName = "P550_******";
        } else if (deviceType == 304) {
            wifiName = "P520_******";
        }else if(deviceType == 500){
            wifiName = "8136s_******";
        }else if(deviceType == 700){
            wifiName = "Combo_******";
        } else {
            wifiName = context.getString(R.string.c90_wifi_name_mode);
        }

        showLinkWiFi(context, hasRemote, wifiName, deviceName, deviceId);
    }


    public static void showRemoteLinkView(final Context context, final String deviceName) {
        // Dismiss before reassigning, otherwise the old dialog would stay on screen with no
        // reference left to close it.
        if (null != dlg && dlg.isShowing()) {
            dlg.dismiss();
        }

        dlg = new Dialog(context, R.style.linkWiFiDialog);
        View view = LayoutInflater.from(context).inflate(
                R.layout.link_wifi_dlg, null);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.link_wifi_dl_layout);
        TextView pls_link_wifi = (TextView) view.findViewById(R.id.pls_link_wifi);
        ImageView img_wifi = (ImageView) view.findViewById(R.id.img_wifi);
        TextView rsTv = (TextView) view.findViewById(R.id.remote_tv);
        TextView cmTv = (TextView) view.findViewById(R.id.commit);

        // In this variant the remote text view is always shown and acts as a "change network"
        // button rather than a remote option.
        rsTv.setVisibility(View.VISIBLE);

        img_wifi.setImageResource(R.drawable.myanycam_wifi_phone);
        pls_link_wifi.setText(R.string.remote_connected_prompt);
        pls_link_wifi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        rsTv.setText(R.string.change_network);
        cmTv.setText(R.string.continue_to_view);

        final String cDeviceName = deviceName;
        final Context cxt = context;

        // Opens the system Wi‑Fi settings with request code 0; the cast means the context passed
        // in must be an Activity.
        rsTv.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            ((Activity) cxt).startActivityForResult(intent, 0);
            dlg.dismiss();
        });

        view.findViewById(R.id.close_btn).setOnClickListener(v -> dlg.dismiss());

        cmTv.setOnClickListener(v -> {
            Intent intent = new Intent();

            // These shared statics are set before the launch so they hold this device's name, type
            // 101 and the remote flag when DeviceVideoPlayActivity starts.
            BaseActivity.deviceName = cDeviceName;
            BaseActivity.deviceType = 101;

            DeviceManager.getInstance().remote = true;
            intent.setClass(cxt, DeviceVideoPlayActivity.class);
            cxt.startActivity(intent);
            dlg.dismiss();
        });

        // The dialog is 75% of the screen width and wraps its content in height; for example, a
        // 1080 px wide screen gives 810 px.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (dm.widthPixels * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT));

        dlg.setContentView(view);
        dlg.show();
    }

    //显示连接wifi dialog
    public static void showLinkWiFi(final Context context, boolean hasRemote, String wifiName, final String deviceName, final String deviceId) {
        if (null != dlg && dlg.isShowing()) {
            dlg.dismiss();
        }

        dlg = new Dialog(context, R.style.linkWiFiDialog);
        View view = LayoutInflater.from(context).inflate(
                R.layout.link_wifi_dlg, null);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.link_wifi_dl_layout);
        TextView ssid_type = (TextView) view.findViewById(R.id.ssid_type);
        ImageView img_wifi = (ImageView) view.findViewById(R.id.img_wifi);

        img_wifi.setImageResource(R.drawable.myanycam_wifi_phone);
        ssid_type.setText(wifiName);
        final Context cxt = context;
        TextView remote_tv = view.findViewById(R.id.remote_tv);

        // INVISIBLE rather than GONE keeps the view's space, so the rest of the layout does not
        // shift when remote is unavailable.
        if(hasRemote){
            remote_tv.setVisibility(View.VISIBLE);
        }else{
            remote_tv.setVisibility(View.INVISIBLE);
        }

        // Starts the waiting screen with a fixed deviceType of 101 and needRemote set to true,
        // whatever type was passed to showLinkWiFiDlg.
        remote_tv.setOnClickListener(v -> {
            //启动为待成功联网界面
            Intent intent = new Intent(cxt, WaitC90ConnectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("deviceType", 101);
            bundle.putString("deviceName", deviceName);
            bundle.putString("deviceID", deviceId);
            bundle.putBoolean("needRemote", true);
            intent.putExtras(bundle);
            cxt.startActivity(intent);
            dlg.dismiss();
        });

        view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView commitTv = view.findViewById(R.id.commit);
        final Context ctx = context;
        // Here the commit button opens Wi‑Fi settings, while in showRemoteLinkView the same button
        // starts video playback.
        commitTv.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            ((Activity) ctx).startActivityForResult(intent, 0);
            dlg.dismiss();
        });

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (dm.widthPixels * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT));

        dlg.setContentView(view);
        dlg.show();
    }

    /**
     * Does nothing when no dialog has been created yet or the current one is already hidden.
     */
    public static void dismissLinkWiFiDlg() {
        if (null != dlg && dlg.isShowing()) {
            dlg.dismiss();
        }
    }
}
