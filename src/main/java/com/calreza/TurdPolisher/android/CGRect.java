/*
 * Holds a rectangle as its own origin and size objects, filled by copying numbers in.
 */
package com.calreza.TurdPolisher.android;

/**
 * A rectangle in game units; origin is its lower-left corner.
 */
public class CGRect {
	public CGPoint origin = new CGPoint();
	public CGSize size = new CGSize();

	public CGRect() {}

	public CGRect(CGRect rect) {
		set(rect);
	}

	public static CGRect make(float x, float y, float width, float height) {
		CGRect rect = new CGRect();
		rect.set(x, y, width, height);
		return rect;
	}

	public void set(float x, float y, float width, float height) {
		origin.set(x, y);
		size.width = width;
		size.height = height;
	}

	public void set(CGRect rect) {
		set(rect.origin, rect.size);
	}

	public void set(CGPoint point, CGSize sz) {
		set(point.x, point.y, sz.width, sz.height);
	}

	public boolean containsPoint(CGPoint point) {
		// Lower and left edges count as inside, upper and right do not: a 40 by 20 rect at the
		// origin holds (0, 0) but not (40, 10).
		return point.x >= origin.x && point.x < origin.x + size.width
			&& point.y >= origin.y && point.y < origin.y + size.height;
	}

	public void offset(CGPoint point) {
		origin.offset(point);
	}
}
