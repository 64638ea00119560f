/*
 * Makes the status bar translucent right after the parent's onCreate, so subclasses that call
 * super.onCreate get this look before they set their own content view.
 */
package com.aldavio.activity.publicact

import android.os.Bundle
import android.view.WindowManager
import com.aldavio.utils.SystemBarTintManager

open class BaseActivity2 : BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTranslucentStatus()
    }

    private fun setTranslucentStatus(){
        val window = window
        val winParams = window.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS

        // OR-ing keeps any window flags already set and adds only the translucent status flag.
        winParams.flags = winParams.flags or bits
        window.attributes = winParams

        val tintManager = SystemBarTintManager(this)
        tintManager.setStatusBarTintEnabled(true)
        tintManager.setStatusBarTintResource(0)
    }
}
