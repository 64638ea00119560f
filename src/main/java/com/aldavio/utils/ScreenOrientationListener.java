/*
 * Sets an Activity's requested orientation from the orientation sensor while honouring manual
 * rotation requests. Sensor angles fall into portrait, landscape and reverse-landscape bands, and
 * readings between the bands change nothing. manualRotateScreen and resetViewRotateScreen set the
 * orientation directly. The flags they leave make the sensor callback ignore readings until the
 * device is physically turned to match. startListener must run before stopListener, since the
 * listener field is null until then.
 */
package com.aldavio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.OrientationEventListener;

public class ScreenOrientationListener {
    private OrientationEventListener mOrientationListener;
    Activity targetActivity;
    //当前是否横屏
    private boolean mIsLand = false;
    /**
     * True after a manual rotation until the sensor reports a matching physical orientation.
     */
    private boolean mClick = false;
    /**
     * Cleared by a manual switch to landscape and set again once the sensor sees landscape;
     * mClickPort does the same for portrait.
     */
    private boolean mClickLand = true;
    private boolean mClickPort = true;
    //判断右横屏还是左横屏
    private boolean mRightLand = true;

    /**
     * The context must be an Activity, otherwise the cast throws.
     */
    public ScreenOrientationListener(Context activity) {
        this.targetActivity = (Activity) activity;
    }

    public boolean getScreenOrientationIsLand() {
        return mIsLand;
    }

    /**
     * Toggles between portrait and the last landscape side used; e.g. from portrait with
     * mRightLand false it requests reverse landscape.
     */
    public void manualRotateScreen() {
        mClick = true;
        if (!mIsLand) {
            if (mRightLand)
                targetActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                targetActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            mIsLand = true;
            mClickLand = false;
        } else {
            targetActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mIsLand = false;
            mClickPort = false;
        }
    }

    public void resetViewRotateScreen() {
        // mClick is not set here, so unless a manual rotation is pending, the next landscape
        // reading switches the screen back.
        targetActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mIsLand = false;
        mClickPort = false;
    }

    public void startListener() {
        // Each call builds a fresh listener, and stopListener disables only the most recent one.
        mOrientationListener = new OrientationEventListener(targetActivity) {
            @Override
            public void onOrientationChanged(int rotation) {
                // 设置竖屏
                if (((rotation >= 0) && (rotation <= 30)) || (rotation >= 330)) {
                    Log.i("TEXT", "--por--");
                    if (mClick) {
                        // Example: after a manual switch to landscape, a portrait reading returns
                        // here, so the screen stays landscape until the device is turned sideways.
                        if (mIsLand && !mClickLand) return;//横屏且 不是横屏状态，为了适配手动设置
                        mClickPort = true;
                        mClick = false;
                        mIsLand = false;
                    } else if (mIsLand) {
                        targetActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mIsLand = false;
                        mClick = false;
                    }
                }
                // 设置横屏
                else if (rotation >= 230 && rotation <= 310) {
                    Log.i("TEXT", "--land--");
                    if (mClick) {
                        if (!mIsLand && !mClickPort) return;//竖屏且 不是竖屏状态，为了适配手动设置
                        mClickLand = true;
                        mClick = false;
                        mIsLand = true;
                    } else if (!mIsLand) {
                        targetActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        mRightLand = true;
                        mIsLand = true;
                        mClick = false;
                    } else if (!mRightLand) {
                        targetActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        mRightLand = true;
                    }
                } else if (rotation >= 50 && rotation <= 130) {
                    Log.i("TEXT", "--rev land--");
                    if (mClick) {
                        if (!mIsLand && !mClickPort) return;//竖屏且 不是竖屏状态，为了适配手动设置
                        mClickLand = true;
                        mClick = false;
                        mIsLand = true;
                    } else if (!mIsLand) {
                        targetActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        mRightLand = false;
                        mIsLand = true;
                        mClick = false;
                    } else if (mRightLand) {
                        targetActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        mRightLand = false;
                    }
                }

            }
        };
        mOrientationListener.enable();
    }

    public void stopListener() {
        mOrientationListener.disable();
    }
}
