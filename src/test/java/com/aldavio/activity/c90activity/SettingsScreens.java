package com.aldavio.activity.c90activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.belvilor.app.R;
import com.belvilor.phone.Phone;
import com.minovex.lib.StandInCamera;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Test helper of the camera settings tests: the user opens a camera's settings and its screens. */
public final class SettingsScreens {

    private SettingsScreens() {
    }

    /**
     * The app started on the camera's Wi-Fi; once the camera's row shows it connected, the user taps
     * it and, in the live view, the settings button: the model's settings screen.
     */
    public static <T extends Activity> ActivityController<T> open(String cameraWifi, Class<T> settings) {
        Activity live = tapCamera(cameraWifi, DeviceVideoPlayActivity.class).get();
        live.findViewById(R.id.setting_icon).performClick();
        return next(live, settings);
    }

    /**
     * The app started on that Wi-Fi; once the camera's row shows it connected and no search runs, the
     * user taps it: the screen it opens (a live view, or an IPC camera's screen).
     */
    public static <T extends Activity> ActivityController<T> tapCamera(String wifi, Class<T> screen) {
        MainActivity main = Phone.startApp(wifi);
        ListView devices = main.findViewById(R.id.device_list_layout);
        assertTrue(Phone.waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0
                && Boolean.TRUE.equals(((HashMap) devices.getAdapter().getItem(0)).get("isConnected"))
                && !Phone.deviceList(main).isSearching));
        devices.performItemClick(null, 0, 0);
        return next(main, screen);
    }

    /** The screen the activity started last, shown. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The screen's wait dialog is gone: the camera answered what it asked. */
    public static boolean loaded() {
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** A dialog with a question is shown. */
    public static boolean asked() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_pos) != null;
    }

    /** The positive button of the dialog shown last. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The little-endian int at offset of the camera's parameter; -1 while it has none. */
    public static int cameraInt(int param, int offset) {
        byte[] value = StandInCamera.get().params.get(param);
        return value == null ? -1 : StandInCamera.bytesToInt(value, offset);
    }
}
