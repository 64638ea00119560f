/*
 * Shows a motion-detection switch and, only while it is on, two rows that summarise recording time
 * and sensitivity, all drawn from a DeviceParamTIMotionDetect object read on each onResume. The
 * two rows open their own screens. Because onResume reads the object again, their summaries show
 * any changes made there once the user comes back. Toggling the switch flips swtch, calls
 * setDeviceParam and redraws.
 */
package com.aldavio.activity.erd402activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamTIMotionDetect
import com.aldavio.utils.deviceparam.OnOff
import com.aldavio.utils.utils.not
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

class ERD402SettingMotionDetechActivity : ERD402SettingBaseActivity() {

    /**
     * Assigned only after a non-null device read; toggling the switch before that does nothing.
     */
    private lateinit var deviceParam: DeviceParamTIMotionDetect

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_setting_motion_detech)
        initView()
    }

    override fun onResume() {
        super.onResume()
        getParam()
    }

    private fun initView() {
        findViewById<TitleView>(R.id.title_layout).setBackListener { onBackPressed() }

        findViewById<SettingView>(R.id.motion_detect_layout).setOnSwitchClickListener { setParamMotionDetech() }
        findViewById<SettingView>(R.id.recording_time_layout).setOnClickListener {
            val intent = Intent(this, ERD402SettingMotionDetechRecordingTimeActivity::class.java)
            startActivity(intent)
        }
        findViewById<SettingView>(R.id.sensitivity_layout).setOnClickListener {
            val intent = Intent(this, ERD402SettingMotionDetechSensitivityActivity::class.java)
            startActivity(intent)
        }
    }

    private fun getParam() {
        DeviceParamTIMotionDetect.getDeviceParam()?.let { devicep ->
            deviceParam = devicep
            updateView()
        }
    }

    private fun updateView() {
        findViewById<SettingView>(R.id.motion_detect_layout).setCheck(deviceParam.swtch == OnOff.ES_TI_ON)

        findViewById<SettingView>(R.id.recording_time_layout).visibility = if (deviceParam.swtch == OnOff.ES_TI_ON) View.VISIBLE else View.GONE
        // The text is set even while the row is hidden, so it is already current when the switch
        // turns on.
        findViewById<SettingView>(R.id.recording_time_layout).setText(getRecordingTimeText(deviceParam.recTime))

        findViewById<SettingView>(R.id.sensitivity_layout).visibility = if (deviceParam.swtch == OnOff.ES_TI_ON) View.VISIBLE else View.GONE
        findViewById<SettingView>(R.id.sensitivity_layout).setText(getSensitivityText(deviceParam.threshold))
    }

    private fun setParamMotionDetech() {
        if (!::deviceParam.isInitialized) return
        // This flips the value through the imported not operator for OnOff, not a boolean
        // negation.
        deviceParam.swtch = !deviceParam.swtch
        deviceParam.setDeviceParam()
        updateView()
    }

    private fun getRecordingTimeText(time: Int): String {
        // Values 1 to 4 map to 10 s, 20 s, 30 s and one minute. Any other value, such as 0, falls
        // back to the same 20 s label as 2.
        return when (time) {
            1 -> getString(R.string.seconds_10)
            2 -> getString(R.string.seconds_20)
            3 -> getString(R.string.seconds_30)
            4 -> getString(R.string.one_minute)
            else -> getString(R.string.seconds_20)
        }
    }

    private fun getSensitivityText(threshold: Int): String {
        // Both bounds are exclusive: 81 gives video_l, 29 gives video_h, and 30 through 80 give
        // video_m. A higher threshold therefore maps to the low-labelled string.
        return when {
            threshold > 80 -> getString(R.string.video_l)
            threshold < 30 -> getString(R.string.video_h)
            else -> getString(R.string.video_m)
        }
    }
}
