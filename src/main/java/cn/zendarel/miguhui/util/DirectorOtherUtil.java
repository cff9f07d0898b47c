/*
 * Requests related recommendations and other works for a director's video and passes the result to
 * a callback. getDirectorOtherLike turns the DirectorParameter fields into query pairs, builds the
 * request URI and hands it to the default DataLoader along with a DirectorOtherDataParser. The
 * loader later calls the parser, which reads the JSON into RecommendsAndOtherWorksData and reports
 * success or failure to the caller's listener.
 */
package cn.zendarel.miguhui.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.widget.RecommendsAndOtherWorksData;
import cn.zendarel.video.datamodule.DirectorParameter;
import cn.zendarel.video.datamodule.IHandleDirectorResult;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;

/**
 * 导演视频相关推荐和其他作品
 */
public class DirectorOtherUtil {

	public static void getDirectorOtherLike(Context context, DirectorParameter directorParameter, IHandleDirectorResult handleResult) {

		// A null parameter returns without a request or any callback, so the listener is never
		// told.
		if (null == directorParameter) {
			return;
		}

		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		// requestid is always sent, even when empty; the other four pairs are added only when
		// non-empty, so setting only programid gives two pairs.
		parameters.add(new BasicNameValuePair("requestid", directorParameter.reuestid));
		if (!TextUtils.isEmpty(directorParameter.programid)) {
			parameters.add(new BasicNameValuePair("programid", directorParameter.programid));
		}
		if (!TextUtils.isEmpty(directorParameter.contentid)) {
			parameters.add(new BasicNameValuePair("contentid", directorParameter.contentid));
		}
		if (!TextUtils.isEmpty(directorParameter.providerid)) {
			parameters.add(new BasicNameValuePair("providerid", directorParameter.providerid));
		}
		if (!TextUtils.isEmpty(directorParameter.providername)) {
			parameters.add(new BasicNameValuePair("providername", directorParameter.providername));
		}
		Uri builtUri = UriBuilder.buildPPSUri(context, parameters);
		
		// The request has no body and uses the app's default headers; the reply reaches the
		// listener later through the parser, not through this method.
		DataLoader.getDefault(context).loadUrl(builtUri.toString(), (HttpEntity) null, MiguApplication.getDefaultHttpHeaderMaker(context),
				new DirectorOtherDataParser(context, directorParameter, handleResult));
	}
	
	private static class DirectorOtherDataParser extends JsonBaseParser {
		private Context mContext;
		private DirectorParameter mRequest;
		private IHandleDirectorResult mListener;
		
		public DirectorOtherDataParser(Context context, DirectorParameter request, IHandleDirectorResult listener) {
			super(context);
			mContext = context;
			mRequest = request;
			mListener = listener;
		}
		
		@Override
		protected boolean parseJsonData(JsonObjectReader object, String contentCharset, boolean isAttachedData)
				throws UniformErrorException {
			
			if (null == object) {
				if (null != mListener) {
					mListener.onGetFailure("request no json data return");
				}
			}
			
			try {
				RecommendsAndOtherWorksData other = new RecommendsAndOtherWorksData();
				// Fills the data object from the JSON stream; any exception here falls through to
				// the failure report below.
				object.readObject(other);
				// Success needs the items list to be present; a reply that parses but has no items
				// is reported as a failure and returns false.
				if (null != other && null != other.items) {
					if (null != mListener) {
						mListener.onGetSuccess(other);
					}
					return true;
				}
			} catch (Exception e) {
			}
			
			if (null != mListener) {
				mListener.onGetFailure("request no json data return");
			}
			return false;
		}
		
	}

}
