package com.minovex.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StandInCameraTest {

    private final MinovexLib lib = MinovexLib.GetInstance();
    private final BlockingQueue<int[]> states = new LinkedBlockingQueue<>();

    @Test
    public void lanSearchFindsTheIpcCameraOnTheHomeWifi() throws Exception {
        StandInPhone.joinWifi("HomeNet");
        BlockingQueue<byte[][]> found = new LinkedBlockingQueue<>();
        lib.setLocalSearchListener((record, address) -> found.add(new byte[][]{record, address}));

        lib.MinoVexStartSearch("192.168.1.2");
        byte[][] answer = found.poll(5, TimeUnit.SECONDS);
        lib.MinoVexStopSearch();

        assertEquals("CUBECAM-000123-ABCDE", text(answer[0], 0, 20));
        assertEquals(3, answer[0][20] | answer[0][21] << 8);
        assertEquals("HomeNet", text(answer[0], 112, 32));
        assertEquals("127.0.0.1", text(answer[1], 0, answer[1].length));
    }

    @Test
    public void p2pConnectNeedsTheCamerasPassword() throws Exception {
        StandInPhone.joinWifi("HomeNet");
        lib.setPreviewDeviceStateListener((handle, state) -> states.add(new int[]{handle, state}));

        int wrong = lib.MinoVexConnectPP("CUBECAM000123ABCDE", "admin", "nope", "user", 0, 0, 0, 0, 0, 0, 0, -1);
        int[] answer = states.poll(5, TimeUnit.SECONDS);
        assertEquals(wrong, answer[0]);
        assertEquals(1, answer[1]);

        int right = lib.MinoVexConnectPP("CUBECAM000123ABCDE", "admin", "admin", "user", 0, 0, 0, 0, 0, 0, 0, -1);
        answer = states.poll(5, TimeUnit.SECONDS);
        assertEquals(right, answer[0]);
        assertEquals(0, answer[1]);
    }

    @Test
    public void directConnectOnTheC90sWifiReadsItsDid() throws Exception {
        StandInPhone.joinWifi(StandInPhone.CAMERA_WIFI);
        System.setProperty("standin.camera.did", "CUBECAM-000042-XYZAB");
        lib.setPreviewDeviceStateListener((handle, state) -> states.add(new int[]{handle, state}));
        try {
            int handle = lib.MinoVexConnectIP(100, "192.168.137.1", 6688, 0, -1);
            assertEquals(0, states.poll(5, TimeUnit.SECONDS)[1]);
            byte[] did = new byte[20];
            assertEquals(0, lib.MinoVexGetParam(handle, 29, did, 20));
            assertEquals("CUBECAM-000042-XYZAB", text(did, 0, 20));
        } finally {
            System.clearProperty("standin.camera.did");
        }
    }

    private static String text(byte[] bytes, int offset, int size) {
        int end = offset;
        while (end < offset + size && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, offset, end - offset, StandardCharsets.UTF_8);
    }
}
