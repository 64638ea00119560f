/*
 * Starts the app on a home Wi-Fi that is not a camera's and checks that the camera found by the
 * LAN search is listed, reaches the connected state and is stored with that Wi-Fi.
 */
package com.aldavio.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.fragments.DeviceListFragment;
import com.belvilor.app.R;
import com.belvilor.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchManagerTest {

    @Test
    public void cameraFoundByTheLanSearchJoinsTheListAndConnects() {
        MainActivity main = Phone.startApp("HomeNet");
        DeviceListFragment list = Phone.deviceList(main);

        assertTrue(Phone.waitFor(() -> list.device_list_layout.getCount() == 1
                && Phone.rowText(list, 0, R.id.device_state).equals(main.getString(R.string.device_has_connected))));
        // The listed name is the camera's ID as the search reports it, not a Wi-Fi name.
        assertEquals("CUBECAM-000123-ABCDE", Phone.rowText(list, 0, R.id.device_name));
        // The stored row records the Wi-Fi the camera was found on; rows come back as maps keyed
        // by column name.
        assertEquals("HomeNet", LocalDevice.getAllLocalDevice().stream()
                .map(row -> ((java.util.Map) row).get("WiFi")).findFirst().get());
    }
}
