/*
 * Buffers touches and shakes from input callbacks and replays them to a view during the game
 * update. touchEvent converts each MotionEvent to logical coordinates, adds up travel distance and
 * sets the pressed, moved, released and cancelled flags. processEvents turns those flags into
 * down, move, cancel and up calls on the one CachedTouchEvent. It remembers which view got the
 * down, so the later phases reach only that view.
 */
package com.calreza.TurdPolisher.android;

import android.hardware.SensorEvent;
import android.view.MotionEvent;

public class InputSystem {
	private static final int SHAKE_THRESHOLD = 800;
	boolean released;
	boolean moved;
	boolean pressed;
	boolean cancelled;
	boolean shake;
	long lastUpdate ;
	IView processingView;
	Vec3 lastAcceleration;
	double lowPassResults;
	boolean histeresisExcited;
	CGPoint location;
	CachedTouchEvent touchEvent;
	
	InputSystem() {
		lastUpdate = 0;
		released = false;
		moved = false;
		pressed = false;
		cancelled = false;
		shake = false;
		location = new CGPoint();
		touchEvent = new CachedTouchEvent();
		touchEvent.location = location;
		processingView = null;
	}

	/**
	 * y is flipped so the origin is bottom-left, as in the renderer's projection. With
	 * screenFactor 0.5 and screenMaxY 480, a touch at pixel (100, 200) becomes (50, 380).
	 */
	public boolean touchEvent(MotionEvent event) {
		CGPoint lastLocation = CGPoint.make(location.x, location.y);
		location.set(event.getX() * GameController.getInstance().gameData.screenFactor, GameController.getInstance().gameData.screenMaxY - event.getY() * GameController.getInstance().gameData.screenFactor);
		float diffX = location.x - lastLocation.x;
		float diffY = location.y - lastLocation.y;
		float distance = (float)Math.sqrt(diffX * diffX + diffY * diffY);
		
		// The distance keeps growing across events and is reset to zero only when a down is
		// dispatched.
		touchEvent.distance += distance;
		switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // Any action begins a new press, but only when no press is still pending. A down
                // and up arriving between two updates therefore still produce both a down and an
                // up.
                if(!pressed && !released && !cancelled) {
                	pressed = true;
                	released = false;
                	moved = false;
                	cancelled = false;
                	processingView = null;
                }
                break;
            }
		switch(event.getAction())
		{
		    case MotionEvent.ACTION_UP:
		       released = true;
		       break;
		    case MotionEvent.ACTION_MOVE:
		       moved = true;
		       break;
		    case MotionEvent.ACTION_CANCEL:
		       cancelled = true;
		       break;
		 }
		
		return true;
	}

	/**
	 * The phases run in the order down, move, cancel, up. A press that ended before this update is
	 * delivered in full within a single call.
	 */
	public void processEvents(IView view) {
		if (pressed && processingView == null) {
			processingView = view;
			touchEvent.setAction(MotionEvent.ACTION_DOWN);
			touchEvent.distance = 0.0f;
			processingView.touchEvent(touchEvent);
		}

		// Clearing moved here merges all the moves since the last update into one call.
		if (pressed && moved && view == processingView) {
			touchEvent.setAction(MotionEvent.ACTION_MOVE);
			processingView.touchEvent(touchEvent);
			moved = false;
		}

		// If the current view is not the one that got the down, the cancel is dropped, but the
		// press state is still reset.
		if (pressed && cancelled) {
			if (view == processingView) {
				touchEvent.setAction(MotionEvent.ACTION_CANCEL);
				processingView.touchEvent(touchEvent);
			}
			processingView = null;
			pressed = false;
			cancelled = false;
		}

		if (pressed && released) {
			if (view == processingView) {
				touchEvent.setAction(MotionEvent.ACTION_UP);
				processingView.touchEvent(touchEvent);
			}
			processingView = null;
			pressed = false;
			released = false;
		}
		// A shake goes to whichever view is passed in, whatever touch is in progress.
		if (shake) {
			view.shake();
			shake = false;
		}
	}

	public void onSensorChanged(SensorEvent event) {
		Vec3 newValues = new Vec3();
		// scale the raw X, Y and Z readings before shake detection
		newValues.x = event.values[0] * 0.1f;
		newValues.y = event.values[1] * 0.1f;
		newValues.z = event.values[2] * 0.1f;
		accelerometer(newValues);
	}

	/**
	 * Uses hysteresis. A shake fires when the change crosses 0.7, and it cannot fire again until a
	 * reading changes by little enough that fewer than two axes exceed 0.2.
	 */
	void accelerometer(Vec3 acceleration) {

		if (lastAcceleration != null)
		{
			if (!histeresisExcited && AccelerationIsShaking(lastAcceleration, acceleration, 0.7))
			{
				histeresisExcited = true;
				shake = true;
			}
			else if (histeresisExcited && !AccelerationIsShaking(lastAcceleration, acceleration, 0.2))
			{
				histeresisExcited = false;
			}
		}

		lastAcceleration = new Vec3(acceleration);
	}

	/**
	 * Shaking means at least two of the three axes changed by more than the threshold. Deltas of
	 * 0.8, 0.9 and 0.1 at 0.7 give true; 0.8, 0.1 and 0.1 give false.
	 */
	static boolean AccelerationIsShaking(Vec3 last, Vec3 current, double threshold) {
		double deltaX = Math.abs(last.x-current.x),
			   deltaY = Math.abs(last.y-current.y),
			   deltaZ = Math.abs(last.z-current.z);

		return (deltaX > threshold && deltaY > threshold) ||
		       (deltaX > threshold && deltaZ > threshold) ||
		       (deltaY > threshold && deltaZ > threshold);
	}
}
