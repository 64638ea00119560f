/*
 * Title bar that inflates R.layout.title_view into itself and shows a title text with a back image
 * whose click handler callers attach. The XML title is read into titlename before inflation and
 * written to the view by initView; the one-argument constructor leaves it empty.
 */
package com.aldavio.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.belvilor.app.R

class TitleView : RelativeLayout {
    private var titlename: String = ""

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Must run before initView, which writes titlename into the freshly inflated text view; in
        // the reverse order the attribute title would never be shown.
        initTypedArray(context, attrs)
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initTypedArray(context, attrs)
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.title_view, this, true)
        setTitle(titlename)
    }

    private fun initTypedArray(context: Context, attrs: AttributeSet) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.TitleView)
        titlename = attributes.getString(R.styleable.TitleView_title) ?: ""
        attributes.recycle()
    }


    fun setTitle(titlename: String) {
        val title: TextView = findViewById(R.id.title_text)
        title.text = titlename
    }

    fun setBackListener(onClickListener: OnClickListener) {
        val back: View = findViewById(R.id.back_img)
        back.setOnClickListener(onClickListener)
    }
}
