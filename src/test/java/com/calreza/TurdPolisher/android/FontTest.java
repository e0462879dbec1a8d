package com.calreza.TurdPolisher.android;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontTest {
	SimpleNumericBitmapFont font;
	StubGL gl = new StubGL();
	CGPoint at = CGPoint.make(100, 50);

	@Before
	public void setUp() {
		new Play(480, 800);
		font = Play.data().font;
		// Half scale; every width below carries this 0.5.
		font.fontScale = .5f;
	}

	float firstX(int alignment, String s) {
		font.alignment = alignment;
		font.drawString(gl.gl, s, at);
		return font.vertexBuffer.get(0);
	}

	/** Centre and right alignment shift the string left by half and all of its measured width. */
	@Test
	public void alignmentFollowsMeasure() {
		float width = font.measureString("10").width;
		// Each glyph advances 90% of its 77-unit width: 2 × 77 × 0.9 × 0.5 = 69.3.
		assertEquals(2 * 77 * .9f * .5f, width, 1e-3);
		float left = firstX(0, "10");
		// The first glyph starts back by half the 10% it overlaps: 100 + 77 × 0.5 × (0.9 - 1) ×
		// 0.5 = 98.075.
		assertEquals(100 + 77 * .5f * (.9f - 1) * .5f, left, 1e-3);
		assertEquals(left - width / 2, firstX(1, "10"), 1e-3);
		assertEquals(left - width, firstX(2, "10"), 1e-3);
	}

	/** Characters from 62 up and undefined lower ones draw as the blank glyph. */
	@Test
	public void unknownCharactersAreBlank() {
		font.drawString(gl.gl, "A#0", at);
		float blank = font.textureLefts[10];
		assertEquals(0.3759765625f, blank, 0);
		// Texture coordinates take 12 floats per glyph, so offsets 0, 12 and 24 are 'A', '#' and
		// '0'.
		assertEquals(blank, font.textureBuffer.get(0), 0);
		assertEquals(blank, font.textureBuffer.get(12), 0);
		assertEquals(0, font.textureBuffer.get(24), 0);
		assertEquals(40 * .9f * .5f, font.measureString("A").width, 1e-3);
	}

	/** At most 20 glyphs are drawn. */
	@Test
	public void drawsAtMost20Glyphs() {
		font.drawString(gl.gl, "0123456789012345678901234", at);
		StubGL.Call draw = gl.calls.get(gl.calls.size() - 1);
		assertEquals("glDrawArrays", draw.name());
		// 25 characters are cut to 20 glyphs of 6 vertices, 120 in all.
		assertEquals(120, draw.args()[2]);
	}

	/** Below full alpha the string goes to GL with the colour array and its alpha bytes. */
	@Test
	public void alphaFadesTheString() {
		font.setAllAlpha(.5f);
		font.drawString(gl.gl, "10", at);
		StubGL.Call colors = gl.calls.stream().filter(c -> c.name().equals("glColorPointer")).findFirst().get();
		// 0.5 of 255 gives byte 127 at index 3, the first vertex's alpha.
		assertEquals(127, ((ByteBuffer) colors.args()[3]).get(3));
		// The colour array is switched off again after the draw.
		assertEquals("glDisableClientState", gl.calls.get(gl.calls.size() - 1).name());
	}
}
