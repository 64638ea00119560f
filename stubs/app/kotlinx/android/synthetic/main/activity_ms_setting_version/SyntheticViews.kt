/*
 * Stand-in for what the Kotlin Android Extensions plugin (not available for Kotlin 2) generated for
 * layout activity_ms_setting_version: the views of that layout, by id, as properties of the Activity that shows it.
 */
package kotlinx.android.synthetic.main.activity_ms_setting_version

import android.app.Activity
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView
import com.belvilor.app.R

val Activity.title_layout: TitleView get() = findViewById(R.id.title_layout)
val Activity.device_version_layout: SettingView get() = findViewById(R.id.device_version_layout)
val Activity.data_version_layout: SettingView get() = findViewById(R.id.data_version_layout)
