/*
 * Exercises the camera media list against an SD card that holds one recording and one picture,
 * made afresh before each test. The tests cover listing, fetching thumbnails, downloading through
 * the download queue, cancelling a download and deleting files. Every test opens the list on the
 * camera's Wi-Fi and first waits for VideoMediaList to reach the expected size, because entries
 * arrive after the screen is built. tapRow is shared with PlaybackActivityTest so both start from
 * a row in the same way.
 */
package com.aldavio.activity.c90activity;

import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.aldavio.bean.VideoMedia;
import com.aldavio.utils.LocalFileManager;
import com.aldavio.utils.MediaDownLoadClass2;
import com.belvilor.app.R;
import com.minovex.lib.StandInPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RemoteMediaActivityTest {

    private File card;
    private File recording;
    private File picture;

    /**
     * Runs before each test, so every test starts with the same two files; tests that need more
     * files add them before opening the list.
     */
    @Before
    public void cameraWithARecordingAndAPicture() throws Exception {
        card = MediaScreens.newSdCard();
        recording = MediaScreens.recording(card, "DCIM/Movie/20240105_101500.mp4", 3);
        picture = MediaScreens.picture(card, "DCIM/Photo/20240105_101600.jpg", Color.RED);
    }

    @Test
    public void listsTheSdCardsRecordingsAndPictures() {
        RemoteMediaActivity media = MediaScreens.open(StandInPhone.CAMERA_WIFI, RemoteMediaActivity.class).get();

        // The picture, whose name carries the later time 101600, is expected at index 0, ahead of
        // the recording at 101500.
        assertTrue(waitFor(() -> media.VideoMediaList.size() == 2));
        VideoMedia first = media.VideoMediaList.get(0);
        VideoMedia second = media.VideoMediaList.get(1);
        assertEquals("20240105_101600", first.getName());
        assertEquals(4, first.getType());
        // Paths are relative to the card's root and begin with a slash.
        assertEquals("/DCIM/Photo/20240105_101600.jpg", first.getPath());
        assertEquals("20240105_101500", second.getName());
        assertEquals(0, second.getType());
        // The date is the name's first eight digits, 20240105, written with dashes.
        assertEquals("2024-01-05", second.date);
        assertEquals(2, ((ListView) media.findViewById(R.id.content_list_view)).getAdapter().getCount());
        MediaScreens.assertLabelsApart((View) media.findViewById(R.id.title_text).getParent());
    }

    @Test
    public void thumbnailsAreFetchedIntoPlusCamThumbnails() throws Exception {
        RemoteMediaActivity media = MediaScreens.open(StandInPhone.CAMERA_WIFI, RemoteMediaActivity.class).get();

        // Both entries must report a fetched thumbnail before their paths are read, because the
        // fetch runs after the list is filled.
        assertTrue(waitFor(() -> media.VideoMediaList.size() == 2
                && media.VideoMediaList.get(0).isThumbnailDownload() && media.VideoMediaList.get(1).isThumbnailDownload()));
        File pictureThumbnail = new File(media.VideoMediaList.get(0).getThumbnailPath());
        File recordingThumbnail = new File(media.VideoMediaList.get(1).getThumbnailPath());
        assertEquals("Thumbnails", pictureThumbnail.getParentFile().getName());
        // The picture's thumbnail is a byte-for-byte copy of the picture itself; the recording's
        // thumbnail is the .THM file that sits beside it on the card.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(pictureThumbnail.toPath()));
        assertArrayEquals(Files.readAllBytes(new File(card, "DCIM/Movie/20240105_101500.THM").toPath()),
                Files.readAllBytes(recordingThumbnail.toPath()));
    }

    @Test
    public void aRecordingWithoutThumbnailLeavesTheOtherThumbnailsFetched() throws Exception {
        // Adds a newer recording and deletes its .THM file, so this one entry has nothing to
        // fetch; asserting on delete() proves the file was there.
        MediaScreens.recording(card, "DCIM/Movie/20240106_080000.mp4", 3);
        assertTrue(new File(card, "DCIM/Movie/20240106_080000.THM").delete());
        RemoteMediaActivity media = MediaScreens.open(StandInPhone.CAMERA_WIFI, RemoteMediaActivity.class).get();

        // The new recording, the newest, sits at index 0 without a thumbnail while indexes 1 and 2
        // still get theirs, so one failed fetch does not stop the others.
        assertTrue(waitFor(() -> media.VideoMediaList.size() == 3
                && media.VideoMediaList.get(1).isThumbnailDownload() && media.VideoMediaList.get(2).isThumbnailDownload()));
        assertFalse(media.VideoMediaList.get(0).isThumbnailDownload());
    }

    @Test
    public void downloadCopiesTheRecordingIntoPlusCamMediaOfItsDayAndCamera() throws Exception {
        RemoteMediaActivity media = MediaScreens.open(StandInPhone.CAMERA_WIFI, RemoteMediaActivity.class).get();
        assertTrue(waitFor(() -> media.VideoMediaList.size() == 2));
        // Index 1 is the recording, because the picture comes first.
        VideoMedia video = media.VideoMediaList.get(1);

        tapRow(media, 1);
        SettingsScreens.confirm();  // download it
        // Drains main-looper work posted after the confirm, so the queue screen has been started
        // when next() looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        DownLoadingMediaActivity queue = SettingsScreens.next(media, DownLoadingMediaActivity.class).get();

        // The expected save path is computed by LocalFileManager from the camera's Wi-Fi and the
        // entry, and it is read only after the download finishes.
        File saved = new File(LocalFileManager.getInstance().getMediaDownLoadPath(StandInPhone.CAMERA_WIFI, video));
        // The saved bytes are compared only after the single queued item reaches state 2.
        assertTrue(waitFor(() -> queue.list.size() == 1 && queue.list.get(0).getDownloadState() == 2));
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(StandInPhone.CAMERA_WIFI, saved.getParentFile().getName());
        // Worked example: day 20240105, then the Wi-Fi name, then _t_, then the card's file name,
        // giving 20240105_<wifi>_t_20240105_101500.mp4, inside a folder named after the Wi-Fi.
        assertEquals("20240105_" + StandInPhone.CAMERA_WIFI + "_t_20240105_101500.mp4", saved.getName());
        assertTrue(video.isDownload(0));

        // the row's button of the downloaded recording says so
        ListView rows = media.findViewById(R.id.content_list_view);
        // getView with a null convertView builds a fresh row for position 1, whose download button
        // now answers with the finished message instead of downloading again.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.btn_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(media.getString(R.string.download_finished), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelledDownloadStopsOnTheCameraAndLeavesNoFile() throws Exception {
        // Made with 3000 rather than 3, so its download is still running when it is cancelled.
        File big = MediaScreens.recording(card, "DCIM/Movie/20240106_080000.mp4", 3000);
        RemoteMediaActivity media = MediaScreens.open(StandInPhone.CAMERA_WIFI, RemoteMediaActivity.class).get();
        assertTrue(waitFor(() -> media.VideoMediaList.size() == 3));
        // The new recording carries the latest name and so sits at index 0.
        VideoMedia video = media.VideoMediaList.get(0);

        tapRow(media, 0);
        SettingsScreens.confirm();
        shadowOf(Looper.getMainLooper()).idle();
        DownLoadingMediaActivity queue = SettingsScreens.next(media, DownLoadingMediaActivity.class).get();
        // Waits until some bytes have been copied, so the cancel hits a download that is actually
        // running.
        assertTrue(waitFor(() -> queue.list.size() == 1 && queue.list.get(0).getCurrent() > 0));

        ListView rows = queue.findViewById(R.id.download_media_listView);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.down_remove).performClick();
        SettingsScreens.confirm();  // stop it
        assertTrue(waitFor(() -> queue.list.isEmpty()));
        File cache = new File(MediaDownLoadClass2.FILE_CACHE_PATH + MediaDownLoadClass2.FILE_CACHE_NAME);
        // The cache file's length is read at the stop and again 300 ms later; equal lengths show
        // that nothing more was written, and a length below the recording's shows the download
        // stopped partway.
        long stoppedAt = cache.length();
        Thread.sleep(300);
        assertEquals(stoppedAt, cache.length());
        assertTrue(stoppedAt < big.length());
        // The entry must not be marked as downloaded after the cancel.
        assertFalse(video.isDownload(0));
    }

    @Test
    public void deletingTheSelectedFilesRemovesThemFromTheCamera() {
        RemoteMediaActivity media = MediaScreens.open(StandInPhone.CAMERA_WIFI, RemoteMediaActivity.class).get();
        assertTrue(waitFor(() -> media.VideoMediaList.size() == 2));

        // Edit mode, then select all, then delete, then the confirmation: the order the screen
        // needs before delete acts on both entries.
        media.findViewById(R.id.btn_edit).performClick();
        media.findViewById(R.id.select_all_text).performClick();
        media.findViewById(R.id.btn_delete).performClick();
        SettingsScreens.confirm();

        // The files must disappear from the card itself, not only from the list.
        assertTrue(waitFor(() -> !recording.exists() && !picture.exists()));
        assertTrue(waitFor(() -> media.VideoMediaList.isEmpty()
                && media.findViewById(R.id.nothing_layout).getVisibility() == View.VISIBLE));
    }

    /** The user taps a row of the media list. */
    static void tapRow(RemoteMediaActivity media, int position) {
        ListView list = media.findViewById(R.id.content_list_view);
        // The view is null; position and id are both the row index.
        list.performItemClick(null, position, position);
    }
}
