/*
 * IPC-derived profile that sets only its order, title and list image; everything else is inherited
 * from DeviceIPC.
 */
package com.aldavio.devicefactory

import com.belvilor.app.R
import com.aldavio.utils.utils.DeviceOrder

class DeviceESI112 : DeviceIPC(){

    override fun getDeviceDefaultOrder() = DeviceOrder.ESI112

    override fun getDefaultDeviceTitle(customID: Int) ="ESI 112"

    override fun getDefaultListImage() = R.drawable.device_item_esi112

}
