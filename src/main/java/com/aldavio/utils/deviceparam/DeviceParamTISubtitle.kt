/*
 * Reads and writes the subtitle switch, a flag in byte 0 of a 4-byte block under code 0x3003.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toBoolean
import com.aldavio.utils.utils.toByte

//字幕
class DeviceParamTISubtitle private constructor(data: ByteArray) {
    var bSubtitle = data[0].toBoolean()
    /**
     * Bytes 1 to 3 are kept as read and appended after the flag on write, so the block sent back
     * stays 4 bytes long.
     */
    var resv = data.copyOfRange(1, 4)

    fun setDeviceParam(): Int {
        val data = byteArrayOf(bSubtitle.toByte()) + resv
        return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 0x3003, data, data.size)
    }

    companion object {
        private const val SIZE = 4//总共4
        fun getDeviceParam(): DeviceParamTISubtitle? {
            val data = ByteArray(SIZE)
            return if (MinovexLib.GetInstance()
                    .MinoVexGetParam(BaseActivity.hSock, 0x3003, data, SIZE) != 0
            ) {
                null
            } else DeviceParamTISubtitle(data)
        }
    }

}
