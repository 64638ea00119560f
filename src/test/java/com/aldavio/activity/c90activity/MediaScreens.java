package com.aldavio.activity.c90activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.utils.ImageDownLoader;
import com.aldavio.utils.LocalFileManager;
import com.aldavio.utils.MediaDownLoadClass2;
import com.belvilor.app.R;
import com.minovex.lib.StandInVideo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Test helper of the SD card media tests: files on the stand-in camera's SD card, and the user opening
 * the camera's media screen from the live view.
 */
public final class MediaScreens {

    private MediaScreens() {
    }

    /** A new, empty SD card folder for the camera the next app start meets. */
    public static File newSdCard() throws IOException {
        File card = Files.createTempDirectory("sdcard").toFile();
        System.setProperty("standin.camera.sdcard", card.getPath());
        return card;
    }

    /**
     * The app started on the camera's Wi-Fi (storage permission granted); once the camera's row shows
     * it connected, the user taps it and, in the live view, the media button: the model's media screen.
     */
    public static <T extends Activity> ActivityController<T> open(String cameraWifi, Class<T> media) {
        Activity live = liveView(cameraWifi);
        live.findViewById(R.id.mediaCenter).performClick();
        return SettingsScreens.next(live, media);
    }

    /** The app started on the camera's Wi-Fi, the user taps the camera's row once it shows connected: its live view. */
    public static Activity liveView(String cameraWifi) {
        newQueues();
        return SettingsScreens.tapCamera(cameraWifi, DeviceVideoPlayActivity.class).get();
    }

    /**
     * The download and thumbnail queues as in a new process (they live as long as the app's process);
     * storage and the further permissions named granted.
     */
    public static void newQueues(String... permissions) {
        ReflectionHelpers.setStaticField(MediaDownLoadClass2.class, "instance", null);
        ReflectionHelpers.setStaticField(ImageDownLoader.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalFileManager.class, "instance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** A recording of the given frames (StandInVideo's 1280x720 stream) with its .THM thumbnail. */
    public static File recording(File card, String path, int frames) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            stream.write(StandInVideo.frame(1280, 720, i, 30));
        }
        File file = write(card, path, stream.toByteArray());
        write(card, path.substring(0, path.lastIndexOf('.')) + ".THM", jpeg(Color.GRAY));
        return file;
    }

    /** A picture (a small JPEG of one colour). */
    public static File picture(File card, String path, int color) throws IOException {
        return write(card, path, jpeg(color));
    }

    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** Writes the file; a camera's file named by its time (yyyyMMdd_HHmmss) was written then. */
    private static File write(File card, String path, byte[] bytes) throws IOException {
        File file = new File(card, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        String name = file.getName();
        if (name.matches("\\d{8}_\\d{6}\\..*")) {
            try {
                file.setLastModified(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).parse(name.substring(0, 15)).getTime());
            } catch (ParseException e) {
                throw new IOException(e);
            }
        }
        return file;
    }

    /** Fails when two labels shown in the title bar lie over one another (the phone is 320 dp wide). */
    public static void assertLabelsApart(View titleBar) {
        List<Rect> labels = new ArrayList<>();
        labels(titleBar, labels);
        for (int i = 0; i < labels.size(); i++) {
            for (int j = i + 1; j < labels.size(); j++) {
                if (Rect.intersects(labels.get(i), labels.get(j))) {
                    throw new AssertionError("labels over one another: " + labels.get(i) + " " + labels.get(j));
                }
            }
        }
    }

    private static void labels(View view, List<Rect> labels) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            labels.add(new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                labels(((ViewGroup) view).getChildAt(i), labels);
            }
        }
    }
}
