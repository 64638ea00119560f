package com.aldavio.activity.c90activity;

import static com.aldavio.activity.c90activity.SettingsScreens.click;
import static com.aldavio.activity.c90activity.SettingsScreens.confirm;
import static com.aldavio.activity.c90activity.SettingsScreens.loaded;
import static com.aldavio.activity.c90activity.SettingsScreens.next;
import static com.aldavio.activity.c90activity.SettingsScreens.text;
import static com.belvilor.phone.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvilor.app.R;
import com.minovex.lib.StandInCamera;
import com.minovex.lib.StandInPhone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class DeviceStorageSettingActivityTest {

    @After
    public void cardBack() {
        // Clears the card-size property the test sets, so tests run after this one see a card
        // again.
        System.clearProperty("standin.camera.sdcard.bytes");
    }

    @Test
    public void theSdCardShowsItsSpaceAndFormatEmptiesIt() throws Exception {
        DeviceSettingsActivity settings = SettingsScreens.open(StandInPhone.CAMERA_WIFI, DeviceSettingsActivity.class).get();
        File card = StandInCamera.get().sdCard;
        // A 3 MiB file (3 * 1024 * 1024 bytes) under DCIM gives the card used space, so the used
        // text cannot read 0.00KB.
        new File(card, "DCIM").mkdirs();
        try (RandomAccessFile clip = new RandomAccessFile(new File(card, "DCIM/clip.mp4"), "rw")) {
            clip.setLength(3 * 1024 * 1024);
        }
        // The settings read must finish before the storage row is tapped.
        assertTrue(waitFor(() -> loaded()));
        click(settings, R.id.device_storage_layout);
        DeviceStorageSettingActivity storage = next(settings, DeviceStorageSettingActivity.class).get();
        assertTrue(waitFor(() -> text(storage, R.id.total_size_text).equals("32.00GB")
                && !text(storage, R.id.used_size_text).equals("0.00KB")));

        // Format asks first and confirm accepts. The wait then needs another question open and the
        // used text back at 0.00KB.
        click(storage, R.id.format_btn);
        confirm();
        assertTrue(waitFor(() -> SettingsScreens.asked() && text(storage, R.id.used_size_text).equals("0.00KB")));
        // The card folder must be empty, DCIM included.
        assertEquals(0, card.list().length);

        // the card taken out: the screen tells so after OK, and the format button refuses
        System.setProperty("standin.camera.sdcard.bytes", "0");
        // The property was set to "0" before this OK, so the state text that follows must become
        // the no-card string.
        confirm();
        String noCard = storage.getString(R.string.sdcard_state_no_card);
        assertTrue(waitFor(() -> text(storage, R.id.sd_card_state_text).equals(noCard)));
        click(storage, R.id.format_btn);
        // The refusal shows as the latest toast, with the same no-card text.
        assertEquals(noCard, ShadowToast.getTextOfLatestToast());
    }
}
