/*
 * Loads recommendation and other-works data for callers through one shared instance. A caller
 * registers a callback, then calls getRecommends with a bean whose dataLoadUrl is fetched by
 * DataLoader. A new MyJsonParser bound to that callback reads the JSON and reports success or
 * failure only while the callback is still registered. Removing the last callback drops the shared
 * instance, so the next getInstance builds a fresh one.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;

import cn.zendarel.miguhui.app.MiguApplication;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;

public class RecommendAndOtherWorks {

    /**
     * Volatile, so the double-checked locking in getInstance makes a fully built instance visible
     * to other threads.
     */
    private static volatile RecommendAndOtherWorks mRecommendAndOtherWorks;

    private Context mContext;

    private MyJsonParser mMyJsonParser;
    private List<RecommendDataLoaderCallback> mDataLoaderCallbackList;
    public static final int RECOMMEND_CALLBACK = 0;
    public static final int OTHERWORK_CALLBACK = 1;
    public static final int OTHERWORK_CALLBACK_FAIL = 2;

    private RecommendAndOtherWorks() {
        mDataLoaderCallbackList = new ArrayList<RecommendAndOtherWorks.RecommendDataLoaderCallback>();
    }

    public static RecommendAndOtherWorks getInstance() {

        if (mRecommendAndOtherWorks == null) {
            synchronized (RecommendAndOtherWorks.class) {
                if (mRecommendAndOtherWorks == null) {
                    mRecommendAndOtherWorks = new RecommendAndOtherWorks();
                }
            }
        }
        return mRecommendAndOtherWorks;
    }

    /**
     * Null callbacks and callbacks already in the list are ignored, so each callback appears in
     * the list at most once.
     */
    public void registerDataLoaderCallback(RecommendDataLoaderCallback callBack) {
        if (callBack == null) {
            return;
        }

        if (!mDataLoaderCallbackList.contains(callBack)) {
            mDataLoaderCallbackList.add(callBack);
        }
    }

    /**
     * The callback passed here must already be registered, or the parser drops its result. Each
     * call replaces the stored context and parser, and the request is sent with the application's
     * default HTTP headers.
     */
    public void getRecommends(Context context, RecommendAndOtherWorksDataBean data,
            RecommendDataLoaderCallback callBack) {

        mContext = context;
        mMyJsonParser = null;
        mMyJsonParser = new MyJsonParser(mContext);
        mMyJsonParser.setData(callBack, data);
        DataLoader.getDefault(mContext).loadUrl(data.dataLoadUrl, (String) null,
                MiguApplication.getDefaultHttpHeaderMaker(mContext), mMyJsonParser);

    }

    public void unRegisterDataLoaderCallback(RecommendDataLoaderCallback callBack) {
        if (callBack != null && mDataLoaderCallbackList.contains(callBack)) {
            mDataLoaderCallbackList.remove(callBack);
        }

        // When the list becomes empty the static reference is cleared. A parser still tied to this
        // old instance checks the old, empty list, so it reports nothing.
        if (mDataLoaderCallbackList.size() == 0) {
            mRecommendAndOtherWorks = null;
        }

    }

    private class MyJsonParser extends JsonBaseParser {

        private RecommendDataLoaderCallback mDataLoaderCallback;

        public void setData(RecommendDataLoaderCallback callBack,
                RecommendAndOtherWorksDataBean data) {
            mDataLoaderCallback = callBack;
        }

        public MyJsonParser(Context context) {
            super(context);
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader json, String url, boolean fromCache)
                throws UniformErrorException {

            // Every outcome passes the registration check first. A null reader, data without
            // items, or any exception while reading leads to getDataFailCallback; only data with a
            // non-null items list reaches getDataSucCallback.
            if (json == null) {
                if (mDataLoaderCallbackList.contains(mDataLoaderCallback)) {
                    mDataLoaderCallback.getDataFailCallback();
                }
                return false;
            }
            RecommendsAndOtherWorksData mData = new RecommendsAndOtherWorksData();
            try {
                json.readObject(mData);

                if (mData.items != null) {

                    if (mDataLoaderCallbackList.contains(mDataLoaderCallback)) {
                        mDataLoaderCallback.getDataSucCallback(mData);
                    }
                }
                else {

                    if (mDataLoaderCallbackList.contains(mDataLoaderCallback)) {
                        mDataLoaderCallback.getDataFailCallback();
                    }

                }

            } catch (IOException e) {
                if (mDataLoaderCallbackList.contains(mDataLoaderCallback)) {
                    mDataLoaderCallback.getDataFailCallback();
                }
            } catch (Exception e) {
                if (mDataLoaderCallbackList.contains(mDataLoaderCallback)) {
                    mDataLoaderCallback.getDataFailCallback();
                }
            }
            return false;
        }
    }

    public interface RecommendDataLoaderCallback {

        public void getDataSucCallback(RecommendsAndOtherWorksData datas);

        public void getDataFailCallback();

    }

}
