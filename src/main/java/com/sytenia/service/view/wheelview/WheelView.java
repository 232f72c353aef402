/*
 * Stacks the adapter's rows in one vertical LinearLayout, placed so the current item's row sits in
 * the vertical middle, then shades the rows above and below and draws a foreground over the middle
 * band. Every setter that changes the rows calls rebuildItems, which recreates them around
 * currentItem. A drag shifts the rows by a translation and moves currentItem each time a whole row
 * is crossed. Release snaps to the nearest row and clears the shift. Listeners hear of item
 * changes and of drag start and end.
 */
package com.sytenia.service.view.wheelview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the adapter's items are stacked, the current one in the middle band, and a
 * drag moves the current item by whole rows, snapping to the nearest row when released.
 */
public class WheelView extends ViewGroup {
    /**
     * Gradient colors, the first at the outer edge and the second toward the middle band.
     */
    private static final int[] SHADOW_COLORS = {0xFFFFFFFF, 0x00FFFFFF};

    private final LinearLayout itemsLayout;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
    private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);

    private WheelTextAdapter adapter;
    private int visibleItems = 5;
    private boolean cyclic;
    private boolean drawShadows = true;
    private Drawable foreground;
    private int currentItem;
    /**
     * Set in onMeasure and 0 before the first measure; touch is ignored while it is 0, which keeps
     * scrollBy from dividing by it.
     */
    private int itemHeight;
    /**
     * Drag distance in pixels not yet turned into a whole-row change; it is applied as the rows'
     * vertical shift.
     */
    private float scrollOffset;
    private float lastY;
    /**
     * True only between the first move of a drag and its release, so a tap with no move fires no
     * scroll callbacks.
     */
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
        setWillNotDraw(false);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildItems();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuildItems();
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        this.adapter = adapter;
        rebuildItems();
    }

    public WheelTextAdapter getViewAdapter() {
        return adapter;
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        foreground = ContextCompat.getDrawable(getContext(), resource);
        invalidate();
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range items wrap on a cyclic wheel and are clamped otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            // With no items the index is only stored, floored at 0, with no rebuild and no
            // notification.
            currentItem = Math.max(0, index);
            return;
        }
        // Cyclic wrap handles negatives: with 10 items, -1 becomes 9 and 12 becomes 2. Non-cyclic
        // clamps, so 12 becomes 9.
        int item = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        // Rows are rebuilt and listeners notified only when the item actually changes.
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            rebuildItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, item);
            }
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Lays out the rows around the current item: half the visible count on each side plus one
     * more, so a drag never shows a gap.
     */
    private void rebuildItems() {
        itemsLayout.removeAllViews();
        int count = getItemsCount();
        if (count > 0) {
            // Builds half + 1 rows on each side of the current one: 5 visible items give half 3,
            // so rows current-3 through current+3.
            int half = visibleItems / 2 + 1;
            for (int i = currentItem - half; i <= currentItem + half; i++) {
                // Non-cyclic indices outside the items are passed as they are, and the adapter
                // shows them as empty rows.
                int index = cyclic ? ((i % count) + count) % count : i;
                // A null cached view makes the adapter build a fresh view for every row.
                View view = adapter.getItemView(index, null, itemsLayout);
                itemsLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemsLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // A first, unconstrained measure gives the natural height of the first row, which sets the
        // default wheel height.
        int naturalHeight = itemsLayout.getChildCount() > 0 ? itemsLayout.getChildAt(0).getMeasuredHeight() : 0;
        int width = resolveSize(itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(naturalHeight * visibleItems, heightMeasureSpec);
        // The chosen height is split evenly among visible rows: natural row height 40 with 5
        // visible gives 200, but an exact parent height of 230 makes each row 46.
        itemHeight = visibleItems > 0 ? height / visibleItems : 0;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            // Each row's height is fixed to itemHeight, and the second measure below applies it
            // along with the exact inner width.
            itemsLayout.getChildAt(i).getLayoutParams().height = itemHeight;
        }
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int half = visibleItems / 2 + 1;
        // Shifts the stack up so its middle row is centered: height 200, itemHeight 40, half 3
        // gives top -40, and the middle row then spans 80..120.
        int top = (b - t) / 2 - half * itemHeight - itemHeight / 2;
        itemsLayout.layout(getPaddingLeft(), top, r - l - getPaddingRight(), top + itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the shadows and foreground lie over the rows.
        super.dispatchDraw(canvas);
        int bandTop = getHeight() / 2 - itemHeight / 2;
        int bandBottom = bandTop + itemHeight;
        if (drawShadows) {
            // The shadows cover everything above and below the middle band, which is one row tall
            // and centered.
            topShadow.setBounds(0, 0, getWidth(), bandTop);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, bandBottom, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
        if (foreground != null) {
            foreground.setBounds(0, bandTop, getWidth(), bandBottom);
            foreground.draw(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the events to others when the wheel is disabled, empty or not yet
        // measured.
        if (!isEnabled() || getItemsCount() == 0 || itemHeight == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                scrollBy(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    int target = currentItem;
                    // A leftover shift past half a row moves one more item: with itemHeight 40, an
                    // offset of 25 goes to the previous item and -15 stays put.
                    if (scrollOffset > itemHeight / 2.0f) {
                        target--;
                    } else if (scrollOffset < -itemHeight / 2.0f) {
                        target++;
                    }
                    scrollOffset = 0;
                    // The shift is cleared before setCurrentItem rebuilds the rows, so the new
                    // current row appears centered.
                    itemsLayout.setTranslationY(0);
                    setCurrentItem(target);
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Dragging down by a whole row moves to the previous item, up to the next; a non-cyclic wheel
     * stops at its first and last items.
     */
    private void scrollBy(float dy) {
        scrollOffset += dy;
        // Whole rows crossed, truncated toward zero. With itemHeight 40, current 5 and a 95px drag
        // down, steps is 2 and target is 3.
        int steps = (int) (scrollOffset / itemHeight);
        int target = currentItem - steps;
        if (!cyclic) {
            target = Math.max(0, Math.min(getItemsCount() - 1, target));
        }
        // Takes out the rows actually moved, so the 95px example keeps 15 as the shift. A clamped
        // target takes out fewer rows.
        scrollOffset -= (currentItem - target) * itemHeight;
        // At either end of a non-cyclic wheel, a drag past the end is dropped, so the first or
        // last row cannot be pulled away from the middle.
        if (!cyclic && ((target == 0 && scrollOffset > 0) || (target == getItemsCount() - 1 && scrollOffset < 0))) {
            scrollOffset = 0;
        }
        // The target is computed before this call, so on a cyclic wheel a negative target is
        // wrapped here; onChanged fires for each row crossed during the drag.
        setCurrentItem(target);
        // The shift is applied to the rows rebuilt around the new current item.
        itemsLayout.setTranslationY(scrollOffset);
    }
}
