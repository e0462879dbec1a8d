package com.calreza.TurdPolisher.android;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start under Robolectric: builds the real activity, plays the GL thread's part (surface
 * created, changed at 480x800, then frames) and the touchscreen's part (a rub until the round
 * ends, then a tap after the grace). Kept out of the default test run: mvn test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartGame {
	TurdPolisher activity;
	StubGL gl = new StubGL();
	TestView view;
	int frames;

	@Test
	public void play() throws Exception {
		activity = Robolectric.buildActivity(TurdPolisher.class).setup().get();
		activity.renderer.onSurfaceCreated(gl.gl, null);
		activity.renderer.onSurfaceChanged(gl.gl, 480, 800);
		java.lang.reflect.Field field = GameController.class.getDeclaredField("testView");
		field.setAccessible(true);
		view = (TestView) field.get(GameController.getInstance());

		touch(MotionEvent.ACTION_DOWN, 240, 400);
		while (!view.finished)
			touch(MotionEvent.ACTION_MOVE, frames % 2 == 0 ? 120 : 360, 400);
		touch(MotionEvent.ACTION_UP, 240, 400);
		while (view.graceTime <= 1)
			frame();
		System.out.printf("final %s record %s saved %d%n", view.finalTimeString, view.recordTimeString,
			activity.getSharedPreferences("com.calreza.TurdPolisher.settings", 0).getInt("4", 0));
		touch(MotionEvent.ACTION_DOWN, 240, 400);
		touch(MotionEvent.ACTION_UP, 240, 400);
		System.out.printf("restarted: finished %b score %d%n", view.finished, view.score);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		frame();
	}

	void frame() {
		activity.renderer.onDrawFrame(gl.gl);
		if (++frames % 31 == 0)
			System.out.printf("%s score %d face %d finished %b%n", view.timeString, view.score, view.face, view.finished);
	}
}
