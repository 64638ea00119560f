/*
 * Lets the user pick one of four languages, with row values 0 to 3, through DeviceTIUtils calls
 * that fill an IntRef and return a status code. Each onResume first rebuilds which rows are
 * visible from the language list, then checks the row for the current language. No parameter
 * object is kept: a tap sends its value straight to setDeviceParamLanguage, and the checkmark
 * moves only when that call returns 0.
 */
package com.aldavio.activity.erd402activity

import android.os.Bundle
import android.view.View

import com.belvilor.app.R
import com.aldavio.utils.utils.DeviceTIUtils
import com.aldavio.utils.utils.MinovexUtils
import com.aldavio.view.SettingView
import com.aldavio.view.TitleView

import kotlin.jvm.internal.Ref

class ERD402SettingLanguageActivity : ERD402SettingBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_setting_language)
        initView()
    }

    override fun onResume() {
        super.onResume()
        getParamLanguageList()
        getParamLanguage()
    }

    private fun initView() {
        findViewById<TitleView>(R.id.title_layout).setBackListener { onBackPressed() }

        findViewById<SettingView>(R.id.language_chinese_layout).setOnClickListener { setParam(0) }
        findViewById<SettingView>(R.id.language_english_layout).setOnClickListener { setParam(1) }
        findViewById<SettingView>(R.id.language_russian_layout).setOnClickListener { setParam(2) }
        findViewById<SettingView>(R.id.language_ukrainian_layout).setOnClickListener { setParam(3) }
    }

    private fun getParamLanguageList() {
        // The call writes its result into element, which is read only when the status is 0;
        // otherwise row visibility stays as it was.
        val languageList = Ref.IntRef()
        val rst = DeviceTIUtils.getDeviceParamLanguageList(languageList)
        if (rst == 0) {
            updateParamLanguageList(languageList.element)
        }
    }

    private fun updateParamLanguageList(languageList: Int) {
        // All rows are hidden before the loop so that a language missing from the new list does
        // not stay visible from an earlier pass. Values outside 0 to 3 match no branch and are
        // ignored.
        findViewById<SettingView>(R.id.language_chinese_layout).visibility = View.GONE
        findViewById<SettingView>(R.id.language_english_layout).visibility = View.GONE
        findViewById<SettingView>(R.id.language_russian_layout).visibility = View.GONE
        findViewById<SettingView>(R.id.language_ukrainian_layout).visibility = View.GONE
        for (i in MinovexUtils.getArrayList(languageList)) {
            when (i) {
                0 -> findViewById<SettingView>(R.id.language_chinese_layout).visibility = View.VISIBLE
                1 -> findViewById<SettingView>(R.id.language_english_layout).visibility = View.VISIBLE
                2 -> findViewById<SettingView>(R.id.language_russian_layout).visibility = View.VISIBLE
                3 -> findViewById<SettingView>(R.id.language_ukrainian_layout).visibility = View.VISIBLE
            }
        }
    }

    private fun getParamLanguage() {
        val language = Ref.IntRef()
        val rst = DeviceTIUtils.getDeviceParamLanguage(language)
        if (rst == 0) {
            updateParamLanguage(language.element)
        }
    }

    private fun updateParamLanguage(param: Int) {
        findViewById<SettingView>(R.id.language_chinese_layout).setCheck(param == 0)
        findViewById<SettingView>(R.id.language_english_layout).setCheck(param == 1)
        findViewById<SettingView>(R.id.language_russian_layout).setCheck(param == 2)
        findViewById<SettingView>(R.id.language_ukrainian_layout).setCheck(param == 3)
    }

    private fun setParam(param: Int) {
        val rst = DeviceTIUtils.setDeviceParamLanguage(param)
        // A nonzero status brings no retry or message, so the checkmark stays on the previous
        // language.
        if (rst == 0) {
            updateParamLanguage(param)
        }
    }
}
