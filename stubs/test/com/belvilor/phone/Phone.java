package com.belvilor.phone;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.devicemanager.LocalDevice;
import com.aldavio.devicemanager.NetworkManager;
import com.aldavio.devicemanager.SearchManager;
import com.aldavio.fragments.DeviceListFragment;
import com.aldavio.utils.NetWorkUtils;
import com.aldavio.view.LinkDialog;
import com.minovex.lib.StandInPhone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * TEST HOST, not the product: the phone starting the app, for the start command and the tests. Robolectric
 * keeps one JVM for all tests, so the app's process-wide singletons would outlive a test; a phone starts
 * the app in a new process, where they are all empty.
 */
public final class Phone {

    private Phone() {
    }

    /**
     * Puts the phone on the Wi-Fi named, starts the app in a new process and shows its launcher activity. A
     * phone's app process starts with the graphics natives loaded; here they load on first use, and a first
     * use from one of the app's pool threads can abort the JVM, so one image file is decoded here first.
     */
    public static MainActivity startApp(String ssid) {
        newProcess();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "phone.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        BitmapFactory.decodeFile(png.getPath());
        StandInPhone.joinWifi(ssid);
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** The app's process-wide state as in a new process. */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(DeviceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalDevice.class, "sDeviceDatabaseHelper", null);
        ReflectionHelpers.setStaticField(SearchManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NetWorkUtils.class, "instance", null);
        BaseActivity.allActivities.clear();
        BaseActivity.deviceName = "";
        BaseActivity.deviceType = -1;
        MainActivity.instance = null;
        ReflectionHelpers.setStaticField(LinkDialog.class, "dlg", null);
    }

    /** The device list tab of the main screen. */
    public static DeviceListFragment deviceList(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeviceListFragment) {
                return (DeviceListFragment) fragment;
            }
        }
        return null;
    }

    /** The row of the device list at that position, as the list shows it. */
    public static View row(DeviceListFragment list, int position) {
        return list.device_list_layout.getAdapter().getView(position, null, list.device_list_layout);
    }

    /** The text of a view of that row. */
    public static String rowText(DeviceListFragment list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Lets the phone run (main looper and clock) until the condition holds, at most 20 s (a first start in a JVM is slow); true if it held. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
