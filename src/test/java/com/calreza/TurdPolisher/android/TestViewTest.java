package com.calreza.TurdPolisher.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestViewTest {
	TestView view;
	GameShared data;

	@Before
	public void setUp() {
		new Play(480, 800);
		view = Play.view();
		data = Play.data();
		view.started = true;
	}

	/** Under 9000 the score loses 10% a second, above it a flat 900 a second. */
	@Test
	public void drainEitherSideOf9000() {
		view.score = 8000;
		view.update(.5f);
		// 10% of 8000 is 800 a second; 0.5 s takes 400.
		assertEquals(7600, view.score);
		view.score = 12000;
		view.update(.5f);
		// 900 a second for 0.5 s takes 450.
		assertEquals(11550, view.score);
	}

	/** Level-down sounds are at least 0.5 s apart. */
	@Test
	public void levelSoundsSpacedApart() {
		int id = data.soundPool.load("level", 1);
		// Slots 5 to 7 all hold the level sound, so any of them counts.
		Arrays.fill(data.soundRefs, 5, 8, id);
		view.switchTimer = 1;
		view.score = 20100;
		view.update(.2f);
		view.score = 10100;
		view.update(.2f);
		// Both updates span 0.4 s, under the 0.5 s spacing, so one sound plays.
		assertEquals(1, shadowOf(data.soundPool).getPathPlaybacks("level").size());
		view.score = 10100;
		view.update(.4f);
		assertEquals(2, shadowOf(data.soundPool).getPathPlaybacks("level").size());
	}

	/** Only a faster finish replaces the record; a slower one shows the old record. */
	@Test
	public void finishKeepsFasterRecord() {
		data.record = 10000;
		view.elapsedTime = 11;
		view.score = 40001;
		view.update(.5f);
		assertTrue(view.finished);
		// 11 s plus the 0.5 s update is 11500 ms, slower than the 10000 ms record.
		assertEquals("0:11.500", view.finalTimeString);
		assertFalse(view.brokeRecord);
		assertEquals(10000, data.record);
		assertEquals("=0:10.000", view.recordTimeString);
		// Cleared so the next update can finish again: 5.5 s beats the record.
		view.finished = false;
		view.elapsedTime = 5;
		view.score = 40001;
		view.update(.5f);
		assertTrue(view.brokeRecord);
		assertEquals(5500, data.record);
	}

	/** A tap restarts a finished round only after more than 1 s of grace. */
	@Test
	public void restartAfterGrace() {
		view.finished = true;
		view.score = 40000;
		view.elapsedTime = 20;
		view.graceTime = .9f;
		CachedTouchEvent tap = event(MotionEvent.ACTION_DOWN, 160, 250);
		view.touchEvent(tap);
		assertTrue(view.finished);
		view.graceTime = 1.1f;
		view.touchEvent(tap);
		assertFalse(view.finished);
		assertEquals(0, view.score);
		assertEquals(0, view.elapsedTime, 0);
	}

	/** A rub outside the poo adds nothing, and its distance is not carried into the next rub. */
	@Test
	public void rubOutsidePooAddsNothing() {
		CachedTouchEvent rub = event(MotionEvent.ACTION_MOVE, 300, 250);
		rub.distance = 100;
		view.touchEvent(rub);
		assertEquals(0, view.score);
		// Only the 30 added since the off-poo rub at x 300 counts.
		rub.distance += 30;
		rub.location = CGPoint.make(160, 250);
		view.touchEvent(rub);
		assertEquals(30, view.score);
	}

	static CachedTouchEvent event(int action, float x, float y) {
		CachedTouchEvent event = new CachedTouchEvent();
		event.setAction(action);
		event.location = CGPoint.make(x, y);
		return event;
	}
}
