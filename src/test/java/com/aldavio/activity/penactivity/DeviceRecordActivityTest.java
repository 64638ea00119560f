package com.aldavio.activity.penactivity;

import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.aldavio.activity.c90activity.MediaScreens;
import com.aldavio.activity.c90activity.PlayLocalRecordActivity2;
import com.aldavio.activity.c90activity.SettingsScreens;
import com.aldavio.bean.VideoInfoBean;
import com.aldavio.view.PullToRefreshLayout;
import com.belvilor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

@RunWith(RobolectricTestRunner.class)
public class DeviceRecordActivityTest {

    /** The live view's media button on the Pen's Wi-Fi opens the Pen's record screen. */
    @Test
    public void thePensRecordingsAreListedRefreshedDownloadedPlayedAndDeleted() throws Exception {
        File card = MediaScreens.newSdCard();
        File recording = MediaScreens.recording(card, "DCIM/20240105_101500.mp4", 3);
        DeviceRecordActivity records = MediaScreens.open("MyAnyCam_A1B", DeviceRecordActivity.class).get();
        ListView list = records.findViewById(R.id.listView);
        // The screen fills its list after it opens, so the count is polled with waitFor instead of
        // read right after open.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));

        // A second recording added after the screen opened shows only once pull-to-refresh reloads
        // the list, taking the count from 1 to 2.
        File other = MediaScreens.recording(card, "DCIM/20240105_101700.mp4", 3);
        ((PullToRefreshLayout) records.findViewById(R.id.refresh_view)).autoRefresh();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));

        // getView builds a fresh row for the recording wherever it now sits in the list, and a
        // click on its download icon queues that recording.
        list.getAdapter().getView(indexOf(list, "20240105_101500"), null, list).findViewById(R.id.download_icon).performClick();
        // The test expects the download under savePath with the timestamp rewritten and no
        // extension: 20240105_101500 becomes 2024-01-05-10-15-00.
        File saved = new File(DeviceRecordActivity.savePath, "2024-01-05-10-15-00");
        // The file existing is not enough, because it can exist while the transfer is still
        // running; the queue in linkedList must also be empty. The byte compare below then checks
        // that the whole recording arrived.
        assertTrue(waitFor(() -> saved.exists() && DeviceRecordActivity.linkedList.isEmpty()));
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(saved.toPath()));

        // The download manager entry opens DownloadTaskActivity, whose list still shows the one
        // finished task.
        records.findViewById(R.id.download_manager_layout).performClick();
        DownloadTaskActivity tasks = SettingsScreens.next(records, DownloadTaskActivity.class).get();
        ListView downloads = tasks.findViewById(R.id.listView);
        assertEquals(1, downloads.getAdapter().getCount());

        // Outside delete mode a tap on a downloaded row plays the local copy: the started intent
        // names PlayLocalRecordActivity2 and carries the saved file in its path extra.
        list.performItemClick(null, indexOf(list, "20240105_101500"), 0);
        Intent play = shadowOf(records).getNextStartedActivity();
        assertEquals(PlayLocalRecordActivity2.class.getName(), play.getComponent().getClassName());
        assertEquals(saved, new File(play.getStringExtra("path")));

        // The first tap on the delete icon enters selection mode, the row tap selects
        // 20240105_101700, and the second delete tap asks. After confirming, the recording is gone
        // from the card itself and the list drops from 2 rows to 1.
        records.findViewById(R.id.delete_image).performClick();
        list.performItemClick(null, indexOf(list, "20240105_101700"), 0);
        records.findViewById(R.id.delete_image).performClick();
        SettingsScreens.confirm();
        assertTrue(waitFor(() -> !other.exists() && list.getAdapter().getCount() == 1));
    }

    @Test
    public void aDeletedAndAFailedDownloadLeaveTheRestOfTheQueueToDownload() throws Exception {
        // 8 << 20 appends 8,388,608 zero bytes to the first recording.
        DeviceRecordActivity records = queueThree("20240106", 8 << 20);  // long enough to delete while it downloads
        ListView list = records.findViewById(R.id.listView);
        // All three stay in linkedList while the first is transferring, so the queue counts the
        // one in flight as well as the two waiting.
        assertTrue(waitFor(() -> DeviceRecordActivity.isDownloading && DeviceRecordActivity.linkedList.size() == 3));

        // the user deletes the one downloading; the next can't start; the last one still downloads
        records.findViewById(R.id.delete_image).performClick();
        list.performItemClick(null, indexOf(list, "20240106_070000"), 0);
        records.findViewById(R.id.delete_image).performClick();
        SettingsScreens.confirm();
        // asked reports a new question. This one comes when the second recording, removed from the
        // card in queueThree, cannot start, and confirming it lets the queue go on.
        assertTrue(waitFor(SettingsScreens::asked));
        SettingsScreens.confirm();
        File last = new File(DeviceRecordActivity.savePath, "2024-01-06-07-20-00");
        // The run is over only when all three hold together: the last file exists, the queue is
        // empty and isDownloading is cleared.
        assertTrue(waitFor(() -> last.exists() && DeviceRecordActivity.linkedList.isEmpty() && !DeviceRecordActivity.isDownloading));
        // Two of the three rows remain: the deleted first recording is gone, while the one missing
        // from the card stays listed.
        assertEquals(2, list.getAdapter().getCount());
        // No file, complete or partial, is left for the deleted recording.
        assertFalse(new File(DeviceRecordActivity.savePath, "2024-01-06-07-00-00").exists());
    }

    @Test
    public void theTaskScreenGoesOnPastADownloadThatCannotStart() throws Exception {
        // 1 << 20 appends 1,048,576 zero bytes to the first recording.
        DeviceRecordActivity records = queueThree("20240108", 1 << 20);  // still downloading when the task screen opens
        records.findViewById(R.id.download_manager_layout).performClick();
        SettingsScreens.next(records, DownloadTaskActivity.class).get();
        File last = new File(DeviceRecordActivity.savePath, "2024-01-08-07-20-00");
        // Opening the task screen mid-download must not stall the queue: the last file still
        // arrives and the queue empties, even though the second recording fails.
        assertTrue(waitFor(() -> last.exists() && DeviceRecordActivity.linkedList.isEmpty()));
    }

    @Test
    public void aRecordUncheckedAfterSelectAllIsKept() throws Exception {
        File card = MediaScreens.newSdCard();
        File kept = MediaScreens.recording(card, "DCIM/20240107_090000.mp4", 3);
        File deleted = MediaScreens.recording(card, "DCIM/20240107_091000.mp4", 3);
        DeviceRecordActivity records = MediaScreens.open("MyAnyCam_A1B", DeviceRecordActivity.class).get();
        ListView list = records.findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));

        records.findViewById(R.id.delete_image).performClick();
        list.performItemClick(null, indexOf(list, "20240107_090000"), 0);
        records.findViewById(R.id.select_all_img).performClick();
        // The second tap on 090000 unchecks it after select all checked every row, so the delete
        // that follows removes only 091000.
        list.performItemClick(null, indexOf(list, "20240107_090000"), 0);
        records.findViewById(R.id.delete_image).performClick();
        SettingsScreens.confirm();
        // One row is left of 2, and kept must still be on the card.
        assertTrue(waitFor(() -> !deleted.exists() && list.getAdapter().getCount() == 1));
        assertTrue(kept.exists());
    }

    /**
     * The Pen's screen, its three recordings of the day tapped for download in turn: the first made
     * longer by extra bytes, the second one that the camera no longer has.
     */
    private static DeviceRecordActivity queueThree(String day, int extra) throws Exception {
        File card = MediaScreens.newSdCard();
        File first = MediaScreens.recording(card, "DCIM/" + day + "_070000.mp4", 3);
        // Appending zero bytes makes the first transfer last long enough for the tests to act
        // while it runs.
        Files.write(first.toPath(), new byte[extra], StandardOpenOption.APPEND);
        // The enlarged file is marked for removal when the JVM exits.
        first.deleteOnExit();
        File gone = MediaScreens.recording(card, "DCIM/" + day + "_071000.mp4", 3);
        MediaScreens.recording(card, "DCIM/" + day + "_072000.mp4", 3);
        DeviceRecordActivity records = MediaScreens.open("MyAnyCam_A1B", DeviceRecordActivity.class).get();
        ListView list = records.findViewById(R.id.listView);
        // All three must be listed before the middle one is removed, so the list still shows a
        // recording the card no longer has.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
        // The delete must succeed, or the test would not cover a download that cannot start.
        assertTrue(gone.delete());
        // Tapping in time order queues 070000, 071000 and 072000, so the first starts and the
        // other two wait behind it.
        for (String time : new String[] {"_070000", "_071000", "_072000"}) {
            list.getAdapter().getView(indexOf(list, day + time), null, list).findViewById(R.id.download_icon).performClick();
        }
        return records;
    }

    /**
     * Scans the adapter from position 0 and returns the first row whose VideoInfoBean path
     * contains name, or -1 when none does. A full timestamp such as 20240106_070000 appears on
     * only one recording of these cards, so the first match is the only match.
     */
    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((VideoInfoBean) list.getAdapter().getItem(i)).filePath.contains(name)) {
                return i;
            }
        }
        return -1;
    }
}
