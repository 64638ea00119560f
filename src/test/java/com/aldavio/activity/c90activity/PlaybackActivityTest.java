/*
 * Drives the camera's media list through to playback. A recording is put on a new SD card and the
 * list is opened on the camera's Wi-Fi. The user taps the recording's row and declines the
 * download, and the player screen that the list started is built. The test passes once the
 * progress bar's maximum and progress both equal the recording's byte length and the buffering
 * indicator is gone.
 */
package com.aldavio.activity.c90activity;

import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import com.belvilor.app.R;
import com.minovex.lib.ShadowPhoneSurfaceView;
import com.minovex.lib.StandInPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneSurfaceView.class)
public class PlaybackActivityTest {

    @Test
    public void aRecordingOnTheCameraPlaysToItsEnd() throws Exception {
        File card = MediaScreens.newSdCard();
        File recording = MediaScreens.recording(card, "DCIM/Movie/20240105_101500.mp4", 10);
        RemoteMediaActivity media = MediaScreens.open(StandInPhone.CAMERA_WIFI, RemoteMediaActivity.class).get();
        // The list fills some time after the screen is built, so the row is tapped only once it
        // holds the single entry.
        assertTrue(waitFor(() -> media.VideoMediaList.size() == 1));

        RemoteMediaActivityTest.tapRow(media, 0);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_neg).performClick();  // no download: play it on the camera
        PlaybackActivity playback = SettingsScreens.next(media, PlaybackActivity.class).get();

        ProgressBar progress = playback.findViewById(R.id.progressBar);
        // Both values are compared with the file's length in bytes, so the bar counts bytes, and
        // equal max and progress mean playback reached the last byte.
        assertTrue(waitFor(() -> progress.getMax() == recording.length() && progress.getProgress() == recording.length()));
        assertEquals(View.GONE, playback.findViewById(R.id.buffer_progress).getVisibility());
    }
}
