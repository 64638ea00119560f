package com.aldavio.activity.c90activity;

import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.aldavio.activity.IPCActivity.DeviceShowActivity;
import com.aldavio.activity.IPCActivity.IpcScreens;
import com.aldavio.bean.VideoMedia;
import com.aldavio.fragments.MediaTimerDataFragment;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.LocalFileManager;
import com.aldavio.view.PullToRefreshLayout;
import com.belvilor.app.R;
import com.minovex.lib.ShadowPhoneSurfaceView;
import com.minovex.lib.StandInCameraIpc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** An IPC camera's timed and alarm recordings: the calendar of its screen, the media tabs, play, download. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneSurfaceView.class)
public class MediaDataActivityTest {

    @After
    public void leave() {
        // newSdCard set this property to a temporary folder; clearing it keeps later tests from
        // meeting this test's card.
        System.clearProperty("standin.camera.sdcard");
    }

    @Test
    public void alarmAndTimedRecordingsAreListedPlayedAndDownloaded() throws Exception {
        // Files are named with today's date, so the calendar's current month and day match them.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File card = MediaScreens.newSdCard();
        // Two timer recordings and one alarm recording, 10 frames each.
        MediaScreens.recording(card, StandInCameraIpc.TIMER_FOLDER + "/" + today + "_000100.mp4", 10);
        File timed = MediaScreens.recording(card, StandInCameraIpc.TIMER_FOLDER + "/" + today + "_000200.mp4", 10);
        MediaScreens.recording(card, StandInCameraIpc.ALARM_FOLDER + "/" + today + "_000300.mp4", 10);
        DeviceShowActivity show = IpcScreens.open().get();

        // the calendar marks today, which has recordings
        show.findViewById(R.id.date_text).performClick();
        // The first tap opens the date picker.
        assertEquals(View.VISIBLE, show.findViewById(R.id.layout_date_picker).getVisibility());
        // The picker's marked days are a private list, read once by reflection. Each poll taps the
        // date text again and looks for today's day of month in that list.
        List<Integer> marked = ReflectionHelpers.getField(show.monthPicker, "daysHasThingList");
        assertTrue(waitFor(() -> {
            show.findViewById(R.id.date_text).performClick();
            return marked.contains(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }));

        // The media button is tapped on every poll until a started activity is queued.
        assertTrue(waitFor(() -> {
            show.findViewById(R.id.device_media_img).performClick();
            return shadowOf(show).peekNextStartedActivity() != null;
        }));
        MediaDataActivity media = SettingsScreens.next(show, MediaDataActivity.class).get();
        // The media screen's title labels must not overlap.
        MediaScreens.assertLabelsApart((View) media.findViewById(R.id.real_title_view).getParent());
        // the chosen tab is told apart from the other
        assertNotEquals(((ColorDrawable) media.findViewById(R.id.leftTextView).getBackground().getCurrent()).getColor(),
                ((ColorDrawable) media.findViewById(R.id.rightTextView).getBackground().getCurrent()).getColor());
        // Fragment 0 is the alarm tab and fragment 1 the timer tab.
        List<Fragment> tabs = media.getSupportFragmentManager().getFragments();
        MediaTimerDataFragment alarm = (MediaTimerDataFragment) tabs.get(0);
        // One alarm recording, listed with type 1.
        assertTrue(waitFor(() -> alarm.VideoMediaList.size() == 1));
        assertEquals(1, alarm.VideoMediaList.get(0).getType());
        // The private ViewPager is moved to page 1 so the timer tab loads. The fragment list is
        // read again after the switch.
        ReflectionHelpers.<android.support.v4.view.ViewPager>getField(media, "mViewPager").setCurrentItem(1);
        MediaTimerDataFragment timer = (MediaTimerDataFragment) media.getSupportFragmentManager().getFragments().get(1);
        assertTrue(waitFor(() -> timer.VideoMediaList.size() == 2));
        // Newest first, so the _000200 recording comes before _000100.
        VideoMedia newest = timer.VideoMediaList.get(0);
        assertEquals(today + "_000200", newest.getName());

        // not downloaded: "no" plays it on the camera, "yes" downloads it
        ListView rows = timer.getView().findViewById(R.id.content_view);
        // A row not yet on the phone opens a dialog, and btn_neg is its no.
        rows.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        PlaybackActivity playback = SettingsScreens.next(media, PlaybackActivity.class).get();
        android.widget.ProgressBar progress = playback.findViewById(R.id.progressBar);
        // Playback has run through when the progress bar's max and progress both equal the
        // recording's length in bytes.
        assertTrue(waitFor(() -> progress.getMax() == timed.length() && progress.getProgress() == timed.length()));

        // The same tap, this time answered yes through confirm; idling the main looper runs what
        // the answer posted.
        rows.performItemClick(null, 0, 0);
        SettingsScreens.confirm();
        shadowOf(Looper.getMainLooper()).idle();
        // The destination comes from DeviceUtils.deviceSSID and the row's media item. Equal length
        // ends the wait before the bytes are compared.
        File saved = new File(LocalFileManager.getInstance().getMediaDownLoadPath(DeviceUtils.deviceSSID, newest));
        assertTrue(waitFor(() -> saved.length() == timed.length()));
        assertArrayEquals(Files.readAllBytes(timed.toPath()), Files.readAllBytes(saved.toPath()));

        // tapped again, the phone's copy plays
        rows.performItemClick(null, 0, 0);
        // Now downloaded, the tap starts PlayLocalRecordActivity2, and its path extra names the
        // saved file.
        Intent play = shadowOf(media).getNextStartedActivity();
        assertEquals(PlayLocalRecordActivity2.class.getName(), play.getComponent().getClassName());
        assertEquals(saved, new File(play.getStringExtra("path")));
    }

    /** A recording made while the tab showed none is listed on a pull to refresh. */
    @Test
    public void aNewRecordingIsListedOnRefresh() throws Exception {
        // An empty card, so the alarm tab has nothing to list.
        File card = MediaScreens.newSdCard();
        DeviceShowActivity show = IpcScreens.open().get();
        assertTrue(waitFor(() -> {
            show.findViewById(R.id.device_media_img).performClick();
            return shadowOf(show).peekNextStartedActivity() != null;
        }));
        MediaDataActivity media = SettingsScreens.next(show, MediaDataActivity.class).get();
        MediaTimerDataFragment alarm = (MediaTimerDataFragment) media.getSupportFragmentManager().getFragments().get(0);
        View rows = alarm.getView().findViewById(R.id.content_view);
        // With an empty list, the rows view is hidden.
        assertTrue(waitFor(() -> rows.getVisibility() == View.GONE));

        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // The recording is added only after the tab has loaded empty.
        MediaScreens.recording(card, StandInCameraIpc.ALARM_FOLDER + "/" + today + "_000300.mp4", 10);
        PullToRefreshLayout refresh = alarm.getView().findViewById(R.id.refresh_view);
        // autoRefresh runs on each poll until the rows view is visible again.
        assertTrue(waitFor(() -> {
            refresh.autoRefresh();
            return rows.getVisibility() == View.VISIBLE;
        }));
    }
}
