package elmero.cartoon.order;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import elmero.util.AspLog;

public class UrlManager {
    protected static String TAG = UrlManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused after that. The Context passed on later
     * calls is ignored.
     */
    protected static UrlManager mInstance = null;
    protected Context mContext;
    /**
     * Holds a host, optionally with a port, and never a scheme or a path. setMoPPSBaseUrl changes
     * it only when its stripped input is non-empty.
     */
    protected String moPPSBaseUrl = "203.0.113.10";

    protected UrlManager(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to
        // the Activity that first asked for it.
        mContext = context.getApplicationContext();
    }

    public static UrlManager getInstance(Context context) {
        // Locking on the shared static TAG makes the null check and the creation atomic, so
        // concurrent first callers all get the same instance.
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new UrlManager(context);
            }
            return mInstance;
        }
    }

    public void setMoPPSBaseUrl(String oppsBaseUrl){
        if(!TextUtils.isEmpty(oppsBaseUrl)){
            int beginIndex = oppsBaseUrl.indexOf("//");
            if(beginIndex >= 0){
                beginIndex += 2;//去除"//"2个字符
                oppsBaseUrl = oppsBaseUrl.substring(beginIndex);
            }

            int endIndex = oppsBaseUrl.indexOf("/");
            if(endIndex >= 0){
                oppsBaseUrl = oppsBaseUrl.substring(0, endIndex); //截至"/"
            }
        }

        // An input such as "/x" has no "//" and its "/" is at 0, so it is cut to "". The current
        // host is then kept.
        if(!TextUtils.isEmpty(oppsBaseUrl)){
            moPPSBaseUrl = oppsBaseUrl;
        }
    }

    public String getChapter(String contentCode){
        Uri.Builder builder = new Uri.Builder();
        // The builder has no scheme or authority, so it prints this path as given, followed by "?"
        // and the encoded query parameters.
        builder.encodedPath("http://" + moPPSBaseUrl + "/t.do");
        builder.appendQueryParameter("requestid", "comicGetChapter");
        // A null argument still produces the key, with an empty value, so the server always
        // receives the parameter.
        builder.appendQueryParameter("contentCode", notNullString(contentCode));
        return builder.toString();
    }


    public String orderAuth(String objectType,String contentCode){
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath("http://" + moPPSBaseUrl + "/t.do");
        builder.appendQueryParameter("requestid", "comicForwardInterface");
        builder.appendQueryParameter("prefix", "orderAuth.do");
        builder.appendQueryParameter("objectType", notNullString(objectType));
        builder.appendQueryParameter("contentCode", notNullString(contentCode));
        return builder.toString();
    }

    public String queryProductList(String comicCloudCode, String version){
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath("http://" + moPPSBaseUrl + "/t.do");
        builder.appendQueryParameter("requestid", "comicForwardInterface");
        builder.appendQueryParameter("prefix", "queryProductList.do");
        // version is sent as objectID and comicCloudCode as objectType.
        builder.appendQueryParameter("objectID", notNullString(version));
        builder.appendQueryParameter("objectType", notNullString(comicCloudCode));

        return builder.toString();
    }

    public String subscribeProduct(String productId,String contentCode){
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath("http://" + moPPSBaseUrl + "/t.do");
        builder.appendQueryParameter("requestid", "comicForwardInterface");
        builder.appendQueryParameter("prefix", "subscribeProduct.do");
        builder.appendQueryParameter("productID", notNullString(productId));
        builder.appendQueryParameter("contentCode", notNullString(contentCode));

        return builder.toString();
    }
    public static String notNullString(String str){
        return str == null ? "" : str;
    }

    public String getUrl(String feeType, String showType, String isDeduction, String flag, String contentCodes){
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath("http://" + moPPSBaseUrl + "/t.do");
        builder.appendQueryParameter("requestid", "comicForwardInterface");
        builder.appendQueryParameter("prefix", "getUrl.do");
        builder.appendQueryParameter("feeType", notNullString(feeType)); 
        builder.appendQueryParameter("showType", notNullString(showType));
        builder.appendQueryParameter("isDeduction", notNullString(isDeduction));
        builder.appendQueryParameter("flag", notNullString(flag));
        builder.appendQueryParameter("contentCodes", notNullString(contentCodes));

        return builder.toString();
    }

    /**
     * Returns "" for an empty URL, a URL with no query, or a parse failure. Otherwise it returns
     * each kept pair with a leading "&", ready to append to another URL.
     */
    public static String getQuery(String url){
        StringBuilder otherQuery = new StringBuilder();

        if(!TextUtils.isEmpty(url)) {
            try{
                String query = Uri.parse(url).getQuery();
                if(!TextUtils.isEmpty(query)) {
                    // The query comes from Uri.getQuery in decoded form. So
                    // "requestid=a&prefix=b&x=1" yields "&x=1".
                    String[] querys = query.split("&");
                    if(querys != null && querys.length > 0)
                        for(String q : querys) {
                            if(null != q) {
                                if(!q.startsWith("requestid=") && !q.startsWith("prefix=")) {
                                    otherQuery.append("&" + q);
                                }
                           }
                    }
                }
            }catch(Exception e) {
                // Pairs appended before the exception stay in the result.
                AspLog.d(TAG, e.getMessage());
            }
        }

        return otherQuery.toString();
    }

}
