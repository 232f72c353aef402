/*
 * Advances the pager one page every three seconds using a runnable that posts itself again,
 * wrapping from the last page back to the first. startAutoScroll and stopAutoScroll add and remove
 * that runnable. Detaching from the window stops it, so no callback stays queued on a view that is
 * gone.
 */
package com.sytenia.comm.wedgit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that moves to the next page every few seconds while auto scroll is on.
 */
public class AutoScrollViewPager extends ViewPager {
    private static final long INTERVAL = 3000;

    private boolean autoScrolling;
    private final Runnable scrollToNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // The modulo wraps around: with 4 pages, page 3 moves to (3 + 1) % 4 = 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reposts even with no adapter or only one page, so scrolling starts again by itself
            // once there are more pages.
            postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public AutoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Removing first keeps repeated starts from queuing several runnables, which would advance
        // more than once per interval.
        removeCallbacks(scrollToNext);
        autoScrolling = true;
        postDelayed(scrollToNext, INTERVAL);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        removeCallbacks(scrollToNext);
    }

    public boolean isAutoScrolling() {
        return autoScrolling;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
