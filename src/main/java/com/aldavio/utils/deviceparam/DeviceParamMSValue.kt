/*
 * Reads and writes a single 4-byte device parameter whose id the caller supplies, so one class
 * serves any id with this layout. getDeviceParam fills the buffer through MinoVexGetParam and
 * returns null on any nonzero status. The caller may then change value and call setDeviceParam.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toByteArray
import com.aldavio.utils.utils.toInt

/**
 * type is kept only so that setDeviceParam targets the same id the value was read from.
 */
class DeviceParamMSValue private constructor(private val type: Int, data: ByteArray) {
    /**
     * Mutable so a caller can edit it before writing back; it starts as the int at offset 0 of the
     * read buffer.
     */
    var value = data.toInt(0);

    companion object {
        private const val SIZE = 4;
        fun getDeviceParam(type: Int): DeviceParamMSValue? {
            with(ByteArray(SIZE)) {
                return if (MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, type, this, SIZE) == 0) {
                    DeviceParamMSValue(type, this)
                } else null
            }
        }
    }

    /**
     * Writes the current value back under the same id and returns MinoVexSetParam's status
     * unchanged.
     */
    fun setDeviceParam(): Int {
        with(value.toByteArray()) {
            return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, type, this, this.size)
        }
    }
}
