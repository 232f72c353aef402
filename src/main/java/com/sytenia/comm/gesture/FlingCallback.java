package com.sytenia.comm.gesture;

public interface FlingCallback {
	/**
	 * x and y are the distance moved since the previous frame.
	 */
	void onMove(float x, float y);
}
