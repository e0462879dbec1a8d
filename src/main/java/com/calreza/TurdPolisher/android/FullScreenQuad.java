/*
 * Draws one texture over the whole logical screen. updateScreenRect sizes the screen rect from the
 * shared bounds, and render binds the texture and draws through the shared draw buffer.
 */
package com.calreza.TurdPolisher.android;

import javax.microedition.khronos.opengles.GL10;

public class FullScreenQuad {
	CGRect 	screenRect = new CGRect();
	CGRect 	textureRect = new CGRect();
	CGRect 	optimalTextureRect = new CGRect();
	Texture2D texture = null;
	
	void updateScreenRect() {
		screenRect.origin.x = 0;
		screenRect.origin.y = 0;
		screenRect.size.width = GameController.getInstance().gameData.screenMaxX;
		screenRect.size.height = GameController.getInstance().gameData.screenMaxY;
		
		// The crop branch applies to ratios of 1.33 or wider. It keeps the full texture width and
		// centres a cropped height vertically. For example, width 320, ratio 1.5 and texture
		// height 480 give a crop height of (int)213.3 = 213 and y = (int)(240 - 106.5) = 133.
		float screenratio = screenRect.size.width / screenRect.size.height;
		if(screenratio >= 1.33f) {
			int cropWidth = (int) textureRect.size.width;
			int cropHeight = (int)(textureRect.size.width / screenratio);
			optimalTextureRect.origin.y = (int)(textureRect.size.height * 0.5f - cropHeight * 0.5f);
			optimalTextureRect.origin.x = 0;
			optimalTextureRect.size.width = cropWidth;
			optimalTextureRect.size.height = cropHeight;
		}
		else {
			optimalTextureRect.set(textureRect.origin, textureRect.size);
		}
	}
	
	void render(GL10 gl) {
		if(texture != null) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.name);
			GameController.getInstance().gameData.buffer.drawRectInRect(textureRect, screenRect);
		}
    }
	
	FullScreenQuad(Texture2D tex, CGRect texRect) {
		texture = tex;
		// Stores the caller's rect object itself in place of the one allocated at the field, so
		// later changes the caller makes to that rect show up here.
		textureRect = texRect;
	}
}
