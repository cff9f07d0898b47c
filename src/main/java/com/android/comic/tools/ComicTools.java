/*
 * Static helpers for an Android comic viewer: they read screen metrics into static fields shared
 * with CartoonView, and draw bitmaps, text, lines and small shapes, mostly onto the shared canvas
 * CartoonView.c. The main page-drawing overload adds a watermark, computes a zoom and pan, clamps
 * the result to the screen and writes the drawn size back into CartoonView. Parsing helpers cover
 * delimiter splitting, text between tags, a count-prefixed record format and Base64 decoding, and
 * frame counters pace repeated actions. displaySize should run before the watermarking path,
 * because that path builds the mark from the Activity that displaySize stores.
 */
package com.android.comic.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.android.comic.CartoonView;
import com.android.comic.ComicConfig;
import com.android.comic.Move_Option;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

/**
 * All members are static, so every caller shares the same counters, zoom state and scratch
 * rectangles.
 */
public class ComicTools {

	public final static boolean SD_LOG = false;

	/**
	 * Gates out(String), outD and outTime; out(Throwable) prints even when this is false.
	 */
	public static boolean DEBUG = true;

	/**
	 * Set only by the first displaySize call and later used by drawImage to load the watermark
	 * resource.
	 */
	private static Activity activity;

	private static DisplayMetrics dm;

	/**
	 * The two soft keys use the app's own codes 100 and 101, while the other key constants reuse
	 * the platform D-pad and back key codes.
	 */
	public static final int KEYSOFT1 = 100;
	public static final int KEYSOFT2 = 101;
	public static final int KEYUP = KeyEvent.KEYCODE_DPAD_UP;
	public static final int KEYDOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	public static final int KEYLEFT = KeyEvent.KEYCODE_DPAD_LEFT;
	public static final int KEYRIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
	public static final int KEYFIRE = KeyEvent.KEYCODE_DPAD_CENTER;
	public static final int KEYBACK = KeyEvent.KEYCODE_BACK;

	/**
	 * Seeded once at class load and used only by rand, unlike randNumber and getRandomNumber,
	 * which create a new Random on each call.
	 */
	private static Random random = new Random(System.currentTimeMillis());

	/**
	 * Copies the display size into this class and CartoonView in one step, so both see the same
	 * values; later calls refresh the size but do not replace the stored Activity.
	 */
	public static void displaySize(Activity act) {
		if (activity == null) {
			activity = act;
		}
		if (dm == null) {
			dm = new DisplayMetrics();
		}
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		SCREENWIDTH = width;
		SCREENHEIGHT = height;
		CartoonView.SCREENWIDTH = width;
		CartoonView.SCREENHEIGHT = height;
		out("screen=" + width + ":" + height);
		// Dropping the metrics object makes the next call allocate a fresh one through the null
		// check above.
		dm = null;
	}

	public static int SCREENWIDTH;
	public static int SCREENHEIGHT;

	public static int COMICWIDTH;
	public static int COMICHEIGHT;
	public static int COMICX, COMICY;


	/**
	 * Read once when ComicTools is loaded, so later changes to Move_Option.TextSize do not reach these
	 * fields.
	 */
	public static int FontSIZE = Move_Option.TextSize;
	public static int FontH = FontSIZE;
	/**
	 * Line height is the font size plus a 5 pixel gap, e.g. 20 px text gives 25 px lines.
	 */
	public static int LineH = FontSIZE + 5;

	/**
	 * Single shared counter for delayTimes(int); every caller of that overload advances the same
	 * value.
	 */
	public static int stopTimes = 0;
	/**
	 * Ten independent counters for delayTimes(int, int), so valid indexes are 0 to 9 and others
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public static int[] DelayTimes = new int[10];


	/** 获取屏幕的宽度 */
	@SuppressWarnings("deprecation")
	public static void getScreenWidth(Activity activity){
		// Updates only the CartoonView sizes and NeScreenWidth, not ComicTools.SCREENWIDTH or
		// ComicTools.SCREENHEIGHT.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		CartoonView.SCREENWIDTH = screenWidth;
		CartoonView.SCREENHEIGHT = screenHeight;
		out("KKKKKKK screenWidth=" +screenWidth +" screenHeight=" +screenHeight);
		CartoonView.NeScreenWidth = screenWidth;
	}

	
	/**
	 * Builds an explicit intent for the given package and class and asks the package manager to
	 * resolve it, so the result is true only when that activity is installed and resolvable.
	 */
	public static boolean hasActivity(String packName, String ActivityPath,
			Context con) {
		Intent intent = new Intent();
		intent.setClassName(packName, ActivityPath);
		ResolveInfo resolve = con.getPackageManager().resolveActivity(intent,
				0);
		if (resolve == null) {
			return false;
		} else {
			return true;
		}
	}

	// 随机数的最大值和最小值
	public static int MAX = 9999;
	/**
	 * Public and mutable, so any change to MIN or MAX alters the range randNumber returns.
	 */
	public static int MIN = 0;

	// 根据最小值以及最大值产生随机数
	public static int randNumber() {
		int randNumber;
		Random rand = new Random();
		// nextInt's bound is MAX - MIN + 1, so both ends are inclusive; with the defaults the
		// result is 0 to 9999.
		randNumber = rand.nextInt(MAX - MIN + 1) + MIN;
		return randNumber;
	}

	/**
	 * maxvalue must be positive; zero makes the modulo throw ArithmeticException.
	 */
	public static int rand(int maxvalue) {
		// Shifting left then unsigned right clears the sign bit, so the remainder falls between 0
		// and maxvalue - 1; e.g. -5 becomes a large positive int first.
		return (random.nextInt() << 1 >>> 1) % maxvalue;
	}

	/**
	 * Decodes Base64 text into an image; a bad character, a short final group or any other
	 * exception gives null instead of throwing.
	 */
	public static Bitmap httpImage(String data) {
		Bitmap bitmap;
		try {
			out("F.httpImage data=" + data);
			byte[] b = decode(data);
			// decodeByteArray returns null for bytes that are not an image, which reaches the
			// caller as null too.
			bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
		} catch (Exception e) {
			out("ERROR ComicTools.httpImage");
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Splits on every occurrence of t and keeps empty pieces, e.g. "a,,b" with "," gives {"a", "",
	 * "b"}; t must not be empty, or the loop never ends.
	 */
	public static String[] split(String str, String t) {
		Vector InfoLines = new Vector();
		while (str.indexOf(t) != -1) {
			InfoLines.addElement(str.substring(0, str.indexOf(t)));
			// Cuts str after the first t, so each pass removes one piece and one delimiter.
			str = ComicTools.shortString(str, t, true);
		}
		// The text after the last delimiter, or the whole string when none occurs, is always
		// added, so the result has at least one element and is never null.
		InfoLines.addElement(str);

		String[] s = null;
		if (InfoLines.size() > 0) {
			s = new String[InfoLines.size()];
			for (int i = 0; i < InfoLines.size(); i++) {
				s[i] = (String) InfoLines.elementAt(i);
			}
		}
		return s;
	}

	public static String shortString(String str, String mark, boolean bIn) {
		if (bIn) {
			// mark must occur in str. With true, returns the text after the first mark; with
			// false, returns the text from mark on.
			return str.substring(str.indexOf(mark) + mark.length());
		} else {
			return str.substring(str.indexOf(mark));
		}
	}

	/**
	 * Collects the decoded bytes in memory; an IOException from the stream becomes an unchecked
	 * RuntimeException, while bad input throws from the char decoder directly.
	 */
	public static byte[] decode(String s) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			decode(s, bos);
		} catch (IOException e) {
			throw new RuntimeException();
		}
		byte[] decodedBytes = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException ex) {
			System.err.println("Error while decoding BASE64: "
					+ ex.toString());
		}

		return decodedBytes;
	}

	/**
	 * Reads the text in groups of four characters, each carrying six bits, and writes up to three
	 * bytes per group.
	 */
	private static void decode(String s, OutputStream os) throws IOException {
		int i = 0;

		int len = s.length();
		while (true) {
			// Characters at or below space, such as blanks and line breaks, are skipped only
			// between groups, not inside one.
			while (i < len && s.charAt(i) <= ' ') //忽略空格
				i++;

			// Empty or all-whitespace input ends here and writes nothing.
			if (i == len) //String完成
				break;

			// Packs four 6-bit values into 24 bits; a group cut short before four characters makes
			// charAt throw StringIndexOutOfBoundsException.
			int tri = (decode(s.charAt(i)) << 18)
					+ (decode(s.charAt(i + 1)) << 12)
					+ (decode(s.charAt(i + 2)) << 6)
					+ (decode(s.charAt(i + 3)));

			os.write((tri >> 16) & 255); //高8位
			// Padding decodes as 0, so a group ending in "==" yields one byte and a group ending
			// in one "=" yields two, and either ends decoding.
			if (s.charAt(i + 2) == '=') //一个结束位
				break;
			os.write((tri >> 8) & 255); //中8位
			if (s.charAt(i + 3) == '=') //两个结束位
				break;
			os.write(tri & 255); //低8位

			i += 4;
		}
	}

	/**
	 * Maps A-Z to 0-25, a-z to 26-51, digits to 52-61, '+' to 62 and '/' to 63, and rejects
	 * anything else with a RuntimeException.
	 */
	private static int decode(char c) {
		if (c >= 'A' && c <= 'Z')
			return ((int) c) - 65;
		else if (c >= 'a' && c <= 'z')
			return ((int) c) - 97 + 26;
		else if (c >= '0' && c <= '9')
			return ((int) c) - 48 + 26 + 26;
		else
			switch (c) {
				case '+':
					return 62;
				case '/':
					return 63;
				// Padding maps to zero so the packing step can treat it as a normal character.
				case '=':
					return 0;
				default:
					throw new RuntimeException("unexpected code: " + c);
			}
	}

	public static String replace(String allstr, String target, String replacement) {
		// Rescans from the start after each replacement, so matches formed by a replacement are
		// replaced too. Example: replace("aab", "ab", "b") gives "ab", then "b". target must not
		// be empty and replacement must not contain it, or the loop never ends.
		while (allstr.indexOf(target) != -1) {
			// indexOf runs three times per pass; each match is found again from the start of the
			// current string.
			allstr = allstr.substring(0, allstr.indexOf(target)) + replacement
					+ allstr.substring(allstr.indexOf(target)
							+ target.length());
		}
		return allstr;
	}

	/**
	 * Argument order differs from DrawImag: screen position comes first here and source position
	 * second, so the call swaps them before drawing on CartoonView.c.
	 */
	public static void drawImage(Bitmap map, int screenX, int screenY,
			int PicX, int PicY, int w, int h) {
		DrawImag(CartoonView.c, map, PicX, PicY, screenX, screenY, w, h);
	}

	/**
	 * Number of frames in a zoom transition; each call of the scale-code overload below advances
	 * one frame.
	 */
	public static final int zoomStep = 2;// 缩放过渡的步数
	/**
	 * Frames left in a transition to scale code -1; set to zoomStep by the fit modes and to
	 * zoomStep + 1 by an explicit scale.
	 */
	public static int zoomStep1 = 0;
	/**
	 * Frames left in a transition to scale codes -2 or -3; reset the same way as zoomStep1 by the
	 * other modes.
	 */
	public static int zoomStep2 = 0;
	/**
	 * Starting scale for the next transition: an explicit scale stores itself here, and a finished
	 * transition stores its target.
	 */
	public static float lastscale = 1;// 上次缩放比倍数

	public static boolean reachLeftOrRight = false;// 是否到左右边界
	public static boolean reachTopOrBootom = false;// 是否到上下边界
	public static boolean canMoveX = false;
	public static boolean canMoveY = false;
	public static float temp1targetX1 = 0.0f;
	public static float temp2targetX2 = 0.0f;
	public static float temp3targetX3 = 0.1f;
	public static float temp4targetX4 = 0.0f;
	public static float temp5targetX5 = 0.0f;

	/**
	 * scale为-1: 逐步复原到1.1倍; -2: 逐步缩放到适配屏幕并居中;
	 * -3: 逐步缩放到屏幕宽度, 纵向按moveY偏移; 其他值: 按该倍数缩放
	 */
	public static float[] drawImage(Canvas ca, Bitmap map, float pointX,
			float pointY, float moveX, float moveY, float scale) {
		// When isHaveLogo is false a new watermarked copy is made on each call; if displaySize has
		// not stored an Activity, creatMarkImage catches the failure and returns the page
		// unchanged.
		if (!ComicConfig.isHaveLogo) {
			// 40: 右下角
			map = creatMarkImage(activity, map, ComicConfig.LogoID, 40);
		}
		// A null canvas returns {0, 0} without drawing or changing any zoom state.
		float[] xyarr = new float[2];
		if (ca == null)
			return xyarr;
		float targetW = 0;
		float targetH = 0;

		float targetX = moveX;
		float targetY = 0;

		Matrix matrix = new Matrix();

		// Restore mode: with lastscale 0.5 and zoomStep1 2, step is 0.3 and successive calls draw
		// at 0.5, 0.8, then 1.1, where the counter has run out and the scale stays.
		if (scale == -1.0f) {
			// When the countdown has ended, the scale is pinned at 1.1 and step becomes 0, so
			// repeated calls keep drawing at 1.1.
			if (zoomStep1 <= 0) {
				lastscale = 1.1f;// 如果已经到头了复原为上次的缩放比例
				zoomStep1 = 0;
			}
			float step = (1.1f - lastscale) / zoomStep;
			targetW = map.getWidth() * (1.1f - zoomStep1 * step);
			targetH = map.getHeight() * (1.1f - zoomStep1 * step);
			// Places the touch point pointX at the screen centre, then adds the drag offset moveX;
			// the same form is used for Y and in the explicit scale branch.
			targetX = (-pointX * targetW / CartoonView.SCREENWIDTH
					+ moveX + CartoonView.SCREENWIDTH / 2);
			targetY = (-pointY * targetH / CartoonView.SCREENHEIGHT
					+ moveY + CartoonView.SCREENHEIGHT / 2);
			zoomStep1--;
			// Arms the fit-mode countdown so a later switch to -2 or -3 animates again from the
			// current scale.
			zoomStep2 = zoomStep;
		} else if (scale == -2.0f) {
			// Aspect ratios are compared as integer percentages; e.g. a 720x1280 screen gives 56
			// and a 1000x1000 page gives 100, so the page is fitted to the width: 720x720.
			int width = CartoonView.SCREENWIDTH * 100
					/ CartoonView.SCREENHEIGHT;
			int height = map.getWidth() * 100 / map.getHeight();
			float hh = 0;
			float ww = 0;
			if (width > height) {// 屏幕宽高比大于图片宽高比: 按高度适配
				hh = CartoonView.SCREENHEIGHT;
				ww = hh * map.getWidth() / map.getHeight();
			} else {// 按宽度适配
				ww = CartoonView.SCREENWIDTH;
				hh = ww * map.getHeight() / map.getWidth();

			}
			// With the countdown finished, the fitted scale becomes lastscale and step becomes
			// zero, so later calls draw the fitted size directly.
			if (zoomStep2 <= 0) {
				lastscale = ww / map.getWidth();
				zoomStep2 = 0;
			}
			// Step is the gap between the fitted scale and lastscale divided by zoomStep; the
			// frame draws that many steps short of the target.
			float step = (ww / map.getWidth() - lastscale) / zoomStep;
			targetW = (ww / map.getWidth() - zoomStep2 * step)
					* map.getWidth();
			targetH = (hh / map.getHeight() - zoomStep2 * step)
					* map.getHeight();

			// These centred positions are recomputed by the clamping below, which gives the same
			// result when the page fits inside the screen.
			targetX = (CartoonView.SCREENWIDTH - targetW) / 2;
			targetY = (CartoonView.SCREENHEIGHT - targetH) / 2;
			outD("targetW:" + targetW + "-scale:" + scale + "-mapWidth:"
					+ map.getWidth());
			outD("targetH:" + targetH + "-scale:" + scale + "-mapHeight"
					+ map.getHeight());
			zoomStep1 = zoomStep;
			zoomStep2--;
		} else if (scale == -3.0f) {
			// Fit-to-width mode: the height follows from the page's aspect ratio, and vertical
			// placement comes from moveY.
			float hh = 0;
			float ww = 0;
			ww = CartoonView.SCREENWIDTH;
			hh = ww * map.getHeight() / map.getWidth();
			if (zoomStep2 <= 0) {
				lastscale = ww / map.getWidth();
				zoomStep2 = 0;
			}
			float step = (ww / map.getWidth() - lastscale) / zoomStep;
			targetW = (ww / map.getWidth() - zoomStep2 * step)
					* map.getWidth();
			targetH = (hh / map.getHeight() - zoomStep2 * step)
					* map.getHeight();

			targetX = (CartoonView.SCREENWIDTH - targetW) / 2;
			// moveY is only a first value; the clamp below either limits it to the page's bounds
			// or centres a short page.
			targetY = moveY;
			outD("targetW:" + targetW + "-scale:" + scale + "-mapWidth:"
					+ map.getWidth());
			outD("targetH:" + targetH + "-scale:" + scale + "-mapHeight"
					+ map.getHeight());

			// Arms the restore countdown and counts down this transition, as in the -2 branch.
			zoomStep1 = zoomStep;
			zoomStep2--;
		} else {
			// Any other value is used as a direct multiplier, e.g. 2.0 on a 600x900 page gives
			// 1200x1800.
			targetW = scale * map.getWidth();
			targetH = scale * map.getHeight();
			outD("targetW:" + targetW + "-scale:" + scale + "-mapWidth:"
					+ map.getWidth());
			outD("targetH:" + targetH + "-scale:" + scale + "-mapHeight"
					+ map.getHeight());
			targetX = (-pointX * targetW / CartoonView.SCREENWIDTH
					+ moveX + CartoonView.SCREENWIDTH / 2);
			targetY = (-pointY * targetH / CartoonView.SCREENHEIGHT
					+ moveY + CartoonView.SCREENHEIGHT / 2);
			out("t_targetX" + targetX);
			out("t_targetY" + targetY);
			// Both countdowns are set one frame longer than zoomStep, so a following fit or
			// restore starts from this explicit scale.
			zoomStep1 = zoomStep + 1;
			zoomStep2 = zoomStep + 1;
			lastscale = scale;
		}

		outD("CartoonView.SCREENWIDTH:" + CartoonView.SCREENWIDTH);
		outD("CartoonView.SCREENHEIGHT:" + CartoonView.SCREENHEIGHT);
		//放大时,保证上下左右不留空白
		if (targetW > CartoonView.SCREENWIDTH) {
			// A page wider than the screen is held in [screen width - drawn width, 0], so no blank
			// edge shows; e.g. screen 720, width 1000 and targetX 50 gives 0.
			targetX = Math.max(CartoonView.SCREENWIDTH - targetW, targetX);
			targetX = Math.min(0, targetX);
			outD("bh_111111 targetX=" + targetX);
		} else {
			targetX = (CartoonView.SCREENWIDTH - targetW) / 2;
			outD("bh_222222 targetX=" + targetX);
		}
		// Vertical clamp uses the same rule: a taller page stays within its bounds and a shorter
		// one is centred.
		if (targetH > CartoonView.SCREENHEIGHT) {
			targetY = Math.max(CartoonView.SCREENHEIGHT - targetH, targetY);
			targetY = Math.min(0, targetY);
			outD("bh_333333 targetY=" + targetY);
		} else {
			targetY = (CartoonView.SCREENHEIGHT - targetH) / 2;
			outD("bh_444444 targetY=" + targetY);
		}
		// Publishes the drawn size in pixels so CartoonView can use the current page bounds.
		CartoonView.BITMAPHEIGHT = (int) targetH;
		CartoonView.BITMAPWIDTH = (int) targetW;
		// From here targetW and targetH hold scale factors, not pixel sizes, for the matrix.
		targetW /= map.getWidth();// 计算缩放比例
		targetH /= map.getHeight();
		out("tw_targetW=" + targetW + " targetH=" + targetH);
		out("tw_targetX=" + targetX + " targetY=" + targetY);
		// Scale is applied before translation, so the offsets are in screen pixels and not scaled.
		matrix.setScale(targetW, targetH);
		matrix.postTranslate(targetX, targetY);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		ca.drawBitmap(map, matrix, paint);

		// Returns the clamped top-left corner so the caller can keep the pan position in step with
		// what was drawn.
		xyarr[0] = targetX;
		xyarr[1] = targetY;

		return xyarr;
	}

	/**
	 * Scratch rectangles shared by drawImage, DrawImag and DrawIMAGE; each call overwrites them
	 * before drawing.
	 */
	public static Rect src = new Rect();
	public static Rect dst = new Rect();

	/**
	 * 把图片中(srcX,srcY,w,h)的区域画到ca的(destX,destY)处
	 */
	public static void drawImage(Canvas ca, Bitmap image, int srcX, int srcY,
			int destX, int destY, int w, int h) {

		// No clipping or null check here: the source and destination boxes are the same size, so
		// the copy is one to one.
		src.left = srcX;
		src.top = srcY;
		src.right = srcX + w;
		src.bottom = srcY + h;

		dst.left = destX;
		dst.top = destY;
		dst.right = destX + w;
		dst.bottom = destY + h;

		ca.drawBitmap(image, src, dst, null);
	}

	/**
	 * 加载页图片<br>
	 * 把整张图片拉伸画满画布
	 */
	public static void drawLoadingImage(Canvas c, Bitmap map) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		// Local rectangles, not the shared fields, so this method leaves src and dst untouched.
		Rect src = new Rect();
		src.left = 0;
		src.top = 0;
		src.right = map.getWidth();
		src.bottom = map.getHeight();

		// The destination is the whole canvas, so the bitmap is stretched without keeping its
		// aspect ratio.
		Rect dst = new Rect();
		dst.left = 0;
		dst.top = 0;
		dst.right = c.getWidth();
		dst.bottom = c.getHeight();
		c.drawBitmap(map, src, dst, p);
	}

	/**
	 * Turns on before-and-after logging of the clipping arithmetic in DrawImag.
	 */
	public static boolean showOut = false;

	/**
	 * Draws a one-to-one copy of a region after trimming it to the bitmap and to non-negative
	 * coordinates, and silently returns when nothing visible remains.
	 */
	public static void DrawImag(Canvas ca, Bitmap image, int srcX, int srcY,
			int destX, int destY, int w, int h) {

		if (showOut)
			out("1srcX=" + srcX + " srcY=" + srcY + " destX=" + destX
					+ " destY=" + destY + " w=" + w + " h=" + h + " w1="
					+ image.getWidth() + " h1=" + image.getHeight());

		// The first showOut log reads image sizes before this check, so that log needs a non-null
		// image.
		if (image == null || image.isRecycled()) {
			out("DrawImage ERROR ");
			return;
		}
		if (destX < 0 || srcX < 0) {
			// Shifts source and destination by the same amount, e.g. destX -10, srcX 5, w 50
			// becomes destX 0, srcX 15, w 40.
			int add = 0 - Math.min(destX, srcX);
			if (add >= w)
				return;
			destX += add;
			srcX += add;
			w -= add;
		}
		// A region starting past the right edge of the bitmap is dropped.
		if ((image.getWidth() - srcX) < 0)
			return;
		// Cuts the width so the region ends at the bitmap's right edge.
		if (w > (image.getWidth() - srcX))
			w = image.getWidth() - srcX;

		// Top edge is trimmed the same way as the left edge, and the height is then limited to the
		// bitmap's bottom.
		if (destY < 0 || srcY < 0) {
			int add = 0 - Math.min(destY, srcY);
			if (add >= h)
				return;
			destY += add;
			srcY += add;
			h -= add;
		}
		// Unlike the width, no separate check for srcY past the bottom edge exists; h simply
		// becomes the remaining height.
		if (h > (image.getHeight() - srcY))
			h = image.getHeight() - srcY;

		if (showOut)
			out("2srcX=" + srcX + " srcY=" + srcY + " destX=" + destX
					+ " destY=" + destY + " w=" + w + " h=" + h);

		// Destination is always the same size as the trimmed source, so the copy is never scaled.
		src.left = srcX;
		src.top = srcY;
		src.right = srcX + w;
		src.bottom = srcY + h;

		dst.left = destX;
		dst.top = destY;
		dst.right = destX + w;
		dst.bottom = destY + h;

		ca.drawBitmap(image, src, dst, null);
	}

	/**
	 * Shortcut that draws onto CartoonView.c with the same clipping rules.
	 */
	public static void DrawImag(Bitmap image, int srcX, int srcY, int destX,
			int destY, int w, int h) {
		DrawImag(CartoonView.c, image, srcX, srcY, destX, destY, w, h);
	}

	/**
	 * Stretches the source region (sw, sh) into the destination region (dw, dh); there is no
	 * clipping and only a null check, not a recycled check.
	 */
	public static void DrawIMAGE(Canvas ca, Bitmap image, int srcX, int srcY,
			int sw, int sh, int destX, int destY, int dw, int dh) {

		// A null bitmap is logged and skipped.
		if (image == null){
			out("DrawImage ERROR ");
			return;
		}
		src.left = srcX;
		src.top = srcY;
		src.right = srcX + sw;
		src.bottom = srcY + sh;

		dst.left = destX;
		dst.top = destY;
		dst.right = destX + dw;
		dst.bottom = destY + dh;

		ca.drawBitmap(image, src, dst, null);
	}

	/**
	 * 画区域缩放的图片 <br>
	 * image 显示的图片<br>
	 * PicX,PicY,pw,ph 源图需要截取的区域<br>
	 * screenX,screenY,sw,sh 在CartoonView.c上显示的区域<br>
	 */
	public static void drawImage(Bitmap image, int screenX, int screenY,
			int sw, int sh, int PicX, int PicY, int pw, int ph) {
		// Reorders the screen-first arguments into DrawIMAGE's source-first order and targets
		// CartoonView.c.
		DrawIMAGE(CartoonView.c, image, PicX, PicY, pw, ph, screenX, screenY,
				sw, sh);
	}

	/**
	 * 画区域缩放的图片 <br>
	 * ca 显示的容器<br>
	 * image 显示的图片<br>
	 * PicX,PicY,pw,ph 源图需要截取的区域<br>
	 * screenX,screenY,sw,sh 在ca上显示的区域<br>
	 */
	public static void drawImage(Canvas ca, Bitmap image, int screenX,
			int screenY, int sw, int sh, int PicX, int PicY, int pw, int ph) {
		// Same reordering as above, but onto the given canvas.
		DrawIMAGE(ca, image, PicX, PicY, pw, ph, screenX, screenY, sw, sh);
	}

	/**
	 * 考虑了坐标为负数的情况，将画图所需要的坐标重新设定
	 */
	public static void drawImage_F(Canvas ca, Bitmap image, int ScreenX,
			int ScreenY, int picX, int picY, int w, int h) {
		// Reorders screen-first arguments into DrawImag's source-first order, so negative
		// coordinates are trimmed there.
		DrawImag(ca, image, picX, picY, ScreenX, ScreenY, w, h);
	}

	/**
	 * Shared scratch rectangle reused by drawColor and drawRect to avoid allocating on each call.
	 */
	public static RectF mScratchRect = new RectF(0, 0, 0, 0);

	/**
	 * c 要画图的容器<br>
	 * x,y,w,h 要画的范围<br>
	 * color 要画的颜色(RGB)
	 */
	public static void drawColor(Canvas c, int x, int y, int w, int h, int color)
	{
		Paint paint = new Paint();
		// Splits a non-negative 0xRRGGBB value by repeated division, e.g. 0xFF8000 gives red 255,
		// green 128 and blue 0; alpha is always opaque.
		int blue = color % 256;
		color = color / 256;
		int green = color % 256;
		color = color / 256;
		int red = color;
		int alpha = 255;
		paint.setARGB(alpha, red, green, blue);
		// The clip is set between save and restore so it does not stay on the caller's canvas.
		c.save();
		c.clipRect(x, y, x + w, y + h);
		mScratchRect.set(x, y, x + w, y + h);
		c.drawRect(mScratchRect, paint);
		c.restore();
	}

	/**
	 * Cuts the query part, e.g. "host/a?id=1" becomes "host/a"; a URL without "?" is returned as
	 * is.
	 */
	public static String getUTL(String URL) {
		int ask = URL.indexOf("?");
		if (ask != -1) {
			URL = URL.substring(0, ask);
		}
		return URL;
	}

	/**
	 * 为URL格式化：没有“?”时在末尾加上“?”；<br>
	 * 有“?”但不在末尾且末尾不是“/”时在末尾加上“/”<br>
	 *
	 * @param str
	 * @return String
	 */
	public static String urlFormat(String str) {

		// A null input is returned as null.
		if (str == null) {
			str = null;
		} else {
			int ask = str.indexOf("?");
			// Takes the last character; an empty string makes substring throw
			// StringIndexOutOfBoundsException.
			String last = str.substring(str.length() - 1);
			// Examples: "host/a" becomes "host/a?", "host/a?x=1" becomes "host/a?x=1/", and
			// "host/a?" is unchanged.
			if (ask == -1) {
				str += "?";
			} else {
				if (ask != str.length() - 1) {
					if (!last.equals("/")) {
						str += "/";
					}
				}
			}
		}
		return str;
	}

	/**
	 * 布尔值true 表示 空或者null 布尔值false 不为空或者长度不为0
	 *
	 * @param st
	 * @return true or false
	 */
	public static boolean isEmpty(String st) {
		// Whitespace-only strings count as not empty.
		return (st == null || st.equals("") ? true : false);
	}


	/**
	 * 用数字图片显示数字<br>
	 * num 要显示的数字（String）<br>
	 * scrX,scrY数字在画布上的起点坐标<br>
	 * w h 每个数字的大小<br>
	 * numberlength 需要显示的长度，如果数字长度不够numberlength则前面以0补齐<br>
	 *
	 * @param image
	 * @param num
	 * @param scrX
	 * @param scrY
	 * @param w
	 * @param h
	 * @param numberlength
	 */
	public static void DrawNumber(Bitmap image, String num, int scrX, int scrY,
			int w, int h, int numberlength) {
		int i;
		// An empty string draws nothing, and a null string throws NullPointerException here.
		if (!num.equals("")) {
			// Left-pads with zeros, e.g. "7" with length 3 becomes "007"; longer numbers are drawn
			// in full.
			if (num.length() < numberlength) { // 补齐
				int addlength = numberlength - num.length();
				for (i = 0; i < addlength; i++)
					num = "0" + num;
			}
			// Digit d is read from the strip at x = d * w, so the image must hold digits 0 to 9
			// side by side in one row.
			for (i = 0; i < num.length(); i++)
				drawImage(image, scrX + i * w, scrY, //
						Character.digit(num.charAt(i), 10) * w, 0, w, h);
		}
	}

	/**
	 * 用每行7个字符的字体图片显示字符串 <br>
	 * image  主要图
	 * startX 显示的字符串开始点X
	 * startY                      Y
	 * mapX 自制字体图片中0 开始的点X
	 * mapY                      Y
	 * width  每个字符的宽度
	 * height 每个字符的高度
	 * str 需要显示的字符索引数组
	 */
	public static void DrawString(Bitmap image, int startX, int startY,
			int mapX, int mapY, int width, int height, int[] str) {
		// Each index picks a cell from a seven-column grid of glyphs starting at (mapX, mapY).
		for (int i = 0; i < str.length; i++) {
			// Negative indices are skipped without advancing x, so they leave no gap.
			if (str[i] >= 0) { //如果为负数则不显示
				int tmp = str[i];
				// Index 9 is column 2, row 1, so x = mapX + 2 * width and y = mapY + height.
				int x = mapX + tmp % 7 * width;
				int y = mapY + tmp / 7 * height;
				drawImage(image, startX, startY, x, y, width, height);
				startX += width;
			}
		}
	}

	/**
	 * 画矩形 <br>
	 * StartX StartY Width Height 描述矩形区域 A R G B 要画的颜色
	 */
	public static void drawRect(float StartX, float StartY, float Width,
			float Height, int A, int R, int G, int B) {
		// The colour is left on the shared CartoonView.mPaint, so later drawLine calls use it too.
		CartoonView.mPaint.setARGB(A, R, G, B);
		// save and restore pair around the draw, so any canvas state change made here does not
		// leak out.
		CartoonView.c.save();
		// This full-screen value is replaced on the next line before anything is drawn.
		mScratchRect.set(0, 0, CartoonView.SCREENWIDTH, CartoonView.SCREENHEIGHT);
		mScratchRect.set(StartX, StartY, StartX + Width, StartY + Height);
		CartoonView.c.drawRect(mScratchRect, CartoonView.mPaint);
		CartoonView.c.restore();
	}

	/**
	 * 用CartoonView.mPaint画直线<br>
	 * StartX,StartY 起点坐标<br>
	 * EndX,EndY 终点坐标<br>
	 *
	 * @param StartX
	 * @param StartY
	 * @param EndX
	 * @param EndY
	 */
	public static void drawLine(int StartX, int StartY, int EndX, int EndY) {
		// Uses whatever colour was last set on CartoonView.mPaint, such as by drawRect or
		// drawSquare.
		CartoonView.c.drawLine(StartX, StartY, EndX, EndY, CartoonView.mPaint);
	}

	/**
	 * 用于debug 显示打印str<br>
	 *
	 * @param str
	 */
	public static void out(String str) {
		// Writes to standard output only when DEBUG is true; null strings are ignored.
		if (str != null && DEBUG) {
			System.out.println(str);
		}
	}

	/**
	 * Prints the stack trace whatever DEBUG is set to.
	 */
	public static void out(Throwable tr) {
		if (tr != null) {
			tr.printStackTrace();
		}
	}

	public static void outD(String str) {
		if (DEBUG)
			Log.d("CartoonView", "----------------  " + str + "  ----------------");
	}

	public static void outTime(String time) {
		if (DEBUG)
			Log.d("loadingdebug", "------------" + time + "-------------");
	}

	/**
	 * delay专用<br>
	 * 重置计数
	 */
	public static void InitDelayTimes() //初值为0
	{
		// Resets only the counter shared by delayTimes(int); the ten indexed counters are left as
		// they are.
		stopTimes = 0;
	}

	/**
	 * delay专用<br>
	 * return true to do something<br>
	 * return false to wait...
	 *
	 * @param maxTimes ：允许多少次为一个轮回
	 * @return
	 */
	public static boolean delayTimes(int maxTimes) {
		// Returns true once every maxTimes + 1 calls: with maxTimes 3 the counter runs 1, 2, 3,
		// then 4 passes the limit, resets to 0 and fires.
		boolean due = false;
		stopTimes++;
		// A maxTimes of 0 or less makes every call return true.
		if (stopTimes > maxTimes) //如果循环次数大于限定次数
		{
			stopTimes = 0; //初始化
			due = true;
		}
		return due;
	}

	/**
	 * delay专用<br>
	 * indexTimes:自己设定一个序列 （范围类10个值,就是索引在0-9之间）
	 */
	public static void InitDelayTimes(int indexTimes) //初值为0
	{
		// indexTimes must be 0 to 9, the size of DelayTimes.
		DelayTimes[indexTimes] = 0;
	}

	/**
	 * delay专用<br>
	 * return true to do something<br>
	 * return false to wait...
	 * <p/>
	 * 原理：<br>
	 * 调用一次自加一次，超过maxTimes时返回true并重新计数，
	 * 比如：动画帧播放，可以控制每隔几次切换一次
	 *
	 * @param indexTimes 计数器索引（0-9）
	 * @param maxTimes ：允许多少次为一个轮回
	 * @return
	 */
	public static boolean delayTimes(int indexTimes, int maxTimes) {
		// Same cycle as delayTimes(int), but each index keeps its own count, so several animations
		// can run at different rates.
		boolean due = false;
		DelayTimes[indexTimes]++;
		if (DelayTimes[indexTimes] > maxTimes) {
			DelayTimes[indexTimes] = 0; //如果大于就初始化，否则继续循环
			due = true;
		}
		return due;
	}

	/**
	 * 方形
	 */
	public static void drawSquare(float StartX, float StartY, float Width,
			float Height, int SquareColor) {
		// Splits a 0xRRGGBB value into channels, e.g. 0x00FF00 gives R 0, G 255 and B 0, then
		// draws an opaque rectangle.
		int R = SquareColor / 256 / 256;
		int G = SquareColor / 256 % 256;
		int B = SquareColor % 256;
		int A = 255;
		drawRect(StartX, StartY, Width, Height, A, R, G, B);
	}

	/**
	 * 获得startTag、endTag中间的字符串<br>
	 * str 大字符串：<br>
	 * startTag 开始匹配点<br>
	 * endTag 结束匹配点<br>
	 * toUpperCase 为true时把startTag、endTag转为大写后再匹配
	 *
	 * @param str
	 * @param startTag
	 * @param endTag
	 * @param toUpperCase
	 * @return
	 */
	public static String getString(String str, String startTag, String endTag,
			boolean toUpperCase) {
		// Only the tags are upper-cased; str is matched as given, so this finds upper-case tags in
		// text that already uses them.
		String tmp = "";
		if (!toUpperCase) {
			tmp = getString(str, startTag, endTag);
		} else {
			tmp = getString(str, startTag.toUpperCase(), endTag.toUpperCase());
		}
		return tmp;
	}

	/**
	 * 获得startTag、endTag中间的字符串<br>
	 * str 大字符串：<br>
	 * startTag 开始匹配点<br>
	 * endTag 结束匹配点<br>
	 * 例如：<br>
	 * getString(comicString,"<b>","</b>") <br>
	 * 找不到时返回空串，出错时返回null
	 *
	 * @param str
	 * @param startTag
	 * @param endTag
	 * @return
	 */
	public static String getString(String str, String startTag, String endTag) {
		// Example: getString("x<b>hi</b>", "<b>", "</b>") finds start 1, searches for the end tag
		// from 4, finds it at 6, and returns "hi".
		String tmp = "";

		try {
			// When startTag is missing, start is -1; the end search still runs, but the start
			// check below makes the result "".
			int start = str.indexOf(startTag);
			// endTag is searched for only after the end of startTag. Missing markers give "", and a null
			// argument gives null through the catch.
			int end = str.indexOf(endTag, startTag.length() + start);

			if (start != -1 && end != -1) {
				tmp = str.substring(startTag.length() + start, end);
			} else {
				tmp = "";
			}
		} catch (Exception e) {
			out("getString ERROR ");
			tmp = null;
		}

		return tmp;
	}

	public static String getString(String str, int index, String endTag) {
		// Returns str from index up to the next endTag, or null if no endTag follows.
		int end = str.indexOf(endTag, index);
		if (end == -1) {
			str = null;
		} else {
			str = str.substring(index, end);
		}
		return str;
	}

	/**
	 * 获取str里面包含的数据<br>
	 * 返回类型是String[][]<br>
	 * str以总条数开头，之后每条数据为<br>
	 * &lt;NAME&gt;name&lt;/NAME&gt;&lt;VALUE&gt;value&lt;/VALUE&gt;&lt;TYPE&gt;type&lt;/TYPE&gt;<br>
	 * 结果为[i][0]=name [i][1]=value [i][2]=type<br>
	 * 例如：<br>
	 * String str="1 &lt;NAME&gt;nickname&lt;/NAME&gt; &lt;VALUE&gt;sample&lt;/VALUE&gt;
	 * &lt;TYPE&gt;0&lt;/TYPE&gt; ";
	 *
	 * @param str
	 * @return 出错或没有数据时返回null
	 */
	public static String[][] getData(String str) {
		// Expects "count" followed by count records; e.g. "1 <NAME>a</NAME><VALUE>b</VALUE>" gives
		// {{"a", "b", null}} because TYPE is missing.
		String[][] Datas = null;
		try {
			// Input without any tag returns null before the count is parsed.
			int firstTag = str.indexOf("<");
			if (firstTag == -1) {
				return null;
			}
			// A prefix that is not a number throws NumberFormatException, and a negative count
			// makes array creation throw; the outer catch turns both into null.
			int len = Integer.parseInt(str.substring(0, firstTag).trim());
			// A count of zero returns null, not an empty array.
			if (len == 0) {
				return null;
			}
			int[] dimensions = {len, 3};
			// Builds a len-by-3 String array; every cell starts as null until the loop fills it.
			Datas = (String[][]) Array.newInstance(String.class, dimensions);
			int index = 0;
			for (int i = 0; i < Datas.length; i++) {
				// index moves forward through the text, so the i-th record reads the i-th NAME
				// tag, and VALUE is searched after that NAME.
				index = str.indexOf("<NAME>", index) + "<NAME>".length();
				try {
					// getString returns null when the closing tag is missing, new String(null)
					// then throws, and the cell becomes "".
					Datas[i][0] = new String(getString(str, index, "</NAME>"));
				} catch (Exception e) {
					Datas[i][0] = "";
				}

				index = str.indexOf("<VALUE>", index) + "<VALUE>".length();
				try {
					Datas[i][1] = new String(getString(str, index, "</VALUE>"));
				} catch (Exception e) {
					Datas[i][1] = "";
				}

				// TYPE is optional; without it the type cell stays null and index is not moved.
				int typeIndex = str.indexOf("<TYPE>", index);
				if (typeIndex != -1) {
					index = typeIndex + "<TYPE>".length();
					try {
						Datas[i][2] = new String(getString(str, index,
								"</TYPE>"));
					} catch (Exception e) {
						Datas[i][2] = "";
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Error :getData()");
			Datas = null;
		}
		return Datas;
	}

	/**
	 * 画一个小三角形 <br>
	 * StartX,StartY 三角形起点坐标 Direction 方向 color 颜色
	 */
	public static void DrawTriangle(int StartX, int StartY, int Direction,
			int color) {
		// Each direction draws a 5-pixel-deep triangle with a 9-pixel base; unknown direction
		// values draw nothing.
		switch (Direction) {
			case 0: // 左
				// Left: column i starts at row 4 - i with height 2i + 1, so the tip is one pixel
				// at the left and the base is at column 4.
				for (int i = 0; i < 5; i++) {
					drawSquare(StartX + i, StartY + 4 - i, 1, i * 2 + 1, color);
				}
				break;
			case 1: // 右
				// Right: heights shrink from 9 to 1, so the tip points right.
				for (int i = 0; i < 5; i++) {
					drawSquare(StartX + i, StartY + i, 1, (4 - i) * 2 + 1,
							color);
				}
				break;
			case 2: // 上
				for (int i = 0; i < 5; i++) {
					// Up: row i spans x + 4 - i to x + 4 + i, so the tip is at the top; lines use
					// mPaint's current colour, not the color argument.
					drawLine(StartX + 4 - i, StartY + i, StartX + 4 + i, StartY
							+ i);
				}
				break;
			case 3: // 下
				for (int i = 0; i < 5; i++) {
					// Down: row i spans x + i to x + 8 - i, so the widest row is on top and the
					// tip at the bottom; color is not used here either.
					drawLine(StartX + i, StartY + i, StartX + 8 - i, StartY
							+ i);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Sets an opaque 0xRRGGBB colour and the text size on the given paint, which the DrawString
	 * overloads then use.
	 */
	public static void setPaint(Paint paint, int color, int size) {
		int R = color / 256 / 256;
		int G = color / 256 % 256;
		int B = color % 256;
		int A = 255;
		paint.setARGB(A, R, G, B);
		paint.setTextSize(size);
	}

	/**
	 * 单位：px<br>
	 * 画文字<br>
	 * str 要画的字符<br>
	 * x 文本的起始x象素坐标
	 * y 文本的的基线 的y象素坐标
	 * anchor 对齐方式：<br>
	 * 20 左上；17 水平居中、上；24 右上；<br>
	 * 33 水平居中、基线；40 右、基线；<br>
	 * 3 水平居中，并按屏幕大小向下偏移
	 */
	public static void DrawString(Paint paint, String str, float x, float y,
			int anchor) {

		// Any exception while drawing is logged and swallowed, so the caller gets no error.
		try {
			out("DrawString str=" + str + ",x=" + x + ",y=" + y + ",anchor="
					+ anchor);
			// save and restore bracket the draw so canvas state is left as it was.
			CartoonView.c.save();
			switch (anchor) {
				case 20:
					// drawText takes a baseline, so top-anchored modes move y down by the text
					// size to place the top of the text near y.
					y += (paint.getTextSize());
					break;
				case 17:
					y += (paint.getTextSize());
					x -= (paint.measureText(str) / 2f);
					break;
				case 24:
					y += (paint.getTextSize());
					x -= (paint.measureText(str));
					break;
				// Baseline modes keep y and only shift x: half the width for 33, the full width
				// for 40.
				case 33:
					x -= paint.measureText(str) / 2f;
					break;
				// Centred text moved down by a fixed amount chosen from the screen size and
				// orientation.
				case 3:
					x -= paint.measureText(str) / 2f;
					// Landscape steps: width up to 500 adds 40, up to 1000 adds 90, wider adds
					// 140.
					if (ComicConfig.isLandscape()) {
						if (CartoonView.SCREENWIDTH <= 500) {
							y += 40;
						} else if (CartoonView.SCREENWIDTH <= 1000) {
							y += 90;
						} else {
							y += 140;
						}
					} else {
						// Portrait: width up to 540 adds 30; otherwise height up to 1000 adds 50
						// and a greater height adds 70.
						if (CartoonView.SCREENWIDTH <= 540) {
							y += 30;
						} else if (CartoonView.SCREENHEIGHT <= 1000) {
							y += 50;
						} else {
							y += 70;
						}
					}

					out("DrawString str=" + str + ",x=" + x + ",y=" + y
							+ ",paint.measureText(str)="
							+ paint.measureText(str));

					break;
				// Right edge on the baseline: x becomes the end of the text.
				case 40:
					x -= (paint.measureText(str));
					break;
				default:
					break;

			}
			// Unknown anchors draw at (x, y) unchanged, with y as the baseline.
			CartoonView.c.drawText(str, x, y, paint);
			CartoonView.c.restore();
		} catch (Exception e) {
			out("DrawString ERROR " + " 01 ???? ");
		}

	}

	/**
	 * 单位：px<br>
	 * 画文字<br>
	 * str 要画的字符<br>
	 * x 文本的起始x象素坐标
	 * y 文本的上边缘y象素坐标
	 */
	public static void DrawString(Paint paint, String str, float x, float y) {

		try {
			CartoonView.c.save();
			// Converts the top edge to a baseline with a 3 pixel lift, e.g. y 100 at size 20 gives
			// 117.
			float baselineY = (paint.getTextSize() + y) - 3;
			CartoonView.c.drawText(str, x, baselineY, paint);
			CartoonView.c.restore();

		} catch (Exception e) {
			out("DrawString ERROR " + " 01 ???? ");
		}

	}

	/**
	 * Reorders arguments for the colour-and-size overload, which builds a fresh Paint each call.
	 */
	public static void DrawString(String str, int x, int y, int color,
			int anchor, int size) {
		DrawString(color, size, str, x, y, anchor);
	}

	/**
	 * 画文字
	 *
	 * @param color
	 * @param size
	 * @param str
	 * @param x
	 * @param y
	 * @param anchor
	 */
	public static void DrawString(int color, int size, String str, float x,
			int y, int anchor) {
		Paint paint = new Paint();

		// A new Paint on each call means nothing set here carries over to CartoonView.mPaint.
		ComicTools.setPaint(paint, color, size);
		DrawString(paint, str, x, y, anchor);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int Dp2Px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
		// 4.5 + 0.5, which is 5.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int Px2Dp(Context context, float px) {
		// Reverse of Dp2Px with the same rounding, e.g. 5 px at density 1.5 gives 3.33 + 0.5,
		// which truncates to 3.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	/**
	 * 比较字符串<br>
	 * ignoreCase 是否忽略大小写<br>
	 *
	 * @param str1
	 * @param str2
	 * @param ignoreCase
	 * @return
	 */
	public static boolean equals(String str1, String str2, boolean ignoreCase) {
		// Case is ignored by upper-casing both strings; a null argument throws
		// NullPointerException in either branch.
		if (ignoreCase) {
			return str1.toUpperCase().equals(str2.toUpperCase());
		} else {
			return str1.equals(str2);
		}
	}

	/**
	 * Both ends are inclusive; if max is less than min the bound is not positive and nextInt
	 * throws IllegalArgumentException.
	 */
	public static int getRandomNumber(int min, int max) {
		Random random = new Random();
		return random.nextInt(max - min + 1) + min;
	}

	/**
	 * 图片分享：把图片以JPEG保存到FileWriteTask.ROOT下，文件名为当前时间<br>
	 * return 返回图片存储路径，如果返回 "" 表示未成功
	 *
	 * @param act
	 * @param sourceImg
	 */
	public static String getShareImagePath(Activity act, Bitmap sourceImg) {

		// A null or recycled source returns "" at once.
		String path = "";
		if (sourceImg == null || sourceImg.isRecycled()) {
			return path;
		}

		//得到当前日期
		Calendar c = Calendar.getInstance();
		Date date = c.getTime();

		// Date fields are joined without zero padding, so the file name's length varies with the
		// time.
		path = FileWriteTask.ROOT + (date.getYear() + 1900) + (date.getMonth() + 1) + date.getDate() + date.getHours() + date.getMinutes() + date.getSeconds() + ".jpg";
		// The file is opened as "/" + path, while the returned value is path itself.
		File file = new File("/" + path);

		FileOutputStream out;
		try {
			//创建文件目录
			File filedir = new File(FileWriteTask.ROOT);
			// mkdir creates only the last directory level, so the parent of ROOT must already
			// exist.
			if (!filedir.exists()) {
				filedir.mkdir();
			}
			//判断文件是否已经存在
			boolean created = file.createNewFile();
			// createNewFile returns false for an existing file; that is only logged, and the file
			// is then overwritten.
			if (!created) {
				out("getShareImagePath=" + path + " already exists");
			}

			// JPEG quality is 60; if compress returns false, the return value is still the path.
			out = new FileOutputStream(file);
			if (sourceImg.compress(Bitmap.CompressFormat.JPEG, 60, out)) {
				out.flush();
				out.close();
			}

			// The source bitmap is recycled even on success, so the caller must not draw it
			// afterwards.
			try {
				sourceImg.recycle();
			} catch (Exception e) {
			}
			out("ss=" + path);
			return path;
		} catch (FileNotFoundException e) {
			out(e);
		} catch (IOException e) {
			out(e);
		} catch (Exception e) {
			out(e);
		}
		return "";
	}

	/**
	 * 为图片加水印 sourceImg 源图片 markid 水印的资源id pos 水印位置：<br>
	 * 17 顶部居中；24 右上；33 底部居中；36 左下；40 右下；其他 左上<br>
	 * 水印过大时先缩小
	 *
	 * @return 拼接后的图像
	 */
	public static Bitmap creatMarkImage(Activity act, Bitmap sourceImg,
			int markid, int pos) {
		// Returns a new opaque copy with the mark drawn on it, or the source unchanged if decoding
		// or drawing fails, including when memory runs out.
		Bitmap tarImg = null;

		try {

			tarImg = BitmapFactory.decodeResource(act.getResources(), markid);// 水印图片
			int sw = sourceImg.getWidth();// 源图片宽度
			int sh = sourceImg.getHeight();// 源图片高度
			int tw = tarImg.getWidth();// 水印宽度
			int th = tarImg.getHeight();// 水印高度
			boolean badjust = false;
			// A mark counts as too large when it exceeds a third of the source width or height,
			// using integer division.
			if (tw > sw / 3 || th > sh / 3) {
				// 水印过大时需要缩放
				badjust = true;
			}
			if (badjust) {
				Matrix matrix = new Matrix();
				float hh = 0;
				float ww = 0;
				// Aspect ratios are integer percentages; e.g. source 900x1200 gives 75 and mark
				// 600x300 gives 200, so the mark is fitted to a third of the width: 300x150.
				int width = sw * 100 / sh;
				int height = tw * 100 / th;
				if (width > height) {//源图宽高比 大于水印宽高比
					hh = sh / 3;
					ww = hh * tw / th;
				} else {
					ww = sw / 3;
					hh = ww * th / tw;

				}
				out("ww=" + ww + " hh=" + hh);
				// The fitted box is then halved, so the example mark ends at 150x75, a scale of
				// 0.25 on both axes.
				matrix.postScale((float) (ww * 0.5 / tw),
						(float) (hh * 0.5 / th));
				// createBitmap with filtering produces the scaled mark; the original decoded mark
				// is no longer referenced.
				tarImg = Bitmap.createBitmap(tarImg, 0, 0, tw, th, matrix, true);
			}

			// Sizes are reread so placement uses the scaled mark.
			tw = tarImg.getWidth();// 水印宽度
			th = tarImg.getHeight();// 水印高度

			int x = 0;
			int y = 0;
			// Position codes: 17 top centre, 24 top right, 33 bottom centre, 36 bottom left, 40
			// bottom right, anything else top left.
			switch (pos) {
				case 17://居中顶部
					x = (sw - tw) / 2;
					y = 0;
					break;
				case 24://右顶
					x = sw - tw;
					y = 0;
					break;
				case 33://居中底部
					x = (sw - tw) / 2;
					y = sh - th;
					break;
				case 36://左底
					y = sh - th;
					break;
				case 40://右底
					x = sw - tw;
					y = sh - th;
					break;
				default:
					break;
			}

			// RGB_565 has no alpha channel, so the copy is opaque and uses 16 bits per pixel.
			Bitmap newImg = Bitmap.createBitmap(sw, sh, Bitmap.Config.RGB_565);
			Paint paint = new Paint();
			// Alpha 186 out of 255 makes the mark partly transparent over the page.
			paint.setAlpha(186);
			Canvas canvas = new Canvas(newImg);
			canvas.drawBitmap(sourceImg, 0, 0, null);
			// The mark is drawn 20 pixels up and left of the computed corner; with the example
			// above and pos 40, it goes at (730, 1105) instead of (750, 1125).
			canvas.drawBitmap(tarImg, x - 20, y - 20, paint);
			// The watermarked copy replaces the caller's bitmap only in this return value; the
			// original is not recycled.
			sourceImg = newImg;

		} catch (OutOfMemoryError ex) {
			out(ex);
		} catch (Exception ex) {
			out(ex);
		}
		return sourceImg;
	}

	/**
	 * 获取外部存储或内部存储的可用空间
	 */
	public static long getAvailaleSize(Activity act, boolean isSDcard) {
		// Returns free space in bytes: block size times available blocks, multiplied as long
		// values.
		long availableSize = 0;
		if (isSDcard) {
			String sdcard = Environment.getExternalStorageState();
			// External storage that is not mounted gives 0.
			if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				long availableBlocks = stat.getAvailableBlocks();
				availableSize = blockSize * availableBlocks;
			}
		} else {
			// 获取可用的内部存储空间（手机内存）
			File path = Environment.getDataDirectory();
			// The internal branch also logs the total and available sizes, formatted for display.
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize(); // 获取到的一个block大小
			long totalBlocks = stat.getBlockCount();
			long availableBlocks = stat.getAvailableBlocks();
			long totalSize = blockSize * totalBlocks;
			availableSize = blockSize * availableBlocks;

			// 得到当前空间的大小
			String totalStr = Formatter.formatFileSize(act, totalSize);
			String availableStr = Formatter.formatFileSize(act, availableSize);
			out("内部存储的大小\n总大小：" + totalStr + "\n" + "可用大小：" + availableStr);
		}
		return availableSize;
	}

	/**
	 * 判断是否有已连接的网络 <BR>
	 *
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {

		// Returns true on the first network whose state is CONNECTED; a null manager, no networks
		// or any exception give false.
		try {
			//ConnectivityManager：管理网络连接，通常通过获取getSystemService来获取ConnectivityManager
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null) {
				out("NetWorkState  Unavailabel");
			} else {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							out("NetWorkState  Availabel");
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			out(e);
		}
		return false;
	}

	public static Bitmap getImageFromAssets(Context context, String fileName) {
		Bitmap image = null;
		try {
			AssetManager am = context.getResources().getAssets();
			InputStream is = am.open(fileName);
			// Options are set before decoding; the rect only receives padding information from the
			// decoder.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			Rect rect = new Rect();
			// decodeStream returns null for data that is not an image, and an IOException from
			// open or close also gives null.
			image = BitmapFactory.decodeStream(is, rect, opt);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}


}
