/*
 * Collects textured, coloured quads in plain Java arrays and hands them to OpenGL ES 1.x in
 * batches, one glDrawElements call per batch. Each draw method writes four corners (2D position,
 * texture coordinate and RGBA colour) into slot drawBufferCount and increments it, using whatever
 * colour setTint or slightTint last stored. flushDrawBuffer copies the filled part of the arrays
 * into direct buffers, draws six indices per quad from an index buffer built once, then sets the
 * count back to zero. Only drawRectInRect and drawDonutSegment flush by themselves when the batch
 * reaches BUFFER_SIZE; the other draw methods assume a free slot, so callers must flush before 100
 * quads are staged.
 */
package com.calreza.TurdPolisher.android;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The constructor is the only one, and every field is package-private and changed in place, so one
 * instance carries the current colour, texture offsets and batch fill level from call to call.
 */
public class DrawBuffer {
	/**
	 * Quads per batch. The arrays below are sized from it: 8 floats per quad (4 corners × 2), 16
	 * colour bytes and 6 indices, and the largest index, 4*99+3 = 399, fits in a short.
	 */
	static final int BUFFER_SIZE = 100;

	/**
	 * Direct buffers that GL reads from; they are allocated once in the constructor and refilled
	 * on each flush.
	 */
	FloatBuffer vertexBuffer = null;
	FloatBuffer textureBuffer = null;
	ByteBuffer colorBuffer = null;
	ShortBuffer elementBuffer = null;
	
	/**
	 * Texel-to-normalised factors, invTexSizeX for x and invTexSize for y; with 1/2048 a texel
	 * coordinate of 512 becomes 0.25.
	 */
	float invTexSize = 1.0f / 2048.0f;
	float invTexSizeX = 1.0f / 2048.0f;
	/**
	 * Added to texture coordinates by only some draw methods: the seven-argument drawPartAtPoint
	 * adds both, drawCroppedPartAtPoint adds only the x offset, the rotated and centred methods
	 * add only the y offset, and drawRectInRect and drawDonutSegment add neither.
	 */
	float textureYOffset = 0.0f;
	float textureXOffset = 0.0f;
	
	int colorStride;
	
	/**
	 * Staging arrays; quad slot i owns floats 8i to 8i+7, colour bytes 16i to 16i+15 and indices
	 * 6i to 6i+5.
	 */
	float glVertices[] = new float[BUFFER_SIZE * 8];
	float glCoordinates[] = new float[BUFFER_SIZE * 8];
	byte glColorArray[] = new byte[BUFFER_SIZE * 16];
	short glElements[] = new short[BUFFER_SIZE * 6];
	/**
	 * Number of quads staged since the last flush, which is also the slot the next draw method
	 * writes to.
	 */
	int drawBufferCount;
	
	/**
	 * Current RGBA colour, copied unchanged into all four corners of every quad drawn until the
	 * next tint call.
	 */
	byte color0, color1, color2, color3;
	
	/**
	 * Twelve RGBA entries stored four bytes apiece, so tintNumber must be 0 to 11.
	 */
	byte tints[];
	
	int drawMode;
	/**
	 * Floats per corner in glVertices and glCoordinates. The value 2 matches the size-2, stride-0
	 * pointers set in flushDrawBuffer and the 8-floats-per-quad array sizes, so changing it alone
	 * would make GL read the data misaligned.
	 */
	int floatStride;
	
	/**
	 * Read by flushDrawBuffer: color turns the colour array on for the draw and copies colours,
	 * and texture set to false turns texturing off for that one draw only.
	 */
	boolean color;
	boolean texture;
		
	DrawBuffer(){
		// GL reads these buffers as raw native memory, hence direct allocation and native byte
		// order; 8 floats × 100 quads × 4 bytes gives 3200 bytes.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(8*BUFFER_SIZE*4);
		byteBuffer.order(ByteOrder.nativeOrder());
		this.vertexBuffer = byteBuffer.asFloatBuffer();
		byteBuffer = ByteBuffer.allocateDirect(8*BUFFER_SIZE*4);
		byteBuffer.order(ByteOrder.nativeOrder());
		this.textureBuffer = byteBuffer.asFloatBuffer();
		
		// 4 bytes × 4 corners × 100 quads = 1600 bytes, matching the 16 colour bytes per quad;
		// single bytes need no byte order.
		this.colorBuffer = ByteBuffer.allocateDirect(4*BUFFER_SIZE*4);

		// 1200 bytes hold 600 shorts, six indices for each of the 100 quads.
		byteBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE*12);
		elementBuffer = byteBuffer.order(ByteOrder.nativeOrder()).asShortBuffer();
		tints = new byte[4*12];
		
		// RGBA tint colours, four bytes per tint
		tints[0] = (byte)255;
		tints[1] = (byte)100;
		tints[2] = (byte)255;
		tints[3] = (byte)255;
		
		tints[4] = (byte)255;
		tints[5] = (byte)100;
		tints[6] = (byte)255;
		tints[7] = (byte)255;
		
		tints[8] = (byte)100;
		tints[9] = (byte)100;
		tints[10] = (byte)255;
		tints[11] = (byte)255;
		
		tints[12] = (byte)255;
		tints[13] = (byte)100;
		tints[14] = (byte)100;
		tints[15] = (byte)255;
		
		tints[16] = (byte)100;
		tints[17] = (byte)180;
		tints[18] = (byte)255;
		tints[19] = (byte)255;
		
		tints[20] = (byte)255;
		tints[21] = (byte)180;
		tints[22] = (byte)100;
		tints[23] = (byte)255;
		
		tints[24] = (byte)255;
		tints[25] = (byte)255;
		tints[26] = (byte)100;
		tints[27] = (byte)255;
		
		tints[28] = (byte)200;
		tints[29] = (byte)100;
		tints[30] = (byte)200;
		tints[31] = (byte)255;
		
		tints[32] = (byte)255;
		tints[33] = (byte)200;
		tints[34] = (byte)100;
		tints[35] = (byte)255;
		
		tints[36] = (byte)255;
		tints[37] = (byte)100;
		tints[38] = (byte)130;
		tints[39] = (byte)255;
		
		// Tint 10 is 255 in every channel, so setTint(10, t) gives a plain grey-to-white scaled by
		// t with equal alpha.
		tints[40] = (byte)255;
		tints[41] = (byte)255;
		tints[42] = (byte)255;
		tints[43] = (byte)255;
		
		tints[44] = (byte)100;
		tints[45] = (byte)100;
		tints[46] = (byte)200;
		tints[47] = (byte)255;
		
		
		// Every quad uses corners 4i to 4i+3 as the triangles (0,1,2) and (2,3,1). With the corner
		// order all draw methods use (bottom-left, top-left, bottom-right, top-right), this covers
		// the rectangle; for slot 2 the indices are 8,9,10,10,11,9.
		for(int i = 0; i < BUFFER_SIZE; i++){
			glElements[i * 6 + 0] = (short)(i * 4 + 0);
			glElements[i * 6 + 1] = (short)(i * 4 + 1);
			glElements[i * 6 + 2] = (short)(i * 4 + 2);
			glElements[i * 6 + 3] = (short)(i * 4 + 2);
			glElements[i * 6 + 4] = (short)(i * 4 + 3);
			glElements[i * 6 + 5] = (short)(i * 4 + 1);
		}
		
		// The indices are written once here and never change; only their count per draw varies, so
		// the buffer is shared by all flushes.
		this.elementBuffer.put(glElements);
		((Buffer) this.elementBuffer).position(0);
		
		// Starts with an empty batch, opaque white colour, two floats per corner and both colour
		// and texture enabled.
		drawBufferCount = 0;
		color0 = (byte)255;
		color1 = (byte)255;
		color2 = (byte)255;
		color3 = (byte)255;
		drawMode = 0;
		floatStride = 2;
		this.color = true;
		this.texture = true;
	}
	
	/**
	 * Scales all four channels, alpha included, by transparency, so 0.5 turns 255 into 127 after
	 * truncation. Values above 1 push a 255 channel past 255, and the narrowing cast then wraps
	 * it; values are stored as signed bytes, so 200 is held as -56 and read back by GL as 200.
	 */
	void setTint(int tintNumber, float transparency){
		
		// Java bytes are signed, so each tint byte is read as unsigned (255 stays 255) before
		// scaling.
		color0 = (byte)((float)(tints[tintNumber*4] & 0xFF) * transparency);
		color1 = (byte)((float)(tints[tintNumber*4+1] & 0xFF) * transparency);
		color2 = (byte)((float)(tints[tintNumber*4+2] & 0xFF) * transparency);
		color3 = (byte)((float)(tints[tintNumber*4+3] & 0xFF) * transparency);
		
		
	}
	
	/**
	 * Moves the RGB channels halfway toward 255 before scaling, and scales alpha only. A channel
	 * of 100 becomes 100 + 0.5*155 = 177.5 before transparency. Tint bytes are read as unsigned.
	 */
	void slightTint(int tintNumber, float transparency){

		color0 = (byte)(((float)(tints[tintNumber*4] & 0xFF) + (0.5f * (255.0f - (float)(tints[tintNumber * 4] & 0xFF)))) * transparency);
		color1 = (byte)(((float)(tints[tintNumber*4+1] & 0xFF) + (0.5f * (255.0f - (float)(tints[tintNumber * 4 + 1] & 0xFF)))) * transparency);
		color2 = (byte)(((float)(tints[tintNumber*4+2] & 0xFF) + (0.5f * (255.0f - (float)(tints[tintNumber * 4 + 2] & 0xFF)))) * transparency);
		// Alpha is not lightened, only scaled, so transparency alone sets it; with transparency
		// 0.5 the lightened 177.5 becomes 88.75 and truncates to 88.
		color3 = (byte)((float)(tints[tintNumber*4+3] & 0xFF) * transparency);
		
	
		
	}
	
	/**
	 * Turns the colour array on only for this draw and switches it off afterwards; when texture is
	 * false it turns texturing off and then back on, so texturing is always left enabled on
	 * return.
	 */
	void flushDrawBuffer(GL10 gl)
	{
		// An empty batch makes no GL calls, but the count is still reset below.
		if(drawBufferCount > 0)
		{
			if(this.color){
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			}
			if(!this.texture){
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
			
			((Buffer) this.vertexBuffer).position(0);
			((Buffer) this.textureBuffer).position(0);
			((Buffer) this.colorBuffer).position(0);
			
			// Only the filled part is copied, 8 floats per staged quad; 3 quads copy 24 floats.
			this.vertexBuffer.put(this.glVertices, 0, 8*this.drawBufferCount);
			this.textureBuffer.put(this.glCoordinates, 0, 8*this.drawBufferCount);

			
			// When color is false the colour array is neither enabled nor refreshed here, so the
			// glColorPointer call below has no effect on this draw.
			if(this.color){
				this.colorBuffer.put(this.glColorArray, 0, 16*this.drawBufferCount);
			}
			
			((Buffer) this.vertexBuffer).position(0);
			((Buffer) this.textureBuffer).position(0);
			((Buffer) this.colorBuffer).position(0);

			((Buffer) elementBuffer).position(0);
			
			// Two floats per corner with stride 0 means tightly packed, which relies on
			// floatStride being 2.
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2,GL10.GL_FLOAT,0,textureBuffer);
			// Unsigned bytes, so the signed Java values are read as 0 to 255.
			gl.glColorPointer(4,GL10.GL_UNSIGNED_BYTE,0,colorBuffer);
			
	        // Six indices per staged quad; 3 quads draw 18 indices, which is 6 triangles.
	        gl.glDrawElements(GL10.GL_TRIANGLES, this.drawBufferCount * 6, GL10.GL_UNSIGNED_SHORT, elementBuffer);
	        
	        if(!this.texture){
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glEnable(GL10.GL_TEXTURE_2D);
			}
			if(this.color){
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			}
		}

		// Reset even when nothing was drawn, so the next draw method writes to slot 0.
		this.drawBufferCount = 0;
	}
	
	/**
	 * textureRect is in texels and screenRect in screen units. The texture is flipped in y, so the
	 * screen corner at origin.y samples texel row origin.y + height; a 64×64 texel rect at (0,0)
	 * gives the first corner the texture coordinate (0, 0.03125).
	 */
	void drawRectInRect(CGRect textureRect, CGRect screenRect)
	{		
		// four vertices per quad, four colour bytes per vertex
		int buffCount = 4 * this.drawBufferCount;
		// With floatStride 2 and 3 quads already staged, this quad starts at float 24 and colour
		// byte 48.
		int currentBufferLoc = this.floatStride * buffCount;
		int currentColorLoc = 4 * buffCount;
		
		glCoordinates[currentBufferLoc] = textureRect.origin.x * invTexSizeX;
		glCoordinates[currentBufferLoc+1] = (textureRect.origin.y + textureRect.size.height) * invTexSize;
		glVertices[currentBufferLoc] = screenRect.origin.x;
		glVertices[currentBufferLoc+1] = screenRect.origin.y;
		glColorArray[currentColorLoc] = color0;
		glColorArray[currentColorLoc+1] = color1;
		glColorArray[currentColorLoc+2] = color2;
		glColorArray[currentColorLoc+3] = color3;
		
		currentBufferLoc += this.floatStride;
		currentColorLoc += 4;
				
		glCoordinates[currentBufferLoc] = textureRect.origin.x * invTexSizeX;
		glCoordinates[currentBufferLoc+1] = textureRect.origin.y * invTexSize;
		glVertices[currentBufferLoc] = screenRect.origin.x;
		glVertices[currentBufferLoc+1] = screenRect.origin.y + screenRect.size.height;
		glColorArray[currentColorLoc] = color0;
		glColorArray[currentColorLoc+1] = color1;
		glColorArray[currentColorLoc+2] = color2;
		glColorArray[currentColorLoc+3] = color3;
				
		currentBufferLoc += this.floatStride;
		currentColorLoc += 4;
		
		glCoordinates[currentBufferLoc] = (textureRect.origin.x + textureRect.size.width) * invTexSizeX;
		glCoordinates[currentBufferLoc+1] = (textureRect.origin.y + textureRect.size.height) * invTexSize;
		glVertices[currentBufferLoc] = screenRect.origin.x + screenRect.size.width;
		glVertices[currentBufferLoc+1] = screenRect.origin.y;
		glColorArray[currentColorLoc] = color0;
		glColorArray[currentColorLoc+1] = color1;
		glColorArray[currentColorLoc+2] = color2;
		glColorArray[currentColorLoc+3] = color3;
		
		currentBufferLoc += this.floatStride;
		currentColorLoc += 4;
		
		glCoordinates[currentBufferLoc] = (textureRect.origin.x + textureRect.size.width) * invTexSizeX;
		glCoordinates[currentBufferLoc+1] = textureRect.origin.y * invTexSize;
		glVertices[currentBufferLoc] = screenRect.origin.x + screenRect.size.width;
		glVertices[currentBufferLoc+1] = screenRect.origin.y + screenRect.size.height;
		glColorArray[currentColorLoc] = color0;
		glColorArray[currentColorLoc+1] = color1;
		glColorArray[currentColorLoc+2] = color2;
		glColorArray[currentColorLoc+3] = color3;
		
		this.drawBufferCount++;
		
		// Flushes through the GL object held by the GameController singleton, so this draw and the
		// next ones never write past slot 99.
		if(this.drawBufferCount >= BUFFER_SIZE)
		{
			this.flushDrawBuffer(GameController.getInstance().gameData.openGL);
		}
	}
	
	/**
	 * The quad spans height*scale downward from point.y + scaleOffset.y*scale and width*scale
	 * rightward from point.x - scaleOffset.x*scale. With point (100,100), scaleOffset (8,8), a
	 * 16×16 region and scale 2, it covers x and y from 84 to 116, centred on point. It never
	 * flushes.
	 */
	void drawPartAtPoint(CGPoint point, CGPoint scaleOffset, float X1, float Y1, float width, float height, float scale)
	{
		int buffCount = 4 * this.drawBufferCount;

		int currentPos = this.floatStride * buffCount;
		int currentColorPos = 4 * buffCount;
		// Both texture offsets are added after the texel coordinate is normalised, so they are in
		// normalised units, not texels.
		glCoordinates[currentPos] = (invTexSizeX *  X1) + textureXOffset;
		glCoordinates[currentPos+1] = textureYOffset + (Y1 + height) * invTexSize;
		glVertices[currentPos] = point.x - (scaleOffset.x * scale);
		glVertices[currentPos+1] = -height*scale + point.y +(scaleOffset.y*scale);
		
		glColorArray[currentColorPos] = color0;
		glColorArray[currentColorPos+1] = color1;		
		glColorArray[currentColorPos+2] = color2;		
		glColorArray[currentColorPos+3] = color3;		
		currentPos += floatStride;
		currentColorPos += 4;
				
		glCoordinates[currentPos] = (invTexSizeX * X1) + textureXOffset;
		glCoordinates[currentPos+1] = textureYOffset + (Y1) * invTexSize;
		glVertices[currentPos] = point.x - (scaleOffset.x * scale);
		glVertices[currentPos+1] = point.y +(scaleOffset.y*scale);
		glColorArray[currentColorPos] = color0;
		glColorArray[currentColorPos+1] = color1;		
		glColorArray[currentColorPos+2] = color2;		
		glColorArray[currentColorPos+3] = color3;		
		currentPos += floatStride;
		currentColorPos += 4;
		
		glCoordinates[currentPos] = (invTexSizeX*(X1 + width)) + textureXOffset;
		glCoordinates[currentPos+1] = textureYOffset + (Y1 + height) * invTexSize;
		glVertices[currentPos] = width * scale + point.x - (scaleOffset.x * scale);
		glVertices[currentPos+1] = -height*scale + point.y + (scaleOffset.y * scale);
		glColorArray[currentColorPos] = color0;
		glColorArray[currentColorPos+1] = color1;		
		glColorArray[currentColorPos+2] = color2;		
		glColorArray[currentColorPos+3] = color3;		
		currentPos += floatStride;
		currentColorPos += 4;
		
		glCoordinates[currentPos] = (invTexSizeX * (X1 + width)) + textureXOffset;
		glCoordinates[currentPos+1] = textureYOffset + (Y1) * invTexSize;
		glVertices[currentPos] = width * scale + point.x - (scaleOffset.x * scale);
		glVertices[currentPos+1] = point.y +(scaleOffset.y*scale);
		glColorArray[currentColorPos] = color0;
		glColorArray[currentColorPos+1] = color1;		
		glColorArray[currentColorPos+2] = color2;		
		glColorArray[currentColorPos+3] = color3;		
		
		this.drawBufferCount++;
	}
	
	/**
	 * Draws a quad of size (screen units) centred on point plus spriteInfo.offset, scaled, and
	 * keeps only the fraction floatBar.x of its width and floatBar.y of its height. The kept part
	 * grows rightward and upward from the bottom-left corner, with the texture cropped to match,
	 * so floatBar (1, 0.25) with height 40 and scale 1 gives a 10-unit-tall strip. It never
	 * flushes.
	 */
	void drawCroppedPartAtPoint(CGPoint point, CGSize size, SpriteInfo spriteInfo, CGPoint floatBar, float scale)
	{
		int buffCount = 4 * this.drawBufferCount;
		int currentBufferLoc = this.floatStride * buffCount;
		int currentColorLoc = 4 * buffCount;
		
		glCoordinates[currentBufferLoc] = (spriteInfo.dimensions.origin.x* invTexSizeX) + textureXOffset;
		glCoordinates[currentBufferLoc+1] = (spriteInfo.dimensions.origin.y + spriteInfo.dimensions.size.height) * invTexSize;
		glVertices[currentBufferLoc] = point.x + spriteInfo.offset.x * scale - size.width*0.5f*scale;
		glVertices[currentBufferLoc+1] = point.y + spriteInfo.offset.y*scale - size.height*0.5f*scale;
		glColorArray[currentColorLoc] = color0;
		glColorArray[currentColorLoc+1] = color1;		
		glColorArray[currentColorLoc+2] = color2;		
		glColorArray[currentColorLoc+3] = color3;		
		currentBufferLoc += floatStride;
		currentColorLoc += 4;
		
		glCoordinates[currentBufferLoc] = (spriteInfo.dimensions.origin.x* invTexSizeX) + textureXOffset;
		// The top corners sample row origin.y + height*(1 - floatBar.y), so the kept texture grows
		// from the region's bottom row (origin.y + height) as floatBar.y rises; 0.5 keeps rows y+h
		// down to y+h/2.
		glCoordinates[currentBufferLoc+1] = (spriteInfo.dimensions.origin.y + spriteInfo.dimensions.size.height*(1.0f-floatBar.y)) * invTexSize;
		glVertices[currentBufferLoc] = point.x + spriteInfo.offset.x * scale - size.width*0.5f*scale;
		glVertices[currentBufferLoc+1] = point.y + spriteInfo.offset.y*scale - size.height*0.5f*scale + (size.height * floatBar.y) * scale;
		glColorArray[currentColorLoc] = color0;
		glColorArray[currentColorLoc+1] = color1;		
		glColorArray[currentColorLoc+2] = color2;		
		glColorArray[currentColorLoc+3] = color3;		
		currentBufferLoc += floatStride;
		currentColorLoc += 4;
		
		glCoordinates[currentBufferLoc] = (spriteInfo.dimensions.origin.x + spriteInfo.dimensions.size.width*floatBar.x) * invTexSizeX + textureXOffset;
		glCoordinates[currentBufferLoc+1] = (spriteInfo.dimensions.origin.y + spriteInfo.dimensions.size.height) * invTexSize;
		glVertices[currentBufferLoc] = point.x + spriteInfo.offset.x * scale - size.width*0.5f*scale + (size.width*floatBar.x)*scale;
		glVertices[currentBufferLoc+1] = point.y + spriteInfo.offset.y*scale - size.height*0.5f*scale;
		glColorArray[currentColorLoc] = color0;
		glColorArray[currentColorLoc+1] = color1;		
		glColorArray[currentColorLoc+2] = color2;		
		glColorArray[currentColorLoc+3] = color3;		
		currentBufferLoc += floatStride;
		currentColorLoc += 4;
		
		glCoordinates[currentBufferLoc] = ((spriteInfo.dimensions.origin.x + spriteInfo.dimensions.size.width*floatBar.x) * invTexSizeX)  + textureXOffset;
		glCoordinates[currentBufferLoc+1] = (spriteInfo.dimensions.origin.y + spriteInfo.dimensions.size.height*(1.0f-floatBar.y)) * invTexSize;
		glVertices[currentBufferLoc] = point.x + spriteInfo.offset.x * scale - size.width*0.5f*scale + (size.width * floatBar.x)*scale;
		glVertices[currentBufferLoc+1] = point.y + spriteInfo.offset.y*scale - size.height*0.5f*scale + (size.height * floatBar.y)*scale;
		glColorArray[currentColorLoc] = color0;
		glColorArray[currentColorLoc+1] = color1;		
		glColorArray[currentColorLoc+2] = color2;		
		glColorArray[currentColorLoc+3] = color3;		
		
		this.drawBufferCount++;
	}
	
	/**
	 * Same corner layout as the seven-argument drawPartAtPoint, but each corner's offset from
	 * point is rotated by rotation radians with x' = x·cos − y·sin and y' = x·sin + y·cos. At
	 * rotation 0 the positions match that method, and the texture differs only in adding no
	 * textureXOffset; a corner offset (1,0) turned by π/2 becomes (0,1). It never flushes.
	 */
	void drawRotatedPartAtPoint(CGPoint point, CGPoint scaleOffset, float x, float y, float width, float height, float scale, float rotation)
	{
		int currentPos = this.floatStride * (4 * this.drawBufferCount);
		// 16 colour bytes per quad, the same as 4 bytes × 4 corners × drawBufferCount.
		int currentColorPos = 16 * this.drawBufferCount;
		
		float rotSin = (float)Math.sin(rotation);
		float rotCos = (float)Math.cos(rotation);
				
		float originX = point.x;
		float originY = point.y;
		
		CGPoint cornerOffset;
		
		// Bottom-left corner relative to point before rotation, the same offset drawPartAtPoint
		// adds to point for that corner.
		cornerOffset = CGPoint.make( -scaleOffset.x * scale, -height*scale +(scaleOffset.y*scale));
		
		glCoordinates[currentPos] = (x * invTexSizeX);
		glCoordinates[currentPos+1] = textureYOffset + (y + height) * invTexSize;
		
		glVertices[currentPos] = cornerOffset.x * rotCos + originX - (cornerOffset.y * rotSin);
		glVertices[currentPos+1] = cornerOffset.x*rotSin + originY + (cornerOffset.y * rotCos);
		
		glColorArray[currentColorPos] = color0;
		glColorArray[currentColorPos+1] = color1;		
		glColorArray[currentColorPos+2] = color2;		
		glColorArray[currentColorPos+3] = color3;	
		currentPos += floatStride;
		currentColorPos += 4;
		
		cornerOffset = CGPoint.make(-scaleOffset.x * scale, scaleOffset.y * scale);
		
		glCoordinates[currentPos] = (x * invTexSizeX);
		glCoordinates[currentPos+1] = textureYOffset + (y) * invTexSize;
		glVertices[currentPos] = cornerOffset.x * rotCos + originX - (cornerOffset.y * rotSin);
		glVertices[currentPos+1] = cornerOffset.x*rotSin + originY + (cornerOffset.y * rotCos);
		
		glColorArray[currentColorPos] = color0;
		glColorArray[currentColorPos+1] = color1;		
		glColorArray[currentColorPos+2] = color2;		
		glColorArray[currentColorPos+3] = color3;	
		currentPos += floatStride;
	 	currentColorPos += 4;

		
		cornerOffset = CGPoint.make(width * scale - scaleOffset.x * scale, -height*scale +(scaleOffset.y*scale));
		
		glCoordinates[currentPos] = ((x + width) * invTexSizeX);
		glCoordinates[currentPos+1] = textureYOffset + (y + height) * invTexSize;
	
		glVertices[currentPos] = cornerOffset.x * rotCos + originX - (cornerOffset.y * rotSin);
		glVertices[currentPos+1] = cornerOffset.x*rotSin + originY + (cornerOffset.y * rotCos);
		
		glColorArray[currentColorPos] = color0;
		glColorArray[currentColorPos+1] = color1;		
		glColorArray[currentColorPos+2] = color2;		
		glColorArray[currentColorPos+3] = color3;		
		currentPos += floatStride;
		currentColorPos += 4;
		
		cornerOffset = CGPoint.make( width * scale - scaleOffset.x * scale, scaleOffset.y * scale);
		
		glCoordinates[currentPos] = ((x + width) * invTexSizeX);
		glCoordinates[currentPos+1] = textureYOffset + (y) * invTexSize;

		glVertices[currentPos] = cornerOffset.x * rotCos + originX - (cornerOffset.y * rotSin);
		glVertices[currentPos+1] = cornerOffset.x*rotSin + originY + (cornerOffset.y * rotCos);
		
		glColorArray[currentColorPos] = color0;
		glColorArray[currentColorPos+1] = color1;		
		glColorArray[currentColorPos+2] = color2;		
		glColorArray[currentColorPos+3] = color3;		
		
		this.drawBufferCount++;
	}
	
	/**
	 * Centres the region on point, so a 10-wide sprite at scale 2 spans point.x ± 10.
	 */
	void drawPartAtPoint(CGPoint point, float x, float y, float width, float height, float scale)
	{
		int currentBufferLoc = this.floatStride * (4 * this.drawBufferCount);
		int currentColorLoc = 16 * this.drawBufferCount;
		// Each corner sits half the scaled size from point; a 10-tall region at scale 2 extends 10
		// above and 10 below. Neither texture offset is added to x, and the method never flushes.
		float halfScale = scale/2.0f;

		glCoordinates[currentBufferLoc] = (invTexSizeX *  x);
		glCoordinates[currentBufferLoc+1] = textureYOffset + (y + height) * invTexSize;
		
		glVertices[currentBufferLoc] = -width * halfScale + point.x;
		glVertices[currentBufferLoc+1] = -height*halfScale + point.y;
		
		glColorArray[currentColorLoc] = color0;
		glColorArray[currentColorLoc+1] = color1;		
		glColorArray[currentColorLoc+2] = color2;		
		glColorArray[currentColorLoc+3] = color3;		
		currentBufferLoc += floatStride;
		currentColorLoc += 4;
				
		glCoordinates[currentBufferLoc] = (invTexSizeX * x);
		glCoordinates[currentBufferLoc+1] = textureYOffset + (y) * invTexSize;
		glVertices[currentBufferLoc] = -width * halfScale + point.x;
		glVertices[currentBufferLoc+1] = height*halfScale + point.y;
		glColorArray[currentColorLoc] = color0;
		glColorArray[currentColorLoc+1] = color1;		
		glColorArray[currentColorLoc+2] = color2;		
		glColorArray[currentColorLoc+3] = color3;		
		currentBufferLoc += floatStride;
		currentColorLoc += 4;
		
		glCoordinates[currentBufferLoc] = (invTexSizeX*(x + width));
		glCoordinates[currentBufferLoc+1] = textureYOffset + (y + height) * invTexSize;
		glVertices[currentBufferLoc] = width * halfScale + point.x;
		glVertices[currentBufferLoc+1] = -height*halfScale + point.y;
		glColorArray[currentColorLoc] = color0;
		glColorArray[currentColorLoc+1] = color1;		
		glColorArray[currentColorLoc+2] = color2;		
		glColorArray[currentColorLoc+3] = color3;		
		currentBufferLoc += floatStride;
		currentColorLoc += 4;
		
		glCoordinates[currentBufferLoc] = (invTexSizeX * (x + width));
		glCoordinates[currentBufferLoc+1] = textureYOffset + (y) * invTexSize;
		glVertices[currentBufferLoc] = width * halfScale + point.x;
		glVertices[currentBufferLoc + 1] = height*halfScale + point.y;
		glColorArray[currentColorLoc] = color0;
		glColorArray[currentColorLoc+1] = color1;		
		glColorArray[currentColorLoc+2] = color2;		
		glColorArray[currentColorLoc+3] = color3;	
		
		this.drawBufferCount++;
	}
	
	/**
	 * Centred variant of the rotated draw: corners are ±width*scale/2 and ±height*scale/2 around
	 * point, rotated by rotation radians about point. At rotation 0 it gives the same positions
	 * and texture coordinates as the six-argument drawPartAtPoint. It never flushes.
	 */
	void drawRotatedPartAtPoint(CGPoint point, float x, float y, float width, float height, float scale, float rotation)
	{
		int currentPos = this.floatStride * (4 * this.drawBufferCount);
		int currentColorPos = 16 * this.drawBufferCount;
		float halfScale = scale/2.0f;
		
		float rotSin = (float)Math.sin(rotation);
		float rotCos = (float)Math.cos(rotation);
				
		float originX = point.x;
		float originY = point.y;
		
		CGPoint cornerOffset;
		
		cornerOffset = CGPoint.make( -width * halfScale, -height*halfScale);
		
		glCoordinates[currentPos] = (x * invTexSizeX);
		glCoordinates[currentPos+1] = textureYOffset + (y + height) * invTexSize;
		glVertices[currentPos] = cornerOffset.x * rotCos + originX - (cornerOffset.y * rotSin);
		glVertices[currentPos+1] = cornerOffset.x*rotSin + originY + (cornerOffset.y * rotCos);
	
		glColorArray[currentColorPos] = color0;
		glColorArray[currentColorPos+1] = color1;		
		glColorArray[currentColorPos+2] = color2;		
		glColorArray[currentColorPos+3] = color3;	
		currentPos += floatStride;
		currentColorPos += 4;
		
		cornerOffset = CGPoint.make(-width * halfScale, height * halfScale);
		
		
		glCoordinates[currentPos] = (x * invTexSizeX);
		glCoordinates[currentPos+1] = textureYOffset + (y) * invTexSize;
		glVertices[currentPos] = cornerOffset.x * rotCos + originX - (cornerOffset.y * rotSin);
		glVertices[currentPos+1] = cornerOffset.x*rotSin + originY + (cornerOffset.y * rotCos);
	
		glColorArray[currentColorPos] = color0;
		glColorArray[currentColorPos+1] = color1;		
		glColorArray[currentColorPos+2] = color2;		
		glColorArray[currentColorPos+3] = color3;	
		currentPos += floatStride;
	 	currentColorPos += 4;

		
		cornerOffset = CGPoint.make(width * halfScale, -height*halfScale);
		
		glCoordinates[currentPos] = ((x + width) * invTexSizeX);
		glCoordinates[currentPos+1] = textureYOffset + (y + height) * invTexSize;
	
		glVertices[currentPos] = cornerOffset.x * rotCos + originX - (cornerOffset.y * rotSin);
		glVertices[currentPos+1] = cornerOffset.x*rotSin + originY + (cornerOffset.y * rotCos);
		
		glColorArray[currentColorPos] = color0;
		glColorArray[currentColorPos+1] = color1;		
		glColorArray[currentColorPos+2] = color2;		
		glColorArray[currentColorPos+3] = color3;		
		currentPos += floatStride;
		currentColorPos += 4;
		
		cornerOffset= CGPoint.make(width * halfScale, height * halfScale);
		
		glCoordinates[currentPos] = ((x + width) * invTexSizeX);
		glCoordinates[currentPos+1] = textureYOffset + (y) * invTexSize;
		
		glVertices[currentPos] = cornerOffset.x * rotCos + originX - (cornerOffset.y * rotSin);
		glVertices[currentPos+1] = cornerOffset.x*rotSin + originY + (cornerOffset.y * rotCos);
		
		glColorArray[currentColorPos] = color0;
		glColorArray[currentColorPos+1] = color1;		
		glColorArray[currentColorPos+2] = color2;		
		glColorArray[currentColorPos+3] = color3;		
		
		this.drawBufferCount++;
	}
	
	/**
	 * Draws a ring between radius/2 and radius around point as segmentCount quads spanning
	 * beginAngle to endAngle in radians. Each quad joins the outer and inner points at one angle
	 * step and the next, in the corner order the index pattern expects. Every corner samples a
	 * one-texel-wide column (x + 1 to x + 2) of the sprite region, with outer corners on its
	 * bottom row and inner corners on its top row.
	 */
	void drawDonutSegment(CGPoint point, SpriteInfo spriteInfo, int segmentCount, int radius, double beginAngle, double endAngle, float segmentPercent)
	{
		int currentPos = this.floatStride * (4 * this.drawBufferCount);
		int currentColorPos = 16 * this.drawBufferCount;
		
		// With segmentCount 0 the double division yields no exception and the loop below never
		// runs, so nothing is drawn.
		double angle = (endAngle-beginAngle)/segmentCount;
		double currentSegmentPercent = 1.0/segmentCount;
		float originX = point.x;
		float originY = point.y;
		CGPoint cornerOffset = new CGPoint();
		
		float angleBuffer, angleBuffer2;
		for(int z = 0; z < segmentCount; z++)
		{
			angleBuffer = (float)(z * angle + beginAngle);
			angleBuffer2 = (float)((z+1) * angle + beginAngle);
			
			// Segment z is kept while z/segmentCount ≤ segmentPercent; with 10 segments and 0.35,
			// segments 0 to 3 are drawn (0.3 ≤ 0.35, 0.4 > 0.35). Since z starts at 0, a
			// segmentPercent of 0 or more always draws the first segment.
			if(z * currentSegmentPercent > segmentPercent)
			{
				break;
			}
			
			cornerOffset.set(radius * Math.cos(angleBuffer), radius * Math.sin(angleBuffer));
			
			glCoordinates[currentPos] = (spriteInfo.dimensions.origin.x + 1.0f) * invTexSizeX;
			glCoordinates[currentPos+1] = (spriteInfo.dimensions.origin.y + spriteInfo.dimensions.size.height) * invTexSize;
			glVertices[currentPos] = cornerOffset.x + originX;
			glVertices[currentPos+1] = cornerOffset.y + originY;
		
			glColorArray[currentColorPos] = color0;
			glColorArray[currentColorPos+1] = color1;		
			glColorArray[currentColorPos+2] = color2;		
			glColorArray[currentColorPos+3] = color3;		
			// The next corner's offset is prepared before moving on: outer at angle z, inner at z,
			// outer at z+1, inner at z+1.
			cornerOffset.set(radius * 0.5 * Math.cos(angleBuffer), radius * 0.5*Math.sin(angleBuffer));
			currentPos += floatStride;
			currentColorPos += 4;
			
			glCoordinates[currentPos] = (spriteInfo.dimensions.origin.x + 1.0f) * invTexSizeX;
			glCoordinates[currentPos+1] = (spriteInfo.dimensions.origin.y) * invTexSize;
			glVertices[currentPos] = cornerOffset.x + originX;
			glVertices[currentPos+1] = cornerOffset.y + originY;
		
			glColorArray[currentColorPos] = color0;
			glColorArray[currentColorPos+1] = color1;		
			glColorArray[currentColorPos+2] = color2;		
			glColorArray[currentColorPos+3] = color3;		
			cornerOffset.set(radius * Math.cos(angleBuffer2), radius * Math.sin(angleBuffer2));
			currentPos += floatStride;
			currentColorPos += 4;
			
			glCoordinates[currentPos] = (spriteInfo.dimensions.origin.x + 2.0f) * invTexSizeX;
			glCoordinates[currentPos+1] = (spriteInfo.dimensions.origin.y + spriteInfo.dimensions.size.height) * invTexSize;
			glVertices[currentPos] = cornerOffset.x + originX;
			glVertices[currentPos+1] = cornerOffset.y + originY;
			
			glColorArray[currentColorPos] = color0;
			glColorArray[currentColorPos+1] = color1;		
			glColorArray[currentColorPos+2] = color2;		
			glColorArray[currentColorPos+3] = color3;		
			cornerOffset.set(radius * 0.5 * Math.cos(angleBuffer2), radius * 0.5*Math.sin(angleBuffer2));
			currentPos += floatStride;
			currentColorPos += 4;
			
			glCoordinates[currentPos] = (spriteInfo.dimensions.origin.x + 2.0f) * invTexSizeX;
			glCoordinates[currentPos+1] = (spriteInfo.dimensions.origin.y ) * invTexSize;
			glVertices[currentPos] = cornerOffset.x + originX;
			glVertices[currentPos+1] = cornerOffset.y + originY;
			
			glColorArray[currentColorPos] = color0;
			glColorArray[currentColorPos+1] = color1;		
			glColorArray[currentColorPos+2] = color2;		
			glColorArray[currentColorPos+3] = color3;		
			currentPos += floatStride;
			currentColorPos += 4;
			
			this.drawBufferCount++;
			// One ring can need more than 100 quads, so it flushes mid-loop and recomputes both
			// positions from the reset count, letting later segments start again at slot 0.
			if(this.drawBufferCount >= BUFFER_SIZE)
			{
				this.flushDrawBuffer(GameController.getInstance().gameData.openGL);
				currentPos = this.floatStride * (4 * this.drawBufferCount);
				currentColorPos = 16 * this.drawBufferCount;
			}
		}
	}
}
