/*
 * Drives the main activity with Robolectric through a remote connect. The phone first joins the
 * camera's Wi-Fi until the device list records the camera with Type 101. It then moves to another
 * network, taps the camera's row and the dialog's remote option, and types the password into
 * WaitC90ConnectActivity's prompt. It expects DeviceVideoPlayActivity to start with DeviceManager
 * marked remote.
 */
package com.aldavio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.activity.publicact.WaitC90ConnectActivity;
import com.aldavio.devicemanager.DeviceManager;
import com.aldavio.fragments.DeviceListFragment;
import com.belvilor.app.R;
import com.belvilor.phone.Phone;
import com.minovex.lib.StandInCamera;
import com.minovex.lib.StandInPhone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LinkDialogTest {

    @After
    public void clearDid() {
        // The DID property is global to the JVM, so it is cleared after each test to keep it from
        // reaching later tests.
        System.clearProperty("standin.camera.did");
    }

    /** A C90 with a DID becomes a C90PLUS; away from its Wi-Fi it is reached over P2P, asking for a changed password. */
    @Test
    public void remoteConnectOfAC90PlusAsksForTheChangedPassword() {
        System.setProperty("standin.camera.did", "CUBECAM-000042-XYZAB");
        Phone.newProcess();
        StandInPhone.joinWifi(StandInPhone.CAMERA_WIFI);
        // This password must match the text typed into the prompt further down; the test expects
        // only that entry to lead on to the video activity.
        StandInCamera.get().password = "secret";
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        DeviceListFragment list = Phone.deviceList(main);
        assertTrue(Phone.waitFor(() -> Integer.valueOf(101).equals(
                DeviceManager.getInstance().getDeviceList().get(StandInPhone.CAMERA_WIFI).get("Type"))));

        // the phone goes home: the camera's row is offline and offers the link dialog with the remote connect
        StandInPhone.joinWifi("HomeNet");
        // The network-change broadcast is sent explicitly so receivers the activity registered
        // hear of the switch. The first row's state is then polled until it no longer reads
        // device_has_connected.
        main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        assertTrue(Phone.waitFor(() -> !Phone.rowText(list, 0, R.id.device_state)
                .equals(main.getString(R.string.device_has_connected))));
        list.device_list_layout.performItemClick(Phone.row(list, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.remote_tv).performClick();
        // getNextStartedActivity consumes the intent, and that same intent builds
        // WaitC90ConnectActivity so its extras reach it.
        Intent wait = shadowOf(main).getNextStartedActivity();
        assertEquals(WaitC90ConnectActivity.class.getName(), wait.getComponent().getClassName());

        WaitC90ConnectActivity waiting = Robolectric.buildActivity(WaitC90ConnectActivity.class, wait).setup().get();
        assertTrue(Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("secret");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Phone.waitFor(() -> {
            // peekNextStartedActivity leaves the intent queued, so each poll of waitFor sees it
            // again once it is started.
            Intent next = shadowOf(waiting).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(DeviceVideoPlayActivity.class.getName());
        }));
        assertTrue(DeviceManager.getInstance().remote);
    }
}
