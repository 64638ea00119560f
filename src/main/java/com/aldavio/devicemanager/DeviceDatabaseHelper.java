/*
 * Creates and migrates the SQLite schema for saved devices: a LocalDevice table holding connection
 * details per device and a DeletedDevice table holding only SSIDs. A fresh database gets both
 * tables and sets createFlag. Upgrading from version 1 rebuilds LocalDevice with the current
 * column set, copies the old rows across and fills customID with 0.
 */
package com.aldavio.devicemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set only in onCreate, so it is true only when this helper instance created the database
     * file.
     */
    public boolean createFlag = false;
    /**
     * Neither table marks SSID unique, so several rows can share one SSID.
     */
    public static final String CREATE_DEVICE = "create table LocalDevice ("
            + "id integer primary key autoincrement, " + "DID text, "+"WiFi text, "
            + "SSID text, " + "Type integer, " + "IP text, " + "Password text, "+
            "customID integer, "+"Nick text)";

    public static final String CREATE_DELETED = "create table DeletedDevice ("
            + "SSID text)";

    private Context mContext;

    public DeviceDatabaseHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DEVICE);
        db.execSQL(CREATE_DELETED);
        createFlag = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 is migrated; from any other old version, onUpgrade changes nothing.
        if(oldVersion ==1){
            // Rename first so CREATE_DEVICE can recreate the name. The insert lists columns by
            // name, so the column order in the new table does not matter.
            db.execSQL("ALTER TABLE LocalDevice RENAME TO LocalDevice_temp");
            db.execSQL(CREATE_DEVICE);
            db.execSQL("insert into LocalDevice(" +
                    "id, " +
                    "DID, " +
                    "WiFi, " +
                    "SSID," +
                    "Type," +
                    "IP," +
                    "Password," +
                    "Nick," +
                    "customID) select " +
                    "id, "+
                    "DID, " +
                    "WiFi, " +
                    "SSID," +
                    "Type," +
                    "IP," +
                    "Password," +
                    "Nick, "+
                    "'0' from LocalDevice_temp"
            );
            // Dropped only after the copy has run, because the old rows exist only in the
            // temporary table until then.
            db.execSQL("DROP TABLE LocalDevice_temp");
        }
    }
}
