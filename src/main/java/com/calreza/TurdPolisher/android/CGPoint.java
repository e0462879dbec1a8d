package com.calreza.TurdPolisher.android;

/**
 * A point or vector in game units.
 */
public class CGPoint {
	/**
	 * Plain mutable fields: add and subtract build new points, while set and offset change this
	 * one in place.
	 */
	public float x, y;

	public CGPoint() {}

	public static CGPoint make(float x, float y) {
		CGPoint point = new CGPoint();
		point.set(x, y);
		return point;
	}

	public static CGPoint zero() {
		return new CGPoint();
	}

	/**
	 * Doubles are narrowed to float here.
	 */
	public void set(double x, double y) {
		this.x = (float)x;
		this.y = (float)y;
	}

	public void set(CGPoint point) {
		set(point.x, point.y);
	}

	public CGPoint add(CGPoint point) {
		return make(x + point.x, y + point.y);
	}

	public CGPoint subtract(CGPoint point) {
		return make(x - point.x, y - point.y);
	}

	/**
	 * Moves this point by the given vector.
	 */
	public void offset(CGPoint point) {
		x += point.x;
		y += point.y;
	}
}
