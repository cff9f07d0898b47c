package cn.zendarel.miguhui.search.datamodule;

import android.graphics.Bitmap;

public class TabInfo {

	public static final int TAB_TYPE_HTMLBROWSER = 0;
	public static final int TAB_TYPE_RECOMMEND = 1;
	public static final int TAB_TYPE_RANK = 2;
	public static final int TAB_TYPE_SEARCHMIX = 3;
	/**
	 * The URI of the tab page
	 */
	public String url = null;
	/**
	 * The text of the tab
	 */
	public String tabText = null;
	/**
	 * The Image Bitmap
	 */
	public Bitmap tabBitmap = null;
	/**
	 * tab page creation type
	 */
	public int type = TAB_TYPE_HTMLBROWSER;
	public int Tip = 0;
	public int iconId;

	/**
	 * Short form for logs; tabBitmap, Tip and iconId are left out, and null fields print as
	 * "null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append('{').append("url=" + url).append(",type=" + type).append(",tabText=" + tabText)
				.append('}');
		return builder.toString();
	}
}
