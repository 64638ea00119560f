/*
 * Reads version information from a 100-byte block under code 0x3020. It is read-only, with no
 * setter and only val fields. The layout is an int at offset 0 followed by three 32-byte strings
 * at offsets 4, 36 and 68, ending exactly at byte 100.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toInt
import com.aldavio.utils.utils.toString

//版本信息
class DeviceParamTIVersion private constructor(data: ByteArray) {
    val customID = data.toInt()
    val version = data.toString(4, 32)
    val showVersion = data.toString(36, 32)
    val dataVersion = data.toString(68, 32)


    companion object {
        private const val SIZE = 100//总共100
        fun getDeviceParam(): DeviceParamTIVersion? {
            val data = ByteArray(SIZE)
            return if (MinovexLib.GetInstance()
                    .MinoVexGetParam(BaseActivity.hSock, 0x3020, data, SIZE) != 0
            ) {
                null
            } else DeviceParamTIVersion(data)
        }
    }

}
