/*
 * Reads and writes a 12-byte motion detection block through MinovexLib, using the socket handle in
 * BaseActivity.hSock. The constructor is private, so an instance exists only after a successful
 * getDeviceParam, and setDeviceParam always writes back values first read from the device.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toByteArray
import com.aldavio.utils.utils.toInt
import com.aldavio.utils.utils.toOnOff

class DeviceParamTIMotionDetect private constructor(data: ByteArray) {
    var swtch = data.toOnOff()
    var recTime = data.toInt(4)
    var threshold = data.toInt(8)

    fun setDeviceParam(): Int {
        // The fields are packed in the same order they were read, so the block keeps its layout.
        val data = swtch.toByteArray() + recTime.toByteArray() + threshold.toByteArray()
        return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 0x3014, data, data.size)
    }


    companion object {
        private const val SIZE = 12//总共12
        fun getDeviceParam(): DeviceParamTIMotionDetect? {
            val data = ByteArray(SIZE)
            return if (MinovexLib.GetInstance()
                    .MinoVexGetParam(BaseActivity.hSock, 0x3014, data, SIZE) != 0
            ) {
                null
            } else DeviceParamTIMotionDetect(data)
        }
    }

}
