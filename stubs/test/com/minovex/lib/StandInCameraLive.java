package com.minovex.lib;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN, not the product: the live side of the stand-in camera ({@link StandInCamera}): its video
 * channels, recordings and pictures made on the phone from them, the sound's mute, its battery, its
 * loop recording onto the SD card and the recordings by date that the timeline plays.
 *
 * A channel streams {@link StandInVideo} frames, {@link StandInCameraMedia#FPS} a second with a key
 * frame every second: each frame is put at the start of the buffer the app handed to
 * MinoVexOpenChannel, then onNativeStreamData(session, header, frame length) is called; the header
 * holds the width at byte 12, the height at 14 (little-endian) and the frame type at 20 (2 key
 * frame, 3 other), as MinovexLib reads them. Channel 1 is the VGA stream (640x480), any other the
 * 720P one (1280x720).
 *
 * Device states sent: 512 loop recording started, 513 stopped (to the session that switched it).
 */
public class StandInCameraLive {

    static final int SD_RECORD = 19;
    static final int BATTERY = 27;
    private static final int FRAME_TYPE_KEY = 2;
    private static final int FRAME_TYPE_OTHER = 3;
    private static final int GREY = 0xff808080;

    private static final Map<StandInCamera, StandInCameraLive> LIVE = new WeakHashMap<>();

    private final StandInCamera camera;
    /** session -> its open channel */
    private final Map<Integer, Channel> channels = new ConcurrentHashMap<>();
    /** session -> the recordings onto the phone made from its channel */
    private final Map<Integer, List<Recording>> recordings = new ConcurrentHashMap<>();
    private int mute;
    /** battery level in percent, and whether it is charging */
    public int battery = 85;
    public boolean charging;
    /** the SD card recording being written while loop recording is on, else null */
    private volatile LoopRecording loop;

    public static synchronized StandInCameraLive of(StandInCamera camera) {
        return LIVE.computeIfAbsent(camera, StandInCameraLive::new);
    }

    private StandInCameraLive(StandInCamera camera) {
        this.camera = camera;
    }

    /** The live camera of this phone run. */
    public static StandInCameraLive get() {
        return of(StandInCamera.get());
    }

    // ---- channels ----

    int openChannel(MinovexLib lib, int handle, int channel, ByteBuffer tube) {
        if (!camera.isSession(handle)) {
            return -1;
        }
        Channel open = channel == 1 ? new Channel(handle, 640, 480, tube) : new Channel(handle, 1280, 720, tube);
        Channel before = channels.put(handle, open);
        if (before != null) {
            before.open = false;
        }
        StandInCamera.later(0, () -> open.next(lib));
        return 0;
    }

    int closeChannel(int handle) {
        Channel channel = channels.remove(handle);
        if (channel == null) {
            return -1;
        }
        channel.open = false;
        return 0;
    }

    /** The width and height of the session's open channel, or null. */
    public int[] channelSize(int handle) {
        Channel channel = channels.get(handle);
        return channel == null ? null : new int[]{channel.width, channel.height};
    }

    private class Channel {
        final int handle;
        final int width;
        final int height;
        final ByteBuffer tube;
        volatile boolean open = true;
        int index;

        Channel(int handle, int width, int height, ByteBuffer tube) {
            this.handle = handle;
            this.width = width;
            this.height = height;
            this.tube = tube;
        }

        void next(MinovexLib lib) {
            if (!open || !camera.isSession(handle)) {
                return;
            }
            boolean key = index % StandInCameraMedia.FPS == 0;
            byte[] frame = StandInVideo.frame(width, height, index++, StandInCameraMedia.FPS);
            ByteBuffer into = tube.duplicate();
            into.clear();
            into.put(frame);
            byte[] header = new byte[32];
            header[12] = (byte) width;
            header[13] = (byte) (width >> 8);
            header[14] = (byte) height;
            header[15] = (byte) (height >> 8);
            header[20] = (byte) (key ? FRAME_TYPE_KEY : FRAME_TYPE_OTHER);
            lib.onNativeStreamData(handle, header, frame.length);
            for (Recording recording : recordings.getOrDefault(handle, new ArrayList<>())) {
                recording.write(width, height);
            }
            StandInCamera.later(1000 / StandInCameraMedia.FPS, () -> next(lib));
        }
    }

    // ---- recordings and pictures on the phone ----

    /**
     * MinoVexStartRecord / MinoVexStartSlowMotionRecord: records the session's stream into dir + name
     * on the phone until stopped; slow motion takes every frame twice, so it plays at half speed.
     */
    int startRecord(int handle, String dir, String name, boolean slow) {
        if (!camera.isSession(handle) || dir == null || name == null) {
            return -1;
        }
        try {
            File file = new File(dir, name);
            file.getParentFile().mkdirs();
            recordings.computeIfAbsent(handle, h -> new java.util.concurrent.CopyOnWriteArrayList<>())
                    .add(new Recording(new FileOutputStream(file), slow));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    int stopRecord(int handle, boolean slow) {
        List<Recording> list = recordings.getOrDefault(handle, new ArrayList<>());
        for (Recording recording : list) {
            if (recording.slow == slow) {
                list.remove(recording);
                recording.close();
                return 0;
            }
        }
        return -1;
    }

    private static class Recording {
        final FileOutputStream out;
        final boolean slow;
        int frames;

        Recording(FileOutputStream out, boolean slow) {
            this.out = out;
            this.slow = slow;
        }

        void write(int width, int height) {
            try {
                for (int i = slow ? 2 : 1; i > 0; i--) {
                    out.write(StandInVideo.frame(width, height, frames++, StandInCameraMedia.FPS));
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                out.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** MinoVexCaptureImage: the picture of the session's stream as a PNG at dir + name on the phone. */
    int capture(int handle, String dir, String name) {
        Channel channel = channels.get(handle);
        if (channel == null || dir == null || name == null) {
            return -1;
        }
        Bitmap picture = Bitmap.createBitmap(channel.width, channel.height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(GREY);
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            picture.recycle();
        }
    }

    // ---- sound and battery ----

    int setMute(int handle, int mute) {
        if (!camera.isSession(handle)) {
            return -1;
        }
        this.mute = mute == 0 ? 0 : 1;
        return 0;
    }

    /** MinoVexGetMute answers the state itself: 1 muted, 0 not, -1 not connected. */
    int getMute(int handle) {
        return camera.isSession(handle) ? mute : -1;
    }

    public boolean isMuted() {
        return mute == 1;
    }

    /** Param 27 of a Wi-Fi camera: int charging (1) or not, then int level in percent; others as read. */
    static byte[] read(StandInCamera camera, int id, byte[] value) {
        if (id != BATTERY || camera.isIPC()) {
            return value;
        }
        StandInCameraLive live = of(camera);
        byte[] battery = new byte[8];
        StandInCamera.putInt(battery, 0, live.charging ? 1 : 0);
        StandInCamera.putInt(battery, 4, live.battery);
        return battery;
    }

    // ---- loop recording onto the SD card ----

    /**
     * After a parameter was set: param 19 byte 1 switches loop recording (its int at 8 is the file
     * length in seconds); the camera tells the session 512 when it starts, 513 when it stops.
     */
    static void written(MinovexLib lib, StandInCamera camera, int handle, int id, byte[] value) {
        if (id != SD_RECORD || value.length < 12) {
            return;
        }
        StandInCameraLive live = of(camera);
        boolean on = value[1] == 1;
        if (on == (live.loop != null)) {
            return;
        }
        if (on) {
            LoopRecording recording = live.new LoopRecording();
            live.loop = recording;
            StandInCamera.later(0, recording::next);
        } else {
            live.loop.stop();
            live.loop = null;
        }
        StandInCamera.later(50, () -> lib.onNativeDeviceState(handle, on ? 512 : 513));
    }

    /** The recording the camera writes now, or null. */
    public File loopFile() {
        LoopRecording recording = loop;
        return recording == null ? null : recording.file;
    }

    private class LoopRecording {
        private final long started = System.currentTimeMillis();
        private File file;
        private FileOutputStream out;
        private int frames;
        private volatile boolean on = true;

        /** A new file on the card named by the time it starts, as yyyyMMdd_HHmmss.mp4. */
        private void newFile() throws IOException {
            if (out != null) {
                out.close();
            }
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
            file = new File(new File(camera.sdCard, "Video"), name);
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            frames = 0;
        }

        void next() {
            if (!on) {
                return;
            }
            try {
                byte[] settings = camera.params.get(SD_RECORD);
                int fileSeconds = StandInCameraMedia.FPS * Math.max(60, settings == null ? 1800 : StandInCamera.bytesToInt(settings, 8));
                if (out == null || frames >= fileSeconds) {
                    newFile();
                }
                out.write(StandInVideo.frame(1280, 720, frames++, StandInCameraMedia.FPS));
                if (settings != null) {
                    // the seconds recorded so far, read back by the app at byte 4
                    StandInCamera.putInt(settings, 4, (int) ((System.currentTimeMillis() - started) / 1000));
                }
            } catch (IOException e) {
                return;
            }
            StandInCamera.later(1000 / StandInCameraMedia.FPS, this::next);
        }

        void stop() {
            on = false;
            StandInCamera.later(0, () -> {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    // already closed
                }
                byte[] settings = camera.params.get(SD_RECORD);
                if (settings != null) {
                    StandInCamera.putInt(settings, 4, 0);
                }
            });
        }
    }

    // ---- the recordings by date (timeline) ----

    /** MinoVexGetMediasDate: the dates that have recordings (short year, month, day), up to max; how many. */
    int mediasDate(int handle, int max, byte[] buffer) {
        if (!camera.isSession(handle)) {
            return -1;
        }
        List<String> dates = new ArrayList<>();
        for (File file : StandInCameraMedia.files(StandInCameraMedia.TYPE_RECORDING)) {
            Calendar time = time(file);
            String date = String.format(Locale.US, "%04d%02d%02d", time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1,
                    time.get(Calendar.DAY_OF_MONTH));
            if (!dates.contains(date) && dates.size() < max && (dates.size() + 1) * 4 <= buffer.length) {
                int at = dates.size() * 4;
                dates.add(date);
                buffer[at] = (byte) time.get(Calendar.YEAR);
                buffer[at + 1] = (byte) (time.get(Calendar.YEAR) >> 8);
                buffer[at + 2] = (byte) (time.get(Calendar.MONTH) + 1);
                buffer[at + 3] = (byte) time.get(Calendar.DAY_OF_MONTH);
            }
        }
        return dates.size();
    }

    /**
     * MinoVexGetMediasInfoByDate, as the app calls it (session, media type, year, month, day, from,
     * max, count, records): the records of the recordings of that day from index from, up to max;
     * the one being recorded now has type 256. The count goes into the Integer the app handed over,
     * as the native side does; 0, or -1.
     */
    int mediasByDate(int handle, int year, int month, int day, int from, int max, Integer total, byte[] buffer) {
        if (!camera.isSession(handle)) {
            return -1;
        }
        List<File> ofDay = new ArrayList<>();
        for (File file : StandInCameraMedia.files(StandInCameraMedia.TYPE_RECORDING)) {
            Calendar time = time(file);
            if (time.get(Calendar.YEAR) == year && time.get(Calendar.MONTH) + 1 == month && time.get(Calendar.DAY_OF_MONTH) == day) {
                ofDay.add(file);
            }
        }
        int count = 0;
        try {
            for (int i = from; i < ofDay.size() && count < max && (count + 1) * StandInCameraMedia.RECORD_SIZE <= buffer.length; i++) {
                byte[] record = StandInCameraMedia.record(ofDay.get(i));
                if (ofDay.get(i).equals(loopFile())) {
                    StandInCamera.putInt(record, 0, 256);
                }
                System.arraycopy(record, 0, buffer, count * StandInCameraMedia.RECORD_SIZE, StandInCameraMedia.RECORD_SIZE);
                count++;
            }
        } catch (IOException e) {
            return -1;
        }
        setInteger(total, count);
        return 0;
    }

    private static Calendar time(File file) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(file.lastModified());
        return time;
    }

    /** Writes into an Integer out-parameter, as the native side does through JNI. */
    private static void setInteger(Integer box, int value) {
        if (box == null) {
            return;
        }
        try {
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            unsafe.putInt(box, unsafe.objectFieldOffset(Integer.class.getDeclaredField("value")), value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
