/*
 * Callbacks for the start and end of a wheel drag.
 */
package com.sytenia.service.view.wheelview;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
