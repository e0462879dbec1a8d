/*
 * Holds state shared across the game: logical screen bounds and scale, the main texture, the
 * numeric font, the draw buffer, sound effects in a SoundPool, background music in a MediaPlayer,
 * and settings kept in SharedPreferences. The constructor reads the settings, creates the pool,
 * loads effects only when sound is on, and builds the font from an asset. loadTextures must then
 * be called with a GL context. Three flags track music: musicLoaded, musicStarted and
 * musicShouldPlay. Together they let pause, resume and setMusicOn restore the playback the user
 * asked for.
 */
package com.calreza.TurdPolisher.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.calreza.TurdPolisher.android.free.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.khronos.opengles.GL10;

public class GameShared {
	public Context context;
	public GL10 openGL;
	public float[] gameFontConfig;
	public Texture2D mainTexture = null;
	/**
	 * These defaults hold until GameController.updateDimensions replaces them from the real
	 * surface size.
	 */
	public float screenFactor = 1.0f;
	public float screenMaxX = 480f;
	public float screenMaxY = 320f;
	/**
	 * Persisted under key "4"; it reads as 59999999 when nothing has been stored yet.
	 */
	public int record;
	
    MediaPlayer audioPlayer ;
    boolean soundLoaded;
    boolean musicStarted;
    /**
     * These constants index both soundRefs and stopRefs, and SOUND_COUNT sizes both arrays.
     */
    static public final int SOUND_BASIC = 0;
    static public final int SOUND_SQUEAK1 = 1;
    static public final int SOUND_SQUEAK2 = 2;
    static public final int SOUND_CHEER = 3;
    static public final int SOUND_SHINY = 4;
    static public final int SOUND_BACK1 = 5;
    static public final int SOUND_BACK2 = 6;
    static public final int SOUND_BACK3 = 7;
    static public final int SOUND_UP1 = 8;
    static public final int SOUND_UP2 = 9;
    static public final int SOUND_UP3 = 10;
    static public final int SOUND_COUNT = 11;
	SoundPool soundPool;
	/**
	 * soundRefs holds SoundPool sample ids from load. stopRefs holds stream ids from play, where 0
	 * means no stream is recorded; loopSound and stopSound depend on this.
	 */
	public int[] soundRefs = new int[SOUND_COUNT];
	public int[] stopRefs = new int[SOUND_COUNT];
    /**
     * A multiplier on music volume, applied only when loadMusic creates the player.
     */
    float volumeLevel = 1.0f;
    boolean isIdleTimerDisabled = false;
	public SimpleNumericBitmapFont font = null;
	public DrawBuffer buffer = new DrawBuffer();
	boolean soundOn;
	boolean musicOn;
	float soundVolume;
	float musicVolume;
	boolean cantStartMusic;
	boolean scoreSoundStarted;
	boolean musicLoaded;
	boolean musicShouldPlay;
	
	public GameShared(Context appcontext) {
		soundOn = true;
		musicOn = true;
		soundVolume = 0.9f;
		musicVolume = 0.6f;
		//TODO store the "settings" string in an NSString
		SharedPreferences prefs = appcontext.getSharedPreferences("com.calreza.TurdPolisher.settings", 0);
		// Preference keys are the strings "0" to "4". saveState writes the same keys, so both
		// places must map each key to the same setting and type.
		soundVolume = prefs.getFloat(String.format("%d", 0), soundVolume);
		musicVolume = prefs.getFloat(String.format("%d", 1), musicVolume);
		soundOn = prefs.getBoolean(String.format("%d", 2), true);
		musicOn = prefs.getBoolean(String.format("%d", 3), true);
		record= prefs.getInt(String.format("%d", 4), 59999999);
		musicStarted = false;
		musicLoaded = false;
		musicShouldPlay = false;
		cantStartMusic = false;

		// Up to 30 effect streams can sound at once, on the music audio stream.
		soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
		context = appcontext;
		
		// When sound is off at startup, loading is deferred until setSoundOn(true).
		if (soundOn == true) {
            loadSounds(context);
        }
		
		// loadFontConfig returns null if the asset cannot be read, and that null is passed to the
		// font as is.
		font = new SimpleNumericBitmapFont(20, CGPoint.make(2048,2048), 1934, 114, loadFontConfig("gamefontconfig.txt"));
		font.characterSpacing = 0.9f;
	}
	
	/**
	 * Joins every line of the asset with a trailing space, so the lines "1 2" and "3" become "1 2
	 * 3 ". On any exception the stack trace is printed and null is returned.
	 */
	private String loadFontConfig(String configFile) {
		String config = null;
		try{
		    InputStreamReader isr = new InputStreamReader(context.getAssets().open(configFile));
		    StringBuffer buf = new StringBuffer(); 
	        BufferedReader br = new BufferedReader(isr); 
	        String line;
	        while ((line = br.readLine()) != null){          
	           buf.append(line+" ");
	        }
	        config = buf.toString();
	        br.close();
	        isr.close();
		   }catch(Exception e){
		       e.printStackTrace() ;
		   }
	    return config;
	}
	
	void setSoundVolume(float volume) {
    	soundVolume = volume;
    }
    
    /**
     * The new volume reaches a live player at once. Otherwise it is used the next time loadMusic
     * creates one.
     */
    void setMusicVolume(float volume) {
    	musicVolume = volume;
    	if(musicLoaded) {
    		audioPlayer.setVolume(musicVolume, musicVolume);
    	}
    }
    
    boolean musicOn() {
    	return musicOn;
    }
    
    boolean soundOn() {
    	return soundOn;
    }
    
    /**
     * Loads the effects the first time sound is switched on, if they were not loaded at
     * construction or an earlier load failed.
     */
    void setSoundOn(boolean value) {
    	if(value == true && soundOn == false && soundLoaded == false) {
    		loadSounds(context);
    	}
    	soundOn = value;
    }
    
    public void update(float interval) {
    }
    
    /**
     * musicShouldPlay records the request even while music is off, so setMusicOn(true) can start
     * playback later.
     */
    void  startMusic() {
        if (musicOn() == true) {
        	if(musicLoaded == false) {
        		loadMusic();
        	}
        	audioPlayer.start();
        	musicStarted = true;
        }
        musicShouldPlay = true;
    }
    
    /**
     * The player is paused rather than stopped, so a later start continues from the same position.
     */
    void stopMusic() {
        if (musicStarted == true && (musicOn() == true) ) {
        	audioPlayer.pause();
            musicStarted = false;
        }
        musicShouldPlay = false;
    }
    
    /**
     * Turning music off calls stopMusic, which clears musicShouldPlay. The flag is saved and
     * restored around that call so that switching music back on resumes it. For example: playing,
     * then off, leaves it paused with the request kept; then on calls startMusic.
     */
    void setMusicOn(boolean val){
		if(musicOn() != val) {
			if(musicOn == true && val == false && musicLoaded == true) {
				boolean rememberShouldPlay = musicShouldPlay;
				stopMusic();
				musicShouldPlay = rememberShouldPlay;
			}
			musicOn = val;
			if(musicShouldPlay == true) {
				startMusic();
			}
		}
	}
    
    /**
     * Releases any existing player and resets its flags, then creates a looping player. With
     * volumeLevel 1.0 and musicVolume 0.6, both channels are set to 0.6.
     */
    void loadMusic() {
        if (audioPlayer != null) {
        	audioPlayer.stop();
        	audioPlayer.release();
        	audioPlayer = null;
        	musicLoaded = false;
        	musicStarted = false;
        }

        audioPlayer = new MediaPlayer();
        if (audioPlayer != null) {
        	audioPlayer.setLooping(true);
        	audioPlayer.setVolume(volumeLevel * musicVolume, volumeLevel * musicVolume);
        	musicLoaded = true;
        }
    }
    
    /**
     * Loads the eleven effects into their slots at priority 1. If any asset fails to open, the
     * remaining slots stay 0 and soundLoaded stays false, so setSoundOn can try again.
     */
    private void loadSounds(Context appcontext) {
        try {
        	AssetFileDescriptor afd = appcontext.getAssets().openFd("audio/basicmatch.ogg");
        	soundRefs[SOUND_BASIC] =  soundPool.load(afd, 1);
        	afd.close();
        	afd = appcontext.getAssets().openFd("audio/squeak1.ogg");  
        	soundRefs[SOUND_SQUEAK1] =  soundPool.load(afd, 1);
        	afd.close();
        	afd = appcontext.getAssets().openFd("audio/squeak3.ogg");  
        	soundRefs[SOUND_SQUEAK2] =  soundPool.load(afd, 1);
        	afd.close();
        	afd = appcontext.getAssets().openFd("audio/cheer.ogg");  
        	soundRefs[SOUND_CHEER] =  soundPool.load(afd, 1);
        	afd.close();
        	afd = appcontext.getAssets().openFd("audio/shiny.ogg");  
        	soundRefs[SOUND_SHINY] =  soundPool.load(afd, 1);
        	afd.close();
        	afd = appcontext.getAssets().openFd("audio/back1.ogg");
        	soundRefs[SOUND_BACK1] =  soundPool.load(afd, 1);
        	afd.close();
        	afd = appcontext.getAssets().openFd("audio/back2.ogg");
        	soundRefs[SOUND_BACK2] =  soundPool.load(afd, 1);
        	afd.close();
        	afd = appcontext.getAssets().openFd("audio/back3.ogg");
        	soundRefs[SOUND_BACK3] =  soundPool.load(afd, 1);
        	afd.close();
        	afd = appcontext.getAssets().openFd("audio/up1.ogg");  
        	soundRefs[SOUND_UP1] =  soundPool.load(afd, 1);
        	afd.close();
        	afd = appcontext.getAssets().openFd("audio/up2.ogg");  
        	soundRefs[SOUND_UP2] =  soundPool.load(afd, 1);
        	afd.close();
        	afd = appcontext.getAssets().openFd("audio/up3.ogg");  
        	soundRefs[SOUND_UP3] =  soundPool.load(afd, 1);
        	afd.close();
        	soundLoaded = true;
        }
        catch (IOException e) { 
        	e.printStackTrace();
        }
    } 
    
    /**
     * Window flags are changed on the UI thread through runOnUiThread, so context must be an
     * Activity or the cast throws. The field is updated right away, before the runnable runs.
     */
    public void idleTimerDisabled(boolean val){
	   if(val == true) {
		   ((Activity) context).runOnUiThread(new Runnable(){
		        public void run() {
		        	((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		        	Log.d("DT", "IdleTimerOff");
		        }});
		}
		else {
			((Activity) context).runOnUiThread(new Runnable(){
		        public void run() {
		        	((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		        	Log.d("DT", "IdleTimerOn"); 
		        }});
			
		}
			
	   isIdleTimerDisabled = val;
    }
    
	/**
	 * Writes the settings under the keys the constructor reads. commit saves them synchronously.
	 */
	public void saveState() {
		SharedPreferences prefs = context.getSharedPreferences("com.calreza.TurdPolisher.settings", 0);
		SharedPreferences.Editor mPrefsEditor = prefs.edit();

		mPrefsEditor.putFloat(String.format("%d", 0), soundVolume);
		mPrefsEditor.putFloat(String.format("%d", 1), musicVolume);
		mPrefsEditor.putBoolean(String.format("%d", 2), soundOn);
		mPrefsEditor.putBoolean(String.format("%d", 3), musicOn);
		mPrefsEditor.putInt(String.format("%d", 4), record);
		mPrefsEditor.commit();
	}
	
	public void pause() {
		if (audioPlayer != null) {
			audioPlayer.pause();
		}
	}
	
	/**
	 * Music restarts only if it had been started, so music the user stopped stays stopped after
	 * resume.
	 */
	public void resume() {
		if (audioPlayer != null && musicStarted) {
			audioPlayer.start();
		}
	}
	
	/**
	 * Starts an endless loop (loop count -1) only when no stream is recorded, so repeated calls do
	 * not stack copies. The stream id is kept for stopSound.
	 */
	public void loopSound(int sound) {
    	if(stopRefs[sound] == 0) {
    		try {
    			if (soundOn() == true) {
    				stopRefs[sound] = soundPool.play(soundRefs[sound], soundVolume, soundVolume, 1, -1, 1.0f);
    			}
    		}
    		catch (Exception e)
    	    {
    	        e.printStackTrace();
    	    }
    	}
	}
	
	/**
	 * Clears the recorded stream only after stop succeeds, so a later loopSound can start the
	 * sound again.
	 */
	public void stopSound(int sound) {
		if(stopRefs[sound] != 0) {
			try {
				soundPool.stop(stopRefs[sound]);
				stopRefs[sound] = 0;
	    	}
	    	catch (Exception e)
	        {
	            e.printStackTrace();
	        }
		}
	}
	
	/**
	 * Plays once (loop count 0) and records the stream id. Until stopSound clears it, loopSound
	 * for the same sound does nothing.
	 */
	public void playSound(int sound) {
		if (soundOn() == true) {
			stopRefs[sound] = soundPool.play(soundRefs[sound], soundVolume, soundVolume, 1, 0, 1.0f);
        }    	
	}

	/**
	 * Chooses the double-resolution texture when the display is wider than 320 pixels. On later
	 * calls, such as each onSurfaceCreated, it copies the new texture name into the existing
	 * object, so code holding mainTexture draws the new texture.
	 */
	public void loadTextures(GL10 gl) {
		openGL = gl;
		// calculate screen size and choose texture for platform with highest gfx number
		WindowManager w = 
		    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		int width = d.getWidth();
		Texture2D texture;
		if(width > 320) {
			texture = new Texture2D(R.drawable.main_texture2x, gl, context, false);
		}
		else {
			texture = new Texture2D(R.drawable.main_texture, gl, context, false);
		}
		if(mainTexture != null) {
			mainTexture.name = texture.name;
		}
		else {
			mainTexture = texture;
		}
	}

	public void render(GL10 gl) {
	}
}
