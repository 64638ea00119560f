/*
 * Wraps parameter 12321 as one 4-byte integer. A caller gets a snapshot from getDeviceParam, which
 * returns null on a nonzero native status, changes autoBackLight, then calls setDeviceParam to
 * send it. Reading and writing use the same id and the socket handle held in BaseActivity.hSock.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toByteArray
import com.aldavio.utils.utils.toInt

class DeviceParamTIAutoBackLight private constructor(data: ByteArray) {
    /**
     * Decoded with the helper's default offset, since the buffer holds only this one value.
     */
    var autoBackLight = data.toInt();

    companion object {
        private const val SIZE = 4;
        fun getDeviceParam(): DeviceParamTIAutoBackLight? {
            with(ByteArray(SIZE)) {
                return if (MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 12321, this, SIZE) == 0) {
                    DeviceParamTIAutoBackLight(this)
                } else null
            }
        }
    }

    /**
     * Sends whatever autoBackLight holds and returns MinoVexSetParam's status unchanged.
     */
    fun setDeviceParam(): Int {
        with(autoBackLight.toByteArray()) {
            return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 12321, this, this.size)
        }
    }
}
