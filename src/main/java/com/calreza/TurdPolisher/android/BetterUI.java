/*
 * Keeps a fixed set of textured quads for an on-screen interface in three arrays: vertices,
 * texture coordinates and indices. It copies them into native-order direct buffers and draws them
 * all with a single GL10 glDrawElements call. Global indices below staticElements are static
 * elements, which can be shown, hidden and animated along a vector; the rest are active controls
 * (buttons, toggles, sliders) with hit rectangles, hover variants and a value. Every vertex write
 * goes through setupUIElementGeometry, while updateElementArray rebuilds the list of visible quads
 * and must run before render draws anything. Touch input flows through startTouchAt, updateTouch
 * and endTouchAt, which pick a control, switch its hover look and set its value and dirty flag,
 * and update advances animations and the delayed hover reset once per frame.
 */
package com.calreza.TurdPolisher.android;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Every method takes a global element index: values below staticElements address uiStaticElements
 * directly, larger ones address uiActiveElements at the index minus staticElements, and both kinds
 * own one slot of eight floats in the vertex and texture arrays.
 */
public class BetterUI {
	/**
	 * Written by updateElementArray as the count of visible quads; render issues six indices per
	 * quad, so this stays 0 and nothing is drawn until that method first runs.
	 */
	int enabledUIElements;  //Number of UI elements currently drawn
	/**
	 * When true, hitTestAt and updateTouch return -1 at once, though endTouchAt can still report a
	 * locked slider.
	 */
	boolean disableInput;  //Disable user input globally
	
	// Drawing
	FloatBuffer vertexBuffer = null;
	/**
	 * This buffer and vertexBuffer above are the direct, native-order copies that GL reads;
	 * setupUIElementGeometry writes one element's eight floats into each at offset index*8.
	 */
	FloatBuffer textureBuffer = null;
	/**
	 * Receives only the compacted indices of visible elements from updateElementArray, never the
	 * full list built by setupElementArray.
	 */
	ShortBuffer elementBuffer = null;	
	/**
	 * Equals the constructor's dynamicCount, the total of static and active elements, and sizes
	 * every array and buffer.
	 */
	int elementCount;  //Number of UI Elements
	/**
	 * setupUIElementGeometry divides texture rectangle coordinates by this to get coordinates in
	 * the 0 to 1 range.
	 */
	CGPoint textureSize;
	/**
	 * In landscape, screen, hit and hover rectangles are built with swapped axes at setup, and
	 * texture corners are rotated in setupUIElementGeometry.
	 */
	boolean uiLandscape;
	int textureName;
	
	// UI Element arrays
	int activeElements;
	/**
	 * Number of leading global indices that are static; it is also the amount subtracted to reach
	 * a slot in uiActiveElements.
	 */
	int staticElements;
	/**
	 * True only when at least one active element exists; resetHover and updateTouch skip their
	 * scans otherwise.
	 */
	boolean canDoHover;
	/**
	 * Four x,y corners per element, eight floats each, in the order origin, origin plus width, far
	 * corner, origin plus height.
	 */
	float[] uiVertexArray;
	/**
	 * Matches uiVertexArray corner by corner, already divided by textureSize.
	 */
	float[] uiTexCoords;
	/**
	 * Six indices per element, two triangles per quad; after updateElementArray only its first
	 * enabledUIElements*6 entries are meaningful.
	 */
	short[] uiElementIndices;
	StaticDetails[] uiStaticElements;
	ActiveDetails[] uiActiveElements;
	/**
	 * Global index of the active element hovered by updateTouch, drawn last so it sits on top; -1
	 * when none.
	 */
	int frontRenderedElement;
	
	// Animation
	int animatingCount;
	
	// Touch detection
	float resetHoverTimer;
	/**
	 * Slot in uiActiveElements, not a global index, of the slider being dragged, or -1;
	 * startTouchAt clears it and the first updateTouch of a touch may set it.
	 */
	int sliderLock;
	/**
	 * Marks the first updateTouch after startTouchAt, the only call in which a slider can become
	 * locked.
	 */
	boolean startTouch;
	
	// Toggle behaviour
	int toggleModel;
	
	// UI Control types
	public static final int UIControl_Button = 0;
	/**
	 * Stored in ActiveDetails.controlType; setup reads extraControlInfoVector as a slide vector
	 * for sliders and as texture offsets for toggles and buttons.
	 */
	public static final int UIControl_Toggle = 1;
	public static final int UIControl_Slider = 2;
	
	/**
	 * End actions that update applies once moveTime passes moveDuration plus pauseDuration; Null
	 * just stops.
	 */
	public static final int UIMoveEnd_Null = 0;
	/**
	 * Snaps back to startPosition, the origin from setup as shifted by newPosition, then stops.
	 */
	public static final int UIMoveEnd_Reset = 1;
	/**
	 * Replays the same move from the same start without end.
	 */
	public static final int UIMoveEnd_RepeatLoop = 2;
	/**
	 * Replays the move once more from the same start, then stops.
	 */
	public static final int UIMoveEnd_RepeatOnce = 3;
	/**
	 * Moves back the way it came once, then stops.
	 */
	public static final int UIMoveEnd_ReverseOnce = 4;
	/**
	 * Moves back and forth without end.
	 */
	public static final int UIMoveEnd_ReverseLoop = 5;
	/**
	 * Snaps to currentStartPosition, where this move began, and stops.
	 */
	public static final int UIMoveEnd_ReturnToStart = 6;
	
	/**
	 * dynamicCount is the total, so with 10 total and 4 static, indices 0 to 3 are static and 4 to
	 * 9 are active. When the total is 0 or less, no arrays or buffers are allocated.
	 */
	BetterUI(CGPoint texSize, int texName, int staticCount, int dynamicCount, boolean landscape) {
		elementCount = dynamicCount;
		textureSize = texSize;
		uiLandscape = landscape;
		textureName = texName;
		activeElements = dynamicCount - staticCount;
		staticElements = staticCount;
		canDoHover = activeElements > 0;
		int i;
		
		if (elementCount > 0)
	    {
			// Allocate the static arrays
			uiVertexArray = new float[dynamicCount * 8];
			uiTexCoords = new float[dynamicCount * 8];
			// Six shorts per element: two triangles sharing the quad's diagonal.
			uiElementIndices = new short[dynamicCount * 6];
			
			if (staticElements > 0) {
				uiStaticElements = new StaticDetails[staticElements];
				for (i = 0; i < staticElements; i++) {
					uiStaticElements[i] = new StaticDetails();
				}
			}
			
			if (canDoHover) {
				uiActiveElements = new ActiveDetails[activeElements];
				for (i = 0; i < activeElements; i++) {
					uiActiveElements[i] = new ActiveDetails();
				}
			}
			
			// Setup the index array
			setupElementArray();	    
			
			// Allocate the vertex, texture coordinate and index buffers
			
			{
			// Eight floats of four bytes make 32 bytes per element; direct buffers in native byte
			// order are what the GL pointer calls read.
			ByteBuffer vbb = ByteBuffer.allocateDirect(elementCount * 32);
				vbb.order(ByteOrder.nativeOrder());
				vertexBuffer = vbb.asFloatBuffer();			
			}
			

			{
				ByteBuffer byteBuf = ByteBuffer.allocateDirect(elementCount * 32);
				byteBuf.order(ByteOrder.nativeOrder());
				textureBuffer = byteBuf.asFloatBuffer();
			}
			
			{
				// Six indices of two bytes each per element.
				ByteBuffer ibb = ByteBuffer.allocateDirect(elementCount * 6 * 2);
				ibb.order(ByteOrder.nativeOrder());
				elementBuffer = ibb.asShortBuffer();
			}
	    }
		
		// Starts with no front element, no animations and no pending hover reset.
		frontRenderedElement = -1;
		animatingCount = 0;
		resetHoverTimer = 0;
		startTouch = false;
		toggleModel = 0;
	}
	
	/**
	 * Fills static slot index from a rectangle in portrait terms, writes its geometry at once and
	 * clears its animation state. eState becomes its visibility, which shows in drawing only after
	 * the next updateElementArray.
	 */
	void setupStaticElementWithIndex(int index, float x, float y, float width, float height,
			float texX, float texY, float texWidth, float texHeight, boolean eState)
	    {
		CGRect screenRect = new CGRect();
		CGRect textureRect = new CGRect(); 
	    
	    if(uiLandscape)
	    {
	    	// Landscape swaps the axes and mirrors each against the constants 320 and 480: x 10, y
	    	// 20, width 100, height 40 give origin (260, 370) and size 40 by 100.
	    	screenRect.origin.x = 320 - (y + height);
	    	screenRect.origin.y = 480 - (x + width);
	    	screenRect.size.width = height;
	    	screenRect.size.height = width;
	    }
	    else
	    {
	    	screenRect.origin.x = x;
	    	screenRect.origin.y = y;
	    	screenRect.size.width = width;
	    	screenRect.size.height = height;
	    }
	    
	    textureRect.origin.x = texX;
	    textureRect.origin.y = texY;
	    textureRect.size.width = texWidth;
	    textureRect.size.height = texHeight;
	    
	    setupUIElementGeometry(index, screenRect, textureRect);
	    
	    uiStaticElements[index].screenRect = screenRect;
	    uiStaticElements[index].textureRect = textureRect;
	    // This rotated origin is where resetElementPosition and UIMoveEnd_Reset send the element.
	    uiStaticElements[index].startPosition.set(screenRect.origin);
	    uiStaticElements[index].animating = false;
	    uiStaticElements[index].moveTime = 0;
	    uiStaticElements[index].moveDuration = 0;
	    uiStaticElements[index].moveVector = CGPoint.zero();
	    uiStaticElements[index].endAction = UIMoveEnd_Null;
	    uiStaticElements[index].pauseDuration = 0;
	    uiStaticElements[index].visible = eState;
	    uiStaticElements[index].refOrigin.set(x,y); // Reference origin used for later repositioning
	    }
	
	
	
	/**
	 * Sets up the active element at global index (so index must be at least staticElements) and
	 * derives its drawn, hit and hover rectangles. adjustPadding grows only the hit area,
	 * screenRectAdjustment grows the hovered drawn rectangle (and the hovered hit area when
	 * adjustHit is true), and textureRectAdjustment shifts the hovered texture. Only a nonzero
	 * screen or texture adjustment, or the toggle type, turns on supportsHover, and updateTouch
	 * ignores elements without it, so a slider needs an adjustment to be draggable.
	 */
	void setupActiveElementWithIndex(int index, float x, float y, float width, float height,
			float texX, float texY, float texWidth, float texHeight, boolean eState, 
			CGPoint adjustPadding, CGPoint screenRectAdjustment,  CGPoint textureRectAdjustment, boolean adjustHit,
			int controlType, CGPoint extraControlInfoVector)
		{
		CGRect screenRect = new CGRect();
		CGRect textureRect = new CGRect();
	           
	    // Slot in uiActiveElements; global 6 with 4 static elements is slot 2.
	    int activeIndex = index - staticElements;
	    
	    if(uiLandscape)
	    {
	    	screenRect.origin.x = 320 - (y + height);
	    	screenRect.origin.y = 480 - (x + width);
	    	screenRect.size.width = height;
	    	screenRect.size.height = width;
	    }
	    else
	    {
	    	screenRect.origin.x = x;
	    	screenRect.origin.y = y;
	    	screenRect.size.width = width;
	    	screenRect.size.height = height;
	    }
	    
	    textureRect.origin.x = texX;
	    textureRect.origin.y = texY;
	    textureRect.size.width = texWidth;
	    textureRect.size.height = texHeight;
	    
	    setupUIElementGeometry(index, screenRect, textureRect);
	    
	    uiActiveElements[activeIndex].screenRect = screenRect;
	    uiActiveElements[activeIndex].textureRect = textureRect;
	    
	    uiActiveElements[activeIndex].visible = eState;
	    uiActiveElements[activeIndex].enabled = eState;
	    uiActiveElements[activeIndex].supportsHover = false;
	    uiActiveElements[activeIndex].hover = false;
	    
	    uiActiveElements[activeIndex].adjustScreenRect = false;
	    uiActiveElements[activeIndex].adjustHitRect = false;
	    uiActiveElements[activeIndex].adjustTextureRect = false;
	    
	    // Expand out hitRectangle
	    CGRect hitRect = new CGRect(screenRect);
	    // Padding is given in portrait axes, so landscape applies its y to x and its x to y. For
	    // example, padding (5,10) on a 100 by 40 rectangle at (0,0) in portrait gives a hit
	    // rectangle at (-5,-10) sized 110 by 60.
	    if(uiLandscape)
	    {
	    	hitRect.origin.x -= adjustPadding.y;
	    	hitRect.origin.y -= adjustPadding.x;
	    	hitRect.size.width += adjustPadding.y * 2.0f;
	    	hitRect.size.height += adjustPadding.x * 2.0f;
	    }
	    else
	    {
	    	hitRect.origin.x -= adjustPadding.x;
	    	hitRect.origin.y -= adjustPadding.y;
	    	hitRect.size.width += adjustPadding.x * 2.0f;
	    	hitRect.size.height += adjustPadding.y * 2.0f;
	    }
	    

	    // The padding widens only the hit rectangles; the screen rectangles stay as drawn.
	    uiActiveElements[activeIndex].originalScreenRect = new CGRect(screenRect);
	    uiActiveElements[activeIndex].originalTextureRect =  new CGRect(textureRect);
	    uiActiveElements[activeIndex].hitRect = new CGRect(hitRect);
	    uiActiveElements[activeIndex].hoverHitRect = new CGRect(hitRect);
	    uiActiveElements[activeIndex].originalHitRect = new CGRect(hitRect);
	    uiActiveElements[activeIndex].hitRectPadding = adjustPadding;
	    uiActiveElements[activeIndex].hoverScreenRect = new CGRect(uiActiveElements[activeIndex].originalScreenRect);
	    
		// adjustHitRect can only become true here, so without a screen adjustment the hit
		// rectangle never changes on hover.
		if(screenRectAdjustment.x != 0 || screenRectAdjustment.y != 0)
		{
			uiActiveElements[activeIndex].supportsHover = true;
		    uiActiveElements[activeIndex].adjustScreenRect = true;
		    uiActiveElements[activeIndex].adjustHitRect = adjustHit;
		    
		    if(uiLandscape)
		    {
			    uiActiveElements[activeIndex].hoverScreenRect.origin.x -= screenRectAdjustment.y;
			    uiActiveElements[activeIndex].hoverScreenRect.origin.y -= screenRectAdjustment.x;
			    uiActiveElements[activeIndex].hoverScreenRect.size.width += screenRectAdjustment.y * 2.0f;
			    uiActiveElements[activeIndex].hoverScreenRect.size.height += screenRectAdjustment.x * 2.0f;
		    }
		    else
		    {
			    uiActiveElements[activeIndex].hoverScreenRect.origin.x -= screenRectAdjustment.x;
			    uiActiveElements[activeIndex].hoverScreenRect.origin.y -= screenRectAdjustment.y;
			    uiActiveElements[activeIndex].hoverScreenRect.size.width += screenRectAdjustment.x * 2.0f;
			    uiActiveElements[activeIndex].hoverScreenRect.size.height += screenRectAdjustment.y * 2.0f;
		    }
		    
			if(adjustHit)
			{    
			    if(uiLandscape)
			    {
				    uiActiveElements[activeIndex].hoverHitRect.origin.x -= screenRectAdjustment.y;
				    uiActiveElements[activeIndex].hoverHitRect.origin.y -= screenRectAdjustment.x;
				    uiActiveElements[activeIndex].hoverHitRect.size.width += screenRectAdjustment.y * 2.0f;
				    uiActiveElements[activeIndex].hoverHitRect.size.height += screenRectAdjustment.x * 2.0f;
			    }
			    else
			    {
				    uiActiveElements[activeIndex].hoverHitRect.origin.x -= screenRectAdjustment.x;
				    uiActiveElements[activeIndex].hoverHitRect.origin.y -= screenRectAdjustment.y;
				    uiActiveElements[activeIndex].hoverHitRect.size.width += screenRectAdjustment.x * 2.0f;
				    uiActiveElements[activeIndex].hoverHitRect.size.height += screenRectAdjustment.y * 2.0f;
			    }
			}
	    }

		uiActiveElements[activeIndex].hoverTextureRect = new CGRect(uiActiveElements[activeIndex].originalTextureRect);
		
		// Texture offsets are in texture units and are not swapped for landscape; (32,0) takes the
		// hovered look from 32 units further right in the texture.
		if(textureRectAdjustment.x != 0 || textureRectAdjustment.y != 0)
		{
			uiActiveElements[activeIndex].supportsHover = true;
			uiActiveElements[activeIndex].adjustTextureRect = true;
			uiActiveElements[activeIndex].hoverTextureRect.origin.x += textureRectAdjustment.x;
			uiActiveElements[activeIndex].hoverTextureRect.origin.y += textureRectAdjustment.y;
		}
		
		// A slider's hit rectangles are lengthened by the slide vector (size only, origin fixed)
		// to cover the whole track. The drawn rectangle stays knob-sized and elementHover shifts
		// it by value times the vector.
		if(controlType == UIControl_Slider)
		{
			uiActiveElements[activeIndex].slideVector = extraControlInfoVector;
			
			if(uiLandscape)
			{
				uiActiveElements[activeIndex].hoverHitRect.size.width += extraControlInfoVector.y;
				uiActiveElements[activeIndex].hoverHitRect.size.height += extraControlInfoVector.x;
				uiActiveElements[activeIndex].hitRect.size.width += extraControlInfoVector.y;
				uiActiveElements[activeIndex].hitRect.size.height += extraControlInfoVector.x;
			}
			else
			{
				uiActiveElements[activeIndex].hoverHitRect.size.width += extraControlInfoVector.x;
				uiActiveElements[activeIndex].hoverHitRect.size.height += extraControlInfoVector.y;
				uiActiveElements[activeIndex].hitRect.size.width += extraControlInfoVector.x;
				uiActiveElements[activeIndex].hitRect.size.height += extraControlInfoVector.y;
			}
		}
		else if(controlType == UIControl_Toggle) {
			// Toggles always take part in hover tracking, so updateTouch can switch them even
			// without size or texture adjustments.
			uiActiveElements[activeIndex].supportsHover = true;
			uiActiveElements[activeIndex].toggleTextureOffset.y = extraControlInfoVector.y;  //Texture offset for disabled mode
			uiActiveElements[activeIndex].toggleTextureOffset.x = extraControlInfoVector.x;  //Texture offset for toggled-on state
		} else {
			uiActiveElements[activeIndex].toggleTextureOffset.y = extraControlInfoVector.y;  //Texture offset for disabled mode
		}
		
		uiActiveElements[activeIndex].controlType = controlType;
		
		// Offsets
		uiActiveElements[activeIndex].value = 0;  // No value
		uiActiveElements[activeIndex].refOrigin.set(x,y); // Reference origin used for later repositioning
	}
	
	// Moves the element to its reference origin plus the given offset
	void offsetPosition(CGPoint off, int element)
		{
		// The target is refOrigin plus off, and newPosition measures against refOrigin plus
		// currentOffset, which it advances by each applied difference, so offsets count from the
		// setup origin rather than from the last position.
		if (element >= staticElements) {
			CGPoint newOffset = CGPoint.make(uiActiveElements[(element - staticElements)].refOrigin.x + off.x, uiActiveElements[(element - staticElements)].refOrigin.y + off.y);
			newPosition(newOffset, element);
		} else {
			CGPoint newOffset = CGPoint.make(uiStaticElements[element].refOrigin.x + off.x, uiStaticElements[element].refOrigin.y + off.y);
			newPosition(newOffset, element);
		}
	}
	
	// Moves the element so that its current position becomes the given point
	void newPosition(CGPoint off, int element) {
		// Every rectangle that hover, scaling or reset later copies from moves by the same
		// difference, so none of them snaps the element back; for static elements the animation
		// start points move too.
		if (element >= staticElements) {
			CGPoint offDiff = off.subtract(uiActiveElements[(element - staticElements)].currentOffset.add(uiActiveElements[(element - staticElements)].refOrigin)); //new - old
			uiActiveElements[(element - staticElements)].screenRect.offset(offDiff);
			uiActiveElements[(element - staticElements)].hitRect.offset(offDiff);
			uiActiveElements[(element - staticElements)].originalScreenRect.offset(offDiff);
			uiActiveElements[(element - staticElements)].originalHitRect.offset(offDiff);
			uiActiveElements[(element - staticElements)].hoverScreenRect.offset(offDiff);
			uiActiveElements[(element - staticElements)].hoverHitRect.offset(offDiff);
			uiActiveElements[(element - staticElements)].currentOffset.offset(offDiff);
			setupUIElementGeometry(element, uiActiveElements[(element - staticElements)].screenRect, uiActiveElements[(element - staticElements)].textureRect);
		} else {
			CGPoint offDiff = off.subtract(uiStaticElements[element].currentOffset.add(uiStaticElements[element].refOrigin)); //new - old
			uiStaticElements[element].screenRect.offset(offDiff);
			uiStaticElements[element].startPosition.x += offDiff.x;
			uiStaticElements[element].startPosition.y += offDiff.y;
			uiStaticElements[element].currentStartPosition.x += offDiff.x;
			uiStaticElements[element].currentStartPosition.y += offDiff.y;
			uiStaticElements[element].currentOffset.offset(offDiff);
			setupUIElementGeometry(element, uiStaticElements[element].screenRect, uiStaticElements[element].textureRect);
		}
	}
	
	/**
	 * For an active element, only a real change acts: if the element is the front one, all hover
	 * is cleared, then its texture is refreshed for the enabled or disabled look. For a static
	 * element, enabling means showing, via setVisible.
	 */
	void setEnabled(boolean eState, int element) {
		
		if (element >= staticElements) {
			if (uiActiveElements[(element - staticElements)].enabled != eState) {
				uiActiveElements[(element - staticElements)].enabled = eState;
				
				if (frontRenderedElement == element) {
					frontRenderedElement = -1;
					resetHover();
				}
				
				updateEnabledTextureStateForElement(element);
			}
		} else {
			setVisible(eState, element);
		}
	}
	
	/**
	 * Static elements have no enabled flag, so their visibility is reported.
	 */
	boolean getEnabledForElement(int element) {
	    
		if (element < staticElements) {
			return uiStaticElements[element].visible;
		} else {
			return uiActiveElements[(element - staticElements)].enabled;
		}
	}
	
	/**
	 * Rebuilds the texture rectangle from the original one: disabled adds toggleTextureOffset.y
	 * and an on toggle adds toggleTextureOffset.x, so original (0,0) with offsets (64,32) on a
	 * disabled, on toggle gives (64,32). Hover texture is not applied, so a hovered element shows
	 * its plain look until elementHover runs again.
	 */
	void updateEnabledTextureStateForElement(int element) //Changes texture rect
	{
		// The texture is changed only when a toggle-on or a disabled offset is set.
		if(uiActiveElements[(element - staticElements)].toggleTextureOffset.x != 0 || uiActiveElements[(element - staticElements)].toggleTextureOffset.y != 0)
		{
			if(!uiActiveElements[(element - staticElements)].enabled)
			{
				uiActiveElements[(element - staticElements)].textureRect.set(uiActiveElements[(element - staticElements)].originalTextureRect);  //Disabled mode.
				uiActiveElements[(element - staticElements)].textureRect.origin.y += uiActiveElements[(element - staticElements)].toggleTextureOffset.y;
			}
			else //enabled mode. use normal offset here
			{
				uiActiveElements[(element - staticElements)].textureRect.set(uiActiveElements[(element - staticElements)].originalTextureRect);
			}
			
			if(uiActiveElements[(element - staticElements)].value != 0 && uiActiveElements[(element - staticElements)].controlType == UIControl_Toggle)  //Toggled on: use the active texture rect
			{
				uiActiveElements[(element - staticElements)].textureRect.origin.x += uiActiveElements[(element - staticElements)].toggleTextureOffset.x;
			}
			
			setupUIElementGeometry(element, uiActiveElements[(element - staticElements)].screenRect, uiActiveElements[(element - staticElements)].textureRect);
		}
	}
	
	/**
	 * Only stores the offset; the texture changes at the next updateEnabledTextureStateForElement
	 * or elementHover call.
	 */
	void setTextureYOffset(float offset, int element)  //Textures for disabled mode.
	    {
		uiActiveElements[(element - staticElements)].toggleTextureOffset.y = offset;
	}
	
	/**
	 * For an active element, showing also enables it and hiding also disables it, overriding any
	 * separate setEnabled. The index list is rebuilt on every call, which is what makes the change
	 * appear in render.
	 */
	void setVisible(boolean eState, int element) {
		
		if (element < staticElements) {
			uiStaticElements[element].visible = eState;
		} else {
			uiActiveElements[(element - staticElements)].visible = eState;
			uiActiveElements[(element - staticElements)].enabled = eState;
			
			if (frontRenderedElement == element) 
			{
				frontRenderedElement = -1;
				resetHover();
			}
			
			updateEnabledTextureStateForElement(element);
		}
		
		updateElementArray();
		
	}
	
	boolean getVisibleForElement(int element) {
	    
		if (element < staticElements) {
			return uiStaticElements[element].visible;
		} else {
			return uiActiveElements[(element - staticElements)].visible;
		}
	}
	
	/**
	 * elementHover(false) redraws the element unhovered at the new value (slider knob position,
	 * toggle texture) and restores its hit rectangle. dirty ends false, so a value set here is not
	 * reported by hasValueChangedForElement and any unread change is dropped. Static elements keep
	 * no value but still get the index list rebuilt.
	 */
	void setValue(float value, int element) {
		if (element >= staticElements) {
			uiActiveElements[(element - staticElements)].value = value;
			uiActiveElements[(element - staticElements)].dirty = true;  //element
			elementHover(false, element);  //force refresh bounds
			uiActiveElements[(element - staticElements)].dirty = false;
		}
		
		updateElementArray();
	}
	
	/**
	 * Reading an active element's value clears its dirty flag, so each change is reported once;
	 * static elements always read 0.
	 */
	float getValueForElement(int element) {
		if (element < staticElements) {
			return 0;
		} else {
			uiActiveElements[(element - staticElements)].dirty = false;
			return uiActiveElements[(element - staticElements)].value;
		}
	}
	
	/**
	 * Leaves the flag as it is; only getValueForElement and setValue clear it.
	 */
	boolean hasValueChangedForElement(int element) {
		if (element < staticElements)
			return false;
		else
			return uiActiveElements[(element - staticElements)].dirty;
	}
	
	/**
	 * Shifts a static element's drawn origin at once; startPosition is unchanged, so a later reset
	 * undoes it. Active elements are ignored.
	 */
	void moveElementWithIndex(int element, CGPoint vector) {
		
		if (element < staticElements) { 
			uiStaticElements[element].screenRect.origin.x += vector.x;
			uiStaticElements[element].screenRect.origin.y += vector.y;
			setupUIElementGeometry(element, uiStaticElements[element].screenRect, uiStaticElements[element].textureRect);
		} 
	}
	
	/**
	 * Starts moving a static element from its current origin along vector over time, holds
	 * pauseTime at the end, then applies moveEnd; update drives each frame. Active elements are
	 * ignored.
	 */
	void moveElementWithIndex(int element, CGPoint vector, float time, int moveEnd, float pauseTime) {
		
		if (element < staticElements) {
			
			uiStaticElements[element].currentStartPosition.set(uiStaticElements[element].screenRect.origin);
			uiStaticElements[element].moveVector = vector;
			uiStaticElements[element].moveDuration = time;
			uiStaticElements[element].pauseDuration = pauseTime;
			uiStaticElements[element].endAction = moveEnd;
			
			uiStaticElements[element].moveTime = 0;
			uiStaticElements[element].animating = true;
			animatingCount += 1;
		} 
	}
	
	/**
	 * Fraction of the move done, clamped at 1, times the vector: moveTime 0.5, moveDuration 2 and
	 * vector (100,0) give (25,0). It reads a static slot, so the index must be below
	 * staticElements.
	 */
	CGPoint getCurrentOffsetForElement(int element) {
		
		float delta = uiStaticElements[element].moveTime / uiStaticElements[element].moveDuration;
		if(delta > 1) delta = 1;
		
		return CGPoint.make(uiStaticElements[element].moveVector.x * delta, uiStaticElements[element].moveVector.y * delta) ;
	}
	
	/**
	 * Returns a static element to startPosition without stopping an animation in progress.
	 */
	void resetElementPosition(int element) {
			if(element < staticElements)
			{ 
			uiStaticElements[element].screenRect.origin.x = uiStaticElements[element].startPosition.x;
			uiStaticElements[element].screenRect.origin.y = uiStaticElements[element].startPosition.y;
			
			setupUIElementGeometry(element, uiStaticElements[element].screenRect, uiStaticElements[element].textureRect);
		}
	}
	
	/**
	 * Places the drawn origin at the hover or original rectangle (by hover state) plus position;
	 * the current size and all hit rectangles are left unchanged.
	 */
	void setPositionAdjustment(CGPoint position, int element) {
		if (uiActiveElements[(element - staticElements)].hover) {
			uiActiveElements[(element - staticElements)].screenRect.origin.x = uiActiveElements[(element - staticElements)].hoverScreenRect.origin.x + position.x;
			uiActiveElements[(element - staticElements)].screenRect.origin.y = uiActiveElements[(element - staticElements)].hoverScreenRect.origin.y + position.y;
		} else {
			uiActiveElements[(element - staticElements)].screenRect.origin.x = uiActiveElements[(element - staticElements)].originalScreenRect.origin.x + position.x;
			uiActiveElements[(element - staticElements)].screenRect.origin.y = uiActiveElements[(element - staticElements)].originalScreenRect.origin.y + position.y;
		}
		setupUIElementGeometry(element, uiActiveElements[(element - staticElements)].screenRect, uiActiveElements[(element - staticElements)].textureRect);
	}
	
	/**
	 * Scales about the centre of the hover or original rectangle: width 100 and scale 0.5 move
	 * origin.x by 50 - 25 = 25 and leave width 50, keeping the centre 50 from the old origin. A
	 * prior setPositionAdjustment is lost, because the base rectangle is set again first.
	 */
	void setScreenScaleAdjustment(float scale, int element) {
		if (uiActiveElements[(element - staticElements)].hover) {
			uiActiveElements[(element - staticElements)].screenRect.set(uiActiveElements[(element - staticElements)].hoverScreenRect);
		} else {
			uiActiveElements[(element - staticElements)].screenRect.set(uiActiveElements[(element - staticElements)].originalScreenRect);
		}
		
		// Scale
		uiActiveElements[(element - staticElements)].screenRect.origin.x += (uiActiveElements[(element - staticElements)].screenRect.size.width * 0.5f - uiActiveElements[(element - staticElements)].screenRect.size.width * scale * 0.5f);
		uiActiveElements[(element - staticElements)].screenRect.origin.y += (uiActiveElements[(element - staticElements)].screenRect.size.height * 0.5f - uiActiveElements[(element - staticElements)].screenRect.size.height * scale * 0.5f);
		uiActiveElements[(element - staticElements)].screenRect.size.width *= scale;
		uiActiveElements[(element - staticElements)].screenRect.size.height *= scale;
		
		setupUIElementGeometry(element, uiActiveElements[(element - staticElements)].screenRect, uiActiveElements[(element - staticElements)].textureRect);
	}
	
	/**
	 * Does setPositionAdjustment and setScreenScaleAdjustment in one step: translates from the
	 * base rectangle, then scales about the moved centre; scale 1 skips scaling.
	 */
	void setScreenOffset(CGPoint position, float scale, int element)
	{
		if(uiActiveElements[(element - staticElements)].hover)
		{
			uiActiveElements[(element - staticElements)].screenRect.set(uiActiveElements[(element - staticElements)].hoverScreenRect);
		}
		else
		{
			uiActiveElements[(element - staticElements)].screenRect.set(uiActiveElements[(element - staticElements)].originalScreenRect);
		}
		
		//Translate
		uiActiveElements[(element - staticElements)].screenRect.origin.x += position.x;
		uiActiveElements[(element - staticElements)].screenRect.origin.y += position.y;
		
		if(scale != 1)
		{
			// Scale
			uiActiveElements[(element - staticElements)].screenRect.origin.x += (uiActiveElements[(element - staticElements)].screenRect.size.width * 0.5f - uiActiveElements[(element - staticElements)].screenRect.size.width * scale * 0.5f);
			uiActiveElements[(element - staticElements)].screenRect.origin.y += (uiActiveElements[(element - staticElements)].screenRect.size.height * 0.5f - uiActiveElements[(element - staticElements)].screenRect.size.height * scale * 0.5f);
			uiActiveElements[(element - staticElements)].screenRect.size.width *= scale;
			uiActiveElements[(element - staticElements)].screenRect.size.height *= scale;
		}
		
		setupUIElementGeometry(element, uiActiveElements[(element - staticElements)].screenRect, uiActiveElements[(element - staticElements)].textureRect);
	}
	
	// Update element animations and the hover reset timer
	void update(float timeElapsed) {
	    
		// The end test runs before moveTime advances, so the end action fires on the first frame
		// after moveDuration plus pauseDuration has passed. During the pause, delta is clamped at
		// 1 and the element rests at the end point.
		if (animatingCount > 0)
	    {
			int i = 0;
			for (i = 0; i < staticElements; i++)
			{
				if (uiStaticElements[i].animating)
				{
					if (uiStaticElements[i].moveTime > uiStaticElements[i].moveDuration + uiStaticElements[i].pauseDuration)
					{
						uiStaticElements[i].animating = false;
						
						switch (uiStaticElements[i].endAction)
						{
							// No break: Reset falls into Null, so the element snaps back and also
							// leaves the animating count.
							case UIMoveEnd_Reset:
								resetElementPosition(i);
							case UIMoveEnd_Null:
								animatingCount -= 1;
								break;
								
							case UIMoveEnd_RepeatOnce:
								// moveTime 0 with currentStartPosition unchanged replays the same
								// move from its start, and setting endAction to Null makes the
								// next finish stop.
								uiStaticElements[i].moveTime = 0;
								uiStaticElements[i].animating = true;
								uiStaticElements[i].endAction = UIMoveEnd_Null;  //Ends pause
								break;
								
							case UIMoveEnd_RepeatLoop:
								uiStaticElements[i].moveTime = 0;
								uiStaticElements[i].animating = true;
								break;
								
							case UIMoveEnd_ReverseOnce:
								// The reached point becomes the new start and the vector is
								// negated, so the next run goes back to where this one began.
								uiStaticElements[i].currentStartPosition.set(uiStaticElements[i].screenRect.origin);
								uiStaticElements[i].moveTime = 0;
								uiStaticElements[i].animating = true;
								uiStaticElements[i].moveVector.x = -uiStaticElements[i].moveVector.x;
								uiStaticElements[i].moveVector.y = -uiStaticElements[i].moveVector.y;
								uiStaticElements[i].endAction = UIMoveEnd_Null;  //Ends pause
								break;
								
							case UIMoveEnd_ReverseLoop:
								uiStaticElements[i].currentStartPosition.set(uiStaticElements[i].screenRect.origin);
								uiStaticElements[i].moveTime = 0;
								uiStaticElements[i].animating = true;
								uiStaticElements[i].moveVector.x = -uiStaticElements[i].moveVector.x;
								uiStaticElements[i].moveVector.y = -uiStaticElements[i].moveVector.y;
								break;
								
							case UIMoveEnd_ReturnToStart:
								// Unlike Reset, this returns to where the current move began, not
								// to the setup position.
								uiStaticElements[i].screenRect.origin.x = uiStaticElements[i].currentStartPosition.x;
								uiStaticElements[i].screenRect.origin.y = uiStaticElements[i].currentStartPosition.y;
								setupUIElementGeometry(i, uiStaticElements[i].screenRect, uiStaticElements[i].textureRect);
								animatingCount -= 1;
								break;
						}
					}
					else
					{
						uiStaticElements[i].moveTime += timeElapsed;
						
						float delta = uiStaticElements[i].moveTime / uiStaticElements[i].moveDuration;
						if(delta > 1) delta = 1;
						
						uiStaticElements[i].screenRect.origin.x = uiStaticElements[i].currentStartPosition.x + uiStaticElements[i].moveVector.x * delta;
						uiStaticElements[i].screenRect.origin.y = uiStaticElements[i].currentStartPosition.y + uiStaticElements[i].moveVector.y * delta;
						
						setupUIElementGeometry(i, uiStaticElements[i].screenRect, uiStaticElements[i].textureRect);
					}
				}
			}
		}
		
		// Pending hover reset, counted down in the same units as timeElapsed; endTouchAt arms it
		// with 0.2.
		if (resetHoverTimer > 0) {
		    
			resetHoverTimer -= timeElapsed;
			if (resetHoverTimer <= 0) {
				resetHover();
			}
		}
	}
	
	/**
	 * Cancels a pending timed hover reset, so the last touched control keeps its hover look.
	 */
	void noHoverReset() {
		//	reset hover state going forward
		resetHoverTimer = 0;
	}
	
	/**
	 * Returns the global index of an enabled active element whose hit rectangle holds location, or
	 * -1. Among several hits, the first one already hovering wins, otherwise the last in slot
	 * order: hits at slots 1 (not hovering), 3 (hovering) and 5 give staticElements + 3.
	 * supportsHover is not required here.
	 */
	int hitTestAt(CGPoint location) {  
		
		if(disableInput) return -1;
		
		int i = 0;
		int best = -1;
		boolean gotHover = false;
		
		for (i = 0; i < activeElements; i++)
		{
			if (uiActiveElements[i].enabled && uiActiveElements[i].hitRect.containsPoint(location))
			{
				if (!gotHover)
				{
					best = i + staticElements;
					
					// Hover is the best response
					if (uiActiveElements[i].hover)
					{
						gotHover = true;
					}
				}
			}
		}
		
		return best;
	}
	
	// Toggles values... passes click events.
	int endTouchAt(CGPoint location)
	{
		// Hover lingers for 0.2 time units after release before update clears it. A locked slider
		// takes the result over whatever lies under the finger, so releasing off the track still
		// reports that slider.
		resetHoverTimer = 0.2f;
		
		int result = hitTestAt(location);
		
		if(sliderLock > -1)
		{
			result = sliderLock + staticElements;
		}
		
		// With toggleModel 0, release flips a toggle; with 1, updateTouch already switched it on
		// touch and release changes nothing.
		if(result >= staticElements && toggleModel == 0)
		{
		    switch (uiActiveElements[(result - staticElements)].controlType)
		    {
		        case UIControl_Toggle:
		        	
		            uiActiveElements[(result - staticElements)].value = (uiActiveElements[(result - staticElements)].value != 0) ? 0 : 1;
		            uiActiveElements[(result - staticElements)].dirty = true;
		            
		            //Refresh texCoords
		            if(uiActiveElements[(result - staticElements)].value != 0)
		            {
		            	// The new look starts from hoverTextureRect and is drawn at
		            	// hoverScreenRect with hover set, so it shows as hovered until the timed
		            	// reset calls elementHover(false), which redraws it from the original
		            	// rectangles with the toggle offset applied.
		            	uiActiveElements[(result - staticElements)].textureRect.set(uiActiveElements[(result - staticElements)].hoverTextureRect);
		            	uiActiveElements[(result - staticElements)].textureRect.origin.x += uiActiveElements[(result - staticElements)].toggleTextureOffset.x;
		            }
		            else
		            {
		            	uiActiveElements[(result - staticElements)].textureRect.set(uiActiveElements[(result - staticElements)].hoverTextureRect);		            	
		            }
		            
		            uiActiveElements[(result - staticElements)].hover = true;
		            setupUIElementGeometry(result, uiActiveElements[(result - staticElements)].hoverScreenRect, uiActiveElements[(result - staticElements)].textureRect);
		            
		            break;
		        case UIControl_Button:
		        	break;
		        case UIControl_Slider:
		            //Nothing happens on touch up
		        	break;
		    }
		}
		
		return result;
	}
	
	/**
	 * Clears any slider lock and flags the next updateTouch as the first of this touch, the only
	 * point at which a slider can be grabbed.
	 */
	int startTouchAt(CGPoint location)
	{
	    sliderLock = -1;  //Stays cleared unless a slider locks it
	    startTouch = true;
	    return updateTouch(location);
	}
	
	// Updates hover for touch events (shift or hold down on the Button)	
	int updateTouch(CGPoint location)
	{
		// Returns the global index of a control that was just hovered or whose slider was redrawn,
		// otherwise -1. Only enabled elements that support hover are scanned.
		if(disableInput) return -1;
		
		int stopHovering = -1, willHover = -1, hovering = -1;
		
		if (canDoHover)
	    {
			for (int i = 0; i < activeElements; i++)
			{
				if (uiActiveElements[i].enabled && uiActiveElements[i].supportsHover)  //For efficiency
			    {
			        // Candidates for Hover-on/off
			        if (uiActiveElements[i].hitRect.containsPoint(location))
			        {
			        	// A hit that is not yet hovered becomes the candidate only while no
			        	// hovering hit has been found, and finding one clears the candidate, so a
			        	// finger still on the hovered control causes no switch. Among several
			        	// candidates, the last one wins.
			        	if (!uiActiveElements[i].hover)
			            {
			                if (hovering == -1)
			                {
			                	willHover = i;
			                }
			            }
			        	else
			            {
			                hovering = i;
			                
			                if (willHover != -1)  //No longer need this
			                {
			                	willHover = -1;
			                }			                
			            }
			        }
			        else if (uiActiveElements[i].hover)  //No hit
			        {
			        	// Hovered but no longer under the finger; if there are several, the last
			        	// one in slot order is the one unhovered.
			        	stopHovering = i;
			        }
			    }
			}
	    }
		
		//Slider class handling
		if(sliderLock > -1)  //Locked to the slider being dragged
	    {
			// While a slider is locked, it keeps focus and no other element may gain or lose
			// hover.
			hovering = sliderLock;
			willHover = -1;
			stopHovering = -1;
	    }
		else
		{
			//Override decision making
			if(startTouch)
			{
				//New touch event (hit test)
				startTouch = false;
				
				// On the first move of a touch, a slider under the finger becomes locked, and
				// willHover stays set so the slider is hovered below.
				if(willHover > -1)
				{
					if(uiActiveElements[willHover].controlType == UIControl_Slider)
					{
						sliderLock = willHover;
					}
				}
			}
			else
			{
				//Just tracking (lock out other decisions)
				if(willHover > -1)
				{
					// Later in a touch, dragging onto a slider does not hover it, so only a touch
					// that began on a slider can move it.
					if(uiActiveElements[willHover].controlType == UIControl_Slider)
					{
						willHover = -1;  //Trapped by UI element
					}
				}
			}
		}

		if(sliderLock > -1)
		{
			//Calculate value
			if(uiActiveElements[sliderLock].slideVector.x != 0)
			{
				// The touch is taken as the knob's centre, so half the knob width is removed
				// before mapping. With origin.x 100, width 40 and slideVector.x 200, a touch at x
				// 170 gives 150, then (150 - 100) / 200 = 0.25; a touch at 110 gives 0 and one at
				// 400 gives 1. The x axis is used whenever slideVector.x is nonzero.
				float value = location.x - uiActiveElements[sliderLock].originalScreenRect.size.width / 2.0f;
			    
				if (value >= uiActiveElements[sliderLock].originalScreenRect.origin.x && value <= (uiActiveElements[sliderLock].originalScreenRect.origin.x + uiActiveElements[sliderLock].slideVector.x))
				{
					value = (value - uiActiveElements[sliderLock].originalScreenRect.origin.x) / (uiActiveElements[sliderLock].slideVector.x);
					
					if (uiActiveElements[sliderLock].value != value)
					{
						uiActiveElements[sliderLock].value = value;
						uiActiveElements[sliderLock].dirty = true;
					}
				}
				else if(value < uiActiveElements[sliderLock].originalScreenRect.origin.x)
				{
					if(uiActiveElements[sliderLock].value != 0)
					{
						uiActiveElements[sliderLock].value = 0;
						uiActiveElements[sliderLock].dirty = true;
					}
				}
				else if(value > (uiActiveElements[sliderLock].originalScreenRect.origin.x + uiActiveElements[sliderLock].slideVector.x))
				{
					if(uiActiveElements[sliderLock].value != 1)
					{
						uiActiveElements[sliderLock].value = 1;
						uiActiveElements[sliderLock].dirty = true;
					}
				}
			}
			else if(uiActiveElements[sliderLock].slideVector.y != 0)
			{
				// Same mapping on y, used only when slideVector.x is 0.
				float value = location.y - uiActiveElements[sliderLock].originalScreenRect.size.height / 2.0f;
			    
				if (value >= uiActiveElements[sliderLock].originalScreenRect.origin.y && value <= (uiActiveElements[sliderLock].originalScreenRect.origin.y + uiActiveElements[sliderLock].slideVector.y))
				{
					value = (value -  uiActiveElements[sliderLock].originalScreenRect.origin.y) / (uiActiveElements[sliderLock].slideVector.y);
					
					if (uiActiveElements[sliderLock].value != value)
					{
						uiActiveElements[sliderLock].value = value;
						uiActiveElements[sliderLock].dirty = true;
					}
				}
				else if(value < uiActiveElements[sliderLock].originalScreenRect.origin.y)
				{
					if(uiActiveElements[sliderLock].value != 0)
					{
						uiActiveElements[sliderLock].value = 0;
						uiActiveElements[sliderLock].dirty = true;
					}
				}
				else if(value > (uiActiveElements[sliderLock].originalScreenRect.origin.y + uiActiveElements[sliderLock].slideVector.y))
				{
					if(uiActiveElements[sliderLock].value != 1)
					{
						uiActiveElements[sliderLock].value = 1;
						uiActiveElements[sliderLock].dirty = true;
					}
				}
			}
			
			//Refresh the interface if dirty
			if(willHover == -1 && uiActiveElements[sliderLock].dirty)
			{
				// After the first move willHover is -1, so while dirty is set (it stays set until
				// getValueForElement reads the value) the knob is redrawn at the current value and
				// the slider returned. Otherwise this falls through and, with nothing else set,
				// the call returns -1.
				elementHover(true, sliderLock + staticElements);  //Refresh
				updateElementArray();
				return sliderLock + staticElements;
			}
		}
		
		if (stopHovering != -1)
	    {
			// Unhovering restores the element's rectangles; the front slot and index list are
			// reset here only when no new element takes over, since the willHover branch below
			// rebuilds them.
			elementHover(false, staticElements + stopHovering);
			
			// Reset frontdrawing buffer.
			if (willHover == -1) {
				frontRenderedElement = -1;
				updateElementArray();
			}
	    }
		
		if (willHover != -1) {
			
			//Set value
			if (toggleModel == 1 && uiActiveElements[willHover].controlType == UIControl_Toggle) {
				// With toggleModel 1, toggles act as a group: touching one switches it on, and
				// setValue(0) switches every other enabled toggle off and redraws it unhovered.
				uiActiveElements[willHover].value = 1;
				uiActiveElements[willHover].dirty = true;
				
				int i = 0;
				for (i = 0; i < activeElements; i++) {
					if (uiActiveElements[i].enabled && uiActiveElements[i].controlType == UIControl_Toggle && i != willHover) {
						setValue(0, staticElements + i);
					}
				}
			}
			
			if (hovering != -1) {
				elementHover(false, staticElements + hovering);
			}
			
			// The newly hovered element becomes the front one, so it is drawn above the rest, and
			// its global index is returned.
			elementHover(true, staticElements + willHover);
			frontRenderedElement = staticElements + willHover;
			updateElementArray();
			return staticElements + willHover;
		}
		
		return -1;
	}
	
	/**
	 * Rebuilds an active element's drawn and texture rectangles from their hover or original
	 * versions, then layers on its state. A slider knob shifts by value times slideVector, so
	 * (200,0) at 0.25 moves it 50 right; an on toggle adds toggleTextureOffset.x, and a disabled
	 * element adds toggleTextureOffset.y. Sliders always switch screen rectangles, because the
	 * knob offset must be added to a freshly set base each time.
	 */
	void elementHover(boolean state, int element) {
	    
		uiActiveElements[(element - staticElements)].hover = state;
	    
		if (state) {           
			
			if (uiActiveElements[(element - staticElements)].adjustScreenRect || uiActiveElements[(element - staticElements)].controlType == UIControl_Slider) {
				uiActiveElements[(element - staticElements)].screenRect.set(uiActiveElements[(element - staticElements)].hoverScreenRect);
			}
			if (uiActiveElements[(element - staticElements)].adjustTextureRect) {
				uiActiveElements[(element - staticElements)].textureRect.set(uiActiveElements[(element - staticElements)].hoverTextureRect);
			} else {
				uiActiveElements[(element - staticElements)].textureRect.set(uiActiveElements[(element - staticElements)].originalTextureRect);
			}
			
		} else {
			
			if (uiActiveElements[(element - staticElements)].adjustScreenRect || uiActiveElements[(element - staticElements)].controlType == UIControl_Slider) {
				uiActiveElements[(element - staticElements)].screenRect.set(uiActiveElements[(element - staticElements)].originalScreenRect);
			}
			uiActiveElements[(element - staticElements)].textureRect.set(uiActiveElements[(element - staticElements)].originalTextureRect);
			
		}
		
		//Slider changes
		if (uiActiveElements[(element - staticElements)].controlType == UIControl_Slider) {
			uiActiveElements[(element - staticElements)].screenRect.origin.x += uiActiveElements[(element - staticElements)].slideVector.x * uiActiveElements[(element - staticElements)].value;
			uiActiveElements[(element - staticElements)].screenRect.origin.y += uiActiveElements[(element - staticElements)].slideVector.y * uiActiveElements[(element - staticElements)].value;
		} else if (uiActiveElements[(element - staticElements)].controlType == UIControl_Toggle) {
			if (uiActiveElements[(element - staticElements)].value != 0) {
				uiActiveElements[(element - staticElements)].textureRect.origin.x += uiActiveElements[(element - staticElements)].toggleTextureOffset.x;
			}
		}
		
		if (!uiActiveElements[(element - staticElements)].enabled) {
			uiActiveElements[(element - staticElements)].textureRect.origin.y += uiActiveElements[(element - staticElements)].toggleTextureOffset.y;
		}
		
		setupUIElementGeometry(element, uiActiveElements[(element - staticElements)].screenRect, uiActiveElements[(element - staticElements)].textureRect);
		
		// Bounds now
		if (uiActiveElements[(element - staticElements)].adjustHitRect)
		{
			// Hit rectangles swap only when hover grows the hit area; a slider's hit rectangle
			// already spans its track and does not follow the knob.
			if (state) {
				uiActiveElements[(element - staticElements)].hitRect.set(uiActiveElements[(element - staticElements)].hoverHitRect);
			} else {
				uiActiveElements[(element - staticElements)].hitRect.set(uiActiveElements[(element - staticElements)].originalHitRect);
			}
		}
	}
	
	/**
	 * Unhovers every hovered element, clears the front slot and rebuilds the index list, then
	 * cancels the timer; with no active elements, only the timer is cleared.
	 */
	void resetHover()
	{
		if (canDoHover)
	    {
			for (int i = 0; i < activeElements; i++) {
				if (uiActiveElements[i].supportsHover && uiActiveElements[i].hover)  //For efficiency
			    {
			        elementHover(false, staticElements + i);
			    }
			}
			
			// Reset frontdrawing buffer.
			frontRenderedElement = -1;
			updateElementArray();
	    }
		
		resetHoverTimer = 0;
	}

	
	/**
	 * Fills indices for every element in order, two triangles per quad: element 2 uses vertices 8
	 * to 11 as 8, 9, 10 and 10, 11, 8. Values pass through short, so i*4+3 must stay within 32767.
	 * The list stays in the array only, and nothing is drawn until updateElementArray copies a
	 * list into elementBuffer.
	 */
	void setupElementArray()
	{
		int i = 0;
		
		// Right now, we just set it forward

		for (i = 0; i < elementCount; i++)
	    {
			uiElementIndices[i * 6 + 0] = (short) (i * 4 + 0);  //Fill in this way
			uiElementIndices[i * 6 + 1] = (short) (i * 4 + 1);
			uiElementIndices[i * 6 + 2] = (short) (i * 4 + 2);
			
			uiElementIndices[i * 6 + 3] = (short) (i * 4 + 2);
			uiElementIndices[i * 6 + 4] = (short) (i * 4 + 3);
			uiElementIndices[i * 6 + 5] = (short) (i * 4 + 0);
	    }
	}
	
	/**
	 * Writes one element's quad: corners from dst and texture corners from src divided by
	 * textureSize. For example, texX 64 with width 32 on a texture 512 wide gives u from 0.125 to
	 * 0.1875.
	 */
	void setupUIElementGeometry(int index, CGRect dst, CGRect src) {
	    
		int vertOffset = index * 8;
	    
		uiVertexArray[vertOffset + 0] = dst.origin.x;
		uiVertexArray[vertOffset + 1] = dst.origin.y;
		
		uiVertexArray[vertOffset + 2] = dst.origin.x + dst.size.width;
		uiVertexArray[vertOffset + 3] = dst.origin.y;
		
		uiVertexArray[vertOffset + 4] = dst.origin.x + dst.size.width;
		uiVertexArray[vertOffset + 5] = dst.origin.y + dst.size.height;
		
		uiVertexArray[vertOffset + 6] = dst.origin.x;
		uiVertexArray[vertOffset + 7] = dst.origin.y + dst.size.height;
	    
		// Portrait pairs the origin corner with the src.y + height edge, flipping the texture
		// against screen y. Landscape gives each corner the texture corner of the next one in
		// portrait order, turning the image a quarter turn to match the swapped screen axes.
		if (uiLandscape)
		{
			uiTexCoords[vertOffset + 6] = src.origin.x / textureSize.x;
			uiTexCoords[vertOffset + 7] = (src.origin.y + src.size.height) / textureSize.y;
			
			uiTexCoords[vertOffset + 0] = (src.origin.x + src.size.width) / textureSize.x;
			uiTexCoords[vertOffset + 1] = (src.origin.y + src.size.height) / textureSize.y;
			
			uiTexCoords[vertOffset + 2] = (src.origin.x + src.size.width) / textureSize.x;
			uiTexCoords[vertOffset + 3] = src.origin.y / textureSize.y;
			
			uiTexCoords[vertOffset + 4] = src.origin.x / textureSize.x;
			uiTexCoords[vertOffset + 5] = src.origin.y / textureSize.y;
		} else {
			uiTexCoords[vertOffset + 0] = src.origin.x / textureSize.x;
			uiTexCoords[vertOffset + 1] = (src.origin.y + src.size.height) / textureSize.y;
			
			uiTexCoords[vertOffset + 2] = (src.origin.x + src.size.width) / textureSize.x;
			uiTexCoords[vertOffset + 3] = (src.origin.y + src.size.height) / textureSize.y;
			
			uiTexCoords[vertOffset + 4] = (src.origin.x + src.size.width) / textureSize.x;
			uiTexCoords[vertOffset + 5] = src.origin.y / textureSize.y;
			
			uiTexCoords[vertOffset + 6] = src.origin.x / textureSize.x;
			uiTexCoords[vertOffset + 7] = src.origin.y / textureSize.y;
		}
		
		((Buffer) vertexBuffer).position(index * 8);
		((Buffer) textureBuffer).position(index * 8);
		// Only this element's eight floats are copied, which leaves both buffer positions past
		// them; render rewinds the buffers before drawing.
		vertexBuffer.put(uiVertexArray, index * 8, 8);
		textureBuffer.put(uiTexCoords, index * 8, 8);

	}
	
	/**
	 * Compacts the index list to visible elements: static ones first, then active ones, with
	 * frontRenderedElement held back and added last so it draws over the rest. With 3 static
	 * elements of which slot 1 is hidden, the first visible active quad starts at list entry 12.
	 * The count goes to enabledUIElements and the list is copied to elementBuffer.
	 */
	void updateElementArray()
	{
		int i = 0;
		int offsetCount = 0;
		
		// Static elements
		for (i = 0; i < staticElements; i++)
	    {
			if (uiStaticElements[i].visible)
			{
				uiElementIndices[offsetCount * 6 + 0] = (short) (i * 4 + 0);
				uiElementIndices[offsetCount * 6 + 1] = (short) (i * 4 + 1);
				uiElementIndices[offsetCount * 6 + 2] = (short) (i * 4 + 2);
				
				uiElementIndices[offsetCount * 6 + 3] = (short) (i * 4 + 2);
				uiElementIndices[offsetCount * 6 + 4] = (short) (i * 4 + 3);
				uiElementIndices[offsetCount * 6 + 5] = (short) (i * 4 + 0);
				
				// Advance to the next one
				offsetCount += 1;
			}
	    }
		
		// Active elements (the front-rendered one is added last)
		for (i = staticElements; i < elementCount; i++)
	    {
			if (uiActiveElements[i - staticElements].visible && i != frontRenderedElement)
			{
				uiElementIndices[offsetCount * 6 + 0] = (short) (i * 4 + 0);
				uiElementIndices[offsetCount * 6 + 1] = (short) (i * 4 + 1);
				uiElementIndices[offsetCount * 6 + 2] = (short) (i * 4 + 2);
				
				uiElementIndices[offsetCount * 6 + 3] = (short) (i * 4 + 2);
				uiElementIndices[offsetCount * 6 + 4] = (short) (i * 4 + 3);
				uiElementIndices[offsetCount * 6 + 5] = (short) (i * 4 + 0);
				
				// Advance to the next one
				offsetCount += 1;
			}
	    }
		
		// The selected button
		if(frontRenderedElement != -1 && uiActiveElements[frontRenderedElement - staticElements].visible)
		{
			uiElementIndices[offsetCount * 6 + 0] = (short) (frontRenderedElement * 4 + 0);
			uiElementIndices[offsetCount * 6 + 1] = (short) (frontRenderedElement * 4 + 1);
			uiElementIndices[offsetCount * 6 + 2] = (short) (frontRenderedElement * 4 + 2);
			
			uiElementIndices[offsetCount * 6 + 3] = (short) (frontRenderedElement * 4 + 2);
			uiElementIndices[offsetCount * 6 + 4] = (short) (frontRenderedElement * 4 + 3);
			uiElementIndices[offsetCount * 6 + 5] = (short) (frontRenderedElement * 4 + 0);
			
			// Advance to the next one
			offsetCount += 1;
		}
		
		enabledUIElements = offsetCount;
		
		// Copy data
		((Buffer) elementBuffer).position(0);
		elementBuffer.put(uiElementIndices, 0, enabledUIElements * 6);
	}
	
	/**
	 * All three buffers are rewound because earlier writes leave their positions advanced and GL
	 * reads from the current position; each vertex has two tightly packed floats. Only pointers
	 * are set and one draw is issued, so client array state and the bound texture are whatever is
	 * current in GL.
	 */
	void render(GL10 gl10)
	{
		((Buffer) vertexBuffer).position(0);
		((Buffer) textureBuffer).position(0);
		((Buffer) elementBuffer).position(0);
		
		gl10.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl10.glDrawElements(GL10.GL_TRIANGLES, enabledUIElements * 6, GL10.GL_UNSIGNED_SHORT, elementBuffer);
	}
}
