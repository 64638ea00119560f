/*
 * Stand-in for what the Kotlin Android Extensions plugin (not available for Kotlin 2) generated for
 * layout activity_ms_setting_radar_speed_limit: the views of that layout, by id, as properties of the Activity that shows it.
 */
package kotlinx.android.synthetic.main.activity_ms_setting_radar_speed_limit

import android.app.Activity
import android.widget.LinearLayout
import com.aldavio.view.TitleView
import com.belvilor.app.R

val Activity.title_layout: TitleView get() = findViewById(R.id.title_layout)
val Activity.radar_limit_linear_layout: LinearLayout get() = findViewById(R.id.radar_limit_linear_layout)
