/*
 * Connects the Android activity to the GameController singleton: the GL view is drawn by
 * OpenGLRenderer and sends touches to the controller, the accelerometer feeds the controller's
 * input only between onResume and onPause, and back and menu keys go to the controller before
 * default handling. Pausing also saves the game's state.
 */
package com.calreza.TurdPolisher.android;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The game's one activity: a GL view drawn by OpenGLRenderer, with touches, the accelerometer,
 * keys and the life cycle handed to GameController.
 */
public class TurdPolisher extends Activity implements SensorEventListener {
	GLSurfaceView view;
	OpenGLRenderer renderer;
	SensorManager sensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The anonymous subclass routes each touch to the controller, whose result tells Android
		// whether the event was consumed.
		view = new GLSurfaceView(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return GameController.getInstance().touchEvent(event);
			}
		};
		renderer = new OpenGLRenderer(this);
		view.setRenderer(renderer);
		setContentView(view);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
		// Unregistering stops sensor events while paused; onResume registers the accelerometer
		// again at game rate.
		sensorManager.unregisterListener(this);
		GameController.getInstance().pause();
		GameController.getInstance().saveState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		GameController.getInstance().resume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key the controller reports as handled is consumed; otherwise the default runs, which
		// for back finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && GameController.getInstance().goBack())
			return true;
		if (keyCode == KeyEvent.KEYCODE_MENU && GameController.getInstance().getMenu())
			return true;
		return super.onKeyDown(keyCode, event);
	}

	public void onSensorChanged(SensorEvent event) {
		GameController.getInstance().input.onSensorChanged(event);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Called by TestView when a round ends; saving at once keeps a new record.
	 */
	public void turdPolished() {
		GameController.getInstance().saveState();
	}
}
