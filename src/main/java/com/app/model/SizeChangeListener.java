/*
 * Base listener whose size-change hook does nothing unless a subclass overrides it.
 */
package com.app.model;

public abstract class SizeChangeListener {
	public void onSizeChanged(int skinWidth, int skinHeight) {

	}
}
