/*
 * Uses the same flag-plus-reserved 4-byte layout as the GPS info record, under parameter 12292.
 * Byte 0 is the microphone switch, and bytes 1..3 are read, held and written back untouched.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toBoolean
import com.aldavio.utils.utils.toByte

/*12292 Mic 开关*/
class DeviceParamTIMic private constructor(data: ByteArray) {
    /**
     * Decoded from byte 0 only; the setter encodes it back as a single byte with toByte before
     * appending resv.
     */
    var bMic = data[0].toBoolean();
    var resv = data.copyOfRange(1, 4);

    companion object {
        private const val SIZE = 4;
        fun getDeviceParam(): DeviceParamTIMic? {
            with(ByteArray(SIZE)) {
                return if (MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 12292, this, SIZE) == 0) {
                    DeviceParamTIMic(this)
                } else null
            }
        }
    }

    /**
     * Returns MinoVexSetParam's status as is; the write is 4 bytes only while resv still holds the
     * three copied bytes.
     */
    fun setDeviceParam(): Int {
        with(byteArrayOf(bMic.toByte()) + resv) {
            return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 12292, this, this.size)
        }
    }
}
