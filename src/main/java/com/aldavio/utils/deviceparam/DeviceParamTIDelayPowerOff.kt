/*
 * Reads and writes parameter 12304 as a single 4-byte integer, delayPowerOff. getDeviceParam is
 * the only way to build an instance and returns null when MinoVexGetParam reports a nonzero
 * status. A setter call therefore always starts from a value that was read successfully and then
 * possibly edited.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toByteArray
import com.aldavio.utils.utils.toInt

/*延迟关机 12304*/
class DeviceParamTIDelayPowerOff private constructor(data: ByteArray) {
    /**
     * Mutable so a screen can change it before setDeviceParam; the setter converts it with
     * toByteArray and passes that array's own size.
     */
    var delayPowerOff = data.toInt();

    companion object {
        private const val SIZE = 4;
        fun getDeviceParam(): DeviceParamTIDelayPowerOff? {
            with(ByteArray(SIZE)) {
                return if (MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 12304, this, SIZE) == 0) {
                    DeviceParamTIDelayPowerOff(this)
                } else null
            }
        }
    }

    /**
     * Sends the current delayPowerOff with no range check and returns MinoVexSetParam's status
     * unchanged.
     */
    fun setDeviceParam(): Int {
        with(delayPowerOff.toByteArray()) {
            return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 12304, this, this.size)
        }
    }
}
