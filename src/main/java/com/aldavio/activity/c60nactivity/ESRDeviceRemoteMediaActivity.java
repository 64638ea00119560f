/*
 * Shows the media list stored on a connected device and lets the user view, download, play back,
 * fetch thumbnails for or delete entries; MinovexLib returns the list as 184-byte records.
 * GetMediaInfosThread fetches on executorService and passes its sorted list to MyHandler in a
 * REFRESH message, and the handler swaps that list into VideoMediaList and the adapter on the main
 * thread. Selection mode rests on isSelecting and each bean's selected flag, which
 * refreshSelectedCount counts and showSelectedCount displays. Deletes go through a confirm dialog
 * and DeleteTask, whose ITEM_COUNT_CHANGE message starts a new fetch. onResume installs the device
 * state callback and onPause clears it.
 */
package com.aldavio.activity.c60nactivity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.minovex.lib.MinovexLib;
import com.aldavio.activity.IPCActivity.ImageCheckActivity;
import com.aldavio.activity.c90activity.DownLoadingMediaActivity;
import com.aldavio.activity.c90activity.MediaDataActivity;
import com.aldavio.activity.c90activity.PlayLocalRecordActivity2;
import com.aldavio.activity.c90activity.PlaybackActivity;
import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.adapter.MyListViewAdapter;
import com.aldavio.bean.VideoMedia;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexApUtil;
import com.aldavio.utils.ImageDownLoader;
import com.aldavio.utils.LocalFileManager;
import com.aldavio.utils.MediaDownLoadClass2;
import com.aldavio.utils.utils.NetworkUtils;
import com.aldavio.view.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class ESRDeviceRemoteMediaActivity extends BaseActivity{

    private ListView listView;

    private LinearLayout nothing_layout;

    /**
     * Message codes handled by MyHandler: DOWNLOAD comes from the adapter's download button and
     * the tips dialog, REFRESH from the fetch thread or its 30-second timer, ITEM_COUNT_CHANGE
     * from DeleteTask, and IMAGE_DONE from thumbnail callbacks.
     */
    public static final int REFRESH = 18;
    public static final int LOAD_MORE = 19;
    public static final int DOWNLOAD = 20;
    public static final int PLAYBACK = 21;
    public static final int IMAGE_DONE= 22;
    public static final int ITEM_COUNT_CHANGE = 23;

    private SwipeRefreshLayout swipe_refresh_layout;

    private MyListViewAdapter listAdapter;
    /**
     * Set only when the DOWNLOAD branch starts a new download, to the bean being downloaded.
     */
    private VideoMedia curDownLoadBean;
    private PopupWindow popWnd;

    private ImageView more_opt;
    /**
     * Static, so it can be set before this activity resumes; onResume reads it, starts a refetch
     * when it is true and resets it to false.
     */
    public static  boolean isItemChange = false;
    private RelativeLayout select_opt;
    private RelativeLayout delete_view_on_title;
    private ImageView select_icon;
    private TextView selected_count;
    private Button btn_delete;
    /**
     * Last count given to showSelectedCount; the delete button opens the confirm dialog only when
     * this is above zero.
     */
    private int curSelectCount;
    private ImageView noDataImage;
    private TextView noDataTips;
    protected void showTextTip(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.esrdev_remote_media_layout);
        MainActivity.setTranslucentStatus(this);
        // initView has to run before setRefreshing, because swipe_refresh_layout is only looked up
        // inside initView.
        initView();

        swipe_refresh_layout.setRefreshing(true);
        // The spinner is switched on by hand here because only a REFRESH message turns it off
        // again.
        executorService.execute(new GetMediaInfosThread());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the callback stops device state changes from touching this screen's views while
        // it is in the background; onResume installs a new one.
        DeviceManager.getInstance().deviceManagerCallback = null;
    }

    /**
     * True while multi-select is active; it turns item clicks from open into toggle and keeps
     * pull-to-refresh disabled.
     */
    private boolean isSelecting = false;
    /**
     * Recomputed by refreshSelectedCount; both select-all controls use it to decide between
     * selecting and clearing every bean.
     */
    private boolean isAllSelected = false;

    private void initView() {
        // Read once when the views are built; the item click handler below checks SSID prefixes
        // against this captured value, not the current one.
        String ssid = NetworkUtils.getCurrentSSID();
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeResources(R.color.device_name_color, R.color.main_color, R.color.actionsheet_red, R.color.c90_connect_text_color);

        listView = (ListView) findViewById(R.id.content_list_view);
        nothing_layout = (LinearLayout) findViewById(R.id.nothing_layout);
        // With an empty view set, the ListView shows nothing_layout by itself when the adapter is
        // empty, in addition to the explicit visibility changes made elsewhere.
        listView.setEmptyView(nothing_layout);

        noDataTips = (TextView) findViewById(R.id.noDataTips);
        noDataImage = (ImageView) findViewById(R.id.noDataImage);

        // A pull starts a new GetMediaInfosThread; the layout keeps its own spinner running until
        // REFRESH stops it.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                executorService.execute(new GetMediaInfosThread());
            }
        });
        // The listener always returns false, so scrolls and clicks still reach the ListView; it
        // only decides whether the swipe layout may start a pull, allowing it only at the very top
        // of the list and outside selection mode.
        listView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE && listView != null && listView.getChildCount() > 0) {
                    // 最上面的一项的上边界等于listview的上边界，即列表滑到了顶，并且是第一个可见，就启用下拉
                    if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getListPaddingTop() && !isSelecting)
                        swipe_refresh_layout.setEnabled(true);
                    else
                        swipe_refresh_layout.setEnabled(false);
                }
                return false;
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final VideoMedia bean = VideoMediaList.get(position);
                // In selection mode a tap toggles the bean. A bean that MediaDownLoadClass2
                // reports as downloading can be cleared but not selected, and a toast says so.
                if (isSelecting) {

                    if (bean.isSeleted()) {
                        bean.setSeleted(false);
                    } else {
                        ESLog.e("requestWindowFeature: setSeleted");
                        if (!MediaDownLoadClass2.isDownloading(bean))
                            bean.setSeleted(true);
                        else
                            ESLog.showToast(ESRDeviceRemoteMediaActivity.this, ESRDeviceRemoteMediaActivity.this.getString(R.string.download_not_operating), Toast.LENGTH_SHORT);
                    }

                    // Recounting after every toggle keeps the title count, curSelectCount and the
                    // select-all icon in step.
                    int count = refreshSelectedCount();

                    showSelectedCount(count);
                } else {
                    // type 4: picture
                    if (bean.getType() == 4) {
                        // Only picture beans are collected, so the viewer pages through pictures
                        // alone; index is the tapped bean's place in this sub-list. Example: with
                        // types [0,4,0,4] and position 3, two images are passed and index is 1.
                        ArrayList<VideoMedia> imageMedias = new ArrayList<VideoMedia>();
                        int index = 0;
                        for (int i = 0; i < VideoMediaList.size(); i++) {
                            if (VideoMediaList.get(i).getType() == 4) {
                                if (position == i) {
                                    index = imageMedias.size();
                                    ESLog.e("--------------   imageMedias index : " + index);
                                }
                                imageMedias.add(VideoMediaList.get(i));
                                ESLog.e("--------------   imageMedias : " + VideoMediaList.get(i).getName());
                            }
                        }

                        Intent intent1 = null;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("images", imageMedias);
                        bundle.putInt("indexss", index);
                        intent1 = new Intent(ESRDeviceRemoteMediaActivity.this, ImageCheckActivity.class);
                        // Only SSIDs with this prefix add ImageType 2 to the bundle; for all
                        // others the key is absent.
                        if(ssid.startsWith("8136s_")){
                            bundle.putInt("ImageType",2);
                        }
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                        return;
                    }

                    // A downloaded file opens locally. If this file or any other is downloading,
                    // the download list opens. Otherwise the ask-to-download dialog appears,
                    // except for several SSID prefixes where the tap does nothing.
                    boolean isDownload = bean.isDownload(0);
                    ESLog.e("------ " + bean.getPath() + "    isDownload = " + isDownload);
                    if (isDownload) {
                        Intent intent = new Intent();
                        intent.setClass(ESRDeviceRemoteMediaActivity.this, PlayLocalRecordActivity2.class);
                        String downloadPath = LocalFileManager.getInstance().getMediaDownLoadPath(DeviceUtils.deviceSSID, bean);
                        // fileName is the text after the last slash, so "/x/y/clip.mp4" gives
                        // "clip.mp4"; with no slash lastIndexOf returns -1 and the whole path is
                        // kept.
                        String fileName = downloadPath.substring(downloadPath.lastIndexOf("/") + 1);
                        intent.putExtra("path", downloadPath);
                        intent.putExtra("fileName", fileName);
                        startActivity(intent);
                    } else if (MediaDownLoadClass2.isDownloading(bean) || MediaDownLoadClass2.hasMediaDownloading()) {
                        showTextTip(R.string.tips_media_downloading);
                        Intent intent = new Intent(ESRDeviceRemoteMediaActivity.this, DownLoadingMediaActivity.class);
                        startActivity(intent);
                    } else {
                        // For these SSID prefixes a tap on a file that is not downloaded shows no
                        // dialog and starts nothing.
                        if (ssid.startsWith("8136s_")) {
                            return;
                        } else if (ssid.startsWith("MIOTONE_")) {
                            return;
                        } else if (ssid.startsWith("P551_")) {
                            return;
                        } else if (ssid.startsWith("P550_")) {
                            return;
                        } else if (ssid.startsWith("P520_")) {
                            return;
                        } else if (ssid.startsWith("MyAnyCam_")) {
                            return;
                        } else {
                            showTipsDialog(bean);
                        }
                    }
                }
            }
        });
        listAdapter = new MyListViewAdapter(ESRDeviceRemoteMediaActivity.this, VideoMediaList);
        listView.setAdapter(listAdapter);
        // The adapter's download button does not act directly. It posts DOWNLOAD, so the same
        // handler branch as the tips dialog chooses between finished, running, queued and new
        // download.
        listAdapter.setListener(new MyListViewAdapter.DownloadListener() {
            @Override
            public void onDownload(VideoMedia bean) {
                Message msg = new Message();
                msg.what = DOWNLOAD;
                msg.obj = bean;
                handler.sendMessage(msg);
            }
        });


        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Once a thumbnail fetch has been confirmed, leaving needs a confirmation dialog
                // that finishes with result code 2; otherwise the activity simply finishes.
                if (isThumbnailGet) {
                    showThumbnailGet();
                } else {
                    finish();
                }
            }
        });

        findViewById(R.id.show_download_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ESRDeviceRemoteMediaActivity.this, DownLoadingMediaActivity.class);
                startActivity(intent);
            }
        });
        more_opt = (ImageView) findViewById(R.id.btn_opt_more);
        more_opt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMoreOpt();
            }
        });
        // Entering selection mode here does the same steps as the popup's edit option; the static
        // MediaDataActivity.IS_ITEM_SELETEING is kept in step with isSelecting.
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaDataActivity.IS_ITEM_SELETEING = true;
                isSelecting = true;
                select_opt.setVisibility(View.VISIBLE);
                delete_view_on_title.setVisibility(View.VISIBLE);

                showSelectedCount(0);
            }
        });
        // Leaving selection mode clears every bean's flag and then recounts, which also resets
        // isAllSelected and the select icon.
        findViewById(R.id.exit_edit_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaDataActivity.IS_ITEM_SELETEING = false;
                isSelecting = false;
                select_opt.setVisibility(View.GONE);
                delete_view_on_title.setVisibility(View.INVISIBLE);

                for (VideoMedia bean : VideoMediaList) {
                    bean.setSeleted(false);
                }
                listAdapter.notifyDataSetChanged();
                refreshSelectedCount();
            }
        });

        // These views are looked up after the listeners above are registered. That works because
        // the listeners only read them on click, after initView has returned.
        select_opt = (RelativeLayout) findViewById(R.id.select_opt);
        delete_view_on_title = (RelativeLayout) findViewById(R.id.delete_view_on_title);
        select_icon = (ImageView) findViewById(R.id.select_icon);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        selected_count = (TextView) findViewById(R.id.selected_count);

        // If every bean is already selected this clears them all, otherwise it selects them all,
        // including beans being downloaded, which a single tap refuses. DeleteTask still skips
        // downloading beans.
        findViewById(R.id.select_all_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (VideoMedia bean : VideoMediaList) {
                    if (isAllSelected) {
                        bean.setSeleted(false);
                    } else {
                        bean.setSeleted(true);
                    }
                }

                int count = refreshSelectedCount();
                showSelectedCount(count);
            }
        });

        // Same toggle as the select-all text, reached by tapping the icon.
        select_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (VideoMedia bean : VideoMediaList) {
                    if (isAllSelected) {
                        bean.setSeleted(false);
                    } else {
                        bean.setSeleted(true);
                    }
                }
                int count = refreshSelectedCount();
                showSelectedCount(count);
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // curSelectCount holds the value from the last showSelectedCount call.
                if (curSelectCount > 0) {
                    showComfrimDialog();
                } else {
                    showTextTip(R.string.tips_nothing_selected);
                }
            }
        });

    }

    private void showMoreOpt() {
        View view = LayoutInflater.from(this).inflate(R.layout.esr_media_more_opt_layout, null);
        // A new PopupWindow is built on every open and stored in popWnd, so each option dismisses
        // the popup currently shown.
        popWnd = new PopupWindow(ESRDeviceRemoteMediaActivity.this, null, R.style.Transparent_Dialog);
        popWnd.setContentView(view);
        popWnd.setFocusable(true);
        popWnd.setAnimationStyle(R.style.popwin_anim_style);
        popWnd.showAsDropDown(more_opt, 0, 0);

        view.findViewById(R.id.opt_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaDataActivity.IS_ITEM_SELETEING = true;
                isSelecting = true;
                select_opt.setVisibility(View.VISIBLE);
                delete_view_on_title.setVisibility(View.VISIBLE);
                showSelectedCount(0);
                popWnd.dismiss();
            }
        });
        view.findViewById(R.id.opt_thumbnail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
                // The popup is dismissed before the thumbnail confirm dialog is shown.
                showGetThumbnail();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending isItemChange triggers one refetch with the spinner shown, and the flag is
        // cleared so later resumes do not refetch.
        if (isItemChange) {
            swipe_refresh_layout.setRefreshing(true);
            executorService.execute(new GetMediaInfosThread());
            isItemChange = false;
        }

        // The handle is read before the callback is installed; the callback reads it again
        // whenever this device reports state 0 with the same remote setting.
        hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
        DeviceManager.getInstance().deviceManagerCallback = new DeviceManager.DeviceManagerCallback() {

            @Override
            public void DeviceManagerStateCallback(final String dev, boolean remote, int devstate) {
                // Only events for this deviceName and the current remote flag are handled. View
                // changes are posted through handler, which belongs to the main thread because the
                // activity creates it.
                if (dev.equals(deviceName) && remote == DeviceManager.getInstance().remote) {
                    // State 0 restores the normal empty-list image and text; state 6 clears the
                    // list and shows the offline image; any other state is ignored here.
                    if (devstate == 0) {
                        hSock = DeviceManager.getInstance().getDeviceHandle(dev, DeviceManager.getInstance().remote);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                noDataImage.setImageResource(R.drawable.nothing_img);
                                noDataTips.setText(R.string.tips_no_mdeia);
                            }
                        });

                    } else if (devstate == 6) {
                        // device disconnected
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                VideoMediaList.clear();
                                listAdapter.setDeviceList(VideoMediaList);
                                if (VideoMediaList.size() == 0) {
                                    listView.setVisibility(View.GONE);
                                    nothing_layout.setVisibility(View.VISIBLE);
                                    noDataImage.setImageResource(R.drawable.nothing_offline_img);
                                    noDataTips.setText(R.string.device_disconnected_checkWiFi);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void DeviceManagerListChangeCallback() {

            }
        };
        // Unlike the callback, this check treats every state other than 0 as offline, clearing the
        // list and showing the disconnected tips.
        int status = DeviceManager.getInstance().getDeviceState(deviceName, DeviceManager.getInstance().remote);
        if (status != 0) {
            VideoMediaList.clear();
            listAdapter.setDeviceList(VideoMediaList);
            if (VideoMediaList.size() == 0) {
                listView.setVisibility(View.GONE);
                nothing_layout.setVisibility(View.VISIBLE);
                noDataImage.setImageResource(R.drawable.nothing_offline_img);
                noDataTips.setText(R.string.device_disconnected_checkWiFi);
            }
        } else {
            noDataImage.setImageResource(R.drawable.nothing_img);
            noDataTips.setText(R.string.tips_no_mdeia);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Confirming runs DeleteTask, which removes the selected beans that are not downloading and
     * then refetches.
     */
    protected void showComfrimDialog() {
        AlertDialog builder = new AlertDialog(this).builder();
        builder.setMsg(getResources().getString(R.string.sure_delete));
        builder.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new DeleteTask()).execute();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }

    protected void showGetThumbnail() {
        AlertDialog dialog = new com.aldavio.view.AlertDialog(this).builder();
        dialog.setMsg(getResources().getString(R.string.get_thumbnail));
        dialog.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing in this class sets isThumbnailGet back to false, so from here on both
                // the back button and the back key go through showThumbnailGet.
                isThumbnailGet = true;
                loadMediaImage();
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        dialog.show();
    }

    private boolean isThumbnailGet = false;

    protected void showThumbnailGet() {
        // The dialog has only a positive button; result code 2 is set for the caller before
        // finishing.
        AlertDialog dialog = new com.aldavio.view.AlertDialog(this).builder();
        dialog.setMsg(getResources().getString(R.string.open_record));
        dialog.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ESRDeviceRemoteMediaActivity.this.setResult(2);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Stores the count for the delete button and redraws the list so changed selection flags show.
     * Example: a count of 3 shows "3 " followed by the title string.
     */
    public void showSelectedCount(int count) {
        curSelectCount = count;
        selected_count.setText(count + " " + getString(R.string.title_activity_delete));
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Counts selected beans and sets isAllSelected and the icon. Example: 5 beans with 5 selected
     * sets it true, with 4 selected false. An empty list gives 0 == 0, so it counts as all
     * selected. curSelectCount is not touched here; callers pass the result to showSelectedCount.
     */
    protected int refreshSelectedCount() {
        int count = 0;
        for (VideoMedia bean : VideoMediaList) {
            if (bean.isSeleted()) {
                count++;
            }
        }
        if (VideoMediaList.size() != count) {
            isAllSelected = false;
            select_icon.setImageResource(R.drawable.selected_non_icon);
        } else if (VideoMediaList.size() == count) {
            isAllSelected = true;
            select_icon.setImageResource(R.drawable.selected_icon);
        }
        ESLog.e("requestWindowFeature:VideoMediaList:" + VideoMediaList.size() + "count:" + count);
        return count;
    }

    /**
     * Shows a progress dialog, walks the list in the background and posts each removal to the main
     * thread, then leaves selection mode and sends ITEM_COUNT_CHANGE.
     */
    class DeleteTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ESRDeviceRemoteMediaActivity.this);
            progressDialog.setMessage(getResources().getText(R.string.prompt_wait));
            progressDialog.show();
            ESLog.e("-------- DeleteTask onPreExecute");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Waits 500 ms before scanning; if interrupted it prints the trace and carries on.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The loop runs over a copy, so VideoMediaList can change on the main thread while it
            // runs; it.remove only changes the copy.
            Iterator<VideoMedia> it = new ArrayList<VideoMedia>(VideoMediaList).iterator();
            while (it.hasNext()) {
                final VideoMedia bean = it.next();

                if (bean.isSeleted() && !MediaDownLoadClass2.isDownloading(bean)) {
                    // The device-side removal and the removal from VideoMediaList are posted to the
                    // main thread. Beans that are downloading are
                    // never removed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            VideoMediaList.remove(bean);
                            listAdapter.setDeviceList(VideoMediaList);
                            // The device-side removal uses hSock as it is when the posted runnable
                            // runs, not when it was queued.
                            MinovexLib.GetInstance().MinoVexRecordRemove(hSock, bean.getPath());
                            MediaDownLoadClass2.getInstance().stopCurrentDownLoad(bean);
                            if (DeviceVideoPlayActivity.instance != null && DeviceVideoPlayActivity.instance.handler != null) {
                                // Sends message 68 to the play screen, but only if one exists and
                                // has a handler.
                                DeviceVideoPlayActivity.instance.handler.sendEmptyMessage(68);

                            }
                        }
                    });
                    it.remove();

                }

            }
            ESLog.e("-------- DeleteTask doInBackground");
            return null;
        }


        @Override
        protected void onPostExecute(Void unused) {
            // Shown after every run, whatever the number of beans removed. The removal runnables
            // were posted to the main looper before this callback, so they run first.
            showTextTip(R.string.delete_success);

            isSelecting = false;
            MediaDataActivity.IS_ITEM_SELETEING = false;
            select_opt.setVisibility(View.GONE);
            delete_view_on_title.setVisibility(View.INVISIBLE);
            progressDialog.dismiss();
            // A full refetch follows so the list matches what the device now holds.
            handler.sendEmptyMessage(ITEM_COUNT_CHANGE);
            ESLog.e("-------- DeleteTask onPostExecute");
        }
    }

    /**
     * List shown by the adapter. REFRESH replaces this reference with the fetch thread's list, so
     * code must read the field each time rather than hold on to an earlier list.
     */
    public ArrayList<VideoMedia> VideoMediaList = new ArrayList<VideoMedia>();

    private Handler handler = new MyHandler();



    /**
     * Runs on the main thread and applies all list and screen changes that come from background
     * work and callbacks.
     */
    class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            // arg1 0 with arg2 0 shows the not-enough tip; arg1 0 with any other arg2 redraws the
            // list; a nonzero arg1 with an empty list shows the empty layout. The spinner stops in
            // every case.
            if (msg.what == LOAD_MORE) {
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 0) {
                        showTextTip(R.string.data_not_enought);
                    }else {
                        listView.requestLayout();
                        listAdapter.setDeviceList(VideoMediaList);
                        nothing_layout.setVisibility(View.GONE);
                    }
                }else if(VideoMediaList.size() == 0) {
                    listView.setVisibility(View.GONE);
                    nothing_layout.setVisibility(View.VISIBLE);
                }
                swipe_refresh_layout.setRefreshing(false);
            } else if (msg.what == ITEM_COUNT_CHANGE) {
                swipe_refresh_layout.setRefreshing(true);
                executorService.execute(new GetMediaInfosThread());
            } else if (msg.what == REFRESH) {
                // A null obj comes from the 30-second timer in GetMediaInfosThread; the current
                // list is then redrawn as it is and the spinner stops.
                if(msg.obj != null) {
                    VideoMediaList = (ArrayList<VideoMedia>) msg.obj;
                }
                listAdapter.setDeviceList(VideoMediaList);

                swipe_refresh_layout.setRefreshing(false);
                if(VideoMediaList != null && VideoMediaList.size() > 0) {
                    nothing_layout.setVisibility(View.GONE);
                } else{
                    nothing_layout.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == PLAYBACK) {

                listAdapter.setDeviceList(VideoMediaList);
                Intent intent = new Intent(ESRDeviceRemoteMediaActivity.this, PlaybackActivity.class);
                VideoMedia bean = (VideoMedia) msg.obj;
                // ".mp4" is appended to the bean name, so "clip" becomes "clip.mp4"; the bean
                // itself also goes along as a Serializable extra.
                String fileName = bean.getName()+".mp4";
                intent.putExtra("path", bean.getPath());
                intent.putExtra("fileName", fileName);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", bean);
                intent.putExtras(bundle);

                startActivity(intent);
            } else if (msg.what == DOWNLOAD) {
                final VideoMedia bean = (VideoMedia) msg.obj;
                // Checks run in order: already downloaded, downloading, queued, and only then a
                // new download. Each case except the first opens the download list.
                if (bean.isDownload(0)) {
                    showTextTip(R.string.download_finished);
                } else if (MediaDownLoadClass2.isDownloading(bean)) {
                    showTextTip(R.string.tips_media_downloading);
                    Intent intent = new Intent(ESRDeviceRemoteMediaActivity.this, DownLoadingMediaActivity.class);
                    startActivity(intent);
                } else if (MediaDownLoadClass2.isWaitDownloading(bean)) {

                    showTextTip(R.string.download_wait);
                    Intent intent = new Intent(ESRDeviceRemoteMediaActivity.this, DownLoadingMediaActivity.class);
                    startActivity(intent);
                } else {
                    curDownLoadBean = bean;
                    MediaDownLoadClass2.getInstance().downLoad(curDownLoadBean);
                    Intent intent = new Intent(ESRDeviceRemoteMediaActivity.this, DownLoadingMediaActivity.class);
                    startActivity(intent);
                    showTextTip(R.string.start_download);
                }
            } else if(msg.what == IMAGE_DONE){

                // Redraws the whole list; the position in arg1 is not used.
                listAdapter.setDeviceList(VideoMediaList);
            }
        }
    }

    /**
     * One instance is made per fetch, so list and both offsets start empty for each refresh.
     */
    class GetMediaInfosThread implements Runnable {

        /**
         * Offsets for the next request of each media type, each moved on by the number of records
         * the last call returned.
         */
        public int recordFrom = 0;
        public int imageFrom = 0;
        public ArrayList<VideoMedia> list = new ArrayList<VideoMedia>();
        public void run() {
            ESLog.e("--------------------  GetMediaInfosThread  RUN");
            recordFrom = 0;
            imageFrom = 0;
            list.clear();
            // Watchdog: if the fetch is still running after 30 seconds, an empty REFRESH stops the
            // spinner. timer.cancel after the fetch keeps it from firing later.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(REFRESH);
                }
            }, 30000);

            // For deviceType other than 400 and 700, pictures and then recordings are fetched in
            // batches. Each request asks for as many records as the last call returned and stops
            // on 0 or an error. Example: the first call returns 37, the next asks for 37 from
            // offset 37 and gets 0, and the loop ends.
            if(deviceType != 400 && deviceType != 700) {
                int result = 1000;
                while (result > 0) {
                    result = getImage(result);
                }
                result = 1000;
                while (result > 0) {
                    result = getMedia(result);
                }

                // When DeviceUtils.isRecord is set, the first entry added is dropped before
                // sorting; that is the first picture if any came back, otherwise the first
                // recording.
                if(DeviceUtils.isRecord){
                    if(list != null && !list.isEmpty())
                        list.remove(0);
                }
            }else{
                ESLog.e("--------pen------402------  GetMediaInfosThread  RUN");
                // A single request for up to 100 recordings, with no further batches.
                getMedia(100);
            }
            Collections.sort(list, new SortByDate());

            timer.cancel();

            Message msg = new Message();
            // The list is handed to the handler, which adopts it as VideoMediaList; run ends right
            // after, so this thread no longer touches it.
            msg.obj = list;
            msg.what = REFRESH;
            handler.sendMessage(msg);
        }

        // each media record is 184 bytes; type 0 are recordings
        int getMedia(int getCount) {
            ESLog.e("-----------  GET   MEDIA_TYPE_TIMER   getCount = " + getCount);
            // buf holds getCount records; the call returns how many it filled, and each 184-byte
            // slice becomes a VideoMedia. Example: ret 3 reads offsets 0, 184 and 368.
            byte[] buf = new byte[184 * getCount];
            Integer ret = MinovexLib.GetInstance().MinoVexGetMediasInfo(hSock, 0, recordFrom, getCount, getCount, buf);
            if (ret >= 0) {
                recordFrom += ret;
                int count = ret;
                for (int i = 0; i < count * 184; i += 184) {
                    byte[] bb = MinovexApUtil.subByte(buf, i, 184);
                    VideoMedia bean = new VideoMedia(bb, ESRDeviceRemoteMediaActivity.this);

                    // Duplicates, as judged by list.contains, and type 256 entries are skipped,
                    // yet recordFrom still moves past them.
                    if (!list.contains(bean)&&bean.getType() != 256) {
                        list.add(bean);
                    }
                }
            }else{
                // An error ends the caller's loop the same way an empty batch does.
                return 0;
            }
            return ret;
        }

        // type 4 are pictures
        int getImage(int getCount) {
            byte[] buf = new byte[184 * getCount];
            Integer ret = MinovexLib.GetInstance().MinoVexGetMediasInfo(hSock, 4, imageFrom, getCount, getCount, buf);
            if (ret >= 0) {
                imageFrom += ret;
                int count = ret;
                for (int i = 0; i < count * 184; i += 184) {
                    byte[] bb = MinovexApUtil.subByte(buf, i, 184);
                    VideoMedia bean = new VideoMedia(bb, ESRDeviceRemoteMediaActivity.this);
                    // Pictures are only checked for duplicates, with no type filter.
                    if (!list.contains(bean)) {
                        list.add(bean);
                    }
                }
            }else{
                return 0;
            }
            return ret;
        }
    }


    private void loadMediaImage()
    {
        // Starts a thumbnail download for each bean that has none, but only while storage read
        // permission is granted; the permission is checked per bean and never requested here. Each
        // finished download posts IMAGE_DONE.
        for(int index = 0 ; index < VideoMediaList.size(); index++) {
            VideoMedia bean = VideoMediaList.get(index);
            if (checkPermission(ESRDeviceRemoteMediaActivity.this) && !bean.isThumbnailDownload()) {
                ImageDownLoader.getInstance().loadImage(ESRDeviceRemoteMediaActivity.this, bean, new com.aldavio.utils.ImageDownloadCallback() {
                    @Override
                    public void onDownLoad(int position) {
                        Message msg = new Message();
                        msg.what = IMAGE_DONE;
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    }
                });
            }
        }

    }
    class SortByDate implements Comparator {
        public int compare(Object arg0, Object arg1) {
            VideoMedia user0 = (VideoMedia) arg0;
            VideoMedia user1 = (VideoMedia) arg1;
            // Names are compared in reverse, so the list ends up in descending name order: "b"
            // comes before "a".
            return user1.getName().compareTo(user0.getName());
        }
    }
    public boolean checkPermission(Activity activity) {

        // A null activity counts as permitted, and below API 23 no runtime check is made, so the
        // result is true.
        if (activity == null) {
            return true;
        }
        // 版本是否大于 v 6.0
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Yes posts DOWNLOAD. No opens PlaybackActivity with only the bean extra, unlike the PLAYBACK
     * branch, which also passes path and fileName.
     */
    protected void showTipsDialog(final VideoMedia bean) {
        AlertDialog builder = new AlertDialog(this).builder();
        builder.setMsg(getResources().getString(R.string.tips_download_media));
        builder.setPositiveButton(getResources().getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = DOWNLOAD;
                msg.obj = bean;
                handler.sendMessage(msg);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ESRDeviceRemoteMediaActivity.this, PlaybackActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", bean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        builder.show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back in selection mode leaves it just as exit_edit_view does; after a thumbnail fetch it
        // asks for confirmation. Both cases consume the key; otherwise default handling applies.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isSelecting) {
                MediaDataActivity.IS_ITEM_SELETEING = false;
                isSelecting = false;
                select_opt.setVisibility(View.GONE);
                delete_view_on_title.setVisibility(View.INVISIBLE);

                for (VideoMedia bean : VideoMediaList) {
                    bean.setSeleted(false);
                }
                listAdapter.notifyDataSetChanged();
                refreshSelectedCount();
                return true;
            } else if (isThumbnailGet) {
                showThumbnailGet();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
