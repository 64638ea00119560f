/*
 * Reads parameter 16439 as one 68-byte record: a 4-byte customID, then two 32-byte text fields,
 * version at offset 4 and dataVersion at offset 36. The record is read-only here, and a nonzero
 * status from MinoVexGetParam yields null.
 */
package com.aldavio.utils.deviceparam

import android.util.Log
import com.minovex.lib.MinovexLib
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.utils.utils.toInt
import com.aldavio.utils.utils.toString

/*16439 读取设备版本*/
class DeviceParamMSVersion private constructor(data: ByteArray) {
    val customID = data.toInt()
    val version = data.toString(4, 32);

    val dataVersion = data.toString(36, 32);

    companion object {
        private const val SIZE = 4 + 32 + 32;
        fun getDeviceParam(): DeviceParamMSVersion? {
            with(ByteArray(SIZE)) {
                return if (MinovexLib.GetInstance().MinoVexGetParam(BaseActivity.hSock, 16439, this, SIZE) == 0) {
                    // Logs the whole raw buffer decoded as one string, including the customID
                    // bytes, on every successful read.
                    Log.e("FWversion", String(this));
                    DeviceParamMSVersion(this)
                } else null
            }
        }
    }
}
