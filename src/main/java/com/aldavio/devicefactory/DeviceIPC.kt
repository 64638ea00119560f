package com.aldavio.devicefactory

/**
 * this class is especially for IPC device
 */
open class DeviceIPC:Device() {

    /**
     * Subclasses inherit this password, and isIPC and hasRemote both return true.
     */
    override fun getDefaultPassword(): String {
        return "admin"
    }
    override fun isIPC(): Boolean {
        return true
    }

    override fun hasRemote(): Boolean {
        return true
    }


}
