/*
 * Builds a time range picker with four wheels, for start hour, start minute, end hour and end
 * minute, meant to sit inside a Dialog. The hour and minute lists are filled once; the two hour
 * wheels share one list and the two minute wheels share the other. Because each item's index
 * equals its value, a wheel's current index is the hour or minute itself. Each adapter records the
 * container its item views were rendered into, and the change listener searches it to restyle
 * items by index tag. The caller must pass the hosting dialog to bindButtons, which validates,
 * formats and reports the range.
 */
package com.sytenia.service.view.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.util.DateUtil;
import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.comm.util.StringUtils;
import com.sytenia.crm.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class TimeRangeView extends LinearLayout {
    private Context context;
    private TextView commitView;
    private TextView cancelView;
    private TextView titleView;
    private String title;

    private WheelView startHourWheel;
    private WheelView startMinuteWheel;
    private WheelView endHourWheel;
    private WheelView endMinuteWheel;

    /**
     * Index i holds the item for value i: 0 to 23 for hours, 0 to 59 for minutes.
     */
    private List<TimeItem> hourItems = new ArrayList<TimeItem>();
    private List<TimeItem> minuteItems = new ArrayList<TimeItem>();
    private OnTimeSelectedListener timeSelectedListener;

    /**
     * Shared by all four wheels. Items are found by their string index tags in the container that
     * the wheel's TimeWheelAdapter last rendered into. The new item gets the dark color and the
     * old one the light color, both at 18sp. If a view is not found, the resulting exception is
     * caught and printed.
     */
    private OnWheelChangedListener changeListener = (wheel, oldValue, newValue) -> {
        TimeWheelAdapter adapter = (TimeWheelAdapter) wheel.getViewAdapter();
        View currentView = adapter.getCurrentView();
        if (null != currentView) {
            try {
                TextView text = (TextView) currentView.findViewWithTag("" + newValue);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                text.setTextColor(Color.parseColor("#333333"));
                text = (TextView) currentView.findViewWithTag("" + oldValue);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                text.setTextColor(Color.parseColor("#999999"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {

        }
    };

    public TimeRangeView(Context context, String title) {
        super(context);
        this.context = context;
        this.title = title;
        initViews();
    }

    public TimeRangeView(Context context) {
        this(context, "");
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wedgit_time_range_dialog, this);
        cancelView = findViewById(R.id.cancel);
        commitView = findViewById(R.id.commit);
        titleView = findViewById(R.id.tv_sj);
        titleView.setText(title);

        startHourWheel = (WheelView) findViewById(R.id.start_wheel_view_h);
        startMinuteWheel = (WheelView) findViewById(R.id.start_wheel_view_m);
        endHourWheel = (WheelView) findViewById(R.id.end_wheel_view_h);
        endMinuteWheel = (WheelView) findViewById(R.id.end_wheel_view_m);
        setupWheels();
    }

    /**
     * populateWheels must run before the adapters are created, since each adapter keeps a
     * reference to a list and reads it on demand; running it again would append a second set of
     * items to the same lists.
     */
    private void setupWheels() {
        populateWheels();
        setupWheel(startHourWheel, hourItems);
        setupWheel(startMinuteWheel, minuteItems);
        setupWheel(endHourWheel, hourItems);
        setupWheel(endMinuteWheel, minuteItems);
    }

    private void setupWheel(WheelView wheel, List<TimeItem> items) {
        wheel.setVisibleItems(5);
        wheel.setCyclic(false);
        wheel.setViewAdapter(new TimeWheelAdapter(context, items, wheel));
        wheel.setWheelBackground(R.color.white);
        wheel.setWheelForeground(R.mipmap.wheel_view_bg);
        wheel.addChangingListener(changeListener);
        wheel.addScrollingListener(scrollListener);
    }

    private void populateWheels() {
        fillItems(hourItems, 24);
        fillItems(minuteItems, 60);
    }


    public void setWheelViewTitle(String title) {
        titleView.setText(title);
    }


    private void fillItems(List<TimeItem> items, int unit) {
        for (int i = 0; i < unit; i++) {
            // Both branches give the plain decimal number with no zero padding, so 5 shows as "5".
            String tmp = i <= 9 ? ("" + i) : (String.valueOf(i));
            items.add(new TimeItem(tmp, i));
        }
    }

    /**
     * Until this is called neither button has a click handler. Cancel only dismisses the dialog,
     * and commit does nothing at all when no time listener is set.
     */
    public void bindButtons(final Dialog dialog) {
        cancelView.setOnClickListener(v -> dialog.dismiss());
        commitView.setOnClickListener(v -> {
            if (null != timeSelectedListener) {
                int currentItemStartH = startHourWheel.getCurrentItem();
                int currentItemStartM = startMinuteWheel.getCurrentItem();
                int currentItemEndH = endHourWheel.getCurrentItem();
                int currentItemEndM = endMinuteWheel.getCurrentItem();
                // Times become minutes since midnight, e.g. 9:30 is 570 and 10:00 is 600. An end
                // equal to or earlier than the start shows a toast and keeps the dialog open.
                int start = currentItemStartH * 60 + currentItemStartM;
                int end = currentItemEndH * 60 + currentItemEndM;
                if (start >= end) {
                    DeviceUtil.showToast("");
                    return;
                }
                timeSelectedListener.onTimeSelected(formatTimeRange(
                        currentItemStartH, currentItemStartM, currentItemEndH, currentItemEndM));
                dialog.dismiss();
            }
        });
    }

    /**
     * Fields are not zero padded, so 9, 5, 17 and 30 give "9:5~17:30".
     */
    private String formatTimeRange(int beginHour, int beginMinute, int endHour, int endMinute) {
        return beginHour + ":" + beginMinute + "~" + endHour + ":" + endMinute;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener timeSelectedListener) {
        this.timeSelectedListener = timeSelectedListener;
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }

    /**
     * The start is diff milliseconds from now and the end is three times diff from now. Both are
     * formatted and parsed back into an hour and a minute, and the wheels move only if both parse.
     */
    public void setDefaultPosition(int diff) {
        long beginTime = System.currentTimeMillis() + diff;
        long endTime = System.currentTimeMillis() + diff * 3;
        String begin = DateUtil.formatWithPattern("", beginTime);
        String end = DateUtil.formatWithPattern("", endTime);
        TimePosition beginPosition = parseTimePosition(begin);
        TimePosition endPosition = parseTimePosition(end);
        if (beginPosition != null && endPosition != null) {
            startHourWheel.setCurrentItem(beginPosition.hour);
            startMinuteWheel.setCurrentItem(beginPosition.minute);
            endHourWheel.setCurrentItem(endPosition.hour);
            endMinuteWheel.setCurrentItem(endPosition.minute);
        }
    }

    /**
     * Returns null for empty input, or when either of the first two split parts is empty or not
     * numeric.
     */
    private TimePosition parseTimePosition(String origin) {
        if (!TextUtils.isEmpty(origin)) {
            String[] split = origin.split("");
            String hour = split[0];
            String minute = split[1];
            if (!TextUtils.isEmpty(hour)
                    && !TextUtils.isEmpty(minute)
                    && StringUtils.isNumeric(hour)
                    && StringUtils.isNumeric(minute)) {
                int hourPosition = Integer.parseInt(hour);
                int minutePosition = Integer.parseInt(minute);
                return new TimePosition(hourPosition, minutePosition);
            }
        }
        return null;
    }

    private class TimeWheelAdapter extends WheelTextAdapter {
        private List<TimeItem> items;
        private WheelView wheel;
        private View currentView;

        TimeWheelAdapter(Context context, List<TimeItem> items, WheelView wheel) {
            super(context);
            this.items = items;
            this.wheel = wheel;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Out-of-range indices give null; an in-range item's text is returned even when it is
            // empty.
            String itemText = null;
            if (index >= 0 && index < items.size()) {
                TimeItem timeItem = items.get(index);
                itemText = timeItem.text;
                if (!TextUtils.isEmpty(itemText)) {
                    return itemText;
                }
            }
            return itemText;
        }

        public View getCurrentView() {
            return currentView;
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            // Tags each view with its index as a string, the key the change listener searches by,
            // and remembers the parent for that search. Only the current item is restyled here;
            // other views keep whatever the base adapter or a reused view gives them.
            View view = super.getItemView(index, cachedView, parent);
            currentView = parent;
            view.setTag("" + index);
            int currentItem = wheel.getCurrentItem();
            if (index == currentItem) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                ((TextView) view).setTextColor(Color.parseColor("#333333"));
            }
            return view;
        }

    }

    public static class TimeItem {
        public String text;
        /**
         * The numeric hour or minute, equal to the item's index in its list.
         */
        public int value;

        TimeItem(String text, int value) {
            this.text = text;
            this.value = value;
        }
    }

    private class TimePosition {
        private int hour;
        private int minute;

        private TimePosition(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }
    }

}
