package com.aldavio.bean;

import android.graphics.RectF;

/**
 * The start and stop time of a recording on the time wheel, and the rectangle it is drawn in.
 */
public class VideoRect {
    public int startH;
    public int startMin;
    public int startSec;
    public int stopH;
    public int stopMin;
    public int stopSec;
    public RectF rect;

    public VideoRect(int startH, int startMin, int startSec, int stopH, int stopMin, int stopSec) {
        this.startH = startH;
        this.startMin = startMin;
        this.startSec = startSec;
        this.stopH = stopH;
        this.stopMin = stopMin;
        this.stopSec = stopSec;
    }
}
