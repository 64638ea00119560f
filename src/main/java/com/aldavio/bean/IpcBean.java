/*
 * Wraps one IP camera: plain fields hold its identity and cached settings, and the methods each
 * start a new background thread, call the MinovexLib native library and post the outcome to the
 * caller's Handler as a Message (restart posts nothing). Every device call uses the static
 * BaseActivity.hSock, not this bean's device_hSock. getDeviceParams fills the cached isAlarm,
 * isTimingRecording, period and huodongjiance. setAlarmRecording and setTimingRecord rebuild the
 * device blocks from that cache, so getDeviceParams should run first or the blocks go out with
 * default bytes.
 */
package com.aldavio.bean;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.minovex.lib.MinovexLib;
import com.aldavio.activity.publicact.BaseActivity;
import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexIpcUtil;
import com.aldavio.utils.LocalFileManager;

import java.io.File;
import java.util.ArrayList;

public class IpcBean extends DeviceBean {
    public String device_version = "";
    public String ImageName = "";
    public String recordName = "";
    public boolean isTimingRecording = false;//是否开启定时录像
    public boolean isAlarm = false;//是否开启报警录像
    public boolean isMirror = false;//是否开启镜像
    /**
     * Bytes 4 to 87 of the 88-byte block read with parameter 19; the two recording setters put a
     * 4-byte switch header in front of them and write the block back.
     */
    public byte[] period = new byte[84];//定时录像参数
    /**
     * Holds 100 zero bytes until getDeviceParams replaces it with the 96 bytes that follow the
     * 4-byte header of parameter 17; setAlarmRecording appends it to a new header.
     */
    public byte[] huodongjiance = new byte[100];//活动检测参数
    /**
     * This flag and isGetTimerRecordOver are cleared when the matching get...MediaInfos call
     * starts; nothing in this class sets either back to true.
     */
    public boolean isGetAlamRecordOver = true;//是否获取报警录像完成
    private boolean isConfimType = false;//编辑类型
    public boolean isGetTimerRecordOver = true;//是否获取定时录像完成
    /**
     * HD, SD and SM equal the stream ids 0, 1 and 2 that setStreamType passes to
     * MinoVexOpenChannel.
     */
    public static final transient int HD = 0;
    public static final transient int SD = 1;
    public static final transient int SM = 2;
    /**
     * Defaults to SD; setStreamType does not update it.
     */
    public int streamType = IpcBean.SD;//流类型
    /**
     * captrue and recordStart set these to the folder they write into, so callers can read them
     * once the message arrives.
     */
    public String capturePath;
    public String excitingRecordPath;
    /**
     * Filled by GetDeviceWifi; it is a separate field from the ssid that recordStart and captrue
     * use to name files.
     */
    public String SSID = "";//设备所连wifi的名称


    public IpcBean() {
    }

    /**
     * Uses the device id as the initial name.
     */
    public IpcBean(String device_ID, int device_hSock, int device_state, String pwd, int devicetype) {
        this.device_ID = device_ID;
        this.device_name = device_ID;
        this.device_hSock = device_hSock;
        this.device_state = device_state;
        this.pwd = pwd;
        this.deviceTypeInt = devicetype;
    }

    /**
     * Used when only id, name, type and wifi are known; the password starts as "admin".
     */
    public IpcBean(String device_ID, String deviceName, int deviceType, String wifi) {
        this.device_ID = device_ID;
        this.device_name = deviceName;
        this.deviceTypeInt = deviceType;
        this.wifi = wifi;
        this.pwd = "admin";
    }


    public boolean isConfimType() {
        return isConfimType;
    }

    public void setConfimType(boolean confimType) {
        isConfimType = confimType;
    }

    /**
     * 设置设备密码
     *
     * @param handler 回调
     */
    public void setDevicePwd(final Handler handler, final String password) {
        // Encodes the password into a 36-byte buffer, writes it as parameter 8 and posts what=1
        // with the native result in arg1 and the buffer in obj. The cached pwd changes only when
        // the result is 0, and it is decoded from the buffer that was sent, so it matches what the
        // device received rather than the raw argument.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] pwd = MinovexIpcUtil.stringTobytes(36, password);
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 8, pwd, 36);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = result;
                msg.obj = pwd;
                if (result == 0) {
                    IpcBean.this.pwd = MinovexIpcUtil.getStringFromBytes(pwd);
                }
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * 获取设备参数
     */
    public void getDeviceParams(final Handler handler) {
        // Reads parameters 5, 19, 9 and 17 in that order. Each cache field changes only if its own
        // read returns 0, so a failed read keeps the old value. Message 17476 is posted in every
        // case and carries no result code, so the handler has to read the fields.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] deviceVerion = new byte[32];
                int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 5, deviceVerion, 32);
                if (result == 0) {
                    device_version = MinovexIpcUtil.getStringFromBytes(deviceVerion);
                }
                //获取定时参数
                byte[] timer = new byte[88];
                int timerResult = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 19, timer, 88);
                if (timerResult == 0) {
                    // Byte 0 of the timer block drives isAlarm and byte 1 drives
                    // isTimingRecording; any nonzero value counts as on.
                    if (timer[0] == 0) {
                        isAlarm = false;
                    } else {
                        isAlarm = true;
                    }
                    if (timer[1] == 0) {
                        isTimingRecording = false;
                    } else {
                        isTimingRecording = true;
                    }
                    // Skips the 4 header bytes: 4 + 84 = 88, the full block.
                    period = MinovexIpcUtil.subByte(timer, 4, 84);//定时参数  84个字节
                }
                //获取镜像参数
                byte[] mirror = new byte[4];
                int mirrorResult = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 9, mirror, 4);
                if (mirrorResult == 0) {
                    if (mirror[0] == 0) {
                        isMirror = false;
                    } else {
                        isMirror = true;
                    }
                }
                //获取活动参数
                byte[] move = new byte[100];
                int moveResult = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 17, move, 100);
                if (moveResult == 0) {
                    // 4 + 96 = 100 bytes; only the 96 bytes after the header are cached.
                    huodongjiance = MinovexIpcUtil.subByte(move, 4, 96);//活动检测参数
                }
                Message msg = new Message();
                msg.what = 17476;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 设置码流参数
     *
     * @param handler
     * @param StreamType
     */
    public void setStreamType(final Handler handler, final int StreamType) {

        // Opens the channel for the given stream id into the library's shared buffer_stream. Ids
        // 0, 1 and 2 map to what 24, 25 and 32; any other id leaves what at 0. arg1 carries the
        // native result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                int result = MinovexLib.GetInstance().MinoVexOpenChannel(BaseActivity.hSock, StreamType, MinovexLib.GetInstance().buffer_stream);
                switch (StreamType) {
                    case 0:
                        msg.what = 24;
                        break;
                    case 1:
                        msg.what = 25;
                        break;
                    case 2:
                        msg.what = 32;
                        break;
                }
                msg.arg1 = result;

                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 录像开关
     *
     * @param handler 回调
     * @param m_switch 开关
     */
    public void recordStart(final Handler handler, final boolean m_switch) {
        // Start builds a new file name with suffix "e", stores it in recordName before the native
        // call and posts what=4. Stop posts what=5 with the recordName from the last start, or ""
        // if no recording was started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                if (m_switch) {//true 开
                    // Files are named and grouped by ssid when it is non-empty, otherwise by
                    // BaseActivity.deviceName; captrue follows the same rule.
                    if (TextUtils.isEmpty(ssid)) {
                        recordName = LocalFileManager.getInstance().createSaveFileName(BaseActivity.deviceName, "e");
                        excitingRecordPath = LocalFileManager.getInstance().getFilePathByDeviceId(BaseActivity.deviceName);
                    }else {
                        recordName = LocalFileManager.getInstance().createSaveFileName(ssid, "e");
                        excitingRecordPath = LocalFileManager.getInstance().getFilePathByDeviceId(ssid);
                    }
                    // The folder is created first so the path exists when the native call runs.
                    File recodeFile=new File(excitingRecordPath);
                    if (!recodeFile.exists()){
                        recodeFile.mkdirs();
                    }
                    int result = MinovexLib.GetInstance().MinoVexStartRecord(BaseActivity.hSock, excitingRecordPath, recordName);
                    Log.e("DBC", "result = " + result);
                    msg.what = 4;
                    msg.arg1 = result;
                    msg.obj = recordName;

                } else {
                    int result = MinovexLib.GetInstance().MinoVexStopRecord(BaseActivity.hSock);
                    Log.e("DBC", "result = " + result);
                    msg.what = 5;
                    msg.arg1 = result;
                    msg.obj = recordName;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 拍照
     *
     * @param handler 回调
     */
    public void captrue(final Handler handler) {
        // Posts what=3 with only the native result; the image name and folder stay in ImageName
        // and capturePath instead of going into the message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(ssid)) {
                    ImageName = LocalFileManager.getInstance().createSaveFileName(BaseActivity.deviceName, "i");
                    capturePath = LocalFileManager.getInstance().getFilePathByDeviceId(BaseActivity.deviceName);

                }else {
                    ImageName = LocalFileManager.getInstance().createSaveFileName(ssid, "i");
                    capturePath = LocalFileManager.getInstance().getFilePathByDeviceId(ssid);
                }

                File captrueFile=new File(capturePath);
                if (!captrueFile.exists()){
                    captrueFile.mkdirs();
                }
                int result = MinovexLib.GetInstance().MinoVexCaptureImage(BaseActivity.hSock, capturePath, ImageName);
                Log.e("DBC", "result = " + result);
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 开启关闭语音对讲
     *
     * @param handler 回调
     * @param m_switch 开关
     */
    public void talk(final Handler handler, final boolean m_switch) {
        // Posts what=1 after start and what=2 after stop, each with the native result in arg1;
        // setDevicePwd also posts what=1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (m_switch) {//true 开启
                    Message startMsg = new Message();
                    int startResult= MinovexLib.GetInstance().MinoVexStartTalk(BaseActivity.hSock);
                    startMsg.what = 1;
                    startMsg.arg1 = startResult;
                    handler.sendMessage(startMsg);
                    ESLog.e("START_TAKL_ACTION-->"+startResult);
                } else {//false 关闭
                    Message stopMsg = new Message();
                    int stopResult= MinovexLib.GetInstance().MinoVexStopTalk(BaseActivity.hSock);
                    stopMsg.what = 2;
                    stopMsg.arg1 = stopResult;
                    handler.sendMessage(stopMsg);
                    ESLog.e("STOP_TAKL_ACTION-->"+stopResult);
                }
            }
        }).start();
    }

    /**
     * 云台控制
     *
     * @param handler 回调
     * @param num 操作类型
     */
    public void control(final Handler handler, final int num) {
        // Sends PTZ command num with both extra arguments set to 0, then posts the mapped what
        // with the result in arg1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = MinovexLib.GetInstance().MinoVexPTZControl(BaseActivity.hSock, num, 0, 0);
                Message msg = new Message();
                //16~19 为云台方向命令
                switch (num) {
                    case 16:
                        msg.what = 8;
                        break;
                    case 17:
                        msg.what = 9;
                        break;
                    case 18:
                        msg.what = 6;
                        break;
                    case 19:
                        msg.what = 7;
                        break;
                    default:
                        msg.what=38;
                        break;
                }
                msg.arg1 = result;
                handler.sendMessage(msg);
                ESLog.i("msg.what:"+msg.what+" result:"+result);
            }
        }).start();
    }


    /**
     * 获取录像列表
     *
     * @param handler 回调
     */
    public void getTimerMediaInfos(final Handler handler, final int msgWhat, final int index) {
        // Requests up to 50 entries of media type 0 starting at index into a 9200-byte buffer and
        // posts the raw buffer for the handler to parse. arg1 = index + count gives the next start
        // index for paging: index 0 with 50 found gives 50, and the next call continues from
        // there. arg2 is the count.
        new Thread(new Runnable() {
            @Override
            public void run() {
                isGetTimerRecordOver = false;
                Integer numfounts = new Integer(0);
                byte[] medias = new byte[9200];//92 X 100
                Integer count = MinovexLib.GetInstance().MinoVexGetMediasInfo(BaseActivity.hSock, 0, index, 50, numfounts, medias);//0 表示定时录像
                ESLog.e(" 获取定时录像 " + count + "; 多媒体数量==" + count);
                Message msg = new Message();
                msg.what = msgWhat;
                msg.arg1 = index + count;
                msg.arg2 = count;
                msg.obj = medias;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 获取录像列表
     *
     * @param handler 回调
     */
    public void getAlarmMediaInfos(final Handler handler, final int msgWhat, final int index) {
        // Same request with media type 1; arg2 holds the count and obj the raw buffer, while arg1
        // is not set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                    isGetAlamRecordOver = false;
                    Integer numfounts = new Integer(0);
                    byte[] medias = new byte[9200];//92 X 100
                    Integer count = MinovexLib.GetInstance().MinoVexGetMediasInfo(BaseActivity.hSock, 1, index, 50, numfounts, medias);//1 表示报警录像
                    ESLog.e("获取报警录像" + count + "; 多媒体数量==" + count);
                    Message msg = new Message();
                    msg.what = msgWhat;
                    msg.arg2=count;
                    msg.obj=medias;
                    handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 设备存储
     *
     * @param handler
     */
    public void getDeviceStorage(final Handler handler) {
        // Reads parameter 4 into a 24-byte buffer and posts what=2 even when the read fails; arg2
        // copies byte 0 and obj holds the whole buffer, so check arg1 before using them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] diskstatus = new byte[24];//SD卡状态结构体的字节数为24字节
                int result = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 4, diskstatus, diskstatus.length);
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = result;
                msg.arg2 = diskstatus[0];
                ESLog.e("SD卡状态--》" + diskstatus[0]);//当前SD卡状态
                msg.obj = diskstatus;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 设置报警和移动检测
     *
     * @param handler
     */
    public void setAlarmRecording(final Handler handler, final boolean m_switch) {
        // Writes two blocks, the timer block (19) first and then the motion block (17), and
        // reports both results in one what=4113 message with this bean as obj. The second write
        // runs even if the first one fails.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] timer = new byte[4];
                // Header byte 0 takes the new switch while byte 1 copies the cached
                // isTimingRecording, so the timed setting is kept; turning alarm on with timing
                // off sends 1, 0, 0, 0 before period.
                if (m_switch) {
                    timer[0] = 1;//开启报警录像
                    if (isTimingRecording) {//判断定时录像是否开启
                        timer[1] = 1;//开启定时录像
                    } else {
                        timer[1] = 0;
                    }
                } else {
                    timer[0] = 0;//关闭报警录像
                    if (isTimingRecording) {
                        timer[1] = 1;
                    } else {
                        timer[1] = 0;
                    }
                }
                // 4 header bytes + 84 period bytes = the 88 bytes passed as the length.
                timer = MinovexIpcUtil.arraycat(timer, period);//定时参数+alarm
                int timerResult = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 19, timer, 88);
                if (timerResult == 0) {//设置定时报警录像成功
                    // isAlarm changes only on a 0 result, so after a failed write it still shows
                    // the last known device state.
                    if (m_switch) {
                        isAlarm = true;
                    } else {
                        isAlarm = false;
                    }
                }
                // All four header bytes of the motion block follow the switch.
                byte[] move = new byte[4];
                if (m_switch) {
                    move[0] = 1;
                    move[1] = 1;
                    move[2] = 1;
                    move[3] = 1;
                } else {
                    move[0] = 0;
                    move[1] = 0;
                    move[2] = 0;
                    move[3] = 0;
                }
                // With huodongjiance from getDeviceParams this is 4 + 96 = 100 bytes, matching the
                // length passed.
                move = MinovexIpcUtil.arraycat(move, huodongjiance);//活动检测参数
                int moveResult = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 17, move, 100);
                Message msg = new Message();
                msg.what = 4113;
                msg.arg1 = timerResult;
                msg.arg2 = moveResult;
                msg.obj = IpcBean.this;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 定时录像参数
     *
     * @param handler
     * @param m_switch
     */
    public void setTimingRecord(final Handler handler, final boolean m_switch) {
        // Works like setAlarmRecording but writes only the timer block. Byte 0 keeps the cached
        // isAlarm and byte 1 takes the new switch. isTimingRecording changes only on a 0 result,
        // and the method posts what=4130 with the result in arg1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] timer = new byte[4];
                if (m_switch) {
                    if (isAlarm) {
                        timer[0] = 1;
                    } else {
                        timer[0] = 0;
                    }
                    timer[1] = 1;
                } else {
                    if (isAlarm) {
                        timer[0] = 1;
                    } else {
                        timer[0] = 0;
                    }
                    timer[1] = 0;
                }
                timer = MinovexIpcUtil.arraycat(timer, period);//定时参数+alarm
                int result = MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 19, timer, 88);
                if (result == 0) {
                    if (m_switch) {
                        isTimingRecording = true;
                    } else {
                        isTimingRecording = false;
                    }
                }
                Message msg = new Message();
                msg.what = 4130;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 重启设备
     */
    public void restart() {
        // Writes parameter 256 with an empty payload, ignores the result and posts no message.
        new Thread(new Runnable() {
            @Override
            public void run() {
            MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 256, new byte[0], 0);
            }
        }).start();
    }

    /**
     * 获取wifi列表
     */
    public void getDeviceWifiList(final Handler handler) {
        // Reads parameter 16 into a 136000-byte buffer and posts what=2 with the native result and
        // the list; if the read fails, the list is empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DeviceWifiBean> wifis = new ArrayList<>();
                byte[] result = new byte[136000];//最多1000条wifi记录
                int wifiResult = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 16, result, 136000);//调用获取设备参数接口
                if (wifiResult == 0) {
                    try {
                        // The first 4 bytes give the record count; records start at byte 8 and
                        // each is 136 bytes, leaving 135992 bytes for them.
                        int length = MinovexIpcUtil.bytesToInt(MinovexIpcUtil.subByte(result, 0, 4), 0);
                        byte[] someWifiInfo = MinovexIpcUtil.subByte(result, 8, 135992);//每条wifi记录的长度为136字节
                        // For a count of 3 the loop reads offsets 0, 136 and 272 in someWifiInfo,
                        // which are bytes 8, 144 and 280 of the reply; if any step throws, the
                        // catch keeps the records already added.
                        for (int i = 0; i < length * 136; i += 136) {
                            wifis.add(new DeviceWifiBean(MinovexIpcUtil.subByte(someWifiInfo, i, 136)));
                        }
                    } catch (Exception e) {

                    }
                }
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = wifiResult;
                msg.obj = wifis;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Reads parameter 1 as one 136-byte record and copies its ssid into SSID only on success; the
     * what=3 message carries no result, so the handler reads SSID afterwards.
     */
    public void GetDeviceWifi(final Handler handler){
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] result = new byte[136];
                int wifiResult = MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 1, result, 136);//调用获取设备参数接口
                if (wifiResult == 0) {
                          DeviceWifiBean wifiBean = new DeviceWifiBean(result);
                           SSID=wifiBean.ssid;
                }
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);

            }
        }).start();
    }

}//class
