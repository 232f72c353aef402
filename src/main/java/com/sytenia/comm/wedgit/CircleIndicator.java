/*
 * Draws one dot per pager page, centred as a row in the view, with the current page's dot opaque
 * white and the others half-transparent white. setViewPager registers a page listener that redraws
 * on every selection. Nothing is drawn when there is no pager, no adapter, or one page or fewer.
 */
package com.sytenia.comm.wedgit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each page of the pager, the current page's dot drawn solid.
 */
public class CircleIndicator extends View {
    private static final int SELECTED_COLOR = 0xFFFFFFFF;
    private static final int NORMAL_COLOR = 0x80FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private ViewPager viewPager;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // A 3dp radius and 8dp gaps, converted to pixels with the screen density.
        radius = 3 * density;
        gap = 8 * density;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only page selection triggers a redraw; a change in the adapter's count appears
                // at the next draw caused by something else.
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count <= 1) {
            return;
        }
        float step = radius * 2 + gap;
        // The row is step * count - gap wide. With radius 6, gap 16 and 3 dots in a view 200 wide:
        // step is 28, the first centre is (200 - 84 + 16) / 2 + 6 = 72, followed by 100 and 128.
        float x = (getWidth() - step * count + gap) / 2 + radius;
        float y = getHeight() / 2.0f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? SELECTED_COLOR : NORMAL_COLOR);
            canvas.drawCircle(x + step * i, y, radius, paint);
        }
    }
}
