/*
 * Check row that inflates R.layout.check_box into itself and shows a label plus an icon that swaps
 * between selected and unselected drawables. The XML constructors read android:text and
 * android:checked after inflation, because the setters look up the inflated child views; the
 * one-argument constructor applies no attributes. The checked state is not stored, only drawn.
 */
package com.aldavio.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.belvilor.app.R

class CheckBox : RelativeLayout {
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
        initTypedArray(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
        initTypedArray(context, attrs)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.check_box, this, true)
    }

    private fun initTypedArray(context: Context, attrs: AttributeSet) {
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CheckBox)
        if (obtainStyledAttributes.hasValue(R.styleable.CheckBox_android_text)) {
            val text = obtainStyledAttributes.getString(R.styleable.CheckBox_android_text)!!
            setText(text)
        }
        if (obtainStyledAttributes.hasValue(R.styleable.CheckBox_android_checked)) {
            // The default true is never used, since hasValue has already confirmed the attribute
            // is present.
            val isCheck = obtainStyledAttributes.getBoolean(R.styleable.CheckBox_android_checked, true)
            setCheck(isCheck)
        }
        obtainStyledAttributes.recycle()
    }

    /**
     * Safe to call any time after construction, because every constructor inflates the layout
     * first.
     */
    fun setText(text: String) {
        val title = findViewById<TextView>(R.id.check_text)
        title.text = text
    }

    fun setCheck(isCheck: Boolean) {
        val img = findViewById<ImageView>(R.id.check_icon)
        img.setImageResource(if (isCheck) R.drawable.selected_icon else R.drawable.selected_non_icon)
    }


}
