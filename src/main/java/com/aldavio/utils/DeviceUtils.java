/*
 * Runs get and set requests against one connected device through MinovexLib, converting each value
 * to or from the byte buffer the library exchanges, and reports back by posting a Message to the
 * caller's Handler. The message carries a what code, usually the library result in arg1, and
 * sometimes a value in arg2 or obj. Most read methods also copy the decoded values into public
 * static fields, so a screen can read the latest state once its message arrives. Several writers
 * (setRecord, setDeviceOSDParam, setDeviceRecordIntervalParam) build their buffers from those
 * fields, so the matching read should come first. Queued requests run one at a time, in the order
 * submitted, on the single worker thread made by the constructor. getBatteryParam, getDeviceParam,
 * setDeviceParam, checkNewFormDevice and getFullDeviceID run on the calling thread instead.
 */
package com.aldavio.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.minovex.lib.MinovexLib;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.bean.DeviceBean;
import com.aldavio.bean.DeviceWifiBean;
import com.aldavio.bean.ESDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton wrapper around the MinovexLib device calls. Nearly every method queues its work on one
 * single-thread executor and reports back by sending a Message to the caller's Handler. Results
 * are also cached in the public static fields below.
 */
public class DeviceUtils {
    /**
     * Message what codes, shared between the methods below and the Handlers that receive them.
     * Some also appear as bare literals in the methods (0x10, 0x111, 0x200, 0x210, 0x310, 0x620),
     * so changing one of those values here must be matched there.
     */
    public static final int SET_DEVICE_PWD_ACTION = 0x01;

    /**
     * Its value 2 is also the literal what sent by setTimeParams and by getDeviceWifiList(Handler,
     * int), so a Handler that receives from more than one of these cannot tell them apart by what
     * alone.
     */
    public static final int GET_DEVICE_PWD_ACTION = 0x02;

    /**
     * Equals the literal 0x10 that getDeviceParams sends after its three reads; that message
     * carries no result code, so the receiver sees it even when every read failed.
     */
    public static final int GET_DEVICE_PARAMS_ACTION = 0x10;

    /**
     * Sent by setMirrorParams with the library result in arg1 and nothing in arg2.
     */
    public static final int SET_DEVICE_MIRROR_ACTION = 0x20;

    /**
     * Sent by deviceFormat with the return value of MinoVexSDFormat in arg1.
     */
    public static final int DEVICE_FORMAT_ACTION = 0x40;

    /**
     * Sent by getDeviceSDcardInfo whether or not the read worked; the size fields are refreshed
     * only when arg1 is 0.
     */
    public static final int GET_DEVICE_SDCARD_INFO_ACTION = 0x50;

    public static final int DEVICE_RESET_ACTION = 0x60;

    /**
     * Sent by getWifiParams only after a successful read, with no arguments; a failed read posts
     * nothing, so a caller waiting for this code must not rely on it arriving.
     */
    public static final int GET_WIFI_PARAMS_ACTION = 0x80;

    /**
     * Used by both setDeviceWifi and setWifiParams, so the message alone does not show which of
     * the two buffers was written.
     */
    public static final int SET_WIFI_PARAMS_ACTION = 0x70;

    /**
     * Sent by getStartupParams only when the read returns 0, with no arguments.
     */
    public static final int GET_STARTUP_PARAMS_ACTION = 0x130;

    /**
     * Sent by setStartupParams only when the write returns 0, so a failed write gives no callback.
     */
    public static final int SET_STARTUP_PARAMS_ACTION = 0x140;

    public static final int GET_DEVICE_LOOP_RECORD_SWITCH_ACTION = 0x110;

    public static final int SET_DEVICE_LOOP_RECORD_SWITCH_ACTION = 0x120;

    /**
     * getBatteryParam picks this code when the first int of its reply is anything other than 1,
     * and GET_BATTERY_CHARGE_TYPE_ACTION when it is 1; arg2 holds the second int in both cases.
     */
    public static final int GET_BATTERY_TYPE_ACTION = 0x150;

    public static final int GET_BATTERY_CHARGE_TYPE_ACTION = 0x160;

    public static final int GET_DEVICE_DID_ACTION = 0x180;

    public static final int GET_DEVICE_TYPE_ACTION = 0x190;

    /**
     * Sent by the one-argument getDeviceWifiList; the overload that takes a socket sends the
     * literal 2 instead.
     */
    public static final int GET_DEVICE_WIFI_LIST_ACTION = 0x170;


    /**
     * Sent by getDeviceRecordIntervalParam with arg2 set to recordInteval, the device value
     * divided by 60.
     */
    public static final int GET_DEVICE_RECORD_INTERVAL = 0x250;


    /**
     * Sent by setDeviceRecordIntervalParam; arg2 is the new interval after a successful write and
     * the previous cached one after a failed write.
     */
    public static final int SET_DEVICE_RECORD_INTERVAL = 0x260;

    /**
     * Sent by getDeviceTimedShutdown with the decoded value in arg2, even when the read failed and
     * the value is 0.
     */
    public static final int GET_DEVICE_TIMED_SHUTDOWN = 0x280;

    /**
     * Sent by setDeviceTimedShutdown; arg2 is the requested time on success and the old
     * timedShutdown on failure.
     */
    public static final int SET_DEVICE_TIMED_SHUTDOWN = 0x270;


    /**
     * Sent by getDeviceOSDParam; arg2 is the raw first byte of the reply, the same byte that sets
     * isOSDOpen.
     */
    public static final int GET_DEVICE_OSD = 0x290;

    /**
     * Sent by setDeviceOSDParam; arg2 echoes the requested switch byte, not a value read back from
     * the device.
     */
    public static final int SET_DEVICE_OSD = 0x300;

    public static final int GET_CVBS = 0x340;

    public static final int SET_CVBS = 0x330;

    public static final int GET_RESTOREDEFAULT_RESULT = 0x360;

    public static final int SET_RESTOREDEFAULT_RESULT = 0x350;

    public static final int GET_SYNCHRONIZATIONTIME_RESULT = 0x380;

    public static final int SET_SYNCHRONIZATIONTIME_RESULT = 0x370;

    public static final int GET_VIDEOSEGMENT_RESULT = 0x390;

    public static final int SET_TIME_WATERMARK = 0x310;

    public static final int GET_TIME_WATERMARK = 0x320;

    public static final int GET_MAINSFREQUENCY_RESULT = 0x420;

    public static final int SET_GRAVITYSENSOR_RESULT = 0x400;

    public static final int GET_GRAVITYSENSOR_RESULT = 0x410;

    public static final int GET_TVMODE_RESULT = 0x560;

    public static final int SET_TVMODE_RESULT = 0x550;

    public static final int SET_RECORDINGFILEDURATION_RESULT = 0x490;

    public static final int GET_RECORDINGFILEDURATION_RESULT = 0x500;

    public static final int SET_AUTOMATIC_RECORDING_RESULT = 0x430;

    public static final int GET_AUTOMATIC_RECORDING_RESULT = 0x440;

    public static final int SET_PICTURE_QUALITY_RESULT = 0x450;

    public static final int GET_PICTURE_QUALITY_RESULT = 0x460;

    public static final int SET_PHOTOSIZE_RESULT = 0x570;

    public static final int GET_PHOTOSIZE_RESULT = 0x580;

    public static final int SET_C60NRECORDRESOLUTION_RESULT = 0x590;

    public static final int GET_C60NRECORDRESOLUTION_RESULT = 0x600;

    public static final int SET_RECORDINGDURATION_RESULT = 0x530;

    public static final int GET_RECORDINGDURATION_RESULT = 0x540;

    public static final int SET_MOVEDETECTION_RESULT = 0x510;

    public static final int GET_MOVEDETECTION_RESULT = 0x520;

    public static final int SET_COLLISIONINDUCTION_RESULT = 0x470;

    public static final int GET_COLLISIONINDUCTION_RESULT = 0x480;

    public static final int CONNECT_FAILD_HOTSPOT = 0x9868;

    /**
     * Sent by restartDeviceNetwork with the library result in arg1.
     */
    public static final int RESTART_NETWORK = 0x9867;

    /**
     * getDeviceGPS sends this only when its read returns 0; a failed read posts nothing.
     */
    public static final int GET_DEVICE_GPS_SWITCH = 0x212;

    public static final int SET_DEVICE_GPS_SWITCH = 0x211;

    /**
     * Sent by getDeviceSilent with the read result in arg1; the decoded flag is left in
     * isDeviceMute.
     */
    public static final int GET_DEVICE_SILENT = 0x220;

    public static final int SET_DEVICE_SILENT = 0x210;

    /**
     * Sent by captrue with the result of MinoVexCaptureImage in arg1.
     */
    public static final int CAPTRUE_ACTION = 0x610;

    /**
     * Sent by getTimeLapse only after a successful read, with no arguments.
     */
    public static final int GET_DEVICE_TIME_LAPSE_ACTION = 0x11;
    public static final int GET_DEVICE_NAME_ACTION = 0x31;
    public static final int GET_DEVICE_WIFI_ACTION = 0x32;
    public static final int SET_DEVICE_NAME_ACTION = 0x30;

    public static final int GET_DEVICE_IP_ACTION = 0x33;

    /**
     * Equals the literal 0x200 that getDeviceMuteParam sends; that message holds the raw mute
     * value in arg2.
     */
    public static final int GET_DEVICE_MUTE = 0x200;

    /**
     * Equals the literal 0x620 that getMediaInfo sends along with its raw buffer in obj.
     */
    public static final int GET_MEDIA_INFO = 0x620;

    public static final int GET_DEVICE_TIME_INFO = 0x630;

    /**
     * Sent by setRecord with the library result, and by setTimingRecord with arg1 set to 2 when
     * its storage check sees no card; the receiver must treat that 2 as its own case.
     */
    public static final int SET_DEVICE_TIME_RECORD = 0x230;
    /**
     * Sent by getTimingRecord with only the result in arg1; the decoded values go to isRecord,
     * recordTime and recordInteval.
     */
    public static final int GET_DEVICE_TIME_RECORD = 0x240;

    /**
     * Equals the literal 1000 that both getMediaInfoByDate overloads pass to
     * MinoVexGetMediasInfoByDate.
     */
    public static final int GET_COUNT = 1000;
    /**
     * Equals the literal 0x111 sent by setESR302RecordResolution, setRecordResolution,
     * setVideoSegment and setMainsFrequency, so a Handler cannot tell those four replies apart by
     * what.
     */
    public static final int RECORD_RESULT = 0x111;

    /**
     * Written from offset 4 of the parameter 19 reply (getDeviceRecordIntervalParam,
     * getTimingRecord) and from offset 4 of the parameter 32 reply (getTimeLapse), so it holds
     * whichever of those ran last.
     */
    public static int recordTime;
    /**
     * The device's int at offset 8 of parameter 19, divided by 60 with integer division: a device
     * value of 1800 gives 30, and 1799 gives 29. setRecord multiplies it by 60 again when it
     * writes, and it stays 30 until a read or a successful set changes it.
     */
    public static int recordInteval = 30;
    /**
     * Taken from byte 1 of the parameter 19 reply. setDeviceRecordIntervalParam writes this cached
     * flag back unchanged, so until a read has run it sends false (0) in that byte.
     */
    public static boolean isRecord;
    /**
     * Holds (v + 1) % 2 of the raw value read by getRecordResolution: v 0 gives 1, v 1 gives 0, v
     * 2 gives 1. Java keeps the sign of %, so v -2 gives -1.
     */
    public static int record;
    /**
     * Raw int read by getVideoSegment from parameter 4098.
     */
    public static int videosegment;
    /**
     * getDeviceMuteParam declares a local Integer of the same name, which hides this field there;
     * that method passes the device value out in arg2 instead.
     */
    public static boolean isMute = true;

    /**
     * The int at offset 4 of the parameter 4 reply, refreshed only when getDeviceSDcardInfo's read
     * returns 0.
     */
    public static int SDcardState;

    public static final int DUR_BATTERY = 0x7530;

    /**
     * These four flags mirror bytes 0 to 3 of the parameter 38 reply. setDeviceOSDParam sends the
     * three show flags back as they are cached, so getDeviceOSDParam should run first.
     */
    public static boolean isOSDOpen;
    public static boolean isOSDShow1;
    public static boolean isOSDShow2;
    public static boolean isOSDShow3;

    /**
     * Raw int from the caller-chosen parameter in getDeviceTimedShutdown, or the time last written
     * successfully by setDeviceTimedShutdown.
     */
    public static int timedShutdown;

    /**
     * The int at offset 4 of the parameter 25 reply, set by getStartupParams on success only.
     */
    public static int photograph;

    /**
     * True only when byte 0 of getTimeWatermark's reply is exactly 1.
     */
    public static boolean istimeWatermarkOpen;


    /**
     * 是否是旋转设备
     */
    public static boolean isRotate;

    /**
     * 设备是否静音
     */
    public static boolean isDeviceMute = true;

    /**
     * 是否自动录像
     */
    public static boolean isAutoRecord;

    /**
     * 是否自动拍照
     */
    public static boolean isAutoPhotograph;

    /**
     * 是否时间缩影
     */
    public static boolean isTimeLapse;
    /**
     * True only when byte 0 of the parameter 4103 reply is 1; getSynchronizationTime writes it
     * even when the read fails.
     */
    public static boolean isSynchronizationTime;
    public static boolean isRestoreDefault;
    /**
     * 主频率
     */
    public static int MainsFrequency;

    /**
     * Raw int from parameter 4102; only getGravitySensor writes it, because setGravitySensor's
     * argument of the same name hides this field.
     */
    public static int GravitySensor;
    /**
     * 碰撞感应
     */
    public static int CollisionInduction;

    /**
     * True only when byte 0 of the parameter 4104 reply is 1.
     */
    public static boolean isCVBS;
    /**
     * 移动侦查
     */
    public static boolean isMoveDetection;
    /**
     * 视频分辨率
     */
    public static int PictureQuality;
    /**
     * 照片分辨率
     */
    public static int Photosize;
    /**
     * 录像分辨率
     */
    public static int c60nRecord;
    /**
     * Set by getc60nPwd from its 32-byte reply whether or not that read succeeded; setc60nPwd does
     * not update it.
     */
    public static String c60npwd = "";

    /**
     * 视频分割
     */
    public static int Recordingduration;
    /**
     * 是否自动录像
     */
    public static boolean isAutomaticRecording;
    /**
     * 是否是指定时间长度录像
     */
    public static boolean isRecordingDuration;
    /**
     * 实时时间
     */
    public static int realTime;


    /**
     * 是否开启麦克风
     */
    public static boolean hasTalkAbility = true;

    /**
     * 是否支持云台转动
     */
    public static boolean hasPTZAbility;

    /**
     * 是否开启静音 true 是静音
     */
    public static boolean soundOff;

    /**
     * True only when byte 0 of the 0x3011 reply is 1; it changes only when that read returns 0.
     */
    public static boolean isGPSInfoOpen;

    public static int ESR302Record;

    /**
     * 自动关闭wifi的时间
     */
    public static int auto_close_wifi;


    public static int deviceType;
    /**
     * Raw int from parameter 8197, written by getTvMode.
     */
    public static int TvMode;

    /**
     * Byte 0 of the parameter 4 reply; getDeviceSDcardInfo leaves it unchanged when the read
     * fails.
     */
    public static int hasSDcard;
    /**
     * The three size strings come from getStorageText, with used computed as total minus free
     * before formatting.
     */
    public static String totalSize = "";
    public static String usedSize = "";
    public static String freeSize = "";
    /**
     * devicePWD and deviceSSID are the 32-byte slots at offsets 32 and 0 of the parameter 24
     * reply, set by getWifiParams on success.
     */
    public static String devicePWD = "";
    public static String deviceSSID = "";
    /**
     * Int from the 0x3013 reply, updated only when getDeviceGPS's read returns 0.
     */
    public static int gpsState;

    /**
     * Decoded from the 64-byte parameter 2 reply when that read returns 0.
     */
    public static String deviceName = "";

    public static String deviceDataVersion = "";

    /**
     * Built from the first 32 of the 36 bytes of the parameter 5 reply; checkNewFormDevice reads
     * its second character.
     */
    public static String deviceVersion = "";

    /**
     * 左右翻转
     */
    public static boolean left_right;

    /**
     * 上下翻转
     */
    public static boolean up_down;


    /**
     * Checked and assigned in getInstance without any locking.
     */
    private static DeviceUtils instance;

    /**
     * Creates the instance on first use; construction also creates the worker thread, so an
     * instance must exist before any queued method can run.
     */
    public static DeviceUtils getInstance() {
        if (instance == null) {
            instance = new DeviceUtils();
        }
        return instance;
    }

    /**
     * Static but assigned only by the constructor. With a single thread, a set queued before a get
     * finishes before the get starts, and one slow library call delays every request queued after
     * it.
     */
    private static ExecutorService executorService;

    /**
     * Runs once per instance; a second construction would replace the shared executor, and
     * getInstance keeps this to a single construction.
     */
    private DeviceUtils() {
        executorService = Executors.newSingleThreadExecutor();
    }

    public static String DeviceDID = "";


    /**
     * 是否是新版本的设备
     */
    public boolean checkNewFormDevice() {
        // Reads the character at index 1 as a digit: "V2.1" gives 2 and returns true, "V1.9" gives
        // 1 and returns false. Strings of length 0 to 2 return false, so "V2" is not accepted.
        // Character.getNumericValue gives -1 for symbols such as '.' and 10 for a letter such as
        // 'a', so those return false and true.
        if (TextUtils.isEmpty(deviceVersion)) return false;
        if (deviceVersion.length() > 2) {
            int id = Character.getNumericValue(deviceVersion.charAt(1));
            return id >= 2;
        }
        return false;
    }

    /**
     * Runs three reads in order, parameters 2, 5 and 9, on the worker thread. Each one updates its
     * field only when it returns 0, so a failed read keeps the value cached from earlier.
     */
    public void getDeviceParams(final Handler handler) {
        executorService.execute(() -> {
            byte[] param = new byte[64];
            // The 64-byte buffer is decoded into a String by getStringFromBytes; that helper
            // decides where the name ends.
            int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock.intValue(), 2, param, 64);
            if (result == 0) {
                deviceName = MinovexApUtil.getStringFromBytes(param);
            }
            byte[] tmp = new byte[36];

            // The buffer is 36 bytes, but only its first 32 are copied below, so the last four
            // never reach deviceVersion.
            result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 5, tmp, tmp.length);
            if (result == 0) {
                byte[] newByte = new byte[32];
                System.arraycopy(tmp, 0, newByte, 0, newByte.length);
                deviceVersion = MinovexApUtil.getStringFromBytes(newByte);
            }

            // Parameter 9 is the same one setMirrorParams writes as two equal bytes.
            param = new byte[2 * 4];
            result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock.intValue(), 9, param, param.length);
            if (result == 0) {
                // The bytes are signed, so the product is 1 when both are 1 and also when both are
                // -1; 1 and 0 give 0, and 1 and 2 give 2, which both leave isRotate false.
                int value = param[0] * param[1];
                isRotate = value == 1;
            }

            // Sent with no result code, so the receiver learns only that the task finished and
            // must rely on the cached fields.
            handler.sendEmptyMessage(0x10);
        });
    }

    /**
     * 设备录像分辨率
     */
    public void getRecordResolution(final Handler handler) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                byte[] value = new byte[4];
                // The return value is not checked; after a failed read the buffer stays zero, v
                // becomes 0 and record becomes 1.
                MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 31, value, 4);
                int v = MinovexApUtil.bytesToInt(value, 0);
                record = (v + 1) % 2;
                // The literal 0x4321 is not one of the named codes above, so the receiving Handler
                // must match on it directly.
                handler.sendEmptyMessage(0x4321);
                ESLog.e(" RecordResolution == " + v + "   record == " + record);
            }
        });
    }

    /**
     * 获取设备是否静音
     */
    public void getDeviceMuteParam(final Handler handler) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The second argument is 0. The value comes back as the Integer result and is
                // unboxed below, so it must not be null.
                Integer isMute = MinovexLib.GetInstance().MinoVexGetMute(BaseActivity.hSock, 0);
                ESLog.e("-----------MinoVexGetMute : " + isMute + "  isMute : " + isMute);
                Message msg = new Message();
                msg.what = 0x200;
                // arg1 is -1 for any negative result and 0 otherwise, while arg2 keeps the raw
                // value, so a value of 1 arrives as arg1 0, arg2 1.
                msg.arg1 = isMute < 0 ? -1 : 0;
                msg.arg2 = isMute;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取设备录像间隔
     */
    public void getDeviceRecordIntervalParam(final Handler handler) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // An 88-byte buffer; the layout used here is byte 1 as the recording flag, an int
                // at offset 4 and an int at offset 8.
                byte[] param = new byte[11 * 8];
                int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 19, param, param.length);

                // The fields are decoded without checking result, so a failed read resets isRecord
                // to false and recordTime and recordInteval to 0 from the zeroed buffer.
                isRecord = param[1] == 1;

                recordTime = MinovexApUtil.bytesToInt(param, 4);

                // Example: the bytes at offset 8 decode to 1800, so recordInteval becomes 30 and
                // is sent out in arg2.
                recordInteval = MinovexApUtil.bytesToInt(param, 8) / 60;
                ESLog.e("---- get   getDeviceRecordIntervalParam result == " + result + "   recordInteval = " + recordInteval);

                Message msg = new Message();
                msg.what = GET_DEVICE_RECORD_INTERVAL;
                msg.arg1 = result;
                msg.arg2 = recordInteval;
                handler.sendMessage(msg);
            }
        });
    }


    public void setDeviceRecordIntervalParam(final Handler handler, final byte interval) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Only byte 1 and offsets 8 to 11 are filled; offsets 4 to 7, which the read side
                // decodes as recordTime, go out as zero.
                byte[] param = new byte[11 * 8];

                // Uses the cached isRecord, so the flag on the device keeps whatever the last read
                // or setRecord left here.
                param[1] = (byte) (isRecord ? 1 : 0);
                // interval is a byte, so callers are limited to -128 to 127; 30 becomes 1800 here.
                // intToBytes2 yields the same four bytes on each of these calls, in the order
                // bytesToInt expects on the read side.
                param[0 + 8] = MinovexApUtil.intToBytes2(interval * 60)[0];
                param[1 + 8] = MinovexApUtil.intToBytes2(interval * 60)[1];
                param[2 + 8] = MinovexApUtil.intToBytes2(interval * 60)[2];
                param[3 + 8] = MinovexApUtil.intToBytes2(interval * 60)[3];

                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 19, param, param.length);
                ESLog.e("---- setDeviceRecordIntervalParam result == " + result + "  setV = " + interval);
                if (result == 0) {
                    // Cached as the value the caller passed rather than the seconds written,
                    // matching the divide by 60 done on read.
                    recordInteval = interval;
                }

                Message msg = new Message();
                msg.what = SET_DEVICE_RECORD_INTERVAL;
                msg.arg1 = result;
                msg.arg2 = recordInteval;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 设置设备镜像
     */
    public void setMirrorParams(final Handler handler, final boolean mSwitch) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {

                // Writes both bytes as 1 or both as 0, the two patterns the read in
                // getDeviceParams maps to true and false.
                byte[] bytes = new byte[2 * 2];
                if (mSwitch) {
                    bytes[0] = 1;
                    bytes[1] = 1;
                } else {
                    bytes[0] = 0;
                    bytes[1] = 0;
                }
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 9, bytes, bytes.length);

                // The cache follows the request only when the device accepted it, so a failed
                // write leaves isRotate as it was.
                if (result == 0) {
                    if (mSwitch) {
                        isRotate = true;
                    } else {
                        isRotate = false;
                    }
                }

                Message msg = new Message();
                msg.arg1 = result;
                msg.what = SET_DEVICE_MIRROR_ACTION;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取媒体文件信息
     */
    public void getMediaInfoByDate(final Handler handler, final int mediaType, final int from,final int action) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                // The Integer is passed to the library and its value is then sent as arg2; the raw
                // buffer goes out in obj for the receiver to split into entries.
                Integer count = new Integer(0);
                // 1472 * 125 = 184000 bytes, allocated fresh on every call.
                byte[] mediasInfo = new byte[1472 * 125];
                // Uses today's date in the default time zone. Calendar.MONTH starts at 0, hence
                // the + 1: the first month comes out as 1.
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // The from offset is passed through and 1000 is fixed (the same value as
                // GET_COUNT); the reply goes to the caller's action code, not a fixed one.
                Integer result = MinovexLib.GetInstance().MinoVexGetMediasInfoByDate(BaseActivity.hSock, mediaType, year, month, day, from, 1000, count, mediasInfo);
                ESLog.e("------------ " + year + "-" + month + "-" + day + "   获取多媒体信息 == " + result + " ; 多媒体数量 == " + count);
                Message msg = new Message();
                msg.what = action;
                msg.arg1 = result;
                msg.arg2 = count;
                msg.obj = mediasInfo;
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * 获取媒体文件信息
     */
    public void getMediaInfoByDate(final Handler handler, final int mediaType,Long lon,final int from, final int action) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                Integer count = new Integer(0);
                byte[] mediasInfo = new byte[1472 * 125];
                Calendar calendar = Calendar.getInstance(Locale.CHINA);
                // lon is a Long and is unboxed here, so passing null throws a NullPointerException
                // on the worker thread and no message is sent.
                calendar.setTimeInMillis(lon);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                Integer result = MinovexLib.GetInstance().MinoVexGetMediasInfoByDate(BaseActivity.hSock, mediaType, year, month, day, from, 1000, count, mediasInfo);
                ESLog.e("------------ " + year + "-" + month + "-" + day + "   获取多媒体信息 == " + result + " ; 多媒体数量 == " + count);
                Message msg = new Message();
                msg.what = action;
                msg.arg1 = result;
                msg.arg2 = count;
                msg.obj = mediasInfo;
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * 获取媒体文件信息
     */
    public void getMediaInfo(final Handler handler, final int mediaType, final int from, final int sock) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                Integer count = new Integer(0);
                // 184 * 8 = 1472 bytes, matching the 8 passed to the library below; this variant
                // uses the sock argument rather than BaseActivity.hSock.
                byte[] mediasInfo = new byte[184 * 8];
                Integer result = MinovexLib.GetInstance().MinoVexGetMediasInfo(sock, mediaType, from, 8, count, mediasInfo);
                ESLog.e("result=" + result + "mediaType===" + mediaType + "  from===" + from + "   count====" + result);
                Message msg = new Message();
                msg.what = 0x620;
                // arg1 collapses the result to -1 or 0, and arg2 keeps the raw result, so the
                // receiver uses arg2 as the returned count.
                msg.arg1 = result < 0 ? -1 : 0;
                msg.arg2 = result;
                msg.obj = mediasInfo;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 设置esr302分辨率
     */
    public void setESR302RecordResolution(final Handler handler, final int size) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0x111;
                // Packs size into four bytes for parameter 4097; no field is updated afterwards.
                byte[] value = MinovexApUtil.intToBytes2(size);
                msg.arg1 = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 4097, value, 4);
                ESLog.e(" RecordResolution ESR302录像分辨率 == " + msg.arg1 + "msg.arg1:" + msg.arg1);
                // handler may be null here; the write still runs and the result is only logged.
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 设置录像分辨率
     */
    public void setRecordResolution(final Handler handler, final int v) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0x111;
                byte[] value = MinovexApUtil.intToBytes2(v);
                // Writes the raw value to parameter 31, the same one getRecordResolution reads.
                // The cached record holds (v + 1) % 2 of that read, so callers must pass the
                // device value itself, not record's form.
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 31, value, 4);
                ESLog.e("--------- setRecordResolution result == " + result);
                msg.arg1 = result;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * 设置视频分割
     */
    public void setVideoSegment(final Handler handler, final int v, final int params) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0x111;
                byte[] value = MinovexApUtil.intToBytes2(v);
                ESLog.e(" RecordResolution 句柄 == " + BaseActivity.hSock);
                // The parameter id comes from the caller, while getVideoSegment always reads 4098,
                // so the two match only when the caller passes 4098.
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, params, value, 4);
                ESLog.e(" RecordResolution result == " + result);
                msg.arg1 = result;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * 设备视频分割
     */
    public void getVideoSegment(final Handler handler) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                byte[] value = new byte[4];
                // The read result is ignored; a failed read leaves the buffer zero, so
                // videosegment becomes 0.
                MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 4098, value, 4);
                int v = MinovexApUtil.bytesToInt(value, 0);
                handler.sendEmptyMessage(GET_VIDEOSEGMENT_RESULT);
                videosegment = v;
                ESLog.e(" getRecordResolution == " + v + "   record == " + videosegment);
            }
        });
    }


    /**
     * 获取设备水印开关
     */
    public void getDeviceOSDParam(final Handler handler) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // A 776-byte buffer (97 * 8), of which only the first four bytes are decoded.
                byte[] param = new byte[97 * 8];
                int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 38, param, param.length);
                // These flags are set from the buffer even when result is not 0, and then they are
                // all false.
                isOSDOpen = param[0] == 1;
                isOSDShow1 = param[1] == 1;
                isOSDShow2 = param[2] == 1;
                isOSDShow3 = param[3] == 1;
                ESLog.e("---- get   getDeviceOSDParam result == " + result + "   isOSDOpen = " + isOSDOpen);
                Message msg = new Message();
                msg.what = GET_DEVICE_OSD;
                msg.arg1 = result;
                msg.arg2 = param[0];
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 开启水印
     */
    public void setDeviceOSDParam(final Handler handler, final boolean mSwitch, String... text) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Only the first four bytes are filled; the rest of the 776 bytes go out as zero.
                byte[] param = new byte[97 * 8];

                param[0] = (byte) (mSwitch ? 1 : 0);
                // The three show flags come from the cache, so a write made before any read sends
                // them as 0.
                param[1] = (byte) (isOSDShow1 ? 1 : 0);
                param[2] = (byte) (isOSDShow2 ? 1 : 0);
                param[3] = (byte) (isOSDShow3 ? 1 : 0);
                // isOSDOpen is not updated after this write; a later getDeviceOSDParam refreshes
                // it.
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 38, param, param.length);
                ESLog.e("---- setDeviceOSDParam result == " + result + "  setV = " + param[0]);

                Message msg = new Message();
                msg.what = SET_DEVICE_OSD;
                msg.arg1 = result;
                msg.arg2 = param[0];
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds the 136-byte parameter 1 block that GetDeviceWifi reads back with the same size, and
     * sends it on the given hSock rather than BaseActivity.hSock.
     */
    public void setDeviceWifi(final Handler handler, final String ssid, final String pwd, final String auth,final int hSock) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Layout: SSID at 0, password at 32, auth at 64, bytes 96 to 127 left zero, an int
                // at 128 and a byte at 132.
                byte[] param = new byte[34 * 4];

                // getBytes uses the platform default charset. Each of the three strings must
                // encode to at most 32 bytes to stay in its slot; longer data runs into the next
                // slot, and past byte 135 the copy throws.
                byte[] ssidDatas = ssid.getBytes();
                for (int i = 0; i < ssidDatas.length; i++) {
                    param[i] = ssidDatas[i];
                }
                byte[] pwdDatas = pwd.getBytes();
                for (int i = 0; i < pwdDatas.length; i++) {
                    param[i + 32] = pwdDatas[i];
                }

                byte[] authDatas = auth.getBytes();
                for (int i = 0; i < authDatas.length; i++) {
                    param[i + 32 * 2] = authDatas[i];
                }

                // The int at 128 is always written as 0 by this method.
                byte[] auto = MinovexApUtil.intToBytes2(0);
                param[128] = auto[0];
                param[129] = auto[1];
                param[130] = auto[2];
                param[131] = auto[3];

                param[128+4] = 0;

                int result = MinovexLib.GetInstance().MinoVexSetParam(hSock, 1, param, param.length);
                ESLog.e("---- setDeviceWifi ssid: " + ssid + "   result= " + result);
                Message msg = new Message();
                msg.what = SET_WIFI_PARAMS_ACTION;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 时间拍照
     */
    public synchronized void setTimingRecord(final Handler handler, final boolean m_switch) {
        // synchronized covers only handing the task to the executor; the checks and the write run
        // later on the worker thread.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Turning the feature off skips the storage check and writes at once.
                if (!m_switch) {
                    setRecord(handler, m_switch);
                    return;
                }
                byte[] value = new byte[6 * 4];
                // Reads the same 24-byte parameter 4 block that getDeviceSDcardInfo uses, whose
                // byte 0 is the card flag.
                int r = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 4, value, value.length);
                ESLog.e("---------  ES_DEVICE_PARAM_TYPE_STORAGE r = " + r);
                if (r == 0) {
                    byte hasSDcard = value[0];
                    ESLog.e("---------  hasSDcard = " + hasSDcard);
                    // Any first byte other than 1 counts as no card: nothing is written and the
                    // reply carries arg1 2 instead of a library result.
                    if (hasSDcard == 1) {
                        setRecord(handler, m_switch);
                    } else {
                        Message msg = new Message();
                        msg.what = SET_DEVICE_TIME_RECORD;
                        msg.arg1 = 2;
                        handler.sendMessage(msg);
                    }
                } else {
                    // When the storage read itself fails, the write goes ahead without the card
                    // check.
                    setRecord(handler, m_switch);
                }
            }
        });
    }

    /**
     * Runs on the worker thread inside the task of setTimingRecord and rewrites the whole
     * parameter 19 block, the same one setDeviceRecordIntervalParam writes.
     */
    private void setRecord(Handler handler, boolean m_switch) {
        byte[] param = new byte[11 * 8];
        param[1] = (byte) (m_switch ? 1 : 0);
        // Takes the interval from the cache: with the default 30 it writes 1800 at offsets 8 to
        // 11. Offsets 4 to 7 go out as zero.
        param[0 + 8] = MinovexApUtil.intToBytes2(recordInteval * 60)[0];
        param[1 + 8] = MinovexApUtil.intToBytes2(recordInteval * 60)[1];
        param[2 + 8] = MinovexApUtil.intToBytes2(recordInteval * 60)[2];
        param[3 + 8] = MinovexApUtil.intToBytes2(recordInteval * 60)[3];
        int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 19, param, param.length);
        // isRecord follows the request only when the device accepted it.
        if (result == 0) {
            isRecord = m_switch;
        }
        Message msg = new Message();
        msg.what = SET_DEVICE_TIME_RECORD;
        msg.arg1 = result;
        handler.sendMessage(msg);
        ESLog.e("  set   ES_DEVICE_PARAM_TYPE_SD_RECORD : " + m_switch + "   result = " + result);
    }

    /**
     * 获取时间拍照开关
     */
    public void getTimingRecord(final Handler handler) {
        executorService.execute(() -> {
            // Decodes the same parameter 19 layout as getDeviceRecordIntervalParam, but its
            // message carries no arg2, so the receiver reads the fields instead.
            byte[] param = new byte[11 * 8];
            int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 19, param, param.length);

            // Like the other reader, this overwrites the cache even when result is not 0, leaving
            // false and zeros.
            isRecord = param[1] == 1;

            recordTime = MinovexApUtil.bytesToInt(param, 4);

            recordInteval = MinovexApUtil.bytesToInt(param, 8) / 60;

            Message msg = new Message();
            msg.what = GET_DEVICE_TIME_RECORD;
            msg.arg1 = result;
            handler.sendMessage(msg);
            ESLog.e("  get   ES_DEVICE_PARAM_TYPE_SD_RECORD  result = " + result + "  isRecord = " + isRecord + "     recordTime = " + recordTime);
        });


    }

    /**
     * 设备-获取IPC指定配置信息
     */
    public int getDeviceParam(int param, byte[] value) {
        // Runs on the calling thread outside the queue, so it is not ordered with pending tasks.
        // The whole array length is passed as the size.
        return MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, param, value, value.length);
    }

    public int setDeviceParam(int param, byte[] value) {
        // Same direct path for writes: it returns the library result immediately and posts no
        // message.
        return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, param, value, value.length);
    }

    /**
     * The parameter id comes from the caller. Byte 0 is 1 for silent and 0 otherwise, with the
     * rest of the four bytes zero; no cached field is updated.
     */
    public void setDeviceSilent(final Handler handler, final boolean isSilent, final int params) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] value = new byte[4];
                value[0] = (byte) (isSilent ? 1 : 0);
                int r = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, params, value, value.length);
                Message msg = new Message();
                msg.what = 0x210;
                msg.arg1 = r;
                handler.sendMessage(msg);
                ESLog.e("  set   ES_DEVICE_PARAM_TYPE_SILENT  result = " + r);
            }
        });
    }

    /**
     * 获取设备是否静音
     */
    public void getDeviceSilent(final Handler handler, final int params) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] value = new byte[4];
                // The id is again supplied by the caller, as in setDeviceSilent.
                int r = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, params, value, value.length);
                // isDeviceMute becomes true only when byte 0 is 0, and false for any other value;
                // a failed read leaves the buffer zero and so sets it to true.
                isDeviceMute = value[0] == 0;
                Message msg = new Message();
                msg.what = GET_DEVICE_SILENT;
                msg.arg1 = r;
                handler.sendMessage(msg);
                ESLog.e("getDeviceSilent  result = " + r + "    getDeviceSilent = " + isDeviceMute);
            }
        });
    }

    /**
     * 设置GPS
     */
    public void setDeviceGPS(final Handler handler, final int isGPSOpen) {
        executorService.execute(() -> {
            // 12307 is 0x3013, the same id getDeviceGPS reads; gpsState is not updated by this
            // write.
            byte[] value = MinovexApUtil.intToBytes2(isGPSOpen);
            int r = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 12307, value, 4);
            Message msg = new Message();
            msg.what = SET_DEVICE_GPS_SWITCH;
            msg.arg1 = r;
            handler.sendMessage(msg);
            ESLog.e("  set   ES_DEVICE_PARAM_TYPE_TI_GPS  result = " + r);
        });
    }

    /**
     * 获取设备GPS
     */
    public void getDeviceGPS(final Handler handler) {
        executorService.execute(() -> {
            byte[] param = new byte[4];
            // On a failed read nothing is sent and gpsState keeps its old value.
            int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 0x3013, param, 4);
            if (result == 0) {
                gpsState = MinovexApUtil.bytesToInt(param, 0);
                Message msg = new Message();
                msg.what = GET_DEVICE_GPS_SWITCH;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }
            ESLog.e("getDeviceGPS  r = " + result + "    getDeviceGPS = " + gpsState);
        });
    }

    /**
     * 设置时间水印
     */
    public void setTimeWatermark(final Handler handler, final boolean TimeWatermark, final int params) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Byte 0 carries the switch and the parameter id comes from the caller;
                // istimeWatermarkOpen is not updated here.
                byte[] value = new byte[4];
                value[0] = (byte) (TimeWatermark ? 1 : 0);
                int r = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, params, value, value.length);
                Message msg = new Message();
                msg.what = 0x310;
                msg.arg1 = r;
                handler.sendMessage(msg);
                ESLog.e("  set   TimeWatermark  result = " + r);
            }
        });
    }

    /**
     * 获取时间水印
     */
    public void getTimeWatermark(final Handler handler, final int params) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] value = new byte[4];
                int r = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, params, value, value.length);
                // Decoded even when r is not 0, in which case the zeroed buffer gives false.
                istimeWatermarkOpen = value[0] == 1;
                Message msg = new Message();
                msg.what = GET_TIME_WATERMARK;
                msg.arg1 = r;
                handler.sendMessage(msg);
                ESLog.e("getTimeWatermark  result = " + r + "    getTimeWatermark = " + istimeWatermarkOpen);
            }
        });
    }

    /**
     * 设置电源频率
     */
    public void setMainsFrequency(final Handler handler, final int MainsFrequency) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                // Replies with 0x111 (RECORD_RESULT), not one of the mains frequency codes, so it
                // shares a what value with three other setters.
                msg.what = 0x111;
                // The argument MainsFrequency hides the static field of the same name, so this
                // method never updates the cache; only getMainsFrequency does.
                byte[] value = MinovexApUtil.intToBytes2(MainsFrequency);
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 4101, value, 4);
                ESLog.e(" RecordResolution result == " + result);
                msg.arg1 = result;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * 获取电源频率
     */
    public void getMainsFrequency(final Handler handler) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                byte[] value = new byte[4];
                // The read result is ignored; a failed read stores 0.
                MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 4101, value, 4);
                int v = MinovexApUtil.bytesToInt(value, 0);
                MainsFrequency = v ;
                handler.sendEmptyMessage(GET_MAINSFREQUENCY_RESULT);
                ESLog.e(" RecordResolution == getMainsFrequency" + v + "   record == " + record);
            }
        });
    }


    /**
     * 设置重力感应
     */
    public void setGravitySensor(final Handler handler, final int GravitySensor) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = SET_GRAVITYSENSOR_RESULT;
                // As in setMainsFrequency, the argument GravitySensor hides the static field, so a
                // successful write leaves the cache unchanged.
                byte[] value = MinovexApUtil.intToBytes2(GravitySensor);
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 4102, value, 4);
                ESLog.e(" RecordResolution result == " + result);
                msg.arg1 = result;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * 获取重力感应
     */
    public void getGravitySensor(final Handler handler) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                byte[] value = new byte[4];
                // Reads parameter 4102 with the result ignored, so a failed read stores 0 in
                // GravitySensor.
                MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 4102, value, 4);
                int v = MinovexApUtil.bytesToInt(value, 0);
                ESLog.e(" RecordResolution == " + v + "   record == " + record);
                GravitySensor = v;
                handler.sendEmptyMessage(GET_GRAVITYSENSOR_RESULT);
            }
        });
    }


    /**
     * 设置是否开启cvbs
     */
    public void setCVBS(final Handler handler, final boolean CVBS) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] param = new byte[4];
                // Byte 0 carries the switch for parameter 4104; isCVBS is only refreshed by
                // getCVBS.
                param[0] = (byte) (CVBS ? 1 : 0);
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 4104, param, param.length);
                Message msg = new Message();
                msg.what = SET_CVBS;
                msg.arg1 = result;
                handler.sendMessage(msg);
                ESLog.e("  set   ES_DEVICE_PARAM_TYPE_SILENT  result = " + result);
            }
        });
    }

    /**
     * 获取是否开启cvbs
     */
    public void getCVBS(final Handler handler) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] param = new byte[4];
                int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 4104, param, param.length);
                // Decoded even when result is not 0, in which case it becomes false.
                isCVBS = param[0] == 1;
                Message msg = new Message();
                msg.what = GET_CVBS;
                msg.arg1 = result;
                handler.sendMessage(msg);
                ESLog.e("ES_DEVICE_PARAM_TYPE_SILENT  result = " + result + "    isSilent = " + isCVBS);
            }
        });
    }


    /**
     * 同步时间
     */
    public void setSynchronizationTime(final Handler handler, final int type) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] param = new byte[6];
                // Uses the phone's current time in the default time zone. Calendar.DATE is the day
                // of the month, and MONTH is 0-based, hence the + 1.
                Calendar mCalendar = Calendar.getInstance();
                int year = mCalendar.get(Calendar.YEAR);
                int month = mCalendar.get(Calendar.MONTH) + 1;
                int dat = mCalendar.get(Calendar.DATE);
                int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                int min = mCalendar.get(Calendar.MINUTE);
                int sec = mCalendar.get(Calendar.SECOND);

                byte[] Year = MinovexApUtil.shortToByte_gao((short) year);
                // The sixth byte is never set and stays 0, so the final block is the two year
                // bytes followed by month, day, hour, minute, second and a zero byte: 8 bytes.
                param[0] = (byte) month;
                param[1] = (byte) dat;
                param[2] = (byte) hour;
                param[3] = (byte) min;
                param[4] = (byte) sec;
                // The year bytes come first; their byte order is whatever shortToByte_gao
                // produces.
                param = MinovexApUtil.addBytes(Year, param);
                // The parameter id comes from the caller, while getSynchronizationTime reads the
                // fixed id 4103.
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, type, param, param.length);
                Message msg = new Message();
                msg.what = SET_SYNCHRONIZATIONTIME_RESULT;
                msg.arg1 = result;
                handler.sendMessage(msg);
                ESLog.e("  setDeviceCountry  结果:" + result);
            }
        });
    }

    /**
     * 获取手动同步时间
     */
    public void getSynchronizationTime(final Handler handler) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] param = new byte[2 * 4];
                // An 8-byte buffer, of which only byte 0 is used, as a flag.
                int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 4103, param, param.length);
                isSynchronizationTime = param[0] == 1;
                Message msg = new Message();
                msg.what = GET_SYNCHRONIZATIONTIME_RESULT;
                msg.arg1 = result;
                handler.sendMessage(msg);
                ESLog.e("  setDeviceCountry  " + param + "  ----> " + result);
            }
        });
    }

    /**
     * 设备录像分辨率Tv
     */
    public void setTvMode(final Handler handler, final int Mode) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = SET_TVMODE_RESULT;
                byte[] value = MinovexApUtil.intToBytes2(Mode);
                ESLog.e(" RecordResolution 句柄 == " + BaseActivity.hSock);
                // Writes parameter 8197 and updates nothing; TvMode changes only through
                // getTvMode.
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 8197, value, 4);
                ESLog.e(" RecordResolution result == " + result);
                msg.arg1 = result;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 设备录像分辨率Tv
     */
    public void getTvMode(final Handler handler) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                byte[] value = new byte[4];
                // The read result is ignored, so a failed read stores 0 in TvMode.
                MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 8197, value, 4);
                int v = MinovexApUtil.bytesToInt(value, 0);
                handler.sendEmptyMessage(GET_TVMODE_RESULT);
                TvMode = v;
                ESLog.e(" getRecordResolution == " + v + "   record == " + TvMode);
            }
        });
    }

    /**
     * 设置录像分割时长
     */
    public void setRecorFiledingduration(final Handler handler, final int duration) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = SET_RECORDINGFILEDURATION_RESULT;
                byte[] value = MinovexApUtil.intToBytes2(duration);
                ESLog.e(" RecordResolution 句柄 == " + BaseActivity.hSock);
                // Parameter 8200, also read by getRecorFiledingduration.
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 8200, value, 4);
                ESLog.e(" RecordResolution result == " + result);
                msg.arg1 = result;
                // Recordingduration follows the request only when the device accepted it.
                if (result == 0) {
                    Recordingduration = duration;
                }
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * 设备视频分割
     */
    public void getRecorFiledingduration(final Handler handler) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                byte[] value = new byte[4];
                // Ignores the read result; a failed read sets Recordingduration to 0.
                MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 8200, value, 4);
                int v = MinovexApUtil.bytesToInt(value, 0);
                Recordingduration = v;
                handler.sendEmptyMessage(GET_RECORDINGFILEDURATION_RESULT);
                ESLog.e(" getRecordResolution == " + v + "   record == " + videosegment);
            }
        });
    }

    /**
     * 设置C60N录像分辨率
     */
    public void setC60NRecordResolution(final Handler handler, final int size) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = SET_C60NRECORDRESOLUTION_RESULT;
                byte[] value = MinovexApUtil.intToBytes2(size);
                // Parameter 8209; the result goes straight into arg1 and c60nRecord is not
                // updated.
                msg.arg1 = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 8209, value, 4);
                ESLog.e(" RecordResolution result录像分辨率 == " + msg.arg1 + "msg.arg1:" + msg.arg1);
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }



    /**
     * 设备密码
     */
    public void setc60nPwd(final Handler handler, final String pwd) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Encodes the password with stringTobytes into a 32-byte field and sends the
                // array's own length to parameter 8194, the id getc60nPwd reads.
                byte[] value = MinovexApUtil.stringTobytes(32, pwd);
                int r = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 8194, value, value.length);
                Message msg = new Message();
                // Replies with SET_DEVICE_PWD_ACTION, the same code setesr302Pwd and setDevicePwd
                // use.
                msg.arg1 = r;
                msg.what = DeviceUtils.SET_DEVICE_PWD_ACTION;
                handler.sendMessage(msg);
                ESLog.e("setc60nPwd" + msg.arg1 + "长度:" + value.length);
            }
        });
    }

    /**
     * 设置密码
     */
    public void setesr302Pwd(final Handler handler, final String ap, final String pwd) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Two 32-byte fields joined in order, first ap and then pwd, sent to parameter
                // 4100.
                byte[] value = MinovexApUtil.addBytes(MinovexApUtil.stringTobytes(32, ap), MinovexApUtil.stringTobytes(32, pwd));
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 4100, value, value.length);
                Message msg = new Message();
                msg.arg1 = result;
                msg.what = DeviceUtils.SET_DEVICE_PWD_ACTION;
                handler.sendMessage(msg);
                ESLog.e(" RecordResolution == ESR302密码 result == " + result);
            }
        });
    }

    /**
     * 设备密码
     */
    public void getc60nPwd(final Handler handler) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                byte[] param = new byte[32];
                // The decoded string is cached and sent in obj even when result is not 0, so the
                // receiver should check arg1 first.
                int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 8194, param, 32);
                c60npwd = MinovexApUtil.getStringFromBytes(param);
                Message msg = new Message();
                msg.what = GET_DEVICE_PWD_ACTION;
                msg.arg1 = result;
                msg.obj = c60npwd;
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * 设备C60N录像分辨率
     */
    public void getC60NRecordResolution(final Handler handler) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                byte[] value = new byte[4];
                // Reads parameter 8209 with the result ignored, so a failed read stores 0 in
                // c60nRecord.
                MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 8209, value, 4);
                int v = MinovexApUtil.bytesToInt(value, 0);
                ESLog.e(" RecordResolution == " + v + "   record == " + record);
                c60nRecord = v;
                handler.sendEmptyMessage(GET_C60NRECORDRESOLUTION_RESULT);
            }
        });
    }


    /**
     * 设置照片分辨率
     */
    public void setPhotosize(final Handler handler, final int size) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = SET_PHOTOSIZE_RESULT;
                byte[] value = MinovexApUtil.intToBytes2(size);
                // Parameter 8198, the same id getPhotosize reads; Photosize is not updated here.
                msg.arg1 = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 8198, value, 4);
                ESLog.e(" RecordResolution result == " + msg.arg1);
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * 设备照片分辨率
     */
    public void getPhotosize(final Handler handler) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                byte[] value = new byte[4];
                // Ignores the result; a failed read stores 0 in Photosize.
                MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 8198, value, 4);
                int v = MinovexApUtil.bytesToInt(value, 0);
                ESLog.e(" RecordResolution == " + v + "   record == " + record);
                Photosize = v;
                handler.sendEmptyMessage(GET_PHOTOSIZE_RESULT);
            }
        });
    }

    /**
     * 设置视频分辨率
     */
    public void setPictureQuality(final Handler handler, final int v) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = SET_PICTURE_QUALITY_RESULT;
                byte[] value = MinovexApUtil.intToBytes2(v);
                // Parameter 8208, read back by getPictureQuality.
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 8208, value, 4);
                ESLog.e(" RecordResolution result == " + result);
                msg.arg1 = result;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 设备视频分辨率
     */
    public void getPictureQuality(final Handler handler) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                byte[] value = new byte[4];
                // Ignores the result; a failed read stores 0 in PictureQuality.
                MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 8208, value, 4);
                int v = MinovexApUtil.bytesToInt(value, 0);
                ESLog.e(" RecordResolution == " + v + "   record == " + record);
                PictureQuality = v;
                handler.sendEmptyMessage(GET_PICTURE_QUALITY_RESULT);
            }
        });
    }


    /**
     * 设置自动录像
     */
    public void SetautomaticRecording(final Handler handler, final boolean Recording) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] param = new byte[4];
                // Byte 0 carries the switch for parameter 8195; isAutomaticRecording changes only
                // through getautomaticRecording.
                param[0] = (byte) (Recording ? 1 : 0);
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 8195, param, param.length);
                Message msg = new Message();
                msg.what = SET_AUTOMATIC_RECORDING_RESULT;
                msg.arg1 = result;
                handler.sendMessage(msg);
                ESLog.e("  set   ES_DEVICE_PARAM_TYPE_SILENT  result = " + result + "Recording:" + Recording);
            }
        });
    }

    /**
     * 获取全局录像
     */
    public void getautomaticRecording(final Handler handler) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] param = new byte[4];
                int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 8195, param, param.length);
                // Decoded even when result is not 0, in which case it becomes false.
                isAutomaticRecording = param[0] == 1;
                Message msg = new Message();
                msg.what = GET_AUTOMATIC_RECORDING_RESULT;
                msg.arg1 = result;
                handler.sendMessage(msg);
                ESLog.e("ES_DEVICE_PARAM_TYPE_SILENT  result = " + result + "    isSilent = " + isAutomaticRecording);
            }
        });
    }

    /**
     * 设置指定时间长度录像
     */
    public void setRecordingDuration(final Handler handler, final boolean Duration) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] param = new byte[4];
                // Byte 0 carries the switch for parameter 8196, which getRecordingDuration reads.
                param[0] = (byte) (Duration ? 1 : 0);
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 8196, param, param.length);
                Message msg = new Message();
                msg.what = SET_RECORDINGDURATION_RESULT;
                msg.arg1 = result;
                handler.sendMessage(msg);
                ESLog.e("  set   ES_DEVICE_PARAM_TYPE_SILENT  result = " + result);
            }
        });
    }


    /**
     * 获取指定时间长度录像
     */
    public void getRecordingDuration(final Handler handler) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] param = new byte[4];
                int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 8196, param, param.length);
                // Decoded even when result is not 0, giving false on a failed read.
                isRecordingDuration = param[0] == 1;
                Message msg = new Message();
                msg.what = GET_RECORDINGDURATION_RESULT;
                msg.arg1 = result;
                handler.sendMessage(msg);
                ESLog.e("ES_DEVICE_PARAM_TYPE_SILENT  result = " + result + "    isSilent = " + isMoveDetection);
            }
        });
    }


    /**
     * 设置移动侦查
     */
    public void setMoveDetection(final Handler handler, final boolean Detection) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] param = new byte[4];
                // Byte 0 carries the switch for parameter 8201, which getMoveDetection reads.
                param[0] = (byte) (Detection ? 1 : 0);
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 8201, param, param.length);
                Message msg = new Message();
                msg.what = SET_MOVEDETECTION_RESULT;
                msg.arg1 = result;
                handler.sendMessage(msg);
                ESLog.e("  set   ES_DEVICE_PARAM_TYPE_SILENT  result = " + result);
            }
        });
    }

    /**
     * 获取移动侦查
     */
    public void getMoveDetection(final Handler handler) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] param = new byte[4];
                int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 8201, param, param.length);
                // Decoded even when result is not 0, giving false on a failed read.
                isMoveDetection = param[0] == 1;
                Message msg = new Message();
                msg.what = GET_MOVEDETECTION_RESULT;
                msg.arg1 = result;
                handler.sendMessage(msg);
                ESLog.e("ES_DEVICE_PARAM_TYPE_SILENT  result = " + result + "    isSilent = " + isMoveDetection);
            }
        });
    }

    /**
     * 设备碰撞感应
     */
    public void setCollisionInduction(final Handler handler, final int Induction) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = SET_COLLISIONINDUCTION_RESULT;
                // The argument is named Induction, so unlike the mains frequency and gravity
                // setters this one can update the static CollisionInduction below.
                byte[] value = MinovexApUtil.intToBytes2(Induction);
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 8199, value, 4);
                ESLog.e(" RecordResolution result == " + result);
                // The cache follows the request only when the device accepted it.
                if (result == 0) {
                    CollisionInduction = Induction;
                }
                msg.arg1 = result;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * 获取设备碰撞感应
     */
    public void getCollisionInduction(final Handler handler) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                byte[] value = new byte[4];
                // Ignores the result; a failed read stores 0 in CollisionInduction.
                MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 8199, value, 4);
                int v = MinovexApUtil.bytesToInt(value, 0);
                ESLog.e(" RecordResolution == " + v + "   record == " + record);
                CollisionInduction = v;
                handler.sendEmptyMessage(GET_COLLISIONINDUCTION_RESULT);
            }
        });
    }

    /**
     * 恢复出厂设置
     */
    public void setRestoreDefault(final Handler handler) {
        executorService.execute(() -> {
            int count = 1;
            // Sends four zero bytes to id 0x102 (258); no cached field is reset here.
            byte[] param = new byte[count * 4];
            int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 0x102, param, param.length);
            Message msg = new Message();
            msg.what = SET_RESTOREDEFAULT_RESULT;
            msg.arg1 = result;
            handler.sendMessage(msg);
            ESLog.e("  set   ES_DEVICE_PARAM_TYPE_SILENT  result = " + result);
        });
    }


    /**
     * 设置定时关机
     */
    public void setDeviceTimedShutdown(final Handler handler, final int time, final int params) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] param = new byte[1 * 4];

                // The four bytes of intToBytes2 are copied into a buffer of the same size, in the
                // same order.
                byte[] dsts = MinovexApUtil.intToBytes2(time);
                param[0] = dsts[0];
                param[1] = dsts[1];
                param[2] = dsts[2];
                param[3] = dsts[3];
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, params, param, param.length);
                ESLog.e("---- setDeviceTimedShutdown result == " + result + "  setV = " + time);
                // timedShutdown changes only on success, which is why arg2 below holds the old
                // value after a failure.
                if (result == 0) {
                    timedShutdown = time;
                }
                Message msg = new Message();
                msg.what = SET_DEVICE_TIMED_SHUTDOWN;
                msg.arg1 = result;
                msg.arg2 = timedShutdown;
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * 获取设备定时关机
     */
    public void getDeviceTimedShutdown(final Handler handler, final int params) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] param = new byte[4];
                int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, params, param, param.length);

                // Overwritten even when result is not 0, in which case it becomes 0.
                timedShutdown = MinovexApUtil.bytesToInt(param, 0);

                ESLog.e("---- get   getDeviceTimedShutdown result == " + result + "   timedShutdown = " + timedShutdown);

                Message msg = new Message();
                msg.what = GET_DEVICE_TIMED_SHUTDOWN;
                msg.arg1 = result;
                msg.arg2 = timedShutdown;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取设备存储空间
     */
    public void getDeviceSDcardInfo(final Handler handler) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // A 24-byte block: byte 0 is the card flag, an int at 4, an 8-byte value at 8 and
                // another at 16.
                byte[] value = new byte[6 * 4];
                int r = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 4, value, value.length);
                if (r == 0) {
                    hasSDcard = value[0];
                    // keyword1 is 4, so keyword1 * 2 is offset 8 (total) and keyword1 * 4 is
                    // offset 16 (free).
                    int keyword1 = 4;
                    SDcardState = MinovexApUtil.bytesToInt(value, keyword1);
                    byte[] total = MinovexApUtil.subByte(value, keyword1 * 2, 8);
                    byte[] free = MinovexApUtil.subByte(value, keyword1 * 4, 8);
                    long longTotal = MinovexApUtil.toLong(total);
                    long longFree = MinovexApUtil.toLong(free);
                    totalSize = getStorageText(longTotal);
                    freeSize = getStorageText(longFree);
                    // Used space is total minus free in bytes, worked out before formatting, so it
                    // is not a difference of the rounded strings.
                    usedSize = getStorageText(longTotal - longFree);
                }
                ESLog.e("DeviceSDcardInfo result ---->  " + r + "    hasSDcard = " + hasSDcard
                        + "    SDcardState = " + SDcardState + "    totalSize = " + totalSize
                        + "    freeSize = " + freeSize + "      usedSize = " + usedSize);

                Message msg = new Message();
                msg.what = GET_DEVICE_SDCARD_INFO_ACTION;
                msg.arg1 = r;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 格式化
     */
    public void deviceFormat(final Handler handler, final int m, final int MinovexUtils) {
        executorService.execute(() -> {
            // The argument named MinovexUtils is the socket handle, and it goes in first.
            int result = MinovexLib.GetInstance().MinoVexSDFormat(MinovexUtils, m);
            Message msg = new Message();
            msg.what = DEVICE_FORMAT_ACTION;
            msg.arg1 = result;
            ESLog.e("deviceFormat result == " + result);
            handler.sendMessage(msg);
        });
    }


    /**
     * 获取wifi名称密码
     */
    public void getWifiParams(final Handler handler) {

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // 68 bytes: SSID in bytes 0 to 31, password in 32 to 63, and an int at 64, the
                // layout setWifiParams writes.
                byte[] param = new byte[34 * 2];
                int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock.intValue(), 24, param, param.length);
                if (result == 0) {

                    String ssid = MinovexApUtil.getStringFromBytes(MinovexApUtil.subByte(param, 0, 32));
                    String pwd = MinovexApUtil.getStringFromBytes(MinovexApUtil.subByte(param, 32, 32));

                    // 8 * 8 is offset 64, the int right after the two 32-byte fields.
                    auto_close_wifi = MinovexApUtil.bytesToInt(param, 8 * 8);
                    ESLog.e("自动关闭 wifi == " + auto_close_wifi);

                    deviceSSID = ssid;

                    devicePWD = pwd;
                    // Sent only inside the success branch and with no result code; a failed read
                    // posts nothing.
                    handler.sendEmptyMessage(GET_WIFI_PARAMS_ACTION);
                }
            }
        });
    }

    /**
     * 设置wifi名称密码
     */
    public void setWifiParams(final Handler handler, final String ssid, final String wifiPwd, final int time) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {

                // Each string goes through stringTobytes with a field size of 32, matching the
                // slots that getWifiParams reads.
                byte[] ssidArray = MinovexApUtil.stringTobytes(32, ssid);

                byte[] pwdArray = MinovexApUtil.stringTobytes(32, wifiPwd);

                byte[] time_byte = MinovexApUtil.intToBytes2(time);

                byte[] dsts = MinovexApUtil.addBytes(MinovexApUtil.addBytes(ssidArray, pwdArray), time_byte);
                // The length passed is fixed at 68 (34 * 2): two 32-byte fields plus the 4-byte
                // time.
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 24, dsts, 34 * 2);
                Message msg = new Message();
                msg.what = SET_WIFI_PARAMS_ACTION;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 设置直播视频参数
     *
     * @param handler 回调句柄
     * @param value   直播码流
     */
    public void setLiveVideoConfig(final Handler handler, final int config, final int value) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // An 8-byte block, config first and then value, sent to parameter 33.
                byte[] numByte = MinovexApUtil.intToBytes2(config);
                byte[] valueBytes = MinovexApUtil.intToBytes2(value);
                byte[] param = MinovexApUtil.addBytes(numByte, valueBytes);
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 33, param, param.length);
                ESLog.e("  ---------  ES_DEVICE_PARAM_TYPE_BIT_RATE   V = " + value + "   R = " + result);
                // handler may be null; the reply uses the literal 0x1234, which has no named
                // constant above.
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 0x1234;
                    msg.arg1 = result;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 开机启动参数
     */
    public void getStartupParams(final Handler handler) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // An 8-byte block: byte 0 auto-record flag, byte 1 auto-photo flag, and an int at
                // offset 4, matching what setStartupParams builds.
                byte[] param = new byte[2 * 4];
                int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock.intValue(), 25, param, param.length);
                if (result == 0) {
                    // Any non-zero byte counts as on, so 1 and 2 both set isAutoRecord true.
                    if (param[0] == 0) {
                        isAutoRecord = false;
                    } else {
                        isAutoRecord = true;
                    }

                    if (param[1] == 0) {
                        isAutoPhotograph = false;
                    } else {
                        isAutoPhotograph = true;
                    }
                    // The int at offset 4 (1 * 4); bytes 2 and 3 are skipped.
                    photograph = MinovexApUtil.bytesToInt(param, 1 * 4);
                    ESLog.e("GET_STARTUP_PARAMS_ACTION");
                    handler.sendEmptyMessage(GET_STARTUP_PARAMS_ACTION);
                }


            }
        });
    }

    /**
     * 获取时间缩影
     */
    public void getTimeLapse(final Handler handler) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // A 12-byte block: flag in byte 0, an int at offset 4 and another at offset 8.
                byte[] param = new byte[3 * 4];
                int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock.intValue(), 32, param, param.length);
                if (result == 0) {
                    if (param[0] == 0) {
                        isTimeLapse = false;
                    } else {
                        isTimeLapse = true;
                    }

                    // This shares recordTime with the parameter 19 readers, so a later
                    // getTimingRecord overwrites it.
                    recordTime = MinovexApUtil.bytesToInt(param, 1 * 4);
                    realTime = MinovexApUtil.bytesToInt(param, 2 * 4);

                    ESLog.e("------ ES_DEVICE_PARAM_TYPE_TIME_LAPSE " + isTimeLapse + "  " + recordTime + "   " + realTime);
                    handler.sendEmptyMessage(GET_DEVICE_TIME_LAPSE_ACTION);
                }
            }
        });

    }

    /**
     * 获取电池信息
     */
    public void getBatteryParam(final Handler handler) {
        // Runs on the calling thread rather than the worker, so the library call blocks the
        // caller; the Handler still gets the reply through its queue.
        byte[] param = new byte[2 * 4];
        int r = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 27, param, param.length);
        Message msg = new Message();
        msg.arg1 = r;
        // Decoded even when r is not 0; a failed read leaves zeros and so reports
        // GET_BATTERY_TYPE_ACTION with arg2 0.
        if (MinovexApUtil.bytesToInt(param, 0) == 1) {
            msg.what = GET_BATTERY_CHARGE_TYPE_ACTION;
        } else {
            msg.what = GET_BATTERY_TYPE_ACTION;
        }
        msg.arg2 = MinovexApUtil.bytesToInt(param, 1 * 4);

        ESLog.e("----------- CHARGE == " + MinovexApUtil.bytesToInt(param, 0) + "  VALUES == " + msg.arg2 + "     result = " + r);
        handler.sendMessage(msg);
    }

    /**
     * 设置开机启动参数
     */
    public void setStartupParams(final Handler handler, final int aotuRecordSwitch, final int autoPhotoSwitch, final int photograghInterval) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {

                // The casts keep only the low 8 bits: 1 stays 1, and 256 becomes 0.
                byte a = (byte) aotuRecordSwitch;

                byte b = (byte) autoPhotoSwitch;

                byte[] photoBytes = MinovexApUtil.intToBytes2(photograghInterval);

                // Builds {record flag, photo flag, 0, 0} followed by the interval int, the 8-byte
                // layout getStartupParams decodes.
                byte[] dsts = MinovexApUtil.addBytes(new byte[]{a, b, 0, 0}, photoBytes);

                int r = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 25, dsts, 2 * 4);

                // The message is posted only on success, so a failed write gives the caller no
                // callback.
                if (r == 0) {
                    Message msg = new Message();
                    msg.what = SET_STARTUP_PARAMS_ACTION;
                    msg.arg1 = r;
                    handler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * 获取wifi列表
     */
    public void getDeviceWifiList(final Handler handler) {

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<DeviceWifiBean> mList = new ArrayList<>();
                // 136 * 1000 bytes. The first int is the entry count, entries start at offset 8,
                // and each entry is 136 bytes.
                byte[] param = new byte[136 * 1000];
                int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 16, param, param.length);
                ESLog.e("result == " + result);
                if (result == 0) {
                    try {
                        byte[] data_count = MinovexApUtil.subByte(param, 0, 4);
                        int count = MinovexApUtil.bytesToInt(data_count, 0);
                        byte[] wifiLists = MinovexApUtil.subByte(param, 2 * 4, param.length - 2 * 4);
                        // Walks count entries in 136-byte steps; with count 3 it reads offsets 0,
                        // 136 and 272 of wifiLists.
                        for (int i = 0; i < count * 136; i += 136) {
                            byte[] tmp = MinovexApUtil.subByte(wifiLists, i, 136);
                            DeviceWifiBean wifiBean = new DeviceWifiBean(tmp);
                            mList.add(wifiBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Message msg = new Message();
                msg.what = GET_DEVICE_WIFI_LIST_ACTION;
                msg.arg1 = result;
                // The list is sent even when empty, so an empty list in obj with arg1 0 means the
                // device reported no entries.
                msg.obj = mList;
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * 获取设备时间戳信息
     *
     * @param handler 回调句柄
     */
    public void getTimeParams(final Handler handler) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // 16 raw bytes from parameter 18 go out in obj undecoded; the literal what 3 is
                // also sent by GetDeviceWifi.
                byte[] param = new byte[4 * 4];
                int r = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 18, param, param.length);
                ESLog.e("  -----------  getTimeParams :result " + r);
                Message msg = new Message();
                msg.arg1 = r;
                msg.what = 3;
                msg.obj = param;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 设置时间参数
     *
     * @param handler    回调句柄
     * @param is_gpstime 是否是gps时间
     * @param dst_time   时间
     */
    public void setTimeParams(final Handler handler, final boolean is_gpstime, final byte[] dst_time) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] header = new byte[4];
                // The header's byte 0 is 1 for GPS time and 0 otherwise; bytes 1 to 3 stay zero.
                if (is_gpstime) {
                    header[0] = 1;
                } else {
                    header[0] = 0;
                }
                byte[] param = MinovexIpcUtil.arraycat(header, dst_time);
                // Only 16 bytes are declared to the library, so 12 bytes of dst_time follow the
                // 4-byte header, matching the 16-byte block getTimeParams reads from the same id
                // 18.
                int r = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 18, param, 16);
                ESLog.e("  -----------  setTimeParams :result " + r);
                Message msg = new Message();
                msg.arg1 = r;
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 设备密码
     */
    public void setDevicePwd(final Handler handler, final String pwdStr) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Encoded into a 36-byte field with stringTobytes and sent to parameter 8 with the
                // fixed length 36.
                byte[] value = MinovexApUtil.stringTobytes(36, pwdStr);
                int r = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 8, value, 36);
                Message msg = new Message();
                msg.arg1 = r;
                msg.what = SET_DEVICE_PWD_ACTION;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 网络重启
     *
     * @param handler 回调句柄
     */
    public void restartDeviceNetwork(final Handler handler) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // An empty array with length 0 sent to id 259 (0x103).
                byte[] param = new byte[0];
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 259, param, 0);
                Message msg = new Message();
                msg.arg1 = result;
                ESLog.e("restartDeviceNetwork == " + result);
                msg.what = RESTART_NETWORK;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 换算单位格式化
     *
     * @param size 与字节为单位
     */
    private String getStorageText(long size) {
        // size / 1024 is long division done before the double conversion, so fractions of a KB are
        // dropped: 1536 bytes gives 1, printed "1.00KB".
        double result = size / 1024;
        String unit = "KB";
        // The tests use > rather than >=, so exactly 1024 KB stays "1024.00KB". Example:
        // 5,000,000,000 bytes gives 4882812 KB, which is over 1048576, so the result is 4.66 GB,
        // "4.66GB".
        if (result > 1024 * 1024) {
            unit = "GB";
            result = result / 1024 / 1024;
        } else if (result > 1024) {
            unit = "MB";
            result = result / 1024;
        }
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.02f%s", result, unit);
    }

    /**
     * 设备实时抓图
     *
     * @param handler  回调句柄
     * @param sock     句柄
     * @param saveDir  保存目录
     * @param fileName 文件名称
     */
    public void captrue(final Handler handler, final int sock, final String saveDir, final String fileName) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Uses the sock argument and the caller's directory and file name; unlike the
                // other methods, the reply Message comes from Message.obtain.
                int r = MinovexLib.GetInstance().MinoVexCaptureImage(sock, saveDir, fileName);
                Message msg = Message.obtain();
                msg.what = CAPTRUE_ACTION;
                msg.arg1 = r;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取ERD402 GPS信息开关
     */
    public void getESR402GpsInfoState(final Handler handler, final int what) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                byte[] param = new byte[4];
                // 0x3011 is read with a 4-byte buffer, and only byte 0 is decoded.
                int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 0x3011, param, param.length);
                ESLog.e("--------- get getERD402Param   GPS_INFO   what = " + what + " result = " + result);
                if (result == 0) {
                    isGPSInfoOpen = param[0] == 1;

                    Message msg = new Message();
                    msg.arg1 = result;
                    // arg2 is always the constant 6, and what comes from the caller.
                    msg.arg2 = 6;
                    msg.what = what;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Writes any int to any parameter id. The caller picks the what code, and handler may be null.
     */
    public void setERD402Param(final Handler handler, final int v, final int type, final int what) {
        executorService.execute(() -> {
            byte[] value = MinovexApUtil.intToBytes2(v);
            int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, type, value, 4);
            ESLog.e(" setERD402Param result == " + result);
            if (handler != null) {
                Message msg = new Message();
                msg.what = what;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取拍照照片时间
     *
     * @param handler   回到句柄
     * @param action    消息标志
     * @param mediaType 类型
     */
    public void getMediasDate(final Handler handler, final int action, final int mediaType) {
        executorService.execute(new Runnable() {
            int dateLen = 4;

            @Override
            public void run() {
                // The Integer starts at 365, matching the 365 four-byte slots of the buffer.
                Integer count = new Integer(365);
                byte[] mediasInfo = new byte[dateLen * 365];
                Integer result = MinovexLib.GetInstance().MinoVexGetMediasDate(BaseActivity.hSock, mediaType, count, mediasInfo);
                ESLog.e("---------- get getMediasDate  result == " + result + "  count " + result);

                ArrayList<ESDate> mList = new ArrayList<>();

                // The result is used as the number of 4-byte dates: with 3 the loop reads offsets
                // 0, 4 and 8, and a negative result skips the loop.
                for (int i = 0; i < dateLen * result; i += dateLen) {
                    byte[] datebyte = MinovexIpcUtil.subByte(mediasInfo, i, dateLen);
                    ESDate esDate = new ESDate(datebyte);
                    mList.add(esDate);
                }
                Message msg = new Message();
                msg.what = action;
                // arg1 collapses the result to -1 or 0, arg2 keeps it as the count, and obj
                // carries the raw date bytes.
                msg.arg1 = result < 0 ? -1 : 0;
                msg.arg2 = result;
                msg.obj = mediasInfo;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 检查设备能力集
     *
     * @param handler      回调句柄
     * @param type         设备类型
     * @param AbilityType: 0低功耗 1云台 2麦克风
     */
    public void getAbility(final Handler handler, final int type, final int AbilityType) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                // Asks the device (0: it has the ability). Ability 1 sets hasPTZAbility and replies
                // 0x6666; ability 2 sets hasTalkAbility and replies 0x7777.
                switch (AbilityType) {
                    case 1:
                        msg.what = 0x6666;
                        hasPTZAbility = MinovexLib.MinoVexHasAbility(BaseActivity.hSock, AbilityType) == 0;
                        break;
                    case 2:
                        msg.what = 0x7777;
                        hasTalkAbility = MinovexLib.MinoVexHasAbility(BaseActivity.hSock, AbilityType) == 0;
                        break;
                    // Any other AbilityType, 0 included, queries nothing, leaves both flags alone
                    // and still sends a message whose what is 0.
                    default:
                        break;

                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取音频采集是否静音
     */
    public void getMuteState(final Handler handler, final int sock) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // A negative result leaves soundOff unchanged; 0 clears it, and any positive value
                // sets it.
                Integer result = MinovexLib.GetInstance().MinoVexGetMute(sock, new Integer(-1));
                if (result >= 0) {
                    if (result == 0) {
                        soundOff = false;
                    } else {
                        soundOff = true;
                    }
                }
                ESLog.e("getMuteState:result " + result + " soundOff " + soundOff);
                Message msg = new Message();
                // The reply uses the literal 0x24 with no arguments, so the receiver reads
                // soundOff.
                msg.what = 0x24;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 是否开启静音
     *
     * @param handler  回调句柄
     * @param sock     句柄
     * @param m_switch 非0 是静音
     */
    public void SoundOff(final Handler handler, final int sock, final int m_switch) {
        executorService.execute(() -> {
            Message msg = new Message();
            // m_switch goes to the library as given; the cache changes only on success, where any
            // non-zero value such as 2 counts as muted.
            int result = MinovexLib.GetInstance().MinoVexSetMute(sock, m_switch);
            msg.what = 0x15;
            msg.arg1 = result;
            if (result == 0) {
                soundOff = m_switch != 0;
            }
            handler.sendMessage(msg);
        });
    }

    /**
     * 获取设备配置的WIFI
     */
    public void GetDeviceWifi(final Handler handler, final DeviceBean deviceBean) {
        // Reads the 136-byte parameter 1 block that setDeviceWifi writes, parses it with
        // DeviceWifiBean and, on success, copies only the SSID into the caller's deviceBean on the
        // worker thread.
        executorService.execute(() -> {
            byte[] param = new byte[136];
            int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock.intValue(), 1, param, param.length);
            if (result == 0) {
                DeviceWifiBean wifiBean = new DeviceWifiBean(param);
                deviceBean.setSsid(wifiBean.ssid);
            }
            Message msg = new Message();
            // 0X3 is sent whether or not the read worked and carries no result, so the receiver
            // must check deviceBean to see what changed.
            msg.what = 0X3;
            handler.sendMessage(msg);
        });
    }

    /**
     * 获取搜索到的wifi信息
     *
     * @param handler 回调句柄
     */
    public void getDeviceWifiList(final Handler handler, final int sock) {
        // Same list parsing as the one-argument overload, but on the sock argument, with the
        // MinovexIpcUtil helpers and the literal what 2.
        executorService.execute(() -> {
            ArrayList<DeviceWifiBean> mList = new ArrayList<>();
            byte[] param = new byte[136 * 1000];
            int result = MinovexLib.GetInstance().MinoVexGetParam(sock, 16, param, param.length);
            if (result == 0) {
                try {
                    byte[] data_count = MinovexIpcUtil.subByte(param, 0, 4);
                    int count = MinovexIpcUtil.bytesToInt(data_count, 0);
                    byte[] wifiLists = MinovexIpcUtil.subByte(param, 2 * 4, param.length - 2 * 4);
                    for (int i = 0; i < count * 136; i += 136) {
                        byte[] tmp = MinovexIpcUtil.subByte(wifiLists, i, 136);
                        DeviceWifiBean wifiBean = new DeviceWifiBean(tmp);
                        mList.add(wifiBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = result;
            msg.obj = mList;
            handler.sendMessage(msg);
        });
    }
    /**
     * 重启设备
     */
    public void restart(){
        // Sends an empty block to id 256; no message is posted and the result is dropped, so the
        // caller gets no confirmation.
        executorService.execute(() -> {
            MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 256, new byte[0], 0);
        });
    }

    /**
     * 获取设备全ID
     */
    public static String getFullDeviceID(String deviceID) {
        // Splits an ID of the form prefix, number, 5-character suffix and zero-pads the number to
        // 6 digits. "ALDAVIO123ABCDE" becomes "ALDAVIO-000123-ABCDE". The ALDAVIO check runs first.
        if (deviceID.contains("ALDAVIO")) {
            // In this branch the prefix is the first five characters, and the middle runs from
            // index 5 to five before the end. That middle must parse with Integer.parseInt or a
            // NumberFormatException reaches the caller, and IDs shorter than ten characters make
            // substring throw.
            String s1 = deviceID.substring(0, 5);
            String s2 = deviceID.substring(5, deviceID.length() - 5);
            String s3 = deviceID.substring(deviceID.length() - 5, deviceID.length());
            deviceID = s1 + "-" + String.format("%06d", Integer.parseInt(s2)) + "-" + s3;
        } else if (deviceID.contains("CUBECAM")) {
            // "CUBECAM42XYZAB" gives prefix "CUBECAM", middle "42" and suffix "XYZAB", so
            // "CUBECAM-000042-XYZAB". Leading zeros in the middle are dropped and then padded
            // back, and numbers over six digits keep all their digits.
            String s1 = deviceID.substring(0, 7);
            String s2 = deviceID.substring(7, deviceID.length() - 5);
            String s3 = deviceID.substring(deviceID.length() - 5, deviceID.length());
            deviceID = s1 + "-" + String.format("%06d", Integer.parseInt(s2)) + "-" + s3;
        }

        // An ID that contains neither marker comes back unchanged. The checks use contains, but
        // the split is by position, so a marker later in the string does not move the cut.
        return deviceID;
    }

    /**
     * A non-static inner class, so it can only be created through an existing DeviceUtils
     * instance, for example getInstance().new DeviceWifiIP().
     */
    public class DeviceWifiIP {
        public String ssid;
        public String ip;
    }
}
