/*
 * Deletes the only listed camera through edit mode and its confirm dialog, then reads the app's
 * LocalDevice.db directly: the LocalDevice table must be empty, and DeletedDevice must hold the
 * camera's SSID.
 */
package com.aldavio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.aldavio.activity.publicact.MainActivity;
import com.belvilor.app.R;
import com.belvilor.phone.Phone;
import com.minovex.lib.StandInPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {

    @Test
    public void deleteInEditModeDropsTheCameraAndRemembersIt() {
        MainActivity main = Phone.startApp(StandInPhone.CAMERA_WIFI);
        DeviceListFragment list = Phone.deviceList(main);
        assertTrue(Phone.waitFor(() -> list.device_list_layout.getCount() == 1));

        // Edit mode shows a delete button on each row.
        main.findViewById(R.id.edit_btn).performClick();
        View delete = Phone.row(list, 0).findViewById(R.id.delete_device_btn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // btn_pos confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();

        assertTrue(Phone.waitFor(() -> list.device_list_layout.getCount() == 0));
        // Opens, by name, the same database file the app writes.
        SQLiteDatabase db = main.openOrCreateDatabase("LocalDevice.db", 0, null);
        assertEquals(0, count(db, "LocalDevice"));
        try (Cursor deleted = db.rawQuery("select SSID from DeletedDevice", null)) {
            assertTrue(deleted.moveToFirst());
            assertEquals(StandInPhone.CAMERA_WIFI, deleted.getString(0));
        }
    }

    /**
     * Counts the rows in table; the cursor closes when the block ends, whether or not the query
     * succeeds.
     */
    private static int count(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
