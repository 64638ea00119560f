package com.minovex.lib;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.aldavio.devicefactory.DeviceFactory;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN, not the product: the one camera that the stand-in native SDK ({@link ShadowMinovexLib})
 * talks to. The real camera and its vendor SDK are not here, so this keeps its state in the test JVM.
 *
 * The phone's Wi-Fi when the camera is first used picks the model, as DeviceFactory.getDeviceType
 * does; on any other Wi-Fi it is an IPC camera on that Wi-Fi that answers the LAN search and P2P.
 * One camera per phone run: a new Application (a new test) gets a new camera.
 *
 * System properties:
 * standin.camera.sdcard  the SD card folder (default target/standin-camera/sdcard)
 * standin.camera.sdcard.bytes  the size of the SD card it reports (default 32 GB; 0: no card)
 * standin.camera.did     the camera's DID, param 29 (default none for Wi-Fi cameras, so a C90 stays a
 *                        C90; CUBECAM-000123-ABCDE for an IPC camera)
 * standin.camera.ipc     the IPC model off a camera's Wi-Fi: 3 (ESI112, default) or 5 (ESI119)
 * standin.camera.offline true: the IPC camera is on no Wi-Fi until ESElian sends it the router (standin.router)
 *                        with its password
 */
public class StandInCamera {

    /** The callback thread of the native side: every onNative* call comes from it. */
    private static final ScheduledExecutorService NATIVE_THREAD = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-camera");
        t.setDaemon(true);
        return t;
    });

    private static StandInCamera camera;

    private final Context phone;
    /** model code, as DeviceFactory */
    public final int type;
    public String ip;
    public String did;
    public String password;
    /** the Wi-Fi the camera is on: its own hotspot, or for an IPC camera the router it joined (null: none) */
    public String wifi;
    /** the settings table: parameter id -> bytes, as MinoVexGetParam/MinoVexSetParam carry them */
    public final Map<Integer, byte[]> params = new ConcurrentHashMap<>();
    public final File sdCard;
    /** the phone's Wi-Fi when the camera was made */
    private final String madeOnWifi;

    private final Set<Integer> sessions = new HashSet<>();
    /** P2P sessions opened while the camera was on no Wi-Fi: handle -> password tried; answered once it joins one */
    private final Map<Integer, String> waiting = new HashMap<>();
    private int nextHandle = 1;

    /** The camera of this phone run, made on first use. */
    public static synchronized StandInCamera get() {
        Context app = RuntimeEnvironment.getApplication();
        // A call left from the last test can come before the phone has joined a Wi-Fi: the camera made
        // then is made again once the phone is on one.
        if (camera == null || camera.phone != app
                || camera.madeOnWifi.equals("<unknown ssid>") && !camera.phoneWifi().equals(camera.madeOnWifi)) {
            camera = new StandInCamera(app);
        }
        return camera;
    }

    private StandInCamera(Context phone) {
        this.phone = phone;
        String phoneWifi = phoneWifi();
        madeOnWifi = phoneWifi;
        int model = DeviceFactory.getDeviceType(phoneWifi);
        if (model != -1) {
            type = model;
            ip = DeviceFactory.getDeviceObject(type).getDefaultIP();
            did = System.getProperty("standin.camera.did", "");
            wifi = phoneWifi;
        } else {
            type = Integer.getInteger("standin.camera.ipc", 3);
            // the camera lives in this JVM: its LAN address is the loopback, never a real camera's
            ip = "127.0.0.1";
            did = System.getProperty("standin.camera.did", "CUBECAM-000123-ABCDE");
            wifi = Boolean.getBoolean("standin.camera.offline") ? null : phoneWifi;
        }
        password = DeviceFactory.getDeviceObject(type).getDefaultPassword();
        if (did.length() > 0) {
            params.put(29, did.getBytes(StandardCharsets.UTF_8));
        }
        sdCard = new File(System.getProperty("standin.camera.sdcard", "target/standin-camera/sdcard"));
        sdCard.mkdirs();
    }

    /** The SSID the phone is on, without Android's quotes. */
    public String phoneWifi() {
        WifiManager wifiManager = (WifiManager) phone.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }

    public boolean isIPC() {
        return DeviceFactory.getDeviceObject(type).isIPC();
    }

    /** Reachable by IP: the phone is on the Wi-Fi the camera is on. */
    boolean reachable(String address) {
        return ip.equals(address) && wifi != null && wifi.equals(phoneWifi());
    }

    /** Reachable over P2P from anywhere by its DID (with or without the dashes), once on a Wi-Fi. */
    boolean hasDID(String id) {
        return wifi != null && did.length() > 0 && id != null && did.replace("-", "").equals(id.replace("-", ""));
    }

    synchronized int openSession() {
        int handle = nextHandle++;
        sessions.add(handle);
        return handle;
    }

    synchronized void closeSession(int handle) {
        sessions.remove(handle);
        waiting.remove(handle);
    }

    /** A P2P session to the camera while it is on no Wi-Fi waits for it, as the P2P server keeps trying. */
    synchronized void waitOnline(int handle, String pwd) {
        waiting.put(handle, pwd);
    }

    /** The camera joins a Wi-Fi: the P2P sessions waiting for it are answered (0, or 1 for a wrong password). */
    synchronized void joinWifi(String ssid) {
        wifi = ssid;
        for (Map.Entry<Integer, String> session : waiting.entrySet()) {
            int handle = session.getKey();
            int state = StandInCameraSettings.passwordMatches(this, session.getValue()) ? 0 : 1;
            if (state != 0) {
                sessions.remove(handle);
            }
            later(200, () -> MinovexLib.GetInstance().onNativeDeviceState(handle, state));
        }
        waiting.clear();
    }

    synchronized boolean isSession(int handle) {
        return sessions.contains(handle);
    }

    /** Runs a callback on the native side's thread after a delay, as an answer over the network. */
    static void later(int millis, Runnable callback) {
        NATIVE_THREAD.schedule(callback, millis, TimeUnit.MILLISECONDS);
    }

    /** The 144-byte record that answers the LAN search, in the layout SearchManager.onLocalSearch reads. */
    byte[] searchRecord() {
        byte[] record = new byte[144];
        put(record, 0, 20, did);
        record[20] = (byte) type;
        record[21] = (byte) (type >> 8);
        put(record, 24, 64, ip);
        put(record, 112, 32, wifi);
        return record;
    }

    /** Param 4: card present (1 at 0, its state at 4), then total and free bytes, little-endian longs; all 0: none. */
    byte[] storage(int state) {
        long total = Long.getLong("standin.camera.sdcard.bytes", StandInCameraSettings.SD_CARD_BYTES);
        byte[] value = new byte[24];
        if (total == 0) {
            return value;
        }
        value[0] = 1;
        value[4] = (byte) state;
        putLong(value, 8, total);
        putLong(value, 16, total - size(sdCard));
        return value;
    }

    static void put(byte[] to, int offset, int size, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, to, offset, Math.min(size, bytes.length));
    }

    static byte[] string(int size, String text) {
        byte[] value = new byte[size];
        put(value, 0, size, text);
        return value;
    }

    static byte[] intValue(int n) {
        byte[] value = new byte[4];
        putInt(value, 0, n);
        return value;
    }

    static void putInt(byte[] to, int offset, int n) {
        for (int i = 0; i < 4; i++) {
            to[offset + i] = (byte) (n >> (8 * i));
        }
    }

    /** The little-endian int at offset. */
    public static int bytesToInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8 | (bytes[offset + 2] & 0xff) << 16
                | (bytes[offset + 3] & 0xff) << 24;
    }

    private static void putLong(byte[] to, int offset, long n) {
        for (int i = 0; i < 8; i++) {
            to[offset + i] = (byte) (n >> (8 * i));
        }
    }

    static byte[] concat(byte[]... parts) {
        int size = 0;
        for (byte[] part : parts) {
            size += part.length;
        }
        byte[] value = new byte[size];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, value, at, part.length);
            at += part.length;
        }
        return value;
    }

    private static long size(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += size(child);
        }
        return size;
    }
}
