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
        return pullDown && IPullableListViewImp.atTop(this);
    }

    @Override
    public boolean canPullUp() {
        return pullUp && IPullableListViewImp.atBottom(this);
    }
}
