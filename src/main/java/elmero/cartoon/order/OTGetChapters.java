/*
 * Fetches the chapter list for one content code and reports progress and outcome through the
 * listeners of OrderToolBase. startOrder sends a start progress, builds the chapter URL, signs it
 * with CartoonHttpHeaderMakder and hands it to the default DataLoader. GetChaptersParser then
 * sends the finish progress, stores the parsed RespGetChapters in response and reports R_OK or
 * R_FAIL_getChapter. getListChapter reads that stored response afterwards.
 */
package elmero.cartoon.order;

import android.content.Context;
import android.text.TextUtils;

import com.android.xml.stream.XMLObjectReader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

import elmero.cartoon.data.Chapter;
import elmero.cartoon.data.RespGetChapters;
import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.XMLObjectParser;
import elmero.util.AspLog;

public class OTGetChapters extends OrderToolBase {
	public final static int R_OK = 0;

	public final static int R_FAIL_getChapter = -1;

	public final static int P_getChapter_start = 0;
	public final static int P_getChapter_finish = 1;

	protected String contentCode;
	RespGetChapters response;

	public OTGetChapters(Context context, String contentCode) {
		super(context);
		this.contentCode = contentCode;
	}

	@Override
	public void startOrder() {
		notifyProgress(P_getChapter_start);

		// An empty code fails at once, still sending the finish progress so listeners see a start
		// followed by a finish.
		if (TextUtils.isEmpty(contentCode)) {
			notifyProgress(P_getChapter_finish);
			notifyResult(R_FAIL_getChapter);
			return;
		}

		try {
			String urlStr = UrlManager.getInstance(mContext).getChapter(
					contentCode);

			String query = UrlManager.getQuery(urlStr);
			CartoonHttpHeaderMakder httpMakder = new CartoonHttpHeaderMakder(
					mContext);
			httpMakder.setParams(urlStr, query);

			DataLoader loader = DataLoader.getDefault(mContext);
			// Drops any pending load of the same URL before starting a new one.
			loader.cancel(urlStr, (HttpEntity) null);
			loader.loadUrl(urlStr, (HttpEntity) null, httpMakder, new GetChaptersParser(
					mContext));

			// Returning here only means the load was started; the result arrives through
			// GetChaptersParser.
			return;
		} catch (Exception e) {
			AspLog.d(TAG, e.getMessage());
		}
		// Reached only when building or starting the request threw.
		notifyProgress(P_getChapter_finish);
		notifyResult(R_FAIL_getChapter);
	}

	final class GetChaptersParser extends XMLObjectParser {
		private OTGetChapters owner;

		public GetChaptersParser(Context context) {
			super(context);
			owner = OTGetChapters.this;
		}

		@Override
		protected final boolean parseXMLData(XMLObjectReader reader,
				String url, boolean isFromCache) {
			owner.notifyProgress(P_getChapter_finish);

			// A null reader counts as failure; a parsed response is kept for getListChapter
			// whether or not it reports success.
			if (reader != null) {
				response = new RespGetChapters();
				reader.readObject(response);

				if (response.success()) {
					owner.notifyResult(R_OK);
				} else {
					owner.notifyResult(R_FAIL_getChapter);
				}
			} else {
				owner.notifyResult(R_FAIL_getChapter);
			}

			return false;
		}
	}

	@Override
	public void cancelOrder() {
		// Only drops the listener references; the load started by startOrder is not cancelled
		// here.
		mProgressListener = null;
		mResultListener = null;
	}

	public List<Chapter> getListChapter() {
		List<Chapter> list = new ArrayList<Chapter>();
		// Returns an empty list before a response arrives or when it has no chapters; null
		// chapters and those with an empty chapterId are filtered out.
		if (response != null && response.chapters != null
				&& response.chapters.chapter != null) {
			Chapter[] temp = response.chapters.chapter;

			for (Chapter chapter : temp) {
				if (chapter != null && !TextUtils.isEmpty(chapter.chapterId)) {
					list.add(chapter);
				}
			}

			return list;
		}
		return list;
	}

}
