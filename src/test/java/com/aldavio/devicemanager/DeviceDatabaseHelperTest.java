/*
 * Checks that DeviceDatabaseHelper's move from schema version 1 to 2 keeps existing LocalDevice
 * rows and gives them customID 0.
 */
package com.aldavio.devicemanager;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceDatabaseHelperTest {

    @Test
    public void upgradeFromVersionOneKeepsRowsWithCustomIdZero() {
        // Opening at version 1 creates the database. The table is then replaced with the version 1
        // layout, which has no customID column, so the upgrade starts from that shape.
        SQLiteDatabase v1 = new DeviceDatabaseHelper(RuntimeEnvironment.getApplication(), "up.db", null, 1)
                .getWritableDatabase();
        v1.execSQL("drop table LocalDevice");
        v1.execSQL("create table LocalDevice (id integer primary key autoincrement, DID text, WiFi text,"
                + " SSID text, Type integer, IP text, Password text, Nick text)");
        ContentValues row = new ContentValues();
        row.put("SSID", "CubeCam_ABC123");
        row.put("Nick", "car");
        // One row with only SSID and Nick set.
        v1.insert("LocalDevice", null, row);
        // Closing first lets the version 2 helper find version 1 on disk and run its upgrade.
        v1.close();

        // Selecting customID fails if the upgrade did not add the column.
        Cursor c = new DeviceDatabaseHelper(RuntimeEnvironment.getApplication(), "up.db", null, 2)
                .getReadableDatabase().rawQuery("select SSID, Nick, customID from LocalDevice", null);
        c.moveToFirst();
        assertEquals("CubeCam_ABC123", c.getString(0));
        assertEquals("car", c.getString(1));
        assertEquals(0, c.getInt(2));
        c.close();
    }
}
