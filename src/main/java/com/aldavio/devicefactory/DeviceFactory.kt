package com.aldavio.devicefactory

import com.aldavio.utils.AppConfig

object DeviceFactory {
    //system defined device
    @JvmStatic
    fun getDeviceObject(deviceType:Int): Device{
        // Codes do not follow the class names, e.g. 302 gives DeviceESR303. Any unknown code falls
        // back to a plain Device.
        return when (deviceType) {
            500 -> DeviceESR302()
            302 -> DeviceESR303()
            303 -> DeviceESR306()
            304 -> DeviceESR307()

            701-> DeviceERD403()
            700-> DeviceERD402()

            100-> DeviceC90()
            101-> DeviceC90PLUS()
            400-> DevicePen()
            301-> DeviceC60N()
            5 -> DeviceESI119()
            3->DeviceESI112()
            800 ->DeviceMS()
            else-> Device()
        }
    }
    /**
     * Finds the first known device type whose SSID pattern matches.
     *
     * @param ssid
     * @return device type, -1 means invalid device
     */
    @JvmStatic
    fun getDeviceType(ssid: String): Int {
        // The order of AppConfig.deviceTypes decides which type wins when several SSID patterns
        // match. A fresh device object is built for each candidate.
        for (deviceType in AppConfig.deviceTypes) {
            val device: Device = getDeviceObject(deviceType)
            if (device.hasIncludeDeviceType(ssid)) {
                return deviceType
            }
        }
        // Codes that getDeviceObject handles but deviceTypes omits are never returned.
        return -1
    }



}
