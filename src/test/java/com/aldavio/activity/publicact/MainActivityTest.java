package com.aldavio.activity.publicact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.fragments.DeviceListFragment;
import com.aldavio.fragments.MoreFragment;
import com.belvilor.app.R;
import com.belvilor.phone.Phone;
import com.minovex.lib.StandInPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startListsTheCameraOfTheWifiOnline() {
        MainActivity main = Phone.startApp(StandInPhone.CAMERA_WIFI);
        DeviceListFragment list = Phone.deviceList(main);

        // The row can appear before its state turns to connected, so both are polled together.
        assertTrue(Phone.waitFor(() -> list.device_list_layout.getCount() == 1
                && Phone.rowText(list, 0, R.id.device_state).equals(main.getString(R.string.device_has_connected))));
        assertEquals(StandInPhone.CAMERA_WIFI, Phone.rowText(list, 0, R.id.device_name));
        // The bottom bar has two tabs, and the More tab's fragment is among the attached
        // fragments.
        assertEquals(2, main.bottom_layout.getChildCount());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MoreFragment));
    }

    @Test
    public void addOnTheCamerasWifiConnectsAndOpensTheLiveView() {
        MainActivity main = Phone.startApp(StandInPhone.CAMERA_WIFI);
        main.findViewById(R.id.main_add_btn).performClick();
        Intent wait = shadowOf(main).getNextStartedActivity();
        assertEquals(WaitC90ConnectActivity.class.getName(), wait.getComponent().getClassName());

        WaitC90ConnectActivity waiting = Robolectric.buildActivity(WaitC90ConnectActivity.class, wait).setup().get();
        // The waiting screen connects in the background; peek leaves the intent queued, and the
        // line below consumes it.
        assertTrue(Phone.waitFor(() -> {
            Intent next = shadowOf(waiting).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(DeviceVideoPlayActivity.class.getName());
        }));
        // Connecting records the camera's name in BaseActivity's static deviceName.
        assertEquals(StandInPhone.CAMERA_WIFI, BaseActivity.deviceName);
        assertEquals(View.GONE, waiting.findViewById(R.id.config_network).getVisibility());
        // the network setup link names the camera it sets up
        shadowOf(waiting).getNextStartedActivity();
        // performClick runs the listener even though the link is GONE.
        waiting.findViewById(R.id.config_network).performClick();
        assertEquals(StandInPhone.CAMERA_WIFI, shadowOf(waiting).getNextStartedActivity().getStringExtra("deviceName"));
    }

    @Test
    public void addOnAnotherWifiOpensAddDevice() {
        // On a Wi-Fi that is not the camera's, add goes to the manual add screen instead of the
        // wait screen.
        MainActivity main = Phone.startApp("HomeNet");
        main.findViewById(R.id.main_add_btn).performClick();
        assertEquals(AddDeviceActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
