package com.aldavio.activity.IPCActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.fragments.DeviceListFragment;
import com.belvilor.app.R;
import com.belvilor.phone.Phone;
import com.minovex.lib.StandInCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectSGTypeActivityTest {

    @Test
    public void offlineCameraGetsTheWifiAndComesOnline() {
        // the camera was added at home, then lost its Wi-Fi (reset); the app starts again
        MainActivity first = Phone.startApp("HomeNet");
        DeviceListFragment firstList = Phone.deviceList(first);
        assertTrue(Phone.waitFor(() -> firstList.device_list_layout.getCount() == 1));
        StandInCamera.get().wifi = null;
        MainActivity main = Phone.startApp("HomeNet");
        DeviceListFragment list = Phone.deviceList(main);
        // rows take taps once the LAN search is over
        assertTrue(Phone.waitFor(() -> !list.isSearching && list.device_list_layout.getCount() == 1
                && Phone.rowText(list, 0, R.id.device_state).equals(main.getString(R.string.device_offline))));

        list.device_list_layout.performItemClick(Phone.row(list, 0), 0, 0);
        Intent setup = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectSGTypeActivity.class.getName(), setup.getComponent().getClassName());
        SelectSGTypeActivity sg = Robolectric.buildActivity(SelectSGTypeActivity.class, setup).setup().get();
        ((EditText) sg.findViewById(R.id.sg_pwd_edit)).setText("homepass");
        sg.findViewById(R.id.sg_start_btn).performClick();

        assertTrue(Phone.waitFor(sg::isFinishing));
        assertEquals("HomeNet", StandInCamera.get().wifi);
    }
}
