package com.aldavio.activity.IPCActivity;

import android.Manifest;

import com.aldavio.activity.c90activity.MediaScreens;
import com.aldavio.activity.c90activity.SettingsScreens;

import org.robolectric.android.controller.ActivityController;

/** Test helper of the IPC camera tests: the user opens an IPC camera found on the home Wi-Fi. */
public final class IpcScreens {

    /** the home Wi-Fi, no camera's own: the stand-in camera is an IPC camera on it */
    public static final String HOME = "HomeNet";

    private IpcScreens() {
    }

    /**
     * The app started on the home Wi-Fi (storage granted); once the IPC camera's row shows it
     * connected, the user taps it: the camera's screen.
     */
    public static ActivityController<DeviceShowActivity> open() {
        MediaScreens.newQueues(Manifest.permission.RECORD_AUDIO);
        return SettingsScreens.tapCamera(HOME, DeviceShowActivity.class);
    }
}
