package com.calreza.TurdPolisher.android;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputSystemTest {
	InputSystem in = new InputSystem();
	Rec a = new Rec(), b = new Rec();

	static class Rec implements IView {
		String got = "";
		float distance;
		int shakes;
		public boolean touchEvent(CachedTouchEvent e) {
			got += e.getAction();
			distance += e.distance;
			e.distance = 0;
			return true;
		}
		public void shake() { shakes++; }
		public void resetView() {}
		public boolean goBack() { return false; }
		public boolean getMenu() { return false; }
		public void updateDimensions() {}
		public void update(float interval) {}
		public void render(GL10 gl) {}
		public void noLongerActive() {}
	}

	@Before
	public void setUp() {
		new Play(480, 800);
	}

	void touch(int action, float x, float y) {
		in.touchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The first view processed after a press owns the gesture; another view gets nothing. */
	@Test
	public void firstViewOwnsGesture() {
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		in.processEvents(a);
		touch(MotionEvent.ACTION_MOVE, 30, 0);
		// The press is already owned by a, so b gets nothing.
		in.processEvents(b);
		in.processEvents(a);
		assertEquals("", b.got);
		// MotionEvent codes: 0 down, 2 move, 3 cancel, 1 up.
		assertEquals("02", a.got);
	}

	/** Cancel and release reach the owner and end the gesture; the next press starts anew. */
	@Test
	public void cancelOrReleaseEndsGesture() {
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		in.processEvents(a);
		touch(MotionEvent.ACTION_CANCEL, 0, 0);
		in.processEvents(a);
		assertEquals("03", a.got);
		assertFalse(in.pressed);
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		in.processEvents(b);
		touch(MotionEvent.ACTION_UP, 0, 0);
		in.processEvents(b);
		assertEquals("01", b.got);
		assertEquals("03", a.got);
		assertFalse(in.pressed);
	}

	/** Moves between two frames arrive as one MOVE carrying the summed distance in game units. */
	@Test
	public void distanceAccumulatesBetweenFrames() {
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		in.processEvents(a);
		touch(MotionEvent.ACTION_MOVE, 30, 0);
		touch(MotionEvent.ACTION_MOVE, 30, 40);
		touch(MotionEvent.ACTION_MOVE, 0, 40);
		in.processEvents(a);
		assertEquals("02", a.got);
		// The path is 30 + 40 + 30 = 100 px, and 480 px to 320 units makes it 100 × 2/3 ≈ 66.7.
		assertEquals(100 * 2 / 3f, a.distance, 0.01);
	}

	/** A shake needs two axes past 0.7, fires once, and re-arms only after a change below 0.2. */
	@Test
	public void shakeHysteresis() {
		// Each reading is compared with the one before: 0 to 2 moves one axis only; 0 to 1,1
		// shakes; later large steps are ignored while excited; .5 to .6 re-arms; .6 to 1.5 shakes
		// again.
		float[][] readings = { { 0, 0, 0 }, { 2, 0, 0 }, { 0, 0, 0 }, { 1, 1, 0 }, { 1.5f, 1.5f, 0 }, { .5f, .5f, 0 },
			{ .6f, .6f, 0 }, { 1.5f, 1.5f, 0 } };
		String shakes = "";
		for (float[] r : readings) {
			Vec3 v = new Vec3();
			v.x = r[0];
			v.y = r[1];
			v.z = r[2];
			in.accelerometer(v);
			in.processEvents(a);
			shakes += a.shakes;
		}
		assertEquals("00011112", shakes);
	}
}
