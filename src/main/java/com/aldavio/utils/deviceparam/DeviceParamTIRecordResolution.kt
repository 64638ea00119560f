/*
 * Reads and writes the recording resolution as a single int in a 4-byte block under code 0x3006.
 * getDeviceParam returns null when the library reports a nonzero status. setDeviceParam returns
 * the library's status unchanged, so callers must check it themselves.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toByteArray
import com.aldavio.utils.utils.toInt

//录制的分辨率
class DeviceParamTIRecordResolution private constructor(data: ByteArray) {
    var videoResolution = data.toInt()


    fun setDeviceParam(): Int {
        val data = videoResolution.toByteArray()
        return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 0x3006, data, data.size)
    }

    companion object {
        private const val SIZE = 4//总共4
        fun getDeviceParam(): DeviceParamTIRecordResolution? {
            val data = ByteArray(SIZE)
            return if (MinovexLib.GetInstance()
                    .MinoVexGetParam(BaseActivity.hSock, 0x3006, data, SIZE) != 0
            ) {
                null
            } else DeviceParamTIRecordResolution(data)
        }
    }

}
