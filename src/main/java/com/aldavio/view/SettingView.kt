/*
 * Settings row built from R.layout.setting_view, whose look is chosen by a type string: radio
 * shows a check image, switch shows a toggle image, and text shows a value text and a forward
 * arrow. XML attributes are read after inflation and applied through the public setters, so code
 * and layout share one path. Neither the check state nor the type is stored; each setter only
 * changes images and child visibilities, so a later call overrides an earlier one.
 */
package com.aldavio.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.belvilor.app.R

class SettingView : RelativeLayout {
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
        LayoutInflater.from(context).inflate(R.layout.setting_view, this, true)
    }


    /**
     * Attributes are applied in a fixed order that matters: type runs before settingText and
     * check, so for type text with an empty settingText, setTextType first shows the text view and
     * setText then hides it again.
     */
    private fun initTypedArray(context: Context, attrs: AttributeSet) {
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SettingView)
        // Title is applied only when non-null rather than via hasValue, so a missing title keeps
        // whatever the layout defines.
        val title = obtainStyledAttributes.getString(R.styleable.SettingView_title)
        if (title != null) setTitle(title)
        if (obtainStyledAttributes.hasValue(R.styleable.SettingView_icon)) {
            val icon = obtainStyledAttributes.getDrawable(R.styleable.SettingView_icon)!!
            setIcon(icon)
        }
        if (obtainStyledAttributes.hasValue(R.styleable.SettingView_type)) {
            val type = obtainStyledAttributes.getString(R.styleable.SettingView_type)!!
            setType(type)
        }
        if (obtainStyledAttributes.hasValue(R.styleable.SettingView_settingText)) {
            val text = obtainStyledAttributes.getString(R.styleable.SettingView_settingText)!!
            setText(text)
        }
        if (obtainStyledAttributes.hasValue(R.styleable.SettingView_check)) {
            // As with forward and red, the default passed to getBoolean is unused because hasValue
            // already confirmed the attribute.
            val box = obtainStyledAttributes.getBoolean(R.styleable.SettingView_check, true)
            setCheck(box)
        }
        if (obtainStyledAttributes.hasValue(R.styleable.SettingView_forward)) {
            val forward = obtainStyledAttributes.getBoolean(R.styleable.SettingView_forward, true)
            setForward(forward)
        }
        if (obtainStyledAttributes.hasValue(R.styleable.SettingView_red)) {
            val red = obtainStyledAttributes.getBoolean(R.styleable.SettingView_red, false)
            setRed(red)
        }
        obtainStyledAttributes.recycle()
    }


    fun setTitle(title: String) {
        val view: TextView = findViewById(R.id.setting_title)
        view.text = title
    }

    fun setText(text: String) {
        val placeTextView: TextView = findViewById(R.id.setting_text)
        // An empty string hides the text view entirely, so calling setText with an empty string
        // also undoes the visibility set by setTextType.
        placeTextView.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        val textView: TextView = findViewById(R.id.setting_text)
        textView.text = text
    }

    fun setIcon(icon: Drawable) {
        val iconView: ImageView = findViewById(R.id.setting_icon)
        iconView.visibility = View.VISIBLE
        // Showing an icon hides the title margin view, and no setter shows it again.
        val marginView: View = findViewById(R.id.setting_title_margin)
        marginView.visibility = View.GONE
        val imageView: ImageView = findViewById(R.id.setting_icon)
        imageView.setImageDrawable(icon)
    }

    fun setCheck(isCheck: Boolean) {
        // Both the radio image and the switch image are updated whatever the type, so the state
        // shows correctly after a later setType changes which one is visible.
        val img: ImageView = findViewById(R.id.setting_radio_check)
        img.setImageResource(if (isCheck) R.drawable.check_img else R.drawable.uncheck_img)
        val checkBox: ImageView = findViewById(R.id.setting_check)
        checkBox.setImageResource(if (isCheck) R.drawable.checked else R.drawable.unchecked)
    }

    fun setForward(isForward: Boolean) {
        val view: ImageView = findViewById(R.id.setting_forward)
        view.visibility = if (isForward) View.VISIBLE else View.GONE
    }

    fun setRed(isRed: Boolean) {
        val view: View = findViewById(R.id.setting_red)
        view.visibility = if (isRed) View.VISIBLE else View.GONE
    }

    /**
     * The listener goes on the switch image only; setSwitchType makes the row itself not
     * clickable, so switch rows react through this listener.
     */
    fun setOnSwitchClickListener(listener: OnClickListener){
        val checkBox: View = findViewById(R.id.setting_check)
        checkBox.setOnClickListener(listener)
    }

    fun setType(type: String) {
        // Any other string matches no branch and leaves the layout unchanged.
        when (type) {
            "radio" -> setRadioType()
            "switch" -> setSwitchType()
            "text" -> setTextType()
        }
    }

    /**
     * Each type method sets all four of the same children, so switching types at runtime never
     * leaves a mix of them visible.
     */
    private fun setTextType() {
        isClickable = true
        val checkView: View = findViewById(R.id.setting_check)
        checkView.visibility = View.GONE
        val textView: View = findViewById(R.id.setting_text)
        textView.visibility = View.VISIBLE
        val forward: View = findViewById(R.id.setting_forward)
        forward.visibility = View.VISIBLE
        val radioCheck: View = findViewById(R.id.setting_radio_check)
        radioCheck.visibility = View.GONE
    }

    private fun setSwitchType() {
        isClickable = false
        val checkView: View = findViewById(R.id.setting_check)
        checkView.visibility = View.VISIBLE
        val textView: View = findViewById(R.id.setting_text)
        textView.visibility = View.GONE
        val forward: View = findViewById(R.id.setting_forward)
        forward.visibility = View.GONE
        val radioCheck: View = findViewById(R.id.setting_radio_check)
        radioCheck.visibility = View.GONE
    }

    private fun setRadioType() {
        isClickable = true
        val checkView: View = findViewById(R.id.setting_check)
        checkView.visibility = View.GONE
        val textView: View = findViewById(R.id.setting_text)
        textView.visibility = View.GONE
        val forward: View = findViewById(R.id.setting_forward)
        forward.visibility = View.GONE
        val radioCheck: View = findViewById(R.id.setting_radio_check)
        radioCheck.visibility = View.VISIBLE
    }


}
