package cn.zendarel.comic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import org.apache.http.message.BasicNameValuePair;

import cn.zendarel.comic.control.SettingInfo;
import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.comic.datamodule.ComicChapters;
import cn.zendarel.comic.datamodule.ComicDB;
import cn.zendarel.comic.datamodule.PlayData;
import cn.zendarel.comic.datamodule.PlayedData;
import cn.zendarel.miguhui.util.UriBuilder;

import com.android.comic.CartoonView;
import com.android.comic.ComicConfig;
import com.android.comic.tools.ComicTools;
import com.android.xml.stream.XMLObjectReader;

import elmero.uiframe.util.ToastUtil;

/**
 * Comic reader (miguhui://comic_plugin). "resultUrl" gives the chapter as an http url or a local
 * file: a zip archive of page images, named so that they sort in reading order, or a JSON object
 * listing the page urls ("pages"). Taps on
 * the right third turn forward, on the left third back, in the middle show or hide the menu. The
 * page reached is kept in ComicDB's played records and read back when the chapter opens again.
 */
public class ComicActivity extends Activity {
	private static final int REQ_CHAPTERS = 1;

	private CartoonView mCartoonView;
	private ComicMenu mMenu;
	private boolean mMenuShown;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private ComicChapters mChapters;
	private ChapterData mChapter;
	private PlayData mPlayData;
	private String mResultUrl;
	private List<byte[]> mPages = new ArrayList<byte[]>();
	/** 1-based number of the page shown. */
	private int mCurrent = 1;
	private boolean mAutoPlay;

	/**
	 * Extras for miguhui://comic_plugin: the chapter list and chapter (for the catalogue and the
	 * next chapter), the description XML of PlayData and the chapter's url.
	 */
	public static Bundle getCartoonBundle(ComicChapters chapters, ChapterData chapter,
			String description, String resultUrl) {
		Bundle bundle = new Bundle();
		if (chapters != null) {
			bundle.putSerializable("chapters", chapters);
		}
		if (chapter != null) {
			bundle.putSerializable("chapter", chapter);
		}
		if (description != null) {
			bundle.putString("description", description);
		}
		if (!TextUtils.isEmpty(resultUrl)) {
			bundle.putString("resultUrl", resultUrl);
		}
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartoonlayout);
		mCartoonView = (CartoonView) findViewById(R.id.cartoon_layout);
		ComicTools.displaySize(this);
		mMenu = new ComicMenu(this);
		mMenu.generateMenuBar();
		mMenu.initShowRotate();
		mMenu.initShowAuto();

		Intent intent = getIntent();
		mChapters = (ComicChapters) intent.getSerializableExtra("chapters");
		mChapter = (ChapterData) intent.getSerializableExtra("chapter");
		mPlayData = new PlayData();
		String description = intent.getStringExtra("description");
		if (!TextUtils.isEmpty(description)) {
			try {
				new XMLObjectReader(description).readObject(mPlayData);
			} catch (Exception e) {
				// an unreadable description leaves the PlayData empty
			}
		}
		if (mChapter != null) {
			mPlayData.item.chapterId = mChapter.charpterid;
			if (TextUtils.isEmpty(mPlayData.item.contentCode)) {
				mPlayData.item.contentCode = mChapter.contentid;
			}
		}
		// The page to open at: "pos", else the description's pageNum, else the first.
		int pos = intent.getIntExtra("pos", 0);
		if (pos < 1) {
			try {
				pos = Integer.parseInt(mPlayData.item.pageNum);
			} catch (NumberFormatException e) {
				pos = 1;
			}
		}
		String resultUrl = intent.getStringExtra("resultUrl");
		if (mChapters == null && !TextUtils.isEmpty(mPlayData.item.contentCode)) {
			// opened by the order of a comic or of one of its chapters: its chapter list comes
			// first, for the chapter's name, the next chapter and the catalogue
			loadChapters(resultUrl, pos);
		} else {
			openChapter(resultUrl, pos);
		}
	}

	/**
	 * Loads the comic's chapters (cartoontoc_v1), takes the one opened (by its id, else by its url)
	 * and opens it; without them it opens all the same.
	 */
	private void loadChapters(final String url, final int pos) {
		String toc = UriBuilder.buildPPSUri(this, new BasicNameValuePair[] {
				new BasicNameValuePair("requestid", "cartoontoc_v1"),
				new BasicNameValuePair("contentid", mPlayData.item.contentCode) }).toString();
		new ComicChaptersLoader(this, new ComicChaptersLoader.ChapterLoadEventListener() {
			@Override
			public void onLoadCompleted(final ChapterData[] items, String error_msg, int error_code) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; items != null && i < items.length; i++) {
							String id = mPlayData.item.chapterId;
							if (TextUtils.isEmpty(id) ? items[i].downurl != null && items[i].downurl.equals(url)
									: id.equals(items[i].charpterid)) {
								mChapters = new ComicChapters();
								mChapters.items = items;
								mChapter = items[i];
								mPlayData.item.chapterId = mChapter.charpterid;
							}
						}
						openChapter(url, pos);
					}
				});
			}
		}).startLoader(toc);
	}

	private void openChapter(final String url, final int pos) {
		mResultUrl = url;
		mPages = new ArrayList<byte[]>();
		if (mChapter != null) {
			mMenu.setMenuTitle(mChapter.charptername == null ? "" : mChapter.charptername);
		} else if (mPlayData.item.name != null) {
			mMenu.setMenuTitle(mPlayData.item.name);
		}
		if (TextUtils.isEmpty(url)) {
			ToastUtil.showCommonToast(this, getString(R.string.comic_load_fail), Toast.LENGTH_SHORT);
			return;
		}
		new Thread("comic-pages") {
			@Override
			public void run() {
				final List<byte[]> pages = readPages(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onPagesLoaded(url, pages, pos);
					}
				});
			}
		}.start();
	}

	/**
	 * Reads the page images of a chapter: a zip archive of them (pages in the order of their
	 * names), or a JSON object whose "pages" lists the urls of the pages in reading order.
	 */
	static List<byte[]> readPages(String url) {
		List<byte[]> pages = new ArrayList<byte[]>();
		try {
			byte[] data = read(url);
			if (data.length > 1 && data[0] == 'P' && data[1] == 'K') {
				TreeMap<String, byte[]> sorted = new TreeMap<String, byte[]>();
				ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data));
				ZipEntry entry;
				while ((entry = zin.getNextEntry()) != null) {
					if (!entry.isDirectory()) {
						sorted.put(entry.getName(), readAll(zin));
					}
				}
				pages.addAll(sorted.values());
			} else {
				JSONArray urls = new JSONObject(new String(data, "UTF-8")).getJSONArray("pages");
				for (int i = 0; i < urls.length(); i++) {
					pages.add(read(urls.getString(i)));
				}
			}
		} catch (Exception e) {
			// a missing or broken chapter gives the pages read so far
		}
		return pages;
	}

	private static byte[] read(String url) throws Exception {
		InputStream in;
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) {
			in = new URL(url).openStream();
		} else {
			in = new FileInputStream(url);
		}
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private void onPagesLoaded(String url, List<byte[]> pages, int pos) {
		if (isFinishing() || !url.equals(mResultUrl)) {
			return;
		}
		mPages = pages;
		if (pages.isEmpty()) {
			ToastUtil.showCommonToast(this, getString(R.string.comic_load_fail), Toast.LENGTH_SHORT);
			return;
		}
		PlayedData played = queryPlayed();
		if (played != null && played.watched > 0) {
			pos = (int) played.watched;
		}
		showPage(pos);
	}

	private boolean isLocal() {
		return mResultUrl != null && !mResultUrl.startsWith("http://") && !mResultUrl.startsWith("https://");
	}

	private PlayedData queryPlayed() {
		ComicDB db = ComicDB.getInstance(this);
		if (isLocal()) {
			return db.queryPlayedCartoonByLocalFile(mResultUrl);
		}
		return db.queryPlayedCartoon(mPlayData.item.contentCode, mPlayData.item.chapterId, PlayedData.PT_ONLINE);
	}

	/** Keeps the page reached, so the chapter opens there next time. */
	private void savePosition() {
		if (mPages.isEmpty()) {
			return;
		}
		PlayedData data = new PlayedData();
		data.data = mPlayData.item;
		data.data.pageNum = String.valueOf(mCurrent);
		data.watched = mCurrent;
		data.total = mPages.size();
		data.played_type = isLocal() ? PlayedData.PT_LOCAL : PlayedData.PT_ONLINE;
		data.localFile = isLocal() ? mResultUrl : "";
		ComicDB db = ComicDB.getInstance(this);
		if (db.insertPlayedCartoon(data) == 0) {
			ContentValues values = new ContentValues();
			values.put("watched", data.watched);
			values.put("total", data.total);
			values.put("pagenum", data.data.pageNum);
			db.updatePlayedCartoon(data, values);
		}
	}

	private void showPage(int page) {
		if (mPages.isEmpty()) {
			return;
		}
		page = Math.max(1, Math.min(page, mPages.size()));
		mCurrent = page;
		byte[] bytes = mPages.get(page - 1);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		mCartoonView.setPage(bitmap);
		mMenu.setProgressText(mPages.size(), mCurrent);
		savePosition();
	}

	public int getCurrentPage() {
		return mCurrent;
	}

	public int getPageCount() {
		return mPages.size();
	}

	public void nextPage() {
		if (mCurrent < mPages.size()) {
			showPage(mCurrent + 1);
		} else {
			nextChapter();
		}
	}

	public void previousPage() {
		if (mCurrent > 1) {
			showPage(mCurrent - 1);
		}
	}

	/** Shows page index (1-based). */
	public void jumpTo(int index) {
		showPage(index);
	}

	public boolean getIsHorizontal() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public void displayMenu() {
		if (mMenuShown) {
			mMenu.hideMenuBar();
		} else {
			mMenu.showMenuBar();
		}
		mMenuShown = !mMenuShown;
	}

	public void toChaptersActivity() {
		if (mChapters == null || mChapters.items == null || mChapter == null) {
			ToastUtil.showCommonToast(this, getString(R.string.comic_no_chapters), Toast.LENGTH_SHORT);
			return;
		}
		ComicChaptersActivity.launcher(this, mChapters, mChapter, REQ_CHAPTERS);
	}

	/** Opens the chapter after this one in the chapter list, from its downurl. */
	public void nextChapter() {
		if (mChapters != null && mChapters.items != null && mChapter != null) {
			for (int i = 0; i < mChapters.items.length - 1; i++) {
				if (mChapter.equals(mChapters.items[i])) {
					openChapter(mChapters.items[i + 1]);
					return;
				}
			}
		}
		ToastUtil.showCommonToast(this, getString(R.string.comic_last_chapter), Toast.LENGTH_SHORT);
	}

	private void openChapter(ChapterData chapter) {
		mChapter = chapter;
		mPlayData.item.chapterId = chapter.charpterid;
		mPlayData.item.pageNum = "1";
		openChapter(chapter.downurl, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CHAPTERS && resultCode == RESULT_OK && data != null) {
			ChapterData chapter = (ChapterData) data.getSerializableExtra("chapter");
			if (chapter != null) {
				openChapter(chapter);
			}
		}
	}

	private final Runnable mAutoTurn = new Runnable() {
		@Override
		public void run() {
			if (mAutoPlay && mCurrent < mPages.size()) {
				showPage(mCurrent + 1);
				mHandler.postDelayed(this, SettingInfo.getAutoValue(ComicActivity.this) * 1000L);
			}
		}
	};

	public void setAutoPlay(boolean autoPlay) {
		mAutoPlay = autoPlay;
		SettingInfo.setAutoPlay(this, autoPlay);
		mHandler.removeCallbacks(mAutoTurn);
		if (autoPlay) {
			mHandler.postDelayed(mAutoTurn, SettingInfo.getAutoValue(this) * 1000L);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int width = mCartoonView.getWidth() > 0 ? mCartoonView.getWidth() : CartoonView.SCREENWIDTH;
			float x = event.getX();
			if (x > width * 2 / 3f) {
				nextPage();
			} else if (x < width / 3f) {
				previousPage();
			} else {
				displayMenu();
			}
			return true;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mAutoTurn);
		ComicConfig.setAutoPlaying(false);
		super.onDestroy();
	}
}
