package com.sytenia.comm.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {
    public SquareLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public SquareLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SquareLayout(Context context) {
        super(context);
    }

    /**
     * Measures the width first, then passes that width as an EXACTLY spec for both dimensions, so
     * height always equals width whatever the height spec was.
     */
    @Override
    protected void onMeasure(int i, int j) {
        setMeasuredDimension(getDefaultSize(0, i), getDefaultSize(0, j));
        int k = android.view.View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), android.view.View.MeasureSpec.EXACTLY);
        super.onMeasure(k, k);
    }
}
