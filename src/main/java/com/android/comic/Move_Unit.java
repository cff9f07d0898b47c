package com.android.comic;

/**
 * Zoom state of the page on screen, in the scale codes of ComicTools.drawImage: -1 back to 1.1 times,
 * -2 fit the screen and centre, -3 fit the width, any other value that factor.
 */
public class Move_Unit {
	public static float scale = -2;
}
