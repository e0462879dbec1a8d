package com.calreza.TurdPolisher.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A drawable uploaded as one GL texture; name is its GL texture name.
 */
public class Texture2D {
	public int name;

	public Texture2D(int resourceId, GL10 gl, Context context, boolean repeat) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The atlas is addressed in its own pixels, so it must not be scaled for the density.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);

		int[] names = new int[1];
		gl.glGenTextures(1, names, 0);
		name = names[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
		// Linear minification needs no mipmaps, so level 0 alone is complete.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Clamping keeps samples at an edge from wrapping round to the opposite side.
		int wrap = repeat ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);
		// Copies level 0 into the bound texture; only after this may the bitmap be recycled.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}
}
