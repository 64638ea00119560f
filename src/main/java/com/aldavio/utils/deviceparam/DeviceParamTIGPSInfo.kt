/*
 * Handles parameter 12305 as a 4-byte record whose first byte is a flag and whose last three bytes
 * are kept opaque. Reading returns null on a nonzero status, and writing rebuilds the record from
 * the flag and the saved bytes.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toBoolean
import com.aldavio.utils.utils.toByte

/*12305 gps信息*/
class DeviceParamTIGPSInfo private constructor(data: ByteArray) {
    var bGPSInfo = data[0].toBoolean();
    /**
     * copyOfRange(1, 4) copies bytes 1..3, so unless resv is replaced the setter sends 1 + 3 = 4
     * bytes, matching SIZE.
     */
    var resv = data.copyOfRange(1, 4);

    companion object {
        private const val SIZE = 4;
        fun getDeviceParam(): DeviceParamTIGPSInfo? {
            with(ByteArray(SIZE)) {
                return if (MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 12305, this, SIZE) == 0) {
                    DeviceParamTIGPSInfo(this)
                } else null
            }
        }
    }

    fun setDeviceParam(): Int {
        with(byteArrayOf(bGPSInfo.toByte()) + resv) {
            return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 12305, this, this.size)
        }
    }
}
