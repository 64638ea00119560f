/*
 * Holds the child views of one media row. It looks each one up once by id from the inflated row
 * and stores itself in that row's tag, so the adapter can reuse it when the row is recycled.
 */
package com.aldavio.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvilor.app.R

class ERD402ViewHolder(view: View) {

    var nameView: TextView = view.findViewById(R.id.res_name)
    var sizeView: TextView = view.findViewById(R.id.res_size)
    var timeView: TextView = view.findViewById(R.id.res_time)
    var resolutionView: TextView = view.findViewById(R.id.res_resolution)
    var imageView: ImageView = view.findViewById(R.id.img_res)
    var downloadStatus: ImageView = view.findViewById(R.id.download_status)
    var selectIcon: ImageView = view.findViewById(R.id.select_icon)
    var downloadButton: ImageView = view.findViewById(R.id.btn_download)
    var lockButton: ImageView = view.findViewById(R.id.btn_lock)
    var unlockButton: ImageView = view.findViewById(R.id.btn_unlock)

    init {
        // ERD402ListViewAdapter reads this tag back to skip the view lookups on recycled rows.
        view.tag = this
    }
}
