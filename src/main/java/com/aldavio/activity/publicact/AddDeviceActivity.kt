/*
 * Helps the user join a device's Wi-Fi network. The switch button opens the system Wi-Fi settings.
 * When the user returns, onRestart reads the current Wi-Fi name. If that name maps to a device
 * type AppConfig accepts, it opens the wait screen with the type and the name. A network receiver
 * is registered at creation for Wi-Fi and connectivity changes.
 */
package com.aldavio.activity.publicact

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.belvilor.app.R
import com.aldavio.devicefactory.DeviceFactory
import com.aldavio.devicemanager.NetworkManager
import com.aldavio.devicemanager.NetworkReceiver
import com.aldavio.utils.AppConfig
import com.aldavio.view.TitleView

class AddDeviceActivity : BaseActivity2() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_device)

        initView()

        var networkFilter = IntentFilter()
        networkFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        networkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)

        var receiver = NetworkReceiver()
        // NetworkReceiver is registered with this activity's context for the Wi-Fi state, network
        // state and connectivity actions added above.
        registerReceiver(receiver, networkFilter)
    }

    private fun initView() {

        var titleView = findViewById<TitleView>(R.id.title_layout)
        titleView.setBackListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        findViewById<View>(R.id.switchNet).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                startActivity(intent)
            }
        })
    }

    /**
     * onRestart runs when the stopped activity comes back to the front, which is what happens
     * after the user returns from the Wi-Fi settings opened by switchNet.
     */
    override fun onRestart() {
        super.onRestart()
        checkNetWork()
    }

    private fun checkNetWork() {
        var currentWifi = NetworkManager.getInstance().currentWifi
        var deviceType = DeviceFactory.getDeviceType(currentWifi)

        // 如果是不可识别的型号, 直接退出
        if (!AppConfig.judgeContainDeviceType(deviceType)) return

        val bundle = Bundle()
        // These are the same three extras, with the same keys, that NoDeviceActivity sends to
        // WaitC90ConnectActivity.
        bundle.putInt("deviceType", deviceType)
        bundle.putString("deviceName", currentWifi)
        bundle.putBoolean("needRemote", false)

        val intent = Intent(this@AddDeviceActivity, WaitC90ConnectActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }
}
