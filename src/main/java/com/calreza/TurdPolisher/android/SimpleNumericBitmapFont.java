/*
 * Draws short strings of digits and a few symbols from one horizontal strip of a font texture with
 * OpenGL ES 1.x. The constructor builds a character-to-glyph table, parses per-glyph metrics and
 * allocates direct native-order buffers for charBufferSize characters. drawString fills two
 * triangles per character into the vertex and texture arrays, copies them into those buffers and
 * draws them, using measureString for center and right alignment. A fade only shows if setAllAlpha
 * was called first, because drawString reads the alpha it left in the colour array.
 */
package com.calreza.TurdPolisher.android;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SimpleNumericBitmapFont{
	FloatBuffer vertexBuffer = null;
	FloatBuffer textureBuffer = null;
	ByteBuffer colorBuffer = null;
	
	int currentStringLength;
	
	/**
	 * Pixel top and height of the glyph strip; height is also the unscaled on-screen height of
	 * every quad.
	 */
	float top;
	float height;
	/**
	 * Normalised strip edges. For example, with a texture height of 256, top 64 and height 32,
	 * textureTop is 0.25 and textureBottom is 0.375.
	 */
	float textureTop;
	float textureBottom;
	int charBufferSize;
	float[] geometry;
	/**
	 * Maps a character code below CHAR_LOOKUP_SIZE to a glyph index: digits are 0-9, 10 is the
	 * undefined glyph, then '!' 11, '$' 12, '%' 13, '(' to '/' 14-21, ':' 22 and '=' 23.
	 */
	short[] chrLookup;
	float[] widths;
	float[] textureWidths;
	float[] textureLefts;
	float[] texCoordsArray;
	byte[] colorArray;
	/**
	 * Two floats per vertex, six vertices per character, so twelve floats for each character slot.
	 */
	float[] characters; //Face data (2 triangles)

	public static final int kSNBFAlignLeft = 0;
	public static final int kSNBFAlignCenter = 1;
	public static final int kSNBFAlignRight = 2;
	
	/**
	 * Covers codes 0 to 61, with '=' (61) the highest mapped character.
	 */
	private static final int CHAR_LOOKUP_SIZE = 62;
	private static final int CHAR_UNDEFINED = 10;
	private static final int CHARS = 24;
	int alignment = 0;
	float characterSpacing = 1.0f;
	float fontScale = 1.0f;
	
	SimpleNumericBitmapFont(int characterBufferSize, CGPoint textureSize, float textureTop, float textureHeight, String widthString){
		top = textureTop;
		height = textureHeight;
		this.textureTop = top/textureSize.y;
		this.textureBottom = (top+height)/textureSize.y;
		this.charBufferSize = characterBufferSize;
		// Two triangles forming a unit square centred on the origin, scaled per glyph by width and
		// height in drawString.
		this.geometry = new float[12];
		geometry[0] = -.5f;
		geometry[1] = -.5f;
		geometry[2] = .5f;
		geometry[3] = -.5f;
		geometry[4] = .5f;
		geometry[5] = .5f;
		geometry[6] = .5f;
		geometry[7] = .5f;
		geometry[8] = -.5f;
		geometry[9] = .5f;
		geometry[10] = -.5f;
		geometry[11] = -.5f;
		
		this.chrLookup = new short[CHAR_LOOKUP_SIZE];
		for(int i = 0; i < 32; i++)
			chrLookup[i] = CHAR_UNDEFINED;
		
		chrLookup[32] = CHAR_UNDEFINED;
		chrLookup[33] = 11;
		chrLookup[34] = CHAR_UNDEFINED;
		chrLookup[35] = CHAR_UNDEFINED;
		chrLookup[36] = 12;
		chrLookup[37] = 13;
		chrLookup[38] = CHAR_UNDEFINED;
		chrLookup[39] = CHAR_UNDEFINED;
		
		for(int i = 40; i < 48; i++)
			chrLookup[i] = (byte)(i-40+14);
		
		for(int i = 48; i < 58; i++)
			chrLookup[i] = (byte)(i-48);
		
		chrLookup[58] = 22;
		chrLookup[59] = CHAR_UNDEFINED;
		chrLookup[60] = CHAR_UNDEFINED;
		chrLookup[61] = 23;
		
		widths = new float[CHARS];
		textureWidths = new float[CHARS];
		textureLefts = new float[CHARS];
		// The string holds one space-separated triple per glyph: screen width, normalised texture
		// width and texture left. For example, "20 0.1 0" sets glyph 0. With a null string every
		// width stays zero, so nothing visible is drawn.
		if(widthString != null){
			TextUtils.StringSplitter ss = new TextUtils.SimpleStringSplitter(' ');
			ss.setString(widthString);
			int i = 0;
			for(String s : ss){
				switch(i%3){
				case 0: widths[i/3] = Float.parseFloat(s);break;
				case 1: textureWidths[i/3] = Float.parseFloat(s);break;
				case 2: textureLefts[i/3] = Float.parseFloat(s);break;
				}
				i++;
			}
		}
		texCoordsArray = new float[6*2*characterBufferSize];
		for(int i = 0; i < characterBufferSize; i++) {
			texCoordsArray[i*12] = 0.0f;
			texCoordsArray[(i*12)+1] = 0.0f;
			texCoordsArray[(i*12)+2] = 0.0f;
			texCoordsArray[(i*12)+3] = 0.0f;
			texCoordsArray[(i*12)+4] = 0.0f;
			texCoordsArray[(i*12)+5] = 0.0f;
			texCoordsArray[(i*12)+6] = 0.0f;
			texCoordsArray[(i*12)+7] = 0.0f;
			texCoordsArray[(i*12)+8] = 0.0f;
			texCoordsArray[(i*12)+9] = 0.0f;
			texCoordsArray[(i*12)+10] = 0.0f;
			texCoordsArray[(i*12)+11] = 0.0f;
		}
		// Starts as opaque white, so drawString skips the colour array until setAllAlpha lowers
		// the alpha.
		colorArray = new byte[characterBufferSize*4*6];
		for(int i = 0; i < characterBufferSize*4*6; i++)
			colorArray[i] = (byte)255;
		characters = new float[characterBufferSize*6*2];
		for(int i = 0; i < characterBufferSize*6*2; i++)
			characters[i] = 0.0f;
		
		
		// Six vertices × two floats × four bytes for each character.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(characterBufferSize * 6 * 4 * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();

		byteBuffer = ByteBuffer.allocateDirect(characterBufferSize * 6 * 4 * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuffer.asFloatBuffer();

		colorBuffer = ByteBuffer.allocateDirect(characterBufferSize * 6 * 4);
	}
	
	/**
	 * Clamps alpha to 0..1, writes it into every fourth byte of the RGBA color array and copies
	 * the array into colorBuffer for drawString.
	 */
	void setAllAlpha(float alpha){
		if(alpha > 1){
			alpha = 1.0f;
		} else if(alpha < 0){
			alpha = 0.0f;
		}
		// For example, 0.5 gives 127, and 1.0 gives 255, which is stored as byte -1.
		byte a = (byte)(alpha*255);
		for(int i = 3; i < charBufferSize*4*6; i += 4){
			colorArray[i] = a;
		}
		colorBuffer.put(colorArray);
		// Rewinding lets the next call overwrite from the start, and lets glColorPointer read from
		// byte 0.
		colorBuffer.position(0);
	}
	/**
	 * The string must be non-empty, because charAt(0) is read before any length check. This method
	 * does not enable the vertex or texture-coordinate client states itself.
	 */
	void drawString(GL10 gl, String string, CGPoint position){
		if(string== null)
			return;
		float penX = position.x;
		if(alignment != kSNBFAlignLeft) {
			CGSize sz = measureString(string);
			if(alignment == kSNBFAlignRight)
				penX -= sz.width;
			else
				penX -= sz.width/2;
		}
		int i = 0;
		char chr = string.charAt(i);
		// Stops at a NUL character or once charBufferSize slots are filled, and later characters
		// are not drawn.
		while(chr > 0 && i < charBufferSize) {
			int val;
			if(string.charAt(i) < CHAR_LOOKUP_SIZE)
				val = chrLookup[string.charAt(i)];
			else
				val = chrLookup[CHAR_UNDEFINED];
			// The pen advances half a glyph before placing it and half after, so the quad is
			// centred. For example, with penX 100, width 20 and scale 1, the quad spans 100-120
			// and the pen ends at 120.
			penX = (float)(penX+0.5*widths[val]*characterSpacing*fontScale);
			for(int j = 0; j < 6; j++) {
				characters[(i*12)+(j*2)] = (geometry[(j*2)]*widths[val]*fontScale)+penX;
				characters[(i*12)+(j*2)+1] = ((geometry[(j*2)+1]*height*fontScale)+position.y);
			}
			penX = (float)(penX+0.5*widths[val]*characterSpacing*fontScale);
			texCoordsArray[(i * 12) + 0] = textureLefts[val];
			// The bottom vertices (y -0.5) take textureBottom, so the strip row nearer the
			// texture's top edge appears at the top of the glyph.
			texCoordsArray[(i * 12) + 1] = textureBottom;
			texCoordsArray[(i * 12) + 2] = textureLefts[val] + textureWidths[val];
			texCoordsArray[(i * 12) + 3] = textureBottom;
			texCoordsArray[(i * 12) + 4] = textureLefts[val] + textureWidths[val];
			texCoordsArray[(i * 12) + 5] = textureTop;
			texCoordsArray[(i * 12) + 6] = textureLefts[val] + textureWidths[val];
			texCoordsArray[(i * 12) + 7] = textureTop;
			texCoordsArray[(i * 12) + 8] = textureLefts[val];
			texCoordsArray[(i * 12) + 9] = textureTop;
			texCoordsArray[(i * 12) + 10] = textureLefts[val];
			texCoordsArray[(i * 12) + 11] = textureBottom;
			i++;
			if(i >= string.length()) break;
			chr = string.charAt(i);
		}

		vertexBuffer.position(0);
		textureBuffer.position(0);
		// Only the i×12 floats written this call are copied; older slot data beyond that is
		// ignored.
		vertexBuffer.put(characters, 0 , i * 12);
		textureBuffer.put(texCoordsArray, 0 , i * 12);
		vertexBuffer.position(0);
		textureBuffer.position(0);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		// Below full alpha the colour array carries setAllAlpha's fade; at full alpha the
		// caller's glColor4f stays in force.
		boolean faded = colorArray[3] != (byte)255;
		if(faded) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer);
		}
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, i * 2 * 3);
		if(faded)
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
	CGSize measureString(String string){
		CGSize sz = new CGSize();
		sz.height = height;
		sz.width = 0;
		int i = 0;
		char chr = string.charAt(i);
		while(chr > 0){
			int val;
			if(string.charAt(i) < CHAR_LOOKUP_SIZE)
				val = chrLookup[string.charAt(i)];
			else
				val = chrLookup[CHAR_UNDEFINED];
			// For example, two glyphs of width 20 with spacing and scale 1 total 40.
			sz.width += widths[val]*characterSpacing*fontScale;
			i++;
			if(i >= string.length())
				break;
			chr = string.charAt(i);
		}
		return sz;
	}
	CGSize measureString(String string, float scale){
		CGSize sz = new CGSize();
		sz.height = height;
		sz.width = 0;
		int i = 0;
		char chr = string.charAt(i);
		while(chr > 0){
			int val;
			if(string.charAt(i) < CHAR_LOOKUP_SIZE)
				val = chrLookup[string.charAt(i)];
			else
				val = chrLookup[CHAR_UNDEFINED];
			// Each glyph adds width×spacing×scale minus 2×scale. For example, width 20, spacing 1
			// and scale 0.5 add 9.
			sz.width += (widths[val]*characterSpacing*scale)-(2*scale);
			i++;
			if(i >= string.length())
				break;
			chr = string.charAt(i);
		}
		return sz;
	}
}
