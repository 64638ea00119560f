/*
 * Builds a list of radio rows in 10 km/h steps for one speed-limit setting, picked by the "limit"
 * intent extra, and keeps the checked row in step with the matching device parameter. initView
 * runs once from onCreate and builds the rows. Each onResume runs getParam, which reloads the
 * parameter and calls updateView to re-mark the rows. A click on a row writes that row's speed
 * through setParam, which then refreshes the rows. The row at list index i always stands for speed
 * i*10, and updateView relies on this.
 */
package com.aldavio.activity.msactivity

import android.os.Bundle
import android.util.TypedValue
import android.widget.RelativeLayout

import com.belvilor.app.R
import com.aldavio.activity.erd402activity.ERD402SettingBaseActivity
import com.aldavio.utils.deviceparam.DeviceParamMSValue
import com.aldavio.view.SettingView

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_ms_setting_radar_speed_limit.*

class MSSettingRadarSpeedLimitActivity : ERD402SettingBaseActivity() {

    // Chooses the title, the maximum speed and the parameter id; initView replaces the "highway"
    // default with the intent extra before any of these are read.
    private var limit = "highway"
    private lateinit var deviceParam: DeviceParamMSValue

    // Rows are kept in the order they were built, so index i holds the row for i*10 km/h;
    // updateView walks the same index range.
    private val settingViews = ArrayList<SettingView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ms_setting_radar_speed_limit)

        initView()
    }

    override fun onResume() {
        super.onResume()

        getParam()
    }

    private fun initView() {
        limit = intent.getStringExtra("limit")

        title_layout.setTitle(getTitleText())
        title_layout.setBackListener { onBackPressed() }

        val linearLayout = radar_limit_linear_layout

        // Converts 50 dp to pixels for the current screen density; the result is each row's fixed
        // height.
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics).toInt()

        // One radio entry per 10 km/h step, from 0 up to the maximum speed
        val max = getMaxSpeed() / 10
        // The range is inclusive: for "overspeed" the max is 40/10 = 4, which gives five rows from
        // 0 to 40 km/h.
        for (i in 0..max) {
            val p = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)

            val settingView = SettingView(this).apply {
                layoutParams = p

                setTitle("${i * 10} km/h")
                setType("radio")

                // Each lambda captures its own i, so every row writes its own speed.
                setOnClickListener { setParam(i * 10) }
            }
            linearLayout.addView(settingView)

            settingViews.add(settingView)
        }
    }

    private fun updateView() {
        val max = getMaxSpeed() / 10
        for (i in 0..max) {
            // Only the row whose speed equals the stored value is checked; a value that is not a
            // multiple of 10, or is above the max, leaves no row checked.
            settingViews[i].setCheck(deviceParam.value == i * 10)
        }
    }

    private fun getParam() {
        // Device parameter id of the selected limit
        val type = when(limit) {
            "highway" -> 16386
            "city1" -> 16387
            "city2" -> 16388
            "radar" -> 16433
            "off" -> 16425
            "mute" -> 16424
            "overspeed" -> 16435

            else -> 16386
        }
        // When no parameter is returned, the early return keeps the previous deviceParam and
        // leaves the rows unchanged.
        deviceParam = DeviceParamMSValue.getDeviceParam(type) ?: return

        updateView()
    }

    private fun setParam(value: Int) {
        // Ignores clicks that arrive before getParam has ever obtained a parameter, because
        // reading an unset lateinit would throw.
        if (!::deviceParam.isInitialized) return
        deviceParam.value = value
        deviceParam.setDeviceParam()

        updateView()
    }

    private fun getTitleText(): String {
        return when(limit) {
            "highway" -> getString(R.string.highway_limit)
            "city1" -> getString(R.string.city1_limit)
            "city2" -> getString(R.string.city2_limit)
            "radar" -> getString(R.string.radar_speed_limit)
            "off" -> getString(R.string.radar_off_speed)
            "mute" -> getString(R.string.radar_mute_speed)
            "overspeed" -> getString(R.string.overspeed_offset)
            else -> ""
        }
    }

    // Sets the top of the range built in initView; for example, "off" gives 70, which yields eight
    // rows.
    private fun getMaxSpeed(): Int {
        return when(limit) {
            "off", "mute" -> 70
            "overspeed" -> 40
            else -> 160
        }
    }

}
