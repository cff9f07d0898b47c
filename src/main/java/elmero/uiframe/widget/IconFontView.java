/*
 * Shows icon glyphs as layered text, each layer a FontElement that pairs text with a color. For
 * the current state it picks the selected, then the pressed, then the normal list, falling back to
 * the normal list when the chosen one is null. The list's first element becomes the view's text
 * and color, and onDraw paints each further element over it at the same position.
 * setTypeface(String) loads the font from assets or by URL through DataLoader. For URLs,
 * FontDataParser resolves or writes a font file and posts a TypefaceLoadTask to the main thread to
 * apply it.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;

import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.loader.db.CachedUrlItem;
import elmero.util.AspLog;
import elmero.util.FileUtil;
import elmero.util.StorageSelector;
import elmero.util.Utils;

public class IconFontView extends TextView {

	public IconFontView(Context context) {
		super(context);
	}

	public IconFontView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconFontView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IconFontView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public static class FontElement {
		CharSequence text;
		int color;

		public FontElement(CharSequence _text, int _color) {
			this.text = _text;
			// add alpha
			if (_color != 0 && (_color & 0xff000000) == 0x00000000) {
				_color = _color | 0xff000000;
			}
			this.color = _color;
		}
	}

	private List<FontElement> normalFonts;
	private List<FontElement> selectedFonts;
	private List<FontElement> pressedFonts;

	public void setFonts(List<FontElement> normalFonts,
			List<FontElement> selectedFonts, List<FontElement> pressedFonts) {
		this.normalFonts = normalFonts;
		this.selectedFonts = selectedFonts;
		this.pressedFonts = pressedFonts;
		// The text and color are applied at once for the current state, not only on the next state
		// change.
		updateFontState();
	}

	public void setTypeface(String path) {
		if (Utils.isAssetUrl(path)) {
			try {
				// For asset paths, the first 22 characters and any query after '?' are dropped
				// before the asset is opened; a failure only logs.
				int qindex = path.indexOf('?');
				String assetPath;
				if (qindex > 0) {
					assetPath = Utils.stripAnchor(Utils.stripAnchor(path
							.substring(22, qindex)));
				} else {
					assetPath = Utils.stripAnchor(path.substring(22));
				}
				Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
						assetPath);
				setTypeface(tf);
			} catch (Exception e) {
				AspLog.e("IconFontView", "setTypeface url=" + path + ", fail. reason="+ e);
			}
		} else if (Utils.isUrlString(path)) {
			DataLoader loader = DataLoader.getDefault(getContext());
			loader.loadUrl(path, (String) null, (IHttpHeaderMaker) null, (AbstractDataParser) new FontDataParser(this));
		}
	}

	static final class FontDataParser extends AbstractDataParser {

		IconFontView fontView;
		/**
		 * Counts reloads after empty content, across calls, since the same parser is passed again
		 * on each retry.
		 */
		private int retryCount;

		FontDataParser(IconFontView iconFontView) {
			this.fontView = iconFontView;
			this.retryCount = 0;
		}

		@Override
		public final void doParse(String url, HttpResponse response,
				InputStream content, String contentType) {
			if (null != content) {
				String path = null;
				if (null == response) {
					// 加载file url
					if (Utils.isFileUrl(url)) {
						// A file URL is read in place by dropping its first seven characters;
						// other responses without HTTP data are looked up in the cached URL
						// manager.
						path = url.substring(7);
					} else {
						// 在urlmanager里面找文件路径
						CachedUrlItem item = DataLoader.getCachedUrlManager(
								fontView.getContext()).findUrl(url);
						if (null != item) {
							path = item.mFileName;
						} else {
							// impossible to here.
							AspLog.e("IconFontView", "load Typeface fail, it is impossible!");
						}
					}
				} else {
					// 存储临时文件并缓存下来url
					try {
						StringBuilder buf = new StringBuilder();
						buf.append(StorageSelector.getInstance().getCacheDirectory())
								.append(File.separator);
						String fileBaseName = buf.toString();
						if (null != fileBaseName) {
							File parentFolder = new File(fileBaseName);
							// 如果缓存目录不存在，创建该目录
							if (!parentFolder.exists()) {
								parentFolder.mkdirs();
							}
							File tmpFile;
							// createTempFile is serialized across all instances; the thread id in
							// the prefix keeps names from different loader threads apart.
							synchronized (IconFontView.class) {
								tmpFile = File.createTempFile(
										"rbx" + Long.toHexString(Thread
												.currentThread().getId()),
										".ttf", parentFolder);
							}
							FileUtil.saveInputStreamToFile(content, tmpFile);
							// The URL is mapped to the saved file with Long.MAX_VALUE as the last
							// argument, so later loads without a response find it through findUrl.
							DataLoader
									.getCachedUrlManager(
											this.fontView.getContext())
									.updateCache(url, tmpFile.getPath(),
											Long.MAX_VALUE);
							path = tmpFile.getAbsolutePath();
						} else {
							// impossible to here.
							AspLog.e("IconFontView", "getCacheFilePath fail!");
						}
					} catch (Exception e) {
						AspLog.e("IconFontView", "load Typeface fail. reason=" + e);
					}
				}
				// 设置字体
				if (null != path) {
					TypefaceLoadTask task = new TypefaceLoadTask(this, path);
					// The typeface is created and set on the main looper rather than on the thread
					// that delivered the data.
					Handler handler = new Handler(fontView.getContext()
							.getMainLooper());
					handler.post(task);
				} else {
					AspLog.e("IconFontView", "load Typeface fail.");
				}
			} else if (retryCount < 3 && fontView.isAttachedToWindow()) {
				retryCount++;
				try {
					AspLog.w("IconFontView", "load Typeface fail, try again trycount="
							+ retryCount);
					Thread.sleep(2000);
					if (fontView.isAttachedToWindow()) {
						DataLoader.getDefault(fontView.getContext()).loadUrl(url, url, null, this);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	private void updateFontState() {
		if (this.isSelected()) {
			List<FontElement> tparam = this.selectedFonts;
			// A missing selected or pressed list falls back to the normal list; an empty list
			// leaves the current text and color untouched.
			if (tparam == null) {
				tparam = this.normalFonts;
			}
			if (tparam != null && tparam.size() > 0) {
				FontElement first = tparam.get(0);
				this.setText(first.text);
				this.setTextColor(first.color);
			}
		} else if (this.isPressed()) {
			List<FontElement> tparam = this.pressedFonts;
			if (tparam == null) {
				tparam = this.normalFonts;
			}
			if (tparam != null && tparam.size() > 0) {
				FontElement first = tparam.get(0);
				this.setText(first.text);
				this.setTextColor(first.color);
			}
		} else {
			List<FontElement> tparam = this.normalFonts;
			if (tparam != null && tparam.size() > 0) {
				FontElement first = tparam.get(0);
				this.setText(first.text);
				this.setTextColor(first.color);
			}
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		updateFontState();
		// The view is redrawn so onDraw paints the overlay layers for the new state.
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		final TextView view = this;
		List<FontElement> fonts = normalFonts;
		if (this.isSelected()) {
			fonts = selectedFonts;
		} else if (this.isPressed()) {
			fonts = pressedFonts;
		}

		if (fonts == null) {
			fonts = normalFonts;
		}

		TextPaint tp = view.getPaint();
		if (fonts != null && fonts.size() > 0) {
			// The first layer's color is set on the paint before super.onDraw so the base text
			// draws in it.
			tp.setColor(fonts.get(0).color);
		}

		super.onDraw(canvas);
		if (null != fonts) {
			int count = fonts.size();
			if (count > 1) {
				int baseline = getBaseline();
				int left = view.getCompoundPaddingLeft();
				if (baseline == -1) {
					// With no baseline, the view's top is used as the y position instead.
					baseline = view.getTop();
				}
				// Example: with three elements, super draws element 0 and this loop paints
				// elements 1 and 2 over it at the same left padding and baseline.
				for (int i = 1; i < count; i++) {
					FontElement element = fonts.get(i);
					tp.setColor(element.color);
					CharSequence text = element.text;
					canvas.save();
					canvas.drawText(text, 0, text.length(), (float) left,
							(float) baseline, tp);
					canvas.restore();
				}
			}
		}
	}

}
