/*
 * Reads device parameter 16452 into a 32-byte buffer and exposes it as productName. The
 * constructor is private, so getDeviceParam is the only way to get an instance.
 */
package com.aldavio.utils.deviceparam

import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toString

/*16452 读取产品名称*/
class DeviceParamMSProduct private constructor(data: ByteArray) {
    val productName = data.toString(0, 32);

    companion object {
        private const val SIZE = 32;
        fun getDeviceParam(): DeviceParamMSProduct? {
            with(ByteArray(SIZE)) {
                // Status 0 is the only success case; any other result drops the buffer and returns
                // null.
                return if (MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 16452, this, SIZE) == 0) {
                    DeviceParamMSProduct(this)
                } else null
            }
        }
    }
}
