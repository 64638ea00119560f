/*
 * Base capability profile for a camera model: callers hold a Device and ask it for SSID
 * recognition, connection defaults, screen classes and feature flags. Each model subclass
 * overrides only what differs. Left unchanged, a Device matches no SSID, reports order UNKNOWN, an
 * empty IP and port 0. Of the has* flags, it turns on only cycle record time and remote image
 * files.
 */
package com.aldavio.devicefactory

import com.belvilor.app.R
import com.aldavio.activity.c90activity.DeviceSettingsActivity
import com.aldavio.activity.c90activity.RemoteMediaActivity
import com.aldavio.utils.utils.DeviceOrder

/**
 * Function configuration class for cameras of different models
 **/

open class Device {

    /**
     * Always false here, so a plain Device never claims an SSID; the model classes override it
     * with an anchored pattern.
     */
    open fun hasIncludeDeviceType(ssid:String):Boolean{
        return false
    }

    open fun getDeviceDefaultOrder(): DeviceOrder {
        return DeviceOrder.UNKNOWN
    }

    /**
     * Three button ids, 0 to 2; the C90 profiles widen this to five.
     */
    open fun getDefaultFunctionButtonArray():IntArray{
        return intArrayOf(0,1,2)
    }

    open fun getDefaultSettingActivityClass():Class<*>?{
        return DeviceSettingsActivity::class.java
    }

    open fun getDefaultRemoteMediaActivityClass():Class<*>?{
        return RemoteMediaActivity::class.java
    }

    open fun getDefaultDeviceTitle(customID:Int):String{
        return ""
    }
    open fun getDefaultIP():String{
        return ""
    }
    open fun getDefaultListImage() = R.drawable.device_item_c90
    open fun getDefaultPassword() = "12345678"
    open fun getDefaultPort() = 0.toShort()


    open fun getDeviceCustomID() = 0
    /**
     * 1024*1024 = 1,048,576; several models raise it to twelve times this.
     */
    open fun getRemoteMediaMallocMemorySpace():Int{
        return 1024*1024
    }

    open fun hasADCData() = false

    open fun hasAlarmRecord() = false
    open fun hasBattery() = false
    open fun hasCalenderView() =false
    open fun hasCloseCycleRecord() =false
    open fun hasCustomID() = false
    open fun hasCycleRecordTime() = true
    open fun hasGpsInfoState() = false
    open fun hasHotspots() = false
    open fun hasPTZAbility() = false
    open fun hasRecordResolutionSetting() = false
    open fun hasRemote() = false
    open fun hasRemoteMedia() = false
    open fun hasReplayWithCycleRecordSetting() = false
    open fun hasResolution() = false
    open fun hasRemoteImageFile()= true
    open fun hasRtspSetting() = false
    open fun hasSetting() = false
    open fun hasTimezoneView() = false
    open fun hasVersionPrompt() = false
    open fun hasVoice() = false

    open fun isIPC() = false

    open fun shouldGetLiveStreamFromDevice() = false
}
