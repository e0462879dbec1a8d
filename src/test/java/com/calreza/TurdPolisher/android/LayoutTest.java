package com.calreza.TurdPolisher.android;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutTest {
	/** A 480x800 surface is a 320x533 game space; touches are scaled by 2/3 with y flipped. */
	@Test
	public void surfaceMapsToGameSpace() {
		Play play = new Play(480, 800);
		GameShared data = Play.data();
		assertEquals(2 / 3f, data.screenFactor, 1e-6);
		assertEquals(320, data.screenMaxX, 0);
		assertEquals(533, data.screenMaxY, 0);
		CGPoint at = GameController.getInstance().input.location;
		play.touch(MotionEvent.ACTION_DOWN, 0, 0);
		assertEquals(0, at.x, 1e-3);
		// y flips: touch y 0 is the top, 533.
		assertEquals(533, at.y, 1e-3);
		play.touch(MotionEvent.ACTION_MOVE, 480, 400);
		assertEquals(320, at.x, 1e-3);
		// 400 px down is 400 × 2/3 ≈ 266.7 below 533.
		assertEquals(533 - 800 / 3f, at.y, 1e-3);
	}

	/** A wide surface crops the background to the full width, centred; a tall one uses it whole. */
	@Test
	public void backgroundCrop() {
		new Play(800, 480);
		FullScreenQuad bg = Play.view().bg;
		// Factor 320 / 800 = 0.4, so 480 px is 192 units.
		assertEquals(192, Play.data().screenMaxY, 0);
		assertEquals(192, bg.screenRect.size.height, 0);
		assertEquals(600, bg.optimalTextureRect.size.width, 0);
		// The 600 width cropped to 320:192 keeps 600 × 192 / 320 = 360 rows, centred in 1024 from
		// (1024 - 360) / 2 = 332.
		assertEquals(360, bg.optimalTextureRect.size.height, 0);
		assertEquals((1024 - 360) / 2, bg.optimalTextureRect.origin.y, 0);
		new Play(480, 800);
		bg = Play.view().bg;
		assertEquals(600, bg.optimalTextureRect.size.width, 0);
		assertEquals(1024, bg.optimalTextureRect.size.height, 0);
		assertEquals(bg.textureRect.origin.x, bg.optimalTextureRect.origin.x, 0);
	}
}
