/*
 * Holds three public float components; the copy constructor copies each.
 */
package com.calreza.TurdPolisher.android;

public class Vec3 {
	public float x, y, z;

	public Vec3() {}

	public Vec3(Vec3 v) {
		x = v.x;
		y = v.y;
		z = v.z;
	}
}
