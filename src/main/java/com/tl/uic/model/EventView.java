/*
 * Keeps weak references to a view and the control message for it, plus a bounding box worked out
 * once in the constructor from a Position. testViewXY then checks a point against that stored box
 * and never reads the view again.
 */
package com.tl.uic.model;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Holds a view, its control and the screen bounds of the view, used to test
 * whether touch coordinates fall inside the view.
 */
public class EventView  {
	/**
	 * Weak references let the view and control be collected while this holder still exists; their
	 * get() can then return null.
	 */
	public WeakReference eventView;
	public WeakReference eventViewControl;
	public float xStart;
	public float yStart;
	public float xEnd;
	public float yEnd;

	public EventView(View eventView, Position eventPos, Control currEvent) {
		super();
		setEventView(new WeakReference(eventView));
		// With a null position all four bounds keep their default 0, so the box shrinks to the
		// point (0,0) and only that exact point passes testViewXY.
		if (eventPos != null){
			setXStart(eventPos.getX());
			setYStart(eventPos.getY());

			// The end is the start plus the size; for example x 10 with width 50 gives xEnd 60.
			setXEnd(getXStart() + eventPos.getWidth());
			setYEnd(getYStart() + eventPos.getHeight());
		}
		setEventViewControl(new WeakReference(currEvent));
	}

	public final WeakReference<View> getEventView() {
		return eventView;
	}

	public final void setEventView(WeakReference<View> eventView) {
		this.eventView = eventView;
	}

	public final WeakReference<Control> getEventViewControl() {
		return eventViewControl;
	}

	public final void setEventViewControl(WeakReference<Control> eventViewControl) {
		this.eventViewControl = eventViewControl;
	}

	public final float getXStart() {
		return xStart;
	}

	public final void setXStart(float xStart) {
		this.xStart = xStart;
	}

	public final float getYStart() {
		return yStart;
	}

	public final void setYStart(float yStart) {
		this.yStart = yStart;
	}

	public final float getXEnd() {
		return xEnd;
	}

	public final void setXEnd(float xEnd) {
		this.xEnd = xEnd;
	}

	public final float getYEnd() {
		return yEnd;
	}

	public final void setYEnd(float yEnd) {
		this.yEnd = yEnd;
	}

	public final Boolean testViewXY(final float x, final float y) {

		// All four edges are inclusive, so for a box from 10 to 60, both x=10 and x=60 match but
		// 60.5 does not.
		if (x >= getXStart() && x <= getXEnd() && y >= getYStart() && y <= getYEnd()) {
			return true;
		}
		return false;
	}
}
