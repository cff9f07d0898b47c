package com.android.comic;

/**
 * Text options of the reader's drawing helpers.
 */
public class Move_Option {
	/** Size in pixels of the text ComicTools draws. */
	public static int TextSize = 24;
}
