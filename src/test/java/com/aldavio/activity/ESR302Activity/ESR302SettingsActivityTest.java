/*
 * Drives the ESR302 settings screen on the camera's own Wi-Fi and checks each change in the
 * camera's params, not only on the screen. The first test seeds two params and changes switches.
 * It picks values on the sub-screens that next returns. It then rebuilds the screen from the same
 * intent, so the rows must come from a new read of the camera, and ends with the Wi-Fi password
 * and a restore to defaults. The second test checks that a value picked on a sub-screen shows once
 * the settings screen resumes.
 */
package com.aldavio.activity.ESR302Activity;

import static com.aldavio.activity.c90activity.SettingsScreens.cameraInt;
import static com.aldavio.activity.c90activity.SettingsScreens.click;
import static com.aldavio.activity.c90activity.SettingsScreens.confirm;
import static com.aldavio.activity.c90activity.SettingsScreens.loaded;
import static com.aldavio.activity.c90activity.SettingsScreens.next;
import static com.aldavio.activity.c90activity.SettingsScreens.text;
import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldavio.activity.c90activity.DevicemodifyPwdActivity;
import com.aldavio.activity.c90activity.SelectRecordActivity;
import com.aldavio.activity.c90activity.SettingsScreens;
import com.belvilor.app.R;
import com.minovex.lib.StandInCamera;
import com.minovex.lib.StandInCameraSettings;
import com.minovex.lib.StandInPhone;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ESR302SettingsActivityTest {

    @Test
    public void esr302SettingsAreSetOnTheCamera() {
        // the camera is at 60 Hz and a low gravity sensor before the app starts: the rows show it
        StandInPhone.joinWifi("8136s_A1B2C3D4E5F6");
        // These params are put in before the screen opens, so its first read finds them; the wait
        // below needs the rows to show them as 60 Hz and the low gravity sensor.
        StandInCamera.get().params.put(4101, new byte[]{1, 0, 0, 0});
        StandInCamera.get().params.put(4102, new byte[]{2, 0, 0, 0});
        ESR302SettingsActivity settings = SettingsScreens.open("8136s_A1B2C3D4E5F6", ESR302SettingsActivity.class).get();
        assertTrue(waitFor(() -> loaded() && text(settings, R.id.mains_frequency_tv).equals(settings.getString(R.string._60hz))
                && text(settings, R.id.gravity_sensor_tv).equals(settings.getString(R.string.video_l))));

        click(settings, R.id.time_watermark_check);
        click(settings, R.id.cvbs_check);
        click(settings, R.id.compress_resolution_layout);
        // next returns the controller of the screen that the last tap started, so the row tapped
        // here belongs to the sub-screen, not to the settings screen.
        click(next(settings, SelectRecordActivity.class).get(), R.id.select_720_layout);
        click(settings, R.id.videosegment_layout);
        click(next(settings, SelectVideoSegmentActivity.class).get(), R.id.select_5minute_layout);
        click(settings, R.id.mains_frequency_layout);
        click(next(settings, MainsFrequencyActivity.class).get(), R.id.select_50hz_layout);
        click(settings, R.id.gravity_sensor_layout);
        click(next(settings, GravitySensorActivity.class).get(), R.id.select_3minute_layout);
        click(settings, R.id.synchronization_time_layout);
        // confirm accepts the dialog that the synchronization tap opens; the wait below then needs
        // 4103 to read anything but -1.
        confirm();
        // the mains frequency stays 50 Hz when the gravity sensor is set
        assertTrue(waitFor(() -> cameraInt(4099, 0) == 0 && cameraInt(4104, 0) == 1 && cameraInt(4097, 0) == 1
                && cameraInt(4098, 0) == 2 && cameraInt(4101, 0) == 0 && cameraInt(4102, 0) == 1
                && cameraInt(4103, 0) != -1));
        // A second screen built from the same intent reads the camera again, so 50 Hz and the high
        // gravity sensor here show the camera kept the values, not just the first screen's rows.
        ESR302SettingsActivity reopened = Robolectric.buildActivity(ESR302SettingsActivity.class, settings.getIntent()).setup().get();
        assertTrue(waitFor(() -> loaded() && text(reopened, R.id.mains_frequency_tv).equals(settings.getString(R.string._50hz))
                && text(reopened, R.id.gravity_sensor_tv).equals(settings.getString(R.string.video_h))));

        click(settings, R.id.pwd_setting_layout);
        DevicemodifyPwdActivity password = next(settings, DevicemodifyPwdActivity.class).get();
        ((EditText) password.findViewById(R.id.edit_pwd)).setText("newpass302");
        ((EditText) password.findViewById(R.id.edit_pwd_again)).setText("newpass302");
        click(password, R.id.commit);
        assertTrue(waitFor(password::isFinishing));
        // The camera's Wi-Fi now refuses the default password and takes the new one, so the commit
        // reached the camera.
        assertFalse(StandInCameraSettings.joinCameraWifi("12345678"));
        assertTrue(StandInCameraSettings.joinCameraWifi("newpass302"));

        click(settings, R.id.restore_default_layout);
        confirm();
        // After the restore, 4101 reads -1 and the password is back to 12345678, the one that was
        // just refused.
        assertTrue(waitFor(() -> cameraInt(4101, 0) == -1 && StandInCamera.get().password.equals("12345678")));
    }

    @Test
    public void pickedResolutionShowsOnReturn() {
        StandInPhone.joinWifi("8136s_A1B2C3D4E5F6");
        ActivityController<ESR302SettingsActivity> controller = SettingsScreens.open("8136s_A1B2C3D4E5F6", ESR302SettingsActivity.class);
        ESR302SettingsActivity settings = controller.get();
        assertTrue(waitFor(SettingsScreens::loaded));
        click(settings, R.id.compress_resolution_layout);
        click(next(settings, SelectRecordActivity.class).get(), R.id.select_1080_layout);
        // Pausing and resuming stands for coming back from the sub-screen; the assert has no wait,
        // so the row must already be updated when resume returns.
        controller.pause().resume();
        assertEquals(settings.getString(R.string.dps_1080), text(settings, R.id.compress_resolution_tv));
    }
}
