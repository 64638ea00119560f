/*
 * Holds the codes shared with the device through MinovexLib: buffer length limits, parameter type
 * codes grouped by chipset family, connection states, error, download, storage and media-type
 * codes. It also has static helpers that move values in and out of the raw byte buffers that
 * library calls fill or read. isOptSuccess turns a returned error code into a yes/no and shows a
 * toast on known failures. getMediaImage relies on BaseActivity.deviceType and BaseActivity.hSock
 * being set before it is called, since it reads both to size the buffer and address the device.
 * The class keeps no state of its own.
 */
package com.aldavio.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.belvilor.app.R;
import com.minovex.lib.MinovexLib;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.devicefactory.Device;
import com.aldavio.devicefactory.DeviceFactory;
import com.aldavio.utils.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Codes and size limits for talking to the device through MinovexLib, plus helpers for the byte
 * buffers it uses. Ints and longs are packed little-endian here, while the short helpers offer
 * both byte orders.
 */
public class MinovexApUtil {
    public static final int ES_DEVICE_ID_MAX_LEN = 20;
    public final static int ES_AP_DEVICE_NAME_MAX_LEN = 64;
    public final static int ES_AP_WIFI_MAX_LEN = 68;
    public final static int ES_AP_LOOP_RECORD_MAX_LEN = 4;
    public final static int ES_AP_AUTO_CLOSE_WIFI_MAX_LEN = 4;
    public final static int ES_AP_DEVICE_MIRROR_MAX_LEN = 8;
    public final static int ES_AP_DEVICE_VERSION_MAX_LEN = 4;
    public final static int ES_AP_DEVICE_BATTERY_MAX_LEN = 8;
    public final static int ES_AP_DEVICE_STORAGE_MAX_LEN = 20;

    public final static int ES_WIFI_NAME_LEN = 32;
    public final static int ES_WIFI_PASSWORD_LEN = 32;
    public final static int ES_VERSION_MAX_LEN = 32;
    public final static int ES_TIME_LAPSE_MAX_LEN = 12;
    public final static int ES_STARTUP_MAX_LEN = 8;
    public final static int ES_AP_PATH_MAX_LEN = 128;
    public final static int ES_PWD_MD5_LEN = 36;
    public final static int ES_AP_IP_LEN = 16;



    //指定SameKey下的参数类型
    //Net
    public final static int ES_DEVICE_PARAMS_TYPE_WIFI_MAX_LEN = 136;
    /**
     * Equals 136000, which is 1000 times ES_DEVICE_PARAMS_TYPE_WIFI_MAX_LEN (136).
     */
    public final static int ES_DEVICE_PARAMS_TYPE_WIFILIST_MAX_LEN = 136 * 1000;
    //远标参数类型
    //Net
    public final static int ES_DEVICE_PARAM_TYPE_VERSION = 5;           //Version
    public final static int ES_DEVICE_PARAM_TYPE_NAME = 2;              //Name
    public final static int ES_DEVICE_PARAM_TYPE_WIFI = 1;              //Wifi-AP
    public final static int ES_DEVICE_PARAM_TYPE_STORAGE = 4;           //Storage
    public final static int ES_DEVICE_PARAM_TYPE_PASSWORD = 8;          //Password
    public final static int ES_DEVICE_PARAM_TYPE_STARTUP = 25;          //Startup
    public final static int ES_DEVICE_PARAM_TYPE_RECORD = 26;           //Loop Record
    public final static int ES_DEVICE_PARAM_TYPE_BATTERY = 27;          //Battery
    public final static int ES_DEVICE_PARAM_TYPE_DEVICE_ID = 29;        //Get DeviceId
    public final static int ES_DEVICE_PARAM_TYPE_RECORD_RESOLUTION = 31;       //Video Resolution
    public final static int ES_DEVICE_PARAM_TYPE_TIME_LAPSE = 32;       //timeleaps
    public final static int ES_DEVICE_PARAM_TYPE_TIME_OFF = 40;       //time off


    //TimeTick
    public final static int ES_DEVICE_PARAM_TYPE_TI_TIME = 12288;             //TiTimeTick
    public final static int ES_DEVICE_PARAM_TYPE_TI_RECORD_TIME = 12289;      //Record Time
    public final static int ES_DEVICE_PARAM_TYPE_TI_MOTION_DETECT = 12308;    //Motion Detect
    public final static int ES_DEVICE_PARAM_TYPE_TI_LANGUAGE = 12312;         //Language
    public final static int ES_DEVICE_PARAM_TYPE_TI_EDOG = 12296;            //eDog
    public final static int ES_DEVICE_PARAM_TYPE_TI_GSENSOR_SENSITIVITY = 12290;     //GSensor


    //Mstar
    public final static int ES_DEVICE_PARAM_TYPE_MS_SPEED_CAM = 16384;            //SpeedCam
    public final static int ES_DEVICE_PARAM_TYPE_MS_HIGHWAY_SPEED_LIMIT = 16386;    //HighwaySpeedLimit
    public final static int ES_DEVICE_PARAM_TYPE_MS_CITY1_SPEED_LIMIT = 16387;      //City1SpeedLimit
    public final static int ES_DEVICE_PARAM_TYPE_MS_CITY2_SPEED_LIMIT = 16388;      //City2SpeedLimit
    public final static int ES_DEVICE_PARAM_TYPE_MS_VIDEO_RESOLUTION = 16440;          //Video Resolution
    public final static int ES_DEVICE_PARAM_TYPE_MS_ARENA = 16407;                //ARENA
    public final static int ES_DEVICE_PARAM_TYPE_MS_KBAND = 16391;                //Kband
    public final static int ES_DEVICE_PARAM_TYPE_MS_XBAND = 16390;                //Xband
    public final static int ES_DEVICE_PARAM_TYPE_MS_LASER = 16392;                //Laser
    public final static int ES_DEVICE_PARAM_TYPE_MS_KRIS = 16393;                 //KRIS
    public final static int ES_DEVICE_PARAM_TYPE_MS_GPS = 16432;                //GPS
    public final static int ES_DEVICE_PARAM_TYPE_MS_OSKON = 16409;                //OSKON
    public final static int ES_DEVICE_PARAM_TYPE_MS_SKAT = 16408;                 //SKAT
    public final static int ES_DEVICE_PARAM_TYPE_MS_KRECHET = 16403;              //KRECHET
    public final static int ES_DEVICE_PARAM_TYPE_MS_ISKRA = 16400;                //ISKRA
    public final static int ES_DEVICE_PARAM_TYPE_MS_BINAR = 16401;                //BINAR
    public final static int ES_DEVICE_PARAM_TYPE_MS_CORDON = 16402;               //CORDON
    public final static int ES_DEVICE_PARAM_TYPE_MS_ROBOT = 16404;                //Robot
    public final static int ES_DEVICE_PARAM_TYPE_MS_RADIS = 16405;                //RADIS
    public final static int ES_DEVICE_PARAM_TYPE_MS_VIZIR = 16406;                //vizir
    public final static int ES_DEVICE_PARAM_TYPE_MS_CYCLOPE = 16416;              //CYCLOPE
    public final static int ES_DEVICE_PARAM_TYPE_MS_CW = 16418;                   //CW
    public final static int ES_DEVICE_PARAM_TYPE_MS_VOCORD = 16417;               //VOCORD
    public final static int ES_DEVICE_PARAM_TYPE_MS_SOKOL = 16419;                //SOKOL
    public final static int ES_DEVICE_PARAM_TYPE_MS_POLISCAN = 16420;             //POLISCAN
    public final static int ES_DEVICE_PARAM_TYPE_MS_LISD = 16421;                 //LISD
    public final static int ES_DEVICE_PARAM_TYPE_MS_AMATA = 16422;                //AMATA
    public final static int ES_DEVICE_PARAM_TYPE_MS_RADAR_MUTE_SPEED = 16424;     //RadarMuteSpeed
    public final static int ES_DEVICE_PARAM_TYPE_MS_RADAR_OFF_SPEED = 16425;      //RadarOffSpeed
    public final static int ES_DEVICE_PARAM_TYPE_MS_STRELKA = 16423;              //STRELKA
    public final static int ES_DEVICE_PARAM_TYPE_MS_RADAR_MODE = 16385;           //RadarMode
    public final static int ES_DEVICE_PARAM_TYPE_MS_AUTO_MUTE = 16389;            //AutoMute
    public final static int ES_DEVICE_PARAM_TYPE_MS_RADAR_SPEED_LIMIT = 16433;    //RadarSpeedLimit
    public final static int ES_DEVICE_PARAM_TYPE_MS_OVERSPEED_OFFSET = 16435;     //OverSpeedOffset
    public final static int ES_DEVICE_PARAM_TYPE_MS_AREA = 16434;                 //Area
    public final static int ES_DEVICE_PARAM_TYPE_MS_HUMAN_VOICE = 16436;          //HumanVoice
    public final static int ES_DEVICE_PARAM_TYPE_MS_EXTRA_MUTE = 16437;           //UserMute
    public final static int ES_DEVICE_PARAM_TYPE_MS_DEMO_MODE = 16438;            //DemoMode
    public final static int ES_DEVICE_PARAM_TYPE_MS_VERSION = 16439;
    public final static int ES_DEVICE_PARAM_TYPE_MS_FLICKER = 16441;          //FLICKER
    public final static int ES_DEVICE_PARAM_TYPE_MS_POWER_SAVING = 16448;          //节电模式
    public final static int ES_DEVICE_PARAM_TYPE_MS_POWER_OFF_DELAY = 16449;          //延迟关机
    public final static int ES_DEVICE_PARAM_TYPE_MS_GSENSOR = 16450;          //重力传感器
    public final static int ES_DEVICE_PARAM_TYPE_MS_VIDEO_CLIP_TIME = 16451;          //录像片段时间
    public final static int ES_DEVICE_PARAM_TYPE_MS_PRODUCT = 16452;          //产品
    /**
     * Brightness, chroma, contrast, saturation and sharpness take the consecutive codes 10 to 14,
     * next to MIRROR at 9.
     */
    public final static int ES_DEVICE_PARAM_TYPE_BRIGHTNESS = 10;          //BIRGHTNESS
    public final static int ES_DEVICE_PARAM_TYPE_CHROMA = 11;          //CHROMA
    public final static int ES_DEVICE_PARAM_TYPE_CONTRAST = 12;          //CONTRAST
    public final static int ES_DEVICE_PARAM_TYPE_SATURATION = 13;          //SATURATION
    public final static int ES_DEVICE_PARAM_TYPE_SHARPNESS = 14;          //SHARPNESS

    public final static int ES_DEVICE_PARAM_TYPE_MIRROR = 9;          //MIRROR

    //Tm
    public final static int ES_DEVICE_PARAM_TYPE_TM_VIDEO_RESOLUTION = 4097;             //Video Resolution
    public final static int ES_DEVICE_PARAM_TYPE_TM_LOOPING_VIDEO = 4098;
    public final static int ES_DEVICE_PARAM_TYPE_TM_OSD_ON = 4099;
    public final static int ES_DEVICE_PARAM_TYPE_TM_NETWORK_AP = 4100;
    public final static int ES_DEVICE_PARAM_TYPE_TM_FLICKER_FREQUENCY = 4101;
    public final static int ES_DEVICE_PARAM_TYPE_TM_GSENSOR_SENSITIVITY = 4102;
    public final static int ES_DEVICE_PARAM_TYPE_TM_TIME = 4103;
    public final static int ES_DEVICE_PARAM_TYPE_TM_TV = 4104;

    //Recording
    public final static int ES_DEVICE_PARAM_TYPE_NT_SSID = 8193;             //SSID
    public final static int ES_DEVICE_PARAM_TYPE_NT_PASSWORD = 8194;
    public final static int ES_DEVICE_PARAM_TYPE_NT_AUTO_RECORDING = 8195;
    public final static int ES_DEVICE_PARAM_TYPE_NT_MOVIE_DATE_IN_PRINT = 8196;
    public final static int ES_DEVICE_PARAM_TYPE_NT_TV_FORMAT = 8197;
    public final static int ES_DEVICE_PARAM_TYPE_NT_CAPTURE_SIZE = 8198;
    public final static int ES_DEVICE_PARAM_TYPE_NT_GSENSOR_SENSITIVITY = 8199;
    public final static int ES_DEVICE_PARAM_TYPE_NT_CYCLIC_RECORD = 8200;
    public final static int ES_DEVICE_PARAM_TYPE_NT_MOTION_DETECTION = 8201;
    public final static int ES_DEVICE_PARAM_TYPE_NT_MOVIE_RECORD_BITRATE = 8208;
    public final static int ES_DEVICE_PARAM_TYPE_NT_MOVIE_RECORD_SIZE = 8209;

    public static final String C90_DEFUALT_PASSWORD = "12345678";


    public final static int ES_DEVICE_PARAMS_IP_LEN = 32;

    public final static int ES_DEVICE_PARAM_TYPE_WIFI_AP = 24;             //Wifi-AP
    public final static int ES_DEVICE_PARAM_TYPE_WIFILIST = 16;                //Wifi-List
    public final static int ES_DEVICE_PARAM_TYPE_NETWORK = 15;                //Network
    public final static int ES_DEVICE_PARAM_TYPE_IMAGE_DEFAULT = 20;          //Image Default
    public final static int ES_DEVICE_PARAM_TYPE_ALARM = 17;                  //Alarm
    public final static int ES_DEVICE_PARAM_TYPE_TIME = 18;                   //Time
    public final static int ES_DEVICE_PARAM_TYPE_SD_RECORD = 19;              //SD Record
    public final static int ES_DEVICE_PARAM_TYPE_CRUISE = 21;              //Cruise
    public final static int ES_DEVICE_PARAM_TYPE_DEVICE_TYPE = 22;            //DeviceType
    public final static int ES_DEVICE_PARAM_TYPE_UNVIEWED_ALARMS = 23;        //Unviewed Alarms


    //Operator

    public final static int ES_DEVICE_PARAM_TYPE_KILL = 257;               //Kill
    public final static int ES_DEVICE_PARAM_TYPE_REBOOT = 256;             //Reboot
    public final static int ES_DEVICE_PARAM_TYPE_FACTORY = 258;            //Factory
    public final static int ES_DEVICE_PARAM_TYPE_RESTART_NETWORK = 259;    //RestartNetwork
    public final static int ES_DEVICE_PARAM_TYPE_SD_FORMAT = 260;          //SD Format
    public final static int ES_DEVICE_PARAM_TYPE_DEFECT_PIXEL = 261;       //Defect Pixel
    public final static int ES_DEVICE_PARAM_TYPE_IP = 30;          //IP
    public final static int ES_DEVICE_PARAM_TYPE_BIT_RATE = 33;              //Bit Rate
    public final static int ES_DEVICE_PARAM_TYPE_SEARCH = 34;              //Search
    public final static int ES_DEVICE_PARAM_TYPE_SILENT = 35;              //Silent
    public final static int ES_DEVICE_PARAM_TYPE_COUNTRY = 36;              //设置国家
    public final static int ES_DEVICE_PARAM_TYPE_ENCRYPTION = 37;              //加密
    public final static int ES_DEVICE_PARAM_TYPE_OSD = 38;
    public final static int ES_DEVICE_PARAM_TYPE_FONT = 39;                 //Font

    //TI
    public final static int ES_DEVICE_PARAM_TYPE_TI_TIME_ZONE = 12311;             //TimeZone
    public final static int ES_DEVICE_PARAM_TYPE_TI_GPS_INFO = 12305;             //GPSInfo
    public final static int ES_DEVICE_PARAM_TYPE_TI_DELAY_POWER_OFF = 12304;      //DelayPowerOff
    public final static int ES_DEVICE_PARAM_TYPE_TI_BEEP = 12297;        //Beep
    public final static int ES_DEVICE_PARAM_TYPE_TI_AUTO_BACK_LIGHT = 12321;    //AutoBackLight
    public final static int ES_DEVICE_PARAM_TYPE_TI_MIC = 12292;
    public final static int ES_DEVICE_PARAM_TYPE_TI_SUBTITLE = 12291;
    public final static int ES_DEVICE_PARAM_TYPE_TI_RTSP_RESOLUTION = 12293;      //RTSP Resolution
    public final static int ES_DEVICE_PARAM_TYPE_TI_RECORD_RESOLUTION = 12294;    //Record Resolution
    public final static int ES_DEVICE_PARAM_TYPE_TI_RADAR = 12295;
    public final static int ES_DEVICE_PARAM_TYPE_TI_WIFI_AP = 12309;      //WifiAP
    public final static int ES_DEVICE_PARAM_TYPE_TI_LANGUAGE_LIST = 12313;            //LanguageList
    public final static int ES_DEVICE_PARAM_TYPE_TI_GPS = 12307;                      //GPS
    public final static int ES_DEVICE_PARAM_TYPE_TI_STAMP = 12322;                      //Stamp
    public final static int ES_DEVICE_PARAM_TYPE_TI_VERSION = 12320;
    public final static int ES_DEVICE_PARAM_TYPE_TI_GPS_TIME= 12310;


    /**
     * The connection states run 0 to 6, and ES_DEVICE_STATE_UNKNOWN is -1.
     */
    public final static int ES_DEVICE_STATE_CONNECTED = 0;                  //连接
    public final static int ES_DEVICE_STATE_PASSWORD_ERROR = 1;             //密码错误
    public final static int ES_DEVICE_STATE_MAX_CLIENTS = 2;                //超过最大连接数
    public final static int ES_DEVICE_STATE_OFFLINE = 3;                    //离线
    public final static int ES_DEVICE_STATE_NETWORK_ERROR = 4;              //网络错误
    public final static int ES_DEVICE_STATE_INVALID_ID = 5;                 //无效ID
    public final static int ES_DEVICE_STATE_DISCONNECTED = 6;

    public final static int ES_DEVICE_STATE_UNKNOWN = -1;

    //增加state byte类型的值
    public final static int ES_DEVICE_STATE_BATTERY_CHARGING = 0x100;
    public final static int ES_DEVICE_STATE_BATTERY_IDLE = 0x101;
    public final static int ES_DEVICE_STATE_RECORD_RECORDING = 0x200;
    public final static int ES_DEVICE_STATE_RECORD_IDLE = 0x201;

    /**
     * isOptSuccess has a toast for codes 1 to 11 only. ES_ERROR_DEVICE_LOW_POWER (12), and any
     * value not listed, return false without showing a message.
     */
    public static final int ES_ERROR_SUCCESS = 0;           //成功
    public static final int ES_ERROR_USER_OR_PWD_ERROR = 1;           //用户名或密码错误
    public static final int ES_ERROR_NETWORK_ERROR = 2;               //网络错误
    public static final int ES_ERROR_SESSION_NOT_FOUND = 3;           //连接不存在
    public static final int ES_ERROR_OPERATOR_FAILED = 4;             //操作失败
    public static final int ES_ERROR_BAD_ALLOC = 5;                    //这是BadAlloc异常
    public static final int ES_ERROR_RECV_WRONG_DATA = 6;              //这是RecvWrongData异常
    public static final int ES_ERROR_HAS_NO_ABILITY = 7;               //没有操作权限
    public static final int ES_ERROR_MAX_CLIENTS = 8;                  // 超过最大的连接数
    public static final int ES_ERROR_INVALID_PARAM = 9;                // 参数错误
    public static final int ES_ERROR_REMOTE_CLOSED = 10;               // 对方关闭
    public static final int ES_ERROR_DEVICE_TYPE_MISMATCH = 11;               // 设备类型不匹配
    public static final int ES_ERROR_DEVICE_LOW_POWER = 12;               // 设备电量过低

    public static final int ES_DOWNLOAD_STATE_RUNNING = 0;                  //下载状态  正在下载
    public static final int ES_DOWNLOAD_STATE_OK = 1;                        //下载完成
    public static final int ES_DOWNLOAD_STATE_STOP = 2;                         //停止下载
    public static final int ES_DOWNLOAD_STATE_ERROR = 3;                        //下载错误

    public static final int ES_SD_STORAGE_TYPE_NO_CARD = 0;
    public static final int ES_SD_STORAGE_TYPE_RECORDING = 1;
    public static final int ES_SD_STORAGE_TYPE_IDLE = 2;

    public static final int MEDIA_TYPE_TIMER = 0;
    public static final int MEDIA_TYPE_ALARM = 1;
    public static final int MEDIA_TYPE_TIME_LAPSE = 2;
    public static final int MEDIA_TYPE_MANUAL_RECORD = 3;
    public static final int MEDIA_TYPE_MANUAL_IMAGE = 4;
    public static final int MEDIA_MT_TIMER_IMAGE = 18;
    public static final int MEDIA_TYPE_CAPTURE = 19;
    public static final int MEDIA_TYPE_PHOTO = 20;
    public static final int MEDIA_TYPE_SLOW_RECORD = 21;
    /**
     * Equals 256. It lies outside the small media-type values above, so it cannot be mistaken for
     * one of them.
     */
    public static final int MEDIA_TYPE_RECORDING = 0X100;

    public final static int SIZE_OF_ES_MediaInfo_TIMER = 184;


    /**
     * Returns true only for ES_ERROR_SUCCESS. Every other code returns false, and codes 1 to 11
     * first show a short toast with the matching localized string, which needs a context able to
     * show UI. Example: code 2 shows the network error text and returns false, while code 12
     * returns false silently.
     */
    public static boolean isOptSuccess(Context context, int code) {
        switch (code) {
            case ES_ERROR_SUCCESS:
                return true;
            case ES_ERROR_USER_OR_PWD_ERROR:
                Toast.makeText(context, context.getString(R.string.es_error_user_or_pwd_error), Toast.LENGTH_SHORT).show();
                break;
            case ES_ERROR_NETWORK_ERROR:
                Toast.makeText(context, context.getString(R.string.es_error_network_error), Toast.LENGTH_SHORT).show();
                break;
            case ES_ERROR_SESSION_NOT_FOUND:
                Toast.makeText(context, context.getString(R.string.es_error_session_not_found), Toast.LENGTH_SHORT).show();
                break;
            case ES_ERROR_OPERATOR_FAILED:
                Toast.makeText(context, context.getString(R.string.es_error_operator_failed), Toast.LENGTH_SHORT).show();
                break;
            case ES_ERROR_BAD_ALLOC:
                Toast.makeText(context, context.getString(R.string.es_error_bad_alloc), Toast.LENGTH_SHORT).show();
                break;
            case ES_ERROR_RECV_WRONG_DATA:
                Toast.makeText(context, context.getString(R.string.es_error_recv_wrong_data), Toast.LENGTH_SHORT).show();
                break;
            case ES_ERROR_HAS_NO_ABILITY:
                Toast.makeText(context, context.getString(R.string.es_error_has_no_ability), Toast.LENGTH_SHORT).show();
                break;
            case ES_ERROR_MAX_CLIENTS:
                Toast.makeText(context, context.getString(R.string.es_error_max_clients), Toast.LENGTH_SHORT).show();
                break;
            case ES_ERROR_INVALID_PARAM:
                Toast.makeText(context, context.getString(R.string.es_error_invalid_param), Toast.LENGTH_SHORT).show();
                break;
            case ES_ERROR_REMOTE_CLOSED:
                Toast.makeText(context, context.getString(R.string.es_error_remote_closed), Toast.LENGTH_SHORT).show();
                break;
            case ES_ERROR_DEVICE_TYPE_MISMATCH:
                Toast.makeText(context, context.getString(R.string.es_error_device_type_mismatch), Toast.LENGTH_SHORT).show();
                break;
        }

        // Reached by every failing code after its case breaks, and by unmatched codes directly.
        return false;
    }

    /**
     * 设置状态栏透明
     * @param on
     * @param context
     */
    public static void setTranslucentStatus(boolean on, Activity context) {

        // getAttributes hands back the window's layout params. Changes to them only take effect
        // once setAttributes is called at the end.
        Window win = context.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            // Clearing through the inverted mask turns off only the translucent-status bit and
            // leaves every other window flag as it was.
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * @param bytes
     * @return
     * @Description Convert the zero-terminated byte array to a UTF-8 string
     */
    public static String getStringFromBytes(byte[] bytes) {
        String retString = "";
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == 0) {
                // Only the local reference is replaced by the shorter copy, so the caller's array
                // is left untouched.
                bytes = subByte(bytes, 0, i);
                break;
            }
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below does not
            // fire in practice and retString keeps its "" default only in that case.
            retString = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return retString;
    }

    /**
     * Returns -1 when savePaths is null or empty and -2 when that file already exists, so an
     * existing file is never overwritten. It also returns -2 when the library reports a negative
     * length or an IOException occurs, and 0 once the bytes are written. The device is addressed
     * through the static session handle BaseActivity.hSock, so a session must already be open.
     */
    public static int getMediaImage(int mediaType, String remotePath, String savePaths) {
        if (TextUtils.isEmpty(savePaths)) {
            return -1;
        }
        if (com.aldavio.utils.utils.FileUtils.exists(savePaths)) {
            return -2;
        }

        int nRet = -2;
        int nLen = 0;
        FileOutputStream fo = null;
        try {
            Device currentDevice = DeviceFactory.getDeviceObject(BaseActivity.deviceType);
            // The buffer size comes from the Device object for the current
            // BaseActivity.deviceType. The same size is passed to the library as the capacity it
            // may fill.
            byte[] buffer = new byte[currentDevice.getRemoteMediaMallocMemorySpace()];

            nLen = MinovexLib.GetInstance().MinoVexGetMediaImage(BaseActivity.hSock, mediaType, remotePath, currentDevice.getRemoteMediaMallocMemorySpace(), buffer);
            // A negative length means the fetch failed. Returning here, before the file is opened,
            // leaves no empty file behind. A length of 0 passes this check and produces an empty
            // file with result 0.
            if (nLen < 0) {
                return nRet;
            }

            File f = new File(savePaths);
            // Creating the parent directories first keeps FileOutputStream from failing when the
            // target folder does not exist yet.
            FileUtils.mkdirs(f.getParent());
            fo = new FileOutputStream(f);
            fo.write(buffer, 0, nLen);
            fo.flush();
            fo.close();

            if (nLen >= 0) {
                nRet = 0;
            }
        } catch (IOException e) {
            ESLog.e(e.getMessage());
            nRet = -2;
        } finally {
            // The finally block closes the stream when write or flush threw before the close
            // above. Closing an already closed FileOutputStream has no effect.
            try {
                if (fo != null) {
                    fo.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return nRet;
    }

    /**
     * Reads four bytes as a little-endian int, with src[offset] as the lowest byte, so offset+3
     * must be inside the array. Example: {0x78, 0x56, 0x34, 0x12} at offset 0 gives 0x12345678.
     * Masking each byte with 0xFF keeps a byte such as 0x80 from sign-extending into 0xFFFFFF80.
     * The top byte still sets the sign, so {0, 0, 0, 0x80} gives Integer.MIN_VALUE.
     */
    public static int bytesToInt(byte[] src, int offset) {
        int value;
        value = ((src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24));
        return value;
    }

    //byte[] 中截取byte[]
    public static byte[] subByte(byte[] b, int off, int length) {
        byte[] b1 = new byte[length];
        for (int i = 0; i < length; i++) {
            b1[i] = b[i + off];
        }
        return b1;
    }

    //两个byte[] 连接
    public static byte[] addBytes(byte[] data1, byte[] data2) {
        byte[] data3 = new byte[data1.length + data2.length];
        for (int i = 0; i < data1.length; i++) {
            data3[i] = data1[i];
        }
        for (int i = data1.length; i < data1.length + data2.length; i++) {
            data3[i] = data2[i - data1.length];
        }

        return data3;
    }

    //byte[] 中修改byte[]
    public static void addValuesToBytes(byte[] bigDate, int nStart, byte[] smallDate) {
        if (bigDate.length < nStart + smallDate.length) {
            return;
        }
        for (int i = nStart; i < nStart + smallDate.length; i++) {
            bigDate[i] = smallDate[i - nStart];
        }
    }

    /**
     * Encodes with the platform default charset into a zero-filled array of exactly size bytes. A
     * shorter string is zero-padded, which gives getStringFromBytes its terminator. Example: size
     * 4 and "ab" give {'a', 'b', 0, 0}. An encoding longer than size throws
     * ArrayIndexOutOfBoundsException. One exactly size bytes long has no trailing zero.
     */
    public static byte[] stringTobytes(int size, String string) {
        byte[] date = string.getBytes();
        byte[] temp = new byte[size];
        for (int i = 0; i < date.length; i++) {
            temp[i] = date[i];
        }
        return temp;
    }

    /**
     * Reads buf[0..7] as a little-endian long, so buf needs at least eight bytes. Each byte is
     * cast to long before shifting, because Java masks int shift counts to 0 to 31. Without the
     * cast, a shift by 56 would act as a shift by 24.
     */
    public static long toLong(byte[] buf) {
        return ((long) (buf[7] & 0xff) << 56 | (long) (buf[6] & 0xff) << 48 | (long) (buf[5] & 0xff) << 40
                | (long) (buf[4] & 0xff) << 32 | (long) (buf[3] & 0xff) << 24 | (long) (buf[2] & 0xff) << 16
                | (long) (buf[1] & 0xff) << 8 | (long) (buf[0] & 0xff));
    }

    /**
     * Fills seven slots with local time: year, month 1 to 12, day of month, hour 0 to 23, minute,
     * second, then the zone's raw UTC offset in seconds.
     */
    public static int[] getSysTime() {
        int[] time = new int[]{0, 0, 0, 0, 0, 0, 0};
        //时区
        int TimeZone_Da = TimeZone.getDefault().getRawOffset();

        Calendar a = Calendar.getInstance();
        int year = a.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0 for January, so 1 is added to give 1 to 12.
        int month = a.get(Calendar.MONTH) + 1;
        int date = a.get(Calendar.DATE);
        int hour = a.get(Calendar.HOUR_OF_DAY);
        int minute = a.get(Calendar.MINUTE);
        int second = a.get(Calendar.SECOND);
        time[0] = year;
        time[1] = month;
        time[2] = date;
        time[3] = hour;
        time[4] = minute;
        time[5] = second;
        time[6] = TimeZone_Da / 1000;
        return time;
    }

    /**
     * Hashes the string's default-charset bytes with MD5 and returns the 16-byte digest as 32
     * lowercase hex characters.
     */
    public static String getMd5(String str) {
        String result = "";
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] src = digest.digest(str.getBytes());
        //字符串靠拼接 So效率低
        StringBuilder sb = new StringBuilder(40);
        for (byte aSrc : src) {
            int num = aSrc & 0xff;
            // A value below 16 has a zero high nibble and toHexString would give one digit, so a
            // leading "0" keeps two characters per byte. Example: 0x0a becomes "0a" rather than
            // "a".
            if (num >> 4 == 0) {
                sb.append("0").append(Integer.toHexString(num));
            } else {
                sb.append(Integer.toHexString(num));
            }
        }
        result = sb.toString();
        return result;
    }


    /**
     * Packs n little-endian, the inverse of bytesToInt, so bytesToInt(intToBytes2(n), 0) == n.
     * Example: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] intToBytes2(int n) {
        byte[] b = new byte[4];
        b[3] = (byte) (n >> 24 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[0] = (byte) (n & 0xff);
        return b;
    }

    /**
     * @param s
     * @return
     * @Description short to totle byte (高字节放前面 低字节放后面)
     */
    public static byte[] shortToByte_di(short s) {

        byte[] temp = new byte[2];

        temp[0] = (byte) ((s & 0xff00) >> 8);

        temp[1] = (byte) (s & 0xff);

        return temp;

    }

    /**
     * @param s
     * @return
     * @Description short to totle byte (高字节放后面 低字节放前面)
     */
    public static byte[] shortToByte_gao(short s) {

        byte temp[] = new byte[2];


        temp[1] = (byte) ((s & 0xff00) >> 8);

        temp[0] = (byte) (s & 0xff);

        return temp;

    }

    /**
     * @param n
     * @return
     * @Description short to totle byte (高字节放前面 低字节放后面)
     */
    public static byte[] toLH(short n) {
        byte[] b = new byte[2];
        b[1] = (byte) (n & 0xff);
        b[0] = (byte) ((n >> 8) & 0xff);
        return b;
    }
}
