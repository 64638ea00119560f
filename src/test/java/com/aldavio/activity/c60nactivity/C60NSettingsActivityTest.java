/*
 * Changes every C60N setting from its screen and sub-screens, checks each in the camera's params,
 * and then runs a factory reset. The resolution loop rebuilds the screen from the same intent
 * after each pick, so the row must come from the camera. It counts toasts from a reset so that the
 * save tip can be told apart from the screen's own read. Advanced settings open their own
 * sub-screens from AdvancedSetupActivity. The final check reads DeviceUtils' static values, which
 * the reset's read of the camera sets.
 */
package com.aldavio.activity.c60nactivity;

import static com.aldavio.activity.c90activity.SettingsScreens.cameraInt;
import static com.aldavio.activity.c90activity.SettingsScreens.click;
import static com.aldavio.activity.c90activity.SettingsScreens.confirm;
import static com.aldavio.activity.c90activity.SettingsScreens.loaded;
import static com.aldavio.activity.c90activity.SettingsScreens.next;
import static com.aldavio.activity.c90activity.SettingsScreens.text;
import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertTrue;

import com.aldavio.activity.c90activity.SettingsScreens;
import com.aldavio.utils.DeviceUtils;
import com.belvilor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class C60NSettingsActivityTest {

    @Test
    public void c60nSettingsAreSetOnTheCameraAndFactoryResetRestoresThem() {
        C60NSettingsActivity settings = SettingsScreens.open("MIOTONE_A1B", C60NSettingsActivity.class).get();
        // The opening read fills DeviceUtils' statics; automatic recording on and collision level
        // 2 are the camera's starting values.
        assertTrue(waitFor(() -> loaded() && DeviceUtils.isAutomaticRecording && DeviceUtils.CollisionInduction == 2));

        // record resolution 640x480, then 1920x1080: after the screen's own read of the camera, the set's
        // tip says saved; the camera holds it and the settings opened again show it
        int[][] resolutions = {{R.id.select_640X480_layout, 3, R.string._640X480}, {R.id.select_1920X1080_layout, 0, R.string._1920X1080}};
        for (int[] resolution : resolutions) {
            // Reset so the count below is two: the screen's read of the camera, then the save tip.
            ShadowToast.reset();
            click(settings, R.id.record_select_layout);
            click(next(settings, SelectC60NRecordActivity.class).get(), resolution[0]);
            assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 2 && cameraInt(8209, 0) == resolution[1]
                    && settings.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast())));
            // Built from the same intent, this screen reads the camera again.
            C60NSettingsActivity reopened = Robolectric.buildActivity(C60NSettingsActivity.class, settings.getIntent()).setup().get();
            assertTrue(waitFor(() -> loaded() && text(reopened, R.id.record_select_tv).equals(reopened.getString(resolution[2]))));
        }

        click(settings, R.id.automatic_recording_check);
        click(settings, R.id.move_detection_check);
        click(settings, R.id.recording_duration_check);
        click(settings, R.id.Photo_Size_layout);
        click(next(settings, PhotoSizeActivity.class).get(), R.id.select_SIZE_8M_layout);
        click(settings, R.id.picture_quality_layout);
        click(next(settings, PictureQualityActivity.class).get(), R.id.select_720p_layout);
        click(settings, R.id.advanced_setup_layout);
        AdvancedSetupActivity advanced = next(settings, AdvancedSetupActivity.class).get();
        click(advanced, R.id.select_TV_Mode_layout);
        TvModeActivity tvMode = next(advanced, TvModeActivity.class).get();
        assertTrue(waitFor(SettingsScreens::loaded));
        // Reset after the TV mode screen has loaded, so the latest toast is the one from the PAL
        // pick.
        ShadowToast.reset();
        click(tvMode, R.id.select_PAL_layout);
        assertTrue(waitFor(() -> cameraInt(8197, 0) == 1
                && settings.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast())));
        click(advanced, R.id.select_Collision_induction_layout);
        click(next(advanced, CollisionInductionActivity.class).get(), R.id.select_High_layout);
        click(advanced, R.id.select_file_length_layout);
        click(next(advanced, RecordingdurationActivity.class).get(), R.id.select_5minute_layout);
        // Every change made above must now be in the camera together, including the PAL value of
        // 8197.
        assertTrue(waitFor(() -> cameraInt(8195, 0) == 0 && cameraInt(8201, 0) == 1 && cameraInt(8196, 0) == 1
                && cameraInt(8198, 0) == 2 && cameraInt(8208, 0) == 1
                && cameraInt(8197, 0) == 1 && cameraInt(8199, 0) == 3 && cameraInt(8200, 0) == 2));

        // factory reset: the screen reads the camera's own values back
        click(advanced, R.id.select_restore_default_layout);
        confirm();
        // After the reset, 8198 reads -1 and DeviceUtils returns to collision 2 and duration 1,
        // read from the camera's own values.
        assertTrue(waitFor(() -> DeviceUtils.CollisionInduction == 2 && DeviceUtils.Recordingduration == 1
                && cameraInt(8198, 0) == -1));
    }
}
