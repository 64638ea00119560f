/*
 * Shows a device's media in two pager pages and adds a selection mode for deleting or sharing
 * items. Each page is a MediaTimerDataFragment set to a different media type, and a segment
 * control and the pager keep each other's selection in sync. Select-all, delete and exit actions
 * are forwarded to whichever IDeleteCallBack was registered through setDeleteCallBack. onCreate
 * must run initView before initViewPager, because the adapter is built from the fragment array
 * initView creates. onResume installs a device-state listener that pushes connect and disconnect
 * events to both fragments, and onPause removes it.
 */
package com.aldavio.activity.c90activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.fragments.MediaTimerDataFragment;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.IDeleteCallBack;
import com.aldavio.utils.IDeleteView;
import com.aldavio.utils.MediaDownLoadClass2;
import com.aldavio.view.AlertDialog;
import com.aldavio.view.IndexViewPager;
import com.aldavio.view.SegmentView;

import java.io.Serializable;

public class MediaDataActivity extends BaseActivity implements IDeleteView, Serializable {
    /**
     * Static, so every instance shares it; initDeleteView sets it, hiteDeleteView clears it, and
     * onKeyDown reads it to decide what the back key does.
     */
    public static boolean IS_ITEM_SELETEING = false;//标记是否在选择模式中
    public static int hsock;
    private IndexViewPager mViewPager;
    private SegmentView segmentView;
    private Fragment[] dataFragments;
    private PagerAdapter adapter;

    private RelativeLayout real_title_view,           //原有的标题
            delete_view_on_title,                       //随着删除按钮显示的删除操作view
            back_layout,
            selete_all_view;            //全选view
    private TextView seleted_count;                     //显示选了几个
    private ImageView selete_all_icon;


    private IDeleteCallBack deleteCallBack;

    /**
     * Changed only by beSeleteAll and seleteAllFail, so the icon image and this flag stay in step;
     * both select-all click handlers use it to pick between selecting and cancelling.
     */
    private boolean isAllSeleted = false;   //是否已经全选。
    /**
     * Last count reported through showSeletedCount; the delete button opens the confirm dialog
     * only while it is above zero.
     */
    private int selectindex=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.media_layout);
        MainActivity.setTranslucentStatus(this);
        initView();
        // initView has already run, so an empty DeviceUtils.deviceSSID has been replaced by
        // deviceName before this comparison. On first use the stored value defaults to "", differs
        // from the current SSID, and clears the download data before storing the new SSID.
        String oldDevice = this.getSharedPreferences("SETTINGS", Activity.MODE_PRIVATE).getString("OLD_DEVICE", "");
        ESLog.i("oldDevice:" + oldDevice);
        if (!oldDevice.equals(DeviceUtils.deviceSSID)) {
            ESLog.i("-------------cleanDownLownData------------");
            MediaDownLoadClass2.getInstance().cleanDownLownData();
            this.getSharedPreferences("SETTINGS", Activity.MODE_PRIVATE).edit().putString("OLD_DEVICE", DeviceUtils.deviceSSID).apply();
        }
        // Needs dataFragments from initView, since the adapter wraps that array.
        initViewPager();
        Log.e("DeviceUtils","MediaDataActivity");
    }

    /*
    * 初始化不重复调用
    * init data
    */
    private void initView() {
        real_title_view = (RelativeLayout) findViewById(R.id.real_title_view);
        delete_view_on_title = (RelativeLayout) findViewById(R.id.delete_view_on_title);
        selete_all_view = (RelativeLayout) findViewById(R.id.selete_all_view);
        seleted_count = (TextView) findViewById(R.id.seleted_count);
        selete_all_icon = (ImageView) findViewById(R.id.selete_all_icon);

        segmentView = ((SegmentView) findViewById(R.id.segmentview));
        // Page 0 gets media type 1 and page 1 gets type 0; the two setMediaType calls differ only
        // in the type and the last flag.
        dataFragments = new Fragment[2];
        dataFragments[0] = new MediaTimerDataFragment();
        dataFragments[1] = new MediaTimerDataFragment();
        ((MediaTimerDataFragment) dataFragments[0]).setMediaType(1, false, this, true);
        ((MediaTimerDataFragment) dataFragments[1]).setMediaType(0, false, this, false);


        hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
        // A device state of 0 counts as connected here, matching the state-0 branch in the
        // onResume callback.
        isConnected = DeviceManager.getInstance().getDeviceState(deviceName, true) == 0;
        if (TextUtils.isEmpty(DeviceUtils.deviceSSID)) {
            DeviceUtils.deviceSSID = deviceName;
        }

        // Only positions 0 and 1 move the pager; any other position is ignored.
        segmentView.setOnSegmentViewClickListener((view, postion) -> {
            if (postion == 0) {
                mViewPager.setCurrentItem(0);
            } else if (postion == 1) {
                mViewPager.setCurrentItem(1);
            }
        });

        findViewById(R.id.show_download_view).setOnClickListener(v -> {
            startActivity(new Intent(MediaDataActivity.this, DownLoadingMediaActivity.class));
        });

        //退出删除view
        findViewById(R.id.exit_delete_view).setOnClickListener(v -> {
            hiteDeleteView();
        });

        //删除按钮
        findViewById(R.id.btn_delete).setOnClickListener(v -> {
            if (selectindex > 0) {
                showComfrimDialog();
            } else {
                showText(R.string.tips_nothing_selected);
            }
        });
        back_layout = (RelativeLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(view -> finish());
        findViewById(R.id.btn_share).setOnClickListener(v -> {

            // With two fragments the modulo keeps curPage at 0 or 1; both branches make the same
            // initCallBack call on the current fragment.
            int curPage = mViewPager.getCurrentItem() % dataFragments.length;
            ESLog.e("------------------------------------------- curPage = " + curPage);

            // For FragmentStatePagerAdapter this returns the fragment the adapter already holds
            // for the position, creating one through getItem only if none exists, so it may not be
            // the same object as the dataFragments entry.
            Object fragment = adapter.instantiateItem(mViewPager,
                    mViewPager.getCurrentItem());
            if (curPage == 0) {
                ((MediaTimerDataFragment) fragment).initCallBack();
            } else if (curPage == 1) {
                ESLog.e("------------------------------------------- initCallBack ");
                ((MediaTimerDataFragment) fragment).initCallBack();
            }
            // Selection starts only once some callback has been registered through
            // setDeleteCallBack; otherwise the tap only runs initCallBack.
            if (deleteCallBack != null) {
                ESLog.e("------------------------------------------- deleteCallBack.onStartSelete ");
                deleteCallBack.onStartSelete();
            }
        });

        //全选
        selete_all_icon.setOnClickListener(view -> {
            if (isAllSeleted) {
                cancelSeleteAll();
            } else {
                seleteAll();
            }
        });
        findViewById(R.id.selete_all_text).setOnClickListener(view -> {
            if (isAllSeleted) {
                cancelSeleteAll();
            } else {
                seleteAll();
            }
        });
    }

    private void initViewPager() {
        mViewPager = (IndexViewPager) findViewById(R.id.media_data_pager);
        adapter = new PagerAdapter(getSupportFragmentManager(),
                dataFragments);
        mViewPager.setAdapter(adapter);
        // A limit equal to the page count keeps both pages created even while the other is on
        // screen.
        mViewPager.setOffscreenPageLimit(dataFragments.length);

        // Swipes update the segment highlight, mirroring the segment listener that moves the
        // pager.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int arg0) {
                segmentView.setSelect(arg0);
            }
        });

        // Starts both controls on the first page.
        segmentView.setSelect(0);
        mViewPager.setCurrentItem(0);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the handle on each resume, since the connection may have changed while paused.
        hSock = DeviceManager.getInstance().getDeviceHandle(deviceName, DeviceManager.getInstance().remote);
        // The manager holds a single callback field, so this replaces any earlier listener;
        // onPause sets it back to null, so events arrive only while this activity is resumed.
        DeviceManager.getInstance().deviceManagerCallback = new DeviceManager.DeviceManagerCallback() {
            @Override
            public void DeviceManagerStateCallback(String device_name, boolean remote, int state) {
                // Filters events by device name and remote mode; state 0 marks connected, state 6
                // disconnected, and every other state is ignored.
                if (device_name.equals(deviceName) && remote == DeviceManager.getInstance().remote) {
                    if (state == 0) {
                        hSock = DeviceManager.getInstance().getDeviceHandle(device_name, DeviceManager.getInstance().remote);
                        isConnected = true;

                        ((MediaTimerDataFragment) dataFragments[0]).setConnectedState();
                        ((MediaTimerDataFragment) dataFragments[1]).setConnectedState();
                    } else if (state == 6) {
                        isConnected = false;
                        ((MediaTimerDataFragment) dataFragments[0]).setDisconnectedState();
                        ((MediaTimerDataFragment) dataFragments[1]).setDisconnectedState();
                    }
                }
            }

            @Override
            public void DeviceManagerListChangeCallback() {

            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        DeviceManager.getInstance().deviceManagerCallback = null;
    }


    protected void showComfrimDialog() {
        AlertDialog alertDialog = new AlertDialog(this).builder();
        alertDialog.setMsg(getResources().getString(R.string.sure_delete));
        alertDialog.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
            public void onClick(View v) {
                deleteSeleted();
            }
        });
        // A null listener on the negative button means cancelling just closes the dialog without
        // deleting.
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        alertDialog.show();

    }

    public void setDeleteCallBack(IDeleteCallBack deleteCallBack) {
        this.deleteCallBack = deleteCallBack;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void seleteAll() {       //全选
        // The icon is switched to selected even when no callback is registered, since beSeleteAll
        // runs unconditionally.
        if (deleteCallBack != null) {
            deleteCallBack.onSeleteAll();
        }
        beSeleteAll();
    }

    @Override
    public void cancelSeleteAll() {    //取消全选
        if (deleteCallBack != null) {
            deleteCallBack.onCancelSeleteAll();
        }
        seleteAllFail();
    }

    @Override
    public void initDeleteView() {      //初始化界面
        // Selection mode swaps the title bar for the delete bar and locks pager scrolling, so the
        // selection stays on one page.
        IS_ITEM_SELETEING = true;
        real_title_view.setVisibility(View.INVISIBLE);
        back_layout.setVisibility(View.INVISIBLE);
        delete_view_on_title.setVisibility(View.VISIBLE);
        selete_all_view.setVisibility(View.VISIBLE);
        mViewPager.setCanScroll(false);
    }

    @Override
    public void hiteDeleteView() {      //退出界面
        // Reverses initDeleteView and then tells the callback to drop its selection; the exit
        // button and the back key both come here.
        IS_ITEM_SELETEING = false;
        real_title_view.setVisibility(View.VISIBLE);
        back_layout.setVisibility(View.VISIBLE);
        delete_view_on_title.setVisibility(View.INVISIBLE);
        selete_all_view.setVisibility(View.GONE);
        mViewPager.setCanScroll(true);
        if (deleteCallBack != null) {
            deleteCallBack.onCancelSelete();
        }
    }

    @Override
    public void deleteSeleted() {
        if (deleteCallBack != null) {
            deleteCallBack.onDelete();
        }
    }

    @Override
    public void showSeletedCount(int count) {
        // Text is the count followed by a string resource, for example 3 gives "3 " plus that
        // resource.
        selectindex=count;
        seleted_count.setText(count + " " + getString(R.string.title_activity_delete));
    }

    @Override
    public void shareSelete() {
        if (deleteCallBack != null) {
            deleteCallBack.onShareSeleted();
        }
    }

    @Override
    public void seleteAllFail() {
        isAllSeleted = false;
        selete_all_icon.setImageResource(R.drawable.selected_non_icon);
    }

    @Override
    public void beSeleteAll() {
        isAllSeleted = true;
        selete_all_icon.setImageResource(R.drawable.selected_icon);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While selecting, back leaves selection mode and consumes the key instead of finishing
        // the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && IS_ITEM_SELETEING) {
            hiteDeleteView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pages come straight from the array passed in, so the page count equals its length, two here.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {

        private Fragment[] fragments;

        PagerAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo keeps any position inside the array bounds.
            return fragments[position % fragments.length];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE tells the pager to rebuild every page whenever notifyDataSetChanged is
            // called.
            return POSITION_NONE;
        }
    }

}
