/*
 * Shows a menu of remote recording types and opens ERD402RemoteMediaActivity with the chosen type
 * in the "MediaType" extra: 0 for the loop record row, 1 for the alarm record row. The alarm row
 * is hidden when the DeviceFactory object for BaseActivity.deviceType reports no alarm recording,
 * and then only 0 can be sent.
 */
package com.aldavio.activity.erd402activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.belvilor.app.R
import com.aldavio.activity.publicact.BaseActivity
import com.aldavio.devicefactory.DeviceFactory
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

class ERD402RemoteMediaSelectActivity : ERD402SettingBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_remote_media_select)
        initView()
    }

    private fun initView() {
        val titleView = findViewById<TitleView>(R.id.title_layout)
        titleView.setBackListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Back finishes this screen directly instead of going through onBackPressed.
                finish()
            }
        })
        val loopRecordLayout = findViewById<SettingView>(R.id.looper_record_layout)
        loopRecordLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectMedia(0)
            }
        })
        if (DeviceFactory.getDeviceObject(BaseActivity.deviceType).hasAlarmRecord()) {
            val alarmRecordLayout = findViewById<SettingView>(R.id.alarm_record_layout)
            alarmRecordLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    selectMedia(1)
                }
            })
        } else {
            val alarmRecordLayout = findViewById<SettingView>(R.id.alarm_record_layout)
            alarmRecordLayout.visibility = View.GONE
        }
    }

    private fun selectMedia(type: Int) {
        val intent = Intent(this, ERD402RemoteMediaActivity::class.java)
        // The new screen is stacked on top, so returning from it lands back on this menu.
        intent.putExtra("MediaType", type)
        startActivity(intent)
    }
}
