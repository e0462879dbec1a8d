/*
 * The constructor allocates every CGRect and CGPoint field, so none is null before callers fill
 * them.
 */
package com.calreza.TurdPolisher.android;

//holds information about a sprite
public class SpriteInfo {
	CGRect dimensions;
	CGPoint offset;
	CGPoint sourceSize;
	CGRect sourceColorRect;
	
	public SpriteInfo(){
		dimensions = new CGRect();
		offset = new CGPoint();
		sourceSize = new CGPoint();
		sourceColorRect = new CGRect();
	}
}
