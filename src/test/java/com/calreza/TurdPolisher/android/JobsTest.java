/*
 * Plays the game end to end through Play: a TurdPolisher activity under Robolectric, a stub GL
 * that records calls, a 480x800 surface and touches in surface pixels. Tests set fields on
 * TestView and GameShared, drive frames, touches, keys or sensor readings, and check score,
 * sounds, saved settings, draw counts or screen mapping.
 */
package com.calreza.TurdPolisher.android;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;

import android.content.ContextWrapper;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.calreza.TurdPolisher.android.free.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** What the game does, each part played through the real activity on a 480x800 surface. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	Play play;
	TestView view;
	GameShared data;

	@Before
	public void start() {
		// GameController is a singleton that outlives each test, so a fresh InputSystem drops the
		// pressed, shake and hysteresis state an earlier test left behind.
		GameController.getInstance().input = new InputSystem();
		play = new Play(480, 800);
		view = Play.view();
		data = Play.data();
	}

	/** The first frame binds the atlas and draws the scene quads and the polish prompt. */
	@Test
	public void startDrawsSceneWithPrompt() {
		play.gl.calls.clear();
		play.frame();
		assertEquals(1, data.mainTexture.name);
		assertTrue(play.gl.calls.stream().anyMatch(c -> c.name().equals("glBindTexture")
			&& c.args()[0].equals(GL10.GL_TEXTURE_2D) && c.args()[1].equals(1)));
		// 36 indices are six scene quads and 6 the prompt's one quad; after the press only the
		// scene's 36 remain.
		assertEquals(List.of(36, 6), play.drawCounts());
		assertFalse(view.started);
		assertEquals(77, data.font.widths[0], 0);
		assertEquals(0.7548828125f, data.font.textureLefts[23], 0);
		play.touch(ACTION_DOWN, 240, 400);
		play.gl.calls.clear();
		play.frame();
		assertEquals(List.of(36), play.drawCounts());
	}

	/** Rubbing inside the poo adds the distance rubbed; outside adds nothing. */
	@Test
	public void rubAddsDistanceInsidePooOnly() {
		// Each move crosses 240 pixels, 160 game units at the 2/3 factor, so three moves rub 480.
		rub(3);
		assertEquals(480, view.score, 5);
		assertEquals(2, view.face);
		assertTrue(view.started && view.elapsedTime > 0);
		int score = view.score;
		// Outside the poo the score may fall by up to 2 but never rise.
		play.touch(ACTION_MOVE, 120, 100);
		assertTrue(view.score <= score && view.score >= score - 2);
		assertNotEquals(2, view.face);
	}

	/** 10%/s drain under 9000, 900/s above, and a level-down sound on crossing a step. */
	@Test
	public void scoreDrainsAndLevelDownSounds() {
		view.started = true;
		view.score = 5000;
		play.frame();
		// A 16-point drop from 5000 at 10% per second and a 28-point drop from 20010 at 900 per
		// second both fit a frame of about 0.03 s.
		assertEquals(4984, view.score, 1);
		// played is a live list taken before the frame, so its size counts this frame's sounds.
		List<Playback> played = played();
		view.score = 20010;
		view.switchTimer = 1;
		play.frame();
		assertEquals(19982, view.score, 1);
		assertEquals(1, played.size());
		assertEquals(1, data.stopRefs[5] + data.stopRefs[6] + data.stopRefs[7]);
	}

	/** Past 40000 the round ends with cheer, shiny sound, times and the saved record. */
	@Test
	public void finishPlaysSoundsShowsTimesAndSavesRecord() {
		finish();
		assertEquals(40000, view.score);
		assertNotEquals(0, data.stopRefs[3]);
		assertEquals(0, data.stopRefs[4]);
		// stopRefs[4] is set only once graceTime starts, later than stopRefs[3], so frames run
		// until then.
		while (view.graceTime == 0)
			play.frame();
		assertNotEquals(0, data.stopRefs[4]);
		assertTrue(view.finalTimeString, view.finalTimeString.matches("\\d+:\\d\\d\\.\\d{3}"));
		assertTrue(view.brokeRecord);
		assertEquals("=" + view.finalTimeString, view.recordTimeString);
		// The record is kept as whole milliseconds and is read straight back from the preferences
		// file under key "4".
		assertEquals((int) (view.elapsedTime * 1000), data.record);
		assertEquals(data.record, play.activity.getSharedPreferences("com.calreza.TurdPolisher.settings", 0).getInt("4", 0));
	}

	/** A tap within 1 s of grace is ignored; a later tap starts a new round. */
	@Test
	public void tapAfterGraceRestarts() {
		// A 1 ms record cannot be beaten, and it formats as 0:00.001.
		data.record = 1;
		finish();
		assertFalse(view.brokeRecord);
		assertEquals("=0:00.001", view.recordTimeString);
		while (view.graceTime == 0)
			play.frame();
		tap();
		assertTrue(view.finished);
		// The first tap falls within the first second of grace and leaves the round finished.
		while (view.graceTime <= 1)
			play.frame();
		tap();
		assertFalse(view.finished);
		assertEquals(0, view.score);
	}

	/** Record, sound and music settings are saved and read by the next activity. */
	@Test
	public void settingsKeptAcrossStarts() {
		// With nothing saved, record is 59999999 and sound and music are on.
		assertEquals(59999999, data.record);
		assertTrue(data.soundOn() && data.musicOn());
		data.record = 9567;
		data.setSoundOn(false);
		data.setMusicOn(false);
		// Pausing the controller is enough for the next Play to read the changed values.
		play.controller.pause();
		new Play(480, 800);
		GameShared next = Play.data();
		assertNotSame(data, next);
		assertEquals(9567, next.record);
		assertFalse(next.soundOn() || next.musicOn());
	}

	/** No updates while paused; the music player pauses and restarts with the activity unless stopped. */
	@Test
	public void pauseStopsUpdatesAndMusic() throws Exception {
		data.loadMusic();
		// Robolectric's media player needs media info for the "music" data source before it can be
		// set and prepared.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("music"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		data.audioPlayer.setDataSource("music");
		data.audioPlayer.prepare();
		data.startMusic();
		view.started = true;
		view.score = 5000;
		play.controller.pause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, Shadows.shadowOf(data.audioPlayer).getState());
		float time = view.elapsedTime;
		play.frame();
		play.frame();
		assertEquals(5000, view.score);
		assertEquals(time, view.elapsedTime, 0);
		play.controller.resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(data.audioPlayer).getState());
		play.frame();
		assertTrue(view.score < 5000 && view.elapsedTime > time);
		data.stopMusic();
		play.controller.pause();
		play.controller.resume();
		assertEquals(ShadowMediaPlayer.State.PAUSED, Shadows.shadowOf(data.audioPlayer).getState());
	}

	/** The view handles neither key, so menu is unhandled and back leaves the activity. */
	@Test
	public void backLeavesMenuDoesNot() {
		assertFalse(key(KeyEvent.KEYCODE_MENU));
		assertFalse(play.activity.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(play.activity.isFinishing());
	}

	/** Only the first reading past 0.7 on two axes shakes; it re-arms below 0.2. */
	@Test
	public void shakeHysteresis() {
		InputSystem input = GameController.getInstance().input;
		accelerate(0, 0);
		accelerate(10, 10);
		// Jumps of 10 on x and y set both shake and the hysteresis flag; a frame consumes shake.
		assertTrue(input.shake && input.histeresisExcited);
		play.frame();
		assertFalse(input.shake);
		// A further jump of 10 while excited does not shake; a change of 1 re-arms, and the next
		// jump of 10 shakes again.
		accelerate(20, 20);
		assertFalse(input.shake);
		accelerate(21, 21);
		assertFalse(input.histeresisExcited);
		accelerate(31, 31);
		assertTrue(input.shake);
	}

	/** 320-wide game space, layout from the height, touch mapping, texture by width. */
	@Test
	public void screenSizes() {
		// 480 pixels wide map to 320, so the factor is 2/3 and 800 pixels tall become 533.
		assertEquals(320, data.screenMaxX, 0);
		assertEquals(533, data.screenMaxY, 0);
		assertEquals(2 / 3f, data.screenFactor, 1e-6);
		// The poo sits 26.5 higher than at 480, half of the 53 extra units of height.
		assertEquals(126.5f, view.pooRect.origin.y, 1e-3);
		play.touch(ACTION_DOWN, 90, 300);
		play.touch(ACTION_UP, 90, 300);
		CGPoint at = GameController.getInstance().input.location;
		// x is 90 × 2/3 = 60 and y is flipped: 533 − 300 × 2/3 = 333.
		assertEquals(60, at.x, 1e-3);
		assertEquals(333, at.y, 1e-3);
		play.activity.renderer.onSurfaceChanged(play.gl.gl, 320, 480);
		assertEquals(480, data.screenMaxY, 0);
		assertEquals(1, data.screenFactor, 0);
		assertEquals(100, view.pooRect.origin.y, 0);

		List<Integer> decoded = new ArrayList<>();
		Resources base = play.activity.getResources();
		// Decoding a drawable resource goes through openRawResource, so this Resources records
		// each texture id that loadTextures decodes.
		Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id, TypedValue value) {
				decoded.add(id);
				return super.openRawResource(id, value);
			}
		};
		// The swapped context hands the recording Resources to the texture loading.
		data.context = new ContextWrapper(play.activity) {
			@Override
			public Resources getResources() {
				return res;
			}
		};
		data.loadTextures(play.gl.gl);
		// After switching to a 480dp-wide configuration the 2x texture is decoded instead.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		data.loadTextures(play.gl.gl);
		assertEquals(List.of(R.drawable.main_texture, R.drawable.main_texture2x), decoded);
	}

	/** The sounds load and play through the SoundPool, switch off and on; keep-screen-on. */
	@Test
	public void soundsAndKeepScreenOn() {
		assertTrue(data.soundLoaded);
		List<Playback> played = played();
		// playSound plays once (loop 0) and keeps its stream in stopRefs.
		data.playSound(3);
		assertEquals(0, played.get(0).loop);
		assertNotEquals(0, data.stopRefs[3]);
		data.loopSound(0);
		data.loopSound(0);
		// A second loopSound on a looping sound plays nothing new; loop -1 repeats until stopped.
		assertEquals(2, played.size());
		assertEquals(-1, played.get(1).loop);
		data.stopSound(0);
		assertEquals(0, data.stopRefs[0]);
		data.setSoundOn(false);
		data.playSound(1);
		assertEquals(2, played.size());

		data.saveState();
		WindowManager.LayoutParams window = new Play(480, 800).activity.getWindow().getAttributes();
		GameShared quiet = Play.data();
		// Sound off is saved, so the next activity skips loading sounds until sound is switched
		// on.
		assertFalse(quiet.soundLoaded);
		quiet.setSoundOn(true);
		assertTrue(quiet.soundLoaded);
		quiet.soundRefs[0] = 99;
		quiet.setSoundOn(false);
		quiet.setSoundOn(true);
		// Switching off and on again keeps the loaded refs rather than reloading.
		assertEquals(99, quiet.soundRefs[0]);

		quiet.idleTimerDisabled(true);
		assertNotEquals(0, window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		quiet.idleTimerDisabled(false);
		assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** A BetterUI touched, updated and rendered draws its visible elements. */
	@Test
	public void betterUiDrawsVisibleElements() {
		BetterUI ui = new BetterUI(CGPoint.make(2048, 2048), data.mainTexture.name, 2, 4, false);
		ui.setupStaticElementWithIndex(0, 0, 0, 320, 480, 22, 2, 600, 1024, true);
		// Element 1 is hidden, so the render draws three quads, 18 indices.
		ui.setupStaticElementWithIndex(1, 10, 10, 50, 50, 0, 0, 50, 50, false);
		ui.setupActiveElementWithIndex(2, 20, 100, 100, 40, 0, 0, 100, 40, true, CGPoint.zero(), CGPoint.make(2, 2),
			CGPoint.zero(), false, BetterUI.UIControl_Button, CGPoint.zero());
		ui.setupActiveElementWithIndex(3, 20, 200, 100, 40, 0, 0, 100, 40, true, CGPoint.zero(), CGPoint.zero(),
			CGPoint.zero(), false, BetterUI.UIControl_Toggle, CGPoint.make(100, 0));
		ui.updateElementArray();
		CGPoint on = CGPoint.make(50, 220);
		// (50, 220) is inside the toggle at 20..120, 200..240; releasing there turns it on.
		assertEquals(3, ui.startTouchAt(on));
		ui.updateTouch(on);
		assertEquals(3, ui.endTouchAt(on));
		assertEquals(1, ui.getValueForElement(3), 0);
		ui.update(0.3f);
		play.gl.calls.clear();
		ui.render(play.gl.gl);
		assertEquals(List.of(18), play.drawCounts());
	}

	void rub(int moves) {
		play.touch(ACTION_DOWN, 120, 400);
		for (int i = 0; i < moves; i++)
			play.touch(ACTION_MOVE, i % 2 == 0 ? 360 : 120, 400);
	}

	void finish() {
		view.score = 39990;
		rub(1);
		play.touch(ACTION_UP, 360, 400);
		assertTrue(view.finished);
	}

	void tap() {
		play.touch(ACTION_DOWN, 240, 400);
		play.touch(ACTION_UP, 240, 400);
	}

	boolean key(int code) {
		boolean down = play.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		// Down and up both go through the activity; a key counts as handled if either was.
		return play.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code)) || down;
	}

	void accelerate(float x, float y) {
		play.activity.onSensorChanged(SensorEventBuilder.newBuilder()
			.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, 0 }).build());
	}

	List<Playback> played() {
		// Reads the shadow SoundPool's private playedSounds list, which later plays keep adding
		// to.
		return ReflectionHelpers.getField(Shadows.shadowOf(data.soundPool), "playedSounds");
	}

}
