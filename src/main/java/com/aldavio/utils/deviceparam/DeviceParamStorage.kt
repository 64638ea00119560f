/*
 * Reads storage parameter 4 into a 24-byte buffer and decodes a card type and two capacities;
 * there is no setter. Returns null when MinoVexGetParam reports a nonzero status.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toInt
import com.aldavio.utils.utils.toLong

class DeviceParamStorage private constructor(data: ByteArray) {
    /**
     * Bytes 0..3 are not decoded. sdType comes from offset 4, and the two longs fill offsets 8..15
     * and 16..23, which uses up SIZE exactly.
     */
    val sdType = data.toInt(4);
    val totalCapacity = data.toLong(8);
    val freeCapacity = data.toLong(16);

    companion object {
        private const val SIZE = 8 + 8 + 8;
        fun getDeviceParam(): DeviceParamStorage? {
            with(ByteArray(SIZE)) {
                return if (MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 4, this, SIZE) == 0) {
                    DeviceParamStorage(this)
                } else null
            }
        }
    }
}
