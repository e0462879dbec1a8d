/*
 * Contract for a screen the controller drives. It receives touches, shakes, frame updates,
 * renders, dimension changes, and back or menu requests that return a boolean.
 */
package com.calreza.TurdPolisher.android;

import javax.microedition.khronos.opengles.GL10;

public interface IView
{
    public boolean touchEvent(CachedTouchEvent event);

    
    public void shake();

    
    public void resetView();

    
    public boolean goBack();

    
    public boolean getMenu();

    
    public void updateDimensions();

    
    public void update(float interval);

    
    public void render(GL10 gl);

    
    public void noLongerActive();

}
