/*
 * A screen with an add-device button. On creation it starts a background thread that checks for an
 * app update; if one exists, it shows a non-cancelable dialog on the UI thread. The add button
 * reads the current Wi-Fi name. A device type that AppConfig accepts goes straight to the wait
 * screen, and anything else opens AddDeviceActivity.
 */
package com.aldavio.activity.publicact

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import com.belvilor.app.R
import com.aldavio.devicefactory.DeviceFactory
import com.aldavio.devicemanager.NetworkManager
import com.aldavio.utils.AppConfig
import com.aldavio.utils.utils.AppUpdateUtils

/**
 * 没有设备视图
 */
class NoDeviceActivity : BaseActivity2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.no_devices_layout)

        initView()

        // 检测APP更新
        Thread(Runnable {
            // 检测App更新
            val hasNewVersion = AppUpdateUtils.checkAppUpdate(this@NoDeviceActivity)
            // The check runs on a worker thread, but dialogs must be shown on the main thread, so
            // the call is posted with runOnUiThread.
            if (hasNewVersion) {
                runOnUiThread {
                    showNewVersionDialog()
                }
            }
        }).start()
    }

    fun initView() {

        var addBtn = findViewById<ImageView>(R.id.add_device_btn)
        addBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                checkNetWork()
            }
        })
    }

    internal fun showNewVersionDialog() {

        // The update check may finish after the user has left the screen, so no dialog is shown on
        // a finishing activity.
        if (isFinishing) return

        AlertDialog.Builder(this@NoDeviceActivity, R.style.Theme_MaterialComponents_Light_Dialog_Alert)
                .setCancelable(false)
                .setMessage(R.string.find_new_version)
                .setPositiveButton(R.string.update_now, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // 更新
                        AppUpdateUtils.updateApp(this@NoDeviceActivity)
                    }
                })
                .setNegativeButton(R.string.ask_me_later, null)
                .create()
                .show()
    }

    private fun checkNetWork() {
        var currentWifi = NetworkManager.getInstance().currentWifi
        var deviceType = DeviceFactory.getDeviceType(currentWifi)

        // 如果是不可识别的型号, 直接退出
        if (!AppConfig.judgeContainDeviceType(deviceType)) {
            // Unlike AddDeviceActivity, which simply returns here, an unrecognized network sends
            // the user to the add-device screen.
            startActivity(Intent(this@NoDeviceActivity, AddDeviceActivity::class.java))
            return
        }

        val bundle = Bundle()
        bundle.putInt("deviceType", deviceType)
        bundle.putString("deviceName", currentWifi)
        bundle.putBoolean("needRemote", false)

        val intent = Intent(this@NoDeviceActivity, WaitC90ConnectActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }
}
