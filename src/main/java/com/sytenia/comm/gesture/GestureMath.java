/*
 * Static plane-geometry helpers for the gesture code. They give the distance between two points or
 * between the first two pointers of a touch event, write a midpoint into a caller's PointF, and
 * give the angle from one point to another.
 */
package com.sytenia.comm.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;

public class GestureMath {
	/**
	 * Reads pointer indices 0 and 1, so the event must carry at least two pointers.
	 */
	public static float pointerDistance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public static float distance(PointF from, PointF to) {
		float dx = from.x - to.x;
		float dy = from.y - to.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public static void midpoint(MotionEvent event, PointF outputPoint) {
		midpointInto(event.getX(0), event.getY(0), event.getX(1), event.getY(1), outputPoint);
	}

	public static void midpointInto(float x1, float y1, float x2, float y2,
			PointF outputPoint) {
		outputPoint.x = (x1 + x2) / 2.0f;
		outputPoint.y = (y1 + y2) / 2.0f;
	}

	public static float angleBetween(PointF from, PointF to) {
		return angle(from.x, from.y, to.x, to.y);
	}

	public static float angle(float x1, float y1, float x2, float y2) {
		// The result is in radians; for example, from (0,0) to (0,1) gives pi/2.
		return (float) Math.atan2(y2 - y1, x2 - x1);
	}
	
}
