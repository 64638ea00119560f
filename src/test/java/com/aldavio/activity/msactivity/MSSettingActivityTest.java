/*
 * One Robolectric test walking the settings of the camera named "Roadgid_ABC123": it opens each
 * sub-screen with SettingsScreens.click and next, makes a choice there, and then reads the
 * camera's stored values with cameraInt. The radar screen is then refreshed and its rows are read
 * back, the version screen is checked against the product the camera reports, and a firmware file
 * that TIScreens puts under DeviceUpdate/254 is sent with TIScreens.update.
 */
package com.aldavio.activity.msactivity;

import static com.aldavio.activity.c90activity.SettingsScreens.cameraInt;
import static com.aldavio.activity.c90activity.SettingsScreens.click;
import static com.aldavio.activity.c90activity.SettingsScreens.next;
import static com.aldavio.activity.erd402activity.TIScreens.flip;
import static com.aldavio.activity.erd402activity.TIScreens.rowText;
import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.aldavio.activity.c90activity.SettingsScreens;
import com.aldavio.activity.erd402activity.TIScreens;
import com.aldavio.utils.LocalFileManager;
import com.aldavio.devicemanager.DeviceManager;
import com.belvilor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MSSettingActivityTest {

    @Test
    public void msSettingsAreSetOnTheCameraAndItsFirmwareIsUpdated() throws IOException {
        MSSettingActivity settings = SettingsScreens.open("Roadgid_ABC123", MSSettingActivity.class).get();
        // The rows first show the camera's starting values.
        assertEquals("1080P", rowText(settings, R.id.resolution_layout));
        assertEquals("3 minutes", rowText(settings, R.id.record_clip_layout));

        click(settings, R.id.resolution_layout);
        // next opens the screen that the click started; clicking a row there sets the value on the
        // camera.
        click(next(settings, MSSettingResolutionActivity.class).get(), R.id.resolution_720p_layout);
        click(settings, R.id.record_clip_layout);
        click(next(settings, MSSettingRecordClipActivity.class).get(), R.id.record_clip_5_layout);

        click(settings, R.id.radar_layout);
        MSSettingRadarActivity radar = next(settings, MSSettingRadarActivity.class).get();
        assertEquals("90 km/h", rowText(radar, R.id.radar_highway_layout));
        // Flips the x-band switch; the other radar choices are made on their own screens.
        flip(radar, R.id.radar_xband_layout);
        click(radar, R.id.radar_mode_layout);
        click(next(radar, MSSettingRadarModeActivity.class).get(), R.id.radar_mode_city1_layout);
        click(radar, R.id.radar_area_layout);
        // The area screen lists its limits as children; the third child (index 2) is tapped.
        MSSettingRadarAreaActivity area = next(radar, MSSettingRadarAreaActivity.class).get();
        ((ViewGroup) area.findViewById(R.id.radar_limit_linear_layout)).getChildAt(2).performClick();
        click(radar, R.id.radar_highway_layout);
        // On the highway limit screen, the twelfth child (index 11) is tapped.
        MSSettingRadarSpeedLimitActivity highway = next(radar, MSSettingRadarSpeedLimitActivity.class).get();
        ((ViewGroup) highway.findViewById(R.id.radar_limit_linear_layout)).getChildAt(11).performClick();
        assertTrue(cameraInt(16440, 0) == 1 && cameraInt(16451, 0) == 3 && cameraInt(16390, 0) == 0
                && cameraInt(16385, 0) == 3 && cameraInt(16434, 0) == 500 && cameraInt(16386, 0) == 110);
        // onResume is called directly, so the radar rows read the camera again.
        radar.onResume();
        // The rows show the 110 and 500 read back above, with their units.
        assertEquals("110 km/h", rowText(radar, R.id.radar_highway_layout));
        assertEquals("500 m", rowText(radar, R.id.radar_area_layout));

        // the product name the camera gives makes it an ERD510; its version
        assertTrue(waitFor(() -> "ERD510@STANDIN".equals(DeviceManager.getDeviceProductWithDeviceName("Roadgid_ABC123"))));
        // Opened only after the camera reports the product that makes the app treat it as an
        // ERD510.
        click(settings, R.id.version_layout);
        ActivityController<MSSettingVersionActivity> screen = next(settings, MSSettingVersionActivity.class);
        MSSettingVersionActivity version = screen.get();
        // Firmware and data both start at 1.0.0.
        assertEquals("1.0.0", rowText(version, R.id.device_version_layout));
        assertEquals("1.0.0", rowText(version, R.id.data_version_layout));

        // a newer firmware on the phone (as the cloud download leaves it): the camera takes it
        TIScreens.putFile(new File(LocalFileManager.getInstance().getDevicePath() + "DeviceUpdate/254/ERD510/1.0.1"));
        // The firmware file sits in the ERD510 folder under DeviceUpdate/254; pause and resume let
        // the screen see it.
        screen.pause().resume();
        TIScreens.update(version, R.id.device_version_layout);
        // Waits until the progress dialog counts the camera's update time, after the file has gone
        // over.
        assertTrue(waitFor(TIScreens::updateSent));
        screen.pause().resume();
        // After another resume, the firmware row shows the version the camera now runs.
        assertEquals("1.0.1", rowText(version, R.id.device_version_layout));
    }
}
