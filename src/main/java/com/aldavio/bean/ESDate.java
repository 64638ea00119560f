/*
 * Decodes a date from a byte record. The year comes from bytes 0-1 through byteToShort, and the
 * month and day come from bytes 2 and 3.
 */
package com.aldavio.bean;

import com.aldavio.utils.ESLog;
import com.aldavio.utils.MinovexIpcUtil;

/*
 *
 * byte[0-1] 年
 * byte[2] 月
 * byte[3] 日
 * */
public class ESDate {
    public int year;
    public int month;
    public int day;
    public ESDate(byte[] bytes){
        this.year = MinovexIpcUtil.byteToShort(bytes,0);
        // Month and day are read as signed bytes, which is exact for any value up to 127.
        this.month = bytes[2];
        this.day = bytes[3];
        ESLog.e("------------- ESDate : "+year+"-"+month+"-"+day);
    }
}
