/*
 * Slides its content sideways by scrolling the whole view, with the second child laid out just
 * past the right edge, so a scroll equal to that child's width shows it fully. A horizontal drag,
 * caught in onInterceptTouchEvent or onTouchEvent, scrolls with the finger within 0 and that
 * width. On release the view animates open or shut through open and close, which start the
 * Scroller that computeScroll then follows frame by frame. swipeStatus and the listener report the
 * current state.
 */
package com.sytenia.comm.wedgit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A row that slides left to show the actions behind it. The first child is the row's content and
 * fills the width; the second child (the actions, e.g. delete) sits beyond the right edge. A
 * disabled view does not slide.
 */
public class SwipeView extends FrameLayout {

    /**
     * Swiping is set only when a drag starts; Open and Close are set by open and close, which also
     * notify the listener.
     */
    public enum SwipeStatus {
        Open, Close, Swiping
    }

    public interface OnSwipeStatusChangeListener {
        void onSwipeOpened(SwipeView swipeView);

        void onSwipeClosed(SwipeView swipeView);

        void onSwipeMoving(SwipeView swipeView);
    }

    private final Scroller scroller;
    private final int touchSlop;
    private SwipeStatus swipeStatus = SwipeStatus.Close;
    private OnSwipeStatusChangeListener listener;
    /**
     * Touch state shared by both handlers: the down point, the x of the last applied move, and
     * whether the gesture is a drag.
     */
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeStatusChangeListener(OnSwipeStatusChangeListener listener) {
        this.listener = listener;
    }

    public SwipeStatus getSwipeStatus() {
        return swipeStatus;
    }

    public void open() {
        smoothScrollTo(getMenuWidth());
        // Status and listener are updated at once, before the animation finishes.
        setSwipeStatus(SwipeStatus.Open);
    }

    public void close() {
        smoothScrollTo(0);
        setSwipeStatus(SwipeStatus.Close);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            int width = right - left;
            // FrameLayout stacked both children at the left; the second is moved to start at the
            // view's width, keeping its vertical place, so only a left scroll reveals it.
            menu.layout(width, menu.getTop(), width + menu.getMeasuredWidth(), menu.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With no second child, or one of zero width, there is nothing to reveal, so children get
        // the events untouched.
        if (!isEnabled() || getMenuWidth() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                // The gesture is taken only once it passes the touch slop and is more horizontal
                // than vertical, so taps and vertical scrolling still reach the children.
                // Returning true after that sends the rest of the gesture to onTouchEvent.
                if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    startDrag(event);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getMenuWidth() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                // Claiming the down here is what lets later moves arrive when no child consumed
                // it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Unlike the intercept test, only the horizontal distance is checked here.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    startDrag(event);
                }
                if (dragging) {
                    // Moving the finger left raises the scroll: with scrollX 50, lastX 300 and x
                    // 260, the new scroll is 90, then clamped to 0..menu width.
                    int x = Math.round(getScrollX() + lastX - event.getX());
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
                    lastX = event.getX();
                    if (listener != null) {
                        listener.onSwipeMoving(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Snaps by which half the scroll is in: with a 200px menu, 101 opens and 100
                    // closes.
                    if (getScrollX() > getMenuWidth() / 2) {
                        open();
                    } else {
                        close();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent event) {
        dragging = true;
        lastX = event.getX();
        swipeStatus = SwipeStatus.Swiping;
        if (getParent() != null) {
            // Keeps a parent, such as a scrolling list, from taking the gesture away mid-drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void setSwipeStatus(SwipeStatus status) {
        swipeStatus = status;
        if (listener != null) {
            if (status == SwipeStatus.Open) {
                listener.onSwipeOpened(this);
            } else {
                listener.onSwipeClosed(this);
            }
        }
    }

    private int getMenuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    private void smoothScrollTo(int x) {
        // Animates from the current scroll to x; invalidate makes computeScroll run on the next
        // draw.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Asks for another frame until the Scroller reports it has finished.
            postInvalidate();
        }
    }
}
