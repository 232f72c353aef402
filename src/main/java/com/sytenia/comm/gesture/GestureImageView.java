/*
 * Draws its drawable itself around a centre point (x, y) at a scale, and hands touches to an
 * ImageGestureHandler that is rebuilt whenever the view size or the drawable changes. setupImage
 * runs only once both view sizes are non-zero. It computes the fitted scale and the zoom limits,
 * then resets the image to that scale. The handler then moves and zooms the image through
 * setPosition, setScale and redrawImage. A fling runs as a chain of posted frames that give a
 * FlingRunner the elapsed time, until the runner reports that it has stopped.
 */
package com.sytenia.comm.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws its image centred at a position and scale that ImageGestureHandler changes with pinch,
 * drag, fling and double tap. The image starts fitted into the view.
 */
public class GestureImageView extends ImageView {
	/**
	 * Sixteen milliseconds between fling steps is roughly sixty frames a second.
	 */
	private static final long FRAME_MILLIS = 16;

	private float x;
	private float y;
	private float scale = 1.0f;
	/**
	 * The scale at which the whole image fits inside the view. reset and a double tap return to
	 * it.
	 */
	private float startScale = 1.0f;

	private ImageGestureHandler gestureHandler;
	private GestureImageViewListener gestureImageViewListener;

	private FlingRunner flingRunner;
	private long lastFrameTime;
	private final Runnable flingFrame = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			// The runner gets the real time since the previous frame, so a late frame moves
			// further instead of the fling slowing down.
			boolean moving = flingRunner.update(now - lastFrameTime);
			lastFrameTime = now;
			redrawImage();
			if (moving) {
				postDelayed(this, FRAME_MILLIS);
			}
		}
	};

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		setupImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setupImage();
	}

	/**
	 * Once both the view size and the image are known, fits the image and installs a new gesture
	 * handler for them.
	 */
	private void setupImage() {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// A running fling belongs to the old image or size, so it is stopped before anything is
		// recomputed.
		animationStop();
		if (getImageWidth() <= 0 || getImageHeight() <= 0) {
			gestureHandler = null;
			setOnTouchListener(null);
			return;
		}
		// Fitting uses the smaller of the two ratios. A 1000x500 image in a 500x500 view gives
		// min(0.5, 1.0) = 0.5, so zoom then ranges from 0.125 to 2.5.
		startScale = Math.min((float) getWidth() / getImageWidth(), (float) getHeight() / getImageHeight());
		reset();
		gestureHandler = new ImageGestureHandler(this, getWidth(), getHeight());
		gestureHandler.setDefaultScale(startScale);
		gestureHandler.setMinScale(startScale * 0.25f);
		gestureHandler.setMaxScale(startScale * 5.0f);
		setOnTouchListener(gestureHandler);
	}

	/**
	 * Back to the fitted scale, centred.
	 */
	public void reset() {
		scale = startScale;
		x = getWidth() / 2.0f;
		y = getHeight() / 2.0f;
		redrawImage();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Until a handler exists there is no fitted position or scale, so the plain ImageView
		// drawing is used.
		if (drawable == null || gestureHandler == null) {
			super.onDraw(canvas);
			return;
		}
		int width = getImageWidth();
		int height = getImageHeight();
		canvas.save();
		// Translate to the centre point, scale, then shift back by half the image size, so the
		// image's centre lands on (x, y).
		canvas.translate(x, y);
		canvas.scale(scale, scale);
		canvas.translate(-width / 2.0f, -height / 2.0f);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		canvas.restore();
	}

	public int getImageWidth() {
		Drawable drawable = getDrawable();
		return drawable == null ? 0 : drawable.getIntrinsicWidth();
	}

	public int getImageHeight() {
		Drawable drawable = getDrawable();
		return drawable == null ? 0 : drawable.getIntrinsicHeight();
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * The position of the image centre in the view.
	 */
	public float getImageX() {
		return x;
	}

	public float getImageY() {
		return y;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public GestureImageViewListener getGestureImageViewListener() {
		return gestureImageViewListener;
	}

	public void redrawImage() {
		// postInvalidate can be called from threads other than the UI thread.
		postInvalidate();
	}

	public void animationStart(FlingRunner runner) {
		// Stopping first keeps a second chain of frames from running alongside the first one.
		animationStop();
		flingRunner = runner;
		lastFrameTime = SystemClock.uptimeMillis();
		post(flingFrame);
	}

	public void animationStop() {
		removeCallbacks(flingFrame);
	}
}
