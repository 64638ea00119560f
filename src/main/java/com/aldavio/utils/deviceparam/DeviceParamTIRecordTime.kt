/*
 * Wraps a single int record time setting, which is fetched and stored through MinovexLib over
 * BaseActivity.hSock using code 0x3001. The constructor is private, so getDeviceParam is the only
 * way to get an instance, and it yields null when the read status is nonzero.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toByteArray
import com.aldavio.utils.utils.toInt

class DeviceParamTIRecordTime private constructor(data: ByteArray) {
    var recordTime = data.toInt()


    fun setDeviceParam(): Int {
        val data = this.recordTime.toByteArray()
        return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 0x3001, data, data.size)
    }

    companion object {
        private const val SIZE = 4//总共4
        fun getDeviceParam(): DeviceParamTIRecordTime? {
            val data = ByteArray(SIZE)
            return if (MinovexLib.GetInstance()
                    .MinoVexGetParam(BaseActivity.hSock, 0x3001, data, SIZE) != 0
            ) {
                null
            } else DeviceParamTIRecordTime(data)
        }
    }

}
