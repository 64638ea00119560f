package com.aldavio.activity.erd402activity

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.belvilor.app.R
import com.aldavio.utils.deviceparam.DeviceParamStorage
import com.aldavio.utils.utils.DeviceTIUtils
import com.aldavio.view.AlertDialog
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView
import java.util.Locale

/**
 * SD card of the camera: whether a card is in, its total and free space, and formatting it.
 */
class ERD402SettingStorageActivity : ERD402SettingBaseActivity() {
    /**
     * Set by getParam when the read succeeds; 0 (no card) until then, so formatting is refused.
     */
    private var sdType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_setting_storage)
        initView()
    }

    override fun onResume() {
        super.onResume()
        getParam()
    }

    private fun initView() {
        findViewById<TitleView>(R.id.title_layout).setBackListener(View.OnClickListener { onBackPressed() })
        findViewById<SettingView>(R.id.sd_format_layout).setOnClickListener { showFormatDialog() }
    }

    private fun getParam() {
        DeviceParamStorage.getDeviceParam()?.let {
            sdType = it.sdType
            updateView(it)
        }
    }

    /**
     * sdType 0 is no card: the sizes are hidden. The capacities are bytes (Version402Activity
     * compares the total with 32 GB as 0x800000000).
     */
    private fun updateView(param: DeviceParamStorage) {
        val hasCard = param.sdType != 0
        findViewById<SettingView>(R.id.sd_state_layout).setText(getString(if (hasCard) R.string.has_sdcard else R.string.sdcard_state_no_card))
        findViewById<SettingView>(R.id.sd_total_layout).visibility = if (hasCard) View.VISIBLE else View.GONE
        findViewById<SettingView>(R.id.sd_free_layout).visibility = if (hasCard) View.VISIBLE else View.GONE
        findViewById<SettingView>(R.id.sd_total_layout).setText(getSizeText(param.totalCapacity))
        findViewById<SettingView>(R.id.sd_free_layout).setText(getSizeText(param.freeCapacity))
    }

    private fun getSizeText(bytes: Long): String =
        String.format(Locale.getDefault(), "%.2fGB", bytes / 1024.0 / 1024.0 / 1024.0)

    private fun showFormatDialog() {
        if (sdType == 0) {
            Toast.makeText(this, getString(R.string.sdcard_state_no_card), Toast.LENGTH_SHORT).show()
            return
        }
        AlertDialog(this).builder()
            .setMsg(getString(R.string.sure_to_format_sdcard))
            .setPositiveButton(getString(R.string.ok)) { format() }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    /**
     * The format call waits for the camera (up to 30 s), so it runs off the UI thread behind a
     * wait dialog; the sizes are read again when it is done.
     */
    private fun format() {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage(resources.getText(R.string.prompt_wait))
        progressDialog.setCancelable(false)
        progressDialog.show()
        Thread {
            val result = DeviceTIUtils.sdFormat()
            runOnUiThread {
                progressDialog.dismiss()
                Toast.makeText(this, getString(if (result == 0) R.string.erd402_format_success else R.string.es_error_operator_failed), Toast.LENGTH_SHORT).show()
                getParam()
            }
        }.start()
    }
}
