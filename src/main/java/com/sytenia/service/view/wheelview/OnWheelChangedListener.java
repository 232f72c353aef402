package com.sytenia.service.view.wheelview;

public interface OnWheelChangedListener {
    /**
     * The current item of the wheel moved from oldValue to newValue.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
