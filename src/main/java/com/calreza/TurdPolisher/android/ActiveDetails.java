/*
 * Holds the state of one on-screen control. It keeps three rectangle sets (current, original and
 * hover), each with screen, texture and hit areas, plus padding, offsets, a value, a type code and
 * status flags. Every rect and point is allocated at construction, so none starts out null.
 */
package com.calreza.TurdPolisher.android;

public class ActiveDetails {
	CGRect 			screenRect = new CGRect();
	CGRect 			textureRect = new CGRect();
	CGRect 			hitRect = new CGRect();
	CGRect 			originalScreenRect = new CGRect();
	CGRect 			originalTextureRect = new CGRect();
	CGRect 			originalHitRect = new CGRect();
	CGRect 			hoverScreenRect = new CGRect();
	CGRect 			hoverTextureRect = new CGRect();
	CGRect 			hoverHitRect = new CGRect();
	CGPoint			hitRectPadding = new CGPoint();
	CGPoint 		toggleTextureOffset = new CGPoint();
	CGPoint 		slideVector = new CGPoint();
	CGPoint 		refOrigin = new CGPoint();
	CGPoint 		currentOffset = new CGPoint();
	float			value;
    int				controlType;
	boolean 		visible;
	boolean 		enabled;
	boolean			dirty;
	boolean			hover;
	boolean 		supportsHover;
	boolean 		adjustScreenRect;
	boolean 		adjustTextureRect;
	boolean 		adjustHitRect;

	ActiveDetails() {}
}
