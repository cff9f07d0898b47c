/*
 * Receives broadcasts about cartoon playback and bookmarks, and writes the items they describe
 * into ComicDB. onReceive picks the mode from the intent action, then saveCartoonInfos parses the
 * XML in the "info" extra on a new thread and stores each item.
 */
package cn.zendarel.comic.datamodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.xml.stream.XMLObjectReader;

import elmero.download.DownloadDelegate;
import elmero.util.AspLog;

public class ComicReceiver extends BroadcastReceiver {
	public static final String ACTION_CARTOON_PLAY = "com.aspire.mm.cartoon.playinfo";
	public static final String ACTION_CARTOON_ADD_BOOKMARK = "com.aspire.mm.cartoon.addbookmark";
	protected Context mContext;
	protected static final String TAG = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field because the worker thread started below reads mContext rather than the
		// parameter, so this assignment must happen before saveCartoonInfos runs.
		mContext = context;
		final String action = intent.getAction();
		// The play action records a played cartoon and the bookmark action adds a bookmark. Any
		// other action is ignored.
		if (ACTION_CARTOON_PLAY.equals(action)) {
			saveCartoonInfos(intent.getStringExtra("info"), false);
		} else if (ACTION_CARTOON_ADD_BOOKMARK.equals(action)) {
			saveCartoonInfos(intent.getStringExtra("info"), true);
		}
	}

	private void saveCartoonInfos(final String info, final boolean isBook) {
		// Parsing and database writes run off the receiver's thread. onReceive returns before they
		// finish.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					XMLObjectReader reader = new XMLObjectReader(info);
					DownloadDelegate.CartoonXML xmls = new DownloadDelegate.CartoonXML();
					reader.readObject(xmls);
					// A missing or empty item array writes nothing. Null entries inside the array
					// are skipped one by one.
					if (xmls.item != null && xmls.item.length > 0) {
						ComicDB comicDB = ComicDB.getInstance(mContext);
						for (int i = 0; i < xmls.item.length; i++) {
							if (xmls.item[i] != null) {
								if (isBook) {
									comicDB.addBookmark(
											xmls.item[i].contentCode,
											xmls.item[i].name,
											xmls.item[i].type,
											xmls.item[i].chapterId,
											xmls.item[i].chapter,
											xmls.item[i].pageNum);
								} else {
									comicDB.addPlayedCartoon(
											xmls.item[i].contentCode,
											xmls.item[i].name,
											xmls.item[i].type,
											xmls.item[i].chapterId,
											xmls.item[i].chapter,
											xmls.item[i].pageNum);
								}
							}
						}
					}
				} catch (Exception e) {
					AspLog.v(TAG, "addLocalCartoon exception!");
				}
			}
		}).start();

	}
}
