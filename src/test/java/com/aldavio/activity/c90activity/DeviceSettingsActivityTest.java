package com.aldavio.activity.c90activity;

import static com.aldavio.activity.c90activity.SettingsScreens.cameraInt;
import static com.aldavio.activity.c90activity.SettingsScreens.click;
import static com.aldavio.activity.c90activity.SettingsScreens.confirm;
import static com.aldavio.activity.c90activity.SettingsScreens.next;
import static com.aldavio.activity.c90activity.SettingsScreens.text;
import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.belvilor.app.R;
import com.minovex.lib.StandInPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsActivityTest {

    @Test
    public void c90SettingsAreSetOnTheCameraAndReadBack() {
        ActivityController<DeviceSettingsActivity> controller =
                SettingsScreens.open(StandInPhone.CAMERA_WIFI, DeviceSettingsActivity.class);
        DeviceSettingsActivity settings = controller.get();
        // The version text must be the camera's V2.1.0 before anything is changed.
        assertTrue(waitFor(() -> SettingsScreens.loaded() && text(settings, R.id.device_version_text).equals("V2.1.0")));

        // Three toggles in a row; the wait accepts them only once all three raw values have
        // reached the camera.
        click(settings, R.id.mirror_check);
        click(settings, R.id.osd_check);
        click(settings, R.id.mute_check);
        assertTrue(waitFor(() -> cameraInt(9, 0) == 0x0101 && cameraInt(38, 0) == 0x01010100 && cameraInt(35, 0) == 0));

        click(settings, R.id.record_dps);
        // The resolution picker is taken from the next started activity, and choosing 720 asks for
        // confirmation.
        SelectRecordActivity resolution = next(settings, SelectRecordActivity.class).get();
        click(resolution, R.id.select_720_layout);
        confirm();
        // the camera's answer ends the wait with the success toast
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // The latest toast must be the success message of the resolution change.
        assertEquals(settings.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        // Three more pickers. Each settings row starts its picker, and the picked option writes
        // with no confirm.
        click(settings, R.id.record_interval_layout);
        click(next(settings, SelectRecordIntervalActivity.class).get(), R.id.minute_15_layout);
        click(settings, R.id.record_timed_shutdown_layout);
        click(next(settings, SelectTimedShutdownActivity.class).get(), R.id.minute_10_layout);
        click(settings, R.id.device_on_layout);
        click(next(settings, SelectgraphIntervalActivity.class).get(), R.id.seconds_10_layout);
        // 15 * 60 = 900 and 10 * 60 = 600 are the chosen 15 and 10 minutes in seconds.
        // cameraInt(25, 4) must read 10 for the 10-second choice, with 0x0100 in cameraInt(25, 0).
        assertTrue(waitFor(() -> cameraInt(31, 0) == 1 && cameraInt(19, 8) == 15 * 60 && cameraInt(40, 0) == 10 * 60
                && cameraInt(25, 0) == 0x0100 && cameraInt(25, 4) == 10));

        // back on the settings screen, it reads the camera again and shows what it holds
        controller.pause().resume();
        // Every value row must show the string of the option picked earlier.
        assertTrue(waitFor(() -> SettingsScreens.loaded() && text(settings, R.id.record_dps_value).equals(settings.getString(R.string.dps_720))
                && text(settings, R.id.record_interval_value).equals(settings.getString(R.string.minutes_15))
                && text(settings, R.id.record_timed_shutdown_value).equals(settings.getString(R.string.minutes_10))
                && text(settings, R.id.interval_value).equals(settings.getString(R.string.seconds_10))));
    }

    @Test
    public void theTimedShutdownStaysShownWhenTheScreenComesBackAgain() {
        ActivityController<DeviceSettingsActivity> controller =
                SettingsScreens.open(StandInPhone.CAMERA_WIFI, DeviceSettingsActivity.class);
        DeviceSettingsActivity settings = controller.get();
        assertTrue(waitFor(SettingsScreens::loaded));
        // Ten minutes of timed shutdown are written to the camera as 600.
        click(settings, R.id.record_timed_shutdown_layout);
        click(next(settings, SelectTimedShutdownActivity.class).get(), R.id.minute_10_layout);
        assertTrue(waitFor(() -> cameraInt(40, 0) == 10 * 60));

        // The first return waits until the reread shows ten minutes.
        controller.pause().resume();
        assertTrue(waitFor(() -> SettingsScreens.loaded()
                && text(settings, R.id.record_timed_shutdown_value).equals(settings.getString(R.string.minutes_10))));
        // The second return asserts with no wait: the label must already read ten minutes when
        // resume returns.
        controller.pause().resume();
        assertEquals(settings.getString(R.string.minutes_10), text(settings, R.id.record_timed_shutdown_value));
        // Reopened, the picker's 10-minute row must carry the check_img drawable, so the picker
        // marks the value now set.
        click(settings, R.id.record_timed_shutdown_layout);
        ImageView tenMinutes = next(settings, SelectTimedShutdownActivity.class).get().findViewById(R.id.check_10m);
        assertEquals(R.drawable.check_img, shadowOf(tenMinutes.getDrawable()).getCreatedFromResId());
    }
}
