package com.calreza.TurdPolisher.android;

/**
 * Holds information about how a static image is rendered and animated
 */

public class StaticDetails {
	CGPoint startPosition;
	CGPoint currentStartPosition;
	CGPoint moveVector;
	float moveTime;
	float moveDuration;
	boolean animating;
	float pauseDuration;
	boolean visible;
	CGRect screenRect;
	CGRect textureRect;
	/**
	 * Offset between this and screenRect origin gives the cropped transparent border.
	 */
	CGPoint refOrigin; //The origin of the image or view if image has been cropped if image has a completely transparent edge or border, this should be the same as the screen rect origin if no transparent borders
	int endAction;
	CGPoint currentOffset;

	/**
	 * Allocates every point and rect so callers can set fields without null checks.
	 */
	StaticDetails() {
		startPosition = new CGPoint();
		currentStartPosition = new CGPoint();
		moveVector = new CGPoint();
		screenRect = new CGRect();
		textureRect = new CGRect();
		refOrigin = new CGPoint();
		currentOffset = new CGPoint();
	}
}
