/*
 * Tracks firmware versions per customer and device in a preferences file, and downloads update
 * files into a per-device folder. Server and device versions are saved under keys built from
 * customID and deviceType, with the device id appended for type 800. downloadFromURL first asks
 * the server for the length, then streams the body into a temp file while reporting progress to
 * the one registered callback. If the size matches or is unknown, the file moves into the device
 * folder, named after the saved server version. The local version is the folder entry that sorts
 * last, so putServerVersion must run before a download for the file to get the right name.
 */
package com.aldavio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.aldavio.utils.utils.CloudUtils;
import com.aldavio.utils.utils.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

public class OnlineUpdate {

    private static final String VERSION_INFO = "versions";
    /**
     * Only one callback is kept; setting a new one replaces the previous, and null stops progress
     * reports.
     */
    private OnDownloadCallback callback;
    private static OnlineUpdate instance;

    private OnlineUpdate() {
    }

    public static OnlineUpdate getInstance() {
        if (instance == null) {
            synchronized (OnlineUpdate.class) {
                if (instance == null) {
                    instance = new OnlineUpdate();
                }
            }
        }
        return instance;
    }

    /**
     * 保存服务器版本
     *
     * @param context
     * @param customID
     * @param deviceType
     * @param serverVersion
     * @param deviceId
     */
    public static void putServerVersion(Context context,
                                        int customID, int deviceType, String serverVersion, String deviceId) {
        // Key example: customID 3, deviceType 800 and deviceId "A1" give "serverVersion-3-800-A1";
        // other types omit the id, e.g. "serverVersion-3-700".
        String key = "serverVersion" + "-" + customID + "-" + deviceType;
        if (deviceType == 800) {
            key = key + "-" + deviceId;
        }
        SharedPreferences preferences = context.getSharedPreferences(VERSION_INFO,
                Context.MODE_PRIVATE);
        preferences.edit().putString(key, serverVersion).apply();
    }

    private String getServerPreferenceVersion(Context context,
                                              int customID, int deviceType, String deviceId) {
        String key = "serverVersion" + "-" + customID + "-" + deviceType;
        if (deviceType == 800) {
            key = key + "-" + deviceId;
        }
        SharedPreferences preferences = context.getSharedPreferences(VERSION_INFO,
                Context.MODE_PRIVATE);
        // "0000" is returned when no server version was saved, and reNameFile then uses it as the
        // file name.
        return preferences.getString(key, "0000");

    }

    /**
     * 保存本地版本
     *
     * @param context
     * @param customID
     * @param deviceType
     * @param deviceVersion
     * @param deviceId
     */
    public static void putDeviceVersion(Context context, int customID, int deviceType,
                                        String deviceVersion, String deviceId) {
        String key = "deviceVersion" + "-" + customID + "-" + deviceType;
        if (deviceType == 800) {
            key = key + "-" + deviceId;
        }

        // A leading V is dropped, so "V1.2" and "1.2" are stored the same way.
        if (deviceVersion.startsWith("V")) {
            deviceVersion = deviceVersion.substring(1);
        }
        SharedPreferences preferences = context.getSharedPreferences(VERSION_INFO,
                Context.MODE_PRIVATE);
        String oldVer = preferences.getString(key, "");
        // Writes only when nothing is stored yet or CloudUtils.isOlderVersion returns true for the
        // stored and the new version; otherwise the stored value stays.
        if (oldVer.equals("") || CloudUtils.isOlderVersion(oldVer, deviceVersion)) {
            preferences.edit().putString(key, deviceVersion).apply();
        }
    }

    public static String getDeviceVersion(Context context, int customID,
                                          int deviceType, String deviceId) {
        String key = "deviceVersion" + "-" + customID + "-" + deviceType;
        if (deviceType == 800) {
            key = key + "-" + deviceId;
        }
        SharedPreferences preferences = context.getSharedPreferences(VERSION_INFO,
                Context.MODE_PRIVATE);
        // An empty string means no device version was saved under this key.
        return preferences.getString(key, "");
    }

    public void setOnDownloadCallback(OnDownloadCallback callback) {
        this.callback = callback;
    }

    public void downloadFromURL(final Context context,
                                final int customID, String downLoadUrl, final int deviceType,
                                final String deviceId) {
        ESLog.e("downloadFromURL %s", downLoadUrl);
        // A separate request fetches the content length first; -1 means the length is unknown.
        final int length = getLength(downLoadUrl);
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new URL(downLoadUrl).openConnection()
                    .getInputStream();

            // Every download uses the same temp path under external storage, and any earlier temp
            // file is deleted before writing.
            String path = Environment.getExternalStorageDirectory()
                    .getPath() + "/temp/";
            FileUtils.mkdirs(path);
            final String fileName = path + "temp";
            FileUtils.delete(fileName);

            byte[] buffer = new byte[10240];
            int offset;
            int finished = 0;
            output = new FileOutputStream(fileName);
            while ((offset = input.read(buffer)) != -1) {
                output.write(buffer, 0, offset);
                // Progress is reported after each chunk of up to 10240 bytes, on the calling
                // thread, with the total from getLength, which may be -1.
                finished += offset;
                ESLog.e("------------ finished  = " + finished);
                if (callback != null) {
                    callback.onDownload(length, finished);
                }

            }
            ESLog.e("------------ download-finish");
            output.close();
            input.close();
            // The file is moved only when the length was unknown or every expected byte arrived; a
            // short download leaves it in the temp folder.
            if (length < 0 || finished == length) {
                reNameFile(context, customID, fileName, deviceType, deviceId);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeQuietly skips null and only logs close errors, so both the normal and the
            // exception path end with the streams closed.
            closeQuietly(output);
            closeQuietly(input);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reNameFile(Context context,
                           int customID, String fileName, int deviceType, String deviceId) {
        // Deletes and recreates the device folder so the moved file becomes its only entry, named
        // after the saved server version.
        String dir = getLocalDeviceDirectory(customID, deviceType, deviceId);
        FileUtils.delete(dir);
        FileUtils.mkdirs(dir);
        FileUtils.renameTo(fileName, dir + getServerPreferenceVersion(context,
                customID, deviceType, deviceId));
    }

    private int getLength(String downLoadUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(downLoadUrl);
            connection = (HttpURLConnection) url
                    .openConnection();
            // Requesting identity encoding keeps the reported length equal to the bytes later
            // read, since a compressed response would report a different size.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(3000);
            // Any status other than 200, or any exception, yields -1, which downloadFromURL treats
            // as an unknown length.
            if (connection.getResponseCode() == 200) {
                return connection.getContentLength();
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    public String getLocalVersion(int customID,
                                  int deviceType, String deviceId) {
        String version = getLocalDeviceUpdateName(customID, deviceType,
                deviceId);
        // 为版本添加 "V"
        if (deviceType == 700 || deviceType == 701) {
            version = "V" + version;
        }
        return version;
    }

    public String getLocalDeviceUpdatePath(int customID,
                                           int deviceType, String deviceId) {
        return getLocalDeviceDirectory(customID, deviceType, deviceId)
                + getLocalDeviceUpdateName(customID, deviceType, deviceId);
    }

    private String getLocalDeviceUpdateName(int customID,
                                            int deviceType, String deviceId) {
        String dir = getLocalDeviceDirectory(customID, deviceType, deviceId);
        File destfile = new File(dir);
        // A missing folder and an empty folder both report "0000".
        if (!destfile.exists()) {
            return "0000";
        }

        String[] list = destfile.list();
        if (list.length == 0) {
            return "0000";
        }

        // Names are sorted in descending string order and the first is taken, e.g. ["0102",
        // "0205"] gives "0205".
        Arrays.sort(list, (o1, o2) -> o2.compareTo(o1));
        return list[0];
    }

    public static String getLocalDeviceDirectory(int customID,
                                                 int deviceType, String deviceId) {
        // Type 800 folders are keyed by device id, others by type name, e.g. customID 5 and type
        // 700 give <devicePath>DeviceUpdate/5/ERD402/.
        if (deviceType == 800) {
            return String.format(Locale.getDefault(),
                    "%sDeviceUpdate/%d/%s/",
                    LocalFileManager.getInstance().getDevicePath(),
                    customID, deviceId);
        }
        return String.format(Locale.getDefault(),
                "%sDeviceUpdate/%d/%s/",
                LocalFileManager.getInstance().getDevicePath(),
                customID, getDeviceTypeName(deviceType));
    }

    private static String getDeviceTypeName(int deviceType) {
        if (deviceType == 700) {
            return "ERD402";
        } else if (deviceType == 701) {
            return "ERD403";
        } else if (deviceType == 800) {
            return "ERD510";
        }

        if (deviceType == 102) {
            return "Data";
        }
        // Unlisted types get an empty name, so their folder path ends in a doubled slash.
        return "";
    }

    /**
     * Receives the expected length, possibly -1, and the number of bytes written so far.
     */
    public interface OnDownloadCallback {
        void onDownload(int length, int finished);
    }
}
