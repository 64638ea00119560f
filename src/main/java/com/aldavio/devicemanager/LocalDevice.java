/*
 * Reads and writes the saved device list in SQLite through one lazily created helper. Updates and
 * deletes in LocalDevice match rows by SSID. Deleting a device also records its SSID in
 * DeletedDevice, which deviceExitInDeletedDeviceList can query and removeDeviceFromDeletedList can
 * clear. getAllLocalDevice returns each row as a map keyed by column name.
 */
package com.aldavio.devicemanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldavio.utils.ESLog;
import com.aldavio.utils.utils.ApplicationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static access to the LocalDevice and DeletedDevice tables. All calls share one helper.
 */
public class LocalDevice {
    /**
     * Each row becomes a HashMap with every column; Type and customID are stored as Integers, and
     * an empty table gives an empty list.
     */
    static List getAllLocalDevice() {
        SQLiteDatabase db = getDeviceDatabaseHelper().getWritableDatabase();
        Cursor cursor = db.query("LocalDevice", null, null, null, null, null, null);
        List deviceList = new ArrayList<>();
        // moveToFirst guards the empty case, and the loop then positions the cursor explicitly on
        // each row.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String did = cursor.getString(cursor.getColumnIndex("DID"));
                String wifi = cursor.getString(cursor.getColumnIndex("WiFi"));
                String ssid = cursor.getString(cursor.getColumnIndex("SSID"));
                int type = cursor.getInt(cursor.getColumnIndex("Type"));
                int customID = cursor.getInt(cursor.getColumnIndex("customID"));
                String ip = cursor.getString(cursor.getColumnIndex("IP"));
                String password = cursor.getString(cursor.getColumnIndex("Password"));
                String nick = cursor.getString(cursor.getColumnIndex("Nick"));
                HashMap data = new HashMap();
                data.put("DID", did);
                data.put("WiFi", wifi);
                data.put("SSID", ssid);
                data.put("Type", type);
                data.put("IP", ip);
                data.put("customID",customID);
                data.put("Password",password);
                data.put("Nick", nick);
                deviceList.add(data);
            }

        }

        cursor.close();
        return deviceList;
    }

    /**
     * With an SSID, only dashes are removed from the DID. Without one, the DID with dashes removed
     * serves as both SSID and DID, and if both are missing nothing is inserted. There is no
     * duplicate check, so repeated calls add repeated rows.
     */
    static void addDeviceToListWithSSID(String ssid, int type, String ip, String did , String password, String wifi){
        if (ssid != null && ssid.length() > 0) {
            if (did != null && did.length() >=0) {
               did = did.replace("-","");
            }
        } else {
            // 没有SSID时用DID代替
            if (did != null && did.length()>0) {
                ssid = did.replace("-","");
                did = ssid;
            } else {
                return;
            }
        }

        SQLiteDatabase db = getDeviceDatabaseHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("DID", did);
        values.put("WiFi", wifi);
        values.put("SSID", ssid);
        values.put("Type", type);
        values.put("IP", ip);
        values.put("Password", password);
        // New rows start with customID 65535 and an empty nick.
        values.put("customID",65535);
        values.put("Nick","");
        ESLog.e("-------------  insert  :  " + ssid);
        db.insert("LocalDevice", null, values);   // 插入数据
    }

    /**
     * Only non-null arguments and a non-zero type are written, so null or 0 means "keep the
     * current value". Every row whose SSID matches is updated.
     */
    static void updateDeviceToListWithSSID(String ssid, int type, String ip, String did, String password, String wifi, String nick) {
        SQLiteDatabase db = getDeviceDatabaseHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        if (did != null) {
            values.put("DID", did);
        }

        if (wifi != null) {
            values.put("WiFi", wifi);
        }

        if (type != 0) {
            values.put("Type", type);
        }

        if (ip != null) {
            values.put("IP", ip);
        }

        if (password != null) {
            values.put("Password", password);
        }

        if (nick != null) {
            values.put("Nick", nick);
        }
        db.update("LocalDevice", values, "SSID = ?", new String[]{ssid + ""});

    }

    static void updateDeviceCustomIDWithSSID(String ssid, int customid) {
        SQLiteDatabase db = getDeviceDatabaseHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        // A negative ID leaves values empty, and the size check below then skips the update
        // entirely.
        if (customid >= 0) {
            values.put("customID", customid);
        }

        ESLog.e("updateDeviceCustomIDWithSSID  :  " + ssid + "    ----    " + customid);
        if (values.size() != 0) {
            db.update("LocalDevice", values, "SSID = ?", new String[]{ssid});
        }
    }

    static void deleteDeviceWithDeviceName(String ssid) {
        SQLiteDatabase db = getDeviceDatabaseHelper().getWritableDatabase();
        // The row delete and the DeletedDevice insert are separate statements. The SSID is
        // recorded even if no row matched, and repeated deletes record it repeatedly.
        db.delete("LocalDevice", "SSID = ?", new String[]{ssid});

        ContentValues values = new ContentValues();
         values.put("SSID",ssid);
         db.insert("DeletedDevice", null, values);   // 插入数据

    }

    public static void removeDeviceFromDeletedList(String ssid) {
        SQLiteDatabase db = getDeviceDatabaseHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from DeletedDevice where SSID = ? ", new String[]{ssid});
        // The delete runs only when a match exists, and it removes every DeletedDevice row with
        // that SSID.
        if (cursor.moveToNext()) {
            // 游标移动到了下一行，说明查询有结果
            db.delete("DeletedDevice", "SSID = ?", new String[]{ssid});
        }
        cursor.close();
    }

    static boolean deviceExitInDeletedDeviceList(String ssid) {
        SQLiteDatabase db = getDeviceDatabaseHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from DeletedDevice where SSID = ? ", new String[]{ssid});
        // The loop body returns on the first row, so it runs at most once.
        while (cursor.moveToNext()) {
            // 游标移动到了下一行，说明查询有结果
            cursor.close();
            return true;
        }

        // 查询结果没有行
        cursor.close();
        return false;
    }


    private static DeviceDatabaseHelper sDeviceDatabaseHelper;

    /**
     * Synchronized so concurrent first calls build only one helper. Version 2 makes a database
     * still at version 1 go through onUpgrade.
     */
    private static synchronized DeviceDatabaseHelper getDeviceDatabaseHelper() {
        if (sDeviceDatabaseHelper == null) {
            sDeviceDatabaseHelper = new DeviceDatabaseHelper(ApplicationContext.getApplicationContext(), "LocalDevice.db", null, 2);
        }
        return sDeviceDatabaseHelper;
    }

}
