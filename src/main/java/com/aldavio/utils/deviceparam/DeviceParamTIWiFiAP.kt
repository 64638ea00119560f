/*
 * Reads and writes the access point name and password as two 32-byte string slots in a 64-byte
 * block under code 0x3015.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toByteArray
import com.aldavio.utils.utils.toString

class DeviceParamTIWiFiAP private constructor(data: ByteArray) {
    var name = data.toString(0, 32)
    var password = data.toString(32, 32)

    fun setDeviceParam(): Int {
        // Each string is given 32 so that its slot matches the offset the getter reads, which
        // keeps the password at byte 32.
        val data = name.toByteArray(32) + password.toByteArray(32)
        return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 0x3015, data, data.size)
    }

    companion object {
        private const val SIZE = 64//总共64
        fun getDeviceParam(): DeviceParamTIWiFiAP? {
            val data = ByteArray(SIZE)
            return if (MinovexLib.GetInstance()
                    .MinoVexGetParam(BaseActivity.hSock, 0x3015, data, SIZE) != 0
            ) {
                null
            } else DeviceParamTIWiFiAP(data)
        }
    }

}
