/*
 * Shows the device's media list for one media type. The list is loaded eight items at a time over
 * BaseActivity.hSock on a single-thread executor. Each load works on a copy, which the main-thread
 * Handler swaps in as the shown list before it fetches thumbnails and settles the pull-to-refresh
 * and empty views. Taps either toggle selection or open, play or download an item. The IDeleteView
 * gets an IDeleteCallBack so its select and delete buttons act on VideoMediaList. DeleteTask
 * removes items and resets the recordFrom and imageFrom offsets that later loads resume from.
 */
package com.aldavio.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.minovex.lib.MinovexLib;
import com.aldavio.activity.IPCActivity.ImageCheckActivity;
import com.aldavio.activity.c90activity.DownLoadingMediaActivity;
import com.aldavio.activity.c90activity.PlayLocalRecordActivity2;
import com.aldavio.activity.c90activity.PlaybackActivity;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.adapter.MyListViewAdapter;
import com.aldavio.bean.DownLoadMediaBean;
import com.aldavio.bean.VideoMedia;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexApUtil;
import com.aldavio.utils.IDeleteCallBack;
import com.aldavio.utils.IDeleteView;
import com.aldavio.utils.ImageDownLoader;
import com.aldavio.utils.LocalFileManager;
import com.aldavio.utils.MediaDownLoadClass2;
import com.aldavio.utils.utils.NetworkUtils;
import com.aldavio.view.AlertDialog;
import com.aldavio.view.IPullableListViewImp;
import com.aldavio.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaTimerDataFragment extends Fragment {
    private Context m_context;
    private View m_View;
    /**
     * Type code sent to the device for the main query and passed to isDownload; set by
     * setMediaType.
     */
    private int mediaType = 0;
    /**
     * The handler reassigns this field to each finished load's list instead of refilling it, so
     * code must read the field each time rather than keep a reference.
     */
    public ArrayList<VideoMedia> VideoMediaList = new ArrayList<VideoMedia>();
    /**
     * Offset of the next main-type request; zeroed on REFRESH, advanced by each returned count,
     * and recomputed by DeleteTask from the items left.
     */
    public int recordFrom = 0;
    /**
     * Offset of the next type-4 request, kept the same way as recordFrom.
     */
    public int imageFrom = 0;
    private MyListViewAdapter listAdapter;
    public PullToRefreshLayout pullToRefreshLayout;
    private IPullableListViewImp listView;
    private LinearLayout nothing_layout;
    private TextView noDataTips;
    private ImageView noDataImage;
    public static final int DOWNLOAD = 20;
    public static final int LOAD_MORE = 19;
    /**
     * REFRESH and LOAD_MORE are both the action given to the loader and the msg.what the handler
     * answers to.
     */
    public static final int REFRESH = 18;
    public static final int IMAGE_DONE = 0x99;
    public static final int ITEM_COUNT_CHANGE = 0x115;
    private static final int GET_SIZE = 0x08;
    public static final int PLAYBACK = 0x26;
    /**
     * When true, tapping an image sends the viewer only that item's thumbnail path; otherwise it
     * sends the whole list with an index.
     */
    public static boolean isFirstShow = true;

    /**
     * Selection mode: a tap toggles an item instead of opening it, and pulling is disabled.
     */
    private boolean isSeleting = false;
    private IDeleteView iDeleteView;
    /**
     * When true, each load also fetches type-4 items into the same list.
     */
    private boolean isGetUserMedia = true;
    /**
     * Read once in initView; its prefixes decide whether tapping an undownloaded item offers the
     * download dialog.
     */
    private String ssid = "";

    /**
     * List size before the last delete; written on the DeleteTask worker and read by the handler
     * on ITEM_COUNT_CHANGE.
     */
    private int lastDeleteSize;
    private int curSize;

    /**
     * Set by the pull listener before a load and cleared by the handler's REFRESH or LOAD_MORE
     * branch, so pull gestures start at most one load at a time.
     */
    private boolean isLoadingMedia = false;

    /**
     * Receives the IDeleteView's buttons once initCallBack installs it; every action works on
     * VideoMediaList and redraws through setDeviceList.
     */
    private IDeleteCallBack callBack = new IDeleteCallBack() {
        @Override
        public void onShareSeleted() {
            //分享功能
        }

        @Override
        public void onSeleteAll() {
            for (VideoMedia view : VideoMediaList) {
                view.setSeleted(true);
            }
            listAdapter.setDeviceList(VideoMediaList);
            // refreshSeletedCount also tells the delete view whether everything is now selected.
            iDeleteView.showSeletedCount(refreshSeletedCount());
        }

        @Override
        public void onCancelSeleteAll() {
            for (VideoMedia view : VideoMediaList) {
                view.setSeleted(false);
            }
            listAdapter.setDeviceList(VideoMediaList);
            iDeleteView.showSeletedCount(refreshSeletedCount());
        }

        @Override
        public void onStartSelete() {
            ESLog.e("--------------------------------- onStartSelete");
            // Enters selection mode the same way a long press does, but without selecting any
            // item.
            isSeleting = true;
            listAdapter.setDeviceList(VideoMediaList);
            iDeleteView.initDeleteView();
            listView.setPullable(false);
            iDeleteView.showSeletedCount(refreshSeletedCount());
        }

        @Override
        public void onCancelSelete() {
            // Leaves selection mode and clears every mark; the selected count is not refreshed
            // here.
            if (VideoMediaList.size() > 0) {
                for (VideoMedia view : VideoMediaList) {
                    view.setSeleted(false);
                }
            }
            listAdapter.setDeviceList(VideoMediaList);
            isSeleting = false;
            listView.setPullable(true);
        }

        @Override
        public void onDelete() {
            // AsyncTask instances run only once, so each delete needs a new task.
            DeleteTask task = new DeleteTask();
            task.execute();
        }

    };

    /**
     * Posts to the handler so any thread may call it; empties the list and shows the offline image
     * and text.
     */
    public void setDisconnectedState() {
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

    /**
     * Only resets the empty-view image and text; visibility is left as it is.
     */
    public void setConnectedState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                noDataImage.setImageResource(R.drawable.nothing_img);
                noDataTips.setText(R.string.tips_no_mdeia);
            }
        });
    }

    /**
     * The context argument is not kept; m_context is set in onAttach.
     */
    public static MediaTimerDataFragment newInstance(IDeleteView deleteView, Context mContext) {
        MediaTimerDataFragment fragment = new MediaTimerDataFragment();
        fragment.iDeleteView = deleteView;
        return fragment;
    }

    /**
     * Counts the selected items and reports whether all are selected. With 3 items and 2 selected
     * it calls seleteAllFail and returns 2; an empty list gives 0 == 0, so beSeleteAll is called.
     */
    protected int refreshSeletedCount() {
        int seletedSize = 0;
        for (VideoMedia item : VideoMediaList) {
            if (item.isSeleted()) {
                seletedSize++;
            }
        }
        if (VideoMediaList.size() != seletedSize) {
            iDeleteView.seleteAllFail();
        } else if (VideoMediaList.size() == seletedSize) {
            iDeleteView.beSeleteAll();
        }
        return seletedSize;
    }

    /**
     * isFirst must be set before onResume for the first resume to install the callback and start a
     * refresh.
     */
    public void setMediaType(int mediaType, boolean isGetUserMedia, IDeleteView deleteView, boolean isFirst) {
        this.mediaType = mediaType;
        this.isGetUserMedia = isGetUserMedia;
        this.iDeleteView = deleteView;
        this.isFirst = isFirst;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // m_context is null between onDetach and the next attach; toasts, the delete dialog and
        // VideoMedia construction read it.
        m_context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        m_context = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One worker thread runs queued loads one at a time in order; onDestroy shuts it down, and
        // loadMediaInfos then returns early.
        executorService = Executors.newSingleThreadExecutor();
        ESLog.e("requestWindowFeature: MediaTimerDataFragment");
    }

    /**
     * Set through setMediaType; the next onResume consumes it once.
     */
    boolean isFirst;

    @Override
    public void onResume() {
        super.onResume();
        // Setting hasLoad keeps setUserVisibleHint from starting a second load.
        if (isFirst) {
            initCallBack();
            if (pullToRefreshLayout != null)
                pullToRefreshLayout.autoRefresh();
            isFirst = false;
            hasLoad = true;
        }
        // The adapter raises this static flag after a permission request; its result is shown once
        // and the flag is cleared.
        if(MyListViewAdapter.ispermissions){
            if(MyListViewAdapter.isAllGranted){
                ESLog.showToast(m_context, getText(R.string.Open_successfully), Toast.LENGTH_SHORT);
            }else{
                ESLog.showToast(m_context, getText(R.string.NO_Open_successfully), Toast.LENGTH_SHORT);
            }
            MyListViewAdapter.ispermissions = false;
        }

        // 0 is the connected device state
        if (DeviceManager.getInstance().getDeviceState(BaseActivity.deviceName, DeviceManager.getInstance().remote) != 0) {
            setDisconnectedState();
        }else{
            setConnectedState();
        }
    }

    /**
     * Set when this fragment is marked visible inside a hidden parent. Once it is set,
     * setUserVisibleHint no longer starts loads; onActivityCreated is the only place that sets it.
     */
    private boolean waitingShowToUser;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            ESLog.e("onActivityCreated  ==" + getUserVisibleHint());
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null && !parentFragment.getUserVisibleHint()) {
                waitingShowToUser = true;
                // Calls the superclass directly so the override's load logic does not run.
                super.setUserVisibleHint(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued work may still finish; later loadMediaInfos calls see isShutdown and return.
        executorService.shutdown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        ESLog.e("setUserVisibleHint  == " + isVisibleToUser);
        // Loads at most once, the first time the fragment becomes visible while the device is
        // connected, and only while waitingShowToUser is false.
        if (!waitingShowToUser && BaseActivity.isConnected) {
            if (isVisibleToUser && !hasLoad) {
                initCallBack();
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.autoRefresh();
                }
                hasLoad = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the view inflated earlier, so initView and initGridView run only once. It is
        // removed from its old parent first, because a view may have only one parent.
        if (m_View != null) {
            ViewGroup viewGroup = (ViewGroup) m_View.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(m_View);
            }
            return m_View;
        }

        m_View = inflater.inflate(R.layout.media_detail_layout_recycler, null);
        initView();
        initGridView();
        return m_View;

    }
    /**
     * When disconnected, it posts the same action with arg1 2 instead of querying. The handler
     * then ends the pull and clears isLoadingMedia just as after a failed load.
     */
    private void loadMediaInfos(int action) {
        if (executorService.isShutdown()) return;
        if (BaseActivity.isConnected) {
            ESLog.e("------------ Timer  executorService");
            executorService.execute(new GetMediaInfosThread(action));
        } else {
            Message msg = new Message();
            msg.what = action;
            msg.arg1 = 2;
            handler.sendMessage(msg);
        }
    }

    class GetMediaInfosThread implements Runnable {
        /**
         * REFRESH or LOAD_MORE; echoed back as msg.what so the handler knows which pull to finish.
         */
        public int action;
        /**
         * A copy of the shown list, taken on the caller's thread. The worker changes only this
         * copy, and the handler puts it in place of VideoMediaList when the load ends.
         */
        private final ArrayList<VideoMedia> list = new ArrayList<VideoMedia>(VideoMediaList);

        public GetMediaInfosThread(int action) {
            this.action = action;
        }

        @Override
        public void run() {
            // Room for 100 records, though each request asks for at most 8.
            byte[] timeBuf = new byte[184 * 100];
            Integer timeCount = 0;
            // The timer is cancelled only after both device queries return. If they take longer
            // than 25 seconds, the handler gets the failure message and later the real result as
            // well.
            Timer timer1 = new Timer();
            // Reports a failed load if the device does not answer in time
            timer1.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = action;
                    msg.arg1 = 2;
                    handler.sendMessage(msg);
                }
            }, 25 * 1000);
            // 18 equals REFRESH: offsets and the copy restart from zero, and the shown list is
            // cleared at once so old rows disappear while fetching.
            if (action == 18) {
                recordFrom = 0;
                imageFrom = 0;
                list.clear();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoMediaList.clear();
                        listAdapter.setDeviceList(VideoMediaList);
                    }
                });
            }
            // Asks for at most 8 items of mediaType starting at recordFrom; a negative count is
            // treated as failure and adds no items.
            int count = MinovexLib.GetInstance().MinoVexGetMediasInfo(BaseActivity.hSock, mediaType, recordFrom, 8, timeCount, timeBuf);
            ESLog.e("-----------  GET   MEDIA_TYPE_TIMER   R = " + count + "   count = " + count);
            int result;
            if (count >= 0) {
                result = 0;
                // Example: recordFrom 16 and count 8 give 24, so the next LOAD_MORE starts after
                // the 24th item.
                recordFrom += count;
                // Each media record is 184 bytes long
                for (int i = 0; i < count * 184; i = i + 184) {
                    byte[] recordBuf = MinovexApUtil.subByte(timeBuf, i, 184);
                    VideoMedia itemData = new VideoMedia(recordBuf, m_context);
                    // List.contains uses VideoMedia.equals, so records already in the list from
                    // earlier pages are skipped.
                    if (!list.contains(itemData)) {
                        list.add(itemData);
                    }
                }
            } else {
                result = -1;
            }
            // arg2 is the sum of both counts; the handler treats 0 as no new data. Main 0 plus
            // user 0 shows the "not enough" tip on load more and the empty view on refresh.
            int totalCount = count;
            if (isGetUserMedia) {
                totalCount += GetUserMedia();
            }
            // Both types are merged and ordered by SortByDate each time, so pages are mixed into
            // one order.
            Collections.sort(list, new SortByDate());

            timer1.cancel();
            Message msg = new Message();
            msg.what = action;
            msg.arg1 = result;
            msg.arg2 = totalCount;
            // Hands the finished copy to the handler, which makes it the shown list.
            msg.obj = list;
            handler.sendMessage(msg);
        }

        /**
         * Fetches up to 8 type-4 items from imageFrom into the same copy; the raw count is
         * returned, so a negative value lowers totalCount.
         */
        private int GetUserMedia() {
            int GET_SIZE = 8;
            byte[] imageBuf = new byte[184 * 8];
            int count = MinovexLib.GetInstance().MinoVexGetMediasInfo(BaseActivity.hSock, 4, imageFrom, GET_SIZE, 0, imageBuf);
            ESLog.e("-----------  GET   MEDIA_TYPE_MANUAL_IMAGE   R = " + count + "   count = " + count);
            if (count >= 0) {
                imageFrom += count;
                for (int i = 0; i < count * 184; i = i + 184) {
                    byte[] recordBuf = MinovexApUtil.subByte(imageBuf, i, 184);
                    VideoMedia itemData = new VideoMedia(recordBuf, m_context);
                    if (!list.contains(itemData)) {
                        list.add(itemData);
                    }
                }
            }
            return count;
        }
    }

    private ExecutorService executorService;

    private void initView() {
        ssid = NetworkUtils.getCurrentSSID();
        nothing_layout = (LinearLayout) m_View.findViewById(R.id.nothing_layout);
        noDataTips = (TextView)m_View.findViewById(R.id.noDataTips);

        noDataImage = (ImageView)m_View.findViewById(R.id.noDataImage);
        listView = (IPullableListViewImp) m_View.findViewById(R.id.content_view);
        ((TextView) m_View.findViewById(R.id.noDataTips)).setText(getString(R.string.tips_no_mdeia));

        pullToRefreshLayout = (PullToRefreshLayout) m_View.findViewById(R.id.refresh_view);
        // Both gestures are ignored while a load is running; isLoadingMedia is cleared only by the
        // handler's result branches.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                ESLog.e("------ Timer  onRefresh : " + isLoadingMedia);
                if(!isLoadingMedia){
                    isLoadingMedia = true;
                    loadMediaInfos(REFRESH);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                ESLog.e("------ Timer  onLoadMore : " + isLoadingMedia);
                if(!isLoadingMedia){
                    isLoadingMedia = true;
                    loadMediaInfos(LOAD_MORE);
                }
            }
        });
    }

    private void initGridView() {
        // The adapter starts with the list that exists now; because the field is later reassigned,
        // every update goes through setDeviceList.
        listAdapter = new MyListViewAdapter(getActivity(), VideoMediaList);
        listView.setAdapter(listAdapter);
        // A row's download button follows the same DOWNLOAD path as the dialog's yes button.
        listAdapter.setListener(new MyListViewAdapter.DownloadListener() {
            @Override
            public void onDownload(VideoMedia bean) {
                Message message = new Message();
                message.what = DOWNLOAD;
                message.obj = bean;
                handler.sendMessage(message);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes VideoMediaList directly, so the field must match what the
                // adapter last got.
                final VideoMedia bean = VideoMediaList.get(position);
                if (isSeleting) {
                    if (bean.isSeleted()) {
                        bean.setSeleted(false);
                    } else {
                        bean.setSeleted(true);
                    }
                    iDeleteView.showSeletedCount(refreshSeletedCount());
                    listAdapter.setDeviceList(VideoMediaList);
                } else {
                    // Type 4 is a manually taken image
                    if (bean.getType() == 4) {
                        Intent intent = new Intent(getActivity(),
                                ImageCheckActivity.class);

                        // For a single image, ImageType 2 and the thumbnail path are sent;
                        // otherwise the whole list goes in a Bundle with index position + 10.
                        if (isFirstShow) {
                            intent.putExtra("ImageType", 2);
                            String path = bean.getThumbnailPath();
                            intent.putExtra("imagePath", path);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("images", VideoMediaList);
                            bundle.putInt("index", position + 10);
                            intent.putExtra("bundle", bundle);
                        }
                        MediaTimerDataFragment.this.startActivity(intent);
                    } else {
                        // A downloaded item plays from local storage. The file name is the text
                        // after the last slash, so "dir/clip.mp4" gives "clip.mp4", and a path
                        // without a slash is used whole.
                        boolean isDownload = bean.isDownload(mediaType);
                        ESLog.e("------ " + bean.getPath() + "    isDownload = " + isDownload);
                        if (isDownload) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(),
                                    PlayLocalRecordActivity2.class);
                            String filePath = LocalFileManager.getInstance().getMediaDownLoadPath(DeviceUtils.deviceSSID, bean);
                            int lastSlash = filePath.lastIndexOf("/");
                            String fileName = filePath.substring(lastSlash + 1);
                            intent.putExtra("path", filePath);
                            intent.putExtra("fileName", fileName);
                            MediaTimerDataFragment.this.startActivity(intent);
                        } else {
                            // Checks run in this order: this item at the head of the queue, then
                            // any head item in state 0, then the SSID prefixes. For those three
                            // prefixes the tap does nothing.
                            if (isDownloading(bean)) {
                                showTextTip(R.string.tips_media_downloading);
                                Intent intent = new Intent(getActivity(),
                                        DownLoadingMediaActivity.class);
                                MediaTimerDataFragment.this.
                                        startActivity(intent);
                            } else if (hasMediaDownloading()) {
                                showTextTip(R.string.tips_media_downloading);
                                Intent intent = new Intent(getActivity(),
                                        DownLoadingMediaActivity.class);
                                MediaTimerDataFragment.this
                                        .startActivity(intent);
                            } else if (!ssid.startsWith("8136s_") && !ssid.startsWith("MIOTONE_") && !ssid.startsWith("Combo_")) {
                                showTipsDialog(bean);
                            }
                        }
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Consumes the long press by returning true. It enters selection mode and selects
                // the pressed item; once in the mode, a long press only ever selects.
                if (!isSeleting) {
                    isSeleting = true;
                    initCallBack();
                    listAdapter.setDeviceList(VideoMediaList);
                    iDeleteView.initDeleteView();
                    listView.setPullable(false);
                    VideoMediaList.get(position).setSeleted(true);
                    iDeleteView.showSeletedCount(refreshSeletedCount());
                } else {
                    VideoMediaList.get(position).setSeleted(true);
                    iDeleteView.showSeletedCount(refreshSeletedCount());
                    listAdapter.setDeviceList(VideoMediaList);
                }
                return true;
            }
        });
    }

    /**
     * Looks only at the head of the download queue and counts state 0 as downloading.
     */
    private boolean hasMediaDownloading() {
        return MediaDownLoadClass2.downLoadList != null && MediaDownLoadClass2.downLoadList.size() > 0
                && MediaDownLoadClass2.downLoadList.get(0).getDownloadState() == 0;
    }

    /**
     * Yes queues the item for download through the handler. No opens device playback, but only
     * when the SSID lacks all three prefixes.
     */
    protected void showTipsDialog(final VideoMedia bean) {
        AlertDialog builder = new AlertDialog(getActivity()).builder();
        builder.setMsg(getResources().getString(R.string.tips_download_media));
        builder.setPositiveButton(getResources().getString(R.string.yes), new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Message message = new Message();
                message.what = DOWNLOAD;
                message.obj = bean;
                handler.sendMessage(message);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ssid.startsWith("8136s_") && !ssid.startsWith("MIOTONE_") && !ssid.startsWith("Combo_")) {
                    Intent intent = new Intent(getActivity(),
                            PlaybackActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", bean);
                    intent.putExtras(bundle);
                    MediaTimerDataFragment.this
                            .startActivity(intent);
                }

            }
        });
        builder.show();
    }

    /**
     * True only if the head of the queue has the same name as bean and is in state 0 or 1.
     */
    protected boolean isDownloading(VideoMedia bean) {
        if (MediaDownLoadClass2.downLoadList != null && MediaDownLoadClass2.downLoadList.size() != 0) {
            int downloadState = MediaDownLoadClass2.downLoadList.get(0).getDownloadState();
            if (MediaDownLoadClass2.downLoadList.get(0).getInfoBean().getName().equals(bean.getName()) &&
                    (downloadState == 0 || downloadState == 1)) {
                return true;
            }
        }
        return false;
    }

    private VideoMedia curDownLoadBean;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * fragment, and all UI work here runs on it.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int total = 0;
            // Every message, thumbnail updates included, first hides the delete view.
            iDeleteView.hiteDeleteView();
            // A finished load hands over the list it built. Each thumbnail fetched for it posts
            // IMAGE_DONE, so the adapter is refreshed on the handler's thread.
            if ((msg.what == REFRESH || msg.what == LOAD_MORE) && msg.obj != null) {
                // The handler swaps in the worker's list here; a failure message built without obj
                // leaves the current list in place.
                VideoMediaList = (ArrayList<VideoMedia>) msg.obj;
                loadMediaImage();
            }
            if (msg.what == ITEM_COUNT_CHANGE) {
                // Refreshes when the list had fewer than 16 items before or after the delete. A
                // delete from 20 to 18 keeps the list as it is; one from 10 to 8 reloads it.
                if (lastDeleteSize < 16 || curSize < 16) {
                    pullToRefreshLayout.autoRefresh();
                }
            } else if (msg.what == LOAD_MORE) {
                // arg1 0 means the device answered; loadmoreFinish gets 0 for success and 1 for
                // failure.
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 0) {
                        showTextTip(R.string.data_not_enought);
                    } else {
                        listView.requestLayout();
                        listAdapter.setDeviceList(VideoMediaList);
                        nothing_layout.setVisibility(View.GONE);
                    }
                    pullToRefreshLayout.loadmoreFinish(0);
                } else {
                    pullToRefreshLayout.loadmoreFinish(1);
                    // arg1 is -1 for a device error or 2 for a timeout or disconnect; the empty
                    // view is shown only if nothing is listed.
                    total = VideoMediaList.size();
                    if (total == 0) {
                        listView.setVisibility(View.GONE);
                        nothing_layout.setVisibility(View.VISIBLE);
                    }
                }
                isLoadingMedia = false;
            } else if (msg.what == REFRESH) {
                // A successful refresh with no new items shows the empty view; otherwise it shows
                // the list and redraws it.
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 0) {
                        listView.setVisibility(View.GONE);
                        nothing_layout.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        nothing_layout.setVisibility(View.GONE);
                        listAdapter.setDeviceList(VideoMediaList);
                    }
                    pullToRefreshLayout.refreshFinish(0);
                } else {
                    pullToRefreshLayout.refreshFinish(1);
                    total = VideoMediaList.size();
                    if (total == 0) {
                        listView.setVisibility(View.GONE);
                        nothing_layout.setVisibility(View.VISIBLE);
                    }
                }
                isLoadingMedia = false;
            } else if (msg.what == PLAYBACK) {
                listAdapter.setDeviceList(VideoMediaList);
                Intent intent = new Intent(getActivity(),
                        PlaybackActivity.class);
                VideoMedia bean = (VideoMedia) msg.obj;
                // The file name sent to playback is the item's name with ".mp4" appended.
                String fileName = bean.getName() + ".mp4";
                intent.putExtra("path", bean.getPath());
                intent.putExtra("fileName", fileName);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", bean);
                intent.putExtras(bundle);
                MediaTimerDataFragment.this.startActivity(intent);
            } else if (msg.what == DOWNLOAD) {
                VideoMedia bean = (VideoMedia) msg.obj;
                // Checked in order: already downloaded, at the head of the queue, anywhere in the
                // queue, else a new download starts and the queue screen opens.
                if (bean.isDownload(mediaType)) {
                    showTextTip(R.string.download_finished);
                } else if (isDownloading(bean)) {
                    showTextTip(R.string.tips_media_downloading);
                    Intent intent = new Intent(getActivity(),
                            DownLoadingMediaActivity.class);
                    MediaTimerDataFragment.this.startActivity(intent);
                } else if (isWaitDownloading(bean)) {//---------存在正在下载的
                    showTextTip(R.string.download_wait);
                    Intent intent = new Intent(getActivity(),
                            DownLoadingMediaActivity.class);
                    MediaTimerDataFragment.this.startActivity(intent);
                } else {//------------------------------开始下载
                    curDownLoadBean = bean;
                    MediaDownLoadClass2.getInstance().downLoad(curDownLoadBean);
                    Intent intent = new Intent(getActivity(),
                            DownLoadingMediaActivity.class);
                    MediaTimerDataFragment.this.startActivity(intent);
                    showTextTip(R.string.start_download);
                }
            } else if (msg.what == IMAGE_DONE) {
                listAdapter.setDeviceList(VideoMediaList);
            }
        }

        ;
    };


    /**
     * Unlike isDownloading, this scans the whole queue for a same-named entry in state 0 or 1.
     */
    private boolean isWaitDownloading(VideoMedia bean) {
        if (MediaDownLoadClass2.downLoadList != null && MediaDownLoadClass2.downLoadList.size() != 0) {
            for (DownLoadMediaBean mbean : MediaDownLoadClass2.downLoadList) {
                int downloadState = mbean.getDownloadState();
                if (mbean.getInfoBean().getName().equals(bean.getName()) && (downloadState == 0 || downloadState == 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void showTextTip(int r) {
        Toast.makeText(m_context, getString(r), Toast.LENGTH_SHORT).show();
    }

    boolean hasLoad = false;

    /**
     * Called before each first load and on a long press, so the shared IDeleteView routes its
     * buttons to this fragment.
     */
    public void initCallBack() {
        iDeleteView.setDeleteCallBack(callBack);
    }

    /**
     * Counts items of one type; DeleteTask uses it to rebuild the paging offsets.
     */
    private int getCountByType(ArrayList<VideoMedia> VideoMediaList, int type) {
        int count = 0;
        for (VideoMedia bean : VideoMediaList) {
            if (bean.getType() == type) {
                count++;
            }
        }
        return count;
    }

    /**
     * Requests thumbnails only for items that lack one, and only with storage permission. Each
     * callback posts IMAGE_DONE with its result so the adapter redraws on the handler's thread.
     */
    private void loadMediaImage() {
        for (int i = 0; i < VideoMediaList.size(); i++) {
            final VideoMedia bean = VideoMediaList.get(i);
            if (checkPermission(getActivity())) {
                if (!bean.isThumbnailDownload()) {
                    ImageDownLoader.getInstance().loadImage(m_context, bean, ret -> {
                        Message message = new Message();
                        message.what = IMAGE_DONE;
                        message.arg1 = ret;
                        handler.sendMessage(message);
                    });
                }
            }
        }

    }

    /**
     * A null activity counts as granted. Below API 23 permissions are granted at install, and 0 is
     * PackageManager.PERMISSION_GRANTED.
     */
    public boolean checkPermission(Activity activity) {
        if (activity == null) {
            return true;
        }
        return Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == 0;
    }


    /**
     * Orders items by name in reverse string order, so "b" comes before "a".
     */
    class SortByDate implements Comparator {
        public int compare(Object o1, Object o2) {
            VideoMedia s1 = (VideoMedia) o1;
            VideoMedia s2 = (VideoMedia) o2;
            return s2.getName().compareTo(s1.getName());
        }
    }

    class DeleteTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Builds the dialog from m_context, so this expects the fragment to be attached.
            progressDialog = new ProgressDialog(m_context);
            progressDialog.setMessage(getResources().getText(R.string.prompt_wait));
            progressDialog.show();
            ESLog.e("-------- DeleteTask onPreExecute");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Read on the worker thread, together with the copy made next.
            lastDeleteSize = VideoMediaList.size();
            ArrayList<VideoMedia> left = new ArrayList<VideoMedia>(VideoMediaList);
            Iterator<VideoMedia> iterator = left.iterator();
            while (iterator.hasNext()) {
                final VideoMedia bean = iterator.next();
                if (bean.isSeleted()) {
                    // Selected items that are currently downloading are kept in the list. The
                    // others are removed from a copy right away, while the removal from the list,
                    // the device removal and the download stop are posted to the handler's thread.
                    if (!isDownloading(bean)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                VideoMediaList.remove(bean);
                                listAdapter.setDeviceList(VideoMediaList);
                                MinovexLib.GetInstance().MinoVexRecordRemove(BaseActivity.hSock, bean.getPath());
                                MediaDownLoadClass2.getInstance().stopCurrentDownLoad(bean);
                            }
                        });
                        iterator.remove();
                    }
                }
            }
            // Example: 10 items with 3 selected, 1 of them downloading, removes 2 and leaves
            // curSize 8, so offsets are recomputed and ITEM_COUNT_CHANGE is sent.
            curSize = left.size();
            if (curSize != lastDeleteSize) {
                // Offsets become the counts of types 0 and 4 left, so the next load more resumes
                // after the items still listed.
                recordFrom = getCountByType(left, 0);
                imageFrom = getCountByType(left, 4);
                handler.sendEmptyMessage(ITEM_COUNT_CHANGE);
            }
            ESLog.e("DeleteTask doInBackground添加:");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread once the background work returns; it hides the delete view
            // and closes the wait dialog.
            iDeleteView.hiteDeleteView();
            progressDialog.dismiss();
            ESLog.e("DeleteTask onPostExecute");
        }
    }

}
