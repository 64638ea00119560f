package com.belvilor.phone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldavio.activity.publicact.MainActivity;
import com.minovex.lib.StandInPhone;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (a stand-in for the phone, not app code): under Robolectric it puts the phone on the
 * stand-in camera's Wi-Fi (system property {@code phone.ssid}, a C90's by default), launches the launcher
 * activity with the app's own Application, prints the texts on the screen and writes a PNG of it to
 * {@code target/screen.png}.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The texts of the views under {@code v} that are shown on the screen, one a line. */
    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return "";
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            return t.length() > 0 ? t + "\n" : "";
        }
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** Draws the activity's window into a PNG. */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            MainActivity main = Phone.startApp(System.getProperty("phone.ssid", StandInPhone.CAMERA_WIFI));
            // the camera answers from its own thread: let the phone run until the list shows it (or 5 s)
            Phone.waitFor(() -> texts(main.getWindow().getDecorView()).contains(main.getString(com.belvilor.app.R.string.device_has_connected)));
            System.out.println(texts(main.getWindow().getDecorView()));
            File png = new File("target/screen.png");
            screenshot(main, png);
            System.out.println("screen: " + png.getAbsolutePath());
        }
    }
}
