/*
 * Opens an IPC camera's live screen from the device list and checks each control against the
 * camera's state: stream size, saved files, mute, motor moves and cruise, and talk audio. Setup
 * picks the camera model and an SD card folder through system properties. It also installs the
 * decoder whose picture count shows that video arrived. Teardown clears both properties and takes
 * the screen through pause, stop and destroy. The controller and the screen are fields so that
 * touch, text and teardown reach the screen a test opened.
 */
package com.aldavio.activity.IPCActivity;

import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldavio.activity.c90activity.MediaScreens;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.LocalFileManager;
import com.belvilor.app.R;
import com.minovex.lib.PhoneVideoDecoder;
import com.minovex.lib.ShadowPhoneSurfaceView;
import com.minovex.lib.StandInCameraIpc;
import com.minovex.lib.StandInCameraLive;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.Arrays;

/** The screen of an IPC camera (an ESI119, with its motor, unless a test says ESI112), reached from the device list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPhoneSurfaceView.class})
public class DeviceShowActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<DeviceShowActivity> controller;
    private DeviceShowActivity show;

    @Before
    public void esi119() throws Exception {
        // The property picks the camera model: 5 here for the ESI119 in the class doc, and 3 in
        // anEsi112HasNoPanTilt, which sets it before opening.
        System.setProperty("standin.camera.ipc", "5");
        System.setProperty("standin.camera.sdcard", folder.newFolder("sdcard").getPath());
        PhoneVideoDecoder.install();
    }

    @After
    public void leave() {
        System.clearProperty("standin.camera.ipc");
        System.clearProperty("standin.camera.sdcard");
        // This is null when a test fails before opening; otherwise the screen's lifecycle is ended
        // before the next test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void liveViewSnapshotRecordMutePanTiltAndTalk() {
        controller = IpcScreens.open();
        show = controller.get();
        MediaScreens.assertLabelsApart(show.findViewById(R.id.title_layout));
        // SD first, then HD from the quality popup
        assertTrue(waitFor(() -> show.isShowStream && PhoneVideoDecoder.pictures() > 0
                && show.findViewById(R.id.progress_layout).getVisibility() == View.GONE));
        // A width of 640 on the live channel is the SD stream; after HD is picked it becomes 1280.
        assertEquals(640, StandInCameraLive.get().channelSize(BaseActivity.hSock)[0]);
        show.findViewById(R.id.stream_type).performClick();
        // The quality choice is a popup window, reached through the application's shadow rather
        // than through the screen's views.
        PopupWindow quality = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        quality.getContentView().findViewById(R.id.HD).performClick();
        assertTrue(waitFor(() -> {
            int[] size = StandInCameraLive.get().channelSize(BaseActivity.hSock);
            return size != null && size[0] == 1280 && show.getString(R.string.HD).equals(text(R.id.stream_type));
        }));

        // snapshot and a recording go to the camera's folder on the phone
        assertTrue(waitFor(() -> show.findViewById(R.id.progress_layout).getVisibility() == View.GONE));
        show.findViewById(R.id.hor_captrue_icon).performClick();
        assertTrue(waitFor(() -> show.findViewById(R.id.thumbnail_img).getVisibility() == View.VISIBLE));
        show.findViewById(R.id.hor_record_icon).performClick();
        // The condition never holds, so this waits out the full timeout of waitFor and lets the
        // recording gather data before the second tap stops it.
        waitFor(() -> false);
        show.findViewById(R.id.hor_record_icon).performClick();
        File saved = new File(LocalFileManager.getInstance().getFilePathByDeviceId(BaseActivity.deviceName));
        // Expects two files, the snapshot and the recording, each non-empty; list returns null
        // until the folder exists.
        assertTrue(waitFor(() -> saved.list() != null && saved.list().length == 2
                && Arrays.stream(saved.listFiles()).allMatch(f -> f.length() > 0)));

        show.findViewById(R.id.sound_off).performClick();
        assertTrue(waitFor(() -> StandInCameraLive.get().isMuted() && DeviceUtils.soundOff));

        // the motor turns right while the arrow is held, then the left-right cruise runs
        StandInCameraIpc ipc = StandInCameraIpc.get();
        touch(R.id.ptz_right_layout, MotionEvent.ACTION_DOWN);
        // While the arrow is held the pan counter must reach 3, and releasing it must bring moving
        // back to 0.
        assertTrue(waitFor(() -> ipc.pan >= 3));
        touch(R.id.ptz_right_layout, MotionEvent.ACTION_UP);
        assertTrue(waitFor(() -> ipc.moving == 0));
        show.findViewById(R.id.left_right_layout).performClick();
        assertTrue(waitFor(() -> ipc.cruiseLeftRight && DeviceUtils.left_right));
        show.findViewById(R.id.left_right_layout).performClick();
        assertTrue(waitFor(() -> !ipc.cruiseLeftRight && !DeviceUtils.left_right));

        // held talk button: the phone's microphone plays on the camera's speaker
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (byte) 7);
                SystemClock.sleep(size / 16);
                return size;
            }
        });
        // The talk tile is found by its tag, which holds the talk string.
        View talkTile = show.function_imgs.stream()
                .filter(tile -> show.getString(R.string.talk).equals(tile.getTag())).findFirst().get();
        talkTile.performClick();
        // Tapping the tile only shows the hold-to-talk area; talking starts with the touch.
        assertEquals(View.VISIBLE, show.findViewById(R.id.touch_talk_layout).getVisibility());
        touch(R.id.touch_talk_icon, MotionEvent.ACTION_DOWN);
        assertTrue(waitFor(() -> ipc.talking != 0 && ipc.heard.size() > 0));
        touch(R.id.touch_talk_icon, MotionEvent.ACTION_UP);
        assertTrue(waitFor(() -> ipc.talking == 0));
        assertEquals(7, ipc.heard.toByteArray()[0]);
    }

    @Test
    public void anEsi112HasNoPanTilt() {
        System.setProperty("standin.camera.ipc", "3");
        controller = IpcScreens.open();
        show = controller.get();
        // the camera's answer on its abilities has come: talk, no pan/tilt
        assertTrue(waitFor(() -> show.isShowStream && show.findViewById(R.id.hor_talk_icon).getVisibility() == View.VISIBLE));
        assertFalse(DeviceUtils.hasPTZAbility);
        // With no pan/tilt ability, both the motor layout and the ptz tile are missing.
        assertEquals(View.GONE, show.findViewById(R.id.hor_ptz_layout).getVisibility());
        assertTrue(show.function_imgs.stream().noneMatch(tile -> show.getString(R.string.ptz).equals(tile.getTag())));
    }

    private void touch(int id, int action) {
        // Sends one event at 0,0 with event time 0; the handlers tested here only care whether it
        // is a press or a release.
        show.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private String text(int id) {
        return ((TextView) show.findViewById(id)).getText().toString();
    }
}
