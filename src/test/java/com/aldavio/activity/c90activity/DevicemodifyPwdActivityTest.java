/*
 * Checks that a changed camera password is the one the phone must use on its next join. It also
 * checks that the app reconnects once the phone is back on the camera's Wi-Fi. The camera's state
 * is read from DeviceManager after each Wi-Fi broadcast.
 */
package com.aldavio.activity.c90activity;

import static com.aldavio.activity.c90activity.SettingsScreens.click;
import static com.aldavio.activity.c90activity.SettingsScreens.loaded;
import static com.aldavio.activity.c90activity.SettingsScreens.next;
import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.aldavio.activity.c60nactivity.C60NSettingsActivity;
import com.aldavio.devicemanager.DeviceManager;
import com.belvilor.app.R;
import com.minovex.lib.StandInCameraSettings;
import com.minovex.lib.StandInPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevicemodifyPwdActivityTest {

    @Test
    public void afterThePasswordChangeTheNextConnectTakesTheNewOne() {
        // The camera named MIOTONE_A1B opens C60NSettingsActivity as its settings screen.
        C60NSettingsActivity settings = SettingsScreens.open("MIOTONE_A1B", C60NSettingsActivity.class).get();
        assertTrue(waitFor(() -> loaded()));
        click(settings, R.id.camera_password_layout);
        // Both password fields get the same text before commit.
        DevicemodifyPwdActivity password = next(settings, DevicemodifyPwdActivity.class).get();
        ((EditText) password.findViewById(R.id.edit_pwd)).setText("secret_60n");
        ((EditText) password.findViewById(R.id.edit_pwd_again)).setText("secret_60n");
        click(password, R.id.commit);
        // The password screen finishing marks the change as done.
        assertTrue(waitFor(password::isFinishing));

        // the phone leaves the camera's Wi-Fi; joining it again takes the new password, then the app connects
        StandInPhone.joinWifi("HomeNet");
        // The broadcast tells the app the network changed, and idling the main looper runs what it
        // posted. The camera's state must then leave 0.
        settings.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(waitFor(() -> DeviceManager.getInstance().getDeviceState("MIOTONE_A1B", false) != 0));
        assertFalse(StandInCameraSettings.joinCameraWifi("12345678"));
        assertTrue(StandInCameraSettings.joinCameraWifi("secret_60n"));
        // A second broadcast after rejoining lets the app connect again, seen as state 0.
        settings.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(waitFor(() -> DeviceManager.getInstance().getDeviceState("MIOTONE_A1B", false) == 0));
    }
}
