package com.aldavio.activity.penactivity;

import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class DeviceRecordActivityTest {

    /** The live view's media button on the Pen's Wi-Fi opens the Pen's record screen. */
    @Test
    public void thePensRecordingsAreListedRefreshedDownloadedPlayedAndDeleted() throws Exception {
        File card = MediaScreens.newSdCard();
        File recording = MediaScreens.recording(card, "DCIM/20240105_101500.mp4", 3);
        DeviceRecordActivity records = MediaScreens.open("MyAnyCam_A1B", DeviceRecordActivity.class).get();
        ListView list = records.findViewById(R.id.listView);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));

        File other = MediaScreens.recording(card, "DCIM/20240105_101700.mp4", 3);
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

        list.performItemClick(null, indexOf(list, "20240105_101500"), 0);
        Intent play = shadowOf(records).getNextStartedActivity();
        assertEquals(PlayLocalRecordActivity2.class.getName(), play.getComponent().getClassName());
        assertEquals(saved, new File(play.getStringExtra("path")));

        records.findViewById(R.id.delete_image).performClick();
        list.performItemClick(null, indexOf(list, "20240105_101700"), 0);
        records.findViewById(R.id.delete_image).performClick();
        SettingsScreens.confirm();
        assertTrue(waitFor(() -> !other.exists() && list.getAdapter().getCount() == 1));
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
