/*
 * Builds the settings screen for the connected device. initView wires every row once in onCreate,
 * and each onResume re-reads all parameters so rows reflect changes made in sub-screens. Each
 * parameter follows the same path: a static getDeviceParam call returns an object or null, and a
 * non-null result is cached in a lateinit field before an update method shows the row and renders
 * its value. Switch rows flip the cached object, write it back with setDeviceParam and redraw from
 * the cache, while list rows open a separate activity. A factory reset runs on a worker thread and
 * ends with a device reboot.
 */
package com.aldavio.activity.erd402activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.belvilor.app.R
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.devicefactory.DeviceFactory
import com.aldavio.utils.OnlineUpdate
import com.aldavio.utils.deviceparam.DeviceParamTIAutoBackLight
import com.aldavio.utils.deviceparam.DeviceParamTIDelayPowerOff
import com.aldavio.utils.deviceparam.DeviceParamTIEDog
import com.aldavio.utils.deviceparam.DeviceParamTIGPS
import com.aldavio.utils.deviceparam.DeviceParamTIGPSInfo
import com.aldavio.utils.deviceparam.DeviceParamTIGSensorSensitivity
import com.aldavio.utils.deviceparam.DeviceParamTIMic
import com.aldavio.utils.deviceparam.DeviceParamTIMotionDetect
import com.aldavio.utils.deviceparam.DeviceParamTIRadar
import com.aldavio.utils.deviceparam.DeviceParamTIRecordResolution
import com.aldavio.utils.deviceparam.DeviceParamTIRecordTime
import com.aldavio.utils.deviceparam.DeviceParamTIRtspResolution
import com.aldavio.utils.deviceparam.DeviceParamTIStamp
import com.aldavio.utils.deviceparam.DeviceParamTISubtitle
import com.aldavio.utils.deviceparam.DeviceParamTIVersion
import com.aldavio.utils.deviceparam.DeviceParamTIWiFiAP
import com.aldavio.utils.deviceparam.OnOff
import com.aldavio.utils.utils.CloudUtils
import com.aldavio.utils.utils.DeviceTIUtils
import com.aldavio.utils.utils.MinovexUtils
import com.aldavio.utils.utils.not
import com.aldavio.view.AlertDialog
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

import kotlin.jvm.internal.Ref

/**
 * Every device read and write here returns its result directly to the caller on the main thread,
 * except the factory reset and reboot, which run on a worker thread.
 */
class ERD402SettingActivity : ERD402SettingBaseActivity() {
    /**
     * Tap count on the debug row. It is never reset, so once it reaches 5 the satellite info row
     * stays eligible to show for the life of this activity instance, including later resumes.
     */
    private var debugCount = 0
    /**
     * Filled by DeviceTIUtils.getDeviceParamBeep and starts at 0. A read that returns non-zero
     * skips the row update, and the volume row's tap handler sends whatever element holds at that
     * moment.
     */
    private val beep = Ref.IntRef()

    /**
     * initView runs once here, before the first onResume, so every listener exists by the time
     * getDeviceParams fills the rows.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_setting)
        initView()
    }

    /**
     * Re-reading on every resume refreshes the rows after a sub-screen, such as the record time
     * activity, changes a value and finishes.
     */
    override fun onResume() {
        super.onResume()
        getDeviceParams()
    }

    /**
     * Each getter that gets null from the device leaves its row as the layout or initView left it.
     * getDeviceParamLanguage and getDeviceParamLanguageList both touch the language row: the first
     * sets its text and the second its visibility.
     */
    private fun getDeviceParams() {
        getDeviceParamWiFiAP()
        getDeviceParamSubtitle()
        getDeviceParamRtspResolution()
        getDeviceParamRecordResolution()
        getDeviceParamRecordTime()
        getDeviceParamMic()
        getDeviceParamGPS()
        getDeviceParamGPSInfo()
        getDeviceParamBeep()
        getDeviceParamGSensorSensitivity()
        getDeviceParamMotionDetech()
        getDeviceParamEDog()
        getDeviceParamRadar()
        getDeviceParamDelayPowerOff()
        getDeviceParamLanguage()
        getDeviceParamLanguageList()
        getDeviceParamStamp()
        getDeviceParamAutoBackLight()
        getDeviceParamVersion()
    }

    /**
     * Wires listeners only and reads no device values. The RTSP and record resolution rows get
     * their first visibility from DeviceFactory capability checks, but a later successful read in
     * getDeviceParams sets them VISIBLE regardless of that check.
     */
    private fun initView() {
        findViewById<TitleView>(R.id.title_layout).setBackListener { onBackPressed() }
        // Each tap counts toward revealing the hidden satellite info switch
        findViewById<View>(R.id.debug_mode_layout).setOnClickListener {
            // The isInitialized guard means taps made before the GPS info read succeeds only
            // count. After that, each tap recomputes visibility: taps one to four keep the row
            // GONE and the fifth shows it.
            debugCount++
            if (::deviceParamTIGPSInfo.isInitialized) updateDeviceParamGPSInfo()
        }
        // The Wi-Fi row only becomes visible once getDeviceParamWiFiAP gets a non-null result.
        findViewById<SettingView>(R.id.device_wifi_setting_layout).setOnClickListener { startActivity(Intent(this, ERD402SettingWifiActivity::class.java)) }
        // Switch taps write to the device immediately. deviceParamTISubtitle must already hold a
        // successful read at that point.
        findViewById<SettingView>(R.id.device_osd_layout).setOnSwitchClickListener { setDeviceParamSubtitle() }
        findViewById<SettingView>(R.id.rtsp_setting_layout).also {
            it.visibility = if (DeviceFactory.getDeviceObject(BaseActivity.deviceType).hasRtspSetting()) View.VISIBLE else View.GONE
            it.setOnClickListener { startActivity(Intent(this, ERD402SettingRtspResolutionActivity::class.java)) }
        }
        findViewById<SettingView>(R.id.record_dps).also {
            it.visibility = if (DeviceFactory.getDeviceObject(BaseActivity.deviceType).hasRecordResolutionSetting()) View.VISIBLE else View.GONE
            it.setOnClickListener { startActivity(Intent(this, ERD402SettingRecordResolutionActivity::class.java)) }
        }
        findViewById<SettingView>(R.id.video_time_layout).setOnClickListener { startActivity(Intent(this, ERD402SettingRecordTimeActivity::class.java)) }
        findViewById<SettingView>(R.id.device_storage_layout).setOnClickListener { startActivity(Intent(this, ERD402SettingStorageActivity::class.java)) }
        findViewById<SettingView>(R.id.device_mute_layout).setOnSwitchClickListener { setDeviceParamMic() }
        findViewById<SettingView>(R.id.device_gps_layout).setOnSwitchClickListener { setDeviceParamGPS() }
        findViewById<SettingView>(R.id.device_star_layout).setOnSwitchClickListener { setDeviceParamGPSInfo() }
        // The extra is the cached beep.element, whatever the last successful getDeviceParamBeep
        // left there.
        findViewById<SettingView>(R.id.beep_volume_layout).setOnClickListener { startActivity(Intent(this, VolumeSetActivity::class.java).putExtra("volume", beep.element)) }
        findViewById<SettingView>(R.id.sensitivity_layout).setOnClickListener { startActivity(Intent(this, ERD402SettingGSensorSensitivityActivity::class.java)) }
        findViewById<SettingView>(R.id.motion_detect_layout).setOnClickListener { startActivity(Intent(this, ERD402SettingMotionDetechActivity::class.java)) }
        findViewById<SettingView>(R.id.electronic_dog_layout).setOnClickListener { startActivity(Intent(this, ERD402SettingEDogActivity::class.java)) }
        findViewById<SettingView>(R.id.radar_layout).setOnClickListener { startActivity(Intent(this, ERD402SettingRadarActivity::class.java)) }
        findViewById<SettingView>(R.id.record_timed_shutdown_layout).setOnClickListener { startActivity(Intent(this, ERD402SettingDelayPowerOffActivity::class.java)) }
        findViewById<SettingView>(R.id.device_time_setting_layout).setOnClickListener { startActivity(Intent(this, ERD402SettingTimeActivity::class.java)) }
        findViewById<SettingView>(R.id.device_language_layout).setOnClickListener { startActivity(Intent(this, ERD402SettingLanguageActivity::class.java)) }
        findViewById<SettingView>(R.id.stamp_layout).setOnClickListener { startActivity(Intent(this, ERD402SettingStampActivity::class.java)) }
        findViewById<SettingView>(R.id.auto_back_light_layout).setOnClickListener { startActivity(Intent(this, ERD402SettingAutoBackLightActivity::class.java)) }
        // The reset only starts after the user confirms in the dialog.
        findViewById<SettingView>(R.id.restore_layout).setOnClickListener { showFactoryAlertDialog() }
        findViewById<SettingView>(R.id.device_version_layout).setOnClickListener { startActivity(Intent(this, Version402Activity::class.java)) }
    }

    /**
     * Only reveals the Wi-Fi row when the AP parameter can be read. The object is not kept because
     * the row shows no value.
     */
    private fun getDeviceParamWiFiAP() {
        val deviceParam = DeviceParamTIWiFiAP.getDeviceParam()
        deviceParam?.let {
            findViewById<View>(R.id.device_wifi_setting_layout).visibility = View.VISIBLE
        }
    }

    /**
     * Assigned only when a read returns non-null. The toggle edits this same object and writes it
     * back.
     */
    private lateinit var deviceParamTISubtitle: DeviceParamTISubtitle
    private fun getDeviceParamSubtitle() {
        val deviceParam = DeviceParamTISubtitle.getDeviceParam()
        deviceParam?.let {
            deviceParamTISubtitle = it
            updateDeviceParamSubtitle()
        }
    }

    /**
     * Flips the cached flag, writes it and redraws from the cache rather than re-reading. The
     * return of setDeviceParam is not used, so the switch shows the new value as soon as the call
     * returns.
     */
    private fun setDeviceParamSubtitle() {
        deviceParamTISubtitle.bSubtitle = !deviceParamTISubtitle.bSubtitle
        deviceParamTISubtitle.setDeviceParam()
        updateDeviceParamSubtitle()
    }

    /**
     * Sets visibility as well as the check, so the first successful read is what reveals the
     * switch.
     */
    private fun updateDeviceParamSubtitle() {
        findViewById<SettingView>(R.id.device_osd_layout).visibility = View.VISIBLE
        findViewById<SettingView>(R.id.device_osd_layout).setCheck(deviceParamTISubtitle.bSubtitle)
    }

    private lateinit var deviceParamTIRtspResolution: DeviceParamTIRtspResolution
    private fun getDeviceParamRtspResolution() {
        val deviceParam = DeviceParamTIRtspResolution.getDeviceParam()
        deviceParam?.let {
            deviceParamTIRtspResolution = it
            updateDeviceParamRtspResolution()
        }
    }

    /**
     * Maps the code through getResolutionText. For example, 0 shows the 1080 label and an unknown
     * 7 falls back to the 720 label.
     */
    private fun updateDeviceParamRtspResolution() {
        findViewById<SettingView>(R.id.rtsp_setting_layout).visibility = View.VISIBLE
        findViewById<SettingView>(R.id.rtsp_setting_layout).setText(getResolutionText(deviceParamTIRtspResolution.videoResolution))
    }

    private lateinit var deviceParamTIRecordResolution: DeviceParamTIRecordResolution
    private fun getDeviceParamRecordResolution() {
        val deviceParam = DeviceParamTIRecordResolution.getDeviceParam()
        deviceParam?.let {
            deviceParamTIRecordResolution = it
            updateDeviceParamRecordResolution()
        }
    }

    /**
     * Uses the same resolution mapping as the RTSP row.
     */
    private fun updateDeviceParamRecordResolution() {
        findViewById<SettingView>(R.id.record_dps).visibility = View.VISIBLE
        findViewById<SettingView>(R.id.record_dps).setText(getResolutionText(deviceParamTIRecordResolution.videoResolution))
    }

    private lateinit var deviceParamTIRecordTime: DeviceParamTIRecordTime
    private fun getDeviceParamRecordTime() {
        val deviceParam = DeviceParamTIRecordTime.getDeviceParam()
        deviceParam?.let {
            deviceParamTIRecordTime = it
            updateDeviceParamRecordTime()
        }
    }

    /**
     * Renders the code through getRecordTimeText; for example, 1 shows the three-minute label.
     */
    private fun updateDeviceParamRecordTime() {
        findViewById<SettingView>(R.id.video_time_layout).visibility = View.VISIBLE
        findViewById<SettingView>(R.id.video_time_layout).setText(getRecordTimeText(deviceParamTIRecordTime.recordTime))
    }

    private lateinit var deviceParamTIMic: DeviceParamTIMic
    private fun getDeviceParamMic() {
        val deviceParam = DeviceParamTIMic.getDeviceParam()
        deviceParam?.let {
            deviceParamTIMic = it
            updateDeviceParamMic()
        }
    }

    /**
     * Same flip, write and redraw sequence as the subtitle toggle, applied to bMic.
     */
    private fun setDeviceParamMic() {
        deviceParamTIMic.bMic = !deviceParamTIMic.bMic
        deviceParamTIMic.setDeviceParam()
        updateDeviceParamMic()
    }

    private fun updateDeviceParamMic() {
        findViewById<SettingView>(R.id.device_mute_layout).visibility = View.VISIBLE
        findViewById<SettingView>(R.id.device_mute_layout).setCheck(deviceParamTIMic.bMic)
    }

    private lateinit var deviceParamTIGPS: DeviceParamTIGPS
    private fun getDeviceParamGPS() {
        val deviceParam = DeviceParamTIGPS.getDeviceParam()
        deviceParam?.let {
            deviceParamTIGPS = it
            updateDeviceParamGPS()
        }
    }

    /**
     * gps is an OnOff value rather than a Boolean, so the imported not extension produces the new
     * value before it is written back.
     */
    private fun setDeviceParamGPS() {
        deviceParamTIGPS.gps = deviceParamTIGPS.gps.not()
        deviceParamTIGPS.setDeviceParam()
        updateDeviceParamGPS()
    }

    /**
     * Any gps value other than OnOff.ES_TI_ON shows the switch as off.
     */
    private fun updateDeviceParamGPS() {
        findViewById<SettingView>(R.id.device_gps_layout).visibility = View.VISIBLE
        findViewById<SettingView>(R.id.device_gps_layout).setCheck(deviceParamTIGPS.gps == OnOff.ES_TI_ON)
    }

    /**
     * Also used by the debug row's tap handler, which checks isInitialized before redrawing.
     */
    private lateinit var deviceParamTIGPSInfo: DeviceParamTIGPSInfo
    private fun getDeviceParamGPSInfo() {
        val deviceParam = DeviceParamTIGPSInfo.getDeviceParam()
        deviceParam?.let {
            deviceParamTIGPSInfo = it
            updateDeviceParamGPSInfo()
        }
    }

    private fun setDeviceParamGPSInfo() {
        deviceParamTIGPSInfo.bGPSInfo = !deviceParamTIGPSInfo.bGPSInfo
        deviceParamTIGPSInfo.setDeviceParam()
        updateDeviceParamGPSInfo()
    }

    /**
     * Unlike the other rows, a successful read alone does not reveal this one. It stays GONE until
     * debugCount reaches 5, while its check state is still kept current.
     */
    private fun updateDeviceParamGPSInfo() {
        findViewById<SettingView>(R.id.device_star_layout).visibility = if (debugCount >= 5) View.VISIBLE else View.GONE
        findViewById<SettingView>(R.id.device_star_layout).setCheck(deviceParamTIGPSInfo.bGPSInfo)
    }

    /**
     * 0 is the return treated as success here. Any other return leaves the row text unchanged.
     */
    private fun getDeviceParamBeep() {
        if (DeviceTIUtils.getDeviceParamBeep(beep) == 0) {
            updateDeviceParamBeep()
        }
    }

    /**
     * Shows the raw number, so a beep value of 3 renders as "3". Row visibility is not touched
     * here.
     */
    private fun updateDeviceParamBeep() {
        findViewById<SettingView>(R.id.beep_volume_layout).setText(beep.element.toString())
    }

    private lateinit var deviceParamTIGSensorSensitivity: DeviceParamTIGSensorSensitivity
    private fun getDeviceParamGSensorSensitivity() {
        val deviceParam = DeviceParamTIGSensorSensitivity.getDeviceParam()
        deviceParam?.let {
            deviceParamTIGSensorSensitivity = it
            updateDeviceParamGSensorSensitivity()
        }
    }

    /**
     * Sensitivity codes start at 1 here rather than 0; see getSensitivityText for how 0 renders.
     */
    private fun updateDeviceParamGSensorSensitivity() {
        findViewById<SettingView>(R.id.sensitivity_layout).visibility = View.VISIBLE
        findViewById<SettingView>(R.id.sensitivity_layout).setText(getSensitivityText(deviceParamTIGSensorSensitivity.sensitivity))
    }

    private lateinit var deviceParamTIMotionDetect: DeviceParamTIMotionDetect
    private fun getDeviceParamMotionDetech() {
        val deviceParam = DeviceParamTIMotionDetect.getDeviceParam()
        deviceParam?.let {
            deviceParamTIMotionDetect = it
            updateDeviceParamMotionDetech()
        }
    }

    /**
     * swtch is compared with OnOff.ES_TI_ON here, while the e-dog and radar objects expose a
     * Boolean swtch that is passed straight to getOnOffText.
     */
    private fun updateDeviceParamMotionDetech() {
        findViewById<SettingView>(R.id.motion_detect_layout).visibility = View.VISIBLE
        findViewById<SettingView>(R.id.motion_detect_layout).setText(getOnOffText(deviceParamTIMotionDetect.swtch == OnOff.ES_TI_ON))
    }

    private lateinit var deviceParamTIEDog: DeviceParamTIEDog
    private fun getDeviceParamEDog() {
        val deviceParam = DeviceParamTIEDog.getDeviceParam()
        deviceParam?.let {
            deviceParamTIEDog = it
            updateDeviceParamEDog()
        }
    }

    private fun updateDeviceParamEDog() {
        findViewById<SettingView>(R.id.electronic_dog_layout).visibility = View.VISIBLE
        findViewById<SettingView>(R.id.electronic_dog_layout).setText(getOnOffText(deviceParamTIEDog.swtch))
    }

    private lateinit var deviceParamTIRadar: DeviceParamTIRadar
    private fun getDeviceParamRadar() {
        val deviceParam = DeviceParamTIRadar.getDeviceParam()
        deviceParam?.let {
            deviceParamTIRadar = it
            updateDeviceParamRadar()
        }
    }

    private fun updateDeviceParamRadar() {
        findViewById<SettingView>(R.id.radar_layout).visibility = View.VISIBLE
        findViewById<SettingView>(R.id.radar_layout).setText(getOnOffText(deviceParamTIRadar.swtch))
    }

    private lateinit var deviceParamTIDelayPowerOff: DeviceParamTIDelayPowerOff
    private fun getDeviceParamDelayPowerOff() {
        val deviceParam = DeviceParamTIDelayPowerOff.getDeviceParam()
        deviceParam?.let {
            deviceParamTIDelayPowerOff = it
            updateDeviceParamDelayPowerOff()
        }
    }

    /**
     * A delay code of 4 renders as the 30 seconds label; getDelayPowerOffText holds the full
     * table.
     */
    private fun updateDeviceParamDelayPowerOff() {
        findViewById<SettingView>(R.id.record_timed_shutdown_layout).visibility = View.VISIBLE
        findViewById<SettingView>(R.id.record_timed_shutdown_layout).setText(getDelayPowerOffText(deviceParamTIDelayPowerOff.delayPowerOff))
    }

    /**
     * Uses a fresh IntRef for each call. The list arrives as one integer, which
     * MinovexUtils.getArrayList expands into entries.
     */
    private fun getDeviceParamLanguageList() {
        val languageList = Ref.IntRef()
        if (DeviceTIUtils.getDeviceParamLanguageList(languageList) == 0) {
            updateDeviceParamLanguageList(languageList.element)
        }
    }

    /**
     * Hides the language row when the list expands to fewer than two entries. For example, a
     * single language leaves the row GONE, while two or more show it.
     */
    private fun updateDeviceParamLanguageList(languageList: Int) {
        findViewById<SettingView>(R.id.device_language_layout).visibility = if (MinovexUtils.getArrayList(languageList).size < 2) View.GONE else View.VISIBLE
    }

    /**
     * Only sets the row's text, so the text is filled in even if the list read later hides the
     * row.
     */
    private fun getDeviceParamLanguage() {
        val language = Ref.IntRef()
        if (DeviceTIUtils.getDeviceParamLanguage(language) == 0) {
            updateDeviceParamLanguage(language.element)
        }
    }

    private fun updateDeviceParamLanguage(language: Int) {
        findViewById<SettingView>(R.id.device_language_layout).setText(getLanguageText(language))
    }

    /**
     * The stamp object is read only to test availability. A null result returns early and leaves
     * the row as it was.
     */
    private fun getDeviceParamStamp() {
        DeviceParamTIStamp.getDeviceParam() ?: return
        findViewById<SettingView>(R.id.stamp_layout).visibility = View.VISIBLE
    }

    /**
     * No field is kept because edits happen in the sub-screen. The row shows the mapped timeout;
     * for example, code 2 shows the 15 seconds label.
     */
    private fun getDeviceParamAutoBackLight() {
        val deviceParam = DeviceParamTIAutoBackLight.getDeviceParam()
        deviceParam?.let {
            findViewById<SettingView>(R.id.auto_back_light_layout).visibility = View.VISIBLE
            findViewById<SettingView>(R.id.auto_back_light_layout).setText(getAutoBackLightText(it.autoBackLight))
        }
    }

    /**
     * Built with setCancelable(false). Only the positive button leads to setDeviceParamFactory.
     */
    private fun showFactoryAlertDialog() {
        AlertDialog(this).builder()
            .setMsg(getString(R.string.restore_defaults))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok)) { setDeviceParamFactory() }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    /**
     * The reset and reboot calls run on a worker thread, off the main thread. The toast and
     * restart dialog are posted with runOnUiThread, and the reboot call proceeds without waiting
     * for that post.
     */
    private fun setDeviceParamFactory() {
        Thread {
            DeviceTIUtils.setDeviceParamFactory()
            runOnUiThread {
                Toast.makeText(this, getString(R.string.setting_success), Toast.LENGTH_SHORT).show()
                val progressDialog = ProgressDialog(this)
                progressDialog.setMessage(resources.getText(R.string.device_restart))
                progressDialog.show()
            }
            DeviceTIUtils.setDeviceParamReboot()
        }.start()
    }

    /**
     * Checks two pairs, both looked up by the device's customID: device firmware against the local
     * package for BaseActivity.deviceType, and device data version against the local package for
     * type 102. For example, matching firmware with a data version of "2.0" against a local "2.1"
     * still sets the flag.
     */
    private fun getDeviceParamVersion() {
        val deviceParam = DeviceParamTIVersion.getDeviceParam()
        deviceParam?.let {
            val ti_custom_id = it.customID
            val ti_version: String = it.version
            val version: String = OnlineUpdate.getInstance().getLocalVersion(ti_custom_id, BaseActivity.deviceType, null)
            // Numbers in the versions compare as numbers. For example, "1.2.9" is older than "1.2.10",
            // so the device firmware counts as older than the local package.
            var bLinux = CloudUtils.isOlderVersion(ti_version, version)
            val dataVersion: String = it.dataVersion
            // 102 is the device type of the ERD402 data package
            val releaseVersion: String = OnlineUpdate.getInstance().getLocalVersion(ti_custom_id, 102, null)
            // Kotlin's or on Booleans evaluates both sides, and the flag stays true if the
            // firmware check already set it.
            bLinux = bLinux or CloudUtils.isOlderVersion(dataVersion, releaseVersion)
            updateDeviceParamVersion(bLinux)
        }
    }

    /**
     * newVersion is true when either comparison found the device older. The row's setRed receives
     * it directly.
     */
    private fun updateDeviceParamVersion(newVersion: Boolean) {
        findViewById<SettingView>(R.id.device_version_layout).setRed(newVersion)
    }

    /**
     * Codes 0 to 7 map to off, then 5, 10, 15 and 30 seconds, then one, three and five minutes.
     * Any other code, including negatives, shows off.
     */
    private fun getDelayPowerOffText(delay: Int): String = when (delay) {
        0 -> getString(R.string.timed_shutdown_off)
        1 -> getString(R.string.seconds_5)
        2 -> getString(R.string.seconds_10)
        3 -> getString(R.string.seconds_15)
        4 -> getString(R.string.seconds_30)
        5 -> getString(R.string.one_minute)
        6 -> getString(R.string.three_minutes)
        7 -> getString(R.string.five_minutes)
        else -> getString(R.string.timed_shutdown_off)
    }

    /**
     * Codes run from the highest resolution to the lowest: 0 is 1080 and 2 is 360. Any unknown
     * code shows the 720 label.
     */
    private fun getResolutionText(resolution: Int): String = when (resolution) {
        0 -> getString(R.string.dps_1080)
        1 -> getString(R.string.dps_720)
        2 -> getString(R.string.dps_360)
        else -> getString(R.string.dps_720)
    }

    /**
     * Only three durations exist: 0, 1 and 2 map to one, three and five minutes. Anything else
     * shows one minute.
     */
    private fun getRecordTimeText(recordTime: Int): String = when (recordTime) {
        0 -> getString(R.string.one_minute)
        1 -> getString(R.string.three_minutes)
        2 -> getString(R.string.five_minutes)
        else -> getString(R.string.one_minute)
    }

    /**
     * 1, 2 and 3 map to the low, medium and high labels. Both 0 and anything above 3 show the high
     * label.
     */
    private fun getSensitivityText(sensitivity: Int): String = when (sensitivity) {
        1 -> getString(R.string.video_l)
        2 -> getString(R.string.video_m)
        3 -> getString(R.string.video_h)
        else -> getString(R.string.video_h)
    }

    /**
     * Codes 0 to 3 map to four language labels. An unknown code such as 4 shows the Russian label
     * rather than an empty string.
     */
    private fun getLanguageText(language: Int): String = when (language) {
        0 -> getString(R.string.chinese)
        1 -> getString(R.string.english)
        2 -> getString(R.string.russian)
        3 -> getString(R.string.ukrainian)
        else -> getString(R.string.russian)
    }

    /**
     * Unlike the other mappers, an unknown code yields an empty string, so the row text goes
     * blank. Code 0 shows the close label rather than a duration.
     */
    private fun getAutoBackLightText(autoBackLight: Int): String = when (autoBackLight) {
        0 -> getString(R.string.close)
        1 -> getString(R.string.seconds_10)
        2 -> getString(R.string.seconds_15)
        3 -> getString(R.string.seconds_30)
        4 -> getString(R.string.one_minute)
        5 -> getString(R.string.three_minutes)
        6 -> getString(R.string.five_minutes)
        else -> ""
    }

    /**
     * Shared by the motion detect, e-dog and radar rows.
     */
    private fun getOnOffText(swtch: Boolean): String = if (swtch) getString(R.string.on) else getString(R.string.off)

}
