package com.aldavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for a PullToRefreshLayout: it can be pulled down when its top is shown and pulled up
 * when its bottom is shown. Either way can be turned off.
 */
public class IPullableGridViewImp extends GridView implements IPullable {

    private boolean pullDown = true;
    private boolean pullUp = true;

    public IPullableGridViewImp(Context context) {
        super(context);
    }

    public IPullableGridViewImp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IPullableGridViewImp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPullDown(boolean pullDown) {
        this.pullDown = pullDown;
    }

    public void setPullUp(boolean pullUp) {
        this.pullUp = pullUp;
    }

    @Override
    public boolean canPullDown() {
        if (!pullDown) {
            return false;
        }
        // An empty grid, or one scrolled to its first row with that row fully shown.
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    @Override
    public boolean canPullUp() {
        if (!pullUp) {
            return false;
        }
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        return getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
    }
}
