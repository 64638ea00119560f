/*
 * Reads the camera's GPS-time flag and time zone each time the screen resumes, and writes them
 * back when the user changes them, all through DeviceTIUtils calls made straight from the UI
 * callbacks. Each read or write counts as done only when it returns 0, and the view changes only
 * then. The two IntRef holders are shared by the reads and writes: the switch and the zone dialog
 * work from the held value, not from what the views show. Syncing the clock sends the phone's time
 * with no value of its own.
 */
package com.aldavio.activity.erd402activity

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Toast
import com.belvilor.app.R
import com.aldavio.utils.utils.DeviceTIUtils
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Date and time of the camera: take the time from GPS (on/off), the time zone the camera adds to
 * the GPS time, and setting the camera's clock to the phone's.
 */
class ERD402SettingTimeActivity : ERD402SettingBaseActivity() {
    /**
     * Out-parameters filled by DeviceTIUtils; each keeps its last good value when a read fails.
     */
    private val gpsTime = Ref.IntRef()
    private val timeZone = Ref.IntRef()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_setting_time)
        initView()
    }

    override fun onResume() {
        super.onResume()
        readParams()
    }

    private fun initView() {
        findViewById<TitleView>(R.id.title_layout).setBackListener(View.OnClickListener { onBackPressed() })
        findViewById<SettingView>(R.id.gps_time_layout).setOnSwitchClickListener { setParamGPSTime() }
        findViewById<SettingView>(R.id.time_zone_layout).setOnClickListener { showTimeZoneDialog() }
        findViewById<SettingView>(R.id.sync_phone_time_layout).setOnClickListener { showSyncTimeDialog() }
    }

    private fun readParams() {
        // On a failed read the switch keeps its state and gpsTime keeps its last value, which
        // starts at 0 (off).
        if (DeviceTIUtils.getDeviceParamGPSTime(gpsTime) == 0) {
            findViewById<SettingView>(R.id.gps_time_layout).setCheck(gpsTime.element != 0)
        }
        if (DeviceTIUtils.getDeviceParamTimeZone(timeZone) == 0) {
            findViewById<SettingView>(R.id.time_zone_layout).setText(getTimeZoneText(timeZone.element))
        }
    }

    private fun setParamGPSTime() {
        // Toggles the held value, not the switch's state: held 1 sends 0, and any nonzero held
        // value counts as on.
        val value = if (gpsTime.element != 0) 0 else 1
        if (DeviceTIUtils.setDeviceParamGPSTime(value) == 0) {
            // The held value changes only after the camera accepts it, so after a failure the next
            // tap sends the same value again.
            gpsTime.element = value
            findViewById<SettingView>(R.id.gps_time_layout).setCheck(value != 0)
        } else {
            Toast.makeText(this, getString(R.string.setting_faild), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The time zone is whole hours east of UTC, from UTC-12 to UTC+14.
     */
    private fun showTimeZoneDialog() {
        // 27 zones, where index i is zone i - 12; UTC+8 is index 20. If the held zone is outside
        // this range, indexOf gives -1 and no item is checked; before any read the held 0 checks
        // UTC+00:00.
        val zones = (-12..14).toList()
        val names = zones.map { getTimeZoneText(it) }.toTypedArray()
        AlertDialog.Builder(this, R.style.Theme_MaterialComponents_Light_Dialog_Alert)
            .setTitle(R.string.erd402_time_zone)
            .setSingleChoiceItems(names, zones.indexOf(timeZone.element)) { dialog, which ->
                dialog.dismiss()
                // A failed write leaves both the held zone and the label as they were.
                if (DeviceTIUtils.setDeviceParamTimeZone(zones[which]) == 0) {
                    timeZone.element = zones[which]
                    findViewById<SettingView>(R.id.time_zone_layout).setText(names[which])
                } else {
                    Toast.makeText(this, getString(R.string.setting_faild), Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .create().show()
    }

    /**
     * -5 gives "UTC-05:00", 8 gives "UTC+08:00" and 0 gives "UTC+00:00". Locale.US keeps the
     * digits ASCII.
     */
    private fun getTimeZoneText(hours: Int): String =
        String.format(Locale.US, "UTC%s%02d:00", if (hours < 0) "-" else "+", Math.abs(hours))

    private fun showSyncTimeDialog() {
        AlertDialog.Builder(this, R.style.Theme_MaterialComponents_Light_Dialog_Alert)
            .setMessage(R.string.synchronization_time)
            .setPositiveButton(R.string.ok) { _, _ ->
                val result = DeviceTIUtils.setDeviceParamTime()
                // Only a result of 0 counts as success; any other value shows the failure message.
                Toast.makeText(this, getString(if (result == 0) R.string.setting_success else R.string.setting_faild), Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(R.string.cancel, null)
            .create().show()
    }
}
