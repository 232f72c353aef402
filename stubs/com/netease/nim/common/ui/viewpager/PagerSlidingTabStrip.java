// Stand-in for the NetEase NIM demo's PagerSlidingTabStrip: a row of tab TextViews following a ViewPager, written from this app's calls.
package com.netease.nim.common.ui.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.main.reminder.ReminderItem;

public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private final SparseArray<ReminderItem> reminders = new SparseArray<>();

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Does not register with the pager, unlike the library's strip, which listens itself;
     * onPageSelected runs only if the caller adds this strip as a listener.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            int position = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            showTab(i);
        }
    }

    public void updateTab(int index, ReminderItem item) {
        reminders.put(index, item);
        if (index < getChildCount()) {
            showTab(index);
        }
    }

    private void showTab(int index) {
        TextView tab = (TextView) getChildAt(index);
        StringBuilder text = new StringBuilder(String.valueOf(pager.getAdapter().getPageTitle(index)));
        ReminderItem item = reminders.get(index);
        if (item != null && item.getUnread() > 0) {
            text.append('(').append(item.getUnread()).append(')');
        } else if (item != null && item.isIndicator()) {
            text.append('•');
        }
        tab.setText(text);
        boolean selected = pager.getCurrentItem() == index;
        tab.setSelected(selected);
        tab.setTextColor(selected ? Color.parseColor("#2A8CFF") : Color.parseColor("#333333"));
    }

    /**
     * The library slides its indicator line here; none is drawn in this stub.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            showTab(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
