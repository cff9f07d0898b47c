/*
 * Fetches the home screen's hot search words through the search_home_keyword_v1 request, with no
 * login required, and passes them to a listener.
 */
package cn.zendarel.miguhui.common.business;

import android.content.Context;

import cn.zendarel.miguhui.common.business.result.HomeHotkeyWordResult;
import cn.zendarel.miguhui.common.business.result.Result;

public class HomeHotKeyWordHandler extends RequestHandler {
    public static final String REQUEST_ID = "search_home_keyword_v1";
    private HotKeywordListener listener;

    public interface HotKeywordListener {
        void onGet(String[] strArr);
    }

    /**
     * The listener is called only when one is set and the reply held a hot word array; otherwise
     * the result is dropped silently.
     */
    public void handleResult(Result result) {
        HomeHotkeyWordResult data = (HomeHotkeyWordResult) result;
        if (this.listener != null && data.hotwords != null) {
            this.listener.onGet(data.hotwords);
        }
    }

    public HomeHotKeyWordHandler(Context context, HotKeywordListener listener) {
        super(context, HomeHotkeyWordResult.class, REQUEST_ID);
        this.listener = listener;
    }

    public void getHotWord() {
        doRequest(false, null);
    }
}
