package com.sytenia.comm.gesture;

/**
 * Carries a fling on after the finger lifts: each frame moves by velocity times the elapsed time,
 * and the velocity decays until it is too slow to notice.
 */
public class FlingRunner {
	private static final float DECAY = 0.95f;
	private static final float MIN_VELOCITY = 10.0f;

	private FlingCallback listener;
	private float velocityX;
	private float velocityY;

	public void setListener(FlingCallback listener) {
		this.listener = listener;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	/**
	 * Moves one frame. Returns false once the fling has run out.
	 */
	public boolean update(long elapsedMillis) {
		float seconds = elapsedMillis / 1000.0f;
		if (listener != null) {
			listener.onMove(velocityX * seconds, velocityY * seconds);
		}
		velocityX *= DECAY;
		velocityY *= DECAY;
		return Math.abs(velocityX) > MIN_VELOCITY || Math.abs(velocityY) > MIN_VELOCITY;
	}
}
