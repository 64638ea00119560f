/*
 * Follows a firmware and data update end to end. The camera's settings are opened once so the app
 * learns its customID and versions; newer files are then published on StandInCloud; a restart
 * offers them, and yes downloads them under a progress dialog; the settings' version row then
 * shows the red mark. @After clears the cloud and restores the default locale, which the test
 * switches to Arabic (Egypt) to cover digits that are not ASCII.
 */
package com.aldavio.utils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.aldavio.activity.c90activity.SettingsScreens;
import com.aldavio.activity.erd402activity.ERD402SettingActivity;
import com.aldavio.utils.OnlineUpdate;
import com.belvilor.app.R;
import com.belvilor.cloud.StandInCloud;
import com.belvilor.phone.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CloudUtilsTest {

    private static final String ERD402_WIFI = "Combo_ABC123";

    /**
     * Default locale saved when the test instance is made, before the test changes it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void clearCloud() {
        StandInCloud.clear();
        Locale.setDefault(locale);
    }

    @Test
    public void newFirmwareAndDataOfTheCameraAreDownloadedAndTheVersionRowShowsThem() throws Exception {
        // the user opens the camera once: the live view reads its customID (0) and versions (V1.0.0, 1.0.0)
        ERD402SettingActivity settings = SettingsScreens.open(ERD402_WIFI, ERD402SettingActivity.class).get();
        // The stored device version appears once the live view has read it; the key pairs customID
        // 0 with 700, the same pair the lookups below use.
        assertTrue(Phone.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("versions", Context.MODE_PRIVATE)
                .getString("deviceVersion-0-700", "").equals("1.0.0")));
        // Nothing newer is known yet, so there is no red mark.
        assertEquals(View.GONE, settings.findViewById(R.id.device_version_layout).findViewById(R.id.setting_red).getVisibility());

        StandInCloud.publish("Device/0/version.json", "{\"ERD402\": {\"version\": \"1.0.1\", \"file\": \"erd402-101.bin\"},"
                + " \"Data\": {\"version\": \"1.0.2\", \"file\": \"data-102.bin\"}}");
        // 45 KiB of firmware and 12 KiB of data; the firmware's saved length is compared against
        // this size below.
        StandInCloud.publish("Device/0/erd402-101.bin", new byte[45 * 1024]);
        StandInCloud.publish("Device/0/data-102.bin", new byte[12 * 1024]);

        // at the next start the app finds them; "yes" downloads both with a progress bar, in a
        // language whose digits are not ASCII too
        Locale.setDefault(new Locale("ar", "EG"));
        Phone.startApp(ERD402_WIFI);
        // The update question is polled for as an AlertDialog that is showing.
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes is followed by a ProgressDialog, and the download is done when it stops showing, at
        // 100.
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(Phone.waitFor(() -> !progress.isShowing()));
        assertEquals(100, progress.getProgress());

        // each complete file is renamed to its version under PlusCam/DeviceBean/DeviceUpdate/<customID>/<type>/
        File firmware = new File(OnlineUpdate.getInstance().getLocalDeviceUpdatePath(0, 700, null));
        // The saved file is named by its bare version, 1.0.1, while getLocalVersion reports the
        // firmware as V1.0.1 and the data as 1.0.2 with no prefix.
        assertEquals("1.0.1", firmware.getName());
        assertEquals(45 * 1024, firmware.length());
        assertEquals("V1.0.1", OnlineUpdate.getInstance().getLocalVersion(0, 700, null));
        assertEquals("1.0.2", OnlineUpdate.getInstance().getLocalVersion(0, 102, null));

        // the camera's settings show the update on the version row
        ERD402SettingActivity again = SettingsScreens.open(ERD402_WIFI, ERD402SettingActivity.class).get();
        // A new settings screen now reads the downloaded version and shows the red mark on the
        // version row.
        View red = again.findViewById(R.id.device_version_layout).findViewById(R.id.setting_red);
        assertTrue(Phone.waitFor(() -> red.getVisibility() == View.VISIBLE));
    }
}
