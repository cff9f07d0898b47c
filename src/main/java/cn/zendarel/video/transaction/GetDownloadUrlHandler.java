/*
 * Fetches the ordering information for a video item from its orderurl and reports the outcome to
 * an OrderResultHandler. getDownloadUrl passes the request to the shared DataLoader with the
 * default application headers. The nested parser turns the JSON reply into an OrderResult bundle
 * for onOrderSuccess, or calls onOrderFail(null) when anything goes wrong. Nothing is returned
 * directly; the handler callback is the only way the result reaches the caller.
 */
package cn.zendarel.video.transaction;

import android.content.Context;
import android.os.Bundle;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.order.QueryOrderResult;
import cn.zendarel.miguhui.util.IntentUtil;

import com.android.json.stream.JsonObjectReader;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;

/**
 * 获取视频的下载地址(查询订购关系)
 *
 */
public class GetDownloadUrlHandler {

    private Context mContext;

    public GetDownloadUrlHandler(Context context) {
        mContext = context;
    }

    /**
     * 获取文件信息
     * 
     * @param content
     * @param queryHandler
     */
    public void getDownloadUrl(Item content, OrderResultHandler queryHandler) {
        DataLoader docLoader = DataLoader.getDefault(mContext);

        // The parser holds the handler, so results reach the caller only through its callbacks.
        QueryOrderRelationParser parser = new QueryOrderRelationParser(mContext, queryHandler);
        docLoader.loadUrl(content.orderurl, (String) null,
                MiguApplication.getDefaultHttpHeaderMaker(mContext), parser);

    }

    static class QueryOrderRelationParser extends JsonBaseParser {

        OrderResultHandler mHandler;

        public QueryOrderRelationParser(Context context, OrderResultHandler downloadHandler) {
            super(context);
            mHandler = downloadHandler;
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader reader, String errorMessage, boolean localData)
                throws UniformErrorException {
            if (reader != null) {
                QueryOrderResult result = new QueryOrderResult();
                try {
                    reader.readObject(result);
                    // A reply is valid only with retcode 1 and at least one entry in allresurls.
                    // Anything else throws, which sends it to the same catch as read errors and
                    // ends in onOrderFail(null).
                    if (result.retcode != 1 || result.allresurls == null
                            || result.allresurls.length <= 0) {
                        // 查询订购信息异常
                        throw new IllegalArgumentException("查询订购关系的数据有异常");
                    }
                    OrderResult orderResult = new OrderResult();
                    // The server's success code 1 is passed on as retcode 0 in the OrderResult
                    // carried by the extras bundle.
                    orderResult.retcode = 0;
                    orderResult.resurl = result.resurl;
                    orderResult.ratelevel = result.ratelevel;
                    orderResult.allresurls = result.allresurls;
                    if (mHandler != null) {
                        Bundle extras = new Bundle();
                        IntentUtil.setOrderResult(extras, orderResult, true);
                        mHandler.onOrderSuccess(extras);
                    }
                }

                catch (Exception e) {
                    // This catch also receives exceptions thrown by onOrderSuccess itself, which
                    // then lead to a second callback, onOrderFail.
                    if (mHandler != null) {
                        mHandler.onOrderFail(null);
                    }
                }
            } else {
                // A null reader is reported the same way as bad data, with no extras.
                if (mHandler != null) {
                    mHandler.onOrderFail(null);
                }
            }

            return false;
        }
    }
}
