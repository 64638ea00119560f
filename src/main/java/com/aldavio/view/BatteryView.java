/*
 * Shows a device battery level by mapping a percentage to one of five icons, taken from the
 * charging set or the plain set. initBatteryView must run first to find the battery image and the
 * charge-indicator image in the given content view. refresh chooses the icon set from the charging
 * flag. setBatteryCharge toggles the indicator and the animation of the full charging drawable.
 */
package com.aldavio.view;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.belvilor.app.R;

/**
 * 设备电量显示
 *
 */
public class BatteryView {
    private AnimationDrawable batteryAnim;
    private ImageView deviceBattery;
    private ImageView deviceCharge;
    private int[] iconBattery = new int[]{R.drawable.icon_battery_0,
            R.drawable.icon_battery_1, R.drawable.icon_battery_2,
            R.drawable.icon_battery_3, R.drawable.icon_battery_4};
    private int[] iconBatteryCharge = new int[]{R.drawable.icon_battery_charge_0,
            R.drawable.icon_battery_charge_1, R.drawable.icon_battery_charge_2,
            R.drawable.icon_battery_charge_3, R.drawable.icon_battery_charge_4};

    public BatteryView() {
    }

    /**
     * Returns false without looking up views when the activity is null; contentView itself is not
     * checked.
     */
    public boolean initBatteryView(Activity mActivity, View contentView) {
        if (mActivity == null)
            return false;
        deviceBattery = (ImageView) contentView.findViewById(R.id.device_battery_image);
        deviceCharge = (ImageView) contentView.findViewById(R.id.device_battery_charge);
        return true;
    }

    /**
     * 如果充电
     *
     * @param curBattery 当前电量
     */
    public void refresh(boolean isChargeing, int curBattery) {
        if (isChargeing) {
            refreshBatteryValuesCharge(curBattery);
        } else {
            refreshBatteryValues(curBattery);
        }
    }

    /**
     * Levels step at 100, 80, 60, 40 and above 20. For example, 75 shows iconBattery[2] and 30
     * shows iconBattery[0], while 20 or below leaves the current image as it is.
     */
    protected void refreshBatteryValues(int curBattery) {
        if (curBattery >= 100) {
            deviceBattery.setImageResource(iconBattery[4]);
        } else if (curBattery >= 80) {
            deviceBattery.setImageResource(iconBattery[3]);
        } else if (curBattery >= 60) {
            deviceBattery.setImageResource(iconBattery[2]);
        } else if (curBattery >= 40) {
            deviceBattery.setImageResource(iconBattery[1]);
        } else if (curBattery > 20) {
            deviceBattery.setImageResource(iconBattery[0]);
        }
    }

    /**
     * Same thresholds as refreshBatteryValues, applied to the charging icons.
     */
    protected void refreshBatteryValuesCharge(int curBattery) {
        if (curBattery >= 100) {
            deviceBattery.setImageResource(iconBatteryCharge[4]);
        } else if (curBattery >= 80) {
            deviceBattery.setImageResource(iconBatteryCharge[3]);
        } else if (curBattery >= 60) {
            deviceBattery.setImageResource(iconBatteryCharge[2]);
        } else if (curBattery >= 40) {
            deviceBattery.setImageResource(iconBatteryCharge[1]);
        } else if (curBattery > 20) {
            deviceBattery.setImageResource(iconBatteryCharge[0]);
        }
    }

    /**
     * 设置是否在充电
     *
     * @param isCharge true 在充电 false不在充电
     */
    public void setBatteryCharge(boolean isCharge) {
        // Sets the full charging drawable first so that getDrawable returns something that can be
        // cast to AnimationDrawable and started or stopped; the cast requires that resource to be
        // an animation.
        deviceBattery.setImageResource(R.drawable.icon_battery_charge_4);
        batteryAnim = (AnimationDrawable) deviceBattery.getDrawable();
        if (isCharge) {
            deviceCharge.setVisibility(View.VISIBLE);
            batteryAnim.start();
        } else {
            // The animation is stopped only when the indicator was visible, so a repeated false
            // call just resets the image.
            if (deviceCharge.getVisibility() == View.VISIBLE) {
                deviceCharge.setVisibility(View.INVISIBLE);
                batteryAnim.stop();
            }
        }
    }
}
