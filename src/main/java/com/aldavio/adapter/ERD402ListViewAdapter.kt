/*
 * Shows recorder media in a ListView. The adapter keeps its own copy of the list and recycles rows
 * through an ERD402ViewHolder stored in each row's tag. Edit mode shows the selection icon and the
 * download status. Otherwise, rows not yet downloaded get a download button. The lock and unlock
 * buttons depend on mediaType and on an ability check for the session the caller sets. Each button
 * reports its item through an optional callback.
 */
package com.aldavio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.belvilor.app.R
import com.minovex.lib.MinovexLib
import com.aldavio.bean.ERD402VideoMedia
import com.squareup.picasso.Picasso

/**
 * 记录仪列表适配器
 */
class ERD402ListViewAdapter(private val context: Context, list: ArrayList<ERD402VideoMedia>)
    : BaseAdapter() {
    /**
     * This is always a copy owned by the adapter. Replace it through setDeviceList so the list
     * view is refreshed.
     */
    private var items: ArrayList<ERD402VideoMedia>

    /**
     * 外部传入Session用于检测锁定/解锁权限
     */
    var hSession: Int = 0

    /**
     * 是否是编辑模式, 用于显示"Select"
     */
    var editMode: Boolean = false

    /**
     * 锁定回调
     */
    var lockCallback: ((ERD402VideoMedia) -> Unit)? = null

    /**
     * 解锁回调
     */
    var unlockCallback: ((ERD402VideoMedia) -> Unit)? = null

    /**
     * 下载回调
     */
    var downloadCallback: ((ERD402VideoMedia) -> Unit)? = null

    init {
        // The list is separate from the caller's, but the elements are shared.
        this.items = ArrayList(list)
    }

    fun setDeviceList(list: ArrayList<ERD402VideoMedia>) {
        this.items = ArrayList(list)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * Ids are just positions, so an id does not follow its item when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val bean = items[position]

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.media_list_item_layout, null)
        }

        // A recycled view already carries its holder in the tag, set by the ERD402ViewHolder
        // constructor. A freshly inflated view gets a new holder.
        var viewHolder = convertView!!.tag as ERD402ViewHolder?
        if (viewHolder == null) {
            viewHolder = ERD402ViewHolder(convertView)
        }
        Picasso.get().load(bean.thumburi).placeholder(R.drawable.default_res).into(viewHolder.imageView)
        viewHolder.selectIcon.visibility = if (editMode) View.VISIBLE else View.INVISIBLE

        viewHolder.selectIcon.isSelected = bean.isSeleted
        // Drops the extension, so "clip.mp4" shows as "clip". The name is expected to contain a
        // dot.
        viewHolder.nameView.text = bean.name.substring(0, bean.name.lastIndexOf("."))
        viewHolder.sizeView.text = getSizeText(bean.mediaTotalSize)
        viewHolder.timeView.text = bean.mediaTime
        viewHolder.resolutionView.text = getResolutionText(bean.resolution)

        // The status icon and the download button never show together. In edit mode, or once the
        // item is downloaded, the status shows and the button is gone.
        viewHolder.downloadStatus.visibility = if (!editMode && !bean.isDownload()) View.GONE else View.VISIBLE
        viewHolder.downloadButton.visibility = if (!editMode && !bean.isDownload()) View.VISIBLE else View.GONE
        // Listeners are set again on every bind; otherwise a recycled row would call back with the
        // item it showed before.
        viewHolder.downloadButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (downloadCallback != null) {
                    downloadCallback!!.invoke(bean)
                }
            }
        })
        // 媒体类型: 0 未锁定, 1 已锁定
        viewHolder.lockButton.visibility = if (bean.mediaType == 0 && hasLockAbility()) View.VISIBLE else View.GONE
        viewHolder.lockButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (lockCallback != null) {
                    lockCallback!!.invoke(bean)
                }
            }
        })
        viewHolder.unlockButton.visibility = if (bean.mediaType == 1 && hasLockAbility()) View.VISIBLE else View.GONE
        viewHolder.unlockButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (unlockCallback != null) {
                    unlockCallback!!.invoke(bean)
                }
            }
        })

        return convertView
    }

    private fun hasLockAbility(): Boolean {
        // Lock and unlock buttons appear only when MinoVexHasAbility returns 0 for hSession and
        // 4097.
        return MinovexLib.MinoVexHasAbility(hSession, 4097) == 0
    }

    private fun getSizeText(size: Int): String {
        // Converts bytes to megabytes with two decimals; for example, 5242880 gives "5.00MB".
        return String.format("%.02fMB", size / 1024.0 / 1024.0)
    }

    private fun getResolutionText(resolution: String): String {
        // The default is 720P, so any width other than 1920 also shows 720P; for example,
        // "1920x1080" gives 1080P.
        var text = "720P"

        if (resolution.startsWith("1920")) {
            text = "1080P"
        } else if (resolution.startsWith("1280")) {
            text = "720P"
        }

        return text
    }
}
