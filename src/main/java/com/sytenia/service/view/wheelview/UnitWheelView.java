/*
 * Wraps a single WheelView of unit strings with a title, an optional description line, a unit
 * label and done and cancel buttons. setUnits must be called before the wheel is used, because it
 * installs the UnitAdapter that both wheel listeners cast to and fills the units array that the
 * scroll listener reads. As the wheel moves, the listeners restyle items found through the
 * adapter's last rendering container and report the selected string to the unit listener. The done
 * button reports only the selected index.
 */
package com.sytenia.service.view.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.crm.doctor.R;

public class UnitWheelView extends RelativeLayout {
    private WheelView wheelView;
    private String[] units;
    private TextView unitView;
    private TextView doneView;
    private TextView cancelView;
    private TextView titleView;
    private OnWheelActionListener actionListener;
    /**
     * The listeners and getItemView read this field live, but the adapter's base text size is
     * copied from it only when setUnits creates a new adapter, so setContentTextSize must come
     * before setUnits for all items to match.
     */
    private int contentTextSize = 14;

    private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // The old item may no longer be among the rendered views, so it is null-checked. If
            // the new item is not found, the exception is caught and printed, and the unit
            // listener is not called.
            View currentView = ((UnitAdapter) wheel.getViewAdapter()).getCurrentView();
            if (null != currentView) {
                try {
                    TextView text = (TextView) currentView.findViewWithTag("" + newValue);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
                    text.setTextColor(Color.parseColor("#333333"));
                    TextView oldText = (TextView) currentView.findViewWithTag("" + oldValue);
                    if (oldText != null) {
                        oldText.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
                        oldText.setTextColor(Color.parseColor("#999999"));
                    }
                    if (unitListener != null) {
                        String item = text.getText().toString();
                        unitListener.onUnitChanged(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private UnitWheelView.OnUnitChangedListener unitListener;
    private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // When scrolling ends, the current item is restyled again and the unit listener fires
            // with the current unit, so one move can report the same unit both here and in
            // onChanged. This reads the wheelView field, the only wheel this listener is attached
            // to.
            View currentView = ((UnitAdapter) wheel.getViewAdapter()).getCurrentView();
            int currentItem = wheel.getCurrentItem();
            if (null != currentView) {
                TextView text = (TextView) currentView.findViewWithTag("" + currentItem);
                if (null != text) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
                    text.setTextColor(Color.parseColor("#333333"));
                }
            }
            if (unitListener != null) {
                unitListener.onUnitChanged(units[wheelView.getCurrentItem()]);
            }
        }
    };

    public UnitWheelView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wedgit_unit_wheel_view_dialog, this);
        wheelView = (WheelView) findViewById(R.id.wheel_view);
        unitView = (TextView) findViewById(R.id.tv_unit);
        doneView = (TextView) findViewById(R.id.tv_done);
        cancelView = (TextView) findViewById(R.id.cancel);
        titleView = (TextView) findViewById(R.id.dialog_title);
        setupWheel();
        setupButtons();
    }

    private void setupWheel() {
        wheelView.setVisibleItems(5);
        wheelView.setCyclic(false);
        wheelView.setWheelBackground(R.color.white);
        wheelView.setDrawShadows(false);
        wheelView.setWheelForeground(R.mipmap.wheel_view_bg);
        wheelView.addChangingListener(wheelChangedListener);
        wheelView.addScrollingListener(scrollListener);
    }

    public void setWheelDesc(String desc) {
        showDescription(desc, 0, 0);
    }

    /**
     * A color or drawable of 0 leaves the current text color or left drawable unchanged;
     * setWheelDesc passes 0 for both. Each call makes the description row visible, and nothing
     * here hides it again.
     */
    public void showDescription(String descText, @ColorRes int color, @DrawableRes int drawable) {
        findViewById(R.id.wheel_view_desc_parent).setVisibility(VISIBLE);
        TextView descView = (TextView) findViewById(R.id.wheel_view_desc);
        descView.setText(descText);
        if (color != 0) {
            descView.setTextColor(ContextCompat.getColor(getContext(), color));
        }
        if (drawable != 0) {
            descView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        }
    }

    private void setupButtons() {
        doneView.setOnClickListener(v -> {
            if (actionListener != null) {
                // Reports the wheel index, not the unit string; map it through the array given to
                // setUnits. Neither button closes anything itself; the action listener decides.
                actionListener.onConfirm(wheelView.getCurrentItem());
            }
        });
        cancelView.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onCancel();
            }
        });
    }

    public void setOnWheelActionListener(OnWheelActionListener listener) {
        actionListener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setUnits(String[] units, int selectedIndex) {
        this.units = units;
        wheelView.setViewAdapter(new UnitAdapter(getContext(), units, wheelView));
        // Negative indices clamp to 0, so -1 selects the first unit; larger values go to the wheel
        // unchanged.
        int item = selectedIndex <= 0 ? 0 : selectedIndex;
        wheelView.setCurrentItem(item);
    }

    public void setUnitPaddingLeft(int left) {
        // The cast requires unitView's layout params to be FrameLayout params. Margins are changed
        // on the existing params object: left as given in pixels, bottom fixed at 8dp converted to
        // pixels, top and right 0.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) unitView.getLayoutParams();
        layoutParams.setMargins(left, 0, 0, DeviceUtil.dpToPx(8.0F));
    }

    public void setCurrentItem(int i) {
        wheelView.setCurrentItem(i);
    }

    public void setUnit(String unit) {
        unitView.setVisibility(VISIBLE);
        unitView.setText(unit);
    }

    public void setOnUnitWheelViewChangeListener(OnUnitChangedListener unitListener) {
        this.unitListener = unitListener;
    }

    public void setWheelCanScroll(boolean b) {
        if (wheelView != null) {
            wheelView.setEnabled(b);
        }
    }

    public WheelView getWheelView() {
        return wheelView;
    }

    public void setContentTextSize(int textSize) {
        this.contentTextSize = textSize;
    }

    public interface OnUnitChangedListener {
        void onUnitChanged(String currentItem);
    }

    public interface OnWheelActionListener {
        void onConfirm(int select);

        void onCancel();
    }

    private class UnitAdapter extends WheelTextAdapter {
        private String[] units;
        private WheelView wheel;
        private View currentView;

        protected UnitAdapter(Context context, String[] items, WheelView wheel) {
            super(context);
            this.units = items;
            this.wheel = wheel;
            // The base text size is fixed from contentTextSize at construction; later changes
            // reach only the highlighted styling.
            setTextSize(contentTextSize);
        }

        @Override
        public int getItemsCount() {
            return units.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            if (index >= 0 && index < units.length) {
                return units[index];
            }
            return null;
        }

        public View getCurrentView() {
            return currentView;
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            // Uses the same scheme as the listeners: an index string tag, the parent remembered
            // for lookups, and the current item restyled at the current contentTextSize.
            View view = super.getItemView(index, cachedView, parent);
            currentView = parent;
            view.setTag("" + index);
            int currentItem = wheel.getCurrentItem();
            if (index == currentItem) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
                ((TextView) view).setTextColor(Color.parseColor("#333333"));
            }
            return view;
        }
    }
}
