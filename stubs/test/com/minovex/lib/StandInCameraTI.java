package com.minovex.lib;

import android.app.Application;

import com.aldavio.devicefactory.DeviceFactory;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.minovex.lib.StandInCamera.concat;
import static com.minovex.lib.StandInCamera.intValue;
import static com.minovex.lib.StandInCamera.putInt;
import static com.minovex.lib.StandInCamera.string;

/**
 * STAND-IN, not the product: the ERD402/ERD403 (700/701) and MS (800) side of the stand-in camera
 * ({@link StandInCamera}): their factory settings in the settings table (the layouts the app's
 * deviceparam classes read), reboot, their versions and a firmware/data
 * update (MinoVexDeviceUpdate), and the GPS satellites they report (MinoVexSetSatelliteInfoCallback).
 *
 * The camera's versions are its own state, not settings: a factory reset keeps them. An update file's
 * name is the version it brings (as the app stores it: PlusCam/DeviceBean/DeviceUpdate/id/type/version);
 * type 2 is the firmware, 4 the data. An ERD402/403 writes its firmware versions with a leading V.
 */
public class StandInCameraTI {

    static final int REBOOT = 256;
    static final int TI_GPS_INFO = 12305;
    static final int TI_VERSION = 0x3020;
    static final int MS_VERSION = 16439;
    static final int MS_PRODUCT = 16452;

    /** each camera's versions: firmware, shown firmware, data */
    private static final Map<StandInCamera, String[]> VERSIONS = new WeakHashMap<>();

    /** The satellites the camera sees: id, signal, used in the fix. */
    private static final int[][] SATELLITES = {{3, 42, 1}, {7, 38, 1}, {11, 35, 1}, {19, 27, 0}, {23, 31, 1}, {30, 18, 0}};

    static boolean isTI(StandInCamera camera) {
        return camera.type == 700 || camera.type == 701 || camera.type == 800;
    }

    /** A parameter as an ERD402/403/MS reads it (value: what the rest of the stand-in has). */
    static byte[] read(StandInCamera camera, int id, byte[] value) {
        if (!isTI(camera)) {
            return value;
        }
        if (id == TI_VERSION && camera.type != 800) {
            String[] v = versions(camera);
            return concat(intValue(0), string(32, v[0]), string(32, v[1]), string(32, v[2]));
        }
        if (id == MS_VERSION && camera.type == 800) {
            String[] v = versions(camera);
            return concat(intValue(255), string(32, v[0]), string(32, v[2]));
        }
        if (value == null) {
            byte[] factory = factory(camera, id);
            if (factory != null) {
                camera.params.put(id, factory);
                value = factory;
            }
        }
        return value;
    }

    /** The commands an ERD402/403/MS does itself; -1: not one, the settings table takes it. */
    static int command(StandInCamera camera, int id) {
        if (isTI(camera) && id == REBOOT) {
            // it restarts with what it has; the stand-in keeps the session
            return 0;
        }
        return -1;
    }

    /**
     * Takes an update file over the session: progress (bytes sent, of all) through onNativeDeviceUpdate
     * from the camera's thread, then the camera runs the new version. 0 when done, -1 if not connected
     * or the file is not there.
     */
    static int update(MinovexLib lib, int hSession, int type, String path) {
        StandInCamera camera = StandInCamera.get();
        File file = new File(path);
        if (!camera.isSession(hSession) || !file.isFile() || file.length() == 0) {
            return -1;
        }
        int total = (int) file.length();
        int steps = 4;
        CountDownLatch sent = new CountDownLatch(steps);
        for (int i = 1; i <= steps; i++) {
            int progress = total * i / steps;
            StandInCamera.later(50 * i, () -> {
                lib.onNativeDeviceUpdate(hSession, type, progress, total);
                sent.countDown();
            });
        }
        try {
            if (!sent.await(10, TimeUnit.SECONDS)) {
                return -1;
            }
        } catch (InterruptedException e) {
            return -1;
        }
        String[] v = versions(camera);
        String version = file.getName();
        if (type == 4) {
            v[2] = version;
        } else {
            v[0] = v[1] = camera.type == 800 ? version : "V" + version;
        }
        return 0;
    }

    /**
     * After the app sets the satellite callback, the camera reports what it sees once a second while its
     * GPS info is on (param 12305), as long as the session is open and this phone runs.
     */
    static int satelliteInfo(MinovexLib lib, int hSession) {
        StandInCamera camera = StandInCamera.get();
        if (!camera.isSession(hSession)) {
            return -1;
        }
        Application phone = RuntimeEnvironment.getApplication();
        reportSatellites(lib, camera, phone, hSession);
        return 0;
    }

    private static void reportSatellites(MinovexLib lib, StandInCamera camera, Application phone, int hSession) {
        StandInCamera.later(1000, () -> {
            if (!camera.isSession(hSession) || RuntimeEnvironment.getApplication() != phone) {
                return;
            }
            byte[] gpsInfo = camera.params.get(TI_GPS_INFO);
            if (gpsInfo != null && gpsInfo[0] == 1) {
                lib.onNativeSatelliteInfo(hSession, satelliteRecord());
            }
            reportSatellites(lib, camera, phone, hSession);
        });
    }

    /** The count, then 12 records of 12 bytes (id, signal, used), from byte 4; unused records are 0. */
    static byte[] satelliteRecord() {
        byte[] record = new byte[4 + 12 * 12];
        putInt(record, 0, SATELLITES.length);
        for (int i = 0; i < SATELLITES.length; i++) {
            for (int j = 0; j < 3; j++) {
                putInt(record, 4 + 12 * i + 4 * j, SATELLITES[i][j]);
            }
        }
        return record;
    }

    private static synchronized String[] versions(StandInCamera camera) {
        String[] v = VERSIONS.get(camera);
        if (v == null) {
            v = camera.type == 800 ? new String[]{"1.0.0", "1.0.0", "1.0.0"} : new String[]{"V1.0.0", "V1.0.0", "1.0.0"};
            VERSIONS.put(camera, v);
        }
        return v;
    }

    /** What the camera reads before anything was set; null if it has no such setting. */
    private static byte[] factory(StandInCamera camera, int id) {
        if (camera.type == 800) {
            return factoryMS(camera, id);
        }
        switch (id) {
            case 0x3001: return intValue(1);                              // record time 3 minutes
            case 12290: return intValue(2);                               // G-sensor middle
            case 0x3003: return new byte[]{1, 0, 0, 0};                   // OSD subtitle on
            case 12292: return new byte[]{1, 0, 0, 0};                    // mic on
            case 0x3005: return intValue(1);                              // RTSP 720P
            case 0x3006: return intValue(0);                              // record 1080P
            case 0x3007: return concat(new byte[]{1, 1, 1, 1, 1, 0, 0, 0}, intValue(0), intValue(9),
                    intValue(6), intValue(4));                            // radar on, highway, 90/60/40 km/h
            case 12296: return concat(new byte[]{1, 0, 1, 0}, intValue(0), intValue(1), intValue(2)); // e-dog on, auto area
            case 12297: return intValue(5);                               // beep volume
            case 12304: return intValue(0);                               // delay power-off off
            case TI_GPS_INFO: return new byte[4];                         // GPS info off
            case 12307: return intValue(1);                               // GPS on (ES_TI_ON)
            case 0x3014: return concat(intValue(2), intValue(1), intValue(50)); // motion detection off, 20 s, middle
            case 0x3015: return concat(string(32, camera.wifi),
                    string(32, DeviceFactory.getDeviceObject(camera.type).getDefaultPassword())); // its Wi-Fi
            case 12310: return intValue(1);                               // time from GPS
            case 12311: return intValue(3);                               // time zone UTC+3
            case 12312: return intValue(1);                               // English
            case 12313: return intValue(0b1110);                          // English, Russian, Ukrainian
            case 12321: return intValue(0);                               // auto back-light off
            case 0x3022: return new byte[]{1, 1, 1, 0};                   // stamp: time, place, speed
            default: return null;
        }
    }

    private static byte[] factoryMS(StandInCamera camera, int id) {
        switch (id) {
            case MS_PRODUCT: return string(32, camera.wifi.startsWith("ERD520_") ? "ERD520@STANDIN" : "ERD510@STANDIN");
            case 16385: return intValue(1);                               // radar mode highway
            case 16386: return intValue(90);                              // highway limit
            case 16387: return intValue(60);                              // city 1 limit
            case 16388: return intValue(40);                              // city 2 limit
            case 16424: return intValue(20);                              // mute below
            case 16425: return intValue(10);                              // radar off below
            case 16433: return intValue(110);                             // radar speed limit
            case 16434: return intValue(0);                               // radar area auto
            case 16435: return intValue(10);                              // over-speed offset
            case 16440: return intValue(0);                               // resolution 1080P
            case 16451: return intValue(2);                               // record clip 3 minutes
            default:
                // the radar's switches (16389..16438 as the radar screen reads them): on
                return id >= 16389 && id <= 16438 ? intValue(1) : null;
        }
    }
}
