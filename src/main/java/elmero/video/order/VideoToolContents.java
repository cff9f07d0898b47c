/*
 * Fetches the contents of one collection. startOrder writes a ReqGetCollection holding the
 * collection id as XML, posts it through the default DataLoader to the url from UrlManager, and
 * hands the reply to the inner ContentsResponseParser. The parser reads the reply, refills the
 * shared contentList with the usable entries, and then sends the finish progress and a result
 * code. Set the listeners before startOrder, or the start notice is lost.
 */
package elmero.video.order;

import android.content.Context;
import android.text.TextUtils;

import com.android.xml.stream.XMLObjectReader;
import com.android.xml.stream.XMLObjectWriter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.XMLObjectParser;
import elmero.util.AspLog;
import elmero.video.data.Content;
import elmero.video.data.ReqGetCollection;
import elmero.video.data.RespGetCollection;

public class VideoToolContents extends OrderTool {
	public static final int P_IDLE = -1;
	public static final int P_getContentsByCollection_start = 0;
	public static final int P_getContentsByCollection_finish = 1;
	public static final int R_OK = 0;
	public static final int R_UNKNOWN = -1;
	public static final int R_getContentsByCollection_fail = -2;
	
	protected String mCollectionId;
	private OrderProgressListener progressListener;
	private OrderResultListener resultListener;
	private ReqGetCollection request;
	private RespGetCollection response;
	/**
	 * The same list object is cleared and refilled on each parsed reply, so a reference taken from
	 * getListContent changes when a later reply arrives.
	 */
	private List <Content> contentList = new ArrayList<Content>();
	
	public VideoToolContents(Context context, String collectionId)
	{
		super(context);
		this.mCollectionId = collectionId;
	}

	@Override
	public void startOrder() {
		notifyProgress(P_getContentsByCollection_start);
		try {
			request = new ReqGetCollection();
			request.collectionId = this.mCollectionId;
			String postString = XMLObjectWriter.writeObjectAsString(request, "", "request");
			if(postString != null)
				AspLog.d(TAG, "getCollection postdata: " + postString);
			StringEntity postEntity = new StringEntity(postString);
			DataLoader dataLoader = DataLoader.getDefault(mContext);
			UrlManager urlManager = UrlManager.getInstance(mContext);
			String url = urlManager.getContentsByCollection();
			// The loader is asked to cancel using the same url and body that are then passed to
			// loadUrl.
			dataLoader.cancel(url, postEntity);
			dataLoader.loadUrl(url, postEntity, new VideoHttpHeaderMaker(mContext), 
					new ContentsResponseParser(mContext));
		} catch(Exception e) {
			e.printStackTrace();
			notifyProgress(P_getContentsByCollection_finish);
			notifyResult(R_getContentsByCollection_fail);
		}
	}

	@Override
	public void cancelOrder() {
		// Only the listeners are dropped, so any later notice from the parser reaches no one.
		progressListener = null;
		resultListener = null;
	}
	
	public List <Content> getListContent()
	{
		return contentList;
	}

	@Override
	public void setOrderProgressListener(OrderProgressListener listener) {
		progressListener = listener;
	}

	@Override
	public void setOrderResultListener(OrderResultListener listener) {
		resultListener = listener;
	}

	
	private void notifyProgress(int progress) {
		if(progressListener != null) {
			progressListener.onOrderProgress(progress, this);
		}
	}
	
	private void notifyResult(int result) {
		if(resultListener != null) {
			resultListener.onOrderResult(result, this);
		}
	}
	
	final class ContentsResponseParser extends XMLObjectParser {
		private VideoToolContents outer;
		public ContentsResponseParser(Context context) {
			super(context);
			outer = VideoToolContents.this;
		}

		@Override
		protected final boolean parseXMLData(XMLObjectReader reader,
				String responseId, boolean cancel) {
			// The finish progress is sent before the result, even when reader is null.
			notifyProgress(P_getContentsByCollection_finish);
			// The list is cleared first, so a failed or empty reply leaves it empty rather than
			// holding entries from an earlier reply.
			outer.contentList.clear();
			if (reader != null) {
				outer.response = new RespGetCollection();
	
				reader.readObject(outer.response);
				// Entries are kept only when messageCode equals "000000" and both nested levels
				// exist; any other code leaves the list empty.
				if ("000000".equals(outer.response.messageCode) 
						&& outer.response.contents != null && outer.response.contents.content != null) {
					if(outer.response.contents.content.length > 0) 
					{
						for(Content content: outer.response.contents.content)
						{
							// Null entries and entries with a null or empty contentId are skipped.
							// For example, three entries with one empty id give a list of two.
							if(content != null && !TextUtils.isEmpty(content.contentId))
							{
								outer.contentList.add(content);
							}
						}
					}
				}
			}
			// The result depends only on the kept count, so a success code with no usable entries
			// still reports R_getContentsByCollection_fail.
			if(outer.contentList.size() > 0) {
				outer.notifyResult(R_OK);
			} else {
				outer.notifyResult(R_getContentsByCollection_fail);
			}
			return false;
		}
		
	}

}
