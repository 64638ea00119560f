/*
 * Describes one recording listed by the device and tracks its selection and download state. The
 * constructor decodes a fixed-layout byte record. getSizeText and getDurationText turn the raw
 * size and duration into display strings through changeSizeValue and changeTimeValue. The class is
 * Serializable but thumb is transient, so a deserialized copy has no thumbnail.
 */
package com.aldavio.bean;

import android.graphics.Bitmap;

import com.aldavio.utils.DateUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexIpcUtil;

import java.io.Serializable;
import java.text.DecimalFormat;

public class VideoInfoBean implements Serializable {
    public String filePath = "";//文件路径
    public String fileName = "";//文件名
    public String sizeText = "";
    public transient Bitmap thumb;//视频图标
    public int size;//文件大小
    public String duration = "0";//时长
    public int id;
    private boolean isChecked = false;
    /**
     * Holds one of the DOWNLOAD_STATE_ values below and starts at DOWNLOAD_STATE_DEFAULT.
     */
    public int downloadState = 0;
    public static final int DOWNLOAD_STATE_DEFAULT = 0;
    public static final int DOWNLOAD_STATE_DOWNLOADING = 1;
    public static final int DOWNLOAD_STATE_COMPLETE = 2;
    public static final int DOWNLOAD_STATE_PAUSE = 3;
    public int totalSize = 0; //下载时总大小
    public int mediaType;
    public MediaInfoDateTime infoDateTime;


    /**
     * Record layout: the name is at bytes 4 to 35, the path at 36 to 163 and the date-time at 164
     * to 171, and bytesToInt reads the raw duration at 172, the scale at 176 and the size at 180.
     * Duration in seconds = raw / scale, so 90000 / 1000 = 90, shown as "01:30". A scale of 0
     * throws the declared ArithmeticException.
     */
    public VideoInfoBean(byte[] data) throws ArithmeticException {
        this.fileName = MinovexIpcUtil.getStringFromBytes(MinovexIpcUtil.subByte(data, 4, 32));
        this.fileName = DateUtils.formatTime(this.fileName);
        this.filePath = MinovexIpcUtil.getStringFromBytes(MinovexIpcUtil.subByte(data, 36, 128));
        this.infoDateTime = new MediaInfoDateTime(MinovexIpcUtil.subByte(data, 164, 8));
        int scale=MinovexIpcUtil.bytesToInt(data, 176);
        int durationInt=MinovexIpcUtil.bytesToInt(data, 172)/scale;
        this.duration = changeTimeValue(durationInt);
        this.size =MinovexIpcUtil.bytesToInt(data, 180);
        // The thumbnail is loaded from filePath once, during construction.
        this.thumb = MinovexIpcUtil.getVideoThumbnail(this.filePath);
        this.downloadState = DOWNLOAD_STATE_DEFAULT;
        ESLog.i(this.toString());
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getSizeText() {
        // Recomputes sizeText on each call; until the first call sizeText stays "", and toString
        // shows it empty.
        this.sizeText = changeSizeValue(this.size);
        return this.sizeText;
    }

    public String getDurationText() {
        // A value that already contains ":" is returned as is; otherwise duration is read as
        // seconds, so the default "0" gives "00:00".
        String durationTimeStr = this.duration.contains(":") ? this.duration
                : changeTimeValue((int) Long.parseLong(this.duration));
        return durationTimeStr;
    }

    public String getName() {
        return this.fileName;
    }

    /**
     * 将秒数转化为分和秒
     *
     * @param time
     * @return
     */
    public String changeTimeValue(int time) {//秒
        // Minutes are not capped at 60 and there is no hour part: 3725 s is 62 min 5 s, shown as
        // "62:05". Each part below 10 gets a leading zero.
        int minute = time / 60;
        int second = time % 60;
        String showValueText = "";
        String showHourText = "";
        if (minute > 0) {
            if (minute < 10) {
                showHourText = "0" + String.valueOf(minute);
            } else {
                showHourText = String.valueOf(minute);
            }
        } else {
            showHourText = "00";
        }
        String showSecondsText = "";
        if (second > 0) {
            if (second < 10) {
                showSecondsText = "0" + String.valueOf(second);
            } else {
                showSecondsText = String.valueOf(second);
            }
        } else {
            showSecondsText = "00";
        }
        showValueText = showHourText + ":" + showSecondsText;
        return showValueText;
    }

    /**
     * 将文件大小转换为KB、MB或GB
     *
     * @param size 字节
     * @return
     */
    public String changeSizeValue(double size) {
        double showValue;
        // Bytes are first divided by 1024 to get KB, then the unit is chosen: 5242880 bytes is
        // 5120 KB, which is at least 1024, so it prints "5.00MB".
        double sizeMB = size / 1024;
        String showTitleUnit;
        if (sizeMB < 1024) {//如果小于1M
            showTitleUnit = "KB";
            showValue = sizeMB;
        } else if (sizeMB >= 1024 && sizeMB < 1024 * 1024) {
            showTitleUnit = "MB";
            showValue = sizeMB / 1024;
        } else {
            showTitleUnit = "GB";
            showValue = sizeMB / 1024 / 1024;
        }
        // The "#.00" pattern prints no leading zero, so 512 bytes (0.5 KB) shows as ".50KB".
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(showValue) + showTitleUnit;
    }

    @Override
    public String toString() {
        return "VideoInfoBean{" +
                "filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", sizeText='" + sizeText + '\'' +
                ", thumb=" + thumb +
                ", size=" + size +
                ", duration='" + duration + '\'' +
                ", id=" + id +
                ", isChecked=" + isChecked +
                ", downloadState=" + downloadState +
                ", totalSize=" + totalSize +
                ", mediaType=" + mediaType +
                ", infoDateTime=" + infoDateTime +
                '}';
    }
}
