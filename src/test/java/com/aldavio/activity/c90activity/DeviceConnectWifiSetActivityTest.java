/*
 * Walks the camera through joining a router. From the camera's settings the user picks the one
 * network the camera reports and sends its password. The user is then sent to the phone's Wi-Fi
 * settings and joins the same router. The device list that follows must find the camera there and
 * connect to it. The second test taps the only row of that list before any camera is in it.
 */
package com.aldavio.activity.c90activity;

import static com.aldavio.activity.c90activity.SettingsScreens.click;
import static com.aldavio.activity.c90activity.SettingsScreens.confirm;
import static com.aldavio.activity.c90activity.SettingsScreens.loaded;
import static com.aldavio.activity.c90activity.SettingsScreens.next;
import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.bean.DeviceWifiBean;
import com.aldavio.devicemanager.DeviceManager;
import com.belvilor.app.R;
import com.belvilor.phone.Phone;
import com.minovex.lib.StandInCameraSettings;
import com.minovex.lib.StandInPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DeviceConnectWifiSetActivityTest {

    @Test
    public void theCameraJoinsTheRouterAndIsFoundThereByLanSearch() {
        DeviceSettingsActivity settings = SettingsScreens.open(StandInPhone.CAMERA_WIFI, DeviceSettingsActivity.class).get();
        assertTrue(waitFor(() -> loaded()));
        click(settings, R.id.device_wifi_setting_layout);
        DeviceConnectWifiSetActivity join = next(settings, DeviceConnectWifiSetActivity.class).get();

        // the networks the camera sees
        ListView networks = join.findViewById(R.id.wifi_listView);
        assertTrue(waitFor(() -> networks.getAdapter().getCount() == 1));
        assertEquals(StandInCameraSettings.router(), ((DeviceWifiBean) networks.getAdapter().getItem(0)).ssid);
        // A null view at position 0 selects the router row; its password is typed before Set.
        networks.performItemClick(null, 0, 0);
        ((EditText) join.findViewById(R.id.ed_wifi_pwd)).setText(StandInCameraSettings.routerPassword());
        click(join, R.id.device_wifi_set);
        // Set asks for confirmation first, and confirm answers it.
        assertTrue(waitFor(SettingsScreens::asked));
        confirm();

        // in the phone's Wi-Fi settings the user joins the router too
        Intent wifiSettings = shadowOf(join).getNextStartedActivity();
        // The app then opens the phone's Wi-Fi settings, found as the join screen's next started
        // intent.
        assertEquals("android.settings.WIFI_SETTINGS", wifiSettings.getAction());
        // The phone's Wi-Fi moves to the router. The broadcast plus idling the main looper lets
        // any receiver run before the settings screen returns RESULT_OK.
        StandInPhone.joinWifi(StandInCameraSettings.router());
        join.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(join).receiveResult(wifiSettings, Activity.RESULT_OK, null);

        // Back from Wi-Fi settings, the join screen has started the device chooser.
        ChooseDeviceActivity choose = next(join, ChooseDeviceActivity.class).get();
        ListView found = choose.findViewById(R.id.device_list_view);
        // Rows are HashMaps. The instanceof check covers a first row that is not yet a camera
        // entry, and the wait holds until its DeviceName is the camera.
        assertTrue(waitFor(() -> found.getAdapter().getItem(0) instanceof HashMap
                && StandInPhone.CAMERA_WIFI.equals(((HashMap) found.getAdapter().getItem(0)).get("DeviceName"))));
        found.performItemClick(null, 0, 0);
        // The wait needs the device manager's state for the camera to read 0 and a next activity
        // to be queued; that activity must be MainActivity.
        assertTrue(waitFor(() -> DeviceManager.getInstance().getDeviceState(StandInPhone.CAMERA_WIFI, false) == 0
                && shadowOf(choose).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOnTheLoadingRowBeforeAnyCameraIsListedDoesNothing() {
        // The app is started directly and the chooser built without the join flow, leaving the
        // list with one row and no camera.
        Phone.startApp(StandInPhone.CAMERA_WIFI);
        ChooseDeviceActivity choose = Robolectric.buildActivity(ChooseDeviceActivity.class).setup().get();
        ListView found = choose.findViewById(R.id.device_list_view);
        assertEquals(1, found.getCount());
        // The tap on that row must not fail, and loaded must still hold straight after, with no
        // wait.
        found.performItemClick(null, 0, 0);
        assertTrue(loaded());
    }
}
