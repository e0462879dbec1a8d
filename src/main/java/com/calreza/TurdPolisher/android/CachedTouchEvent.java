/*
 * Carries one buffered touch: its logical position, its action code and the distance travelled so
 * far.
 */
package com.calreza.TurdPolisher.android;

public class CachedTouchEvent {
	public float			distance;
	CGPoint location;
	int				action;
	int getAction() {
		return action;
	}
	void setAction(int act) {
		action = act;
	}
}
