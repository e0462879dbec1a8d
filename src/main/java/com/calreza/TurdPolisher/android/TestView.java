/*
 * A rubbing game screen: dragging a finger over a central rectangle adds the drag distance to a
 * score, and the score drains over time, until it passes 40000 and the round ends with a recorded
 * time and a finish animation. touchEvent sends touches to touchedAt and touchMovedTo and turns
 * drag distance into score. update advances the clock, blink and face timers, the drain and the
 * finish sequence. render reads the same fields to draw the background, progress bar, stage and
 * face sprites, timer text and finish overlay. The first touch-down starts the clock, and after a
 * finish only a touch once graceTime exceeds 1 resets the round.
 */
package com.calreza.TurdPolisher.android;

import javax.microedition.khronos.opengles.GL10;

import android.view.MotionEvent;

public class TestView implements IView{
	
	/**
	 * Wraps back to 0 once it passes one second.
	 */
	float timer = 0.0f;
	SpriteInfo chocolateRainbow = new SpriteInfo();
	FullScreenQuad bg;
	
	/**
	 * Rubbing progress. Each 10000 points selects the next stage sprite column, and the value is
	 * clamped to 40000 at the finish.
	 */
	int score = 0;
	
	boolean finished = false;
	
	/**
	 * Grows from 0 to 1 after the finish. Its square drives the rainbow sweep.
	 */
	float finishedTimer = 0.0f;
	/**
	 * Counts only after finishedTimer reaches 1. Below 0.25 the result bubble fades and scales in,
	 * and above 1 a tap restarts the round.
	 */
	float graceTime = 0.0f;
	
	/**
	 * Whole seconds last formatted, so timeString is rebuilt at most once per second.
	 */
	int stringTime = 0;
	float soundTimer = 0.0f;
	float switchTimer = 0.0f;
	
	float blinkTime = 0.0f;
	float blinkTimer = 0.0f;
	/**
	 * Column in the face strip at atlas y 1600, each 400 wide. It is 0 when idle, 2 while rubbing
	 * inside pooRect and 3 during a blink, and it alternates between 4 and 1 after the finish.
	 */
	int face = 0;
	float faceToggleTimer = 0.0f;
	
	String timeString = "0:00";
	String finalTimeString = "0:00.000";
	String recordTimeString = "0:00.000";
	
	
	float elapsedTime = 0.0f;
	
	boolean started = false;
	boolean brokeRecord = false;
	
	CGPoint lastLocation = new CGPoint();
	
	CGPoint timePosition = CGPoint.make(160,430);
	CGPoint finalTimePosition = CGPoint.make(160,320);
	CGPoint recordTimePosition = CGPoint.make(160,280);
	/**
	 * Touch area for rubbing and the region for finish sparkles. Its y is recomputed in
	 * updateDimensions.
	 */
	CGRect pooRect = CGRect.make(40, 200,240,240);
	CGRect progressRect = CGRect.make(160, 200,280,30);
	CGPoint pooPosition = CGPoint.make(160, 240);
	CGPoint facePosition = CGPoint.make(160, 200);
	CGPoint polishPosition = CGPoint.make(160, 380);
	CGPoint finishBubblePosition = CGPoint.make(160, 350);
	
	SpriteInfo progressBar = new SpriteInfo();
	SpriteInfo polishText = new SpriteInfo();
	
	SpriteInfo finishedText = new SpriteInfo();
	SpriteInfo progressBack = new SpriteInfo();
	SpriteInfo progressBorder = new SpriteInfo();
	SpriteInfo newRecord = new SpriteInfo();
	
	
	/**
	 * Native startup runs before the background quad is built. The background takes its texture
	 * region from one of two places, picking the one shifted 1200 px right half the time. The
	 * sprite rectangles are atlas x, y, width and height, and they are set before setupView.
	 */
	public TestView() {
		startup();
		
		CGRect textureRect = CGRect.make(22, 2, 600, 1024);
		
		if (Math.random() > .5){
			textureRect.origin.x += 1200;
		}
		bg = new FullScreenQuad(GameController.getInstance().gameData.mainTexture,textureRect);
		
		chocolateRainbow.dimensions.set(5,3,10,316);
		progressBar.dimensions.set(626,2,560,60);
		progressBorder.dimensions.set(626,62,560,60);
		progressBack.dimensions.set(626,122,560,60);
		
		polishText.dimensions.set(626,660,560,310);
		finishedText.dimensions.set(626,200,560,440);
		newRecord.dimensions.set(0,1847,530,80);
		setupView();
		started = false;
	}
	@Override
	public void resetView() {

	}

	@Override
	public void update(float interval) {
		frameUpdate(interval);
	
		timer += interval;
		if (timer > 1)
			timer = 0;
		
		
		soundTimer += interval;
		switchTimer += interval;
		
		// When the countdown expires, a 0.1 s blink starts and the next one is scheduled 0.5 to
		// 6.5 s later. The blink only replaces the idle face 0, so rubbing and finish faces are
		// kept, and face returns to 0 when the blink ends.
		blinkTimer -= interval;
		if (blinkTimer <= 0){
			blinkTime = .1f;
			blinkTimer = .5f + (float)Math.random()*6;
		}
		
		if (blinkTime > 0){
			if (face == 0)
				face = 3;
			blinkTime -= interval;
		}
		else if (face == 3){
			face = 0;
		}
		
		
		// After the finish, face 4 is set and then swaps with 1 every 0.2 s.
		faceToggleTimer -= interval;
		
		if (face == 4 && faceToggleTimer < 0){
			face = 1;
			faceToggleTimer = .2f;
		}
		else if (face == 1 && faceToggleTimer < 0){
			face = 4;
			faceToggleTimer = .2f;
		}
		
		
		
		if (!finished)
		{
			
			if (started){
				elapsedTime += interval;
				// Formats m:ss. For example, 75.4 s gives "1:15".
				if (stringTime != (int)elapsedTime){
					stringTime = (int)elapsedTime;
					timeString = String.format("%d:%02d",stringTime/60,stringTime%60);
					
				}
				
				// The finish. Elapsed time is converted to milliseconds, so 75.432 s gives 75432
				// and "1:15.432". A lower time replaces the stored record.
				if (score > 40000){
					score = 40000;
					GameController.getInstance().gameData.playSound(GameShared.SOUND_CHEER);
					finished = true;
					
					int finalTime = (int)(elapsedTime*1000);
					finalTimeString =  String.format("%d:%02d.%03d", stringTime/60,stringTime%60,finalTime%1000);
					if (finalTime < GameController.getInstance().gameData.record){
						GameController.getInstance().gameData.record = finalTime;
						brokeRecord = true;
					}
					else
						brokeRecord = false;
					
					face = 4;
					
					((TurdPolisher)GameController.getInstance().gameData.context).turdPolished();
					
					// Formats the stored millisecond record as m:ss.mmm with a leading '='. For
					// example, 75432 gives "=1:15.432".
					recordTimeString =  String.format("=%d:%02d.%03d", GameController.getInstance().gameData.record/(60*1000),(GameController.getInstance().gameData.record/(1000))%60,GameController.getInstance().gameData.record%1000);
				}
				else
				{
					// The drain is 10% of the score per second, but above 9000 it is a flat 900
					// per second. The two match at 9000. At score 5000 and interval 0.02 the drag
					// is 10.
					float drag = score * .1f * interval;
					
					if (score > 9000){
						drag = interval * 900;
					}
					
					// Compares the stage before and after the drain, and plays a falling sound at
					// most every 0.5 s when the stage drops.
					int poo = score/10000;
					score -= (int)drag;
					if (score < 0)
						score =0;
					
					int currentPoo = score/10000;
					if (poo != currentPoo){
						if (switchTimer > .5f){
							GameController.getInstance().gameData.playSound(GameShared.SOUND_BACK1 + (int)(Math.random() * 3));
							switchTimer = 0.0f;
						}
					}
					
				}
				
			}
			
		 	
		}
		else
		{//finished
		
			finishedTimer += interval;
			// finishedTimer stops at 1. graceTime starts counting only after that, so the shiny
			// sound plays on the first frame it is still 0.
			if (finishedTimer > 1){
				finishedTimer = 1;
				if (graceTime == 0)
					GameController.getInstance().gameData.playSound(GameShared.SOUND_SHINY);
				
				graceTime += interval;
				
				
			}
			
		
			// On about 5% of frames, sparkles at a random point inside the middle 60% of pooRect.
			if (Math.random() < .05f){
				sparkle((float)(pooRect.origin.x + pooRect.size.width*.2f + Math.random()*pooRect.size.width*.6f),(float)(pooRect.origin.y + pooRect.size.height*.2f + Math.random()*pooRect.size.height*.6f));
			}
		}
		
	}

	/**
	 * Native hooks that share native-side state with setupView and startup. emit and sparkle spawn
	 * effects at screen points.
	 */
	private native void frameUpdate(float interval);
	private native void frameRender();
	private native void setupView();
	private native void sparkle(float x, float y);
	private native void startup();
	
	static {
		// Loads the native library when the class is initialized, before any native method can
		// run.
		System.loadLibrary("ndksetup");
	}
	
	
	

	@Override
	public void render(GL10 gl) {
		bg.render(gl);
		
		GameController.getInstance().gameData.buffer.drawCroppedPartAtPoint(progressRect.origin, progressRect.size, progressBack, CGPoint.make(1,1), 1.0f);
		
		// Horizontal scale 0.000025 × score, so 40000 fills the bar and 20000 fills half.
		GameController.getInstance().gameData.buffer.drawCroppedPartAtPoint(progressRect.origin, progressRect.size, progressBar, CGPoint.make(.000025f*score,1), 1.0f);
		GameController.getInstance().gameData.buffer.drawCroppedPartAtPoint(progressRect.origin, progressRect.size, progressBorder, CGPoint.make(1,1), 1.0f);
		
		// The stage sprite column is poo × 400 at atlas y 1100. At the clamped 40000 the stage is
		// 4.
		int poo = score/10000;
		GameController.getInstance().gameData.buffer.drawPartAtPoint(pooPosition, poo*400,1100, 400, 400, .6f);
		
		GameController.getInstance().gameData.buffer.drawPartAtPoint(facePosition, face*400,1600, 400, 160, .6f);
		GameController.getInstance().gameData.buffer.flushDrawBuffer(gl);
		
		if (started){
			GameController.getInstance().gameData.font.alignment = SimpleNumericBitmapFont.kSNBFAlignCenter;
			GameController.getInstance().gameData.font.fontScale = .66f;
			GameController.getInstance().gameData.font.drawString(gl, timeString, timePosition);
		}
		else
		{
			GameController.getInstance().gameData.buffer.drawPartAtPoint(polishPosition, polishText.dimensions.origin.x, polishText.dimensions.origin.y, polishText.dimensions.size.width, polishText.dimensions.size.height, .55f);
			GameController.getInstance().gameData.buffer.flushDrawBuffer(gl);
		}
		
		
		// Native drawing comes after the sprites and text and before the finish overlay, so it
		// layers between them.
		frameRender();
		
		if (finished){
			
			
			// Squaring eases the rainbow in. At finishedTimer 0.5 it is drawn at 0.25.
			float rainbowTimer = finishedTimer * finishedTimer;
			
			GameController.getInstance().gameData.buffer.drawDonutSegment(CGPoint.make(160,GameController.getInstance().gameData.screenMaxY*.5f - 70), chocolateRainbow, 50,320,3.14,0,rainbowTimer);
			GameController.getInstance().gameData.buffer.flushDrawBuffer(gl);
			
			
			if (finishedTimer >= 1.0){
				
				
				// graceTimer = (4 × graceTime)², rising from 0 to 1 over 0.25 s. The overlay is
				// scaled about the point (160, screen middle) and slid from 150 below its final
				// position. The buffer vertex colours are faded too, so the batched sprites dim
				// along with the GL colour.
				if (graceTime < .25f){
					float graceTimer = graceTime * 4;
					graceTimer *= graceTimer;
					gl.glColor4f(graceTimer, graceTimer, graceTimer, graceTimer);
					gl.glPushMatrix();
					gl.glTranslatef(160, GameController.getInstance().gameData.screenMaxY*.5f, 0);
					gl.glScalef(graceTimer, graceTimer, 1);
					gl.glTranslatef(-160, -GameController.getInstance().gameData.screenMaxY*.5f, 0);
					gl.glTranslatef(0, (-150) * (1 - graceTimer), 0);
					
					GameController.getInstance().gameData.buffer.color0 = (byte)(255 * graceTimer);
					GameController.getInstance().gameData.buffer.color1 = (byte)(255 * graceTimer);
					GameController.getInstance().gameData.buffer.color2 = (byte)(255 * graceTimer);
					GameController.getInstance().gameData.buffer.color3 = (byte)(255 * graceTimer);
					
					
				}
				// The result bubble, the final time, and either the record time or the new-record
				// sprite are drawn inside the transformed state.
				GameController.getInstance().gameData.buffer.drawPartAtPoint(finishBubblePosition, finishedText.dimensions.origin.x, finishedText.dimensions.origin.y, finishedText.dimensions.size.width, finishedText.dimensions.size.height, .575f);
				GameController.getInstance().gameData.buffer.flushDrawBuffer(gl);
				
				GameController.getInstance().gameData.font.alignment = SimpleNumericBitmapFont.kSNBFAlignCenter;
				GameController.getInstance().gameData.font.fontScale = .462f;
				GameController.getInstance().gameData.font.drawString(gl, finalTimeString, finalTimePosition);
				
				if (!brokeRecord){
					GameController.getInstance().gameData.font.alignment = SimpleNumericBitmapFont.kSNBFAlignCenter;
					GameController.getInstance().gameData.font.fontScale = .66f * .4f;
					GameController.getInstance().gameData.font.drawString(gl, recordTimeString, recordTimePosition);
				}
				else
				{
					GameController.getInstance().gameData.buffer.drawPartAtPoint(recordTimePosition, newRecord.dimensions.origin.x, newRecord.dimensions.origin.y, newRecord.dimensions.size.width, newRecord.dimensions.size.height, .4f);
					GameController.getInstance().gameData.buffer.flushDrawBuffer(gl);
				}
				
				
				// Pops the matrix pushed above under the same condition. graceTime does not change
				// during render, so the push and the pop always pair.
				if (graceTime < .25f){
					gl.glPopMatrix();
					gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
					// As a byte, -1 is 0xFF, which restores full white vertex colour.
					GameController.getInstance().gameData.buffer.color0 = -1;
					GameController.getInstance().gameData.buffer.color1 = -1;
					GameController.getInstance().gameData.buffer.color2 = -1;
					GameController.getInstance().gameData.buffer.color3 = -1;
				}
			}
			
			
			
		}
	}

	@Override
	public void updateDimensions() {

		bg.updateScreenRect();
		bg.texture = GameController.getInstance().gameData.mainTexture;
		
		// Layout follows screenMaxY. With 480, pooRect y is 100, the bar is at 70 and the timer is
		// at 420.
		pooRect.origin.y = GameController.getInstance().gameData.screenMaxY*.5f - 120 - 20;
		progressRect.origin.y = GameController.getInstance().gameData.screenMaxY*.5f - 170;
		timePosition.y = GameController.getInstance().gameData.screenMaxY*.5f + 180;
		
		finalTimePosition.y = GameController.getInstance().gameData.screenMaxY - 160;
		
		recordTimePosition.y = GameController.getInstance().gameData.screenMaxY - 200;
		
		pooPosition.y = GameController.getInstance().gameData.screenMaxY*.5f - 20;
		facePosition.y = GameController.getInstance().gameData.screenMaxY*.5f - 70;
		
		polishPosition.y = GameController.getInstance().gameData.screenMaxY - 100;
		finishBubblePosition.y = GameController.getInstance().gameData.screenMaxY - 140;
	}

	@Override
	public void shake() {

	}

	@Override
	public boolean goBack() {
		// Not handled by this screen.
		return false;
	}

	@Override
	public boolean getMenu() {
		return false;
	}

	@Override
	public void noLongerActive() {

	}

	void touchEndedAt(CGPoint location){
		
	}
	/**
	 * The first touch starts the clock. While finished, taps are ignored until graceTime exceeds
	 * 1, and then score, timers and face reset. lastLocation is set so the next move is compared
	 * against this point.
	 */
	void touchedAt(CGPoint location)
	{
		if(!started){
			started = true;
		}
		
		if (finished){
			if (graceTime > 1.0f){
				finished = false;
				finishedTimer = 0;
				score = 0;
				elapsedTime = 0;
				graceTime = 0;
				face = 0;
				lastLocation.set(location);
				
			}
		}
		else
		{
			lastLocation.set(location);
		
		}
	}
	void touchMovedTo(CGPoint location){
		
		// Only moves inside pooRect before the finish, and only to a new position, emit a native
		// effect.
		if (pooRect.containsPoint(location)){
			
			
			if (!finished)
			{
			
				if (location.x != lastLocation.x || location.y != lastLocation.y){
					lastLocation.set(location);
					emit(1, location.x,location.y);	
				}
			}
		}
		
	}
	void touchAborted() 
	{
	}

	private native void emit(int color, float startX, float startY);


	@Override
	public boolean touchEvent(CachedTouchEvent event) {
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			touchedAt(event.location);
			break;
			
		case MotionEvent.ACTION_UP:
			touchEndedAt(event.location);
			// Releasing resets the face to idle unless the finish faces are running.
			if (!finished)
				face = 0;
			break;
			
		case MotionEvent.ACTION_MOVE:
			touchMovedTo(event.location);
			// Drag distance is consumed here. It is added to score only before the finish and
			// inside pooRect, and it is cleared in every case.
			if (event.distance > 0){
				if (!finished){
					
					if(pooRect.containsPoint(event.location)){
				
							// Moves longer than 50 squeak, spaced 0.2 to 0.41 s apart with a
							// random threshold.
							if (event.distance > 50){
								if (soundTimer > .2f + .07f*(float)(Math.random()*3)){
									GameController.getInstance().gameData.playSound(GameShared.SOUND_SQUEAK1 + (int)(Math.random() * 2));
									soundTimer = 0.0f;
								}
							}

							// On screens with screenFactor below 0.3, drag counts 10% more.
							if (GameController.getInstance().gameData.screenFactor < .3f)
								event.distance *= 1.1f;
							
							int poo = score/10000;
							score += event.distance;
							int currentPoo = score/10000;
							
							// The rising-stage sound is limited to stages below 4 and spaced more
							// than 0.4 s apart.
							if (poo != currentPoo && currentPoo < 4){
								if (switchTimer > .4f){
									GameController.getInstance().gameData.playSound(GameShared.SOUND_UP1 + (int)(Math.random() * 3));
									switchTimer = 0.0f;
								}
							}
							
							face = 2;
					}
					else{
						face = 0;
					}
				}	
				event.distance=0;
			}
			break;
			
		case MotionEvent.ACTION_CANCEL:
			touchAborted();
			break;
			
		}
		
		
		// Every action is reported as handled.
		return true;
	}

	public void saveState() {
		
	}




}
