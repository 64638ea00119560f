/*
 * Fills a ListView with VideoMedia entries, each showing a thumbnail, a name, a size and, for some
 * types, a duration and a download button. The adapter keeps its own copy of the list, and
 * setDeviceList swaps in a new copy and redraws. getView uses the Wi-Fi SSID read at construction
 * to choose how names are shown and which fields are hidden. A download tap goes to the
 * DownloadListener when the storage permission is held; otherwise it opens a dialog that leads to
 * the app's system settings page.
 */
package com.aldavio.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.R;
import com.aldavio.activity.c90activity.MediaDataActivity;
import com.aldavio.bean.VideoMedia;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.NetWorkUtils;
import com.aldavio.utils.utils.NetworkUtils;
import com.aldavio.view.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class MyListViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<VideoMedia> items;
    private DownloadListener listener;
    /**
     * Read once in the constructor, so later network changes do not affect this adapter's display
     * rules.
     */
    private String ssid = "";
    /**
     * Static, so all instances share it; it is set when an adapter is constructed and is not
     * refreshed when the user later grants the permission.
     */
    public static boolean isAllGranted = false;
    private AlertDialog dlg;
    /**
     * Set to true once the user has been sent to the settings screen.
     */
    public static boolean ispermissions = false;

    public MyListViewAdapter(Context context, ArrayList<VideoMedia> deviceList) {
        this.context = context;
        ssid = NetworkUtils.getCurrentSSID();
        if (deviceList != null) {
            // Collections.copy needs a destination at least as long as the source, so a list of
            // nulls of the same size is built first. The copy holds the same VideoMedia objects,
            // but later adds or removes in the caller's list do not show here. A null deviceList
            // leaves items unset.
            items = new ArrayList<>(Arrays.asList(new VideoMedia[deviceList.size()]));
            Collections.copy(items, deviceList);
        }
        isAllGranted = android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public void setDeviceList(ArrayList<VideoMedia> deviceList) {
        if (deviceList != null) {
            // Same copy as in the constructor. A null list is ignored, so the old items and the
            // display stay as they were.
            items = new ArrayList<>(Arrays.asList(new VideoMedia[deviceList.size()]));
            Collections.copy(items, deviceList);
            notifyDataSetChanged();
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public interface DownloadListener {
        void onDownload(VideoMedia device);
    }

    @Override
    public int getCount() {

        return items.size();

    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VideoMedia media = items.get(position);
        ViewHolder viewHolder;
        // Recycles rows: a new row gets its holder stored as the view tag by the ViewHolder
        // constructor, and a reused row reads that holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.media_list_item_layout, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().loadImage(media.getThumbnailPath(), viewHolder.img_res);
        // Selection mode is a static flag owned by MediaDataActivity, so every row follows the
        // same mode.
        if (MediaDataActivity.IS_ITEM_SELETEING) {
            viewHolder.select_icon.setVisibility(View.VISIBLE);
            viewHolder.select_icon.setSelected(media.isSeleted());

        } else {
            viewHolder.select_icon.setVisibility(View.INVISIBLE);
        }
        // On MIOTONE_ networks every underscore is removed, e.g. "A_B_C" shows as "ABC".
        if (ssid.startsWith("MIOTONE_") && media.getName().contains("_")) {
            String res_name = media.getName().replace("_", "");
            viewHolder.name_res.setText(res_name);
        } else if (ssid.startsWith("8136s_")) {
            // Drops everything up to two characters past the first '2' and prefixes "20". For
            // "A_231015.mp4" the '2' is at index 2, so the cut is at 5, giving "1015.mp4", and the
            // row shows "201015.mp4". With no '2' the cut is at index 2, and Math.min stops the
            // index from passing the end of the name.
            String res_name = media.getName().substring(Math.min(media.getName().indexOf("2") + 3, media.getName().length()));
            viewHolder.name_res.setText("20" + res_name);
            ESLog.e(" VideoMedia  getView = " + res_name);
        } else {
            // Removes the extension after the last dot, so "clip.v1.mp4" shows as "clip.v1".
            if (media.getName().indexOf(".") != -1) {
                viewHolder.name_res.setText(media.getName().substring(0, media.getName().lastIndexOf(".")));
            } else {
                viewHolder.name_res.setText(media.getName());
            }

        }
        viewHolder.res_size.setText(media.getMediaTotalSize() + "MB");

        // Only types 0 and 1 get a duration and a download button; other types hide both.
        if (media.getType() == 0 || media.getType() == 1) {
            viewHolder.btn_download.setVisibility(View.VISIBLE);
            viewHolder.res_time.setVisibility(View.VISIBLE);
            viewHolder.download_status.setVisibility(View.INVISIBLE);
            viewHolder.res_time.setText(media.getMediaTime());
            // The click listener is set again on each bind, so a recycled row downloads its
            // current media and not the one it showed before.
            viewHolder.btn_download.setOnClickListener(v -> {
                if (listener != null) {
                    // Runtime permissions do not exist below Android M, so the download goes ahead
                    // there. From M on, without the storage permission the user is offered the settings
                    // screen instead. With no listener set, a tap does nothing.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isAllGranted){
                        // Sets the shared NetWorkUtils.formattingsd flag before handing the item
                        // to the listener.
                        NetWorkUtils.formattingsd = true;
                        ESLog.e("---------------CameraActivity   点击下载");
                        listener.onDownload(media);
                    }else{
                        openAppDetails();
                    }
                }
            });
        } else {
            viewHolder.res_time.setVisibility(View.INVISIBLE);
            viewHolder.btn_download.setVisibility(View.INVISIBLE);
            viewHolder.download_status.setVisibility(View.INVISIBLE);
        }

        // These SSID checks run after the type branch and override the visibility it set, so their
        // order after that block matters.
        if (ssid.startsWith("P551_") || ssid.startsWith("P550_") || ssid.startsWith("P520_")) {
            viewHolder.res_time.setVisibility(View.INVISIBLE);
        }

        if (ssid.startsWith("MIOTONE_") || ssid.startsWith("8136s_")) {
            viewHolder.res_time.setVisibility(View.INVISIBLE);
            if (ssid.startsWith("8136s_")) {
                // On 8136s_ networks the download button is hidden even for types 0 and 1.
                viewHolder.btn_download.setVisibility(View.INVISIBLE);
            }
        }

        if (ssid.startsWith("MyAnyCam_")) {
            viewHolder.res_time.setVisibility(View.INVISIBLE);
            viewHolder.res_size.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Builds a new dialog on each call. Its positive button opens this app's details page in
     * system settings; cancel just closes the dialog.
     */
    private void openAppDetails() {
        dlg = new AlertDialog(context).builder();
        dlg.setMsg(context.getString(R.string.open_storage_permissions));
        dlg.setPositiveButton(context.getString(R.string.open_permissions), v -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK allows the start from a context that may not be an Activity. NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep the settings page out of the back stack and out of the
            // recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
            ispermissions = true;
        });
        dlg.setNegativeButton(context.getString(R.string.cancel), null);
        dlg.show();
    }

    /**
     * Looks up the row's views once and attaches itself as the row's tag, which getView relies on
     * when it reuses a row.
     */
    class ViewHolder {
        TextView name_res, res_size, res_time, res_click;
        ImageView btn_download;
        ImageView img_res, download_status, select_icon;

        ViewHolder(View view) {
            name_res = (TextView) view.findViewById(R.id.res_name);
            res_size = (TextView) view.findViewById(R.id.res_size);
            res_time = (TextView) view.findViewById(R.id.res_time);
            btn_download = (ImageView) view.findViewById(R.id.btn_download);
            res_click = (TextView) view.findViewById(R.id.res_click);
            img_res = (ImageView) view.findViewById(R.id.img_res);
            download_status = (ImageView) view.findViewById(R.id.download_status);
            select_icon = (ImageView) view.findViewById(R.id.select_icon);
            view.setTag(this);
        }
    }

}
