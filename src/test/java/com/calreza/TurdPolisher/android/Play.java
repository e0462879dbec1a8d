package com.calreza.TurdPolisher.android;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The real activity under Robolectric, with the GL thread's part (surface created, changed, frames
 * on the GL10 stand-in) and the touchscreen's part (events dispatched to the activity's GL view)
 * played by hand.
 */
class Play {
	final ActivityController<TurdPolisher> controller;
	final TurdPolisher activity;
	final StubGL gl = new StubGL();

	Play(int width, int height) {
		// The frame clock is static; Robolectric's clock starts anew for each test.
		OpenGLRenderer.m_gameTimer = 0;
		controller = Robolectric.buildActivity(TurdPolisher.class).setup();
		activity = controller.get();
		// setup() takes the activity through create, start and resume, so the renderer exists
		// before these surface calls.
		activity.renderer.onSurfaceCreated(gl.gl, null);
		activity.renderer.onSurfaceChanged(gl.gl, width, height);
	}

	static GameShared data() {
		return GameController.getInstance().gameData;
	}

	static TestView view() {
		try {
			// The field is looked up by name, so renaming testView in GameController fails only at
			// run time, as an AssertionError.
			java.lang.reflect.Field field = GameController.class.getDeclaredField("testView");
			field.setAccessible(true);
			return (TestView) field.get(GameController.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	void frame() {
		activity.renderer.onDrawFrame(gl.gl);
	}

	/** The index counts of the glDrawElements calls noted so far. */
	java.util.List<Integer> drawCounts() {
		// In glDrawElements(mode, count, type, indices) the second argument is the index count.
		return gl.calls.stream().filter(c -> c.name().equals("glDrawElements")).map(c -> (Integer) c.args()[1]).toList();
	}

	/** Dispatches one touch at screen pixels, then draws a frame, which hands it to the view. */
	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		frame();
	}
}
