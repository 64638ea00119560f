/*
 * IPC-derived profile titled "K10" that sets its order and image and adds PTZ ability to what
 * DeviceIPC provides.
 */
package com.aldavio.devicefactory

import com.belvilor.app.R
import com.aldavio.utils.utils.DeviceOrder

class DeviceESI119 : DeviceIPC(){

    override fun getDeviceDefaultOrder() = DeviceOrder.ESI119

    override fun getDefaultDeviceTitle(customID: Int) ="K10"
    override fun getDefaultListImage() = R.drawable.device_item_k10
    override fun hasPTZAbility()=true
}
