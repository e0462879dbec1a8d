package com.calreza.TurdPolisher.android;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start under Robolectric: the real activity on a 480x800 surface, rubbed until the round
 * ends, then tapped after the grace. Printed once each game second and at the end. Kept out of
 * the default test run: mvn test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartGame {
	Play play;
	int frames;

	@Test
	public void play() {
		play = new Play(480, 800);
		TestView view = Play.view();
		touch(MotionEvent.ACTION_DOWN, 240, 400);
		while (!view.finished)
			touch(MotionEvent.ACTION_MOVE, frames % 2 == 0 ? 120 : 360, 400);
		touch(MotionEvent.ACTION_UP, 240, 400);
		// A tap restarts a finished round only after more than 1 s of grace, so plain frames run
		// until then.
		while (view.graceTime <= 1)
			touch(-1, 0, 0);
		System.out.printf("final %s, record %s, saved record %d ms%n", view.finalTimeString, view.recordTimeString,
			play.activity.getSharedPreferences("com.calreza.TurdPolisher.settings", 0).getInt("4", 0));
		touch(MotionEvent.ACTION_DOWN, 240, 400);
		touch(MotionEvent.ACTION_UP, 240, 400);
		System.out.printf("tapped: new round, finished %b, score %d%n", view.finished, view.score);
	}

	/** A touch (none for -1), then a frame. */
	void touch(int action, float x, float y) {
		if (action >= 0)
			play.touch(action, x, y);
		else
			play.frame();
		if (++frames % 31 == 0) {
			TestView view = Play.view();
			System.out.printf("%s score %d face %d finished %b%n", view.timeString, view.score, view.face, view.finished);
		}
	}
}
