/*
 * Base libgdx listener that keeps the screen size in static fields, so code with no reference to
 * the game, such as Level, can read it.
 */
package com.sytera.libgdxparts;

import com.badlogic.gdx.ApplicationListener;

/**
 * A libgdx game. The activity stores the screen size here, the longer side as width, before the
 * game is created.
 */
public abstract class Game implements ApplicationListener {

	/**
	 * Zero until setScreenSize is called.
	 */
	private static int screenWidth;
	private static int screenHeight;

	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

}
