/*
 * Builds the folder, file and thumbnail names for media saved from a device and scans the saved
 * media back. Saved media are laid out as Media/<yyyyMMdd>/<ssid>/ under external storage. File
 * names follow <date>_<ssid>_<type>_<rest>, so both scanning methods can find a device's files by
 * folder name or by the type segment. Thumbnails sit flat in one folder and are named by an MD5
 * hex of the media name, or of the SSID plus the name. The single instance creates all three
 * folders when it is first requested.
 */
package com.aldavio.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.aldavio.bean.LocalMediaBean;
import com.aldavio.bean.MediaInfoDateTime;
import com.aldavio.bean.VideoMedia;
import com.aldavio.utils.utils.FileUtils;
import com.aldavio.utils.utils.NetworkUtils;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LocalFileManager {
    /**
     * These one-letter codes become the type segment between underscores in saved file names; the
     * name-filtering overload of getLocalFilesBySSID matches on that segment.
     */
    public static final String MEDIA_TYPE_EXCITING_IMAGE = "i";
    public static final String MEDIA_TYPE_EXCITING_RECORD = "e";
    public static final String MEDIA_TYPE_SLOW_RECORD = "s";
    public static final String MEDIA_TYPE_LOOPER_RECORD = "t";
    public static final String MEDIA_TYPE_ALARM_RECORD = "a";

    /**
     * A mediaType equal to this value is named with the looper-record code, and any other value
     * with the alarm code.
     */
    private int MEDIA_TYPE_TIMER = 0;

    private static LocalFileManager instance = null;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    private String devicePath;

    private String thumbnailsPath;

    private String mediasPath;

    private static final String DELETEFILE = "delete_file";

    public String getDevicePath() {
        return devicePath;
    }

    public String getMediasPath() {
        return mediasPath;
    }

    public String getThumbnailsPath() {
        return thumbnailsPath;
    }

    private LocalFileManager() {
        this.devicePath = Environment.getExternalStorageDirectory().getPath() + "/PlusCam/DeviceBean/";
        FileUtils.mkdirs(devicePath);

        this.thumbnailsPath = Environment.getExternalStorageDirectory().getPath() + "/PlusCam/Thumbnails/";
        FileUtils.mkdirs(thumbnailsPath);

        this.mediasPath = Environment.getExternalStorageDirectory().getPath() + "/PlusCam/Media/";
        FileUtils.mkdirs(mediasPath);

        dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        timeFormat = new SimpleDateFormat("HHmmss", Locale.CHINA);

    }

    public static LocalFileManager getInstance() {
        if (LocalFileManager.instance == null) {
            synchronized (LocalFileManager.class) {
                if (LocalFileManager.instance == null) {
                    LocalFileManager.instance = new LocalFileManager();
                }
            }
        }
        return LocalFileManager.instance;
    }

    public String getFilePathByDeviceId(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        long time = System.currentTimeMillis();
        StringBuilder filePath = new StringBuilder();
        filePath.append(this.mediasPath);
        // Uses the current date, not the media's date, so each day's saves go in a new folder. The
        // folder is created before the path ends with a slash and is returned.
        filePath.append(this.dateFormat.format(time));
        filePath.append("/");
        filePath.append(ssid);
        filePath.append("/");

        FileUtils.mkdirs(filePath.toString());
        return filePath.toString();
    }

    /**
     * 根据类型生成保存文件的名字
     *
     * @param ssid
     * @param type
     * @return
     */
    public String createSaveFileName(String ssid, String type) {
        // Gives a name like <yyyyMMdd>_<ssid>_e_<HHmmss>.mp4 for type "e". Both parts come from
        // the same timestamp, so two calls within the same second give the same name.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(ssid)) {
            return null;
        }

        long time = System.currentTimeMillis();
        StringBuilder fileName = new StringBuilder();
        fileName.append(this.dateFormat.format(time));
        fileName.append("_");
        fileName.append(ssid);
        fileName.append("_");
        fileName.append(type);
        fileName.append("_");
        fileName.append(this.timeFormat.format(time));
        // Any type ending in the image code gets .png, and every other type gets .mp4;
        // getLocalFilesBySSID later treats the .png suffix as the sign of a picture.
        if (type.endsWith(MEDIA_TYPE_EXCITING_IMAGE))
            fileName.append(".png");
        else {
            fileName.append(".mp4");
        }
        ESLog.e("--------- createSaceFileName = " + fileName);
        return fileName.toString();
    }

    public String createSaveThumbnails(String mediaName) {
        if (!TextUtils.isEmpty(mediaName))
            return this.thumbnailsPath + getMd5(mediaName);
        return null;

    }

    /**
     * 根据当前所处网络SSID和文件名生成缩略图路径
     *
     * @param mediaFileName 文件名字
     * @return 本地文件路径
     */
    public String createTimerRecordThumbnails(String mediaFileName) {
        // Returns null when no current SSID is found. Including the SSID in the hash keeps equal
        // file names from different devices apart.
        String ssid = NetworkUtils.getCurrentSSID();
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        String key = ssid + "_" + mediaFileName;
        String md5Name = getMd5(key);
        return this.thumbnailsPath + md5Name;
    }

    private String getMd5(String plainText) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] digest = messageDigest.digest(plainText.getBytes());
        StringBuilder hexString = new StringBuilder(40);
        for (byte b : digest) {
            int v = b & 0xFF;
            // Values below 16 print as a single hex digit, so a 0 is added in front: 0x0a gives
            // "0a". Each byte then yields two characters, for a 32-character result.
            if (v >> 4 == 0) {
                hexString.append("0");
                hexString.append(Integer.toHexString(v));
            } else {
                hexString.append(Integer.toHexString(v));
            }
        }
        return hexString.toString();
    }

    /**
     * @param ssid ssid
     * @return 本地相应文件夹中的所有文件
     */
    public ArrayList<LocalMediaBean> getLocalFilesBySSID(String ssid) {
        ESLog.e(" ----  getLocalFilesBySSID : " + ssid);
        ArrayList<LocalMediaBean> set = new ArrayList<>();
        if (TextUtils.isEmpty(ssid)) {
            return set;
        }

        File fMedias = new File(mediasPath);
        File[] arrayTime = fMedias.listFiles();
        if (arrayTime == null) {
            return set;
        }

        // Searches every date folder for a subfolder named after the SSID. The result comes in
        // listing order, and one device's files are spread across as many dates as it was saved
        // on.
        for (File lFile : arrayTime) {
            if (lFile.isDirectory()) {
                File[] arraySSID = lFile.listFiles();
                for (File lSSIDPath : arraySSID) {
                    if (lSSIDPath.getName().equals(ssid)) {
                        if (lSSIDPath.isDirectory()) {
                            for (String str : lSSIDPath.list()) {
                                String lPath = lSSIDPath.getAbsolutePath();
                                // A file ending in .png is tagged 19 and anything else 20;
                                // LocalMediaAdapter shows type 19 as an image and the rest through
                                // Glide.
                                int type = 20;
                                if (str.endsWith(".png")) {
                                    type = 19;
                                }
                                LocalMediaBean lMediaBean = new LocalMediaBean(lPath + "/" + str, str, type);
                                ESLog.e("--------- lPath = " + lPath);
                                set.add(lMediaBean);
                            }
                        }
                    }
                }
            }

        }
        ESLog.e("===============  size =  " + set.size());
        return set;

    }

    public Set<String> getLocalFilesBySSID(String ssid, String mediaType) {
        Set<String> set = new HashSet<>();
        if (TextUtils.isEmpty(ssid)) {
            return set;
        }

        File fMedias = new File(mediasPath);
        File[] arrayTime = fMedias.listFiles();
        if (arrayTime == null) {
            return set;
        }

        for (File lFile : arrayTime) {
            if (lFile.isDirectory()) {
                File[] arraySSID = lFile.listFiles();
                for (File lSSIDPath : arraySSID) {
                    if (lSSIDPath.getName().equals(ssid)) {
                        if (lSSIDPath.isDirectory()) {
                            for (String str : lSSIDPath.list()) {
                                // Keeps only names whose type segment matches, such as "_t_" for
                                // looper records. Index 0 is rejected, but a saved name always
                                // starts with the date. Returns bare names, so the same name found
                                // under two dates counts once.
                                int typeIndex = str.indexOf("_" + mediaType + "_");
                                if (typeIndex > 0) {
                                    set.add(str);
                                }
                            }
                        }
                    }
                }
            }
        }

        return set;
    }

    /**
     * 根据 SSID 上传文件的时间 mediaType 录制类型 文件名称
     * @param ssid
     * @param dateTime
     * @param mediaType
     * @param name
     * @return
     */
    public String getMediaDownLoadFileName(String ssid, MediaInfoDateTime dateTime, int mediaType, String name) {
        // Uses the date stored with the recording, for example <date>_<ssid>_t_<name>.mp4 when
        // mediaType is 0.
        String date = dateTime.getDate();
        String type = MEDIA_TYPE_ALARM_RECORD;
        if (mediaType == MEDIA_TYPE_TIMER) {
            type = MEDIA_TYPE_LOOPER_RECORD;
        }
        return String.format(Locale.getDefault(), "%s_%s_%s_%s.mp4", date, ssid, type, name);
    }


    /**
     * 根据 SSID  上传文件的时间 mediaType 录制类型 文件名称
     * @param ssid
     * @param mediaBean
     * @return
     */
    public String getMediaDownLoadFileName(String ssid, VideoMedia mediaBean) {
        return getMediaDownLoadFileName(ssid, mediaBean.infoDateTime, mediaBean.getType(), mediaBean.getName());
    }
    /**
     * 根据 SSID  上传文件的时间 mediaType 录制类型
     * @param ssid
     * @param mediaBean
     * @return path
     */
    public String getMediaDownLoadPath(String ssid, VideoMedia mediaBean) {
        return getMediaDownLoadPath(ssid, mediaBean.infoDateTime, mediaBean.getType(), mediaBean.getName());
    }
    /**
     * 根据 SSID  上传文件的时间 mediaType 录制类型
     * @param ssid
     * @param dateTime
     * @param mediaType
     * @param localName
     * @return
     */
    public String getMediaDownLoadPath(String ssid, MediaInfoDateTime dateTime, int mediaType, String localName) {
        // The folder comes from today's date, while the name carries the recording's date. Calling
        // this also creates today's folder for the SSID.
        String name = getMediaDownLoadFileName(ssid, dateTime, mediaType, localName);
        return getFilePathByDeviceId(ssid) + name;
    }


}
