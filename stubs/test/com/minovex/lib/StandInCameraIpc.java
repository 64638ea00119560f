package com.minovex.lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * STAND-IN, not the product: the IPC side of the stand-in camera ({@link StandInCamera}) as an
 * ESI112 or ESI119: its pan/tilt motor and cruise (ESI119 only), its speaker for two-way talk, its
 * timed and alarm recordings, the settings an IPC camera works out itself, and its reboot.
 *
 * SD card: the timed recordings are the recordings in the folder "record", the alarm recordings
 * those in "alarm" (MinoVexGetMediasInfo types 0 and 1; the records are StandInCameraMedia's,
 * with the type at byte 0).
 *
 * Pan/tilt (MinoVexPTZControl): 1 up, 2 down, 3 left, 4 right move one step every 100 ms until
 * 0 stops every move; 16/17 start/stop the left-right cruise, 18/19 the up-down cruise.
 *
 * Parameters read: 1 the Wi-Fi it is on (SSID at 0 of 136 bytes), 4 its card (1 card in, total
 * and free bytes as longs at 8 and 16; all 0: none); read before set: 5 version, 9 mirror, 17 motion
 * detection, 18 time (calibration at 0, zone offset at 12), 19 alarm/timed recording (switches at 0 and 1).
 * Setting 1 makes it join that Wi-Fi if it sees it and the password is right; 256 reboots it.
 */
public class StandInCameraIpc {

    public static final String TIMER_FOLDER = "record";
    public static final String ALARM_FOLDER = "alarm";
    private static final int ESI119 = 5;
    private static final int STEP_MS = 100;

    private static final Map<StandInCamera, StandInCameraIpc> IPC = new WeakHashMap<>();

    private final StandInCamera camera;
    /** the motor's position in steps from where it started (right and up are positive) */
    public volatile int pan;
    public volatile int tilt;
    /** the direction command moving it now (0 none), and the cruises running */
    public volatile int moving;
    public volatile boolean cruiseLeftRight;
    public volatile boolean cruiseUpDown;
    private int move;
    /** the session talking to the camera now (0 none), and the sound its speaker played */
    public volatile int talking;
    public final ByteArrayOutputStream heard = new ByteArrayOutputStream();
    public volatile int reboots;

    public static synchronized StandInCameraIpc of(StandInCamera camera) {
        return IPC.computeIfAbsent(camera, StandInCameraIpc::new);
    }

    private StandInCameraIpc(StandInCamera camera) {
        this.camera = camera;
    }

    /** The IPC side of this phone run's camera. */
    public static StandInCameraIpc get() {
        return of(StandInCamera.get());
    }

    // ---- pan/tilt ----

    int ptz(int handle, int command) {
        if (!camera.isSession(handle) || camera.type != ESI119) {
            return -1;
        }
        synchronized (this) {
            switch (command) {
                case 0:
                    moving = 0;
                    cruiseLeftRight = false;
                    cruiseUpDown = false;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    moving = command;
                    break;
                case 16:
                case 17:
                    cruiseLeftRight = command == 16;
                    break;
                case 18:
                case 19:
                    cruiseUpDown = command == 18;
                    break;
                default:
                    return -1;
            }
            int now = ++move;
            StandInCamera.later(STEP_MS, () -> step(now));
        }
        return 0;
    }

    private synchronized void step(int current) {
        if (current != move || (moving == 0 && !cruiseLeftRight && !cruiseUpDown)) {
            return;
        }
        tilt += moving == 1 ? 1 : moving == 2 ? -1 : 0;
        pan += moving == 4 ? 1 : moving == 3 ? -1 : 0;
        if (cruiseLeftRight) {
            pan++;
        }
        if (cruiseUpDown) {
            tilt++;
        }
        StandInCamera.later(STEP_MS, () -> step(current));
    }

    // ---- two-way talk ----

    int startTalk(int handle) {
        if (!camera.isSession(handle)) {
            return -1;
        }
        talking = handle;
        return 0;
    }

    /** The phone's sound for the camera's speaker; 0, or -1 if that session is not talking. */
    synchronized int pushTalk(int handle, byte[] data, int length) {
        if (talking == 0 || talking != handle || length < 0) {
            return -1;
        }
        heard.write(data, 0, Math.min(length, data.length));
        return 0;
    }

    int stopTalk(int handle) {
        if (!camera.isSession(handle)) {
            return -1;
        }
        talking = 0;
        return 0;
    }

    // ---- recordings ----

    /** MinoVexGetMediasInfo of an IPC camera: type 0 timed, 1 alarm recordings; how many, or -1. */
    static int mediasInfo(int handle, int type, int from, int max, byte[] buffer) {
        StandInCamera camera = StandInCamera.get();
        if (!camera.isSession(handle) || (type != 0 && type != 1)) {
            return -1;
        }
        File[] in = new File(camera.sdCard, type == 0 ? TIMER_FOLDER : ALARM_FOLDER).listFiles();
        List<File> files = new ArrayList<>();
        for (File file : in == null ? new File[0] : in) {
            if (StandInCameraMedia.typeOf(file) == StandInCameraMedia.TYPE_RECORDING) {
                files.add(file);
            }
        }
        files.sort(null);
        int count = 0;
        try {
            for (int i = from; i < files.size() && count < max
                    && (count + 1) * StandInCameraMedia.RECORD_SIZE <= buffer.length; i++) {
                byte[] record = StandInCameraMedia.record(files.get(i));
                StandInCamera.putInt(record, 0, type);
                System.arraycopy(record, 0, buffer, count * StandInCameraMedia.RECORD_SIZE, StandInCameraMedia.RECORD_SIZE);
                count++;
            }
        } catch (IOException e) {
            return -1;
        }
        return count;
    }

    // ---- settings ----

    /** A parameter of an IPC camera as it reads it: set before, or what it has before anything was set. */
    static byte[] read(StandInCamera camera, int id, byte[] value) {
        if (!camera.isIPC()) {
            return value;
        }
        if (id == 4) {
            return camera.storage(0);
        }
        if (value != null && id != 1) {
            return value;
        }
        byte[] made;
        switch (id) {
            case 1:
                made = new byte[136];
                if (camera.wifi != null) {
                    StandInCamera.put(made, 0, 32, camera.wifi);
                }
                return made;
            case 5:
                made = new byte[36];
                StandInCamera.put(made, 0, 32, "V3.2.0");
                break;
            case 9:
                made = new byte[8];
                break;
            case 17:
                made = new byte[100];
                break;
            case 18:
                made = new byte[16];
                break;
            case 19:
                made = new byte[88];
                break;
            default:
                return null;
        }
        camera.params.put(id, made);
        return made;
    }

    /** After a parameter of an IPC camera was set: a new Wi-Fi is joined, 256 reboots it. */
    static void written(StandInCamera camera, int id, byte[] value) {
        if (!camera.isIPC()) {
            return;
        }
        if (id == 256) {
            camera.params.remove(256);
            StandInCameraIpc ipc = of(camera);
            ipc.reboots++;
            ipc.moving = 0;
            ipc.cruiseLeftRight = false;
            ipc.cruiseUpDown = false;
            ipc.talking = 0;
        } else if (id == 1 && value.length >= 64
                && StandInCameraSettings.text(value, 0, 32).equals(StandInCameraSettings.router())
                && StandInCameraSettings.text(value, 32, 32).equals(StandInCameraSettings.routerPassword())) {
            StandInCamera.later(200, () -> camera.joinWifi(StandInCameraSettings.router()));
        }
    }
}
