/*
 * Walks an ESI112's settings from its camera screen and checks each change in the camera's params
 * or files: mirror, alarm, timed recording, name, password, SD card format, time calibration and
 * zone, Wi-Fi and reboot. One settings screen stays open throughout. Each sub-screen comes from
 * SettingsScreens.next after a tap on its row, so later steps depend on the camera state that
 * earlier ones left. It ends on the device list, where a password changed by another phone shows
 * as a password error until the user types that password in.
 */
package com.aldavio.activity.IPCActivity;

import static com.aldavio.activity.c90activity.SettingsScreens.cameraInt;
import static com.aldavio.activity.c90activity.SettingsScreens.click;
import static com.aldavio.activity.c90activity.SettingsScreens.loaded;
import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.aldavio.activity.c90activity.MediaScreens;
import com.aldavio.activity.c90activity.SettingsScreens;
import com.aldavio.activity.publicact.ChangePwdActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.bean.TimeZoneBean;
import com.aldavio.fragments.DeviceListFragment;
import com.aldavio.utils.MinovexIpcUtil;
import com.belvilor.app.R;
import com.belvilor.phone.Phone;
import com.minovex.lib.ShadowPhoneSurfaceView;
import com.minovex.lib.StandInCamera;
import com.minovex.lib.StandInCameraIpc;
import com.minovex.lib.StandInCameraSettings;
import com.minovex.lib.StandInPhone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/** The settings of an IPC camera (an ESI112) and their screens, from the camera's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneSurfaceView.class)
public class DeviceSettingActivityTest {

    @After
    public void leave() {
        // Cleared after each test so a later test does not find this test's SD card folder.
        System.clearProperty("standin.camera.sdcard");
    }

    @Test
    public void settingsRenamePasswordsStorageTimeAndWifi() throws Exception {
        File card = MediaScreens.newSdCard();
        // A recording is put on the card now so that the format later shows as this file being
        // gone.
        File old = MediaScreens.recording(card, StandInCameraIpc.TIMER_FOLDER + "/20240105_101500.mp4", 5);
        StandInPhone.joinWifi(IpcScreens.HOME);
        StandInCamera.get().params.put(9, new byte[]{1, 1, 0, 0, 0, 0, 0, 0});  // mirror on
        DeviceShowActivity show = IpcScreens.open().get();
        click(show, R.id.device_setting_layout);
        ActivityController<DeviceSettingActivity> controller = SettingsScreens.next(show, DeviceSettingActivity.class);
        DeviceSettingActivity settings = controller.get();
        assertTrue(waitFor(SettingsScreens::loaded));

        // the mirror that is on in the camera shows on; one tap turns it off
        ImageView mirror = settings.findViewById(R.id.mirror_check);
        // The mirror's drawable shows its state: the checked image comes from the camera's value
        // seeded above.
        assertEquals(R.drawable.checked, shadowOf(mirror.getDrawable()).getCreatedFromResId());
        click(settings, R.id.mirror_check);
        assertTrue(waitFor(() -> loaded() && cameraInt(9, 0) == 0));

        // alarm (with motion detection) and timed recording: set on the camera
        click(settings, R.id.alarm_check);
        // The alarm tap writes two params: 19 becomes 1, and 17 gets 0x01010101 for motion
        // detection.
        assertTrue(waitFor(() -> loaded() && cameraInt(19, 0) == 1 && cameraInt(17, 0) == 0x01010101));
        click(settings, R.id.timing_record_check);
        // The timed-recording tap turns 19 into 0x0101, which keeps the alarm's 1 in its low byte.
        assertTrue(waitFor(() -> loaded() && cameraInt(19, 0) == 0x0101));

        // rename: the name is the phone's, shown when the settings come back
        click(settings, R.id.device_name_setting_layout);
        DeviceRenameActivity rename = SettingsScreens.next(settings, DeviceRenameActivity.class).get();
        ((EditText) rename.findViewById(R.id.edit_name)).setText("garden_cam");
        click(rename, R.id.commit);
        // No wait is needed here, since the rename screen finishes as soon as commit is tapped;
        // pausing and resuming then brings the settings row up to date.
        assertTrue(rename.isFinishing());
        controller.pause().resume();
        assertTrue(waitFor(() -> loaded() && SettingsScreens.text(settings, R.id.device_name_value).equals("garden_cam")));

        // the camera's password: it keeps the MD5 of the new one
        click(settings, R.id.device_pwd_setting_layout);
        DevicemodifyPwdActivity password = SettingsScreens.next(settings, DevicemodifyPwdActivity.class).get();
        ((EditText) password.findViewById(R.id.edit_pwd)).setText("garden_1");
        ((EditText) password.findViewById(R.id.edit_pwd_again)).setText("garden_1");
        click(password, R.id.commit);
        assertTrue(waitFor(password::isFinishing));
        byte[] md5 = StandInCamera.get().params.get(8);
        // Param 8 is a fixed-size byte buffer, so trim drops the padding after the hash;
        // String.trim removes every character up to the space, NUL included.
        assertEquals(MinovexIpcUtil.getMd5("garden_1"), new String(md5, StandardCharsets.UTF_8).trim());

        // storage: formatting empties the card
        click(settings, R.id.device_storange_setting_layout);
        DeviceStorageActivity storage = SettingsScreens.next(settings, DeviceStorageActivity.class).get();
        // The format button appears only after the storage screen has read the card, so the tap
        // waits for it.
        assertTrue(waitFor(() -> loaded() && storage.findViewById(R.id.sdcard_format).getVisibility() == View.VISIBLE));
        click(storage, R.id.sdcard_format);
        SettingsScreens.confirm();
        assertTrue(waitFor(() -> !old.exists() && loaded()));

        // time: calibration on, then a time zone from the list
        click(settings, R.id.device_time_setting_layout);
        DeviceTimeSettingActivity time = SettingsScreens.next(settings, DeviceTimeSettingActivity.class).get();
        assertTrue(waitFor(SettingsScreens::loaded));
        click(time, R.id.calibration_check);
        // Calibration and the time zone share param 18: calibration is read at 0 and the zone at
        // 12.
        assertTrue(waitFor(() -> cameraInt(18, 0) == 1));
        click(time, R.id.select_timezone_layout);
        DeviceTimeZoneSelectActivity zones = SettingsScreens.next(time, DeviceTimeZoneSelectActivity.class).get();
        // The screen's own zone list is read by reflection, so the expected value matches row 3
        // whatever order the list is in.
        ArrayList<TimeZoneBean> zoneList = ReflectionHelpers.getField(zones, "list");
        ListView rows = zones.findViewById(R.id.listView);
        // Taps the fourth row; the zone screen then finishes and the camera holds that row's
        // value.
        rows.performItemClick(null, 3, 3);
        assertTrue(waitFor(zones::isFinishing));
        assertEquals(zoneList.get(3).value, cameraInt(18, 12));

        // Wi-Fi: a wrong password leaves the camera on the home Wi-Fi it tells; the right one joins the router
        for (String routerPassword : new String[] {"wrong_pwd", StandInCameraSettings.routerPassword()}) {
            click(settings, R.id.device_net_setting_layout);
            DeviceWifiSettingActivity wifi = SettingsScreens.next(settings, DeviceWifiSettingActivity.class).get();
            ListView networks = wifi.findViewById(R.id.listView);
            assertTrue(waitFor(() -> networks.getAdapter().getCount() == 1));
            assertEquals(IpcScreens.HOME, SettingsScreens.text(wifi, R.id.ed_ssid));
            networks.performItemClick(null, 0, 0);
            ((EditText) wifi.findViewById(R.id.ed_pwd)).setText(routerPassword);
            click(wifi, R.id.commit);
            assertTrue(waitFor(wifi::isFinishing));
        }
        // Only the second password could have moved the camera onto the router.
        assertTrue(waitFor(() -> StandInCameraSettings.router().equals(StandInCamera.get().wifi)));

        // reboot
        click(settings, R.id.device_restart_layout);
        SettingsScreens.confirm();
        // reboots counts restarts, so a count of exactly one means confirming the dialog sent one
        // reboot.
        assertTrue(waitFor(() -> StandInCameraIpc.get().reboots == 1));

        // another phone changed the camera's password: the row tells, and the user types the new one here
        StandInCamera.get().params.put(8, MinovexIpcUtil.stringTobytes(36, MinovexIpcUtil.getMd5("other_1")));
        MainActivity main = Phone.startApp(IpcScreens.HOME);
        DeviceListFragment list = Phone.deviceList(main);
        // The row must show the password error only after the LAN search is over, because rows
        // take taps only then.
        assertTrue(waitFor(() -> !list.isSearching && list.device_list_layout.getCount() == 1
                && Phone.rowText(list, 0, R.id.device_state).equals(main.getString(R.string.pwd_error))));
        list.device_list_layout.performItemClick(Phone.row(list, 0), 0, 0);
        ChangePwdActivity change = SettingsScreens.next(main, ChangePwdActivity.class).get();
        ((EditText) change.findViewById(R.id.edit_pwd)).setText("other_1");
        click(change, R.id.commit);
        // The adapter's rows are HashMaps; isConnected turning true means the camera accepted the
        // typed password.
        assertTrue(waitFor(() -> Boolean.TRUE.equals(((HashMap) list.device_list_layout.getAdapter().getItem(0)).get("isConnected"))));
    }
}
