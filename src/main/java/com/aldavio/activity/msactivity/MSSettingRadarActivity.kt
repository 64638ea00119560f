/*
 * Shows a device's radar settings screen. Each time the screen resumes, every parameter is looked
 * up by numeric code through DeviceParamMSValue.getDeviceParam, rows whose lookup gives null are
 * hidden, and the rest get their text or switch state. Switch rows flip a 0/1 value in place,
 * write it back with setDeviceParam and redraw the switch. Mode, area and speed rows open other
 * activities, and speed rows pass a string key in the "limit" extra. The fields keep the objects
 * from the last lookup, so edits made in child screens appear when onResume fetches them again.
 */
package com.aldavio.activity.msactivity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.belvilor.app.R
import com.aldavio.activity.erd402activity.ERD402SettingBaseActivity
import com.aldavio.utils.deviceparam.DeviceParamMSValue
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

/**
 * Settings screen for the device's radar options, built on ERD402SettingBaseActivity; layout,
 * listeners and reads all go through findViewById on activity_ms_setting_radar.
 */
class MSSettingRadarActivity : ERD402SettingBaseActivity() {
    /**
     * Objects from the last getParam call; each is null when its lookup returned null, and in that
     * case its row is hidden.
     */
    private var deviceParamRadarMode: DeviceParamMSValue? = null
    private var deviceParamArea: DeviceParamMSValue? = null
    private var deviceParamHighwaySpeedLimit: DeviceParamMSValue? = null
    private var deviceParamCity1SpeedLimit: DeviceParamMSValue? = null
    private var deviceParamCity2SpeedLimit: DeviceParamMSValue? = null
    private var deviceParamRadarMuteSpeed: DeviceParamMSValue? = null
    private var deviceParamRadarOffSpeed: DeviceParamMSValue? = null
    private var deviceParamRadarSpeedLimit: DeviceParamMSValue? = null
    private var deviceParamOverspeedOffset: DeviceParamMSValue? = null

    /**
     * Parameters shown as switches. Each is assigned both in getParam and from the return of
     * setParamCheck when its switch is tapped.
     */
    private var deviceParamAutoMute: DeviceParamMSValue? = null
    private var deviceParamXband: DeviceParamMSValue? = null
    private var deviceParamKband: DeviceParamMSValue? = null
    private var deviceParamLaser: DeviceParamMSValue? = null
    private var deviceParamKris: DeviceParamMSValue? = null
    private var deviceParamIskra: DeviceParamMSValue? = null
    private var deviceParamBinar: DeviceParamMSValue? = null
    private var deviceParamCordon: DeviceParamMSValue? = null
    private var deviceParamKrechet: DeviceParamMSValue? = null
    private var deviceParamRobot: DeviceParamMSValue? = null
    private var deviceParamRadis: DeviceParamMSValue? = null
    private var deviceParamVizir: DeviceParamMSValue? = null
    private var deviceParamArena: DeviceParamMSValue? = null
    private var deviceParamSkat: DeviceParamMSValue? = null
    private var deviceParamOskon: DeviceParamMSValue? = null
    private var deviceParamCyclope: DeviceParamMSValue? = null
    private var deviceParamVocord: DeviceParamMSValue? = null
    private var deviceParamCw: DeviceParamMSValue? = null
    private var deviceParamSokol: DeviceParamMSValue? = null
    private var deviceParamPoliscan: DeviceParamMSValue? = null
    private var deviceParamLisd: DeviceParamMSValue? = null
    private var deviceParamAmata: DeviceParamMSValue? = null
    private var deviceParamStrelka: DeviceParamMSValue? = null
    private var deviceParamGps: DeviceParamMSValue? = null

    /**
     * Three switch rows kept apart from the radar list but handled the same way through
     * getParamCheck and setParamCheck.
     */
    private var deviceParamHumanVoice: DeviceParamMSValue? = null
    private var deviceParamExtraMute: DeviceParamMSValue? = null
    private var deviceParamDemoMode: DeviceParamMSValue? = null


    /**
     * The layout must be set before initView, because initView finds every row by id. Listeners
     * are attached once here, while values are read later in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ms_setting_radar)
        initView()
    }

    /**
     * The parameter read lives here rather than in onCreate, so it runs on first display and again
     * on every return from the mode, area or speed screens. That is how values changed there reach
     * this screen.
     */
    override fun onResume() {
        super.onResume()
        getParam()
    }

    /**
     * Wires all click handlers. Plain row clicks open other screens; switch clicks go through
     * setOnSwitchClickListener and change the parameter right here.
     */
    private fun initView() {
        findViewById<TitleView>(R.id.title_layout).setBackListener(View.OnClickListener { onBackPressed() })
        findViewById<SettingView>(R.id.radar_mode_layout).setOnClickListener {
            val intent = Intent(this, MSSettingRadarModeActivity::class.java)
            startActivity(intent) }
        findViewById<SettingView>(R.id.radar_area_layout).setOnClickListener {
            val intent = Intent(this, MSSettingRadarAreaActivity::class.java)
            startActivity(intent)
        }
        // The seven speed rows all open the same activity and differ only in the key string given
        // to setParamSpeed.
        findViewById<SettingView>(R.id.radar_highway_layout).setOnClickListener {
            setParamSpeed("highway")
        }
        findViewById<SettingView>(R.id.radar_city1_layout).setOnClickListener {
            setParamSpeed("city1")
        }
        findViewById<SettingView>(R.id.radar_city2_layout).setOnClickListener {
            setParamSpeed("city2")
        }
        findViewById<SettingView>(R.id.radar_mute_speed_layout).setOnClickListener {
            setParamSpeed("mute")
        }
        findViewById<SettingView>(R.id.radar_off_speed_layout).setOnClickListener {
            setParamSpeed("off")
        }
        findViewById<SettingView>(R.id.radar_speed_limit).setOnClickListener {
            setParamSpeed("radar")
        }
        findViewById<SettingView>(R.id.radar_overspeed_offset).setOnClickListener {
            setParamSpeed("overspeed")
        }
        // The result of setParamCheck is stored back into the field. When the field is null,
        // nothing is sent and it stays null.
        findViewById<SettingView>(R.id.radar_mute_layout).setOnSwitchClickListener {
            deviceParamAutoMute = setParamCheck(deviceParamAutoMute, R.id.radar_mute_layout)
        }
        findViewById<SettingView>(R.id.radar_xband_layout).setOnSwitchClickListener {
            deviceParamXband = setParamCheck(deviceParamXband, R.id.radar_xband_layout)
        }
        findViewById<SettingView>(R.id.radar_kband_layout).setOnSwitchClickListener {
            deviceParamKband = setParamCheck(deviceParamKband, R.id.radar_kband_layout)
        }
        findViewById<SettingView>(R.id.radar_laband_layout).setOnSwitchClickListener {
            deviceParamLaser = setParamCheck(deviceParamLaser, R.id.radar_laband_layout)
        }
        findViewById<SettingView>(R.id.radar_kris_layout).setOnSwitchClickListener {
            deviceParamKris = setParamCheck(deviceParamKris, R.id.radar_kris_layout)
        }
        findViewById<SettingView>(R.id.radar_iskra_layout).setOnSwitchClickListener {
            deviceParamIskra = setParamCheck(deviceParamIskra, R.id.radar_iskra_layout)
        }
        findViewById<SettingView>(R.id.radar_binar_layout).setOnSwitchClickListener {
            deviceParamBinar = setParamCheck(deviceParamBinar, R.id.radar_binar_layout)
        }
        findViewById<SettingView>(R.id.radar_cordon_layout).setOnSwitchClickListener {
            deviceParamCordon = setParamCheck(deviceParamCordon, R.id.radar_cordon_layout)
        }
        findViewById<SettingView>(R.id.radar_krechet_layout).setOnSwitchClickListener {
            deviceParamKrechet = setParamCheck(deviceParamKrechet, R.id.radar_krechet_layout)
        }
        findViewById<SettingView>(R.id.radar_robot_layout).setOnSwitchClickListener {
            deviceParamRobot = setParamCheck(deviceParamRobot, R.id.radar_robot_layout)
        }
        findViewById<SettingView>(R.id.radar_radis_layout).setOnSwitchClickListener {
            deviceParamRadis = setParamCheck(deviceParamRadis, R.id.radar_radis_layout)
        }
        findViewById<SettingView>(R.id.radar_vizir_layout).setOnSwitchClickListener {
            deviceParamVizir = setParamCheck(deviceParamVizir, R.id.radar_vizir_layout)
        }
        findViewById<SettingView>(R.id.radar_arena_layout).setOnSwitchClickListener {
            deviceParamArena = setParamCheck(deviceParamArena, R.id.radar_arena_layout)
        }
        findViewById<SettingView>(R.id.radar_skat_layout).setOnSwitchClickListener {
            deviceParamSkat = setParamCheck(deviceParamSkat, R.id.radar_skat_layout)
        }
        findViewById<SettingView>(R.id.radar_oskon_layout).setOnSwitchClickListener {
            deviceParamOskon = setParamCheck(deviceParamOskon, R.id.radar_oskon_layout)
        }
        findViewById<SettingView>(R.id.radar_cyclope_layout).setOnSwitchClickListener {
            deviceParamCyclope = setParamCheck(deviceParamCyclope, R.id.radar_cyclope_layout)
        }
        findViewById<SettingView>(R.id.radar_vocord_layout).setOnSwitchClickListener {
            deviceParamVocord = setParamCheck(deviceParamVocord, R.id.radar_vocord_layout)
        }
        findViewById<SettingView>(R.id.radar_cw_layout).setOnSwitchClickListener {
            deviceParamCw = setParamCheck(deviceParamCw, R.id.radar_cw_layout)
        }
        findViewById<SettingView>(R.id.radar_sokol_layout).setOnSwitchClickListener {
            deviceParamSokol = setParamCheck(deviceParamSokol, R.id.radar_sokol_layout)
        }
        findViewById<SettingView>(R.id.radar_poliscan_layout).setOnSwitchClickListener {
            deviceParamPoliscan = setParamCheck(deviceParamPoliscan, R.id.radar_poliscan_layout)
        }
        findViewById<SettingView>(R.id.radar_lisd_layout).setOnSwitchClickListener {
            deviceParamLisd = setParamCheck(deviceParamLisd, R.id.radar_lisd_layout)
        }
        findViewById<SettingView>(R.id.radar_amata_layout).setOnSwitchClickListener {
            deviceParamAmata = setParamCheck(deviceParamAmata, R.id.radar_amata_layout)
        }
        findViewById<SettingView>(R.id.radar_strelka_layout).setOnSwitchClickListener {
            deviceParamStrelka = setParamCheck(deviceParamStrelka, R.id.radar_strelka_layout)
        }
        findViewById<SettingView>(R.id.radar_gps_layout).setOnSwitchClickListener {
            deviceParamGps = setParamCheck(deviceParamGps, R.id.radar_gps_layout)
        }
        findViewById<SettingView>(R.id.human_voice_layout).setOnSwitchClickListener {
            deviceParamHumanVoice = setParamCheck(deviceParamHumanVoice, R.id.human_voice_layout)
        }
        findViewById<SettingView>(R.id.extra_mute_layout).setOnSwitchClickListener {
            deviceParamExtraMute = setParamCheck(deviceParamExtraMute, R.id.extra_mute_layout)
        }
        findViewById<SettingView>(R.id.demo_layout).setOnSwitchClickListener {
            deviceParamDemoMode = setParamCheck(deviceParamDemoMode, R.id.demo_layout)
        }
    }

    /**
     * Reads each parameter by its numeric code. Each code is tied to one row id and one field
     * here, so adding a setting means adding a field, a line here and a listener in initView.
     */
    private fun getParam() {
        deviceParamRadarMode = DeviceParamMSValue.getDeviceParam(16385)
        // The row is hidden when the lookup returns null. Its text is still set, and
        // getModeText(null) falls back to the highway mode string.
        findViewById<SettingView>(R.id.radar_mode_layout).visibility = if (deviceParamRadarMode == null) View.GONE else View.VISIBLE
        findViewById<SettingView>(R.id.radar_mode_layout).setText(getModeText(deviceParamRadarMode?.value))
        deviceParamArea = DeviceParamMSValue.getDeviceParam(16434)
        findViewById<SettingView>(R.id.radar_area_layout).visibility = if (deviceParamArea == null) View.GONE else View.VISIBLE
        // For area, a null value gives an empty string, 0 shows the auto label, and any other
        // number shows metres.
        findViewById<SettingView>(R.id.radar_area_layout).setText(getAreaText(deviceParamArea?.value))
        // getParamSpeed hides or fills the row and returns the object, which is kept for this
        // screen.
        deviceParamHighwaySpeedLimit = getParamSpeed(16386, R.id.radar_highway_layout)
        deviceParamCity1SpeedLimit = getParamSpeed(16387, R.id.radar_city1_layout)
        deviceParamCity2SpeedLimit = getParamSpeed(16388, R.id.radar_city2_layout)
        deviceParamRadarMuteSpeed = getParamSpeed(16424, R.id.radar_mute_speed_layout)
        deviceParamRadarOffSpeed = getParamSpeed(16425, R.id.radar_off_speed_layout)
        deviceParamRadarSpeedLimit = getParamSpeed(16433, R.id.radar_speed_limit)
        deviceParamOverspeedOffset = getParamSpeed(16435, R.id.radar_overspeed_offset)

        deviceParamAutoMute = getParamCheck(16389, R.id.radar_mute_layout)
        deviceParamXband = getParamCheck(16390, R.id.radar_xband_layout)
        deviceParamKband = getParamCheck(16391, R.id.radar_kband_layout)
        deviceParamLaser = getParamCheck(16392, R.id.radar_laband_layout)
        deviceParamKris = getParamCheck(16393, R.id.radar_kris_layout)
        deviceParamIskra = getParamCheck(16400, R.id.radar_iskra_layout)
        deviceParamBinar = getParamCheck(16401, R.id.radar_binar_layout)
        deviceParamCordon = getParamCheck(16402, R.id.radar_cordon_layout)
        deviceParamKrechet = getParamCheck(16403, R.id.radar_krechet_layout)
        deviceParamRobot = getParamCheck(16404, R.id.radar_robot_layout)
        deviceParamRadis = getParamCheck(16405, R.id.radar_radis_layout)
        deviceParamVizir = getParamCheck(16406, R.id.radar_vizir_layout)
        deviceParamArena = getParamCheck(16407, R.id.radar_arena_layout)
        deviceParamSkat = getParamCheck(16408, R.id.radar_skat_layout)
        deviceParamOskon = getParamCheck(16409, R.id.radar_oskon_layout)
        deviceParamCyclope = getParamCheck(16416, R.id.radar_cyclope_layout)
        deviceParamVocord = getParamCheck(16417, R.id.radar_vocord_layout)
        deviceParamCw = getParamCheck(16418, R.id.radar_cw_layout)
        deviceParamSokol = getParamCheck(16419, R.id.radar_sokol_layout)
        deviceParamPoliscan = getParamCheck(16420, R.id.radar_poliscan_layout)
        deviceParamLisd = getParamCheck(16421, R.id.radar_lisd_layout)
        deviceParamAmata = getParamCheck(16422, R.id.radar_amata_layout)
        deviceParamStrelka = getParamCheck(16423, R.id.radar_strelka_layout)
        deviceParamGps = getParamCheck(16432, R.id.radar_gps_layout)

        deviceParamHumanVoice = getParamCheck(16436, R.id.human_voice_layout)
        deviceParamExtraMute = getParamCheck(16437, R.id.extra_mute_layout)
        deviceParamDemoMode = getParamCheck(16438, R.id.demo_layout)
    }

    /**
     * Looks up one speed parameter, hides its row when the lookup gives null, and sets the row
     * text from getSpeedText. The same object is returned so the caller can keep it.
     */
    private fun getParamSpeed(type: Int, id: Int): DeviceParamMSValue? {
        val deviceParamSpeed = DeviceParamMSValue.getDeviceParam(type)
        findViewById<SettingView>(id).visibility = if (deviceParamSpeed == null) View.GONE else View.VISIBLE
        findViewById<SettingView>(id).setText(getSpeedText(deviceParamSpeed?.value))
        return deviceParamSpeed
    }

    /**
     * Only opens the editor with a key such as "highway" or "city1"; nothing is written here. The
     * new value shows up through onResume after the editor closes.
     */
    private fun setParamSpeed(type: String) {
        val intent = Intent(this, MSSettingRadarSpeedLimitActivity::class.java)
        intent.putExtra("limit", type)
        startActivity(intent)
    }

    /**
     * The switch is on only when the value is exactly 1. A null parameter, 0 or any other number
     * shows it as off, and a null parameter also hides the row.
     */
    private fun getParamCheck(type: Int, id: Int): DeviceParamMSValue? {
        val deviceParamCheck = DeviceParamMSValue.getDeviceParam(type)
        findViewById<SettingView>(id).visibility = if (deviceParamCheck == null) View.GONE else View.VISIBLE
        findViewById<SettingView>(id).setCheck(if (deviceParamCheck == null) false else deviceParamCheck.value==1)
        return deviceParamCheck
    }

    /**
     * Toggles a switch parameter. A value of 1 becomes 0 and any other value becomes 1; for
     * example, 2 becomes 1. The value is changed before setDeviceParam so the new value is the one
     * written, and the switch is then redrawn from that same value. A null parameter is returned
     * as null with no write and no view change.
     */
    private fun setParamCheck(param: DeviceParamMSValue?, id: Int): DeviceParamMSValue? {
        return if (param == null) null
        else {
            param.value = if (param.value==1) 0 else 1
            param.setDeviceParam()
            findViewById<SettingView>(id).setCheck(param.value == 1)
            param
        }
    }

    /**
     * Maps a mode number to its label. Both 1 and 2 give the highway label, as do null and any
     * number outside 1 to 6. For example, 5 gives the auto label and 6 gives the signature label.
     */
    private fun getModeText(mode: Int?): String {
        return when (mode) {
            1 -> getString(R.string.highway_mode)
            2 -> getString(R.string.highway_mode)
            3 -> getString(R.string.city1_limit)
            4 -> getString(R.string.city2_limit)
            5 -> getString(R.string.auto)
            6 -> getString(R.string.signature)
            else -> getString(R.string.highway_mode)
        }
    }

    /**
     * Example: 0 gives the auto label, 300 gives "300 m", and null gives an empty string.
     */
    private fun getAreaText(area: Int?): String {
        return if (area == null) ""
        else if (area == 0) getString(R.string.auto)
        else "$area m"
    }

    /**
     * Example: 90 gives "90 km/h". A null value would print "null km/h" through the string
     * template, but getParamSpeed hides the row in that case.
     */
    private fun getSpeedText(limit: Int?): String {
        return "$limit km/h"
    }

}
