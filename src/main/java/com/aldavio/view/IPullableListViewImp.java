package com.aldavio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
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
        return pullable && atTop(this);
    }

    @Override
    public boolean canPullUp() {
        return pullable && atBottom(this);
    }

    /** An empty list (or grid), or one scrolled to its first row with that row fully shown. */
    static boolean atTop(AbsListView list) {
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    /** An empty list (or grid), or one scrolled to its last row with that row fully shown. */
    static boolean atBottom(AbsListView list) {
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        return list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
