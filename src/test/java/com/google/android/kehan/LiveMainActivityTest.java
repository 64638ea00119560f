/*
 * Drives YouTube live through LiveMainActivity with Robolectric. One test checks that create, with
 * no broadcast chosen, opens no dialog. The other goes from LiveView's YouTube choice through the
 * account picker, broadcast list, title dialog and bitrate dialog. It then checks that the camera
 * pushes to the bound stream's ingestion address at the chosen bitrate and that share sends the
 * watch link. Finally it checks that pressing live again stops the push and completes the
 * broadcast. Each test gets a fresh sdcard folder and reset StandInYouTube state.
 */
package com.google.android.kehan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.aldavio.activity.general.LiveView;
import com.belvilor.app.R;
import com.belvilor.phone.Phone;
import com.google.android.gms.common.StandInPlayServicesActivity;
import com.google.api.services.youtube.StandInYouTube;
import com.google.gson.JsonObject;
import com.minovex.lib.StandInCameraPush;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** YouTube live from the live view of a C90, through the stand-in YouTube Data API. */
@RunWith(RobolectricTestRunner.class)
public class LiveMainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LiveView view;

    @Before
    public void setUp() throws Exception {
        System.setProperty("standin.camera.sdcard", folder.newFolder("sdcard").getPath());
        StandInYouTube.reset();
    }

    @After
    public void tearDown() {
        System.clearProperty("standin.camera.sdcard");
        if (view != null) {
            view.close();
        }
    }

    @Test
    public void createBeforeChoosingABroadcastOpensNoEdit() {
        // Built without an intent, unlike the live test below, so no broadcast has been picked
        // when create is pressed.
        LiveMainActivity youtube = Robolectric.buildActivity(LiveMainActivity.class).setup().get();
        youtube.findViewById(R.id.create_button).performClick();
        // Robolectric resets its dialog record between tests, so null means no dialog was shown at
        // all during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theCameraGoesLiveOnTheChosenBroadcastUntilItIsEnded() {
        view = LiveView.open();
        Intent started = view.choose(R.id.youtube);
        LiveMainActivity youtube = Robolectric.buildActivity(LiveMainActivity.class, started).setup().get();

        // sign in: the account picker opens by itself
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda hand out the intent. getNextStartedActivity consumes
        // it, so it must be kept on the first poll that finds it.
        assertTrue(Phone.waitFor(() -> (next[0] = shadowOf(youtube).getNextStartedActivity()) != null));
        Intent picker = next[0];
        // The picker activity gets a copy of the started intent. Its result code and data are fed
        // back through receiveResult, which matches the picker intent to its request code and
        // calls the activity's onActivityResult.
        Activity account = Robolectric.buildActivity(StandInPlayServicesActivity.class, new Intent(picker)).setup().get();
        shadowOf(youtube).receiveResult(picker, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());

        // the upcoming broadcast is listed once a stream is made and bound to it
        EventsListFragment events = (EventsListFragment) youtube.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        // Exactly one upcoming broadcast is expected; it appears only after a stream is made and
        // bound to it.
        assertTrue(Phone.waitFor(() -> events.getListAdapter() != null && events.getListAdapter().getCount() == 1));
        ListView list = events.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.live_title)).setText("Camera live");
        edit.findViewById(R.id.commit).performClick();
        // Both dialogs have a commit button, so the wait keys on config_group to tell the bitrate
        // dialog from the title dialog just committed.
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.config_group) != null));
        Dialog bitrate = ShadowDialog.getLatestDialog();
        // config_h is the choice the assertion below expects to reach the camera as 1024.
        bitrate.findViewById(R.id.config_h).performClick();
        bitrate.findViewById(R.id.commit).performClick();
        assertTrue(Phone.waitFor(youtube::isFinishing));

        view.back(started, youtube);
        // Only one broadcast exists, so the first value of the map is the one that went live.
        JsonObject broadcast = StandInYouTube.broadcasts.values().iterator().next();
        String id = broadcast.get("id").getAsString();
        // Follows contentDetails.boundStreamId into the streams map, then cdn.ingestionInfo, to
        // find where the camera should push.
        JsonObject ingestion = StandInYouTube.streams.get(broadcast.getAsJsonObject("contentDetails")
                .get("boundStreamId").getAsString()).getAsJsonObject("cdn").getAsJsonObject("ingestionInfo");
        StandInCameraPush push = StandInCameraPush.get();
        assertTrue(Phone.waitFor(() -> push.live && push.frames > 0));
        // The expected push URL is the ingestion address, a slash, then the stream name.
        assertEquals(ingestion.get("ingestionAddress").getAsString() + "/" + ingestion.get("streamName").getAsString(), push.url);
        assertEquals(1024, push.bitrate);
        assertEquals("Camera live", broadcast.getAsJsonObject("snippet").get("title").getAsString());

        // the watch page is shared
        View share = view.live.findViewById(R.id.btn_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Share starts a chooser whose EXTRA_INTENT carries the text, here the watch link built
        // from the broadcast id.
        Intent chooser = shadowOf(view.live).getNextStartedActivity();
        assertEquals("https://www.youtube.com/watch?v=" + id,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // live again ends it: the camera stops and the broadcast is complete
        view.livePage().performClick();
        // Both conditions are polled together: the push stops and the broadcast's life-cycle
        // status turns complete.
        assertTrue(Phone.waitFor(() -> !push.live && "complete".equals(StandInYouTube.lifeCycleStatus(id))));
    }
}
