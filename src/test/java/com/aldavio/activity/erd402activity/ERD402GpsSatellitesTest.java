/*
 * Checks a hidden switch of the ERD402 settings and what it does to the live view. The debug row
 * must be tapped five times before the satellite row appears, and flipping that row sets a camera
 * parameter. Back in the live view, the satellite strip fills from the camera. The controllers are
 * kept so that the settings screen can be paused and the live view paused and resumed, as on a
 * return from settings.
 */
package com.aldavio.activity.erd402activity;

import static com.aldavio.activity.c90activity.SettingsScreens.cameraInt;
import static com.aldavio.activity.c90activity.SettingsScreens.click;
import static com.aldavio.activity.c90activity.SettingsScreens.next;
import static com.aldavio.activity.erd402activity.TIScreens.flip;
import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;

import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.bean.SatelliteInfo;
import com.aldavio.view.HorizontalListView;
import com.belvilor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ERD402GpsSatellitesTest {

    @Test
    public void fiveTapsShowTheSatelliteSwitchAndTheLiveViewShowsTheCamerasSatellites() {
        ActivityController<DeviceVideoPlayActivity> liveView = TIScreens.openLive("Combo_ABC123");
        DeviceVideoPlayActivity live = liveView.get();
        // Before the switch is on, the live view shows no satellite strip.
        assertEquals(View.GONE, live.findViewById(R.id.stars_layout).getVisibility());

        live.findViewById(R.id.setting_icon).performClick();
        ActivityController<ERD402SettingActivity> settingsView = next(live, ERD402SettingActivity.class);
        ERD402SettingActivity settings = settingsView.get();
        // Four taps leave the row hidden; the fifth tap shows it.
        for (int i = 0; i < 4; i++) {
            click(settings, R.id.debug_mode_layout);
        }
        assertEquals(View.GONE, settings.findViewById(R.id.device_star_layout).getVisibility());
        click(settings, R.id.debug_mode_layout);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.device_star_layout).getVisibility());
        flip(settings, R.id.device_star_layout);
        // cameraInt reads the little-endian int at offset 0 of parameter 12305, or -1 if the
        // camera has none; after the flip it must be 1.
        assertEquals(1, cameraInt(12305, 0));

        // back to the live view: the satellites the camera sees, id and signal
        settingsView.pause();
        // The settings screen is paused and the live view paused and resumed as on returning, and
        // only then is the strip awaited.
        liveView.pause().resume();
        HorizontalListView stars = live.findViewById(R.id.stars_listView);
        // The wait covers both visibility and the first id, so the reads below see the camera's
        // list rather than an empty adapter.
        assertTrue(waitFor(() -> live.findViewById(R.id.stars_layout).getVisibility() == View.VISIBLE
                && "03".equals(((SatelliteInfo) stars.getAdapter().getItem(0)).getId())));
        ListAdapter satellites = stars.getAdapter();
        // Twelve satellites are expected; entry 5 is one not in use, and entry 6 has id 00.
        assertEquals(12, satellites.getCount());
        assertEquals("42", ((SatelliteInfo) satellites.getItem(0)).getSignal());
        assertEquals("30", ((SatelliteInfo) satellites.getItem(5)).getId());
        assertEquals(0, ((SatelliteInfo) satellites.getItem(5)).getUsed());
        assertEquals("00", ((SatelliteInfo) satellites.getItem(6)).getId());
    }
}
