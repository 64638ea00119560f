/*
 * Shows the EDog settings held in a DeviceParamTIEDog: a master switch, an area row that opens
 * ERD402SettingEDogAreaActivity, and demo, voice, human-voice and extra-mute toggles. onResume
 * reloads the object via getParam, and updateView turns its fields into switch states and row
 * visibility. Each switch handler flips one field, calls setDeviceParam on the same object and
 * redraws. The sub-rows show only while swtch is true, and the human-voice and extra-mute rows are
 * also hidden when their value is OnOff.ES_TI_NO_SUPPORT.
 */
package com.aldavio.activity.erd402activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamTIEDog
import com.aldavio.utils.deviceparam.OnOff
import com.aldavio.utils.utils.not
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

class ERD402SettingEDogActivity : ERD402SettingBaseActivity() {
  /**
   * Set only by getParam, and only when DeviceParamTIEDog.getDeviceParam() is non-null.
   */
  private lateinit var deviceParam: DeviceParamTIEDog

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_erd402_setting_edog)
    initView()
  }

  override fun onResume() {
    super.onResume()
    getParam()
  }

  private fun initView() {
    findViewById<TitleView>(R.id.title_layout).setBackListener(View.OnClickListener { onBackPressed() })
    findViewById<SettingView>(R.id.edog_layout).run {
      setOnSwitchClickListener { setParamEDog() }
    }
    // Unlike the other rows, this one listens to the whole row and opens another screen. When the
    // user comes back, onResume runs getParam again, so the area text is re-read.
    findViewById<SettingView>(R.id.area_layout).setOnClickListener {
      val intent = Intent(this, ERD402SettingEDogAreaActivity::class.java)
      startActivity(intent)
    }
    findViewById<SettingView>(R.id.demo_layout).setOnSwitchClickListener { setParamDemo() }
    findViewById<SettingView>(R.id.voice_layout).run {
      setOnSwitchClickListener { setParamVoice() }
    }
    findViewById<SettingView>(R.id.human_voice_layout).run {
      setOnSwitchClickListener { setParamHumanVoice() }
    }
    findViewById<SettingView>(R.id.extra_mute_layout).run {
      setOnSwitchClickListener { setParamExtraMute() }
    }
  }

  private fun getParam() {
    DeviceParamTIEDog.getDeviceParam()?.run {
      deviceParam = this
      updateView()
    }
  }

  private fun updateView() {
    // 1
    findViewById<SettingView>(R.id.edog_layout).run {
      setCheck(deviceParam.swtch)
    }
    // 1 - 1
    findViewById<SettingView>(R.id.area_layout).run {
      // While the master switch is off, the sub-rows are GONE and cannot be tapped, but their
      // stored values are still drawn into them.
      visibility = if (deviceParam.swtch) View.VISIBLE else View.GONE
      setText(getAreaText(deviceParam.area))
    }
    // 1 - 2
    findViewById<SettingView>(R.id.demo_layout).run {
      visibility = if (deviceParam.swtch) View.VISIBLE else View.GONE
      setCheck(deviceParam.demo)
    }
    // 1 - 3
    findViewById<SettingView>(R.id.voice_layout).run {
      visibility = if (deviceParam.swtch) View.VISIBLE else View.GONE
      setCheck(deviceParam.voice)
    }
    // 1 - 4
    findViewById<SettingView>(R.id.human_voice_layout).run {
      // The row needs both the master switch on and a value other than ES_TI_NO_SUPPORT. It is
      // checked only for ES_TI_ON, so any other value shows as off.
      visibility = if (deviceParam.swtch && deviceParam.humanVoice != OnOff.ES_TI_NO_SUPPORT) View.VISIBLE else View.GONE
      setCheck(deviceParam.humanVoice == OnOff.ES_TI_ON)
    }
    // 1 - 5
    findViewById<SettingView>(R.id.extra_mute_layout).run {
      visibility = if (deviceParam.swtch && deviceParam.extraMute != OnOff.ES_TI_NO_SUPPORT) View.VISIBLE else View.GONE
      setCheck(deviceParam.extraMute == OnOff.ES_TI_ON)
    }
  }

  private fun setParamEDog() {
    // A switch tap before any successful getParam is ignored rather than throwing.
    if (!::deviceParam.isInitialized) return
    deviceParam.run {
      swtch = swtch.not()
      setDeviceParam()
    }
    updateView()
  }

  private fun setParamDemo() {
    if (!::deviceParam.isInitialized) return
    deviceParam.run {
      demo = demo.not()
      setDeviceParam()
    }
    updateView()
  }

  private fun setParamVoice() {
    if (!::deviceParam.isInitialized) return
    deviceParam.run {
      voice = voice.not()
      setDeviceParam()
    }
    updateView()
  }

  private fun setParamHumanVoice() {
    if (!::deviceParam.isInitialized) return
    deviceParam.run {
      // humanVoice is compared with OnOff values, so this not() is the imported extension from
      // com.aldavio.utils.utils and not Boolean.not. The row is hidden for ES_TI_NO_SUPPORT, so
      // this handler runs only from a visible, supported row.
      humanVoice = humanVoice.not()
      setDeviceParam()
    }
    updateView()
  }

  private fun setParamExtraMute() {
    if (!::deviceParam.isInitialized) return
    deviceParam.run {
      extraMute = extraMute.not()
      setDeviceParam()
    }
    updateView()
  }

  /**
   * Codes 1 to 7 map to fixed labels from 400M to 1000M. Code 0 and any unknown code, such as 9 or
   * -1, fall back to the localized auto string, so an unexpected value is shown as auto and does
   * not fail.
   */
  private fun getAreaText(area: Int): String = when (area) {
    0 -> getString(R.string.auto)
    1 -> "400M"
    2 -> "500M"
    3 -> "600M"
    4 -> "700M"
    5 -> "800M"
    6 -> "900M"
    7 -> "1000M"
    else -> getString(R.string.auto)
  }
}
