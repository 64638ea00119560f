package com.aldavio.activity.IPCActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.aldavio.activity.c90activity.SettingsScreens;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.fragments.DeviceListFragment;
import com.belvilor.app.R;
import com.belvilor.phone.Phone;
import com.minovex.lib.StandInCamera;
import com.minovex.lib.StandInCameraSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SelectSGTypeActivityTest {

    @Test
    public void offlineCameraGetsTheWifiAndComesOnline() {
        // the camera was added at home (the router), then lost its Wi-Fi (reset); the app starts again
        MainActivity first = Phone.startApp(StandInCameraSettings.router());
        DeviceListFragment firstList = Phone.deviceList(first);
        assertTrue(Phone.waitFor(() -> firstList.device_list_layout.getCount() == 1));
        StandInCamera.get().wifi = null;
        MainActivity main = Phone.startApp(StandInCameraSettings.router());
        DeviceListFragment list = Phone.deviceList(main);
        // rows take taps once the LAN search is over
        assertTrue(Phone.waitFor(() -> !list.isSearching && list.device_list_layout.getCount() == 1
                && Phone.rowText(list, 0, R.id.device_state).equals(main.getString(R.string.device_offline))));

        // a wrong password: the camera stays offline and, after a minute, the screen says so; then the right one
        SelectSGTypeActivity sg = send(main, list, "wrong_pwd");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(sg.getString(R.string.sg_failed), ShadowToast.getTextOfLatestToast());
        assertNull(StandInCamera.get().wifi);
        ((EditText) sg.findViewById(R.id.sg_pwd_edit)).setText(StandInCameraSettings.routerPassword());
        sg.findViewById(R.id.sg_start_btn).performClick();
        assertTrue(Phone.waitFor(sg::isFinishing));
        assertEquals(StandInCameraSettings.router(), StandInCamera.get().wifi);
    }

    /** The user taps the offline camera's row and, on the Wi-Fi setup screen, sends the phone's Wi-Fi with that password. */
    private static SelectSGTypeActivity send(MainActivity main, DeviceListFragment list, String password) {
        list.device_list_layout.performItemClick(Phone.row(list, 0), 0, 0);
        SelectSGTypeActivity sg = SettingsScreens.next(main, SelectSGTypeActivity.class).get();
        ((EditText) sg.findViewById(R.id.sg_pwd_edit)).setText(password);
        sg.findViewById(R.id.sg_start_btn).performClick();
        return sg;
    }
}
