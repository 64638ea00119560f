package com.aldavio.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Layout around a content view that implements IPullable (for example IPullableListViewImp, found
 * among the children given in XML). When the content is at its top it can be pulled down to show
 * a refresh head; released past the head's height it stays there and onRefresh is called. At its
 * bottom it can be pulled up to show a load-more foot the same way, calling onLoadMore. The caller
 * ends either with refreshFinish or loadmoreFinish (SUCCEED or FAIL): the result is shown briefly,
 * then head and foot slide away. The head and foot are made here; all children given in XML move
 * with the pull.
 */
public class PullToRefreshLayout extends RelativeLayout {

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /** A finger move of 2 px pulls 1 px. */
    private static final float PULL_RATIO = 2f;
    /** How long the result stays shown before head and foot slide away, in ms. */
    private static final long RESULT_SHOW_TIME = 800;
    private static final long SLIDE_TIME = 200;

    private static final String TEXT_PULL_TO_REFRESH = "Pull down to refresh";
    private static final String TEXT_RELEASE_TO_REFRESH = "Release to refresh";
    private static final String TEXT_REFRESHING = "Refreshing…";
    private static final String TEXT_REFRESH_SUCCEED = "Refreshed";
    private static final String TEXT_REFRESH_FAIL = "Refresh failed";
    private static final String TEXT_PULL_TO_LOAD = "Pull up to load more";
    private static final String TEXT_RELEASE_TO_LOAD = "Release to load more";
    private static final String TEXT_LOADING = "Loading…";
    private static final String TEXT_LOAD_SUCCEED = "Loaded";
    private static final String TEXT_LOAD_FAIL = "Loading failed";

    private OnRefreshListener mListener;
    private int state = INIT;
    /** How far the content is pulled down (>= 0) or up (<= 0), in px. */
    private float pullDownY = 0;
    private float pullUpY = 0;
    private final int refreshDist;
    private final int loadmoreDist;
    private final TextView headView;
    private final TextView footView;
    private IPullable pullableView;
    private float lastY;
    /** True from the move that starts a pull until the finger is lifted. */
    private boolean pulling = false;
    private ValueAnimator animator;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            slideTo(0, 0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (state != DONE) {
                        return;
                    }
                    state = INIT;
                    headView.setText(TEXT_PULL_TO_REFRESH);
                    footView.setText(TEXT_PULL_TO_LOAD);
                }
            });
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshDist = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        loadmoreDist = refreshDist;
        headView = makeStateView(context, TEXT_PULL_TO_REFRESH, refreshDist);
        footView = makeStateView(context, TEXT_PULL_TO_LOAD, loadmoreDist);
        addView(headView);
        addView(footView);
    }

    private static TextView makeStateView(Context context, String text, int height) {
        TextView view = new TextView(context);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        view.setText(text);
        return view;
    }

    private IPullable findPullable(View view) {
        if (view != this && view instanceof IPullable) {
            return (IPullable) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                IPullable found = findPullable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Shows the refresh head and calls onRefresh, as if the content had been pulled down. */
    public void autoRefresh() {
        if (state == REFRESHING || state == LOADING) {
            return;
        }
        removeCallbacks(hideRunnable);
        state = REFRESHING;
        headView.setText(TEXT_REFRESHING);
        slideTo(refreshDist, 0, null);
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    /**
     * Ends a refresh (or anything in progress) with SUCCEED or FAIL: the result shows in the head,
     * then head and foot slide away.
     */
    public void refreshFinish(int refreshResult) {
        headView.setText(refreshResult == SUCCEED ? TEXT_REFRESH_SUCCEED : TEXT_REFRESH_FAIL);
        finish();
    }

    /**
     * Ends a load (or anything in progress) with SUCCEED or FAIL: the result shows in the foot,
     * then head and foot slide away.
     */
    public void loadmoreFinish(int refreshResult) {
        footView.setText(refreshResult == SUCCEED ? TEXT_LOAD_SUCCEED : TEXT_LOAD_FAIL);
        finish();
    }

    private void finish() {
        state = DONE;
        removeCallbacks(hideRunnable);
        if (pullDownY == 0 && pullUpY == 0 && (animator == null || !animator.isRunning())) {
            hideRunnable.run();
        } else {
            postDelayed(hideRunnable, RESULT_SHOW_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideRunnable);
        if (animator != null) {
            animator.cancel();
        }
    }

    /** Moves head and foot to the given pull distances in SLIDE_TIME ms. */
    private void slideTo(final float toDownY, final float toUpY, AnimatorListenerAdapter listener) {
        if (animator != null) {
            animator.cancel();
        }
        final float fromDownY = pullDownY;
        final float fromUpY = pullUpY;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SLIDE_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                pullDownY = fromDownY + (toDownY - fromDownY) * f;
                pullUpY = fromUpY + (toUpY - fromUpY) * f;
                requestLayout();
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The content is looked up on each touch, so children added later are found too.
                pullableView = findPullable(this);
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD) {
                    break;
                }
                if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && pullableView != null && pullableView.canPullDown())) {
                    pullDownY = Math.max(0, pullDownY + dy / PULL_RATIO);
                    state = pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT;
                    headView.setText(state == RELEASE_TO_REFRESH ? TEXT_RELEASE_TO_REFRESH : TEXT_PULL_TO_REFRESH);
                    startPulling(ev);
                } else if (pullUpY < 0 || (dy < 0 && pullableView != null && pullableView.canPullUp())) {
                    pullUpY = Math.min(0, pullUpY + dy / PULL_RATIO);
                    state = -pullUpY >= loadmoreDist ? RELEASE_TO_LOAD : INIT;
                    footView.setText(state == RELEASE_TO_LOAD ? TEXT_RELEASE_TO_LOAD : TEXT_PULL_TO_LOAD);
                    startPulling(ev);
                }
                if (pulling) {
                    requestLayout();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RELEASE_TO_REFRESH) {
                    state = REFRESHING;
                    headView.setText(TEXT_REFRESHING);
                    slideTo(refreshDist, 0, null);
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    state = LOADING;
                    footView.setText(TEXT_LOADING);
                    slideTo(0, -loadmoreDist, null);
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                } else if (state == INIT && (pullDownY != 0 || pullUpY != 0)) {
                    slideTo(0, 0, null);
                }
                if (pulling) {
                    pulling = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** On the first pulling move, the children get a cancel so they neither scroll nor click. */
    private void startPulling(MotionEvent ev) {
        if (!pulling) {
            pulling = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = getWidth();
        int height = getHeight();
        int offset = (int) (pullDownY + pullUpY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headView && child != footView) {
                child.offsetTopAndBottom(offset);
            }
        }
        headView.layout(0, (int) pullDownY - refreshDist, width, (int) pullDownY);
        footView.layout(0, height + (int) pullUpY, width, height + (int) pullUpY + loadmoreDist);
    }
}
