/*
 * Reads and writes device settings through the native MinovexLib interface, with every call
 * addressing the connection held in the shared BaseActivity.hSock handle and a numeric parameter
 * ID. Getters pass a 4-byte buffer, decode it with MinovexIpcUtil.bytesToInt and store the value
 * in the caller's Ref.IntRef. Setters encode an Int with MinovexIpcUtil.intToBytes2 and send it. A
 * getter and setter sharing an ID act on the same setting, and every method returns the library's
 * result code unchanged.
 */
package com.aldavio.utils.utils

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.MinovexApUtil
import com.aldavio.utils.MinovexIpcUtil
import java.util.Calendar
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

object DeviceTIUtils {
    /**
     * 从设备获取参数 蜂鸣
     * @return 错误码
     */
    @JvmStatic
    fun getDeviceParamBeep(beep: Ref.IntRef): Int {
        // The buffer holds exactly one Int. The out value is written only when the call returns 0,
        // so on any error the caller's IntRef keeps whatever it held before.
        val temp = ByteArray(4)
        val nRet = MinovexLib.GetInstance()
            .MinoVexGetParam(BaseActivity.hSock, 12297, temp, temp.size)
        if (nRet == 0) {
            beep.element = MinovexIpcUtil.bytesToInt(temp, 0)
        }
        return nRet
    }

    /**
     * 从设备获取参数 GPS同步时间
     * @return 错误码
     */
    @JvmStatic
    fun getDeviceParamGPSTime(isSyncGPSTime: Ref.IntRef): Int {
        val temp = ByteArray(4)
        val nRet = MinovexLib.GetInstance()
            .MinoVexGetParam(BaseActivity.hSock, 12310, temp, temp.size)
        if (nRet == 0) {
            isSyncGPSTime.element = MinovexIpcUtil.bytesToInt(temp, 0)
        }
        return nRet
    }

    /**
     * 向设备设置参数 GPS同步时间
     * @param isSyncGPSTime 是否GPS同步时间
     * @return 错误码
     */
    @JvmStatic
    fun setDeviceParamGPSTime(isSyncGPSTime: Int): Int {
        // The encoded array's own size is sent as the length, so the length always matches what
        // intToBytes2 produced.
        val temp = MinovexIpcUtil.intToBytes2(isSyncGPSTime)
        return MinovexLib.GetInstance()
            .MinoVexSetParam(BaseActivity.hSock, 12310, temp, temp.size)
    }

    /**
     * 从设备获取参数 时区偏移
     * @return 错误码
     */
    @JvmStatic
    fun getDeviceParamTimeZone(timeZone: Ref.IntRef): Int {
        val temp = ByteArray(4)
        val nRet = MinovexLib.GetInstance()
            .MinoVexGetParam(BaseActivity.hSock, 12311, temp, temp.size)
        if (nRet == 0) {
            timeZone.element = MinovexIpcUtil.bytesToInt(temp, 0)
        }
        return nRet
    }

    /**
     * 向设备设置参数 时区偏移
     * @param timeZone 时区偏移
     * @return 错误码
     */
    @JvmStatic
    fun setDeviceParamTimeZone(timeZone: Int): Int {
        val temp = MinovexIpcUtil.intToBytes2(timeZone)
        return MinovexLib.GetInstance()
            .MinoVexSetParam(BaseActivity.hSock, 12311, temp, temp.size)
    }

    /**
     * 向设备设置参数 当前时间
     * @return 错误码
     */
    @JvmStatic
    fun setDeviceParamTime(): Int {
        // The six bytes carry month, day, hour, minute and second in indices 0 to 4; index 5 is
        // never written and stays at its initial value.
        val temp = ByteArray(6)
        // Calendar.getInstance uses the phone's default time zone, so the device receives local
        // wall-clock time rather than UTC.
        val calendar = Calendar.getInstance()
        val year: Short = calendar.get(Calendar.YEAR).toShort()
        // Calendar.MONTH counts from 0, so adding 1 sends March as 3 instead of 2.
        val month: Int = calendar.get(Calendar.MONTH) + 1
        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
        val hour: Int = calendar.get(Calendar.HOUR_OF_DAY)
        val minute: Int = calendar.get(Calendar.MINUTE)
        val second: Int = calendar.get(Calendar.SECOND)
        temp[0] = month.toByte()
        temp[1] = day.toByte()
        temp[2] = hour.toByte()
        temp[3] = minute.toByte()
        temp[4] = second.toByte()
        // The year is encoded separately by shortToByte_gao and passed to addBytes as the first
        // argument, ahead of the 6-byte time block, and the combined array's size is sent as the
        // length.
        val data = MinovexApUtil.addBytes(MinovexApUtil.shortToByte_gao(year), temp)
        return MinovexLib.GetInstance()
            .MinoVexSetParam(BaseActivity.hSock, 12288, data, data.size)
    }

    /**
     * 从设备获取参数 语言列表
     * @return 错误码
     */
    @JvmStatic
    fun getDeviceParamLanguageList(languageList: Ref.IntRef): Int {
        val temp = ByteArray(4)
        val nRet = MinovexLib.GetInstance()
            .MinoVexGetParam(BaseActivity.hSock, 12313, temp, temp.size)
        if (nRet == 0) {
            // The language list comes back as one decoded Int, not as a sequence of entries.
            languageList.element = MinovexIpcUtil.bytesToInt(temp, 0)
        }
        return nRet
    }

    /**
     * 从设备获取参数 语言
     * @return 错误码
     */
    @JvmStatic
    fun getDeviceParamLanguage(language: Ref.IntRef): Int {
        val temp = ByteArray(4)
        val nRet = MinovexLib.GetInstance()
            .MinoVexGetParam(BaseActivity.hSock, 12312, temp, temp.size)
        if (nRet == 0) {
            language.element = MinovexIpcUtil.bytesToInt(temp, 0)
        }
        return nRet
    }

    /**
     * 向设备设置参数 语言
     * @param language 语言
     * @return 错误码
     */
    @JvmStatic
    fun setDeviceParamLanguage(language: Int): Int {
        val temp = MinovexIpcUtil.intToBytes2(language)
        return MinovexLib.GetInstance()
            .MinoVexSetParam(BaseActivity.hSock, 12312, temp, temp.size)
    }

    /**
     * 格式化SD卡
     * @return 错误码
     */
    @JvmStatic
    fun sdFormat(): Int {
        return MinovexLib.GetInstance()
            .MinoVexSDFormat(BaseActivity.hSock, 30000)
    }

    /**
     * 恢复出厂
     * @return 错误码
     */
    @JvmStatic
    fun setDeviceParamFactory(): Int {
        // Nothing is written into this buffer before sending, so the parameter ID alone selects
        // the action; reboot below follows the same pattern with its own ID.
        val temp = ByteArray(4)
        return MinovexLib.GetInstance()
            .MinoVexSetParam(BaseActivity.hSock, 258, temp, temp.size)
    }

    /**
     * 重启
     * @return 错误码
     */
    @JvmStatic
    fun setDeviceParamReboot(): Int {
        val temp = ByteArray(4)
        return MinovexLib.GetInstance()
            .MinoVexSetParam(BaseActivity.hSock, 256, temp, temp.size)
    }
}
