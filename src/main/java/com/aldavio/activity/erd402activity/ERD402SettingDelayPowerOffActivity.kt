/*
 * Lets the user pick one of eight delay-power-off options held in a DeviceParamTIDelayPowerOff.
 * onResume loads that object through getParam, and updateView checks the row whose index equals
 * delayPowerOff. A tap on a row writes its index back through setDeviceParam and redraws. The
 * click handlers are attached once in onCreate, but they do nothing until a resume has loaded
 * deviceParam.
 */
package com.aldavio.activity.erd402activity

import android.os.Bundle
import android.view.View
import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamTIDelayPowerOff
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

class ERD402SettingDelayPowerOffActivity : ERD402SettingBaseActivity() {
  /**
   * Set only by getParam, and only when DeviceParamTIDelayPowerOff.getDeviceParam() is
   * non-null; until then it stays uninitialized.
   */
  private lateinit var deviceParam: DeviceParamTIDelayPowerOff

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_erd402_setting_delay_power_off)
    initView()
  }

  override fun onResume() {
    super.onResume()
    // Re-read on every resume so the checks follow the camera's current value.
    getParam()
  }

  /**
   * Row indices 0 to 7 run in layout order from the off row to the five-minute row, and each must
   * match the value compared for that row in updateView.
   */
  private fun initView() {
    findViewById<TitleView>(R.id.title_layout).setBackListener(View.OnClickListener { onBackPressed() })
    findViewById<SettingView>(R.id.timed_shutdown_off_layout).setOnClickListener { setParam(0) }
    findViewById<SettingView>(R.id.timed_shutdown_5_seconds_layout).setOnClickListener { setParam(1) }
    findViewById<SettingView>(R.id.timed_shutdown_10_seconds_layout).setOnClickListener { setParam(2) }
    findViewById<SettingView>(R.id.timed_shutdown_15_seconds_layout).setOnClickListener { setParam(3) }
    findViewById<SettingView>(R.id.timed_shutdown_30_seconds_layout).setOnClickListener { setParam(4) }
    findViewById<SettingView>(R.id.timed_shutdown_one_minute_layout).setOnClickListener { setParam(5) }
    findViewById<SettingView>(R.id.timed_shutdown_three_minutes_layout).setOnClickListener { setParam(6) }
    findViewById<SettingView>(R.id.timed_shutdown_five_minutes_layout).setOnClickListener { setParam(7) }
  }

  /**
   * Every row is compared to delayPowerOff, so at most one row is checked. A value outside 0..7,
   * such as 8, leaves all rows unchecked. deviceParam must already be set, or reading it throws.
   */
  private fun updateView() {
    findViewById<SettingView>(R.id.timed_shutdown_off_layout).setCheck(deviceParam.delayPowerOff == 0)
    findViewById<SettingView>(R.id.timed_shutdown_5_seconds_layout).setCheck(deviceParam.delayPowerOff == 1)
    findViewById<SettingView>(R.id.timed_shutdown_10_seconds_layout).setCheck(deviceParam.delayPowerOff == 2)
    findViewById<SettingView>(R.id.timed_shutdown_15_seconds_layout).setCheck(deviceParam.delayPowerOff == 3)
    findViewById<SettingView>(R.id.timed_shutdown_30_seconds_layout).setCheck(deviceParam.delayPowerOff == 4)
    findViewById<SettingView>(R.id.timed_shutdown_one_minute_layout).setCheck(deviceParam.delayPowerOff == 5)
    findViewById<SettingView>(R.id.timed_shutdown_three_minutes_layout).setCheck(deviceParam.delayPowerOff == 6)
    findViewById<SettingView>(R.id.timed_shutdown_five_minutes_layout).setCheck(deviceParam.delayPowerOff == 7)
  }

  private fun getParam() {
    // On a null result deviceParam keeps its earlier object, or stays uninitialized, and the view
    // is not redrawn.
    DeviceParamTIDelayPowerOff.getDeviceParam()?.run {
      deviceParam = this
      updateView()
    }
  }

  private fun setParam(param: Int) {
    // A tap before any successful getParam is ignored instead of throwing
    // UninitializedPropertyAccessException.
    if (!::deviceParam.isInitialized) return
    deviceParam.run {
      delayPowerOff = param
      setDeviceParam()
    }
    // The redraw reads the field just changed, so tapping the 10-second row sets delayPowerOff to
    // 2 and leaves only that row checked.
    updateView()
  }
}
