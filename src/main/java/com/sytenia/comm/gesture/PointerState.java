/*
 * Holds two points with the span and angle between them, so a pinch offset can be stored in polar
 * form, rescaled, and turned back into a point.
 */
package com.sytenia.comm.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;

public class PointerState {
	public float angle;
	public float span;
	public final PointF firstPoint = new PointF();
	public final PointF secondPoint = new PointF();
	
	
	/**
	 * Converts polar to cartesian from firstPoint: span 10 at angle 0 places secondPoint 10 px to
	 * the right.
	 */
	public void computeSecondPoint() {
		secondPoint.x = firstPoint.x + span * (float)Math.cos(angle);
		secondPoint.y = firstPoint.y + span * (float)Math.sin(angle);
	}
	
	public void setFirstPoint(PointF pointf) {
		firstPoint.x = pointf.x;
		firstPoint.y = pointf.y;
	}
	
	public void setSecondPoint(PointF pointf) {
		secondPoint.x = pointf.x;
		secondPoint.y = pointf.y;
	}
	
	public void setFromEvent(MotionEvent event) {
		firstPoint.x = event.getX(0);
		firstPoint.y = event.getY(0);
		secondPoint.x = event.getX(1);
		secondPoint.y = event.getY(1);
	}
	
	public void updateSpan() {
		span = GestureMath.distance(firstPoint, secondPoint);
	}
	
	public void updateAngle() {
		angle = GestureMath.angleBetween(firstPoint, secondPoint);
	}
}
