/*
 * Shared, writable screen dimensions with defaults of 720 wide by 1280 high.
 */
package com.app.helper;

public class ScreenSize {
	public static int screenWidth = 720;
	public static int screenHeight = 1280;
}
