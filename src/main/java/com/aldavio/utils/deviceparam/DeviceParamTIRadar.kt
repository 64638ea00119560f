/*
 * Holds the device's radar settings, read from and written back to a 24-byte block via MinovexLib.
 * Six one-byte flags come first, then two reserved bytes, then four ints. setDeviceParam rebuilds
 * that same layout field by field, so changes to the properties reach the device only when it is
 * called.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toBoolean
import com.aldavio.utils.utils.toByte
import com.aldavio.utils.utils.toByteArray
import com.aldavio.utils.utils.toInt

//雷达
class DeviceParamTIRadar private constructor(data: ByteArray) {
    var swtch = data[0].toBoolean()
    var xband = data[1].toBoolean()
    var kband = data[2].toBoolean()
    var laband = data[3].toBoolean()
    var ctband = data[4].toBoolean()
    var autoMute = data[5].toBoolean()
    /**
     * Reserved bytes 6 and 7 are kept so that the write sends them back unchanged.
     */
    var resv = data.copyOfRange(6, 8)
    var mode = data.toInt(8)
    var highwayLimit = data.toInt(12)
    var city1Limit = data.toInt(16)
    var city2Limit = data.toInt(20)

    fun setDeviceParam(): Int {
        val data = byteArrayOf(
            swtch.toByte(),
            xband.toByte(),
            kband.toByte(),
            laband.toByte(),
            ctband.toByte(),
            autoMute.toByte()
        ) +
                resv +
                mode.toByteArray() +
                highwayLimit.toByteArray() +
                city1Limit.toByteArray() +
                city2Limit.toByteArray()
        return MinovexLib.GetInstance().MinoVexSetParam(BaseActivity.hSock, 0x3007, data, data.size)
    }

    companion object {
        private const val SIZE = 24//总共24
        fun getDeviceParam(): DeviceParamTIRadar? {
            val data = ByteArray(SIZE)
            return if (MinovexLib.GetInstance()
                    .MinoVexGetParam(BaseActivity.hSock, 0x3007, data, SIZE) != 0
            ) {
                // Any nonzero status from the library means the read failed, so no instance is
                // made.
                null
            } else DeviceParamTIRadar(data)
        }
    }

}
