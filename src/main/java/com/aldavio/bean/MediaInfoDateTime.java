package com.aldavio.bean;

import com.aldavio.utils.MinovexIpcUtil;

import java.io.Serializable;
import java.util.Locale;

/**
 * The date and time a media file was recorded, as the camera reports it.
 *
 * byte[0-1] 年 (little-endian, as ESDate)
 * byte[2] 月
 * byte[3] 日
 * byte[4] 时
 * byte[5] 分
 * byte[6] 秒
 *
 * getDate gives yyyyMMdd and getTime HHmmss, the forms LocalFileManager uses in file names.
 */
public class MediaInfoDateTime implements Serializable {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    public MediaInfoDateTime(byte[] data) {
        this.year = MinovexIpcUtil.byteToShort(data, 0);
        this.month = data[2];
        this.day = data[3];
        this.hour = data[4];
        this.minute = data[5];
        this.second = data[6];
    }

    /**
     * Reads the digits of a time string such as "2023-05-01 12:30:45" or "20230501123045" in the
     * order year, month, day, hour, minute, second; missing fields stay 0.
     */
    public MediaInfoDateTime(String time) {
        String digits = time.replaceAll("[^0-9]", "");
        this.year = field(digits, 0, 4);
        this.month = field(digits, 4, 6);
        this.day = field(digits, 6, 8);
        this.hour = field(digits, 8, 10);
        this.minute = field(digits, 10, 12);
        this.second = field(digits, 12, 14);
    }

    private static int field(String digits, int start, int end) {
        if (digits.length() < end) {
            return 0;
        }
        return Integer.parseInt(digits.substring(start, end));
    }

    public String getDate() {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }

    public String getTime() {
        return String.format(Locale.US, "%02d%02d%02d", hour, minute, second);
    }

    @Override
    public String toString() {
        return getDate() + " " + getTime();
    }
}
