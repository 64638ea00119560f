package com.aldavio.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scroll state to a listener: TOUCH_SCROLL while a finger
 * drags it, FLING while it keeps moving after the finger is lifted, and IDLE once it has stopped.
 * The stop is found by checking the scroll position every 50 ms on the handler given with
 * setHandler; without a handler only TOUCH_SCROLL is reported.
 */
public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {

    public enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
    }

    public interface ScrollViewListener {
        /**
         * @param moveValue the horizontal scroll position in pixels
         */
        void onScrollChanged(ScrollType scrollType, int moveValue);
    }

    private static final int CHECK_INTERVAL = 50;

    private Handler mHandler;
    private ScrollViewListener scrollViewListener;
    private ScrollType scrollType = ScrollType.IDLE;
    private int lastScrollX = -1;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == lastScrollX) {
                // No move since the last check: the scroll has ended.
                scrollType = ScrollType.IDLE;
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollChanged(scrollType, getScrollX());
                }
                mHandler.removeCallbacks(this);
                return;
            }
            scrollType = ScrollType.FLING;
            if (scrollViewListener != null) {
                scrollViewListener.onScrollChanged(scrollType, getScrollX());
            }
            lastScrollX = getScrollX();
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public ScrollListenerHorizontalScrollView(Context context) {
        super(context);
    }

    public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void setOnScrollStateChangedListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                scrollType = ScrollType.TOUCH_SCROLL;
                if (scrollViewListener != null) {
                    scrollViewListener.onScrollChanged(scrollType, getScrollX());
                }
                if (mHandler != null) {
                    mHandler.removeCallbacks(scrollRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHandler != null) {
                    lastScrollX = getScrollX();
                    mHandler.removeCallbacks(scrollRunnable);
                    mHandler.postDelayed(scrollRunnable, CHECK_INTERVAL);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
