/*
 * Shows the device's Wi-Fi access point name and password in two text fields and writes edited
 * values back. onCreate builds the view and then reads the parameter once. Commit checks the
 * password, copies both fields into that same parameter object, sends it with setDeviceParam and
 * closes the screen. Touches that no child view handles hide the soft keyboard.
 */
package com.aldavio.activity.erd402activity

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamTIWiFiAP
import com.aldavio.view.TitleView

class ERD402SettingWifiActivity : ERD402SettingBaseActivity() {
    /**
     * Assigned only when the device returns a parameter. Otherwise tapping commit sends nothing,
     * tells the setting failed and the screen stays open.
     */
    private lateinit var deviceParam: DeviceParamTIWiFiAP

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_setting_wifi)

        initView()
        getParam()
    }

    private fun initView() {
        findViewById<TitleView>(R.id.title_layout).setBackListener { onBackPressed() }

        findViewById<View>(R.id.commit_img).setOnClickListener { setParam() }
    }

    private fun updateView() {
        findViewById<EditText>(R.id.ed_ssid).setText(deviceParam.name)
        findViewById<EditText>(R.id.ed_wifi_pwd).setText(deviceParam.password)
    }

    /**
     * This runs only from onCreate, not on resume, so coming back to this screen keeps whatever
     * the user had typed.
     */
    private fun getParam() {
        DeviceParamTIWiFiAP.getDeviceParam()?.let {
            deviceParam = it
            updateView()
        }
    }

    private fun setParam() {
        val ssid = findViewById<EditText>(R.id.ed_ssid).text.toString()
        val pwd = findViewById<EditText>(R.id.ed_wifi_pwd).text.toString()
        // The length is checked before the parameter, so a 7-character password such as abcd123
        // gets the length message even when nothing was read. The name is not checked and may be
        // empty.
        if (pwd.length < 8) {
            Toast.makeText(this, R.string.WiFi_pwd_cannot_less_than_8, Toast.LENGTH_SHORT).show()
            return
        }
        if (!::deviceParam.isInitialized) {
            Toast.makeText(this, R.string.setting_faild, Toast.LENGTH_SHORT).show()
            return
        }
        deviceParam.apply {
            this.name = ssid
            this.password = pwd
            this.setDeviceParam()
        }

        // The screen closes right after the send call returns, and no result from it is read here.
        finish()
    }

    /**
     * Activity.onTouchEvent only receives touches that no view consumed, so tapping empty space
     * hides the keyboard while an input field has focus; the event is passed to the base class
     * either way.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val view = currentFocus
        if (view != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (inputMethodManager.isActive) {
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            }
            return super.onTouchEvent(event)
        }

        return super.onTouchEvent(event)
    }
}
