/*
 * Runs the game from GLSurfaceView's render thread. The constructor sets up the controller
 * singleton with its shared data. onSurfaceCreated sets GL state and loads textures.
 * onSurfaceChanged builds an orthographic projection over the logical screen. onDrawFrame paces
 * each frame, then updates and renders it.
 */
package com.calreza.TurdPolisher.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	/**
	 * The static timer is shared by all instances and keeps its value across surface recreation.
	 */
	static long m_gameTimer = 0;
	static int m_timerLoopMS = 32;
	GameController controller = null;
	
	public OpenGLRenderer(Context context) {
		controller = GameController.getInstance();
		controller.gameData = new GameShared(context);
		controller.init();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long currentTime = SystemClock.uptimeMillis();
		// On the first frame, one full loop is treated as already elapsed, so the first update
		// gets 0.032 s.
		if (m_gameTimer == 0) {
			m_gameTimer = currentTime - m_timerLoopMS;
		}
		// Sleeps until at least 32 ms have passed since the last frame, which holds the loop to
		// about 31 updates a second.
		while (m_gameTimer > currentTime - m_timerLoopMS) { // not enough elapsed
			SystemClock.sleep(1);
			currentTime = SystemClock.uptimeMillis();
		}
		// Caps the step at 50 ms, so a 200 ms stall advances the game by only 0.05 s.
		if (currentTime - m_gameTimer > 50) {
			m_gameTimer = currentTime - 50;
		}
		
		controller.update((currentTime-m_gameTimer)*0.001f);
		m_gameTimer = currentTime;
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		controller.render(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Must come before glOrthof, because it sets the screenMaxX and screenMaxY the projection
		// uses.
		controller.updateDimensions(width, height);
		gl.glOrthof(0, controller.gameData.screenMaxX, 0, controller.gameData.screenMaxY, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Enable blending
		gl.glEnable(GL10.GL_BLEND);
		// This blend mode expects colours premultiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glColor4f(1, 1, 1, 1);
		controller.gameData.loadTextures(gl);
	}

}
