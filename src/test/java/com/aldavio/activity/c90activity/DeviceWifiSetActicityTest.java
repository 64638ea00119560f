package com.aldavio.activity.c90activity;

import static com.aldavio.activity.c90activity.SettingsScreens.cameraInt;
import static com.aldavio.activity.c90activity.SettingsScreens.click;
import static com.aldavio.activity.c90activity.SettingsScreens.loaded;
import static com.aldavio.activity.c90activity.SettingsScreens.next;
import static com.aldavio.activity.c90activity.SettingsScreens.text;
import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belvilor.app.R;
import com.minovex.lib.StandInCamera;
import com.minovex.lib.StandInCameraSettings;
import com.minovex.lib.StandInPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceWifiSetActicityTest {

    @Test
    public void theCamerasWifiPasswordAndCloseTimeAreSetOnIt() {
        DeviceSettingsActivity settings = SettingsScreens.open(StandInPhone.CAMERA_WIFI, DeviceSettingsActivity.class).get();
        assertTrue(waitFor(() -> loaded()));
        click(settings, R.id.wifi_setting_layout);
        DeviceWifiSetActicity wifi = next(settings, DeviceWifiSetActicity.class).get();
        assertTrue(waitFor(() -> text(wifi, R.id.ed_ssid).equals(StandInPhone.CAMERA_WIFI)
                && text(wifi, R.id.ed_wifi_pwd).equals("12345678")));

        click(wifi, R.id.select_time_close);
        // Picking delay_2min must leave 180 in the raw value read by cameraInt(24, 64).
        click(next(wifi, SelelctWifiCloseTimeActivity.class).get(), R.id.delay_2min_layout);
        assertTrue(waitFor(() -> cameraInt(24, 64) == 180));

        ((EditText) wifi.findViewById(R.id.ed_wifi_pwd)).setText("camera2024");
        click(wifi, R.id.commit_img);
        assertTrue(waitFor(() -> StandInCameraSettings.wifiPassword(StandInCamera.get()).equals("camera2024")));
        // The password commit must leave the close time set before it unchanged.
        assertTrue(cameraInt(24, 64) == 180);
        // the phone's next join of the camera's Wi-Fi takes the new password
        assertFalse(StandInCameraSettings.joinCameraWifi("12345678"));
        assertTrue(StandInCameraSettings.joinCameraWifi("camera2024"));
    }
}
