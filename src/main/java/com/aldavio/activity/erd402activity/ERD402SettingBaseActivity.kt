/*
 * Base for the ERD402 screens; keeps BaseActivity.hSock current for the device named
 * BaseActivity.deviceName while the screen is in front. onResume fetches the handle and state from
 * DeviceManager. State 0 registers a callback, and any other state shows a blocking prompt
 * instead. onPause clears the callback, so only the resumed screen receives device events.
 */
package com.aldavio.activity.erd402activity

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog

import com.belvilor.app.R
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.activity.publicact.BaseActivity2
import com.aldavio.activity.publicact.MainActivity
import com.aldavio.devicemanager.DeviceManager

open class ERD402SettingBaseActivity : BaseActivity2() {
    override fun onPause() {
        super.onPause()
        DeviceManager.getInstance().deviceManagerCallback = null
    }

    override fun onResume() {
        super.onResume()
        // The handle is fetched before the state check, so hSock is refreshed even when the device
        // then proves to be disconnected.
        BaseActivity.hSock = DeviceManager.getInstance()
            .getDeviceHandle(BaseActivity.deviceName, DeviceManager.getInstance().remote)
        val iState = DeviceManager.getInstance()
            .getDeviceState(BaseActivity.deviceName, DeviceManager.getInstance().remote)
        if (iState != 0) {
            showDisconnectPrompt()
            return
        }
        DeviceManager.getInstance().deviceManagerCallback =
            object : DeviceManager.DeviceManagerCallback {
                override fun DeviceManagerStateCallback(
                    devName: String,
                    remoted: Boolean,
                    iState: Int
                ) {
                    // Events for other devices, or for the same name with the other remote flag,
                    // are ignored. Among states, 0 refreshes the handle, 6 shows the prompt and
                    // any other state is dropped.
                    if (devName == BaseActivity.deviceName && remoted == DeviceManager.getInstance().remote) {
                        if (iState == 0) {
                            BaseActivity.hSock = DeviceManager.getInstance()
                                .getDeviceHandle(devName, DeviceManager.getInstance().remote)
                        } else if (iState == 6) {
                            // The dialog is posted with runOnUiThread, so it is built on the UI
                            // thread whatever thread delivers the callback.
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    showDisconnectPrompt()
                                }
                            })
                        }
                    }
                }

                override fun DeviceManagerListChangeCallback() {}
            }
    }

    fun showDisconnectPrompt() {
        // The dialog cannot be dismissed by back or an outside touch. OK starts MainActivity
        // without finishing this screen.
        AlertDialog.Builder(this, R.style.Theme_MaterialComponents_Light_Dialog_Alert)
            .setCancelable(false)
            .setMessage(R.string.callback_disconnected)
            .setPositiveButton(R.string.ok,
                object : DialogInterface.OnClickListener {
                    override fun onClick(arg0: DialogInterface, arg1: Int) {
                        startActivity(
                            Intent(
                                this@ERD402SettingBaseActivity,
                                MainActivity::class.java
                            )
                        )
                    }
                }).create().show()
    }
}
