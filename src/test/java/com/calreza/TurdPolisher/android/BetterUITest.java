/*
 * Drives BetterUI through touches, updates and renders, checking hit tests, hover, toggles,
 * sliders, timed moves and the drawn index list. Hover lingers after release, so tests update by
 * 0.3 s, past the 0.2 s hold, before a new press.
 */
package com.calreza.TurdPolisher.android;

import static org.junit.Assert.*;

import java.nio.ShortBuffer;

import org.junit.Test;

public class BetterUITest {
	private static BetterUI ui(int statics, int total) {
		return new BetterUI(CGPoint.make(2048, 2048), 1, statics, total, false);
	}

	private static CGPoint p(float x, float y) {
		return CGPoint.make(x, y);
	}

	/**
	 * Each active element is a visible 40x20 quad at (x, y) with no hit padding; only screenAdj,
	 * texAdj, type and extra vary between tests.
	 */
	private static void active(BetterUI u, int i, float x, float y, int type, CGPoint screenAdj, CGPoint texAdj, CGPoint extra) {
		u.setupActiveElementWithIndex(i, x, y, 40, 20, 0, 0, 40, 20, true, CGPoint.zero(), screenAdj, texAdj, false, type, extra);
	}

	private static void button(BetterUI u, int i, float x, float y) {
		active(u, i, x, y, BetterUI.UIControl_Button, p(2, 2), CGPoint.zero(), CGPoint.zero());
	}

	/** An already hovered element wins the overlap over the other, whichever comes first. */
	@Test
	public void hoveredElementKeepsTheHit() {
		BetterUI u = ui(0, 2);
		// Buttons span x 0..40 and 20..60; (5, 10) hits only the first, (50, 10) only the second,
		// and (30, 10) both.
		button(u, 0, 0, 0);
		button(u, 1, 20, 0);
		assertEquals(0, u.startTouchAt(p(5, 10)));
		u.updateTouch(p(30, 10));
		assertTrue(u.uiActiveElements[0].hover);
		assertFalse(u.uiActiveElements[1].hover);
		assertEquals(0, u.hitTestAt(p(30, 10)));
		assertEquals(0, u.endTouchAt(p(30, 10)));
		u.update(0.3f);
		assertEquals(1, u.startTouchAt(p(50, 10)));
		u.updateTouch(p(30, 10));
		assertFalse(u.uiActiveElements[0].hover);
		assertEquals(1, u.hitTestAt(p(30, 10)));
		assertEquals(1, u.frontRenderedElement);
	}

	/** Model 0 flips a toggle on release and marks it dirty; model 1 sets on press as a radio group. */
	@Test
	public void toggles() {
		BetterUI u = ui(0, 3);
		for (int i = 0; i < 3; i++)
			active(u, i, i * 100, 0, BetterUI.UIControl_Toggle, CGPoint.zero(), CGPoint.zero(), p(40, 0));
		u.startTouchAt(p(10, 10));
		assertEquals(0, u.getValueForElement(0), 0);
		assertEquals(0, u.endTouchAt(p(10, 10)));
		assertTrue(u.hasValueChangedForElement(0));
		assertEquals(1, u.getValueForElement(0), 0);
		assertFalse(u.hasValueChangedForElement(0));
		assertEquals(40, u.uiActiveElements[0].textureRect.origin.x, 0);
		u.startTouchAt(p(10, 10));
		u.endTouchAt(p(10, 10));
		assertTrue(u.hasValueChangedForElement(0));
		assertEquals(0, u.getValueForElement(0), 0);

		u.toggleModel = 1;
		u.setValue(1, 1);
		// Elements 1 and 2 start on and 2 is disabled; pressing 0 turns 0 on and 1 off while the
		// disabled 2 stays on.
		u.setValue(1, 2);
		u.setEnabled(false, 2);
		u.update(0.3f);
		u.startTouchAt(p(10, 10));
		assertEquals(1, u.getValueForElement(0), 0);
		assertEquals(0, u.getValueForElement(1), 0);
		assertEquals(1, u.getValueForElement(2), 0);
		u.endTouchAt(p(10, 10));
		assertEquals(1, u.getValueForElement(0), 0);
	}

	/** A slider follows the finger, clamps at its ends and keeps only a drag that began on it. */
	@Test
	public void sliderFollowsLockedDrag() {
		BetterUI u = ui(0, 2);
		// The numbers fit value = (x − 20 − 100) / 200 clamped to 0..1, with the knob centred on
		// the finger: at 220 that is 0.5, and the knob's x is 100 + 0.5 × 200 = 200.
		active(u, 0, 100, 100, BetterUI.UIControl_Slider, CGPoint.zero(), p(0, 20), p(200, 0));
		button(u, 1, 200, 140);
		assertEquals(0, u.startTouchAt(p(110, 110)));
		u.updateTouch(p(220, 110));
		assertEquals(0.5f, u.getValueForElement(0), 0);
		assertEquals(200, u.uiActiveElements[0].screenRect.origin.x, 0);
		u.updateTouch(p(400, 110));
		assertEquals(1, u.getValueForElement(0), 0);
		u.updateTouch(p(0, 110));
		assertEquals(0, u.getValueForElement(0), 0);
		u.updateTouch(p(270, 150));
		// 270 gives (270 − 120) / 200 = 0.75; the y change to 150 does not end the drag.
		assertEquals(0.75f, u.getValueForElement(0), 0);
		assertFalse(u.uiActiveElements[1].hover);
		assertEquals(0, u.endTouchAt(p(270, 150)));

		assertEquals(1, u.startTouchAt(p(210, 150)));
		// A drag that began on the button leaves the slider's value and hover untouched.
		u.updateTouch(p(150, 110));
		assertEquals(0.75f, u.getValueForElement(0), 0);
		assertFalse(u.uiActiveElements[0].hover);
	}

	private static void step(BetterUI u, int n) {
		for (int i = 0; i < n; i++)
			u.update(0.25f);
	}

	/** Reset, RepeatOnce, ReverseOnce and ReturnToStart each end where they should. */
	@Test
	public void staticMovesWithEndActions() {
		BetterUI u = ui(4, 4);
		for (int i = 0; i < 4; i++)
			u.setupStaticElementWithIndex(i, 10, 10, 20, 20, 0, 0, 20, 20, true);
		u.moveElementWithIndex(0, p(5, 0));
		u.moveElementWithIndex(3, p(5, 0));
		u.moveElementWithIndex(0, p(100, 0), 1, BetterUI.UIMoveEnd_Reset, 0.5f);
		u.moveElementWithIndex(1, p(100, 0), 1, BetterUI.UIMoveEnd_RepeatOnce, 0);
		u.moveElementWithIndex(2, p(0, 50), 1, BetterUI.UIMoveEnd_ReverseOnce, 0);
		u.moveElementWithIndex(3, p(100, 0), 1, BetterUI.UIMoveEnd_ReturnToStart, 0);
		// Each step is 0.25 s; element 0 is halfway (15 + 50 = 65) after 0.5 s and at its end 115
		// after 1.5 s.
		step(u, 2);
		assertEquals(65, u.uiStaticElements[0].screenRect.origin.x, 0);
		step(u, 4);
		assertEquals(115, u.uiStaticElements[0].screenRect.origin.x, 0);
		assertEquals(110, u.uiStaticElements[1].screenRect.origin.x, 0);
		assertEquals(60, u.uiStaticElements[2].screenRect.origin.y, 0);
		// ReturnToStart has 3 back at 15, where its move began.
		assertEquals(15, u.uiStaticElements[3].screenRect.origin.x, 0);
		step(u, 2);
		// Reset puts 0 at its set-up x 10, not the 15 its move began from; 1 and 2 stand midway at
		// 60 and 35.
		assertEquals(10, u.uiStaticElements[0].screenRect.origin.x, 0);
		assertEquals(60, u.uiStaticElements[1].screenRect.origin.x, 0);
		assertEquals(35, u.uiStaticElements[2].screenRect.origin.y, 0);
		step(u, 10);
		assertEquals(0, u.animatingCount);
		assertEquals(10, u.uiStaticElements[0].screenRect.origin.x, 0);
		assertEquals(110, u.uiStaticElements[1].screenRect.origin.x, 0);
		assertEquals(10, u.uiStaticElements[2].screenRect.origin.y, 0);
		assertEquals(15, u.uiStaticElements[3].screenRect.origin.x, 0);
	}

	private static StubGL.Call draw(BetterUI u) {
		StubGL gl = new StubGL();
		u.render(gl.gl);
		// In glDrawElements(mode, count, type, indices), args()[1] is the index count and
		// args()[3] the index buffer.
		return gl.calls.stream().filter(c -> c.name().equals("glDrawElements")).findFirst().get();
	}

	/** Hidden elements are left out of the drawn indices; the hovered element is drawn last. */
	@Test
	public void hiddenElementsLeaveTheIndexList() {
		BetterUI u = ui(1, 3);
		u.setupStaticElementWithIndex(0, 0, 0, 20, 20, 0, 0, 20, 20, true);
		button(u, 1, 50, 0);
		button(u, 2, 100, 0);
		u.updateElementArray();
		assertEquals(18, draw(u).args()[1]);
		u.setVisible(false, 0);
		u.setVisible(false, 1);
		assertEquals(1, u.enabledUIElements);
		assertEquals(6, draw(u).args()[1]);
		assertEquals(-1, u.hitTestAt(p(55, 10)));
		u.setVisible(true, 0);
		u.setVisible(true, 1);
		assertEquals(1, u.startTouchAt(p(55, 10)));
		StubGL.Call c = draw(u);
		assertEquals(18, c.args()[1]);
		ShortBuffer idx = (ShortBuffer) c.args()[3];
		// With element 1 hovered it moves to the end: quad 0 starts at vertex 0, quad 2 at vertex
		// 8 and quad 1 at vertex 4, four vertices per quad.
		assertEquals(0, idx.get(0));
		assertEquals(8, idx.get(6));
		assertEquals(4, idx.get(12));
	}

	/** Hover outlasts release until update has used up 0.2 s. */
	@Test
	public void hoverResetsAfterRelease() {
		BetterUI u = ui(0, 1);
		active(u, 0, 100, 100, BetterUI.UIControl_Button, p(4, 2), CGPoint.zero(), CGPoint.zero());
		u.startTouchAt(p(110, 110));
		assertEquals(0, u.endTouchAt(p(110, 110)));
		u.update(0.15f);
		assertTrue(u.uiActiveElements[0].hover);
		// Hovered, the drawn left edge is 100 − 4 = 96 from screenAdj (4, 2); 0.15 + 0.1 = 0.25 s
		// passes 0.2 and restores 100.
		assertEquals(96, u.uiVertexArray[0], 0);
		u.update(0.1f);
		assertFalse(u.uiActiveElements[0].hover);
		assertEquals(100, u.uiVertexArray[0], 0);
		assertEquals(-1, u.frontRenderedElement);
	}

	/** Hit padding widens only the hit area: hover and release draw the element at its own size. */
	@Test
	public void paddingWidensOnlyTheHitArea() {
		BetterUI u = ui(0, 1);
		u.setupActiveElementWithIndex(0, 100, 100, 40, 20, 0, 0, 40, 20, true, p(10, 10), p(4, 2), CGPoint.zero(), false, BetterUI.UIControl_Button, CGPoint.zero());
		// (95, 95) is outside the 100..140 quad but inside its 10-unit padding, and the hovered
		// edge is 96 from screenAdj, not 90.
		assertEquals(0, u.startTouchAt(p(95, 95)));
		assertEquals(96, u.uiVertexArray[0], 0);
		assertEquals(0, u.endTouchAt(p(95, 95)));
		u.update(0.3f);
		assertEquals(100, u.uiVertexArray[0], 0);
		assertEquals(40, u.uiActiveElements[0].screenRect.size.width, 0);
	}

	/** A disabled button takes its disabled texture offset and drops it when enabled again. */
	@Test
	public void disabledButtonShiftsItsTexture() {
		BetterUI u = ui(0, 1);
		active(u, 0, 0, 0, BetterUI.UIControl_Button, CGPoint.zero(), CGPoint.zero(), p(0, 30));
		u.setEnabled(false, 0);
		assertEquals(30, u.uiActiveElements[0].textureRect.origin.y, 0);
		u.setEnabled(true, 0);
		assertEquals(0, u.uiActiveElements[0].textureRect.origin.y, 0);
	}
}
