/*
 * Main screen of the app. On create it records the current Wi‑Fi name in NetworkManager, creates
 * the device and search managers, builds a two-tab bottom bar tied to a ViewPager of two
 * fragments, and registers a receiver for network changes. A background thread then checks for an
 * app update and, only if there is none or the user defers it, checks device firmware. For that
 * check it gathers the custom IDs of added devices, fetches their version JSON from the cloud, and
 * compares it with stored versions. If any are newer it offers a dialog that downloads each file
 * in turn under a progress bar. The static `instance` lets the tab listeners reach the bottom bar,
 * and pressing back twice within 800 ms closes every activity.
 */
package com.aldavio.activity.publicact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvilor.app.R;
import com.minovex.lib.MinovexLib;
import com.aldavio.bean.OnlineUpdateBean;
import com.aldavio.devicefactory.DeviceFactory;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.devicemanager.NetworkManager;
import com.aldavio.devicemanager.NetworkReceiver;
import com.aldavio.devicemanager.SearchManager;
import com.aldavio.fragments.DeviceListFragment;
import com.aldavio.fragments.MoreFragment;
import com.aldavio.utils.AppConfig;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.utils.OnlineUpdate;
import com.aldavio.utils.ScreenInfo;
import com.aldavio.utils.SystemBarTintManager;
import com.aldavio.utils.utils.AppUpdateUtils;
import com.aldavio.utils.utils.CloudUtils;
import com.aldavio.utils.utils.MinovexUtils;
import com.aldavio.utils.utils.FileUtils;
import com.aldavio.utils.utils.RoadgidCloudUtils;
import com.aldavio.view.BottomTabItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import kotlin.Triple;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Array order is tab order: page i of the ViewPager shows fragments[i] and is paired with
     * child i of bottom_layout.
     */
    private Fragment[] fragments = new Fragment[]{
            new DeviceListFragment(),
            new MoreFragment()
    };

    /**
     * Set in onCreate after the tabs are built; the page listener and changeBottomTab read
     * bottom_layout through it, so it points at the most recently created MainActivity.
     */
    public static MainActivity instance;
    public LinearLayout bottom_layout;
    public ViewPager main_viewPager;
    /**
     * Starts at 0, so the first back press always gives a gap above 800 ms and only shows the
     * toast.
     */
    private long exitTime = 0;
    public static int netType;
    public static final int SHOW_HOMEPAGE = 0;

    public static final String DEVICE_STATE_CHANGED_ACTION = "DEVICE_STATE_CHANGED_ACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        WifiManager wifimanage = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);//获取WifiManager
        // getSSID usually returns the name wrapped in double quotes; they are stripped so the
        // stored name is the bare SSID that DeviceFactory.getDeviceType is later given.
        String ssid = wifimanage.getConnectionInfo().getSSID().replace("\"", "");
        // 3 is WifiManager.WIFI_STATE_ENABLED. In any other state currentWifi is empty, which
        // checkNetWork treats as an unknown device (type -1).
        if(wifimanage.getWifiState() == 3){
            NetworkManager.getInstance().currentWifi = ssid;
        }else{
            NetworkManager.getInstance().currentWifi = "";
        }
        // Called only so that both singletons exist before the tabs and the receiver start using
        // them.
        DeviceManager.getInstance();
        SearchManager.getInstance();

        ScreenInfo.initData(this);
        setTranslucentStatus(this);
        bottom_layout = (LinearLayout) this.findViewById(R.id.bottom_layout);
        initBottomLayout();
        BottomTabItem btb = (BottomTabItem) bottom_layout.getChildAt(0);
        btb.setItemChecked(true);
        MainActivity.instance = this;
        MinovexIpcUtil.readTimeZone(this);

        // One receiver covers Wi‑Fi on/off, Wi‑Fi network state and general connectivity changes.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //注册广播
        registerReceiver(new NetworkReceiver(), filter);

        // Network checks run off the UI thread and post dialogs back with runOnUiThread. The app
        // update wins: the firmware check starts here only when no app update is found, and
        // otherwise only after "ask me later".
        new Thread(()-> {
            if(AppUpdateUtils.checkAppUpdate(this)){
                runOnUiThread(()-> showNewVersionDialog());
            }else{
                checkDeviceUpdate();
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one, so the search manager learns each time
        // the app returns to the foreground.
        SearchManager.getInstance().applicationBackToFrontDesk();
    }

    private void initBottomLayout() {
        main_viewPager = (ViewPager) findViewById(R.id.main_viewPager);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        // imgs holds the selected icons and imgs2 the normal ones; both are parallel to tabNames
        // and to fragments, so index i must mean the same tab in all four.
        int[] imgs = new int[]{
                R.drawable.kehantab_sel,
                R.drawable.moretab_sel
        };
        int[] imgs2 = new int[]{
                R.drawable.kehantab_nor,
                R.drawable.moretab_nor
        };
        int[] tabNames = new int[]{
            R.string.aldavio, R.string.me
        };

        for (int i = 0; i < imgs.length; i++) {
            // Weight 1 on both tabs makes them split the row width equally.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            BottomTabItem tabItem = new BottomTabItem(this, imgs2[i], imgs[i], tabNames[i], i);
            param.setMargins(0, 0, 0, 0);
            // Margins are in pixels: 40 on the right of tab 0 plus 40 on the left of tab 1 leave
            // an 80-pixel gap between the two tabs.
            if (i == 0) {
                param.setMargins(0, 0, 40, 0);
            }
            if (i == 1) {
                param.setMargins(40, 0, 0, 0);
            }
            bottom_layout.addView(tabItem, param);
        }
        main_viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        main_viewPager.setCurrentItem(0);
        // A limit of 3 is above the page count of 2, so neither fragment's view is torn down when
        // switching tabs.
        main_viewPager.setOffscreenPageLimit(3);
        main_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                BottomTabItem child;
                for (int i = 0; i < fragments.length; i++) {
                    // position % length maps a page to its tab (with 2 pages, page 1 gives tab 1);
                    // that tab is checked and every other one unchecked.
                    if (i != position % fragments.length) {
                        child = (BottomTabItem) MainActivity.instance.bottom_layout.getChildAt(i);
                        child.setItemChecked(false);
                    } else {
                        child = (BottomTabItem) MainActivity.instance.bottom_layout.getChildAt(i);
                        child.setItemChecked(true);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        BottomTabItem btb = (BottomTabItem) bottom_layout.getChildAt(0);
        btb.setItemChecked(true);
        // The add button always returns to the first tab before starting the add-device flow.
        findViewById(R.id.main_add_btn).setOnClickListener(view -> {
            BottomTabItem btb1 = (BottomTabItem) bottom_layout.getChildAt(0);
            btb1.setItemChecked(true);
            main_viewPager.setCurrentItem(0);
            changeBottomTab(0);
            checkNetWork();
        });
    }

    /**
     * Picks the add-device screen from the current Wi‑Fi name. With an empty name the type stays
     * -1 and the user reaches AddDeviceActivity through one branch or the other. A name that maps
     * to a type accepted by AppConfig opens WaitC90ConnectActivity, with the SSID passed as the
     * device name and needRemote set to false.
     */
    private void checkNetWork() {
        String wifiName = NetworkManager.getInstance().currentWifi;
        int deviceType = -1;
        if(!TextUtils.isEmpty(wifiName)) {
            deviceType = DeviceFactory.getDeviceType(wifiName);
        }

        // Types AppConfig does not accept go to the generic add screen, even when the SSID was
        // recognised.
        if(!AppConfig.judgeContainDeviceType(deviceType)) {
            Log.e("Ycong", "----- 不支持该设备的添加 -----");
            startActivity(new Intent(this, AddDeviceActivity.class));
            return;
        }

        if (deviceType != -1){
            Intent in = new Intent(this, WaitC90ConnectActivity.class);
            Bundle ble = new Bundle();
            ble.putInt("deviceType", deviceType);
            ble.putString("deviceName", wifiName);
            ble.putBoolean("needRemote", false);
            in.putExtras(ble);
            startActivity(in);
        } else {
            Intent in = new Intent(this, AddDeviceActivity.class);
            startActivity(in);
        }
    }

    private void checkDeviceUpdate() {
        new Thread(()-> {
            // Returns before any cloud request when no device of type 700, 701 or 800 has been
            // added.
            if(!DeviceManager.getInstance().hasAddedDeviceType(700) &&
                    !DeviceManager.getInstance().hasAddedDeviceType(701) &&
                    !DeviceManager.getInstance().hasAddedDeviceType(800)) {
                return;
            }
            // Each set marks which JSON entries an ID may receive. Every 700, 701 and 800 ID is
            // also in idsData for the "Data" entry. All 800 IDs join idsErd520 whenever
            // hasERD520Device() is true, since that call is not tied to one device. remove_deivce
            // is the union, so the cloud is asked once per distinct ID even when several devices
            // share it.
            HashSet<Integer> ids700 = new HashSet<>();
            HashSet<Integer> ids701 = new HashSet<>();
            HashSet<Integer> idsData = new HashSet<>();
            HashSet<Integer> ids800 = new HashSet<>();
            HashSet<Integer> idsErd520 = new HashSet<>();
            String infoVersion;
            int deviceType, customID;
            Map<String, HashMap<String,Object>> deviceList = DeviceManager.getInstance().getDeviceList();
            HashSet<Integer> remove_deivce = new HashSet<>();
            for(String key : deviceList.keySet()){
                deviceType = DeviceManager.getInstance().getDeviceType(key,false);
                customID = DeviceManager.getInstance().getDeviceCustomID(key,deviceType);
                if(deviceType == 700) {
                    ids700.add(customID);
                    idsData.add(customID);
                    remove_deivce.add(customID);
                } else if(deviceType == 701) {
                    ids701.add(customID);
                    idsData.add(customID);
                    remove_deivce.add(customID);
                } else if(deviceType == 800) {
                    idsData.add(customID);
                    remove_deivce.add(customID);
                    ids800.add(customID);
                    if(DeviceManager.hasERD520Device()) {
                        idsErd520.add(customID);
                    }
                }
            }
            // No matching devices: nothing to ask about.
            if(remove_deivce.size() == 0)
                return;
            ArrayList<OnlineUpdateBean> lst = new ArrayList<>();
            for (Integer cus_id : remove_deivce) {
                customID = cus_id;
                // A null reply skips only this ID; the loop goes on with the rest.
                infoVersion = CloudUtils.getDeviceVersion(MainActivity.this, customID);
                if (infoVersion == null) {
                    continue;
                }

                try {
                    // Each entry is an ID set, the JSON key to read and the device type stored in
                    // the bean; "Data" is stored as type 102 and "ERD520" reuses 800. Example: ID
                    // 5 of type 700, with a reply holding both "ERD402" and "Data", can yield two
                    // beans, (5, 700, "ERD402") and (5, 102, "Data").
                    Triple<HashSet<Integer>,String, Integer>[] params = new Triple[]{
                            new Triple<>(ids700, "ERD402", 700),
                            new Triple<>(ids701, "ERD403", 701),
                            new Triple<>(idsData, "Data", 102),
                            new Triple<>(ids800, "ERD510", 800),
                            new Triple<>(idsErd520, "ERD520", 800)
                    };
                    JSONObject versions = new JSONObject(infoVersion);
                    for(Triple<HashSet<Integer>,String, Integer> p : params){
                        HashSet<Integer> deviceIDs = p.getFirst();
                        String deviceName = p.getSecond();
                        int dt = p.getThird();
                        if (deviceIDs.contains(customID) && versions.has(deviceName)) {
                            String version = versions.getJSONObject(deviceName).getString("version");
                            // "file" is either a full http URL or a cloud-relative path;
                            // downloadUrls chooses the download route from this.
                            String url = versions.getJSONObject(deviceName).getString("file");
                            if(checkNewDeviceUpdate(version, customID, dt, deviceName)){
                                lst.add(new OnlineUpdateBean(customID, dt, url, deviceName));
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (OnlineUpdateBean bean: lst){
                Log.e("JJAA", String.format("device Update: deviceType = %d customID = %d url = %s",
                        bean.deviceType, bean.customID, bean.path));
            }
            // Dialogs must be built on the UI thread, and one is shown only when at least one file
            // is due.
            if(!lst.isEmpty()) {
                runOnUiThread(()-> showNew402VersionDialog(lst));
            }
        }).start();
    }

    private Boolean checkNewDeviceUpdate(String version, int customID, int deviceType, String name) {
        // Returns true only when the server version is newer and no file named by that version
        // exists yet in the device directory. A newer version is saved with putServerVersion even
        // when the file is already present. Example: stored "1.9", server "1.10", and no file at
        // dir + "1.10" gives true.
        String localVer = OnlineUpdate.getDeviceVersion(this, customID, deviceType, name);
        // Numbers in the versions compare as numbers, so "1.10" is newer than "1.9". Only a server
        // version strictly newer than the stored one goes further.
        if (!CloudUtils.isOlderVersion(localVer, version)) {
            return false;
        }
        OnlineUpdate.putServerVersion(this, customID, deviceType, version, name);
        String verPath = OnlineUpdate.getLocalDeviceDirectory(customID, deviceType, name);
        if (FileUtils.exists(verPath + version)) {
            return false;
        }
        return true;
    }

    /**
     * Serves the fixed fragments array; FragmentPagerAdapter keeps each fragment once it has been
     * attached.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        FragmentManager fm;

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }

    /**
     * Checks the tab at index and unchecks all the others; index must be a valid child of
     * bottom_layout.
     */
    public void changeBottomTab(int index) {
        BottomTabItem btb = (BottomTabItem) MainActivity.instance.bottom_layout.getChildAt(index);
        btb.setItemChecked(true);
        if (instance != null && instance.bottom_layout != null) {
            for (int i = 0; i < instance.bottom_layout.getChildCount(); i++) {
                if (i != index) {
                    btb = (BottomTabItem) MainActivity.instance.bottom_layout.getChildAt(i);
                    btb.setItemChecked(false);
                }
            }
        }
    }

    private void showNew402VersionDialog(ArrayList<OnlineUpdateBean> lst) {
        // The firmware thread may finish after the activity has begun closing, and a dialog shown
        // on a finishing activity fails, so it returns early.
        if(isFinishing())
            return;
        new AlertDialog.Builder(this, R.style.Theme_MaterialComponents_Light_Dialog_Alert)
                .setCancelable(false)
                .setMessage(R.string.find_new_version402)
                .setPositiveButton(R.string.yes, (dialog, which) -> downloadUrls(lst))
                .setNegativeButton(R.string.no, null)
                .create().show();
    }

    private void downloadUrls(ArrayList<OnlineUpdateBean> lst) {
        // Keeps the screen on for the whole batch; the flag is cleared only after the last file.
        MinovexUtils.keepScreenOn(this, true);
        ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setMax(100);
        pd.show();
        // Files download one after another on a single thread, and the bar is reset to 0 before
        // each file.
        new Thread(()-> {
            for (OnlineUpdateBean bean: lst){
                runOnUiThread(()-> {
                    pd.setProgress(0);
                });
                OnlineUpdate.OnDownloadCallback callback = (fileLength, readSize) -> {
                    // Percent of bytes read, e.g. 512 of 2048 gives 25. A UI update is posted only
                    // when the value changes, which limits posts to about 100 per file.
                    int x = (int) ((double) readSize * 100 / (double) fileLength);
                    if(x != pd.getProgress()) {
                        runOnUiThread(()-> {
                            pd.setProgress(x);
                        });
                    }
                };
                int customID =  bean.customID;
                int deviceType = bean.deviceType;
                String path = bean.path;
                String name = bean.name;
                if(path.startsWith("http")){
                    // The singleton holds one callback, so it is replaced before each URL download
                    // to point at this file's progress.
                    OnlineUpdate.getInstance().setOnDownloadCallback(callback);
                    OnlineUpdate.getInstance().downloadFromURL(this, customID, path, deviceType, name);
                } else {
                    if(customID == 0xfe){
                        RoadgidCloudUtils.downloadFile(this, customID, deviceType, path, name, callback);
                    } else {
                        // Locale.US keeps the %d digits ASCII whatever the device locale; ID 12
                        // with file "fw.bin" gives "Device/12/fw.bin".
                        CloudUtils.downloadFile(this, customID, deviceType, String.format(Locale.US, "Device/%d/%s", customID, path), name, callback);
                    }
                }
            }
            // Runs once the loop ends; the results of the download calls are not checked here.
            runOnUiThread(()-> {
                pd.dismiss();
                MinovexUtils.keepScreenOn(this, false);
            });
        }).start();
    }

    private void showNewVersionDialog() {
        if(isFinishing())
            return;
        new AlertDialog.Builder(this, R.style.Theme_MaterialComponents_Light_Dialog_Alert)
                .setCancelable(false)
                .setMessage(R.string.find_new_version)
                .setPositiveButton(R.string.update_now, (dialog, which) -> {
                    // Accepting hands over to AppUpdateUtils, and the device firmware check is
                    // then skipped for this launch.
                    AppUpdateUtils.updateApp(this);
                })
                .setNegativeButton(R.string.ask_me_later, (dialog, which) -> {
                    checkDeviceUpdate();
                })
                .create().show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back event is consumed by returning false without calling super, so the default
        // back handling never runs. Only the first ACTION_DOWN of a press reaches exitApp, so
        // holding the key does not count as a second press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                exitApp();
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    private void exitApp() {
        // Example: a first press at t shows the toast; a second press at t+500 closes the app,
        // while one at t+900 shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 800) {
            Toast.makeText(getApplicationContext(), R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            this.finish();
            BaseActivity.finishAll();
        }
    }

    //更改状态栏颜色
    public static void setTranslucentStatus(Activity activity) {
        // FLAG_TRANSLUCENT_STATUS exists from API 19; below that only the tint manager is applied.
        if (Build.VERSION.SDK_INT >= 19) {
            // 透明状态栏
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            attributes.flags |= bits;
            window.setAttributes(attributes);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one rather than the
        // one that first created this reused activity.
        setIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // After state is restored the SDK is set up again off the UI thread; the device-state
        // callback is registered on the same thread, so it always follows initialisation.
        Thread thread = new Thread() {
            @Override
            public void run() {
                ESLog.e("-----------------------   InitMinovexSdk");
                MinovexLib.GetInstance().InitMinovexSdk();
                MinovexLib.GetInstance().MinoVexSetDeviceStateCallback();
            }
        };
        thread.start();
    }

    public void disConnectAll() {
        // Closes the app the same way as a second back press.
        this.finish();
        BaseActivity.finishAll();
    }

    public static int getThumbnailWidth() {
        // Fixed thumbnail size of 160 by 90, a 16:9 ratio.
        return 160;
    }

    public static int getThumbnailHeight() {
        return 90;
    }
}
