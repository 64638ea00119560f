/*
 * Stand-in for what the Kotlin Android Extensions plugin (not available for Kotlin 2) generated for
 * layout activity_ms_setting_resolution: the views of that layout, by id, as properties of the Activity that shows it.
 */
package kotlinx.android.synthetic.main.activity_ms_setting_resolution

import android.app.Activity
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView
import com.belvilor.app.R

val Activity.title_layout: TitleView get() = findViewById(R.id.title_layout)
val Activity.resolution_1080p_layout: SettingView get() = findViewById(R.id.resolution_1080p_layout)
val Activity.resolution_720p_layout: SettingView get() = findViewById(R.id.resolution_720p_layout)
