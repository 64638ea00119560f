/*
 * Runs a Facebook live from LiveView with Robolectric. The Facebook choice's intent starts
 * FaceBookLogin, whose login button signs in and fills a list of the page, event and group.
 * Picking the page and a bitrate must finish the activity. After returning, the camera push must
 * be live at the stream_url StandInFacebook made for the page, and must stop when the live button
 * is pressed again. Each test gets a fresh sdcard folder and a reset StandInFacebook.
 */
package com.facebook.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldavio.activity.general.LiveView;
import com.belvilor.app.R;
import com.belvilor.phone.Phone;
import com.facebook.StandInFacebook;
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

/** Facebook live from the live view of a C90, through the stand-in Facebook sign-in and Graph. */
@RunWith(RobolectricTestRunner.class)
public class FaceBookLoginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LiveView view;

    @Before
    public void setUp() throws Exception {
        System.setProperty("standin.camera.sdcard", folder.newFolder("sdcard").getPath());
        StandInFacebook.reset();
    }

    @After
    public void tearDown() {
        System.clearProperty("standin.camera.sdcard");
        if (view != null) {
            view.close();
        }
    }

    @Test
    public void theCameraGoesLiveOnTheChosenPageUntilStopped() {
        view = LiveView.open();
        Intent started = view.choose(R.id.facebook);
        FaceBookLogin facebook = Robolectric.buildActivity(FaceBookLogin.class, started).setup().get();

        facebook.findViewById(R.id.facebook_login).performClick();
        ListView list = facebook.findViewById(R.id.page_list);
        // The list fills only after GraphRequest answers are posted to the main looper, hence the
        // wait. Four rows are expected, though only three are checked by name.
        assertTrue(Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
        int page = row(list, StandInFacebook.PAGE_NAME + " (PAGE)");
        // A result above zero rejects both a missing row (-1) and row 0.
        assertTrue(row(list, StandInFacebook.EVENT_NAME + " (EVENT)") > 0);
        assertTrue(row(list, StandInFacebook.GROUP_NAME + " (GROUP)") > 0);

        // No row view is passed; the position doubles as the item id.
        list.performItemClick(null, page, page);
        Dialog bitrate = ShadowDialog.getLatestDialog();
        // config_m is the choice the assertion below expects to reach the camera as 512.
        bitrate.findViewById(R.id.config_m).performClick();
        bitrate.findViewById(R.id.commit).performClick();
        assertTrue(Phone.waitFor(facebook::isFinishing));

        view.back(started, facebook);
        StandInCameraPush push = StandInCameraPush.get();
        assertTrue(Phone.waitFor(() -> push.live && push.frames > 0));
        assertEquals(1, StandInFacebook.liveVideos.size());
        // With a fresh reset this is rtmpBase followed by the first id, 200001.
        assertEquals(StandInFacebook.liveVideos.get(0).optString("stream_url"), push.url);
        // StandInFacebook only records PAGE_ID as owner when /me/live_videos is posted with the
        // page's token. So this proves the app switched to PAGE_TOKEN for the chosen page.
        assertEquals(StandInFacebook.PAGE_ID, StandInFacebook.liveVideos.get(0).optString("owner"));
        assertEquals(512, push.bitrate);

        view.livePage().performClick();
        assertTrue(Phone.waitFor(() -> !push.live));
    }

    /**
     * Builds each row's view from the adapter and compares its android.R.id.text1 text. It returns
     * -1 when no row matches.
     */
    private static int row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView row = adapter.getView(i, null, list).findViewById(android.R.id.text1);
            if (row.getText().toString().equals(text)) {
                return i;
            }
        }
        return -1;
    }
}
