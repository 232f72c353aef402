package com.sytenia.comm.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A double tap puts the image back at its starting scale and position.
 */
public class TapListener extends GestureDetector.SimpleOnGestureListener {
	private final GestureImageView imageView;

	public TapListener(GestureImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		imageView.reset();
		return true;
	}
}
