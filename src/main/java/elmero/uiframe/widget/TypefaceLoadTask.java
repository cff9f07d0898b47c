/*
 * Runs on the main thread to create a Typeface from a font file and apply it to the parser's
 * IconFontView, logging any failure instead of throwing it.
 */
package elmero.uiframe.widget;

import android.graphics.Typeface;

import elmero.util.AspLog;

final class TypefaceLoadTask implements Runnable {
	private IconFontView.FontDataParser dataParser;
	private final String path;

	TypefaceLoadTask(IconFontView.FontDataParser _dataParser, String _path) {
		this.dataParser = _dataParser;
		this.path = _path;
	}

	@Override
	public final void run() {
		try {
			Typeface tp = Typeface.createFromFile(this.path);
			this.dataParser.fontView.setTypeface(tp);
		} catch (Exception e) {
			AspLog.e("IconFontView", "createFromFile fail, path=" + this.path
					+ ",reason=" + e);
		}
	}
}
