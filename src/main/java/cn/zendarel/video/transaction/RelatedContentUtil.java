/*
 * Requests related content from the PPS service and hands the parsed RetatedContentInfo to a
 * listener. getRelatedContentLike turns a RelatedContentParameter into query parameters, builds
 * the PPS URI and starts a DataLoader request. Its parser calls onGetSuccess with the result, or
 * onGetFailure with a fixed message. The static method returns nothing, so the listener is the
 * only channel for results.
 */
package cn.zendarel.video.transaction;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.video.datamodule.IHandleRelatedContentResult;
import cn.zendarel.video.datamodule.RelatedContentParameter;
import cn.zendarel.video.datamodule.RetatedContentInfo;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;

public class RelatedContentUtil {
    



    public static void getRelatedContentLike(Context context,
            RelatedContentParameter parameter,
            IHandleRelatedContentResult getRelatedContentResult){
        // A null parameter ends the call silently: no request is made and the listener is not
        // told.
        if(parameter == null){
            return;
        }
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // requestid is always sent; the other fields are optional.
        params.add(new BasicNameValuePair("requestid",parameter.reuestid));
        
        
        
        if(!TextUtils.isEmpty(parameter.contentname)){
            params.add(new BasicNameValuePair("contentname",parameter.contentname));
        }
        // For the paging fields, zero means unset: currentPage 3 adds currentPage=3, while
        // currentPage 0 adds nothing.
        if(parameter.currentPage!=0){
            params.add(new BasicNameValuePair("currentPage",""+parameter.currentPage));
        }
        if(parameter.totalRows!=0){
            params.add(new BasicNameValuePair("totalRows",""+parameter.totalRows));
        }
        if(parameter.lineRows!=0){
            params.add(new BasicNameValuePair("lineRows",""+parameter.lineRows));
        }

        Uri uri = UriBuilder.buildPPSUri(context, params);
        DataLoader.getDefault(context).loadUrl(uri.toString(),(HttpEntity) null,MiguApplication.getDefaultHttpHeaderMaker(context),
                new RelatedContentDataParser(context,parameter,getRelatedContentResult));
    }
    
    /**
     * Reports every outcome through the listener and returns true only when a result with items
     * was delivered.
     */
    private static class RelatedContentDataParser extends JsonBaseParser {
        
        private RelatedContentParameter mRequest;
        private IHandleRelatedContentResult mListener;
        private Context mContext;
        
        public RelatedContentDataParser(Context context,
                RelatedContentParameter request,
                IHandleRelatedContentResult listener) {
            super(context);
            mContext = context;
            mRequest = request;
            mListener = listener;
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader reader, String errorMessage, boolean localData) throws UniformErrorException {
            if(reader == null){
                if(mListener!=null)
                    mListener.onGetFailure("request no json data return");
                return false;
            }
            try{
                RetatedContentInfo result = new RetatedContentInfo();
                reader.readObject(result);
                // A reply without an items array counts as a failure even though it parsed.
                if(result == null|| result.items ==null){
                    if(mListener!=null)
                        mListener.onGetFailure("request no json data return");
                    return false;
                }
                
                if(mListener!=null)
                    mListener.onGetSuccess(result);
                return true;
            }catch(Exception e){
                // Read errors, and any exception thrown by onGetSuccess, end here with the same
                // failure message.
                if(mListener!=null)
                    mListener.onGetFailure("request no json data return");
                return false;
            }
           
        }
        
    }
}
