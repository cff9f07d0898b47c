/*
 * Fetches the top-bar tab list from a URL and reports to a TopBarTabInfosEventListener.
 * startLoader cancels any earlier request, announces the start, and hands the URL to the shared
 * DataLoader with a fresh TopBarTabInfosJsonParser. That parser fills an AppInfosData and either
 * reports success or restarts the same URL, giving up after three failed attempts. mCurrentUrl and
 * mTryTimes are shared by loader and parser and are cleared or reset when a load ends.
 */
package cn.zendarel.miguhui.channel.datamodule;

import android.content.Context;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;

public class TopBarTabInfosLoader {
	private static final String TAG = "TopBarTabInfosLoader";
	private static final int MAX_TRYTIMES = 3;
	static final boolean DBG = false;
	
	public static final String PREF_NAME = "com.aspire.mm.perf";
	static final String CACHE_FILE = "topbar_tabinfo.json";
	public static final String RECOMMEND_FIRST_LOADED = "recommend_first_loaded";
	
	/**
	 * 是否保存主页数据xml到sdcard，用于调试代码用途。
	 */
	private static final boolean SAVE_XML_2SDCARD = false;
	
	private Context mAppContext;
	private TopBarTabInfosEventListener mEventListener;
	private String mCurrentUrl;
	/**
	 * Counts consecutive failed attempts for the current URL; reset on success and after the
	 * failure callback.
	 */
	private int mTryTimes = 0;
	private JsonBaseParser mJsonParser;
	
	public TopBarTabInfosLoader(Context appContext, TopBarTabInfosEventListener eventListener) {
		mAppContext = appContext;
		mEventListener = eventListener;
	}
	
	/**
	 * 启动页面tab数据加载。
	 */
	public void startLoader(String url) {
		if(!TextUtils.isEmpty(url)) {
			// Cancelling first drops any previous request and parser, so only the latest URL
			// reports back.
			cancelLoader();
			
			if (mEventListener != null) {
				mEventListener.onTopBarTabInfosLoadBegin(url);
			}
			
			DataLoader loader = DataLoader.getDefault(mAppContext);
			mJsonParser = new TopBarTabInfosJsonParser(mAppContext);

			mCurrentUrl = url;
			loader.loadUrl(url, (String) null, MiguApplication.getDefaultHttpHeaderMaker(mAppContext), mJsonParser);
		}
	}
	
	/**
	 * 取消数据加载
	 */
	public void cancelLoader() {
		DataLoader loader = DataLoader.getDefault(mAppContext);
		if (mCurrentUrl != null) {
			loader.cancel(mCurrentUrl, (String) null);
		}

		if (mJsonParser != null) {
			mJsonParser.cancel();
			mJsonParser = null;
		}
		
		mCurrentUrl = null;
	}

	final class TopBarTabInfosJsonParser extends JsonBaseParser {

		@Override
		public void doParse(String url, HttpResponse response,
				InputStream is, String charset) {

			if (response != null) {
				StatusLine statusLine = response.getStatusLine();
				if (statusLine != null && statusLine.getStatusCode() == 200) {
					long cacheTime = Utils.getCacheTime(response);
					// A 200 response with no positive cache lifetime gets its Cache-Control
					// replaced by max-age=28800 (28800 s = 8 hours) before the base parser sees
					// it.
					if (cacheTime <= 0) {
						response.removeHeaders("Cache-Control");
						response.addHeader("Cache-Control", "max-age=28800");
					}
				}
			}
			
			super.doParse(url, response, is, charset);
		}
		
		public TopBarTabInfosJsonParser(Context context) {
			super(context);
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader json_reader, String msg,
				boolean navicache) throws UniformErrorException {
			
			boolean dataLosted = false;
			boolean getData = false;
			int errCode = getErrorCode();
			AppInfosData data = new AppInfosData();
			TopBarTabInfos mNewTabInfos = null;
			
			try {
				json_reader.readObject(data);
				if ((data.cateinfos != null) && (data.cateinfos.length > 0)) {
					getData = true;
					mNewTabInfos = new TopBarTabInfos();
					mNewTabInfos.defaultTab = data.defaultTab;
					for (TopBarTabInfo tabInfo : data.cateinfos) {
						mNewTabInfos.Tabs.add(tabInfo);
					}
					
					int tabindex = data.defaultTab;
					// The return value is true only for a non-cached response whose default tab
					// index is in range, whose tab has type 1, and which carries items. Example:
					// defaultTab 1 of three tabs, that tab of type 1, five items gives true;
					// defaultTab 3 gives false.
					if ((!navicache)
							&& (tabindex >= 0)
							&& (tabindex < data.cateinfos.length)
							&& (data.cateinfos[tabindex].type == 1)
							&& (data.items != null)
							&& (data.items.length > 0)) {
						dataLosted = true;
					}else{
						dataLosted = false;
					}
				}
				else{
					msg = "获取数据失败，请稍候重试";
					// A nonzero code from the base parser is kept; only a zero becomes -300 for a
					// missing tab list.
					if (errCode == 0) {
						errCode = -300;
						getData = false;
						dataLosted = false;
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				getData = false;
				if (TextUtils.isEmpty(msg)) {
					msg = "获取数据失败，请稍候刷新重试";
				}
				
				dataLosted = false;
				if (errCode == 0) {
					errCode = -301;
					getData = false;
				} 
			}

			// Without a listener, or once this parser is cancelled, nothing is reported or
			// retried; the URL is only cleared.
			if (mEventListener != null && !this.mBeCancel) {
				if (getData) {
					mEventListener.onTopBarTabInfosLoadSuccess(mNewTabInfos, mCurrentUrl, data, navicache);
					mCurrentUrl = null;
					mTryTimes = 0;
				}
				else {
					// Trace: failures 1 and 2 leave mTryTimes below 3 and restart the same URL,
					// firing onTopBarTabInfosLoadBegin again; failure 3 reports the error.
					// mCurrentUrl is cleared first so startLoader skips cancelling this URL in the
					// loader.
					mTryTimes++;
					if (mTryTimes < MAX_TRYTIMES) {
						// 数据加载失败尝试3次
						String tempUrl = new String(mCurrentUrl);
						mCurrentUrl = null;
						startLoader(tempUrl);
					}
					else {
						// The last argument is always true here, since this branch needs mTryTimes
						// >= MAX_TRYTIMES.
						mEventListener.onTopBarTabInfosLoadFail(errCode, msg, mCurrentUrl, mTryTimes >= MAX_TRYTIMES);
						
						mCurrentUrl = null;
						mTryTimes = 0;
					}
				}
			}
			else {
				mCurrentUrl = null;
			}
			
			return dataLosted;
		}

	}
}
