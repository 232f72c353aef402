/*
 * Keeps a row-wrapping group of tag TextViews with an EditText as its last child. Pressing a
 * keyboard action turns the typed text into a tag placed just before the edit box. Tapping a tag
 * removes it, and getTagText reads the tags back in order. onMeasure and onLayout run the same
 * left-to-right walk over the children, so rows break at the same places in both.
 */
package com.sytenia.comm.wedgit;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out in wrapping rows, followed by an edit box. Done on the keyboard turns the typed
 * text into a tag; tapping a tag removes it.
 */
public class EditTagContainer extends ViewGroup {
    private static final int TAG_COLOR = 0xFFEEEEEE;

    private final EditText editView;
    /**
     * Gap in pixels both between tags in a row and between rows.
     */
    private final int spacing;

    public EditTagContainer(Context context) {
        this(context, null);
    }

    public EditTagContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(8);
        editView = new EditText(context);
        editView.setSingleLine(true);
        editView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editView.setMinWidth(dp(80));
        // Any editor action, not only Done, adds the text and clears the box, and returning true
        // consumes the action. Blank text is still cleared but adds no tag.
        editView.setOnEditorActionListener((v, actionId, event) -> {
            addTag(editView.getText().toString());
            editView.setText("");
            return true;
        });
        // Added here before any tag, so it starts as the only child, and tag inserts below keep it
        // last.
        addView(editView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditView() {
        return editView;
    }

    public void addTag(String text) {
        // childCount - 1 is the edit box's slot, so the tag lands after the existing tags. With
        // two tags and the edit box, the tag goes to index 2 and the edit box moves to 3.
        addTagAt(text, getChildCount() - 1);
    }

    /**
     * Blank text adds nothing; the text is trimmed.
     */
    public void addTagAt(String text, int index) {
        if (text == null || text.trim().length() == 0) {
            return;
        }
        TextView tag = new TextView(getContext());
        tag.setText(text.trim());
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tag.setPadding(dp(10), dp(5), dp(10), dp(5));
        tag.setBackgroundColor(TAG_COLOR);
        tag.setOnClickListener(v -> removeView(v));
        // The index is clamped to 0..childCount-1, so a negative index puts the tag first and a
        // large one puts it just before the edit box, which therefore stays last.
        addView(tag, Math.max(0, Math.min(index, getChildCount() - 1)),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The tags joined with ",".
     */
    public String getTagText() {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child except the edit box is read as a tag TextView, in child order.
            if (child != editView) {
                tags.add(((TextView) child).getText().toString());
            }
        }
        return TextUtils.join(",", tags);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A child wraps only when its row already holds something, so a child wider than the
            // row still gets a row to itself. x includes the spacing after the previous child:
            // with maxWidth 300, spacing 16 and widths 120, 120, 100, x reaches 136 then 272, and
            // 272 + 100 > 300 starts a new row.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Height is the top of the last row plus that row's tallest child plus vertical padding;
        // the width always takes the full spec size.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Same wrap test as onMeasure over the measured widths, so children land where the
            // measured height made room for them.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    private int dp(int value) {
        // Converts dp to pixels by the screen density, rounded; 8 at density 2 gives 16.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
