/*
 * Lists the recognized device models in a fixed order, ending with UNKNOWN.
 */
package com.aldavio.utils.utils

enum class DeviceOrder {
    ERD402,
    ERD403,
    MS,
    C90_PLUS,
    C90,
    ESI119,
    ESI112,
    PEN,
    C60N,
    ESR302,
    ESR303,
    ESR306,
    ESR307,
    UNKNOWN
}
