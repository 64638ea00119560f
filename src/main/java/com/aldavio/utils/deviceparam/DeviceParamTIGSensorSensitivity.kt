/*
 * Reads and writes parameter 12290, a single 4-byte integer sensitivity. Instances come only from
 * getDeviceParam, which fills a 4-byte buffer through MinoVexGetParam on BaseActivity.hSock and
 * returns null when the status is nonzero. Edits to sensitivity reach the device only through
 * setDeviceParam.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toByteArray
import com.aldavio.utils.utils.toInt

/*12290 G-SENSOR 灵敏度*/
class DeviceParamTIGSensorSensitivity private constructor(data: ByteArray) {
    /**
     * No range is enforced here; whatever int is stored is encoded and sent as is.
     */
    var sensitivity = data.toInt();

    companion object {
        private const val SIZE = 4;
        fun getDeviceParam(): DeviceParamTIGSensorSensitivity? {
            with(ByteArray(SIZE)) {
                return if (MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 12290, this, SIZE) == 0) {
                    DeviceParamTIGSensorSensitivity(this)
                } else null
            }
        }
    }

    /**
     * Writes sensitivity back to 12290 and returns MinoVexSetParam's status unchanged.
     */
    fun setDeviceParam(): Int {
        with(sensitivity.toByteArray()) {
            return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 12290, this, this.size)
        }
    }
}
