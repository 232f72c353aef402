/*
 * Shows a block of text that collapses to a fixed number of lines, with a toggle row (label plus
 * an arrow) that animates between the collapsed and full heights. Attributes are read in the
 * constructor, and the child views are inflated afterwards, in onFinishInflate or in the
 * context-only constructor. setText flags a re-measure, and onMeasure then measures twice: first
 * with unlimited lines to get the line count and fullTextHeight, then clamped to collapsedLines to
 * record collapsedHeight. A click flips the collapsed flag and drives a ValueAnimator that sets
 * the layout height and the text's max height on each frame. It notifies the listener when the
 * animation ends, and touches to children are held back while the animation runs.
 */
package com.sytenia.comm.wedgit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.comm.util.DeviceUtil;
import com.sytenia.crm.doctor.R;

/**
 * a Simple expandable TextView
 * 可收缩展开的 TextView
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    protected AlignTextView contentText;
    protected TextView toggleText;
    protected ImageView leftArrow;
    protected ImageView rightArrow;//收缩展开的图标
    protected LinearLayout expandLayout;

    private boolean needsMeasure;
    private int collapsedLines;
    private String expandText;
    private String collapseText;
    private boolean collapsed;
    private Drawable expandIcon;
    private Drawable collapseIcon;

    private int animDuration;
    private int fullTextHeight;
    private int collapsedHeight;
    private int extraHeight;
    private boolean animating;

    private int textColor;
    private float textSize;
    private float toggleTextSize;
    private int toggleColor;

    private SparseBooleanArray expandStates;
    private OnExpandStateChangeListener stateListener;
    private int statePosition;

    private int indicatorPosition;//展开/收缩按钮所在的位置，目前有left和right两处
    private boolean clickToExpand;
    private boolean showIndicator;
    private int toggleGravity;

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        collapsed = true;
        initAttributes(attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapsed = true;
        initAttributes(attrs);
    }

    public ExpandableTextView(Context context) {
        this(context,null);
        // No inflation, so no onFinishInflate: the views are built here
        initViews();
    }


    /**
     * 初始化参数。
     */
    private void initAttributes(AttributeSet attrs) {
        // In layout preview only a plain TextView is added and no attributes are read, so every
        // other field keeps its default value.
        if (isInEditMode()) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(textView);
        } else {
            expandStates = new SparseBooleanArray();
            // The styled attributes must be recycled once read, which happens after the last value
            // is taken below.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
            // Defaults are 5 lines and 350 ms.
            collapsedLines = typedArray.getInt(R.styleable.ExpandableTextView_etv_collapsedLines, 5);
            animDuration = typedArray.getInt(R.styleable.ExpandableTextView_etv_duration, 350);
            collapseIcon = typedArray.getDrawable(R.styleable.ExpandableTextView_etv_iconCollapse);
            expandIcon = typedArray.getDrawable(R.styleable.ExpandableTextView_etv_iconExpand);
            collapseText = typedArray.getString(R.styleable.ExpandableTextView_etv_toggleTextCollapse);
            expandText = typedArray.getString(R.styleable.ExpandableTextView_etv_toggleTextExpand);

            // Icons and labels fall back to app resources when the attribute is absent or, for
            // labels, empty.
            if (collapseIcon == null) {
                collapseIcon = ContextCompat.getDrawable(getContext(), R.mipmap.icon_arrow_up);
            }
            if (expandIcon == null) {
                expandIcon = ContextCompat.getDrawable(getContext(), R.mipmap.icon_arrow_down);
            }
            if (TextUtils.isEmpty(collapseText)) {
                collapseText = getContext().getString(R.string.collapse);
            }
            if (TextUtils.isEmpty(expandText)) {
                expandText = getContext().getString(R.string.expand);
            }

            textColor = typedArray.getColor(R.styleable.ExpandableTextView_etv_textColor, ContextCompat.getColor(getContext(), R.color.gray));
            textSize = typedArray.getDimension(R.styleable.ExpandableTextView_etv_textSize, DeviceUtil.dpToPx(14.0F));
            toggleColor = typedArray.getColor(R.styleable.ExpandableTextView_etv_toggleColor, ContextCompat.getColor(getContext(), R.color.orange));
            toggleTextSize = typedArray.getDimension(R.styleable.ExpandableTextView_etv_toggleSize, DeviceUtil.dpToPx(14.0F));

            // Any indicatorPosition other than Gravity.LEFT puts the arrow on the right (see
            // updateIndicator).
            toggleGravity = typedArray.getInt(R.styleable.ExpandableTextView_etv_vToggleGravity, Gravity.LEFT);
            indicatorPosition = typedArray.getInt(R.styleable.ExpandableTextView_etv_wIndicatorPosition, Gravity.RIGHT);
            clickToExpand = typedArray.getBoolean(R.styleable.ExpandableTextView_etv_touchToExpand, false);
            showIndicator = typedArray.getBoolean(R.styleable.ExpandableTextView_etv_useIndicator, true);

            typedArray.recycle();

            // Goes through the override below, which only accepts vertical orientation.
            setOrientation(VERTICAL);

            // The view stays hidden until setText supplies non-empty text.
            setVisibility(GONE);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_expand_collapse, this);
        contentText = (AlignTextView) findViewById(R.id.expandable_text);
        // With clickToExpand, tapping the text toggles like the toggle row does, but onClick
        // ignores it while the text fits.
        if(clickToExpand) {
            contentText.setOnClickListener(this);
        }

        expandLayout = (LinearLayout) findViewById(R.id.ll_expand);
        toggleText = (TextView) findViewById(R.id.tv_expand);
        leftArrow = (ImageView) findViewById(R.id.iv_expand_left);
        rightArrow = (ImageView) findViewById(R.id.iv_expand_right);
        // This runs after the four lookups because updateIndicator writes to toggleText and both
        // arrows.
        updateIndicator();

        expandLayout.setOnClickListener(this);

        contentText.setTextColor(textColor);
        // The pixel sizes read by getDimension are set on the paints directly.
        contentText.getPaint().setTextSize(textSize);

        toggleText.setTextColor(toggleColor);
        toggleText.getPaint().setTextSize(toggleTextSize);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = toggleGravity;
        toggleText.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // The toggle row is hidden whenever the text fits in collapsedLines, so clicks then change
        // nothing.
        if (expandLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        // The flag flips before the animation so the arrow, label and saved state already show the
        // target state.
        collapsed = !collapsed;
        updateIndicator();
        if (expandStates != null) {
            expandStates.put(statePosition, collapsed);
        }
        animating = true;

        final ValueAnimator va;
        // Expanding saves the current height for the later collapse and grows by the hidden text
        // height. For example, a height of 300 with text of 200 and fullTextHeight 480 animates
        // from 300 to 580.
        if (collapsed) {
            va = ValueAnimator.ofInt(getHeight(), collapsedHeight);
        } else {
            collapsedHeight = getHeight();
            va = ValueAnimator.ofInt(getHeight(), getHeight() + fullTextHeight - contentText.getHeight());
        }
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // extraHeight is the space below the text, so the text gets the frame height minus
                // it: a frame of 580 with extraHeight 100 gives a max height of 480.
                contentText.setMaxHeight(value - extraHeight);
                // This leaves a fixed height in the layout params, and it stays fixed after the
                // animation ends, until the next setText.
                getLayoutParams().height = value;
                requestLayout();
            }
        });
        va.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (null != stateListener) {
                    // The listener is passed the new state as isExpanded, which is the inverse of
                    // collapsed.
                    stateListener.onStateChanged(contentText, !collapsed);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        va.setDuration(animDuration);
        va.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while animating keeps children from receiving touches, so no second
        // toggle can start mid-animation.
        return animating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If no change, measure and return
        if (!needsMeasure || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Setup with optimistic case
        // i.e. Everything fits. No button needed
        needsMeasure = false;
        // The toggle is hidden and lines are unlimited, so the first pass reports the full line
        // count.
        expandLayout.setVisibility(GONE);
        contentText.setMaxLines(Integer.MAX_VALUE);

        // Measure
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The text fits, so the toggle stays hidden and needsMeasure stays false until the next
        // setText.
        if (contentText.getLineCount() <= collapsedLines) {
            return;
        }

        // Doesn't fit in collapsed mode. Collapse text view as needed. Show
        // button.
        fullTextHeight = measureTextHeight(contentText);
        // When expanded, the text keeps all its lines but the toggle row is still shown so it can
        // collapse.
        if (collapsed) {
            contentText.setMaxLines(collapsedLines);
        }
        expandLayout.setVisibility(VISIBLE);

        // Re-measure with new setup
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (collapsed) {
            // Posting defers the read until after layout, when getHeight and the text's height
            // reflect this measure.
            contentText.post(new Runnable() {
                @Override
                public void run() {
                    // Gets the margin between the TextView's bottom and the ExpandableTextView's bottom. This is needed in this layout because there's a margin under the TextView, before the button starts.
                    extraHeight = getHeight() - contentText.getHeight();
                }
            });
            // The second-pass measured height is the target a later collapse animates back to.
            collapsedHeight = getMeasuredHeight();
        }
    }

    /**
     * Assesses the height required for the TextView to display the whole of the
     * text in its current width.
     */
    private static int measureTextHeight(TextView textView) {
        // The top of line index lineCount is the bottom of the last line: 8 lines of 20px give 160
        // plus the top and bottom compound padding. It needs a layout, so it is only called after
        // a measure.
        return textView.getLayout().getLineTop(textView.getLineCount()) + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
    }

    private void updateIndicator() {
        // With showIndicator false neither arrow is changed, and both keep the visibility the
        // layout gives them.
        if (Gravity.LEFT == indicatorPosition && showIndicator) {
            leftArrow.setImageDrawable(collapsed ? expandIcon : collapseIcon);
            leftArrow.setVisibility(VISIBLE);
            rightArrow.setVisibility(GONE);
        } else if (showIndicator) {
            rightArrow.setImageDrawable(collapsed ? expandIcon : collapseIcon);
            rightArrow.setVisibility(VISIBLE);
            leftArrow.setVisibility(GONE);
        }

        // While collapsed the label offers the expand action, and otherwise the collapse action.
        toggleText.setText(collapsed ? expandText : collapseText);
    }

    /**
     * @param listener 展开后状态改变监听器
     */
    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        // The listener is called at the end of each toggle animation.
        this.stateListener = listener;
    }

    /**
     * @param text       展示的文本
     */
    public void setText(CharSequence text) {
        // The collapsed flag is not reset, so new text keeps the current expanded or collapsed
        // mode.
        needsMeasure = true;
        contentText.setText(text);
        // A height fixed by an earlier toggle is released, so the new text is measured afresh.
        if (getLayoutParams() != null) {
            getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }
        // While GONE, onMeasure skips the re-measure, so needsMeasure waits until the view is
        // visible.
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * @return 展示的文本
     */
    public CharSequence getText() {
        // contentText is null in layout preview, where no child views are inflated.
        return contentText == null ? "" : contentText.getText();
    }


    /**
     * 展开/收缩状态改变监听器
     */
    public static interface OnExpandStateChangeListener {
        /**
         * Called when the expand/collapse animation has been finished
         *
         * @param textView   - TextView being expanded/collapsed
         * @param isExpanded - true if the TextView has been expanded
         */
        void onStateChanged(TextView textView, boolean isExpanded);
    }
}
