/*
 * Single-method callback that implementers use to restart a surface view.
 */
package com.aldavio.utils;

public interface RestartsurfaceView {
    //true刷新view
    public void restart(boolean transSurfaceView);
}
