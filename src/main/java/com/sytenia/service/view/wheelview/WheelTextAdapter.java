/*
 * Base adapter for the wheel's rows: subclasses give the count and each item's text, and
 * getItemView turns that text into a centered single-line TextView.
 */
package com.sytenia.service.view.wheelview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives the wheel one TextView per item, showing getItemText.
 */
public abstract class WheelTextAdapter {
    private static final int TEXT_COLOR = 0xFF999999;

    private final Context context;
    private int textSize = 16;

    protected WheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    /**
     * Null for an index outside the items, which shows an empty row.
     */
    protected abstract CharSequence getItemText(int index);

    public View getItemView(int index, View cachedView, ViewGroup parent) {
        // A cached TextView is reused; anything else, or null, gets a new one. Every call
        // reapplies color and size, so a reused view takes the current text size.
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextColor(TEXT_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        CharSequence text = getItemText(index);
        view.setText(text == null ? "" : text);
        return view;
    }

    /**
     * Affects only views made or refreshed by later getItemView calls.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
