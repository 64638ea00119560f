/*
 * Stand-in for what the Kotlin Android Extensions plugin (not available for Kotlin 2) generated for
 * layout activity_ms_setting_record_clip: the views of that layout, by id, as properties of the Activity that shows it.
 */
package kotlinx.android.synthetic.main.activity_ms_setting_record_clip

import android.app.Activity
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView
import com.belvilor.app.R

val Activity.title_layout: TitleView get() = findViewById(R.id.title_layout)
val Activity.record_clip_1_layout: SettingView get() = findViewById(R.id.record_clip_1_layout)
val Activity.record_clip_2_layout: SettingView get() = findViewById(R.id.record_clip_2_layout)
val Activity.record_clip_3_layout: SettingView get() = findViewById(R.id.record_clip_3_layout)
val Activity.record_clip_5_layout: SettingView get() = findViewById(R.id.record_clip_5_layout)
