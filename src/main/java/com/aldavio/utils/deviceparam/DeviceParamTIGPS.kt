/*
 * Reads and writes parameter 12307 as a single 4-byte on/off value. The buffer is decoded with
 * toOnOff and encoded again with toByteArray, so those two helpers must agree on the format. A
 * nonzero status from MinoVexGetParam gives null instead of an instance.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toByteArray
import com.aldavio.utils.utils.toOnOff

/*12307 GPS 开关*/
class DeviceParamTIGPS private constructor(data: ByteArray) {
    /**
     * Editable copy of the switch; nothing reaches the device until setDeviceParam is called.
     */
    var gps = data.toOnOff();

    companion object {
        private const val SIZE = 4;
        fun getDeviceParam(): DeviceParamTIGPS? {
            with(ByteArray(SIZE)) {
                return if (MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 12307, this, SIZE) == 0) {
                    DeviceParamTIGPS(this)
                } else null
            }
        }
    }

    /**
     * Writes gps back to parameter 12307 and returns MinoVexSetParam's status unchanged.
     */
    fun setDeviceParam(): Int {
        with(gps.toByteArray()) {
            return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 12307, this, this.size)
        }
    }
}
