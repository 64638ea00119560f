/*
 * Three states a switch can take, one of them meaning no support.
 */
package com.aldavio.utils.deviceparam

enum class OnOff {
    ES_TI_NO_SUPPORT,
    ES_TI_ON,
    ES_TI_OFF
}
