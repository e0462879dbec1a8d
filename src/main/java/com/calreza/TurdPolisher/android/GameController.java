/*
 * A singleton that joins the current view, the input system and the shared game data. Touches are
 * buffered in the input system by touchEvent and handed to the view at the start of the next
 * update, before the view and gameData advance. gameData must be assigned before pause, resume,
 * update, render or updateDimensions run. init must run before any call that reaches the view.
 */
package com.calreza.TurdPolisher.android;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class GameController {
	private IView		currentView;
	private TestView	testView;
	InputSystem	input = new InputSystem();
	boolean 	running = true;
	GameShared		gameData = null;
	
	/**
     * Static singleton instance of GameController
     */
    private static GameController instance = null;
 
    /**
     * Protected constructor for singleton
     */
    protected GameController() {}
 
    /**
     * Static Singleton factory method
     *
     * @return the shared GameController instance
     */
    public static GameController getInstance() {
        if (instance == null) {
            instance = new GameController();
        }
 
        return instance;
    }
    
    public void init(){
    	testView = new TestView();
    	currentView = testView;
    }
    
    /**
     * The running flag makes repeated pause or resume calls harmless, and update does nothing
     * while running is false.
     */
    public void pause(){
    	if(running == true) {
    		gameData.pause();
        	running = false;
    	}
    }
    
    /**
     * Maps the surface to a logical space 320 units wide. A 640x960 surface gives screenFactorX 2,
     * screenMaxY 480 and screenFactor 0.5, which is the multiplier InputSystem uses to turn pixels
     * into logical units.
     */
    public void updateDimensions(float width, float height) {
		float screenFactorX = width / 320.0f;
		
		float maxX = 320.0f;
		float maxY = (int)(height / screenFactorX);
		gameData.screenFactor = 1.0f / screenFactorX;
		gameData.screenMaxX = maxX;
		gameData.screenMaxY = maxY;
		
		if (currentView != null) {
			currentView.updateDimensions();
		}
	}
    
    public void resume(){
    	if(running == false) {
    		gameData.resume();
        	running = true;
    	}
    }
    
    public boolean goBack(){
    	return currentView.goBack();
    }
    
    public boolean getMenu(){
    	return currentView.getMenu();
    }
    
    /**
     * Input is dispatched first so the view reacts to this frame's touches inside its own update.
     */
    public void update(float interval){
    	if (running == true && currentView != null) {
            //TODO mutex this, lol
            input.processEvents(currentView);
            currentView.update(interval);
            gameData.update(interval);
        }
    }
    
    public void render(GL10 gl){
    	currentView.render(gl);
    	gameData.render(gl);
    }
    
    public boolean touchEvent(MotionEvent event) {
    	boolean retval = input.touchEvent(event);
    	if(event.getAction() == MotionEvent.ACTION_MOVE) {
    		try {
        		//Briefly pause the input thread after a move event
				Thread.sleep(8);
			} catch (InterruptedException e) {
			}
    	}
    	return retval;
    }

	/**
	 * Saves the test view's state, then has gameData write the settings to preferences.
	 */
	public void saveState() {
		testView.saveState();
		gameData.saveState();
	}
}
