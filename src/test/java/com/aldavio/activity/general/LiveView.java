package com.aldavio.activity.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.aldavio.activity.c90activity.ApConnectActivity;
import com.aldavio.activity.c90activity.SettingsScreens;
import com.belvilor.app.R;
import com.belvilor.phone.Phone;
import com.minovex.lib.StandInPhone;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The live view of the C90 as the app opens it from the start, and its way to a live platform's screen. */
public final class LiveView {

    public final ActivityController<DeviceVideoPlayActivity> controller;
    public final DeviceVideoPlayActivity live;

    private LiveView(ActivityController<DeviceVideoPlayActivity> controller) {
        this.controller = controller;
        this.live = controller.get();
    }

    /** From the start on the C90's Wi-Fi: taps the camera's row once connected and waits for its stream. */
    public static LiveView open() {
        DeviceVideoPlayActivity.curC = 1;
        LiveView view = new LiveView(SettingsScreens.tapCamera(StandInPhone.CAMERA_WIFI, DeviceVideoPlayActivity.class));
        assertTrue(Phone.waitFor(() -> view.live.isShowStream));
        return view;
    }

    /** The big button of the live page. */
    public ImageView livePage() {
        return live.fragments.get(4).getView().findViewById(R.id.img);
    }

    /**
     * Taps live and picks the platform (R.id.youtube, R.id.facebook); the live view goes to the back.
     * On the camera's Wi-Fi the app first asks for the phone's hotspot, which Robolectric's phone cannot
     * open: the hotspot screen's result, the camera reached again, is given to the live view.
     */
    public Intent choose(int platform) {
        livePage().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Intent hotspot = shadowOf(live).getNextStartedActivity();
        assertEquals(ApConnectActivity.class.getName(), hotspot.getComponent().getClassName());
        shadowOf(live).receiveResult(hotspot, 1, new Intent());
        Dialog platforms = ShadowDialog.getLatestDialog();
        platforms.findViewById(platform).performClick();
        controller.pause().stop();
        return shadowOf(live).getNextStartedActivity();
    }

    /** Back to the live view from the platform's screen, with what that screen finished with. */
    public void back(Intent started, Activity finished) {
        controller.restart();
        shadowOf(live).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        controller.resume();
    }

    public void close() {
        controller.pause().stop().destroy();
    }
}
