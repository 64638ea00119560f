/*
 * Walks the ERD402 settings screen and its sub-screens, changes one value on each, and checks the
 * raw parameters the camera then holds through cameraInt and cameraText. Each sub-screen is built
 * from the intent the screen above it started, and every change is checked on the camera without
 * going back to the settings screen. A factory reset at the end leaves the camera with no value
 * for the checked parameters, and the screen shows its starting texts again.
 */
package com.aldavio.activity.erd402activity;

import static com.aldavio.activity.c90activity.SettingsScreens.cameraInt;
import static com.aldavio.activity.c90activity.SettingsScreens.click;
import static com.aldavio.activity.c90activity.SettingsScreens.confirm;
import static com.aldavio.activity.c90activity.SettingsScreens.next;
import static com.aldavio.activity.erd402activity.TIScreens.cameraText;
import static com.aldavio.activity.erd402activity.TIScreens.flip;
import static com.aldavio.activity.erd402activity.TIScreens.rowText;
import static com.aldavio.activity.erd402activity.TIScreens.switchedOn;
import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.SeekBar;

import com.aldavio.activity.c90activity.SettingsScreens;
import com.belvilor.app.R;
import com.minovex.lib.StandInCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ERD402SettingActivityTest {

    @Test
    public void erd402SettingsAreSetOnTheCameraAndFactoryResetRestoresThem() throws IOException {
        ERD402SettingActivity settings = SettingsScreens.open("Combo_ABC123", ERD402SettingActivity.class).get();
        // The starting texts, compared again after the factory reset.
        assertEquals("3 minutes", rowText(settings, R.id.video_time_layout));
        assertEquals("English", rowText(settings, R.id.device_language_layout));

        // switches on the screen itself: OSD, mic, GPS
        flip(settings, R.id.device_osd_layout);
        flip(settings, R.id.device_mute_layout);
        flip(settings, R.id.device_gps_layout);
        assertFalse(switchedOn(settings, R.id.device_gps_layout));
        // cameraInt reads four little-endian bytes, and & 0xff keeps only the byte at the offset.
        assertEquals(0, cameraInt(0x3003, 0) & 0xff);
        assertEquals(0, cameraInt(12292, 0) & 0xff);
        assertEquals(2, cameraInt(12307, 0));

        click(settings, R.id.video_time_layout);
        // Each choice follows the same pattern: click the row, build the sub-screen from the
        // settings screen's intent, and click one option.
        click(next(settings, ERD402SettingRecordTimeActivity.class).get(), R.id.record_time_five_minute_layout);
        click(settings, R.id.rtsp_setting_layout);
        click(next(settings, ERD402SettingRtspResolutionActivity.class).get(), R.id.resolution_360p_layout);
        click(settings, R.id.record_dps);
        click(next(settings, ERD402SettingRecordResolutionActivity.class).get(), R.id.resolution_720p_layout);
        click(settings, R.id.sensitivity_layout);
        click(next(settings, ERD402SettingGSensorSensitivityActivity.class).get(), R.id.sensitivity_high_layout);
        click(settings, R.id.record_timed_shutdown_layout);
        click(next(settings, ERD402SettingDelayPowerOffActivity.class).get(), R.id.timed_shutdown_30_seconds_layout);
        click(settings, R.id.auto_back_light_layout);
        click(next(settings, ERD402SettingAutoBackLightActivity.class).get(), R.id.auto_back_light_30_layout);
        click(settings, R.id.device_language_layout);
        click(next(settings, ERD402SettingLanguageActivity.class).get(), R.id.language_russian_layout);
        click(settings, R.id.stamp_layout);
        flip(next(settings, ERD402SettingStampActivity.class).get(), R.id.logo_layout);
        // 0x01010101 read little-endian means each of the four bytes at offsets 0 to 3 is 1.
        assertTrue(cameraInt(0x3001, 0) == 2 && cameraInt(0x3005, 0) == 2 && cameraInt(0x3006, 0) == 1
                && cameraInt(12290, 0) == 3 && cameraInt(12304, 0) == 4 && cameraInt(12321, 0) == 3
                && cameraInt(12312, 0) == 2 && cameraInt(0x3022, 0) == 0x01010101);

        // radar: switch a band off, mode and a limit
        click(settings, R.id.radar_layout);
        ERD402SettingRadarActivity radar = next(settings, ERD402SettingRadarActivity.class).get();
        flip(radar, R.id.radar_kband_layout);
        click(radar, R.id.radar_mode_layout);
        click(next(radar, ERD402SettingRadarModeActivity.class).get(), R.id.radar_mode_auto_layout);
        click(radar, R.id.radar_city1_layout);
        ERD402SettingRadarLimitActivity limit = next(radar, ERD402SettingRadarLimitActivity.class).get();
        ((android.view.ViewGroup) limit.findViewById(R.id.radar_limit_linear_layout)).getChildAt(7).performClick();
        // One parameter holds several ints, read here at offsets 0, 8 and 16.
        assertTrue(cameraInt(0x3007, 0) == 0x01000101 && cameraInt(0x3007, 8) == 3 && cameraInt(0x3007, 16) == 7);

        // e-dog: voice off, area 500 m
        click(settings, R.id.electronic_dog_layout);
        ERD402SettingEDogActivity eDog = next(settings, ERD402SettingEDogActivity.class).get();
        flip(eDog, R.id.voice_layout);
        click(eDog, R.id.area_layout);
        click(next(eDog, ERD402SettingEDogAreaActivity.class).get(), R.id.area_500m_layout);
        // Again two ints of one parameter, at offsets 0 and 4.
        assertTrue(cameraInt(12296, 0) == 0x00000001 && cameraInt(12296, 4) == 2);

        // motion detection on, 30 s, high
        click(settings, R.id.motion_detect_layout);
        ERD402SettingMotionDetechActivity motion = next(settings, ERD402SettingMotionDetechActivity.class).get();
        flip(motion, R.id.motion_detect_layout);
        click(motion, R.id.recording_time_layout);
        click(next(motion, ERD402SettingMotionDetechRecordingTimeActivity.class).get(), R.id.record_time_30_second_layout);
        click(motion, R.id.sensitivity_layout);
        click(next(motion, ERD402SettingMotionDetechSensitivityActivity.class).get(), R.id.high_layout);
        assertTrue(cameraInt(0x3014, 0) == 1 && cameraInt(0x3014, 4) == 3 && cameraInt(0x3014, 8) == 20);

        // volume, the camera's Wi-Fi
        click(settings, R.id.beep_volume_layout);
        VolumeSetActivity volume = next(settings, VolumeSetActivity.class).get();
        SeekBar bar = volume.findViewById(R.id.seekbar_volume);
        bar.setProgress(8);
        // setProgress reports fromUser as false to a listener, so the change is also passed with
        // fromUser true, as a drag would.
        volume.onProgressChanged(bar, 8, true);
        click(volume, R.id.commit);
        click(settings, R.id.device_wifi_setting_layout);
        ERD402SettingWifiActivity wifi = next(settings, ERD402SettingWifiActivity.class).get();
        assertEquals("Combo_ABC123", ((EditText) wifi.findViewById(R.id.ed_ssid)).getText().toString());
        ((EditText) wifi.findViewById(R.id.ed_ssid)).setText("Combo_MYCAR1");
        ((EditText) wifi.findViewById(R.id.ed_wifi_pwd)).setText("secret123");
        click(wifi, R.id.commit_img);
        // The volume reaches the camera some time after commit, so it is awaited rather than
        // asserted at once.
        assertTrue(waitFor(() -> cameraInt(12297, 0) == 8));
        // cameraText reads the text held in 32 bytes from the given offset: the SSID at 0 and the
        // password at 32.
        assertEquals("Combo_MYCAR1", cameraText(0x3015, 0, 32));
        assertEquals("secret123", cameraText(0x3015, 32, 32));

        // SD card: 32 GB, format empties it
        File recording = new File(StandInCamera.get().sdCard, "Normal/0001.mp4");
        recording.getParentFile().mkdirs();
        // A 1 KiB file on the card that the format must remove.
        Files.write(recording.toPath(), new byte[1024]);
        click(settings, R.id.device_storage_layout);
        ERD402SettingStorageActivity storage = next(settings, ERD402SettingStorageActivity.class).get();
        assertEquals("32.00GB", rowText(storage, R.id.sd_total_layout));
        click(storage, R.id.sd_format_layout);
        confirm();
        // The format is done only when the file is gone and the toast confirms it.
        assertTrue(waitFor(() -> !recording.exists() && "SD card formatted".equals(ShadowToast.getTextOfLatestToast())));

        // time: GPS time sync off, time zone UTC+5, the phone's time to the camera
        click(settings, R.id.device_time_setting_layout);
        ERD402SettingTimeActivity time = next(settings, ERD402SettingTimeActivity.class).get();
        // The zone shown before any change.
        assertEquals("UTC+03:00", rowText(time, R.id.time_zone_layout));
        flip(time, R.id.gps_time_layout);
        click(time, R.id.time_zone_layout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 17, 17);
        click(time, R.id.sync_phone_time_layout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work posted by the dialog button before the camera is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The phone's time is sent as a parameter 8 bytes long.
        assertTrue(cameraInt(12310, 0) == 0 && cameraInt(12311, 0) == 5 && StandInCamera.get().params.get(12288).length == 8);
        assertEquals("UTC+05:00", rowText(time, R.id.time_zone_layout));

        // factory reset: the camera's own values again
        click(settings, R.id.restore_layout);
        confirm();
        // -1 from cameraInt means the camera no longer holds a value, which is how the reset
        // appears here.
        assertTrue(waitFor(() -> cameraInt(0x3001, 0) == -1 && cameraInt(12312, 0) == -1));
        // onResume is called directly so the screen reads the camera's values again before its
        // texts are compared.
        settings.onResume();
        assertEquals("3 minutes", rowText(settings, R.id.video_time_layout));
        assertEquals("English", rowText(settings, R.id.device_language_layout));
    }
}
