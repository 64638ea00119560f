package com.aldavio.activity.erd402activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.belvilor.app.R;
import com.belvilor.phone.Phone;
import com.minovex.lib.StandInCamera;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** Test helper of the ERD402/403 and MS settings tests: the rows (SettingView) of their screens. */
public final class TIScreens {

    private TIScreens() {
    }

    /** The app started on the camera's Wi-Fi; once the camera's row shows it connected, the user taps it: its live view. */
    public static ActivityController<DeviceVideoPlayActivity> openLive(String cameraWifi) {
        MainActivity main = Phone.startApp(cameraWifi);
        ListView devices = main.findViewById(R.id.device_list_layout);
        // the first start in a test JVM loads the app's classes meanwhile: up to 20 s
        boolean connected = false;
        for (int i = 0; i < 4 && !connected; i++) {
            connected = Phone.waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0
                    && Boolean.TRUE.equals(((HashMap) devices.getAdapter().getItem(0)).get("isConnected")));
        }
        assertTrue(connected);
        devices.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DeviceVideoPlayActivity.class, intent).setup();
    }

    /** The text a row shows. */
    public static String rowText(Activity screen, int row) {
        return ((TextView) screen.findViewById(row).findViewById(R.id.setting_text)).getText().toString();
    }

    /** The user taps the switch of a row. */
    public static void flip(Activity screen, int row) {
        screen.findViewById(row).findViewById(R.id.setting_check).performClick();
    }

    /** The switch of a row shows on. */
    public static boolean switchedOn(Activity screen, int row) {
        ImageView check = screen.findViewById(row).findViewById(R.id.setting_check);
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.checked;
    }

    /** The text the camera's parameter holds at offset (up to its first 0 byte). */
    public static String cameraText(int param, int offset, int size) {
        byte[] value = StandInCamera.get().params.get(param);
        int end = offset;
        while (end < offset + size && value[end] != 0) {
            end++;
        }
        return new String(value, offset, end - offset, StandardCharsets.UTF_8);
    }
}
