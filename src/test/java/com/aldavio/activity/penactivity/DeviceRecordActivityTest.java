package com.aldavio.activity.penactivity;

import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.aldavio.activity.c90activity.MediaScreens;
import com.aldavio.activity.c90activity.SettingsScreens;
import com.aldavio.bean.VideoInfoBean;
import com.aldavio.view.PullToRefreshLayout;
import com.belvilor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceRecordActivityTest {

    /** Nothing in the app opens the Pen's record screens: the test opens them on the connected Pen. */
    @Test
    public void thePensRecordingsAreListedRefreshedAndDownloaded() throws Exception {
        File card = MediaScreens.newSdCard();
        File recording = MediaScreens.recording(card, "DCIM/20240105_101500.mp4", 3);
        Activity live = MediaScreens.liveView("MyAnyCam_A1B");
        DeviceRecordActivity records = Robolectric.buildActivity(DeviceRecordActivity.class,
                new Intent(live, DeviceRecordActivity.class)).setup().get();
        ListView list = records.findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));

        MediaScreens.recording(card, "DCIM/20240105_101700.mp4", 3);
        ((PullToRefreshLayout) records.findViewById(R.id.refresh_view)).autoRefresh();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));

        list.getAdapter().getView(indexOf(list, "20240105_101500"), null, list).findViewById(R.id.download_icon).performClick();
        File saved = new File(DeviceRecordActivity.savePath, "2024-01-05-10-15-00");
        assertTrue(waitFor(() -> saved.exists() && DeviceRecordActivity.linkedList.isEmpty()));
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(saved.toPath()));

        records.findViewById(R.id.download_manager_layout).performClick();
        DownloadTaskActivity tasks = SettingsScreens.next(records, DownloadTaskActivity.class).get();
        ListView downloads = tasks.findViewById(R.id.listView);
        assertEquals(1, downloads.getAdapter().getCount());
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((VideoInfoBean) list.getAdapter().getItem(i)).filePath.contains(name)) {
                return i;
            }
        }
        return -1;
    }
}
