/*
 * Holds a width and height in game units as public fields, unchecked.
 */
package com.calreza.TurdPolisher.android;

public class CGSize {
	public float width, height;
}
