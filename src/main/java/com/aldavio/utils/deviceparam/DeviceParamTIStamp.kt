/*
 * Four one-byte flags choose what is stamped onto video: date and time, coordinates, speed and
 * logo. getDeviceParam reads them under code 0x3022, and setDeviceParam writes them back in the
 * same order.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toBoolean
import com.aldavio.utils.utils.toByte

//时间加坐标
class DeviceParamTIStamp private constructor(data: ByteArray) {
    var dateTime = data[0].toBoolean()
    var coordinates = data[1].toBoolean()
    var speed = data[2].toBoolean()
    var logo = data[3].toBoolean()


    fun setDeviceParam(): Int {
        val data = byteArrayOf(dateTime.toByte(), coordinates.toByte(), speed.toByte(), logo.toByte())
        // SIZE is passed as the length, and it equals data.size here because exactly four bytes
        // are built.
        return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 0x3022, data, SIZE)
    }

    companion object {
        private const val SIZE = 4//总共4
        fun getDeviceParam(): DeviceParamTIStamp? {
            val data = ByteArray(SIZE)
            return if (MinovexLib.GetInstance()
                    .MinoVexGetParam(BaseActivity.hSock, 0x3022, data, SIZE) != 0
            ) {
                null
            } else DeviceParamTIStamp(data)
        }
    }

}
