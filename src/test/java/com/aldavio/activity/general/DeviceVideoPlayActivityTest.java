package com.aldavio.activity.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldavio.activity.c90activity.ApConnectActivity;
import com.aldavio.activity.c90activity.SelectLiveStreamActivity;
import com.aldavio.activity.c90activity.SettingsScreens;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.utils.ApConnectClass;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.LocalFileManager;
import com.aldavio.view.TuneWheel;
import com.belvilor.app.R;
import com.belvilor.phone.Phone;
import com.minovex.lib.PhoneVideoDecoder;
import com.minovex.lib.ShadowPhoneApClients;
import com.minovex.lib.ShadowPhoneSurfaceView;
import com.minovex.lib.StandInCameraLive;
import com.minovex.lib.StandInPhone;
import com.minovex.lib.StandInVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** The live view of a C90, reached from the device list as the app opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPhoneSurfaceView.class, ShadowPhoneApClients.class})
public class DeviceVideoPlayActivityTest {

    // JUnit makes a new temporary folder for each test and deletes it afterwards, so each test
    // starts with an empty SD card.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Stays null when a test fails before openLiveView; leave checks for that.
    private ActivityController<DeviceVideoPlayActivity> controller;
    private DeviceVideoPlayActivity live;

    @Before
    public void emptySdCard() throws Exception {
        System.setProperty("standin.camera.sdcard", folder.newFolder("sdcard").getPath());
        // curC is a static field, so each test sets it again and never inherits the value of an
        // earlier test.
        DeviceVideoPlayActivity.curC = 1;
        // Installed before any live view opens; the tests count decoded pictures through it.
        PhoneVideoDecoder.install();
    }

    @After
    public void leave() {
        System.clearProperty("standin.camera.sdcard");
        if (controller != null) {
            // A full pause, stop and destroy, so the activity's work ends before the next test
            // builds a new one.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void previewStreamsTheCameraInTheChosenQuality() {
        openLiveView();
        // The stream counts as running once the buffering spinner is hidden and at least one
        // picture has been decoded.
        assertTrue(Phone.waitFor(() -> live.findViewById(R.id.buffer_progress).getVisibility() == View.GONE
                && PhoneVideoDecoder.pictures() > 0));
        // channelSize gives width and height (it can be null, see below); the first stream is 640
        // wide.
        assertEquals(640, StandInCameraLive.get().channelSize(BaseActivity.hSock)[0]);

        // the quality row of the settings: 720P, then back to the live view
        Activity select = Robolectric.buildActivity(SelectLiveStreamActivity.class,
                new Intent(live, SelectLiveStreamActivity.class)).setup().get();
        // Choosing 720P on the quality screen must be confirmed by the success toast before going
        // back.
        select.findViewById(R.id.select_720_layout).performClick();
        assertEquals(select.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.back_layout).performClick();
        // Takes the live view through stop and restart, as when it comes back from the quality
        // screen.
        controller.pause().stop().restart().start().resume();

        // The size is null while no channel is open, so it is checked before indexing; this waits
        // for 1280 × 720.
        assertTrue(Phone.waitFor(() -> {
            int[] size = StandInCameraLive.get().channelSize(BaseActivity.hSock);
            return size != null && size[0] == 1280 && size[1] == 720;
        }));
        // The quality button shows the HD label for the 720P stream.
        assertEquals(live.getString(R.string.HD), ((TextView) live.findViewById(R.id.change_channel)).getText().toString());
    }

    @Test
    public void snapshotRecordAndSlowMotionAreSavedWhereTheAlbumLooks() throws Exception {
        openLiveView();
        assertTrue(Phone.waitFor(() -> live.isShowStream));

        // Snapshot page; the saved picture is 640 wide, like the stream.
        page(2).performClick();
        Bitmap picture = BitmapFactory.decodeFile(live.captruePath);
        assertEquals(640, picture.getWidth());

        // Record page: one tap starts, a second tap one second later stops.
        page(1).performClick();
        letRun(1000);
        page(1).performClick();
        // Slow-motion page, started and stopped the same way; the last 500 ms let it finish its
        // file.
        page(3).performClick();
        letRun(1000);
        page(3).performClick();
        letRun(500);

        // frames counts the frame starts that StandInVideo finds in the file.
        assertTrue(frames(live.recordPath) > 0);
        assertTrue(frames(live.slowRecordPath) > 0);
        // The slow-motion file must hold an even number of frames.
        assertEquals(0, frames(live.slowRecordPath) % 2);
        // The snapshot, the recording and the slow-motion file: three files under the device's
        // name, where the album looks.
        assertEquals(3, LocalFileManager.getInstance().getLocalFilesBySSID(BaseActivity.deviceName).size());
    }

    @Test
    public void loopRecordingIsSwitchedOnTheCamera() {
        openLiveView();
        // Page 0 is loop recording; the view runs 1.5 s before the tap.
        ImageView loop = page(0);
        letRun(1500);

        loop.performClick();
        // Loop recording counts as on only when the camera has a loop file and the app's isRecord
        // flag is set.
        assertTrue(Phone.waitFor(() -> StandInCameraLive.get().loopFile() != null && DeviceUtils.isRecord));
        assertEquals(R.drawable.device_looper_recording_anim, shadowOf(loop.getDrawable()).getCreatedFromResId());
        // The loop file must also grow, not just exist.
        assertTrue(Phone.waitFor(() -> StandInCameraLive.get().loopFile().length() > 0));

        // after coming back, the clock runs at one second a second
        controller.pause().stop().restart().start().resume();
        // After coming back, 1.5 s pass before the clock is read, then 3 s are measured. A clock
        // running one second a second gains about 3, and the limit of 4 allows one tick of slack,
        // while one counting twice would gain about 6.
        letRun(1500);
        int shown = DeviceUtils.recordTime;
        letRun(3000);
        assertTrue(DeviceUtils.recordTime - shown <= 4);

        loop.performClick();
        // Stopping clears both the camera's loop file and isRecord.
        assertTrue(Phone.waitFor(() -> StandInCameraLive.get().loopFile() == null && !DeviceUtils.isRecord));
        assertEquals(R.drawable.looper_record_icon_selector, shadowOf(loop.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void muteAndBatteryComeFromTheCamera() {
        openLiveView();
        ImageView sound = live.findViewById(R.id.voice_change);
        // Waits for the app to read the camera's mute state.
        assertTrue(Phone.waitFor(() -> !DeviceUtils.isMute));
        assertEquals(R.drawable.hor_sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());

        sound.performClick();
        // The mute tap reaches the camera by the time performClick returns, with no waiting.
        assertTrue(StandInCameraLive.get().isMuted());
        assertEquals(R.drawable.hor_sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // 85 % on battery: the fourth of five levels
        ImageView battery = live.findViewById(R.id.device_battery_image);
        // The battery drawable may not be set yet, so it is null-checked inside the wait.
        assertTrue(Phone.waitFor(() -> battery.getDrawable() != null
                && shadowOf(battery.getDrawable()).getCreatedFromResId() == R.drawable.icon_battery_3));
    }

    @Test
    public void yesterdaysRecordingPlaysFromTheTimeline() throws Exception {
        // a recording of yesterday that runs over this time of day, as the camera's SD card keeps it
        long now = System.currentTimeMillis();
        // 24 × 3600 × 1000 + 10,000 = 86,410,000 ms before now: yesterday, 10 s before this time
        // of day. The file name is that start time.
        long start = now - 24 * 3600 * 1000L - 10000;
        File video = new File(new File(System.getProperty("standin.camera.sdcard"), "Video"),
                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(start) + ".mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 120 × 30 = 3600 frames at 30 per second, 120 s of video, so the recording runs from
            // 10 s before to 110 s after this time of day yesterday.
            for (int i = 0; i < 120 * 30; i++) {
                out.write(StandInVideo.frame(640, 480, i, 30));
            }
        }
        // The file's modified time is its end, start + 120 s.
        video.setLastModified(start + 120000);
        openLiveView();
        assertTrue(Phone.waitFor(() -> live.isShowStream));
        // the phone draws the timeline: its mark is at the time the live view opened
        TuneWheel timeline = live.findViewById(R.id.tuneWheel);
        letRun(500);
        // Draws the wheel on a bitmap to run its drawing code, as a phone screen would.
        draw(timeline);

        // The previous-day button switches the timeline to yesterday's recordings.
        live.findViewById(R.id.date_before).performClick();
        // Pictures decoded so far; the wait needs more than 5 new ones.
        int shown = PhoneVideoDecoder.pictures();
        // yesterday's recordings on the timeline: the one under its mark plays
        assertTrue(Phone.waitFor(() -> {
            // Exactly one recording on the wheel, new pictures decoded, and no live channel left
            // open, so the pictures come from the recording.
            return timeline.getCurMeidaCount() == 1 && PhoneVideoDecoder.pictures() > shown + 5
                    && StandInCameraLive.get().channelSize(BaseActivity.hSock) == null;
        }));
    }

    @Test
    public void pinchingTheTimelineKeepsTheTimeAtItsMark() {
        openLiveView();
        assertTrue(Phone.waitFor(() -> live.isShowStream));
        TuneWheel timeline = live.findViewById(R.id.tuneWheel);
        // A one-element array lets the listener lambda write the value the test reads.
        String[] shown = new String[1];
        timeline.setValueChangeListener(time -> shown[0] = time);
        // Puts 08:25:30 under the wheel's mark before pinching.
        timeline.setRectMiddleTime(8, 25, 30);

        // two fingers spread from 100 to 300 px apart widen the ticks, then lift
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // First finger down at x = 100; touch gives every pointer y = 10.
        timeline.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        // The second finger's pointer index 1 is encoded in the action by shifting it; it lands at
        // 200, 100 px from the first.
        timeline.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 200));
        // Both fingers move, to 0 and 300: the gap grows from 100 to 300 px.
        timeline.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 300));
        timeline.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 0, 300));
        timeline.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        draw(timeline);
        // The time at the mark must stay 08:25:30; one second below is also accepted. The value is
        // the assertion message on failure.
        assertTrue(shown[0], shown[0].equals("08:25:30") || shown[0].equals("08:25:29"));
    }

    @Test
    public void phoneHotspotModeRestartsTheCamerasNetwork() {
        openLiveView();
        live.findViewById(R.id.ap_connect).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Confirms the dialog that asks to switch to the phone's hotspot, which starts the hotspot
        // screen.
        ask.findViewById(R.id.yes).performClick();
        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(ApConnectActivity.class.getName(), next.getComponent().getClassName());

        // Builds the hotspot screen from the very intent the live view started.
        ActivityController<ApConnectActivity> connecting = Robolectric.buildActivity(ApConnectActivity.class, next).setup();
        Activity connect = connecting.get();
        try {
            TextView tip = connect.findViewById(R.id.connect_tip_text);
            assertTrue(Phone.waitFor(() -> tip.getText().toString().equals(connect.getString(R.string.try_to_connect_c90))));
            // the phone left the camera's Wi-Fi for its own hotspot, which Robolectric's phone cannot open,
            // so its Wi-Fi is switched back on
            WifiManager wifi = (WifiManager) connect.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Checked after the tip shows the text for reaching the camera again.
            assertTrue(wifi.isWifiEnabled());
        } finally {
            // In finally, so the connection attempt is stopped and the screen destroyed even when
            // an assertion fails.
            ApConnectClass.getInstance(connect).stopConnect();
            connecting.pause().stop().destroy();
        }
    }

    // ---- the phone ----

    /** From the start on the C90's Wi-Fi, taps the camera's row once it shows connected. */
    private void openLiveView() {
        controller = SettingsScreens.tapCamera(StandInPhone.CAMERA_WIFI, DeviceVideoPlayActivity.class);
        live = controller.get();
    }

    /** The big button of a mode page (0 loop recording, 1 record, 2 snapshot, 3 slow motion, 4 live). */
    private ImageView page(int position) {
        // Index into the view's list of mode pages, as page's comment orders them.
        return live.fragments.get(position).getView().findViewById(R.id.img);
    }

    private static int frames(String path) throws Exception {
        return StandInVideo.frameStarts(Files.readAllBytes(new File(path).toPath())).size();
    }

    /** Lets the phone and the camera run for a while. */
    private static void letRun(int millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls until real time has passed; the return value is not checked, since only the delay
        // matters.
        Phone.waitFor(() -> System.currentTimeMillis() >= end);
    }

    private static MotionEvent touch(int action, float... xs) {
        // One pointer per x value, with ids 0, 1, … in order; the pointer count is xs.length.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 10;
        }
        // Down and event time 0, no meta or button state, precision 1 on both axes, and 0 for
        // device, edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void draw(View view) {
        // createBitmap rejects a zero width or height, which a view has before layout, so each
        // side is at least 1 px.
        Bitmap screen = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // The bitmap is only drawn on, so it is freed at once.
        screen.recycle();
    }
}
