/*
 * Shows the media entries held on a connected device, lets the user select and delete them on the
 * device, and sends a tapped entry to an image viewer, local playback, a download or remote
 * playback. GetMediaInfosThread pages entry records off the device on a worker thread and hands
 * the sorted list to MyHandler as a REFRESH message. MyHandler then replaces VideoMediaList, feeds
 * the adapter and starts thumbnail loads. Downloads, thumbnail completions, deletion follow-ups
 * and connection changes also reach the main thread through MyHandler. onResume refreshes hSock
 * and installs a DeviceManager callback that onPause removes, so connection events reach this
 * screen only while it is in front.
 */
package com.aldavio.activity.c90activity;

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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.minovex.lib.MinovexLib;
import com.aldavio.activity.IPCActivity.ImageCheckActivity;
import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.adapter.MyListViewAdapter;
import com.aldavio.bean.VideoMedia;
import com.aldavio.devicefactory.DeviceFactory;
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
import java.util.Locale;

public class RemoteMediaActivity extends BaseActivity {
    
    
    /**
     * Read from the launching intent's "from" extra, defaulting to 0, and passed unchanged to
     * PlaybackActivity when the user picks playback in the tips dialog.
     */
    private int from;
    
    // 全部最新文件列表信息
    public ArrayList<VideoMedia> VideoMediaList = new ArrayList<VideoMedia>();
    
    /**
     * Set only by refreshSelectedCount. The two select-all listeners read it to decide whether the
     * next tap selects every entry or clears them all.
     */
    private boolean isAllSelected = false;
    
    private MyListViewAdapter listAdapter;
    
    private ListView listView;
    
    private RelativeLayout delete_view_on_title;
    
    /**
     * Checked and reset in onResume: when it is true on resume, the list is reloaded from the
     * device once and the flag goes back to false.
     */
    public static boolean isItemChange = false;
    
    // 列表信息已刷新
    public static final int REFRESH = 18;
    
    /**
     * Message carrying the VideoMedia to download in obj. It is sent by the adapter's download
     * button and by the "yes" choice in the tips dialog.
     */
    public static final int DOWNLOAD = 20;
    
    /**
     * Message carrying a VideoMedia in obj. The handler opens PlaybackActivity with its path and
     * the name plus ".mp4".
     */
    public static final int PLAYBACK = 21;
    
    /**
     * Sent from thumbnail callbacks with the entry index in arg1. The handler only re-binds the
     * current list so finished thumbnails show.
     */
    public static final int IMAGE_DONE = 22;

    /**
     * Sent when a delete finishes. The handler answers by reloading the whole list from the device
     * rather than patching it.
     */
    public static final int ITEM_COUNT_CHANGE = 23;
    
    // 断线
    public static final int DEVICE_DISCONNECTED = 0x20;
    
    // 连线
    public static final int DEVICE_CONNECTED = 0x21;
    
    /**
     * Created along with the activity on the main thread, so its messages and posted runnables run
     * on the UI thread. This lets worker threads touch views and VideoMediaList only through it.
     */
    private Handler handler = new MyHandler();
    
    /**
     * True while the edit (multi-select) mode is on. It changes what a list tap does and blocks
     * pull-to-refresh.
     */
    private boolean isSelecting    = false;
    
    private ImageView select_icon;
    
    private TextView selected_count;
    
    /**
     * Last count given to showSelectedCount. The delete button opens the confirm dialog only when
     * it is above 0.
     */
    private int  curSelectCount;
    
    private RelativeLayout select_opt;
    
    private LinearLayout nothing_layout;
    
    private SwipeRefreshLayout swipe_refresh_layout;
    
    private TextView        noDataTips;
    
    private ImageView        noDataImage;
    
    /**
     * Runs after the user confirms deletion: it shows a wait dialog, removes every selected entry
     * that is not downloading, then leaves edit mode and asks for a reload.
     */
    class DeleteTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        
        private ArrayList<VideoMedia> snapshot;
        
        @Override
        protected void onPreExecute() {
            // The copy is taken here on the main thread, so the background loop never iterates the
            // list that the handler's runnables shrink.
            snapshot = new ArrayList<VideoMedia>(VideoMediaList);
            progressDialog = new ProgressDialog(RemoteMediaActivity.this);
            progressDialog.setMessage(getResources().getText(R.string.prompt_wait));
            progressDialog.show();
            ESLog.e("-------- DeleteTask onPreExecute");
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Fixed half-second pause before the removals start. It keeps the wait dialog up
                // at least that long.
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            // This loop walks a copy taken on the main thread; deleted entries leave the list the
            // adapter shows on the main thread, when the device is asked to remove them.
            ArrayList<VideoMedia> arrayList = snapshot;
            Iterator<VideoMedia> iterator = arrayList.iterator();
            
            while (iterator.hasNext()) {
                final VideoMedia media = iterator.next();
                // Entries that are not selected stay on the device. Selected ones that
                // MediaDownLoadClass2 reports as downloading are skipped, so they stay both on the
                // device and in the list.
                if (media.isSeleted()) {
                    // 正在下载的文件不予删除
                    if(MediaDownLoadClass2.isDownloading(media))
                    {
                        continue;
                    }
                    
                    // The remote removal, the download stop, the removal from the shown list and
                    // message 68 to the open player all run on the handler's thread.
                    handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            MinovexLib.GetInstance().MinoVexRecordRemove(hSock, media.getPath());
                            
                            MediaDownLoadClass2.getInstance().stopCurrentDownLoad(media);
                            
                            VideoMediaList.remove(media);
                            listAdapter.setDeviceList(VideoMediaList);
                            
                            if(DeviceVideoPlayActivity.instance!=null&&DeviceVideoPlayActivity.instance.handler!=null)
                            {
                                DeviceVideoPlayActivity.instance.handler.sendEmptyMessage(68);
                            }
                        }
                    });
                    
                    // Removes the entry from the snapshot only; VideoMediaList is changed by the
                    // runnable posted above.
                    iterator.remove();
                }
            }
            ESLog.e("-------- DeleteTask doInBackground");
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            showTextTip(R.string.delete_success);
            
            // Edit mode is turned off here and in MediaDataActivity's static flag together, so
            // both screens agree that no selection is in progress.
            isSelecting = false;
            MediaDataActivity.IS_ITEM_SELETEING = isSelecting;
            
            select_opt.setVisibility(View.GONE);
            delete_view_on_title.setVisibility(View.INVISIBLE);
            
            progressDialog.dismiss();
            // Triggers a full reload through MyHandler, so the list ends up showing what the
            // device still holds.
            handler.sendEmptyMessage(ITEM_COUNT_CHANGE);
            ESLog.e("-------- DeleteTask onPostExecute");
        }
    }
    
    /**
     * Orders entries by name in reverse string order, because media2 is compared to media. For
     * example, names "20190102" and "20190101" come out with "20190102" first.
     */
    class SortByDate implements Comparator {
        
        @Override
        public int compare(Object o, Object o2) {
            VideoMedia media = (VideoMedia) o;
            VideoMedia media2 = (VideoMedia) o2;
            return media2.getName().compareTo(media.getName());
        }
    }
    
    /**
     * Worker that reads all entry records from the device in pages of MaxInfos, each record 184
     * bytes. It dedupes them into list, sorts it and posts it as REFRESH. If the device is not in
     * state 0 it posts DEVICE_DISCONNECTED and stops.
     */
    class GetMediaInfosThread implements Runnable {
        
        public ArrayList<VideoMedia> list = new ArrayList<VideoMedia>();
        
        int                          recordFrom;
        int                          imageFrom;
        
        final int MaxInfos = 10;
        
        @Override
        public void run() {
            if (DeviceManager.getInstance().getDeviceState(deviceName, DeviceManager.getInstance().remote) != 0) {
                handler.sendEmptyMessage(DEVICE_DISCONNECTED);
                return;
            }
            
            ESLog.e("--------------------  GetMediaInfosThread  RUN");
            
            // Offsets and the result list are reset on each run, so a second start of the same
            // Runnable would rebuild from scratch.
            recordFrom = 0;
            imageFrom = 0;
            list.clear();
            
            Integer count = new Integer(MaxInfos);
            byte[] infos = null;
            
            int type = deviceType;
            // The first paging pass, with media type 4, runs only for device types whose
            // DeviceFactory object reports hasRemoteImageFile.
            if (DeviceFactory.getDeviceObject(type).hasRemoteImageFile()) {
                do {
                    if (count == 0) {
                        break;
                    }
                    
                    infos = new byte[count * 184];
                    // r is the number of records the call filled. A negative r ends the pass, and
                    // r becomes count, which sizes the next buffer and the parse loop.
                    int r = MinovexLib.GetInstance().MinoVexGetMediasInfo(hSock, 4, imageFrom, MaxInfos, count, infos);
                    ESLog.e("-----------  GET   MEDIA_TYPE_MANUAL_IMAGE   R = " + r + "   count = " + count);
                    if (r < 0) {
                        break;
                    }
                    count = r;
                    
                    // Slices the buffer into 184-byte records. With count 3 the offsets are 0, 184
                    // and 368. Each slice becomes a VideoMedia, and it is added only if list does
                    // not already contain an equal one.
                    for (int i = 0; i < count * 184; i += 184) {
                        byte[] info = MinovexApUtil.subByte(infos, i, 184);
                        VideoMedia media = new VideoMedia(info, RemoteMediaActivity.this);
                        // 防添加相同数据
                        if (!list.contains(media)) {
                            list.add(media);
                        }
                    }
                    
                    // This pass stops after a page with fewer than MaxInfos records. For example,
                    // pages of 10 then 4 give imageFrom 14, and no third call is made.
                    imageFrom += count;
                    
                } while (count >= MaxInfos);
            }
            
            // 录像文件
            count = new Integer(MaxInfos);
            // Unlike the first pass, this loop keeps asking until the device returns 0 or a
            // negative value. Pages of 10, 10 and 4 take a fourth call that returns 0, with
            // recordFrom at 24.
            while (count != 0) {
                infos = new byte[MaxInfos * 184];
                count = MinovexLib.GetInstance().MinoVexGetMediasInfo(hSock, 0, recordFrom, MaxInfos, count, infos);
                
                if (count < 0) {
                    // 异常退出
                    break;
                }
                
                for (int i = 0; i < count; ++i) {
                    byte[] info = MinovexApUtil.subByte(infos, i * 184, 184);
                    VideoMedia media = new VideoMedia(info, RemoteMediaActivity.this);
                    // 防添加相同数据
                    if (!list.contains(media) && media.getType() != 256) {
                        list.add(media);
                    }
                }
                recordFrom += count;
            }
            
            // Sorting happens on the worker thread before hand-off. The handler then stores this
            // same list object as VideoMediaList.
            Collections.sort(list, new SortByDate());
            
            Message message = new Message();
            message.obj = list;
            message.what = REFRESH;
            handler.sendMessage(message);
        }
    }
    
    protected void showTextTip(int stringId) {
        Toast.makeText(RemoteMediaActivity.this, getString(stringId), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested after super.onCreate but before setContentView, since
        // Android rejects window features once content is set.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remote_media_layout);
        MainActivity.setTranslucentStatus(this);
        
        // deviceSSID falls back to deviceName when empty. The click handler later uses it to find
        // a downloaded file's local path.
        if(TextUtils.isEmpty(DeviceUtils.deviceSSID))
        {
            DeviceUtils.deviceSSID = deviceName;
        }
        
        from = getIntent().getIntExtra("from", 0);
        
        initView();
        
        // The spinner is shown before the first fetch starts. The REFRESH branch of MyHandler
        // turns it off, and DEVICE_DISCONNECTED turns it off too.
        swipe_refresh_layout.setRefreshing(true);
        
        new Thread(new GetMediaInfosThread()).start();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Removes the connection callback while the screen is hidden. onResume installs a new one
        // each time.
        DeviceManager.getInstance().deviceManagerCallback = null;
    }
    
    private void initView() {
        // The Wi-Fi SSID is read once here. The item-click listener captures this value, so later
        // network changes are not seen until the activity is recreated.
        String ssd = NetworkUtils.getCurrentSSID();
        
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // 设置刷新圆圈颜色变化
        swipe_refresh_layout.setColorSchemeResources(R.color.device_name_color, R.color.main_color, R.color.actionsheet_red, R.color.c90_connect_text_color);
        
        listView = (ListView) findViewById(R.id.content_list_view);
        
        nothing_layout = (LinearLayout) findViewById(R.id.nothing_layout);
        // With nothing_layout set as the empty view, ListView shows it by itself whenever the
        // adapter is empty.
        listView.setEmptyView(nothing_layout);
        
        noDataTips = (TextView) findViewById(R.id.noDataTips);
        noDataImage = (ImageView) findViewById(R.id.noDataImage);
        
        // Only device types 100 and 101 keep the layout's default title; every other type shows
        // the device-record title.
        if (deviceType != 100 && deviceType != 101) {
            TextView deviceName = (TextView) findViewById(R.id.title_text);
            deviceName.setText(R.string.device_record);
        }
        
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new GetMediaInfosThread()).start();
            }
        });
        
        listView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pull-to-refresh is enabled only while the list is scrolled to its very top and
                // not in edit mode. Returning false lets ListView still handle the touch normally.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // 仅在列表顶部且非编辑状态时允许下拉刷新
                        View firstView = listView.getChildAt(0);
                        if (listView.getFirstVisiblePosition() == 0 && firstView.getTop() >= listView.getListPaddingTop()) {
                            if(!isSelecting)
                            {
                                swipe_refresh_layout.setEnabled(true);
                            }
                            else {
                                swipe_refresh_layout.setEnabled(false);
                            }
                        } else {
                            swipe_refresh_layout.setEnabled(false);
                        }
                        break;
                }
                return false;
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The position indexes VideoMediaList directly, which holds because the adapter is
                // always given this same list through setDeviceList.
                final VideoMedia media = VideoMediaList.get(position);
                
                // In edit mode a tap only toggles selection. An entry that is downloading cannot
                // be newly selected and shows a toast instead, and the count label is refreshed
                // either way.
                if (isSelecting) {
                    if (media.isSeleted()) {
                        media.setSeleted(false);
                    } else {
                        ESLog.e("requestWindowFeature: setSeleted");
                        if(!MediaDownLoadClass2.isDownloading(media))
                        {
                            media.setSeleted(true);
                        }else{
                            ESLog.showToast(RemoteMediaActivity.this,getString(R.string.download_not_operating), 0);
                        }
                    }
                    showSelectedCount(refreshSelectedCount());
                }
                // 图片文件，则多张展示
                else if(media.getType()== 4){
                    ArrayList<VideoMedia> imageMedias = new ArrayList<>();
                    int index = position;
                    for(int i =0;i<VideoMediaList.size();i++){
                        VideoMedia image =  VideoMediaList.get(i);
                        if(image.getType() == 4){
                            if(position == i){
                                index = imageMedias.size();
                                ESLog.e("--------------   imageMedias index : "+index);
                            }
                            imageMedias.add(VideoMediaList.get(i));
                            ESLog.e("--------------   imageMedias : "+VideoMediaList.get(i).getName());
                        }
                    }
                    
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("images", imageMedias);
                    mBundle.putInt("indexss",index);
                    
                    // For this one SSID prefix the viewer also gets ImageType 2; otherwise no
                    // ImageType extra is added.
                    if(ssd.startsWith("8136s_")){
                        mBundle.putInt("ImageType", 2);
                    }
                    
                    Intent intent = new Intent(RemoteMediaActivity.this, ImageCheckActivity.class);
                    intent.putExtras(mBundle);
                    
                    startActivity(intent);
                }
                else {
                    // An entry already downloaded (checked with argument 0) is played from local
                    // storage. fileName is the part after the last '/', so "/x/y/a.mp4" gives
                    // "a.mp4".
                    boolean isDownload = media.isDownload(0);
                    ESLog.e("------ " + media.getPath() + "    isDownload = " + isDownload);
                    if (isDownload) {
                        Intent intent = new Intent();
                        intent.setClass(RemoteMediaActivity.this, PlayLocalRecordActivity2.class);
                        
                        String path = LocalFileManager.getInstance().getMediaDownLoadPath(DeviceUtils.deviceSSID,media);
                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                        
                        intent.putExtra("path", path);
                        intent.putExtra("fileName", fileName);
                        
                        startActivity(intent);
                    }
                    else {
                        // While any download is running, including one for another entry, a tap
                        // opens the download list instead of starting anything new.
                        if(MediaDownLoadClass2.isDownloading(media) || MediaDownLoadClass2.hasMediaDownloading())
                        {
                            showTextTip(R.string.tips_media_downloading);
                            
                            Intent intent = new Intent(RemoteMediaActivity.this, DownLoadingMediaActivity.class);
                            startActivity(intent);
                        }
                        else {
                            // 这些设备不弹出下载/回放提示框
                            if(!(ssd.startsWith("8136s_")||ssd.startsWith("MIOTONE_")||ssd.startsWith("MyAnyCam_")||ssd.startsWith("Combo_"))){
                                showTipsDialog(media);
                            }
                        }
                    }
                }
            }
        });
        
        listAdapter = new MyListViewAdapter(RemoteMediaActivity.this, VideoMediaList);
        listView.setAdapter(listAdapter);
        
        // The adapter's download button goes through the same DOWNLOAD message as the dialog's
        // "yes", so both follow the same checks in MyHandler.
        listAdapter.setListener(new MyListViewAdapter.DownloadListener() {
            
            @Override
            public void onDownload(VideoMedia bean) {
                Message message = new Message();
                message.what = DOWNLOAD;
                message.obj = bean;
                handler.sendMessage(message);
            }
        });
        
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pending thumbnail tasks are cleaned before finishing, so their callbacks stop
                // posting IMAGE_DONE to this screen.
                ImageDownLoader.getInstance().cleanTask();
                finish();
            }
        });
        
        findViewById(R.id.show_download_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RemoteMediaActivity.this, DownLoadingMediaActivity.class));
            }
        });
        
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode sets the shared static flag, the local flag and both edit
                // bars together, and resets the count label to 0.
                MediaDataActivity.IS_ITEM_SELETEING = true;
                
                isSelecting = true;
                select_opt.setVisibility(View.VISIBLE);
                delete_view_on_title.setVisibility(View.VISIBLE);
                
                showSelectedCount(0);
            }
        });
        
        findViewById(R.id.exit_edit_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaDataActivity.IS_ITEM_SELETEING = false;
                
                isSelecting = false;
                select_opt.setVisibility(View.GONE);
                delete_view_on_title.setVisibility(View.INVISIBLE);
                
                // Leaving edit mode clears every entry's selection. The refreshSelectedCount
                // result is not shown, because the count bar is hidden by now.
                for (VideoMedia media : VideoMediaList) {
                    media.setSeleted(false);
                }
                listAdapter.notifyDataSetChanged();
                refreshSelectedCount();
            }
        });
        // These views are looked up after the listeners above are attached, but before any click
        // can fire, so the listeners never see them unset.
        select_opt = (RelativeLayout) findViewById(R.id.select_opt);
        delete_view_on_title = (RelativeLayout) findViewById(R.id.delete_view_on_title);
        select_icon = (ImageView) findViewById(R.id.select_icon);
        selected_count = (TextView) findViewById(R.id.selected_count);
        findViewById(R.id.select_all_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all marks every entry, including ones that are downloading; DeleteTask
                // skips those later. The icon below repeats the same toggle.
                for (VideoMedia media : VideoMediaList) {
                    if (isAllSelected) {
                        media.setSeleted(false);
                    }
                    else {
                        media.setSeleted(true);
                    }
                }
                showSelectedCount(refreshSelectedCount());
            }
        });
        select_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (VideoMedia media : VideoMediaList) {
                    if (isAllSelected) {
                        media.setSeleted(false);
                    }
                    else {
                        media.setSeleted(true);
                    }
                }
                showSelectedCount(refreshSelectedCount());
            }
        });
        
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // curSelectCount is the value last passed to showSelectedCount, so the check
                // matches the number shown in the label.
                if (curSelectCount > 0) {
                    showComfrimDialog();
                }
                else {
                    showTextTip(R.string.tips_nothing_selected);
                }
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // The handle is fetched again on each resume, so later fetches and deletes use the current
        // connection.
        hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
        
        // The reload comes after hSock is refreshed above, so the fetch thread uses the new
        // handle.
        if (isItemChange) {
            swipe_refresh_layout.setRefreshing(true);
            new Thread(new GetMediaInfosThread()).start();
            isItemChange = false;
        }
        
        DeviceManager.getInstance().deviceManagerCallback = new DeviceManager.DeviceManagerCallback() {
            
            @Override
            public void DeviceManagerStateCallback(String devicename, boolean isremote, int action) {
                // Only events for this device and this remote mode matter. Action 0 refreshes
                // hSock and reports connected, action 6 reports disconnected, and any other action
                // is ignored.
                if (devicename.equals(deviceName) && isremote == DeviceManager.getInstance().remote) {
                    if (action == 0) {
                        hSock = DeviceManager.getInstance().getDeviceHandle(devicename, DeviceManager.getInstance().remote);
                        handler.sendEmptyMessage(DEVICE_CONNECTED);
                    }
                    else if (action == 6) {
                        handler.sendEmptyMessage(DEVICE_DISCONNECTED);
                    }
                }
            }
            
            @Override
            public void DeviceManagerListChangeCallback() {
            }
        };
        
        // The current state is pushed once right away, so the empty view shows the right message
        // even if no callback arrives.
        if (DeviceManager.getInstance().getDeviceState(deviceName, DeviceManager.getInstance().remote) != 0) {
            handler.sendEmptyMessage(DEVICE_DISCONNECTED);
        }
        else {
            handler.sendEmptyMessage(DEVICE_CONNECTED);
        }
        
    }
    
    protected void showComfrimDialog() {
        AlertDialog alertDialog = new AlertDialog(this).builder();
        alertDialog.setMsg(getResources().getString(R.string.sure_delete));
        alertDialog.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Deletion starts only from the OK button; the cancel button has no listener and
                // just closes the dialog.
                new DeleteTask().execute();
            }
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        alertDialog.show();
    }
    
    public void showSelectedCount(int selectedCount) {
        curSelectCount = selectedCount;
        // Stores the count for the delete button and builds a label such as "3 " followed by the
        // delete title string. It then redraws the list so selection marks match.
        selected_count.setText(String.format(Locale.getDefault(), "%d %s", selectedCount, getString(R.string.title_activity_delete)));
        
        listAdapter.notifyDataSetChanged();
    }
    
    /**
     * Counts the selected entries and sets isAllSelected and the select icon from the result. An
     * empty list counts as all selected, since 0 equals the size of 0.
     */
    protected int refreshSelectedCount() {
        int result = 0;
        for (VideoMedia media : VideoMediaList) {
            if (media.isSeleted()) {
                result++;
            }
        }
        
        if (VideoMediaList.size() != result) {
            isAllSelected = false;
            select_icon.setImageResource(R.drawable.selected_non_icon);
        }
        else if (VideoMediaList.size() == result) {
            isAllSelected = true;
            select_icon.setImageResource(R.drawable.selected_icon);
        }
        ESLog.e("requestWindowFeature:VideoMediaList:" + VideoMediaList.size() + "count:" + result);
        return result;
    }
    
    protected void showTipsDialog(final VideoMedia bean) {
        AlertDialog alertDialog = new AlertDialog(this).builder();
        alertDialog.setMsg(getResources().getString(R.string.tips_download_media));
        // "Yes" queues a DOWNLOAD message. "No" opens PlaybackActivity with the entry and the from
        // value.
        alertDialog.setPositiveButton(getResources().getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = DOWNLOAD;
                message.obj = bean;
                handler.sendMessage(message);
            }
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入回放界面
                Intent intent = new Intent(RemoteMediaActivity.this, PlaybackActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", bean);
                bundle.putInt("from", from);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        alertDialog.show();
    }
    
    class MyHandler extends Handler {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            // ITEM_COUNT_CHANGE reloads from the device on a new worker thread and shows the
            // spinner meanwhile.
            if (msg.what == ITEM_COUNT_CHANGE) {
                swipe_refresh_layout.setRefreshing(true);
                new Thread(new GetMediaInfosThread()).start();
            }
            else if (msg.what == REFRESH) {
                if (msg.obj != null) {
                    // The received list replaces VideoMediaList outright. Thumbnail loading then
                    // runs over the new list, and the adapter is pointed at it.
                    VideoMediaList = (ArrayList<VideoMedia>) msg.obj;

                    loadMediaImage();
                }
                listAdapter.setDeviceList(VideoMediaList);
                swipe_refresh_layout.setRefreshing(false);
                if (VideoMediaList != null && VideoMediaList.size() > 0) {
                    nothing_layout.setVisibility(View.GONE);
                }
                else {
                    nothing_layout.setVisibility(View.VISIBLE);
                }
            }
            else if (msg.what == PLAYBACK) {
                listAdapter.setDeviceList(VideoMediaList);
                
                Intent intent = new Intent(RemoteMediaActivity.this, PlaybackActivity.class);
                
                VideoMedia media = (VideoMedia) msg.obj;
                String fileName = media.getName() + ".mp4";
                intent.putExtra("path", media.getPath());
                intent.putExtra("fileName", fileName);
                
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", media);
                intent.putExtras(bundle);
                
                startActivity(intent);
            }
            else if (msg.what == DOWNLOAD) {
                VideoMedia media = (VideoMedia) msg.obj;
                
                // Checks run in this order: already downloaded, downloading now, waiting in the
                // queue. Only when none apply is a new download started and the download list
                // opened.
                if (media.isDownload(0)) {
                    showTextTip(R.string.download_finished);
                    return;
                }
                else if (MediaDownLoadClass2.isDownloading(media)) {
                    showTextTip(R.string.tips_media_downloading);
                    
                    Intent intent = new Intent(RemoteMediaActivity.this, DownLoadingMediaActivity.class);
                    startActivity(intent);
                    return;
                }else if(MediaDownLoadClass2.isWaitDownloading(media)){
                    showTextTip(R.string.download_wait);
    
                    Intent intent = new Intent(RemoteMediaActivity.this, DownLoadingMediaActivity.class);
                    startActivity(intent);
                    return;
                }
                
                MediaDownLoadClass2.getInstance().downLoad(media);
                
                Intent intent = new Intent(RemoteMediaActivity.this, DownLoadingMediaActivity.class);
                startActivity(intent);
                
                showTextTip(R.string.start_download);
            }else if (msg.what == IMAGE_DONE) {
                listAdapter.setDeviceList(VideoMediaList);
            }else if (msg.what == DEVICE_DISCONNECTED) {
                
                swipe_refresh_layout.setRefreshing(false);
                
                // On disconnect the list is emptied and the offline image and Wi-Fi hint are put
                // into the empty view.
                VideoMediaList.clear();
                listAdapter.setDeviceList(VideoMediaList);
                
                if (VideoMediaList.size() == 0) {
                    listView.setVisibility(View.GONE);
                    nothing_layout.setVisibility(View.VISIBLE);
                    noDataImage.setImageResource(R.drawable.nothing_offline_img);
                    noDataTips.setText(R.string.device_disconnected_checkWiFi);
                }
            }
            else if (msg.what == DEVICE_CONNECTED) {
                // Connected over remote mode shows the remote notice in the empty view; a local
                // connection shows the plain no-media text.
                if (DeviceManager.getInstance().remote) {
                    noDataImage.setImageResource(R.drawable.nothing_offline_img);
                    noDataTips.setText(R.string.remote_p2p);
                }
                else {
                    noDataImage.setImageResource(R.drawable.nothing_img);
                    noDataTips.setText(R.string.tips_no_mdeia);
                }
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while in edit mode only leaves edit mode and clears selections, returning true so
        // the activity stays. Otherwise the default back handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isSelecting) {
                MediaDataActivity.IS_ITEM_SELETEING = false;
    
                isSelecting = false;
                select_opt.setVisibility(View.GONE);
                delete_view_on_title.setVisibility(View.INVISIBLE);
    
                for (VideoMedia media : VideoMediaList) {
                    media.setSeleted(false);
                }
                listAdapter.notifyDataSetChanged();
                refreshSelectedCount();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Requests a thumbnail for each entry whose thumbnail is not yet downloaded, but only when
     * checkPermission passes. Each finished load posts IMAGE_DONE with its index.
     */
    private void loadMediaImage() {

        for (int i = 0; i < VideoMediaList.size(); i++) {
            
            final VideoMedia media = VideoMediaList.get(i);

            if (checkPermission(this)) {
                if(!media.isThumbnailDownload())    
                {
                    ImageDownLoader.getInstance().loadImage(RemoteMediaActivity.this,media, new com.aldavio.utils.ImageDownloadCallback() {
                        @Override
                        public void onDownLoad(int index) {
                            Message msg = new Message();
                            msg.what = IMAGE_DONE;
                            msg.arg1 = index;
                            handler.sendMessage(msg);
                        }
                    });
                }
            }
        }
    }
    
    public boolean checkPermission(Activity activity) {
        // True when no activity is given, when the SDK is below Marshmallow (runtime permissions
        // do not apply), or when read access to external storage is granted.
        return ((activity == null) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));
    }
}
