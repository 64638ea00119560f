/*
 * Exercises the album screen through the app's own entry. Each test writes media files where
 * LocalFileManager places them, starts the app on the camera's Wi-Fi, opens the More tab and its
 * album row, then checks what the album lists and does. The @Before step clears LocalFileManager's
 * singleton so its folders are resolved again for the new test's storage; media depends on that,
 * as it reads the paths before the album opens. The first test follows an image into
 * ImageCheckActivity and a video into PlayLocalRecordActivity2, driving Robolectric's media player
 * and surface by hand; the second selects, shares and deletes files.
 */
package com.aldavio.activity.publicact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldavio.activity.IPCActivity.ImageCheckActivity;
import com.aldavio.activity.c90activity.PlayLocalRecordActivity2;
import com.aldavio.utils.LocalFileManager;
import com.aldavio.view.MyImageView;
import com.belvilor.app.R;
import com.belvilor.phone.Phone;
import com.minovex.lib.StandInPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /**
     * Used both as the Wi-Fi the app starts on and as the camera folder under each date that media
     * writes into.
     */
    private static final String CAM = StandInPhone.CAMERA_WIFI;

    @Before
    public void newProcess() {
        // each test is a new app process on a new external storage: the app's folders singleton starts anew
        ReflectionHelpers.setStaticField(LocalFileManager.class, "instance", null);
    }

    @Test
    public void albumGroupsFilesByDateAndOpensAnImageAndPlaysAVideo() throws Exception {
        // Two dates with one file each give the album two groups.
        media("20240102", "a.png");
        File mp4 = media("20240105", "b.mp4");
        // Robolectric's MediaPlayer plays a file it is told of: a 65 s recording
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp4.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        AlbumActivity album = openAlbum();

        RecyclerView list = album.findViewById(R.id.recyclerView);
        // newest date first: header, its video, header, its image
        assertEquals("20240105", header(list, 0));
        // Only the video row shows the play icon.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.item_play_icon).getVisibility());
        assertEquals("20240102", header(list, 2));
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.item_play_icon).getVisibility());

        // Tapping the image starts ImageCheckActivity with ImageType 1; that intent is built into
        // a real activity to check that its gallery shows the file as a MyImageView.
        list.getChildAt(3).performClick();
        Intent image = shadowOf(album).getNextStartedActivity();
        assertEquals(1, image.getIntExtra("ImageType", 0));
        ImageCheckActivity check = Robolectric.buildActivity(ImageCheckActivity.class, image).setup().get();
        android.widget.Gallery gallery = check.findViewById(R.id.mygallery);
        assertTrue(gallery.getAdapter().getView(0, null, gallery) instanceof MyImageView);

        list.getChildAt(1).performClick();
        // The video row's intent is built with setup, so the player activity's lifecycle runs up
        // to resume.
        ActivityController<PlayLocalRecordActivity2> player =
                Robolectric.buildActivity(PlayLocalRecordActivity2.class, shadowOf(album).getNextStartedActivity()).setup();
        PlayLocalRecordActivity2 play = player.get();
        SurfaceView surface = play.findViewById(R.id.surfaceView);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // the window makes the video's surface (Robolectric's holder does not tell of it by itself)
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Advancing the main looper by 1 s runs the tasks the player posted; the 65000 ms
        // registered above then shows as 00:01:05 in the total time.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // mediaPlayer is a private field of the activity, read by reflection.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(play, "mediaPlayer");
        assertTrue(mediaPlayer.isPlaying());
        assertEquals("00:01:05", ((TextView) play.findViewById(R.id.total_time)).getText().toString());

        // The play button toggles: pressed while playing, it pauses.
        play.findViewById(R.id.button_play).performClick();
        assertFalse(mediaPlayer.isPlaying());
        // the progress that the update thread posted before the pause lands first
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar seekBar = play.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, as a drag would call it. 30000 ms
        // must seek the player to 30000 and show 00:00:30, after the earlier progress has been
        // flushed so that it cannot overwrite this value.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, mediaPlayer.getCurrentPosition());
        assertEquals("00:00:30", ((TextView) play.findViewById(R.id.count_time)).getText().toString());
        // Driving pause, stop and destroy runs the activity's teardown before the test ends.
        player.pause().stop().destroy();
    }

    @Test
    public void selectedFilesAreSharedAndDeleted() throws Exception {
        // All three are on one date, so they share group 0 and list at positions 1 to 3 after its
        // header.
        File one = media("20240301", "c.png");
        File two = media("20240301", "d.png");
        File kept = media("20240301", "e.mp4");
        AlbumActivity album = openAlbum();
        RecyclerView list = album.findViewById(R.id.recyclerView);

        // Edit mode turns row taps into selection.
        album.findViewById(R.id.edit).performClick();
        for (int i = 1; i <= 3; i++) {
            // pathAt maps each position to its file, so exactly the two PNGs get selected whatever
            // the order.
            if (!pathAt(album, i).endsWith("e.mp4")) list.getChildAt(i).performClick();
        }
        album.findViewById(R.id.share_tv).performClick();
        // Sharing starts a chooser that wraps the real ACTION_SEND_MULTIPLE intent, whose stream
        // holds one content URI per selected file, 2 here.
        Intent chooser = shadowOf(album).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("com.belvilor.app.fileprovider", uris.get(0).getAuthority());
        // the FileProvider the manifest declares, with its paths file, hands the file to the app shared with
        Robolectric.buildContentProvider(FileProvider.class).create(album.getPackageManager()
                .resolveContentProvider(uris.get(0).getAuthority(), PackageManager.GET_META_DATA));
        // Reading one byte through the content resolver shows that the URI leads to the file's
        // data.
        try (InputStream in = album.getContentResolver().openInputStream(uris.get(0))) {
            assertTrue(in.read() >= 0);
        }

        album.findViewById(R.id.delete_tv).performClick();
        // btn_pos is the confirm button of the app's delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertFalse(one.exists());
        assertFalse(two.exists());
        assertTrue(kept.exists());
        // Of the 3 files on 20240301, only e.mp4 is left in the group.
        assertEquals(1, album.dateBeans.get(0).mediaInfos.size());
        album.findViewById(R.id.edit).performClick();
    }

    /** The More tab's album, opened from the start screen. */
    static AlbumActivity openAlbum() {
        // Starts on the camera's Wi-Fi. The More tab must be on page 1 before layout1, the album
        // row, is tapped, and the intent that row starts is built into the album.
        MainActivity main = Phone.startApp(CAM);
        // the user taps the More tab: its inner view, which has the listener
        ((ViewGroup) main.bottom_layout.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(1, main.main_viewPager.getCurrentItem());
        main.findViewById(R.id.layout1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        // Idling the main looper runs the work the album posted while being created, so its list
        // is filled when it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return album;
    }

    /** A tiny file as a snapshot (PNG) or recording would be saved. */
    static File media(String date, String name) throws Exception {
        // Files go to the medias path, then the date, then the camera folder; mkdirs makes the
        // date and camera folders as needed.
        File dir = new File(LocalFileManager.getInstance().getMediasPath(), date + "/" + CAM);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".png")) {
                // A 4×4 ARGB bitmap compressed as PNG gives a real image file; any other name gets
                // 16 zero bytes.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[16]);
            }
        }
        return file;
    }

    /**
     * Reads the date header text of the row at this child index.
     */
    private static String header(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.header_date_view)).getText().toString();
    }

    /**
     * Maps a list position in the first date group to its file: position 0 is the header, so
     * position 1 is mediaInfos index 0.
     */
    private static String pathAt(AlbumActivity album, int position) {
        return album.dateBeans.get(0).mediaInfos.get(position - 1).filePath;
    }
}
