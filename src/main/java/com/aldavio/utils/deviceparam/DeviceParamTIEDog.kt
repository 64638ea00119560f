/*
 * Maps parameter 12296, a 16-byte record, onto editable fields and writes them back in the same
 * layout. Bytes 0..2 are single-byte flags, byte 3 is reserved, and offsets 4, 8 and 12 hold
 * 4-byte values. getDeviceParam returns null on a nonzero read status, and setDeviceParam returns
 * the write status.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toBoolean
import com.aldavio.utils.utils.toByte
import com.aldavio.utils.utils.toByteArray
import com.aldavio.utils.utils.toInt
import com.aldavio.utils.utils.toOnOff

/*12296 电子狗*/
class DeviceParamTIEDog private constructor(data: ByteArray) {
    var swtch = data[0].toBoolean()//开关
    var demo = data[1].toBoolean()//测试
    var voice = data[2].toBoolean()//语音提示
    /**
     * Kept exactly as read so the reserved byte goes back to the device unchanged.
     */
    var resv = data[3]
    /**
     * area is a plain int, while humanVoice and extraMute go through toOnOff, so each needs its
     * matching toByteArray conversion in the setter.
     */
    var area = data.toInt(4)//区域
    var humanVoice = data.toOnOff(8)//人声检测
    var extraMute = data.toOnOff(12)//特殊静音

    companion object {
        private const val SIZE = 4 + 4 + 4 + 4;
        fun getDeviceParam(): DeviceParamTIEDog? {
            with(ByteArray(SIZE)) {
                return if (MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 12296, this, SIZE) == 0) {
                    DeviceParamTIEDog(this)
                } else null
            }
        }
    }

    fun setDeviceParam(): Int {
        // Fields are joined in read order: flags, resv, area, humanVoice, extraMute. Reordering
        // them would move values away from the offsets the constructor reads them from.
        with(byteArrayOf(swtch.toByte(), demo.toByte(), voice.toByte(), resv) +
                area.toByteArray() +
                humanVoice.toByteArray() +
                extraMute.toByteArray()) {
            return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 12296, this, this.size)
        }
    }
}
