package com.minovex.lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN, not the product: the media on the stand-in camera's SD card ({@link StandInCamera#sdCard},
 * a folder). Recordings are the files ending .mp4/.mov/.avi/.ts (their bytes are the H.264 stream of
 * {@link StandInVideo}: the frames the camera plays back), pictures the files ending .jpg/.jpeg; a
 * recording's thumbnail is the JPEG beside it named like it with .THM, as dash cameras keep them.
 * The camera's path of a file is "/" + its path in the folder.
 *
 * The 184-byte media record (the layout VideoMedia and VideoInfoBean read; every int little-endian):
 * int type at 0, name (file name without extension) 32 bytes at 4, path 128 bytes at 36, the time the
 * file was written at 164 (short year, month, day, hour, minute, second), frame count at 172, frame
 * rate at 176, size in bytes at 180.
 */
public class StandInCameraMedia {

    public static final int RECORD_SIZE = 184;
    public static final int TYPE_RECORDING = 0;
    public static final int TYPE_PICTURE = 4;
    public static final int FPS = 30;
    /** bytes a download or playback step moves on the network, and how long a step takes */
    private static final int CHUNK = 4096;
    private static final int STEP_MS = 20;

    /** session handle -> the download or playback running on it (cleared to stop it) */
    private static final Map<Integer, FileOutputStream> downloads = new ConcurrentHashMap<>();
    private static final Map<Integer, Object> playbacks = new ConcurrentHashMap<>();

    /** The files of one type on the card (0 recordings, 4 pictures), in path order. */
    public static List<File> files(int type) {
        List<File> found = new ArrayList<>();
        collect(StandInCamera.get().sdCard, type, found);
        found.sort(null);
        return found;
    }

    private static void collect(File dir, int type, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, type, found);
            } else if (typeOf(child) == type) {
                found.add(child);
            }
        }
    }

    static int typeOf(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.matches(".*\\.(mp4|mov|avi|ts)")) {
            return TYPE_RECORDING;
        }
        return name.matches(".*\\.(jpg|jpeg)") ? TYPE_PICTURE : -1;
    }

    /** The camera's path of a file on the card. */
    public static String cameraPath(File file) {
        return "/" + StandInCamera.get().sdCard.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    /** The file behind a camera path (it may not exist). */
    public static File file(String cameraPath) {
        return new File(StandInCamera.get().sdCard, cameraPath.startsWith("/") ? cameraPath.substring(1) : cameraPath);
    }

    /** The media record of a file on the card. */
    public static byte[] record(File file) throws IOException {
        int type = typeOf(file);
        byte[] record = new byte[RECORD_SIZE];
        StandInCamera.putInt(record, 0, type);
        String name = file.getName();
        StandInCamera.put(record, 4, 31, name.substring(0, name.lastIndexOf('.')));
        StandInCamera.put(record, 36, 127, cameraPath(file));
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(file.lastModified());
        record[164] = (byte) time.get(Calendar.YEAR);
        record[165] = (byte) (time.get(Calendar.YEAR) >> 8);
        record[166] = (byte) (time.get(Calendar.MONTH) + 1);
        record[167] = (byte) time.get(Calendar.DAY_OF_MONTH);
        record[168] = (byte) time.get(Calendar.HOUR_OF_DAY);
        record[169] = (byte) time.get(Calendar.MINUTE);
        record[170] = (byte) time.get(Calendar.SECOND);
        int frames = type == TYPE_RECORDING ? StandInVideo.frameStarts(Files.readAllBytes(file.toPath())).size() : 1;
        StandInCamera.putInt(record, 172, frames);
        StandInCamera.putInt(record, 176, FPS);
        StandInCamera.putInt(record, 180, (int) file.length());
        return record;
    }

    /** MinoVexGetMediasInfo: up to max records of one type from index from into buffer; how many, or -1. */
    static int mediasInfo(int handle, int type, int from, int max, byte[] buffer) {
        if (!StandInCamera.get().isSession(handle)) {
            return -1;
        }
        List<File> files = files(type);
        int count = 0;
        try {
            for (int i = from; i < files.size() && count < max && (count + 1) * RECORD_SIZE <= buffer.length; i++) {
                System.arraycopy(record(files.get(i)), 0, buffer, count * RECORD_SIZE, RECORD_SIZE);
                count++;
            }
        } catch (IOException e) {
            return -1;
        }
        return count;
    }

    /** MinoVexGetMediaImage: a picture's bytes, or a recording's thumbnail; the length, or -1. */
    static int mediaImage(int handle, String cameraPath, byte[] buffer) {
        File file = file(cameraPath);
        if (typeOf(file) == TYPE_RECORDING) {
            String name = file.getName();
            file = new File(file.getParentFile(), name.substring(0, name.lastIndexOf('.')) + ".THM");
        }
        if (!StandInCamera.get().isSession(handle) || !file.isFile() || file.length() > buffer.length) {
            return -1;
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            System.arraycopy(bytes, 0, buffer, 0, bytes.length);
            return bytes.length;
        } catch (IOException e) {
            return -1;
        }
    }

    /** MinoVexRecordRemove: deletes the file (and a recording's thumbnail); 0 or -1. */
    static int remove(int handle, String cameraPath) {
        File file = file(cameraPath);
        if (!StandInCamera.get().isSession(handle) || !file.delete()) {
            return -1;
        }
        String name = file.getName();
        new File(file.getParentFile(), name.substring(0, name.lastIndexOf('.')) + ".THM").delete();
        return 0;
    }

    /**
     * MinoVexStartDownloadRecord: copies the file to dir + name on the phone in steps, reporting
     * onNativeDownload(handle, 0, bytes so far, size) after each and state 1 when done (3 if the copy
     * fails); 0 if started, -1 if there is no such file.
     */
    static int startDownload(MinovexLib lib, int handle, String cameraPath, String dir, String name) {
        File from = file(cameraPath);
        if (!StandInCamera.get().isSession(handle) || !from.isFile()) {
            return -1;
        }
        try {
            byte[] bytes = Files.readAllBytes(from.toPath());
            File to = new File(dir, name);
            to.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(to);
            downloads.put(handle, out);
            StandInCamera.later(STEP_MS, () -> downloadStep(lib, handle, out, bytes, 0));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static void downloadStep(MinovexLib lib, int handle, FileOutputStream out, byte[] bytes, int done) {
        if (downloads.get(handle) != out) {
            return;
        }
        try {
            int step = Math.min(CHUNK, bytes.length - done);
            out.write(bytes, done, step);
            if (done + step < bytes.length) {
                lib.onNativeDownload(handle, 0, done + step, bytes.length);
                StandInCamera.later(STEP_MS, () -> downloadStep(lib, handle, out, bytes, done + step));
                return;
            }
            out.close();
            lib.onNativeDownload(handle, 0, bytes.length, bytes.length);
            lib.onNativeDownload(handle, 1, bytes.length, bytes.length);
        } catch (IOException e) {
            lib.onNativeDownload(handle, 3, done, bytes.length);
        }
        downloads.remove(handle, out);
    }

    /** MinoVexStopDownloadRecord (the app passes the session): stops its download if one runs; 0. */
    static int stopDownload(int handle) {
        FileOutputStream out = downloads.remove(handle);
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // already closed
            }
        }
        return 0;
    }

    /**
     * MinoVexRecordPlay: plays a recording frame by frame at its frame rate, from the key frame at or
     * before frame fromFrame (the app's "format" argument is the frame to start at): each frame is put at
     * the start of the stream buffer, then onNativeRecordPlay(handle, bytes played, size, frame,
     * frame length); 0 if started, -1 if there is no such recording.
     */
    static int play(MinovexLib lib, int handle, String cameraPath, int fromFrame, ByteBuffer tube) {
        File file = file(cameraPath);
        if (!StandInCamera.get().isSession(handle) || typeOf(file) != TYPE_RECORDING || !file.isFile()) {
            return -1;
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            List<Integer> starts = StandInVideo.frameStarts(bytes);
            starts.add(bytes.length);
            Object playback = new Object();
            playbacks.put(handle, playback);
            int first = 0;
            for (int i = 0; i < Math.min(fromFrame + 1, starts.size() - 1); i++) {
                if ((bytes[starts.get(i) + 4] & 0x1f) == 7) {
                    first = i;
                }
            }
            int from = first;
            StandInCamera.later(STEP_MS, () -> playStep(lib, handle, playback, tube, bytes, starts, from));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static void playStep(MinovexLib lib, int handle, Object playback, ByteBuffer tube, byte[] bytes,
                                 List<Integer> starts, int index) {
        if (playbacks.get(handle) != playback || index + 1 >= starts.size()) {
            playbacks.remove(handle, playback);
            return;
        }
        byte[] frame = Arrays.copyOfRange(bytes, starts.get(index), starts.get(index + 1));
        tube.position(0);
        tube.put(frame, 0, Math.min(frame.length, tube.capacity()));
        tube.position(0);
        lib.onNativeRecordPlay(handle, starts.get(index + 1), bytes.length, frame, frame.length);
        StandInCamera.later(1000 / FPS, () -> playStep(lib, handle, playback, tube, bytes, starts, index + 1));
    }

    /** MinoVexRecordStop (the app passes the session): stops its playback; 0. */
    static int stopPlay(int handle) {
        playbacks.remove(handle);
        return 0;
    }

    /** MinoVexTransformMp4PCMAAC: writes the recording with its audio as AAC; the stand-in's have no audio, so a copy. */
    static int transform(String src, String dst) {
        try {
            Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
