/*
 * Holds one GPS sample: a timestamp plus longitude, latitude, speed and x, y, z values decoded
 * from a byte record. A coordinate pair alone can also be given through the second constructor.
 * The byte constructor reads the year and every double with the low byte first. diffTime is public
 * and is never set by this class.
 */
package com.aldavio.bean;

import com.aldavio.utils.ESLog;

import java.math.BigDecimal;
import java.util.Arrays;

/*
 * GPS点信息
 *
 * byte[0-1]  年
 * byte[2] 月
 * byte[3] 日
 * byte[4] 时
 * byte[5] 分
 * byte[6]  秒
 * byte[8-15] 经度 8位 64位
 * byte[16-23] 纬度 8位 64位
 * byte[24-31] 速度 8位 64位
 * byte[32-39] x  8位 64位
 * byte[40-47] y 8位 64位
 * byte[48-55] z 8位 64位
 * */
public class GpsPointInfo {
    private int year, month, day, hour, minute, second;
    private double longitude, latitude, x, y, z, speed;
    public double diffTime;
    public GpsPointInfo(byte[] bytes) {
        ESLog.e("准备解析年");
        // bytes[1] is the high byte and bytes[0] the low, each masked so sign bits do not spread:
        // 0x10 then 0x01 gives 0x0110, which is 272.
        this.year = (bytes[1] & 0xff) << 8 | bytes[0] & 0xff;
        ESLog.e("准备解析月");
        // Unmasked single bytes are signed, so these fields are exact only up to 127.
        this.month = bytes[2];
        this.day = bytes[3];
        this.hour = bytes[4];
        this.minute = bytes[5];
        this.second = bytes[6];
        // copyOfRange ends are exclusive, so the record needs at least 56 bytes. Byte 7 is
        // skipped.
        this.longitude = bytes2Double(Arrays.copyOfRange(bytes, 8, 16));
        this.latitude = bytes2Double(Arrays.copyOfRange(bytes, 16, 24));
        this.speed = bytes2Double(Arrays.copyOfRange(bytes, 24, 32));
        this.x = bytes2Double(Arrays.copyOfRange(bytes, 32, 40));
        this.y = bytes2Double(Arrays.copyOfRange(bytes, 40, 48));
        this.z = bytes2Double(Arrays.copyOfRange(bytes, 48, 56));
    }

    /**
     * Only the coordinates are set here; the time, speed and x, y, z fields stay 0.
     */
    public GpsPointInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLongitude() {

        BigDecimal b = new BigDecimal(longitude);
        double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getSpeed() {
        return speed;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * Builds a long with bytes[start] as the most significant byte. Each shifted byte is masked to
     * its own 8 bits to undo sign extension from the widening to long.
     */
    private long getLong(byte[] bytes, int start) {

        long s0 = bytes[start + 0];
        long s1 = bytes[start + 1];
        long s2 = bytes[start + 2];
        long s3 = bytes[start + 3];
        long s4 = bytes[start + 4];
        long s5 = bytes[start + 5];
        long s6 = bytes[start + 6];
        long s7 = bytes[start + 7];
        //s1 << 48  左移48位，相当于乘上 2的48 次方
        long data = (s0<<56)&0xff00000000000000l
                | (s1<<48) & 0x00ff000000000000l
                | (s2<<40)& 0x0000ff0000000000l
                | (s3<<32)& 0x000000ff00000000l
                | (s4<<24)& 0x00000000ff000000l
                | (s5<<16)& 0x0000000000ff0000l
                | (s6<<8)& 0x000000000000ff00l
                | s7&0x00000000000000ffl;


        return data;
    }

    //八个字节转成double
    public  double bytes2Double(byte[] arr) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value |= ((long) (arr[i] & 0xff)) << (8 * i);
        }
        return Double.longBitsToDouble(value);
    }

    /**
     * Reads the bytes high byte first through getLong, the opposite order from bytes2Double.
     */
    private double getDouble(byte[] bytes, int start) {

        return Double.longBitsToDouble(getLong(bytes, start));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    /**
     * Numbers are joined without zero padding, so minute 5 prints as "5".
     */
    public String getTime(){
        return year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second;
    }
}
