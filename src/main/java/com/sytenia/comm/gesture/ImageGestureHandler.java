/*
 * Turns touches on a GestureImageView into panning and pinch zooming of the image's scale and
 * centre position. The constructor copies the view and image sizes and the view's current scale
 * and position. onTouch then routes each event: single-pointer scrolls may start a fling, taps
 * restore the starting scale, moves pan or pinch, and lifting the finger recentres and clamps the
 * image. updateBounds must run after each scale change, because moveImage and clampPosition depend
 * on its overflow flags and limits. Each change goes to the view and the optional listener before
 * a redraw.
 */
package com.sytenia.comm.gesture;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ImageGestureHandler implements View.OnTouchListener {
	private final PointF currentPoint = new PointF();
	private final PointF lastPoint = new PointF();

	/**
	 * Centre of the image in view coordinates; this is the value handed to setPosition.
	 */
	private final PointF imagePosition = new PointF();
	private final PointF midPoint = new PointF();
	
	/**
	 * Pointer span recorded when a pinch began; 0 means no pinch is under way, so the next
	 * two-pointer move records a fresh start.
	 */
	private float initialDistance;
	
	/**
	 * Pinch start: the finger midpoint as first point and the image centre as second point, with
	 * the span divided by baseScale so it can be rescaled to any scale.
	 */
	private final PointerState pinchState = new PointerState();
	private final PointerState currentPinch = new PointerState();

	boolean gestureStarted = false;
	/**
	 * Scale when the current pinch started; pinch ratios multiply it.
	 */
	private float baseScale = 1.0f;
	private float currentScale = 1.0f;
	private float minX = 0.0f;
	private float minY = 0.0f;
	private float maxX = 0.0f;
	private float maxY = 0.0f;
	private float maxScale = 5.0f;
	private float minScale = 0.25f;
	private float defaultScale = 1.0f;

	private float centerX = 0.0f;

	private float centerY = 0.0f;
	private float initialScale = 0.0f;
	/**
	 * True when the scaled image is wider than the view; only then can it move horizontally.
	 */
	private boolean overflowX = false;
	private boolean overflowY = false;
	private boolean multiTouch = false;
	private GestureImageView imageView;
	private int viewWidth;

	private int viewHeight;
	private int imageWidth;

	private int imageHeight;
	private GestureDetector tapDetector;
	private GestureDetector scrollDetector;
	private FlingRunner flingRunner;

	private TapListener tapListener;
	private ScrollListener scrollListener;
	private GestureImageViewListener viewListener;


	public ImageGestureHandler(GestureImageView imageView, int viewWidth,
			int viewHeight) {
		this.imageView = imageView;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		centerX = viewWidth / 2.0f;
		centerY = viewHeight / 2.0f;
		
		imageWidth = imageView.getImageWidth();
		imageHeight = imageView.getImageHeight();
		
		initialScale = imageView.getScale();
		currentScale = initialScale;
		baseScale = initialScale;
		
		// Until updateBounds narrows them, the centre may be anywhere in the view.
		maxX = viewWidth;
		maxY = viewHeight;
		minX = 0.0f;
		minY = 0.0f;
		
		imagePosition.x = imageView.getImageX();
		imagePosition.y = imageView.getImageY();
		
		tapListener = new TapListener(imageView);
		scrollListener = new ScrollListener();
		flingRunner = new FlingRunner();
		
		// Fling offsets are added to the last touch point, so the image keeps travelling from
		// where the finger left.
		flingRunner.setListener(new FlingCallback() {
			
			@Override
			public void onMove(float x, float y) {
				moveImage(currentPoint.x + x, currentPoint.y + y);
			}
		});
		
		tapDetector = new GestureDetector(imageView.getContext(), tapListener);
		scrollDetector = new GestureDetector(imageView.getContext(), scrollListener);
		viewListener = imageView.getGestureImageViewListener();
		updateBounds();
	}
	

	private void startFling() {
		flingRunner.setVelocityX(scrollListener.getVelocityX());
		flingRunner.setVelocityY(scrollListener.getVelocityY());
		imageView.animationStart(flingRunner);
	}

	private void stopFling() {
		imageView.animationStop();
	}


	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The scroll detector is fed only single-pointer events, so a two-finger gesture cannot
		// start a fling.
		if (event.getPointerCount() == 1 && scrollDetector.onTouchEvent(event)) {
			startFling();
		}
		
		// A detected tap restores the scale read at construction and re-reads the image position
		// from the view.
		if (tapDetector.onTouchEvent(event)) {
			initialDistance = 0.0f;
			baseScale = initialScale;
			currentScale = initialScale;
			imagePosition.x = imageView.getImageX();
			imagePosition.y = imageView.getImageY();
			updateBounds();
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			multiTouch = false;
			initialDistance = 0.0f;
			// Lifting ends the pinch, and the scale it reached becomes the base for the next
			// pinch.
			baseScale = currentScale;
			
			// An axis that fits inside the view is centred.
			if (!overflowX) {
				imagePosition.x = centerX;
			}
			
			if (!overflowY) {
				imagePosition.y = centerY;
			}
			
			clampPosition();
			// If the image fits both ways it snaps to defaultScale; for example, a 200 px wide
			// image pinched to 0.5 in a 400 px view returns to defaultScale.
			if (!overflowX && !overflowY) {
				currentScale = defaultScale;
				baseScale = defaultScale;
			}
			
			imageView.setScale(currentScale);
			imageView.setPosition(imagePosition.x, imagePosition.y);
			if (viewListener != null) {
				viewListener.onScale(currentScale);
				viewListener.onPosition(imagePosition.x, imagePosition.y);
			}
			
			imageView.redrawImage();
			
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch halts any running fling and makes this point the reference for panning.
			stopFling();
			lastPoint.x = event.getX();
			lastPoint.y = event.getY();
			if (viewListener != null) {
				viewListener.onTouch(lastPoint.x, lastPoint.y);
			}
			
			gestureStarted = true;
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			
			if (event.getPointerCount() > 1) {
				multiTouch = true;
				
				if (initialDistance > 0) {
					
					currentPinch.setFromEvent(event);
					currentPinch.updateSpan();

					float span = currentPinch.span;

					if (initialDistance != span) {
						// The new scale is the span ratio times the base: a span of 300 over a
						// start of 150 at baseScale 1.0 gives 2.0, then it is clamped to
						// [minScale, maxScale].
						currentScale = span / initialDistance * baseScale;
						if (currentScale > maxScale) {
							currentScale = maxScale;
							
						} else if (currentScale < minScale) {
							currentScale = minScale;
						}
						updateBounds();

						// Scales the stored offset from midpoint to image centre up to the new
						// scale and rebuilds the centre along the original angle, so the spot
						// under the fingers stays put. Dividing afterwards keeps the stored span
						// free of scale for the next move.
						pinchState.span *= currentScale;
						pinchState.computeSecondPoint();
						pinchState.span /= currentScale;
						
						imagePosition.x = pinchState.secondPoint.x;
						imagePosition.y = pinchState.secondPoint.y;

						imageView.setScale(currentScale);
						imageView.setPosition(imagePosition.x, imagePosition.y);
						if (viewListener != null) {
							viewListener.onScale(currentScale);
							viewListener.onPosition(imagePosition.x, imagePosition.y);
						}
						imageView.redrawImage();
					}
				} else {
					initialDistance = GestureMath.pointerDistance(event);
					GestureMath.midpoint(event, midPoint);
					pinchState.setFirstPoint(midPoint);
					pinchState.setSecondPoint(imagePosition);
					pinchState.updateSpan();
					pinchState.updateAngle();
					pinchState.span /= baseScale;
				}
			} else if (!gestureStarted) {
				gestureStarted = true;
				lastPoint.x = event.getX();
				lastPoint.y = event.getY();
				imagePosition.x = imageView.getImageX();
				imagePosition.y = imageView.getImageY();
				
			} else if (!multiTouch) {
				if (moveImage(event.getX(), event.getY())) {
					imageView.redrawImage();
				}
			}
		}
		// Always consumes the event.
		return true;
	}

	/**
	 * Pans by the finger delta since the last point, only along axes that overflow, then clamps.
	 * Returns true only when an axis can move, so callers know to redraw.
	 */
	protected boolean moveImage(float x, float y) {
		currentPoint.x = x;
		currentPoint.y = y;
		float deltaX = currentPoint.x - lastPoint.x;
		float deltaY = currentPoint.y - lastPoint.y;

		if (deltaX != 0.0F || deltaY != 0.0F) {
			if (overflowX) {
				imagePosition.x += deltaX;
			}
			
			if (overflowY) {
				imagePosition.y += deltaY;
			}
			
			clampPosition();
			lastPoint.x = currentPoint.x;
			lastPoint.y = currentPoint.y;
			if (overflowX || overflowY) {
				imageView.setPosition(imagePosition.x, imagePosition.y);
				if (viewListener != null) {
					viewListener.onPosition(imagePosition.x, imagePosition.y);
				}
				
				return true;
			}
		}
		return false;
	}
	
	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}
	
	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}
	
	protected void setDefaultScale(float defaultScale) {
		this.defaultScale = defaultScale;
	}

	protected void clampPosition() {
		if (imagePosition.x < minX) {
			imagePosition.x = minX;
		} else if (imagePosition.x > maxX) {
			imagePosition.x = maxX;
		}
		
		if (imagePosition.y < minY) {
			imagePosition.y = minY;
		} else if (imagePosition.y > maxY) {
			imagePosition.y = maxY;
		}
	}

	/**
	 * For an overflowing axis the centre may shift by half the excess each way: a 1000 px scaled
	 * width in a 600 px view centred at 300 gives minX 100 and maxX 500.
	 */
	protected void updateBounds() {
		int scaledWidth = Math.round(imageWidth * currentScale);
		int scaledHeight = Math.round(imageHeight * currentScale);
		
		this.overflowX = scaledWidth > viewWidth;
		this.overflowY = scaledHeight > viewHeight;
		if (overflowX) {
			float deltaX = (scaledWidth - viewWidth) / 2.0f;
			minX = centerX - deltaX;
			maxX = deltaX + centerX;
		}
		if (overflowY) {
			float deltaY = (scaledHeight - viewHeight) / 2.0f;
			minY = centerY - deltaY;
			maxY = deltaY + centerY;
		}
	}
}
