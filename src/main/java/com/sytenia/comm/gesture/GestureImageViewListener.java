package com.sytenia.comm.gesture;

/**
 * Told of each touch, scale and position change that ImageGestureHandler applies.
 */
public interface GestureImageViewListener {
	void onTouch(float x, float y);

	void onScale(float scale);

	void onPosition(float x, float y);
}
