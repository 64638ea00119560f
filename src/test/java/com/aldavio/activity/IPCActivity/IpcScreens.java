package com.aldavio.activity.IPCActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;

import com.aldavio.activity.c90activity.SettingsScreens;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.utils.ImageDownLoader;
import com.aldavio.utils.LocalFileManager;
import com.aldavio.utils.MediaDownLoadClass2;
import com.belvilor.app.R;
import com.belvilor.phone.Phone;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/** Test helper of the IPC camera tests: the user opens an IPC camera found on the home Wi-Fi. */
public final class IpcScreens {

    /** the home Wi-Fi, no camera's own: the stand-in camera is an IPC camera on it */
    public static final String HOME = "HomeNet";

    private IpcScreens() {
    }

    /**
     * The app started on the home Wi-Fi (storage granted); once the IPC camera's row shows it
     * connected, the user taps it: the camera's screen.
     */
    public static ActivityController<DeviceShowActivity> open() {
        ReflectionHelpers.setStaticField(MediaDownLoadClass2.class, "instance", null);
        ReflectionHelpers.setStaticField(ImageDownLoader.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalFileManager.class, "instance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MainActivity main = Phone.startApp(HOME);
        ListView devices = main.findViewById(R.id.device_list_layout);
        // the first start in a test JVM loads the app's classes meanwhile
        boolean connected = false;
        for (int i = 0; i < 4 && !connected; i++) {
            connected = Phone.waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0
                    && Boolean.TRUE.equals(((HashMap) devices.getAdapter().getItem(0)).get("isConnected"))
                    && !Phone.deviceList(main).isSearching);
        }
        assertTrue(connected);
        devices.performItemClick(null, 0, 0);
        return SettingsScreens.next(main, DeviceShowActivity.class);
    }
}
