/*
 * Adds a switch to a ViewPager that turns off swiping between pages. While noScroll is true, both
 * touch handling and touch interception return false, so drags neither move pages nor get taken
 * from child views.
 */
package com.sytenia.comm.wedgit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁止viewpager滑动，默认false
 */

public class NoScrollViewPager extends ViewPager {
    /**
     * The default of false leaves normal paging behaviour.
     */
    private boolean noScroll=false;
    public NoScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public NoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * 设置禁止滑动
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (noScroll) {
            // Not consuming the event lets it go back up to the parent instead of scrolling pages.
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (noScroll) {
            // Never intercepting lets children keep every touch while swiping is off.
            return false;
        }else{
            return super.onInterceptTouchEvent(event);
        }
    }
}
