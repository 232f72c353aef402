package com.sytenia.comm.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports a fling (true from onFling) and keeps its velocity for the FlingRunner.
 */
public class ScrollListener extends GestureDetector.SimpleOnGestureListener {
	private float velocityX;
	private float velocityY;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		this.velocityX = velocityX;
		this.velocityY = velocityY;
		return true;
	}

	public float getVelocityX() {
		return velocityX;
	}

	public float getVelocityY() {
		return velocityY;
	}
}
