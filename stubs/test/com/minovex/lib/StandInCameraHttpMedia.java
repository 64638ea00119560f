package com.minovex.lib;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN, not the product: the recordings of the ERD402, ERD403 and MS cameras, which list them as
 * JSON (MinoVexGetMediasInfo2), lock and unlock them, and serve them over HTTP. The files are those of
 * {@link StandInCameraMedia} (recordings on the SD card folder, a .THM JPEG beside each as its
 * thumbnail, camera path "/" + path in the folder). A recording in a folder named Event is locked: it
 * is an alarm recording (list 1, mediaType 1); every other one is a loop recording (list 0, mediaType
 * 0). Locking moves a recording (and its thumbnail) to /Event/, unlocking to /Normal/.
 *
 * The HTTP file server listens on 127.0.0.1 at a port the system picks (never the camera's fixed IP):
 * GET of a camera path gives the file, a "Range: bytes=a-b" request the part asked (206).
 */
public class StandInCameraHttpMedia {

    private static final String LOCKED = "Event";
    private static final String UNLOCKED = "Normal";
    private static HttpServer server;

    /** MinoVexGetMediasInfo2 (session, list 0 loop / 1 alarm, first index, how many, buffer): 0, or -1. */
    static int mediasInfo2(int handle, int list, int from, int max, byte[] buffer) {
        if (!StandInCamera.get().isSession(handle)) {
            return -1;
        }
        List<File> files = new ArrayList<>();
        for (File file : StandInCameraMedia.files(StandInCameraMedia.TYPE_RECORDING)) {
            if (isLocked(file) == (list == 1)) {
                files.add(file);
            }
        }
        try {
            JSONArray records = new JSONArray();
            for (int i = from; i < files.size() && records.length() < max; i++) {
                records.put(record(files.get(i)));
            }
            JSONObject json = new JSONObject().put("count", records.length()).put("list", records);
            byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            if (bytes.length >= buffer.length) {
                return -1;
            }
            System.arraycopy(bytes, 0, buffer, 0, bytes.length);
            buffer[bytes.length] = 0;
            return 0;
        } catch (IOException | JSONException e) {
            return -1;
        }
    }

    private static JSONObject record(File file) throws IOException, JSONException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String path = StandInCameraMedia.cameraPath(file);
        JSONObject record = new JSONObject()
                .put("name", file.getName())
                .put("path", path)
                .put("url", url(path))
                .put("mediaType", isLocked(file) ? 1 : 0)
                .put("mediaTotalSize", bytes.length)
                .put("resolution", resolution(bytes))
                .put("mediaStartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(file.lastModified())))
                .put("mediaCount", StandInVideo.frameStarts(bytes).size())
                .put("mediaFPS", StandInCameraMedia.FPS);
        File thumbnail = thumbnail(file);
        if (thumbnail.isFile()) {
            record.put("thumburi", url(StandInCameraMedia.cameraPath(thumbnail)));
        }
        return record;
    }

    private static boolean isLocked(File file) {
        return file.getParentFile().getName().equals(LOCKED);
    }

    private static File thumbnail(File recording) {
        String name = recording.getName();
        return new File(recording.getParentFile(), name.substring(0, name.lastIndexOf('.')) + ".THM");
    }

    /** MinoVexRecordLock: the recording moves to the locked ones; 0, or -1. */
    static int lock(int handle, String cameraPath) {
        return move(handle, cameraPath, LOCKED);
    }

    /** MinoVexRecordUnlock: the recording moves back to the loop recordings; 0, or -1. */
    static int unlock(int handle, String cameraPath) {
        return move(handle, cameraPath, UNLOCKED);
    }

    private static int move(int handle, String cameraPath, String folder) {
        File file = StandInCameraMedia.file(cameraPath);
        if (!StandInCamera.get().isSession(handle) || !file.isFile() || isLocked(file) == folder.equals(LOCKED)) {
            return -1;
        }
        File to = new File(StandInCamera.get().sdCard, folder);
        to.mkdirs();
        File thumbnail = thumbnail(file);
        if (!file.renameTo(new File(to, file.getName()))) {
            return -1;
        }
        thumbnail.renameTo(new File(to, thumbnail.getName()));
        return 0;
    }

    /** The width x height of a recording, read from its first SPS (as StandInVideo writes it). */
    private static String resolution(byte[] stream) {
        // after the start code, NAL header, profile, constraints and level: four ue(v) and a bit, then the size
        Bits bits = new Bits(stream, 8 * 8);
        for (int i = 0; i < 4; i++) {
            bits.ue();
        }
        bits.index++;
        int width = (bits.ue() + 1) * 16;
        int height = (bits.ue() + 1) * 16;
        return width + "x" + height;
    }

    private static final class Bits {
        private final byte[] bytes;
        private int index;

        Bits(byte[] bytes, int index) {
            this.bytes = bytes;
            this.index = index;
        }

        int bit() {
            int b = (bytes[index / 8] >> (7 - index % 8)) & 1;
            index++;
            return b;
        }

        int ue() {
            int zeros = 0;
            while (bit() == 0) {
                zeros++;
            }
            int value = 0;
            for (int i = 0; i < zeros; i++) {
                value = (value << 1) | bit();
            }
            return (1 << zeros) - 1 + value;
        }
    }

    /** The URL of a camera path on the camera's HTTP file server. */
    private static synchronized String url(String cameraPath) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", StandInCameraHttpMedia::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-camera-http");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + cameraPath;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        File file = StandInCameraMedia.file(URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8"));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long size = file.length();
        long start = 0;
        long end = size - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches()) {
            start = Long.parseLong(m.group(1));
            if (m.group(2).length() > 0) {
                end = Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(status, end - start + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[8192];
            long left = end - start + 1;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            // the phone hung up (a cancelled download or a player that has enough)
        }
        exchange.close();
    }
}
