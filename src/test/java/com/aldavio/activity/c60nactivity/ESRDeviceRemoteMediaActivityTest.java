package com.aldavio.activity.c60nactivity;

import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.aldavio.activity.c90activity.MediaScreens;
import com.aldavio.activity.c90activity.SettingsScreens;
import com.aldavio.activity.publicact.AlbumActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.utils.LocalFileManager;
import com.belvilor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The SD card list of the C60N and of the ESR303, where a tap on a row does nothing, the row's button downloads and More loads the thumbnails. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ESRDeviceRemoteMediaActivityTest {

    /**
     * The name pattern {0} labels each run with its Wi-Fi name, so a failure shows which camera it
     * came from.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> cameraWifis() {
        // Two single-element arrays; each becomes the one constructor argument of a separate run.
        return Arrays.asList(new Object[]{"MIOTONE_A1B"}, new Object[]{"P551_A1B2C3D4E5F6"});
    }

    /**
     * The Wi-Fi name of this run. It picks the camera the app connects to, keys the download paths
     * checked later and is the device name expected in the album.
     */
    private final String cameraWifi;

    public ESRDeviceRemoteMediaActivityTest(String cameraWifi) {
        this.cameraWifi = cameraWifi;
    }

    @Test
    public void theMediaScreenListsItsSdCardAndTheRowsButtonsDownloadIntoTheAlbum() throws Exception {
        // MediaScreens.write sets each file's modification time from its yyyyMMdd_HHmmss name. The
        // 10:15, 10:16 and 10:20 files therefore carry distinct times.
        File card = MediaScreens.newSdCard();
        File older = MediaScreens.recording(card, "Movie/20240105_101500.mp4", 3);
        File newer = MediaScreens.recording(card, "Movie/20240105_102000.mp4", 3);
        MediaScreens.picture(card, "Photo/20240105_101600.jpg", Color.RED);
        // The screen is reached through the camera's row and the live view's media button, with
        // the download and thumbnail queues reset first.
        ESRDeviceRemoteMediaActivity media = MediaScreens.open(cameraWifi, ESRDeviceRemoteMediaActivity.class).get();

        // Three entries: the two recordings and the picture.
        assertTrue(waitFor(() -> media.VideoMediaList.size() == 3));
        // The list runs newest first: the 10:20 recording at 0, the 10:16 picture at 1 (type 4)
        // and the 10:15 recording at 2. Names drop the extension, while paths keep it and start at
        // the card's root.
        assertEquals("20240105_102000", media.VideoMediaList.get(0).getName());
        assertEquals(4, media.VideoMediaList.get(1).getType());
        assertEquals("/Movie/20240105_101500.mp4", media.VideoMediaList.get(2).getPath());

        // Fails if any two visible, non-empty TextViews under the title bar's parent overlap on
        // screen.
        MediaScreens.assertLabelsApart((View) media.findViewById(R.id.title_text).getParent());
        ListView rows = media.findViewById(R.id.content_list_view);
        // More -> "Load the thumbnails?" -> OK: each row shows its camera's thumbnail
        media.findViewById(R.id.btn_opt_more).performClick();
        // More opens a popup window, so its option is reached through the application shadow's
        // latest popup rather than through the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.opt_thumbnail).performClick();
        // btn_pos on the latest dialog is the OK of the load question.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // The thumbnail paths are read right after OK and may name files that are still empty, so
        // the wait checks their lengths.
        File newerThumbnail = new File(media.VideoMediaList.get(0).getThumbnailPath());
        File picture = new File(media.VideoMediaList.get(1).getThumbnailPath());
        assertTrue(waitFor(() -> newerThumbnail.length() > 0 && picture.length() > 0));
        // The recording's thumbnail must equal the camera's .THM file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(card, "Movie/20240105_102000.THM").toPath()), Files.readAllBytes(newerThumbnail.toPath()));
        // A null convertView makes the adapter build a fresh row for position 1, the picture, so
        // its image shows the current thumbnail.
        ImageView pictureRow = rows.getAdapter().getView(1, null, rows).findViewById(R.id.img_res);
        assertTrue(waitFor(() -> pictureRow.getDrawable() instanceof BitmapDrawable));
        // Pixel (8, 8) is the centre of the 16x16 red JPEG. The loose bounds allow for JPEG's
        // lossy colours.
        int pixel = ((BitmapDrawable) pictureRow.getDrawable()).getBitmap().getPixel(8, 8);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);

        // Only rows 0 and 2, the recordings, are downloaded; the picture row is left alone.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_download).performClick();
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.btn_download).performClick();
        // The expected destinations come from LocalFileManager for this Wi-Fi name and each row's
        // media item.
        File savedNewer = new File(LocalFileManager.getInstance().getMediaDownLoadPath(cameraWifi, media.VideoMediaList.get(0)));
        File savedOlder = new File(LocalFileManager.getInstance().getMediaDownLoadPath(cameraWifi, media.VideoMediaList.get(2)));
        // Equal lengths mark a finished download; the byte comparisons below then check the
        // content.
        assertTrue(waitFor(() -> savedNewer.length() == newer.length() && savedOlder.length() == older.length()));
        assertArrayEquals(Files.readAllBytes(newer.toPath()), Files.readAllBytes(savedNewer.toPath()));
        assertArrayEquals(Files.readAllBytes(older.toPath()), Files.readAllBytes(savedOlder.toPath()));

        // the album of the More tab shows both under the camera
        MainActivity main = MainActivity.instance;
        ((ViewGroup) main.findViewById(R.id.bottom_layout)).getChildAt(1).performClick();
        // With the second bottom tab selected, layout1 opens the album screen.
        main.findViewById(R.id.layout1).performClick();
        AlbumActivity album = SettingsScreens.next(main, AlbumActivity.class).get();
        // The album's first date group must be under this run's Wi-Fi name and hold exactly the
        // two downloaded recordings.
        assertEquals(cameraWifi, album.dateBeans.get(0).deviceName);
        assertEquals(2, album.dateBeans.get(0).mediaInfos.size());
    }
}
