/*
 * Shows an about screen: it inflates the layout, wires the title bar's back button to the normal
 * back action, and fills the version row with the installed package's version name.
 */
package com.aldavio.activity.publicact

import android.os.Bundle
import android.view.View
import com.belvilor.app.R
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

class AboutActivity : BaseActivity2() {

    /**
     * The value is computed on each access. Any failure from the package manager yields an empty
     * string, so the screen still opens.
     */
    private val version: String
        get() {
            var version: String
            try {
                version = packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: Exception) {
                version = ""
            }

            return version
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_layout)

        initView()
    }

    private fun initView() {
        var titleView = findViewById<TitleView>(R.id.title_layout)
        titleView.setBackListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        var versionView = findViewById<SettingView>(R.id.version_layout)
        versionView.setText(version)
    }
}
