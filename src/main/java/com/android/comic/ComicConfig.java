package com.android.comic;

/**
 * Reader-wide settings shared by the comic menu, the page view and the drawing helpers (ComicTools).
 */
public class ComicConfig {
	/** True when pages carry no logo mark, so ComicTools.drawImage draws them as they are. */
	public static boolean isHaveLogo = true;
	/** Drawable of the mark ComicTools.creatMarkImage puts on a page while isHaveLogo is false. */
	public static int LogoID;

	private static boolean original = true;
	private static boolean autoPlaying = false;
	private static boolean landscape = false;

	/** Pages are shown at their own proportions, so the screen may be rotated. */
	public static boolean isOriginal() {
		return original;
	}

	public static boolean isAutoPlaying() {
		return autoPlaying;
	}

	public static void setAutoPlaying(boolean playing) {
		autoPlaying = playing;
	}

	public static boolean isLandscape() {
		return landscape;
	}

	public static void setLandscape(boolean isLandscape) {
		landscape = isLandscape;
	}
}
