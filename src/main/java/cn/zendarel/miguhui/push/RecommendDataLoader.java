/*
 * Fetches the recommendation list from the server and hands it to a listener. Each
 * queryRecommendData call builds a fresh loader holding the request URL, a parser and a retry
 * counter. The default DataLoader fetches the URL and calls back the parser, which reads the JSON
 * into a Recommend and reports its array as a list. Missing or unparseable data triggers up to
 * three further requests 500 ms apart, after which the listener gets onLoadFail.
 */
package cn.zendarel.miguhui.push;

import android.content.Context;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.util.UriBuilder;

import com.android.json.stream.JsonObjectReader;

import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;

public class RecommendDataLoader {
    private final static String TAG = "RecommendDataLoader";
    private Context mContext;
    private int mRetryCount;
    private String mQueryUrl;
    private RecommendDataParser mParser;
    private RecommendDataListener mListener;

    public interface RecommendDataListener {
        void onLoadBegin(String url);

        void onLoadSuccesss(String url, List<RecommendData> data, boolean fromCache);

        void onLoadFail(String url, String errMsg);
    }

    private RecommendDataLoader(Context context, RecommendDataListener listener) {
        mListener = listener;
        mContext = context;
        // The query URL is fixed at construction with requestid push_v1, and the same string is
        // passed back in every listener callback.
        mQueryUrl = UriBuilder.buildPPSUri(mContext,
                new BasicNameValuePair[]{new BasicNameValuePair("requestid", "push_v1")}).toString();
        mParser = new RecommendDataParser(mContext);
    }

    public static void queryRecommendData(Context context, RecommendDataListener listener) {
        RecommendDataLoader loader = new RecommendDataLoader(context, listener);
        loader.queryData();
    }

    private void queryData() {
        DataLoader dl = DataLoader.getDefault(mContext);
        dl.loadUrl(mQueryUrl, (String) null, MiguApplication.getDefaultHttpHeaderMaker(mContext), mParser);
    }

    private final class RecommendDataParser extends JsonBaseParser {
        public RecommendDataParser(Context context) {
            super(context);
        }

        /**
         * An empty or null recommends array is reported as success with a null list. Any
         * exception, including one thrown by the listener's own onLoadSuccesss, is caught and
         * leads to a retry. Returns false in every path.
         */
        @Override
        protected boolean parseJsonData(JsonObjectReader jsonData, String url, boolean bCachedData)
                throws UniformErrorException {
            try {
                if (null != jsonData) {
                    Recommend recommend = new Recommend();
                    jsonData.readObject(recommend);
                    if (mListener != null && recommend.recommends != null && recommend.recommends.length > 0) {
                        final List<RecommendData> result = Arrays.asList(recommend.recommends);
                        mListener.onLoadSuccesss(mQueryUrl, result, bCachedData);
                    } else {
                        mListener.onLoadSuccesss(mQueryUrl, null, bCachedData);
                    }
                } else {
                    retry(); // 重试
                }
            } catch (Exception e) {
                retry(); // 重试
            }
            return false;
        }
    }

    /**
     * mRetryCount lives on this loader, so it counts across the repeated queryData calls: failures
     * one to three each sleep 500 ms on the calling thread and query again, and the fourth reports
     * failure with an empty message.
     */
    private void retry() {
        if (mRetryCount < 3) {
            mRetryCount++;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            queryData();
        } else if (mListener != null) {
            mListener.onLoadFail(mQueryUrl, "");
        }
    }

}
