package com.minovex.lib;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import static com.minovex.lib.StandInCamera.concat;
import static com.minovex.lib.StandInCamera.intValue;
import static com.minovex.lib.StandInCamera.putInt;
import static com.minovex.lib.StandInCamera.string;

/**
 * STAND-IN, not the product: the settings side of the stand-in camera ({@link StandInCamera}). Its
 * settings table is parameter id -> bytes, in the layouts the app's callers write and read; this
 * class gives the camera's factory values where the app reads before anything was set, the values
 * a camera works out itself (its SD card, the Wi-Fi networks it sees), and what the camera does on
 * the commands the app sends (factory reset, network restart, password, SD format).
 *
 * System properties:
 * standin.router           the router the camera sees in its Wi-Fi scan (default StandIn-Router)
 * standin.router.password  that router's password (default router1234)
 */
public class StandInCameraSettings {

    static final int WIFI = 1;
    static final int NAME = 2;
    static final int STORAGE = 4;
    static final int VERSION = 5;
    static final int PASSWORD = 8;
    static final int MIRROR = 9;
    static final int WIFI_LIST = 16;
    static final int SD_RECORD = 19;
    static final int WIFI_AP = 24;
    static final int STARTUP = 25;
    static final int RECORD_RESOLUTION = 31;
    static final int SILENT = 35;
    static final int OSD = 38;
    static final int TIME_OFF = 40;
    static final int FACTORY = 258;
    static final int RESTART_NETWORK = 259;
    static final int TM_NETWORK_AP = 4100;
    static final int NT_SSID = 8193;
    static final int NT_PASSWORD = 8194;

    /** the SD card's size as the camera reports it, unless standin.camera.sdcard.bytes says another */
    static final long SD_CARD_BYTES = 32L * 1024 * 1024 * 1024;

    /** each camera's factory settings, made on its first use */
    private static final Map<StandInCamera, Map<Integer, byte[]>> FACTORY_SETTINGS = new WeakHashMap<>();

    public static String router() {
        return System.getProperty("standin.router", "StandIn-Router");
    }

    public static String routerPassword() {
        return System.getProperty("standin.router.password", "router1234");
    }

    /** A parameter as the camera reads it: worked out, set before, or its factory value; null if it has none. */
    static byte[] read(StandInCamera camera, int id) {
        if (id == WIFI_LIST) {
            return scanList();
        }
        if (id == STORAGE && !camera.isIPC()) {
            return camera.storage(2);  // card present, idle
        }
        Map<Integer, byte[]> factory = factory(camera);
        byte[] value = camera.params.get(id);
        if (value == null && factory.containsKey(id)) {
            value = factory.get(id).clone();
            camera.params.put(id, value);
        }
        return value;
    }

    /** Takes a set parameter, or does the command; answers as MinoVexSetParam does. */
    static int write(StandInCamera camera, int id, byte[] value) {
        factory(camera);
        if (id == FACTORY) {
            camera.params.keySet().removeIf(key -> key != 29);
            camera.password = com.aldavio.devicefactory.DeviceFactory.getDeviceObject(camera.type).getDefaultPassword();
            return 0;
        }
        if (id == RESTART_NETWORK) {
            restartNetwork(camera);
            return 0;
        }
        camera.params.put(id, value);
        if (id == NT_PASSWORD) {
            camera.password = text(value, 0, 32);
        } else if (id == TM_NETWORK_AP) {
            camera.password = text(value, 32, 32);
        }
        return 0;
    }

    /**
     * The P2P login: once the app has set the camera's password (param 8, the MD5 of it as
     * DevicemodifyPwdActivity sends it), only that one opens; before, the camera's own password.
     */
    static boolean passwordMatches(StandInCamera camera, String given) {
        byte[] md5 = camera.params.get(PASSWORD);
        if (md5 != null) {
            return given != null && text(md5, 0, md5.length).equals(md5(given));
        }
        return camera.password.equals(given);
    }

    /** SD format: the card is emptied. */
    static void format(StandInCamera camera) {
        File[] files = camera.sdCard.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    /** The camera's own Wi-Fi (its hotspot's SSID), as it was made. */
    public static String ownWifi(StandInCamera camera) {
        return text(factory(camera).get(NAME), 0, 64);
    }

    /** The password of the camera's own Wi-Fi, as the app last set it. */
    public static String wifiPassword(StandInCamera camera) {
        if (camera.type == 500) {
            return text(read(camera, TM_NETWORK_AP), 32, 32);
        }
        if (camera.type >= 301 && camera.type <= 304) {
            return text(read(camera, NT_PASSWORD), 0, 32);
        }
        return text(read(camera, WIFI_AP), 32, 32);
    }

    /**
     * The phone joins the camera's own Wi-Fi, which takes the password the camera has now: true if
     * it did.
     */
    public static boolean joinCameraWifi(String password) {
        StandInCamera camera = StandInCamera.get();
        if (!wifiPassword(camera).equals(password)) {
            return false;
        }
        StandInPhone.joinWifi(ownWifi(camera));
        return true;
    }

    /** A Wi-Fi camera that joined a router answers the LAN search there. */
    static boolean onRouter(StandInCamera camera) {
        return !camera.isIPC() && camera.wifi != null && !camera.wifi.equals(ownWifi(camera));
    }

    /** The LAN search answer; a Wi-Fi camera names itself by its own Wi-Fi. */
    static byte[] searchRecord(StandInCamera camera) {
        byte[] record = camera.searchRecord();
        if (!camera.isIPC()) {
            java.util.Arrays.fill(record, 112, 144, (byte) 0);
            StandInCamera.put(record, 112, 32, ownWifi(camera));
        }
        return record;
    }

    /**
     * After a network restart the camera is on the router of param 1 if it sees it and the password
     * is right (on a router its LAN address is the loopback, as the camera lives in this JVM); a
     * Wi-Fi camera without one goes back to its own Wi-Fi.
     */
    private static void restartNetwork(StandInCamera camera) {
        byte[] wifi = camera.params.get(WIFI);
        if (wifi != null && text(wifi, 0, 32).equals(router()) && text(wifi, 32, 32).equals(routerPassword())) {
            camera.wifi = router();
            camera.ip = "127.0.0.1";
        } else if (!camera.isIPC()) {
            camera.wifi = ownWifi(camera);
            camera.ip = com.aldavio.devicefactory.DeviceFactory.getDeviceObject(camera.type).getDefaultIP();
        }
    }

    /** Param 16: the count, then from byte 8 one 136-byte entry a network (SSID, security at 64, level at 128). */
    private static byte[] scanList() {
        byte[] value = new byte[8 + 136];
        value[0] = 1;
        StandInCamera.put(value, 8, 32, router());
        StandInCamera.put(value, 8 + 64, 64, "WPA2-PSK");
        putInt(value, 8 + 128, -50);
        return value;
    }

    private static synchronized Map<Integer, byte[]> factory(StandInCamera camera) {
        Map<Integer, byte[]> values = FACTORY_SETTINGS.get(camera);
        if (values == null) {
            values = factoryValues(camera);
            FACTORY_SETTINGS.put(camera, values);
        }
        return values;
    }

    /** What a camera of this model reads before anything was set. */
    private static Map<Integer, byte[]> factoryValues(StandInCamera camera) {
        Map<Integer, byte[]> values = new HashMap<>();
        String ssid = camera.isIPC() ? camera.did : camera.wifi;
        String password = com.aldavio.devicefactory.DeviceFactory.getDeviceObject(camera.type).getDefaultPassword();
        values.put(NAME, string(64, ssid));
        if (camera.isIPC()) {
            return values;
        }
        values.put(VERSION, string(36, "V2.1.0"));
        values.put(MIRROR, new byte[8]);
        if (camera.type == 500) {
            values.put(4097, intValue(0));                       // resolution 1080P
            values.put(4098, intValue(1));                       // video segment 3 minutes
            values.put(4099, intValue(1));                       // time watermark on
            values.put(TM_NETWORK_AP, concat(string(32, ssid), string(32, password)));
            values.put(4101, intValue(0));                       // mains 50 Hz
            values.put(4102, intValue(0));                       // gravity sensor off
            values.put(4103, new byte[8]);                       // clock
            values.put(4104, intValue(0));                       // CVBS off
        } else if (camera.type >= 301 && camera.type <= 304) {
            values.put(NT_SSID, string(32, ssid));
            values.put(NT_PASSWORD, string(32, password));
            values.put(8195, intValue(1));                       // auto record on
            values.put(8196, intValue(0));                       // record-duration switch off
            values.put(8197, intValue(0));                       // TV mode NTSC
            values.put(8198, intValue(0));                       // photo size 12M
            values.put(8199, intValue(2));                       // collision sensitivity middle
            values.put(8200, intValue(1));                       // file length 3 minutes
            values.put(8201, intValue(0));                       // motion detection off
            values.put(8208, intValue(0));                       // picture quality
            values.put(8209, intValue(0));                       // record 1920x1080
        } else {
            values.put(WIFI_AP, concat(string(32, ssid), string(32, password), intValue(0)));
            values.put(STARTUP, concat(new byte[]{1, 0, 0, 0}, intValue(3)));
            byte[] loop = new byte[88];
            System.arraycopy(intValue(30 * 60), 0, loop, 8, 4);
            values.put(SD_RECORD, loop);                         // loop recording off, 30 minutes
            values.put(RECORD_RESOLUTION, intValue(0));          // 1080P
            values.put(SILENT, intValue(1));                     // sound on
            byte[] osd = new byte[776];
            osd[0] = osd[1] = osd[2] = osd[3] = 1;
            values.put(OSD, osd);
            values.put(TIME_OFF, intValue(0));                   // no timed shutdown
        }
        return values;
    }

    public static String text(byte[] bytes, int offset, int size) {
        int end = offset;
        while (end < Math.min(offset + size, bytes.length) && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
