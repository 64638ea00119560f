/*
 * Tests the ERD402 media screens on a new SD card for each test. A select screen chooses loop or
 * alarm recordings, and each list loads in pages of ten with pull-to-refresh and load-more. Rows
 * stream to a player or download to local storage, while delete, lock and unlock move files both
 * on the card and in the local copy. The private helpers open the select screen from the live
 * view, open one list from it, read rows and items from the list's adapter, tap a button in a row,
 * and read the refresh layout's load-more flag.
 */
package com.aldavio.activity.erd402activity;

import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.aldavio.activity.c90activity.MediaScreens;
import com.aldavio.activity.c90activity.SettingsScreens;
import com.aldavio.bean.ERD402VideoMedia;
import com.aldavio.utils.MinovexIpcUtil;
import com.belvilor.app.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

@RunWith(RobolectricTestRunner.class)
public class ERD402RemoteMediaActivityTest {

    /** an ERD402 camera's Wi-Fi */
    private static final String WIFI = "Combo_ABC123";

    private File card;

    @Before
    public void newCard() throws Exception {
        card = MediaScreens.newSdCard();
    }

    @Test
    public void loopAndAlarmListsArePagedByTenAndRefreshed() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Days cycle through 1 + i % 9, so for example i = 0 gives Normal/20240101_101500.mp4
            // and i = 9 gives Normal/20240101_101509.mp4; twelve loop files spread over nine days.
            MediaScreens.recording(card, String.format("Normal/2024010%d_1015%02d.mp4", 1 + i % 9, i), 2);
        }
        // A single file in Event fills the alarm list.
        MediaScreens.recording(card, "Event/20240102_090000.mp4", 2);
        Activity select = select();
        ERD402RemoteMediaActivity loop = list(select, R.id.looper_record_layout);
        SmartRefreshLayout refresh = loop.findViewById(R.id.refresh_layout);

        // First page: ten of the twelve files, with load-more still on because more remain.
        assertTrue(waitFor(() -> rows(loop) == 10 && loadMore(refresh)));
        ERD402VideoMedia first = item(loop, 0);
        assertEquals("/Normal/20240101_101500.mp4", first.getPath());
        assertEquals(0, first.getMediaType());
        assertEquals("1280x720", first.getResolution());
        // Load-more is triggered only once the layout is back to idle.
        assertTrue(waitFor(() -> refresh.getState() == RefreshState.None));
        refresh.autoLoadMore();
        // The second page brings the last two files, and load-more is switched off because none
        // remain.
        assertTrue(waitFor(() -> rows(loop) == 12 && !loadMore(refresh)));

        MediaScreens.recording(card, "Normal/20240109_235959.mp4", 2);
        assertTrue(waitFor(() -> refresh.getState() == RefreshState.None));
        refresh.autoRefresh();
        // After a thirteenth file, refresh starts over with a page of ten, and load-more is on
        // again.
        assertTrue(waitFor(() -> rows(loop) == 10 && loadMore(refresh)));

        ERD402RemoteMediaActivity alarm = list(select, R.id.alarm_record_layout);
        assertTrue(waitFor(() -> rows(alarm) == 1));
        // Alarm entries carry media type 1, loop entries 0.
        assertEquals(1, item(alarm, 0).getMediaType());
        assertEquals("/Event/20240102_090000.mp4", item(alarm, 0).getPath());
    }

    @Test
    public void loadingMoreAfterADeleteSkipsNoRecording() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Twelve files on one day, seconds 00 to 11.
            MediaScreens.recording(card, String.format("Normal/20240105_1015%02d.mp4", i), 2);
        }
        ERD402RemoteMediaActivity loop = open(R.id.looper_record_layout);
        SmartRefreshLayout refresh = loop.findViewById(R.id.refresh_layout);
        assertTrue(waitFor(() -> rows(loop) == 10 && loadMore(refresh)));

        loop.findViewById(R.id.btn_edit).performClick();
        ListView list = loop.findViewById(R.id.content_list_view);
        // In edit mode a row click selects that row; getView with null supplies a fresh view to
        // pass as the clicked one.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        loop.findViewById(R.id.btn_delete).performClick();
        SettingsScreens.confirm();
        assertTrue(waitFor(() -> rows(loop) == 8 && refresh.getState() == RefreshState.None));
        refresh.autoLoadMore();
        // Ten files remain on the card and eight are shown, so load-more must bring exactly the
        // other two; a page starting at offset 10 would bring none.
        assertTrue(waitFor(() -> rows(loop) == 10));
    }

    @Test
    public void thumbnailShowsAndTheRecordingStreamsIntoThePlayersCache() throws Exception {
        // A single recording, so the row and the player refer to the same entry.
        MediaScreens.recording(card, "Normal/20240105_101500.mp4", 60);
        ERD402RemoteMediaActivity media = open(R.id.looper_record_layout);
        assertTrue(waitFor(() -> rows(media) == 1));

        ListView list = media.findViewById(R.id.content_list_view);
        View row = list.getAdapter().getView(0, null, list);
        ImageView thumbnail = row.findViewById(R.id.img_res);
        // Picasso's drawable of the JPEG fetched from thumburi replaces the placeholder
        assertTrue(waitFor(() -> thumbnail.getDrawable() != null
                && thumbnail.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")));

        list.performItemClick(row, 0, 0);
        ERD402MediaPlayerActivity player = SettingsScreens.next(media, ERD402MediaPlayerActivity.class).get();
        // The player receives the stream address in the "path" extra, which must be the entry's
        // URL on the phone's loopback address.
        Uri uri = player.getIntent().getParcelableExtra("path");
        assertEquals(item(media, 0).getUrl(), uri.toString());
        assertTrue(uri.toString().startsWith("http://127.0.0.1:"));
        // The player's cache sits in a folder named after the MD5 of the URL, and size() counts
        // the .exo data under it.
        File cache = new File(player.getCacheDir(), MinovexIpcUtil.getMd5(uri.toString()));
        assertTrue(waitFor(() -> size(cache) > 0));
    }

    @Test
    public void downloadKeepsTheCompleteFileAndCancelKeepsNothing() throws Exception {
        File recording = MediaScreens.recording(card, "Normal/20240105_101500.mp4", 30);
        MediaScreens.recording(card, "Normal/20240105_102000.mp4", 30);
        File large = new File(card, "Normal/20240105_102000.mp4");
        // 8 << 20 is 8 MiB of zeros appended to the recording.
        Files.write(large.toPath(), new byte[8 << 20], StandardOpenOption.APPEND);  // long enough to cancel
        large.deleteOnExit();
        ERD402RemoteMediaActivity media = open(R.id.looper_record_layout);
        assertTrue(waitFor(() -> rows(media) == 2));
        ERD402VideoMedia small = item(media, 0);
        ERD402VideoMedia big = item(media, 1);

        clickInRow(media, 0, R.id.btn_download);
        // The first file is small, so its download finishes on its own.
        assertTrue(waitFor(small::isDownload));
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(new File(small.getSavePath()).toPath()));
        assertTrue(small.getSavePath().contains("/PlusCam/Media/"));
        // The file name follows the same day, Wi-Fi, _t_ pattern as the camera's list.
        assertEquals("20240105_" + WIFI + "_t_20240105_101500.mp4", new File(small.getSavePath()).getName());
        ListView list = media.findViewById(R.id.content_list_view);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);  // now plays the local copy
        Uri local = SettingsScreens.next(media, ERD402MediaPlayerActivity.class).get().getIntent().getParcelableExtra("path");
        // The local copy is handed to the player as a content Uri whose path ends with the saved
        // file's name.
        assertEquals("content", local.getScheme());
        assertTrue(local.getPath().endsWith(new File(small.getSavePath()).getName()));

        clickInRow(media, 1, R.id.btn_download);
        // The download shows a ProgressDialog; its negative button cancels it.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(() -> !progress.isShowing()));
        // Waits a second after the dialog closes, so a download that kept running would have time
        // to be marked as done.
        Thread.sleep(1000);
        assertFalse(big.isDownload());
    }

    @Test
    public void deleteLockAndUnlockChangeTheCameraAndTheLocalCopy() throws Exception {
        File gone = MediaScreens.recording(card, "Normal/20240105_101500.mp4", 2);
        MediaScreens.recording(card, "Normal/20240105_102000.mp4", 2);
        Activity select = select();
        ERD402RemoteMediaActivity loop = list(select, R.id.looper_record_layout);
        assertTrue(waitFor(() -> rows(loop) == 2));

        loop.findViewById(R.id.btn_edit).performClick();
        // Select all, then unselect row 1, so only the first file is deleted.
        loop.findViewById(R.id.select_all).performClick();
        item(loop, 1).setSeleted(false);
        loop.findViewById(R.id.btn_delete).performClick();
        SettingsScreens.confirm();
        assertTrue(waitFor(() -> !gone.exists() && rows(loop) == 1));

        ERD402VideoMedia kept = item(loop, 0);
        // getSavePath is where a download would put this entry; the parent folders are created so
        // a local copy can be written there.
        File local = new File(kept.getSavePath());
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), new byte[] {1});  // as downloaded
        // Locking moves the card file from Normal to Event, takes the row off the loop list and
        // renames the local copy from _t_ to _a_.
        clickInRow(loop, 0, R.id.btn_lock);
        File locked = new File(card, "Event/20240105_102000.mp4");
        assertTrue(waitFor(() -> locked.exists() && rows(loop) == 0));
        File lockedCopy = new File(local.getParentFile(), local.getName().replace("_t_", "_a_"));
        assertTrue(lockedCopy.exists());
        assertFalse(local.exists());

        ERD402RemoteMediaActivity alarm = list(select, R.id.alarm_record_layout);
        assertTrue(waitFor(() -> rows(alarm) == 1));
        // The alarm entry counts as downloaded, matching the renamed local copy.
        assertTrue(item(alarm, 0).isDownload());
        clickInRow(alarm, 0, R.id.btn_unlock);
        // Unlocking moves the file back to Normal and restores the _t_ name of the local copy.
        assertTrue(waitFor(() -> new File(card, "Normal/20240105_102000.mp4").exists() && local.exists()));
        assertFalse(locked.exists());
    }

    @Test
    public void anMsCameraHasNoAlarmListAndNoLock() throws Exception {
        MediaScreens.recording(card, "Normal/20240105_101500.mp4", 2);
        // A camera on this other Wi-Fi name has no alarm list row.
        Activity select = MediaScreens.open("Roadgid_ABC123", ERD402RemoteMediaSelectActivity.class).get();
        assertEquals(View.GONE, select.findViewById(R.id.alarm_record_layout).getVisibility());
        ERD402RemoteMediaActivity loop = list(select, R.id.looper_record_layout);
        assertTrue(waitFor(() -> rows(loop) == 1));
        ListView list = loop.findViewById(R.id.content_list_view);
        // Its loop rows hide the lock button.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.btn_lock).getVisibility());
    }

    /** From the live view of the ERD402 camera: the media button, then the list chosen. */
    private static ERD402RemoteMediaActivity open(int list) {
        return list(select(), list);
    }

    /** The live view of the ERD402 camera, its media button: the choice of loop or alarm recordings. */
    private static Activity select() {
        // MediaScreens.open goes through the live view's media button to the select screen.
        return MediaScreens.open(WIFI, ERD402RemoteMediaSelectActivity.class).get();
    }

    private static ERD402RemoteMediaActivity list(Activity select, int list) {
        select.findViewById(list).performClick();
        // Each list screen is built from the intent the select screen started.
        return SettingsScreens.next(select, ERD402RemoteMediaActivity.class).get();
    }

    private static int rows(ERD402RemoteMediaActivity media) {
        // Counts the rows the adapter holds, which grows as pages load.
        return ((ListView) media.findViewById(R.id.content_list_view)).getAdapter().getCount();
    }

    private static ERD402VideoMedia item(ERD402RemoteMediaActivity media, int position) {
        return (ERD402VideoMedia) ((ListView) media.findViewById(R.id.content_list_view)).getAdapter().getItem(position);
    }

    /** The user taps a button of a row of the list. */
    private static void clickInRow(ERD402RemoteMediaActivity media, int position, int id) {
        ListView list = media.findViewById(R.id.content_list_view);
        View button = list.getAdapter().getView(position, null, list).findViewById(id);
        // Fails on a hidden button, since performClick would otherwise still run its listener.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    /** Load-more is on: the list offers another page. */
    private static boolean loadMore(SmartRefreshLayout refresh) {
        // SmartRefreshLayout keeps the load-more switch in this private field, so it is read by
        // reflection.
        return ReflectionHelpers.<Boolean>getField(refresh, "mEnableLoadMore");
    }

    private static long size(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles gives null for a folder that does not exist yet, which counts as 0 instead of
        // failing while the wait polls.
        for (File file : files == null ? new File[0] : files) {
            // Recurses into subfolders and counts only files ending in .exo.
            size += file.isDirectory() ? size(file) : file.getName().endsWith(".exo") ? file.length() : 0;
        }
        return size;
    }
}
