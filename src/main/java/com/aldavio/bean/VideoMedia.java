/*
 * Parses one media-list record from a byte buffer into a video or photo entry. The fixed layout is
 * a 4-byte type, a 32-byte name, a 128-byte path, 8 bytes of date-time, then the frame count at
 * offset 172, the frame rate at 176 and the total size at 180. The constructor derives a display
 * date and start time from the name, a whole-second length, and a local thumbnail path. Later
 * calls format the duration and size as strings and check the local download listing for this
 * entry.
 */
package com.aldavio.bean;

import android.content.Context;
import android.text.TextUtils;

import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexApUtil;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.utils.LocalFileManager;
import com.aldavio.utils.utils.NetworkUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

public class VideoMedia implements Serializable {
    public int type; //0 ：视频  1：照片
    public String path;//服务器上路径 SD卡
    public MediaInfoDateTime infoDateTime;//文件的时间信息
    public String name;//服务器上名字
    public int count;//视频和照片的帧数 字节
    public int Fps;//视频帧率

    public String date;	//时间字符串
    public String startTime;
    /**
     * Whole seconds from count / Fps; it stays at its default 0 when Fps is 0.
     */
    public int len;
    /**
     * Set once in the constructor from the device path; isThumbnailDownload only tests that a file
     * exists there.
     */
    private String thumbnailPath;
    private boolean isSeleted = false;
    private int mediaCount;
    private int mediaFPS;
    private double mediaTotalSize;

    public VideoMedia(byte[] data, Context context) {
        type = MinovexIpcUtil.bytesToInt(data,0);
        name = MinovexIpcUtil.getStringFromBytes(MinovexIpcUtil.subByte(data,4,32));

        path = MinovexIpcUtil.getStringFromBytes(MinovexIpcUtil.subByte(data,4+32,128));
        // The 8 date-time bytes start at 164, which is 4 + 32 + 128.
        infoDateTime = new MediaInfoDateTime(MinovexIpcUtil.subByte(data, 4+32+128, 8));

        // Fps is at 176 and count at 172, read here in reverse order of the layout.
        Fps = MinovexIpcUtil.bytesToInt(data, 4+32 + 128+8 + 4);
        count = MinovexIpcUtil.bytesToInt(data, 4+32 + 128 +8);
        ESLog.e(" VideoMedia  type = " + type +"  infoDateTime = " + infoDateTime.getDate() + " " + infoDateTime.getTime()+
                    "    name = " + name  + "    path = " +path +"    count = " + count);
        // Both display strings come from the file name alone, so an unusual name yields an unusual
        // start time or date.
        startTime = getStartTime(name, NetworkUtils.getCurrentSSID());
        date = getDateString(name);


        try {
            // Integer division, so 900 frames at 30 fps gives 30 and 905 frames also gives 30. A
            // zero Fps throws ArithmeticException, which is caught so construction still finishes.
            this.len = count/Fps;
        }catch (ArithmeticException e){
            e.printStackTrace();
            ESLog.e("帧率获取为0");
        }

        thumbnailPath = LocalFileManager.getInstance().createTimerRecordThumbnails(this.getPath());

        // These read the same offsets as count and Fps, plus the size at 180, through MinovexApUtil.
        mediaCount = MinovexApUtil.bytesToInt(data, 4+32 + 128 +8);
        mediaFPS = MinovexApUtil.bytesToInt(data, 4+32 + 128 + 8 + 4);
        // The 4-byte size at 180 is kept as a double for the MB arithmetic in getMediaTotalSize.
        mediaTotalSize = (double)MinovexApUtil.bytesToInt(data, 4+32 + 128 + 8 +4 + 4);

    }

    /**
     * True only when a path was produced and a file exists at it; nothing is fetched here.
     */
    public boolean isThumbnailDownload() {
        if (!TextUtils.isEmpty(thumbnailPath) && new File(thumbnailPath).exists()) {

            return true;
        }

        return false;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public void setSeleted(boolean seleted) {
        isSeleted = seleted;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    private String getStartTime(String fileName, String ssid) {
        // Separators are removed first so the name is a run of digits, and characters 8 to 13
        // become hh:mm:ss. For example, "12345678_901234" becomes "12345678901234", which gives
        // "90:12:34".
        fileName = fileName.replace("_", "").replace("-", "");

        // A name shorter than 14 characters after stripping is returned whole, without its
        // separators.
        if (fileName.length() < 14) {
            return fileName;
        }
        return fileName.substring(8, 10) + ":" + fileName.substring(10, 12) + ":" + fileName.substring(12, 14);
    }

    public String getMediaTime() {
        String mediaTime = getMediaTime(mediaCount, mediaFPS);


        return mediaTime;
    }

    private String getMediaTime(double count, double fps) {
        // A non-positive rate gives a fixed placeholder: "05:00" for type 0 and "01:00" for type
        // 1.
        if (fps <= 0 && type == 0) {
            return "05:00";
        } else if (fps<=0 && type == 1) {
            return "01:00";
        }

        // Rounded to whole seconds, then split. For example, 5430 frames at 30 fps gives 181 s,
        // shown as "03:01". Minutes are not capped, so 3700 s prints "61:40".
        int second = (int)Math.round(count/fps);
        int minute = second / 60;
        second = second % 60;

        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    private String getDateString(String name) {
        // The length test runs on the raw name before separators are stripped; an empty name or
        // one of 10 characters or fewer gives "1970".
        if (TextUtils.isEmpty(name) || name.length() <= 10) {
            return "1970";
        } else {
            name = name.replace("_", "").replace("-", "");
            // The first 8 characters after stripping become yyyy-MM-dd: "12345678..." gives
            // "1234-56-78".
            return name.substring(0, 4) + "-" + name.substring(4, 6) + "-" + name.substring(6, 8);

        }
    }

    public String getMediaTotalSize() {
        // Bytes are divided by 1024 twice and then rounded to two decimals. For example, 1572864
        // gives "1.5" and 5242880 gives "5.0"; the double is concatenated, so trailing zeros are
        // not padded.
        double mediaTotalSizeMB = mediaTotalSize / 1024; //转 KB

        mediaTotalSizeMB = mediaTotalSizeMB / 1024; //转 MB

        double mediaTotalSizeStr = Math.round(mediaTotalSizeMB * 100);
        mediaTotalSizeStr = mediaTotalSizeStr / 100;


        return mediaTotalSizeStr+ "";
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This uses the parameter, not the field: 0 picks the "t" listing and anything else picks "a",
     * both for the device the downloads are saved under.
     */
    public boolean isDownload(int type) {
        String imageOrVideo = "a";
        if (type == 0) {
            imageOrVideo = "t";
        }

        // The expected local file name for this entry under the current device name, looked up by
        // a plain membership test.
        String localFile = LocalFileManager.getInstance().getMediaDownLoadFileName(BaseActivity.deviceName, this);
        return LocalFileManager.getInstance().getLocalFilesBySSID(BaseActivity.deviceName, imageOrVideo).contains(localFile);
    }



}
