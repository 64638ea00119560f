/*
 * Reads and writes the preview resolution as a single int in a 4-byte block under code 0x3005. It
 * has the same shape as the record resolution class but uses its own code, and a failed read gives
 * null.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toByteArray
import com.aldavio.utils.utils.toInt

//预览界面分辨率
class DeviceParamTIRtspResolution private constructor(data: ByteArray) {
    var videoResolution = data.toInt()


    fun setDeviceParam(): Int {
        val data = videoResolution.toByteArray()
        return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 0x3005, data, data.size)
    }

    companion object {
        private const val SIZE = 4//总共4
        fun getDeviceParam(): DeviceParamTIRtspResolution? {
            val data = ByteArray(SIZE)
            return if (MinovexLib.GetInstance()
                    .MinoVexGetParam(BaseActivity.hSock, 0x3005, data, SIZE) != 0
            ) {
                null
            } else DeviceParamTIRtspResolution(data)
        }
    }

}
