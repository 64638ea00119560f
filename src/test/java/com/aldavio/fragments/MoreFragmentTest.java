/*
 * Tests the More tab's rows: clear cache, about and exit. Each test starts from @Before, which
 * clears LocalFileManager's singleton so its folders are found again, joins the camera's Wi-Fi,
 * starts MainActivity and switches to the More tab on page 1. Rows are then tapped by id on the
 * main activity. Dialogs are answered through Robolectric's latest-dialog record, and the main
 * looper is idled after each answer so that posted work runs before the checks.
 */
package com.aldavio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldavio.activity.publicact.AboutActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.utils.LocalFileManager;
import com.belvilor.app.R;
import com.minovex.lib.StandInPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    private MainActivity main;

    @Before
    public void moreTab() {
        // each test is a new app process on a new external storage: the app's folders singleton starts anew
        ReflectionHelpers.setStaticField(LocalFileManager.class, "instance", null);
        // Joined before MainActivity is set up, so the app starts on the camera's Wi-Fi.
        StandInPhone.joinWifi(StandInPhone.CAMERA_WIFI);
        main = Robolectric.setupActivity(MainActivity.class);
        // the user taps the More tab: its inner view, which has the listener
        ((ViewGroup) main.bottom_layout.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(1, main.main_viewPager.getCurrentItem());
    }

    @Test
    public void clearCacheDropsThumbnailsEmptyMediaFoldersAndTheCacheDir() throws Exception {
        // One file or folder is laid out for each case: a thumbnail file, an empty folder among
        // the thumbnails, an empty camera folder under a date, a file in another date's camera
        // folder, and a file in the app's cache dir.
        LocalFileManager files = LocalFileManager.getInstance();
        File thumbnail = new File(files.getThumbnailsPath(), "0123abcd");
        assertTrue(thumbnail.createNewFile());
        File emptyCache = new File(files.getThumbnailsPath(), "cache");
        emptyCache.mkdirs();
        File emptyFolder = new File(files.getMediasPath(), "20240101/" + StandInPhone.CAMERA_WIFI);
        assertTrue(emptyFolder.mkdirs());
        File kept = new File(files.getMediasPath(), "20240102/" + StandInPhone.CAMERA_WIFI + "/a.png");
        assertTrue(kept.getParentFile().mkdirs() && kept.createNewFile());
        File cached = new File(main.getCacheDir(), "image_manager_disk_cache/x.0");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());

        // layout2 is the clear-cache row; its confirm dialog must be answered yes before anything
        // is removed.
        main.findViewById(R.id.layout2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(thumbnail.exists());
        assertFalse(emptyCache.exists());
        assertFalse(emptyFolder.exists());
        // Only the media folder holding a file survives: empty media folders go, everything under
        // the thumbnails path goes, files and folders alike, and so does the cache dir's file.
        assertTrue(kept.exists());
        assertFalse(cached.exists());
        // Success is reported by a toast.
        assertEquals(main.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersion() {
        main.findViewById(R.id.layout3).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The version row uses a shared setting-row layout, so its text is found inside
        // version_layout.
        TextView version = about.findViewById(R.id.version_layout).findViewById(R.id.setting_text);
        assertEquals("5.3.2", version.getText().toString());
    }

    @Test
    public void exitAsksFirst() {
        // OK would end the process (BaseActivity.finishAll calls System.exit), so only the question is tested
        main.findViewById(R.id.layout4).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.sure_exit),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only dismisses: the dialog closes, and the main activity is not
        // finishing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }
}
