/*
 * Opens two pictures from the camera's media list in the picture viewer and checks which one
 * shows, how a drag pans a zoomed picture, and sharing on the camera's Wi-Fi. Setup waits for both
 * thumbnails before the tap, since the viewer is started from the list the media screen holds. The
 * helpers read a view's horizontal translation and the colour at a bitmap's centre.
 */
package com.aldavio.activity.IPCActivity;

import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import com.aldavio.activity.c90activity.MediaScreens;
import com.aldavio.activity.c90activity.RemoteMediaActivity;
import com.aldavio.activity.c90activity.SettingsScreens;
import com.aldavio.view.MyGallery;
import com.aldavio.view.MyImageView;
import com.belvilor.app.R;
import com.minovex.lib.StandInPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageCheckActivityTest {

    private ImageCheckActivity viewer;

    /** The user taps the newer of two pictures on the camera, once their images are fetched. */
    @Before
    public void openThePictures() throws Exception {
        File card = MediaScreens.newSdCard();
        MediaScreens.picture(card, "DCIM/Photo/20240105_101600.jpg", Color.RED);
        MediaScreens.picture(card, "DCIM/Photo/20240105_101500.jpg", Color.BLUE);
        RemoteMediaActivity media = MediaScreens.open(StandInPhone.CAMERA_WIFI, RemoteMediaActivity.class).get();
        // The wait covers both thumbnails being fetched, not just the count of rows.
        assertTrue(waitFor(() -> media.VideoMediaList.size() == 2
                && media.VideoMediaList.get(0).isThumbnailDownload() && media.VideoMediaList.get(1).isThumbnailDownload()));
        android.widget.ListView list = media.findViewById(R.id.content_list_view);
        // Row 0 is the newer, red picture, which the first test expects to be selected.
        list.performItemClick(null, 0, 0);
        viewer = SettingsScreens.next(media, ImageCheckActivity.class).get();
    }

    @Test
    public void showsTheTappedPictureWithTheOtherBesideIt() {
        MyGallery gallery = viewer.findViewById(R.id.mygallery);
        assertEquals(0, gallery.getSelectedItemPosition());
        assertEquals(Color.RED, centre((MyImageView) gallery.getSelectedView()));
        assertEquals(2, gallery.getAdapter().getCount());
        // The adapter builds the second view on demand, and its blue centre shows the other
        // picture sits beside the tapped one.
        assertEquals(Color.BLUE, centre((MyImageView) gallery.getAdapter().getView(1, null, gallery)));
    }

    @Test
    public void aDragOnAZoomedPicturePansItByTheDragOnce() {
        MyGallery gallery = viewer.findViewById(R.id.mygallery);
        MyImageView picture = (MyImageView) gallery.getSelectedView();
        // Zooms to three times the current scale around the screen centre, so the picture is wider
        // than the screen and can pan.
        picture.zoomTo(picture.getScaleRate() * 3, ImageCheckActivity.screenWidth / 2, ImageCheckActivity.screenHeight / 2);
        float left = left(picture);
        gallery.onScroll(null, null, 10, 0);
        // A 10-pixel scroll must move the translation by exactly -10, not by twice that.
        assertEquals(left - 10, left(picture), 0.01f);
    }

    @Test
    public void sharingOnTheCamerasWifiWarnsOfNoNetworkThenShares() {
        viewer.findViewById(R.id.share_layout).performClick();
        // On the camera's Wi-Fi the share first asks, warning that there is no network; confirm
        // lets it go on to the chooser.
        assertTrue(waitFor(SettingsScreens::asked));
        SettingsScreens.confirm();

        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
    }

    private static float left(MyImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    private static int centre(MyImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The middle pixel is used because JPEG does not keep exact colours.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // JPEG colours are near, not exact: the strongest channel tells the colour
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60 ? Color.RED
                : Color.blue(pixel) > 200 && Color.red(pixel) < 60 ? Color.BLUE : pixel;
    }
}
