package com.sytenia.comm.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * The event-based helpers read pointer indices 0 and 1, so the event must carry at least two
 * pointers.
 */
public class GestureMath {
	public static float pointerDistance(MotionEvent motionevent) {
		float f = motionevent.getX(0) - motionevent.getX(1);
		float f1 = motionevent.getY(0) - motionevent.getY(1);
		return (float) Math.sqrt(f * f + f1 * f1);
	}

	public static float distance(PointF pointf, PointF pointf1) {
		float f = pointf.x - pointf1.x;
		float f1 = pointf.y - pointf1.y;
		return (float) Math.sqrt(f * f + f1 * f1);
	}

	public static void midpoint(MotionEvent motionevent, PointF pointf) {
		float f = motionevent.getX(0);
		float f1 = motionevent.getY(0);
		float f2 = motionevent.getX(1);
		float f3 = motionevent.getY(1);
		midpointInto(f, f1, f2, f3, pointf);
	}

	public static void midpointInto(float x1, float y1, float x2, float y2,
			PointF outputPoint) {
		outputPoint.x = (x1 + x2) / 2.0f;
		outputPoint.y = (y1 + y2) / 2.0f;
	}

	public static float angleBetween(PointF pointf, PointF pointf1) {
		return angle(pointf.x, pointf.y, pointf1.x, pointf1.y);
	}

	/**
	 * Result is in radians within -π..π, measured from the positive x axis. Screen y grows
	 * downward, so positive angles turn clockwise.
	 */
	public static float angle(float x1, float y1, float x2, float y2) {
		return (float) Math.atan2(y2 - y1, x2 - x1);
	}
	
}
