package com.calreza.TurdPolisher.settings;

/**
 * Build flag; constant int so checks fold at compile time.
 */
public class VersionSettings {
	public static final int IS_FREE	= 1;	// 0 for PAID version, 1 for FREE version
}
