package com.aldavio.activity.erd402activity;

import static com.aldavio.activity.c90activity.SettingsScreens.click;
import static com.aldavio.activity.c90activity.SettingsScreens.next;
import static com.aldavio.activity.erd402activity.TIScreens.rowText;
import static com.aldavio.activity.erd402activity.TIScreens.update;
import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.aldavio.activity.c90activity.SettingsScreens;
import com.aldavio.utils.LocalFileManager;
import com.belvilor.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class Version402ActivityTest {

    /**
     * Runs after every test, even after a failed assertion, so a card size set in one test never
     * carries into the next.
     */
    @After
    public void cardBack() {
        System.clearProperty("standin.camera.sdcard.bytes");
    }

    @Test
    public void theCameraTakesTheUpdateFileOnThePhoneAndRefusesWithoutAFittingCard() throws IOException {
        ERD402SettingActivity settings = SettingsScreens.open("Combo_ABC123", ERD402SettingActivity.class).get();
        // the update files on the phone, as the cloud download leaves them
        String updates = LocalFileManager.getInstance().getDevicePath() + "DeviceUpdate/0/";
        // A firmware and a data file, both 1.0.1, one above the 1.0.0 that the screen shows below.
        // putFile writes 4096 zero bytes; only the folder and file name count here.
        TIScreens.putFile(new File(updates + "ERD402/1.0.1"));
        TIScreens.putFile(new File(updates + "Data/1.0.1"));

        click(settings, R.id.device_version_layout);
        ActivityController<Version402Activity> screen = next(settings, Version402Activity.class);
        Version402Activity version = screen.get();
        assertEquals("V1.0.0", rowText(version, R.id.show_version_layout));
        // The red mark on the firmware row is visible while the phone holds a newer firmware than
        // the camera runs.
        assertEquals(View.VISIBLE, version.findViewById(R.id.show_version_layout).findViewById(R.id.setting_red).getVisibility());

        // an SD card over 32 GB, then none: refused
        System.setProperty("standin.camera.sdcard.bytes", String.valueOf(64L << 30));
        // 64L << 30 is 64 × 1,073,741,824 = 68,719,476,736 bytes, twice the 32 GB limit in the
        // toast. The pause and resume cycle follows each property change, before the tap.
        screen.pause().resume();
        update(version, R.id.data_version_layout);
        assertEquals("SD cards above 32 GB are not supported", ShadowToast.getTextOfLatestToast());
        // A size of "0" is the case the screen reports as no card.
        System.setProperty("standin.camera.sdcard.bytes", "0");
        screen.pause().resume();
        update(version, R.id.data_version_layout);
        assertEquals("No SD card", ShadowToast.getTextOfLatestToast());
        // Both refusals leave the camera's data version unchanged.
        assertEquals("1.0.0", rowText(version, R.id.data_version_layout));

        // a 32 GB card: the firmware goes over, the camera runs the new version
        System.clearProperty("standin.camera.sdcard.bytes");
        screen.pause().resume();
        update(version, R.id.show_version_layout);
        // waitFor polls updateSent until the progress dialog's bar has a maximum of 60 or 18, the
        // point where the file has gone over.
        assertTrue(waitFor(TIScreens::updateSent));
        screen.pause().resume();
        assertEquals("V1.0.1", rowText(version, R.id.show_version_layout));
        // Once the camera runs 1.0.1, the phone's file is no longer newer, so the red mark is
        // gone.
        assertEquals(View.GONE, version.findViewById(R.id.show_version_layout).findViewById(R.id.setting_red).getVisibility());
    }

    @Test
    public void aCameraOnData1010IsNotOfferedTheOlderData109() throws IOException {
        ERD402SettingActivity settings = SettingsScreens.open("Combo_ABC123", ERD402SettingActivity.class).get();
        File data = new File(LocalFileManager.getInstance().getDevicePath() + "DeviceUpdate/0/Data/1.0.10");
        TIScreens.putFile(data);
        click(settings, R.id.device_version_layout);
        ActivityController<Version402Activity> screen = next(settings, Version402Activity.class);
        Version402Activity version = screen.get();
        // Sends data 1.0.10 so that the camera runs it before the older file appears.
        update(version, R.id.data_version_layout);
        assertTrue(waitFor(TIScreens::updateSent));

        // the phone then holds data 1.0.9 only
        data.delete();
        // Same folder, only 1.0.9 left, so the screen sees a version below the camera's own.
        TIScreens.putFile(new File(data.getParentFile(), "1.0.9"));
        screen.pause().resume();
        assertEquals("1.0.10", rowText(version, R.id.data_version_layout));
        // No red mark: the 1.0.9 file is not offered as an update.
        assertEquals(View.GONE, version.findViewById(R.id.data_version_layout).findViewById(R.id.setting_red).getVisibility());
    }
}
