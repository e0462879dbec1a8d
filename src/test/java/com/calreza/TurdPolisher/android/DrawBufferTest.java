/*
 * Exercises DrawBuffer against the GL recorded by a Play harness, reading draw index counts from
 * play.drawCounts() and colour bytes straight from its fields.
 */
package com.calreza.TurdPolisher.android;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawBufferTest {
	Play play;
	DrawBuffer buffer = new DrawBuffer();
	CGRect rect = CGRect.make(0, 0, 10, 10);
	SpriteInfo rainbow = new SpriteInfo();

	@Before
	public void setUp() {
		play = new Play(480, 800);
		// Clearing drops the draws Play made while starting, so drawCounts holds only this test's.
		play.gl.calls.clear();
	}

	/** Rects and donut segments flush by themselves at 100 quads; the donut stops at its percent. */
	@Test
	public void flushesWhenFull() {
		for (int i = 0; i < 99; i++)
			buffer.drawRectInRect(rect, rect);
		assertEquals(List.of(), play.drawCounts());
		buffer.drawRectInRect(rect, rect);
		// The 100th quad flushes 600 indices, six per quad.
		assertEquals(List.of(600), play.drawCounts());
		assertEquals(0, buffer.drawBufferCount);
		for (int i = 0; i < 95; i++)
			buffer.drawRectInRect(rect, rect);
		buffer.drawDonutSegment(CGPoint.make(160, 200), rainbow, 10, 100, 0, 3.14, 1);
		assertEquals(List.of(600, 600), play.drawCounts());
		// The full donut adds 10 quads: 95 + 10 = 105, and one flush of 100 leaves 5; the half
		// donut then leaves 6.
		assertEquals(5, buffer.drawBufferCount);
		buffer.flushDrawBuffer(play.gl.gl);
		buffer.drawDonutSegment(CGPoint.make(160, 200), rainbow, 10, 100, 0, 3.14, .5f);
		assertEquals(6, buffer.drawBufferCount);
	}

	/** Tints scale the unsigned tint bytes; slightTint moves colour halfway to 255 first. */
	@Test
	public void tints() {
		buffer.setTint(2, .5f);
		assertEquals("50 50 127 127", colours());
		buffer.slightTint(2, 1);
		assertEquals("177 177 255 255", colours());
	}

	String colours() {
		// & 255 reads each byte as unsigned, so 255 prints as 255 rather than -1.
		return (buffer.color0 & 255) + " " + (buffer.color1 & 255) + " " + (buffer.color2 & 255) + " "
			+ (buffer.color3 & 255);
	}
}
