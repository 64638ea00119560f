package com.aldavio.activity.c60nactivity;

import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.aldavio.activity.c90activity.MediaScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ESRDeviceRemoteMediaActivityTest {

    @Test
    public void theC60nsMediaScreenListsItsSdCard() throws Exception {
        File card = MediaScreens.newSdCard();
        MediaScreens.recording(card, "Movie/20240105_101500.mp4", 3);
        MediaScreens.recording(card, "Movie/20240105_102000.mp4", 3);
        MediaScreens.picture(card, "Photo/20240105_101600.jpg", Color.RED);
        ESRDeviceRemoteMediaActivity media = MediaScreens.open("MIOTONE_A1B", ESRDeviceRemoteMediaActivity.class).get();

        assertTrue(waitFor(() -> media.VideoMediaList.size() == 3));
        assertEquals("20240105_102000", media.VideoMediaList.get(0).getName());
        assertEquals(4, media.VideoMediaList.get(1).getType());
        assertEquals("/Movie/20240105_101500.mp4", media.VideoMediaList.get(2).getPath());
    }
}
