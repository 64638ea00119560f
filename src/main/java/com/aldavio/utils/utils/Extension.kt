/*
 * Converts between byte arrays and Int, Long, String, Boolean and OnOff values. Numbers use
 * little-endian order, so the byte at the lowest index is the least significant.
 */
package com.aldavio.utils.utils

import com.aldavio.utils.deviceparam.OnOff

/**
 * The loop walks from the last byte back to offset and shifts left each time; bytes [0x01, 0x02]
 * with length 2 give 0x0201, which is 513.
 */
@ExperimentalUnsignedTypes
fun ByteArray.toLong(offset: Int = 0, length: Int = 8): Long {
    var ret = 0u.toULong()
    for (i in length-1 downTo 0) {
        ret = ret shl 8 or (this[offset + i].toULong() and 0xFFu)
    }
    return ret.toLong()
}


fun ByteArray.toInt(offset: Int = 0, length: Int = 4): Int = toLong(offset, length).toInt()

/**
 * Any code other than 0 or 1 maps to ES_TI_OFF.
 */
fun ByteArray.toOnOff(offset: Int = 0, length: Int = 4): OnOff {
    return when(toInt(offset, length)) {
        0 -> OnOff.ES_TI_NO_SUPPORT
        1 -> OnOff.ES_TI_ON
        else -> OnOff.ES_TI_OFF
    }
}

fun Int.toByteArray() = ByteArray(4) { i -> (this shr i*8 and 0xFF).toByte() }

/**
 * Writes the constant's declaration position, so reordering OnOff changes the bytes that get sent.
 */
fun OnOff.toByteArray() = this.ordinal.toByteArray()

fun ByteArray.toString(offset: Int, length: Int) : String {
    var array = copyOfRange(offset, offset + length)
    val i = array.indexOf(0x00)
    if (i != -1) {
        array = array.copyOf(i)
    }
    return String(array)
}

fun String.toByteArray(length: Int) = toByteArray().copyOf(length)

operator fun OnOff.not(): OnOff = when(this) {
    OnOff.ES_TI_NO_SUPPORT -> OnOff.ES_TI_NO_SUPPORT
    OnOff.ES_TI_ON -> OnOff.ES_TI_OFF
    OnOff.ES_TI_OFF -> OnOff.ES_TI_ON
}

fun Byte.toBoolean(): Boolean = this != 0x00.toByte()

fun Boolean.toByte(): Byte = if (this) 0x01 else 0x00.toByte()
