/*
 * Keeps attached only the item views that the scroll position puts on screen, and rebuilds them on
 * every layout pass. A drag moves mNextX directly and a fling starts mScroller; both then request
 * a layout. onLayout clamps the target to 0..mMaxX, detaches children that would leave the view,
 * adds items on either side, places the children from mDisplayOffset, and only then commits
 * mCurrentX. mLeftViewIndex, mRightViewIndex and mDisplayOffset must stay in step with the
 * attached children, and only reset() and the layout helpers change them.
 */
package com.aldavio.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * AdapterView that lays its items out side by side from left to right, top aligned, and scrolls
 * them horizontally by dragging and flinging. Only the items on screen are attached; items that
 * scroll off are handed back to the adapter as convertView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** Adapter index of the item just left of the first attached child. */
    private int mLeftViewIndex = -1;
    /** Adapter index of the item just right of the last attached child. */
    private int mRightViewIndex = 0;
    /** Scroll position that is laid out, and the one the next layout moves to. */
    private int mCurrentX;
    private int mNextX;
    /**
     * Largest scroll position. It stays unbounded until fillListRight adds the adapter's last
     * item, so a fling or selection can overshoot until then.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /** Left edge of the first attached child. */
    private int mDisplayOffset = 0;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * Detached views wait here and are offered to getView as convertView. A view is taken at most
     * once, and reset() empties the queue.
     */
    private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
    /**
     * Set by onChanged so that the next onLayout rebuilds the children at the current scroll
     * position instead of at 0.
     */
    private boolean mDataChanged = false;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, an invalidated data set drops every child and scrolls back to the
            // start at once.
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so the scroll position grows
                // and the content follows the finger.
                mNextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling has negative velocityX but must
                // increase the scroll position; the fling stays within 0..mMaxX.
                mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                requestLayout();
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Views of the old adapter must not be reused with the new one, so all children and queued
        // views are dropped.
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the item at position is the first one shown, as far as the list allows. */
    @Override
    public void setSelection(int position) {
        int x = 0;
        boolean found = false;
        // If the item is attached, its scroll x is the current position plus its left edge. For
        // example, with mLeftViewIndex 2, position 5 is child 2.
        for (int i = 0; i < getChildCount(); i++) {
            if (mLeftViewIndex + 1 + i == position) {
                x = mCurrentX + getChildAt(i).getLeft();
                found = true;
                break;
            }
        }
        // Otherwise the widths of all earlier items are summed, for example 100 + 120 = 220 for
        // position 2. The next onLayout clamps a result past mMaxX.
        if (!found && mAdapter != null) {
            for (int i = 0; i < position && i < mAdapter.getCount(); i++) {
                x += measureItemWidth(i);
            }
        }
        mScroller.forceFinished(true);
        mNextX = x;
        requestLayout();
    }

    private int measureItemWidth(int position) {
        // Builds a new, unattached view without a convertView, only to measure it. The specs are
        // worked out the same way as in addAndMeasureChild, except that null params are not
        // replaced.
        View child = mAdapter.getView(position, null, this);
        LayoutParams params = child.getLayoutParams();
        int widthSpec = params != null && params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
        return child.getMeasuredWidth();
    }

    private synchronized void reset() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mScroller.forceFinished(true);
        mRemovedViewQueue.clear();
        removeAllViewsInLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, and the gesture detector still sees every event, including
        // those a child consumed.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            // Rebuilds the children from the same scroll position.
            int oldCurrentX = mCurrentX;
            reset();
            mNextX = oldCurrentX;
            mDataChanged = false;
        }
        // While a fling runs, its current position overrides any drag distance gathered since the
        // last layout.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Stopping the scroller at either edge also ends the chain of posted layouts below.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // A positive dx moves the content right. For example, mCurrentX 300 and mNextX 340 give dx
        // = -40, so every child moves 40 px left.
        int dx = mCurrentX - mNextX;
        // Removal comes first so that the freed views are already queued when fillList asks the
        // adapter for views. All three steps test the old child edges plus dx, so mCurrentX may
        // change only afterwards.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        mCurrentX = mNextX;

        // Each posted layout advances the fling by one step, until the scroller finishes or an
        // edge stops it.
        if (!mScroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // addViewInLayout adds the child without requesting another layout while this one is
        // running.
        addViewInLayout(child, viewPos, params, true);
        // Only a positive size is exact. MATCH_PARENT and WRAP_CONTENT are negative constants, so
        // both are measured as at most the size of this view.
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int heightSpec = params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    private void fillList(int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Items are added while the shifted right edge is still inside the view. For example, in a
        // 1000 px view, edge 900 with dx -40 gives 860, so another item is added.
        while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            // Example: with mCurrentX 500, the last item ending at 1400 and a 1000 px view, mMaxX
            // is 900. Math.max keeps mMaxX at 0 when the items are narrower than the view.
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // The last item is in: the list can scroll until its right edge meets the view's.
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            }
            mRightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
            // The view is inserted at index 0 to keep adapter order. Moving mDisplayOffset left by
            // its width makes positionItems place it just before the old first child.
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mLeftViewIndex--;
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // The first child's right edge is at or left of 0 after the shift, so it is off screen.
        // Adding its width to mDisplayOffset keeps the remaining children where they were.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        // mDisplayOffset is the left edge of the first child, so removing children on the right
        // leaves it unchanged.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            // The shift is applied once here, after removal and filling. The children are then
            // laid edge to edge from the top of the view, each at its measured size.
            mDisplayOffset += dx;
            int left = mDisplayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }
}
