package com.aldavio.activity.erd402activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.activity.c90activity.SettingsScreens;
import com.belvilor.app.R;
import com.minovex.lib.StandInCamera;
import com.minovex.lib.StandInCameraSettings;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Test helper of the ERD402/403 and MS settings tests: the rows (SettingView) of their screens. */
public final class TIScreens {

    private TIScreens() {
    }

    /** The app started on the camera's Wi-Fi; once the camera's row shows it connected, the user taps it: its live view. */
    public static ActivityController<DeviceVideoPlayActivity> openLive(String cameraWifi) {
        return SettingsScreens.tapCamera(cameraWifi, DeviceVideoPlayActivity.class);
    }

    /** A file of 4 KB at that path, its folders made. */
    public static void putFile(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[4096]);
    }

    /** The user taps a version row and confirms the update. */
    public static void update(Activity screen, int row) {
        screen.findViewById(row).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The update's progress dialog counts the camera's update time (60 or 18 s) after the file went over
     * (while the file goes, it counts bytes).
     */
    public static boolean updateSent() {
        Dialog progress = ShadowDialog.getLatestDialog();
        if (!(progress instanceof android.app.AlertDialog)) {
            return false;
        }
        int max = ((ProgressBar) progress.findViewById(R.id.progressBar)).getMax();
        return max == 60 || max == 18;
    }

    /** The text a row shows. */
    public static String rowText(Activity screen, int row) {
        return ((TextView) screen.findViewById(row).findViewById(R.id.setting_text)).getText().toString();
    }

    /** The user taps the switch of a row. */
    public static void flip(Activity screen, int row) {
        screen.findViewById(row).findViewById(R.id.setting_check).performClick();
    }

    /** The switch of a row shows on. */
    public static boolean switchedOn(Activity screen, int row) {
        ImageView check = screen.findViewById(row).findViewById(R.id.setting_check);
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.checked;
    }

    /** The text the camera's parameter holds at offset (up to its first 0 byte). */
    public static String cameraText(int param, int offset, int size) {
        return StandInCameraSettings.text(StandInCamera.get().params.get(param), offset, size);
    }
}
