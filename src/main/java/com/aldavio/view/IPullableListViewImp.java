package com.aldavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for a PullToRefreshLayout: it can be pulled down when its top is shown and pulled up
 * when its bottom is shown, unless pulling is turned off.
 */
public class IPullableListViewImp extends ListView implements IPullable {

    private boolean pullable = true;

    public IPullableListViewImp(Context context) {
        super(context);
    }

    public IPullableListViewImp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IPullableListViewImp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPullable(boolean pullable) {
        this.pullable = pullable;
    }

    @Override
    public boolean canPullDown() {
        if (!pullable) {
            return false;
        }
        // An empty list, or one scrolled to its first row with that row fully shown.
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    @Override
    public boolean canPullUp() {
        if (!pullable) {
            return false;
        }
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        return getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
    }
}
