/*
 * Checks the update prompts shown at start. With a newer app build published on StandInCloud, the
 * first screen asks to update and yes opens the apk's URL; once a camera is known, no goes on to
 * that camera's firmware question. StandInCloud is cleared after each test, so files published in
 * one test are gone before the next.
 */
package com.aldavio.utils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.activity.publicact.NoDeviceActivity;
import com.belvilor.app.R;
import com.belvilor.cloud.StandInCloud;
import com.belvilor.phone.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateUtilsTest {

    @After
    public void clearCloud() {
        StandInCloud.clear();
    }

    @Test
    public void aNewerAppIsOfferedUpdateOpensItLaterGoesOnToTheDeviceCheck() throws Exception {
        // the app is version 77; the cloud has 78, and a firmware for the listed ERD402 (customID 65535 until
        // the app reads the camera's own)
        StandInCloud.publish("App/version.json", "{\"versionCode\": 78, \"file\": \"App/PlusCam-78.apk\"}");
        StandInCloud.publish("App/PlusCam-78.apk", new byte[100]);
        StandInCloud.publish("Device/65535/version.json", "{\"ERD402\": {\"version\": \"1.0.1\", \"file\": \"erd402.bin\"}}");

        // NoDeviceActivity is set up directly, and the update question is polled until it shows.
        NoDeviceActivity noDevice = Robolectric.setupActivity(NoDeviceActivity.class);
        assertTrue(Phone.waitFor(() -> asks(noDevice, R.string.find_new_version)));
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes hands the download to another app: an ACTION_VIEW intent on the apk's full cloud
        // URL.
        Intent update = shadowOf(noDevice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(StandInCloud.url() + "App/PlusCam-78.apk", update.getDataString());

        // a start on the camera's Wi-Fi adds the camera; at the next start "later" goes on to its firmware
        Phone.startApp("Combo_ABC123");
        // The second start asks the app question again, since nothing was installed.
        MainActivity main = Phone.startApp("Combo_ABC123");
        assertTrue(Phone.waitFor(() -> asks(main, R.string.find_new_version)));
        // No on the app question must lead on to the ERD402 firmware question rather than ending
        // the check.
        button(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Phone.waitFor(() -> asks(main, R.string.find_new_version402)));
    }

    /**
     * True when the latest dialog is showing with the given message text; false when there is no
     * dialog yet.
     */
    private static boolean asks(Activity screen, int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().equals(screen.getString(message));
    }

    /**
     * The latest dialog's button of the given kind, such as BUTTON_POSITIVE.
     */
    private static android.widget.Button button(int which) {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }
}
