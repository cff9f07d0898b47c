/*
 * Fetches the splash-screen configuration from the server and hands the parsed entries to a
 * listener. querySplashInfo builds a new loader whose query URL carries requestid=splash_v1, then
 * starts a DataLoader request with the app's default HTTP headers and the inner SplashParser. The
 * parser reads the response into a Splashs object, saves a positive splash time and reports the
 * result through onLoadSuccesss. When the response root is null or parsing throws, the same URL is
 * requested again, up to three extra times with a five-second pause before each.
 */
package cn.zendarel.miguhui.push;

import android.content.Context;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.splash.itemdata.SplashItem;
import cn.zendarel.miguhui.util.UriBuilder;

import com.android.json.stream.JsonObjectReader;

import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;

public class SplashInfoLoader {
    private static final String TAG = "SpashInfoLoader";
    
    private SplashInfoListener mListener;
    private Context mContext;
    private String mQueryUrl;
    /**
     * Number of retries this instance has made: it starts at 0 and retry() stops at 3, so one
     * query makes at most four requests.
     */
    private int mRetryCount;
    private SplashParser mParser;
    
    public interface SplashInfoListener {
        void onLoadBegin(String url);
        
        void onLoadSuccesss(String url, List<SplashInfo> items, boolean isFromcache);
        
        void onLoadFail(String url, String errorMessage);
    }
    
    private SplashInfoLoader(Context context, SplashInfoListener listener) {
        mListener = listener;
        mContext = context;
        // The URL is built once here, so every retry sends exactly the same request.
        mQueryUrl = UriBuilder.buildPPSUri(mContext,
                new BasicNameValuePair[]{new BasicNameValuePair("requestid", "splash_v1")}).toString();
        mParser = new SplashParser(mContext);
    }
    
    public static void querySplashInfo(Context context, SplashInfoListener listener) {
        new SplashInfoLoader(context, listener).queryInfo();
    }
    
    private void queryInfo() {
        DataLoader loader = DataLoader.getDefault(mContext);
        IHttpHeaderMaker httpHeaderMaker = MiguApplication.getDefaultHttpHeaderMaker(mContext);
        loader.loadUrl(mQueryUrl, (String) null, httpHeaderMaker, mParser);
    }
    
    /**
     * Thread.sleep blocks whichever thread calls parseJsonData for five seconds. After the third
     * retry, a further failure is dropped and the listener gets no callback.
     */
    private void retry() {
        if (mRetryCount < 3) {
            mRetryCount++;
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            queryInfo();
        }
    }
    
    private final class SplashParser extends JsonBaseParser {

        public SplashParser(Context context) {
            super(context);
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader headerRoot, String url, boolean isFromCache) throws UniformErrorException {
            try {
                if (headerRoot != null) {
                    Splashs result = new Splashs();
                    headerRoot.readObject(result);
                    
                    // A splashtime of 0 or less leaves the stored value unchanged. This includes a
                    // response that omits the field.
                    if (result.splashtime > 0) {
                        SplashItem.saveSplashTime(mContext, result.splashtime);
                    }
                    
                    if (null != mListener) {
                        // An entry list is passed only when retcode is 1 and the array is
                        // non-empty. Every other parsed response still calls onLoadSuccesss, with
                        // null items, so listeners must read null as "nothing to show".
                        if (result.retcode == 1 && result.splashs != null && result.splashs.length > 0) {
                            // Arrays.asList returns a fixed-size list backed by the parsed array.
                            List<SplashInfo> itemDataList = Arrays.asList(result.splashs);
                            mListener.onLoadSuccesss(mQueryUrl, itemDataList, isFromCache);
                        } else {
                            mListener.onLoadSuccesss(mQueryUrl, null, isFromCache);
                        }
                    }
                } else{
                    retry();
                }
            } catch (Exception e) {
                // This also catches exceptions thrown by the listener callbacks, since they run
                // inside the try, so a failing callback causes a new request.
                retry();
            }
            return false;
        }
    }
}
