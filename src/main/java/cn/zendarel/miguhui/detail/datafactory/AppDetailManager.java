/*
 * Builds request URLs for the app detail screen and fills in one comment row view. The static
 * helpers join a URL prefix with "/t.do?requestid=..." and query parameters, taking the request id
 * from the REQUESTID_ constants. lanuchProviderAppsUI also opens a list browser on the URL it
 * builds. updateCommentView binds one AppCommentData to a row layout, including a developer reply
 * and an editor reply taken from its subitems.
 */
package cn.zendarel.miguhui.detail.datafactory;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.detail.datamodule.AppCommentData;
import cn.zendarel.miguhui.home.datafactory.HomePageDataFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.util.AspLog;
import elmero.util.Utils;

public class AppDetailManager {
    public static final String TAG = "AppDetailManager";
    /**
     * Request ids sent as the requestid query parameter; REQUESTID_PROVIDERAPPS is the one
     * lanuchProviderAppsUI uses below.
     */
    public static final String REQUESTID_APPDETAIL = "app_info_forward";
    public static final String REQUESTID_REPORT = "add_report_cs";
    public static final String REQUESTID_COMMENT = "query_comment_cs";
    public static final String REQUESTID_POSTCOMMENT = "ad_comment_cs";
    public static final String REQUESTID_APPRECOMMEND = "appinfo_recommend_mm3.6";
    public static final String REQUESTID_APPRECOMMEND_DOWNLOAD = "appinfo_recommend_mm4.0";
    public static final String REQUESTID_APPCHARGEITEM = "app_price_mm3.6";
    public static final String REQUESTID_APPPERMISSION = "app_permission_mm3.6";
    public static final String REQUESTID_PROVIDERAPPS = "00004005";
    public static final String REQUESTID_MEDIA_BUSINESS = "mm_4_0_media_operations";
    
    public static final int Comments_requestCode = 10001;
    public static final String ACTION_SEND_COMMENTS = "action_send_comments";
   
    /**
     * Joins the parts by plain concatenation with no encoding, so the arguments must already be
     * URL-safe; e.g. prefix P, REQUESTID_COMMENT and content id 42 give
     * P/t.do?requestid=query_comment_cs&contentid=42.
     */
    public static String assembleUrl(String urlPrefix, String requestid, String contentid) {
        return urlPrefix + "/t.do?requestid=" + requestid + "&contentid=" + contentid;
    }
    /**
     * Produces business_url + /t.do?requestid=app_order&goodsid=<goodsid>&payMode=1, with payMode
     * fixed at 1.
     */
    public static String assembleOrderUrl(String business_url, String contentid, String goodsid) {
        return business_url + "/t.do?requestid=app_order&goodsid=" + goodsid + "&payMode=1";
    }
	public static void lanuchProviderAppsUI(Activity activity, String urlPrefix, String providerid) {
        // The provider id goes in a providerId parameter rather than contentid, which is why
        // assembleUrl is not used here.
        String url = urlPrefix +  "/t.do?requestid=" + REQUESTID_PROVIDERAPPS + "&providerId=" + providerid;
        AspLog.d(TAG, "lanuchProviderAppsUI: " +  url);
        // Opens the list screen on the built URL, naming HomePageDataFactory as its data factory
        // class.
        ListBrowserActivity.launchMe(activity, null, url, HomePageDataFactory.class.getName(), null);
    }
    /**
     * Fills the user name, phone model, date and text, then shows the reply area only when
     * subitems is non-null and non-empty.
     */
    public static void updateCommentView(final View view, AppCommentData comment) {
        TextView userName = (TextView)view.findViewById(R.id.user_name);
        userName.setText(comment.commenter);
        TextView phoneModel = (TextView)view.findViewById(R.id.phone_model);
        // An empty model is replaced with the unknown-model text and written back into comment.ua,
        // so later reads of this object see the fallback too.
        if(Utils.isEmpty(comment.ua)){
        	comment.ua="未知机型";
        }
        phoneModel.setText(comment.ua);
        TextView commentdate = (TextView) view.findViewById(R.id.comment_date);
        // comment.time is taken as epoch milliseconds and printed as year.month.day in the default
        // time zone; the same formatter is reused for the reply dates.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        String ctime = format.format(new Date(comment.time));
        commentdate.setText(ctime);
        TextView commnetText = (TextView)view.findViewById(R.id.comment_text);
        commnetText.setText(comment.description);
        View reply_layoutView =  view.findViewById(R.id.reply_layout);
        AspLog.i(TAG, "updateCommentView="+comment.toString());
        if(comment.subitems != null && comment.subitems.length>0){
        	reply_layoutView.setVisibility(View.VISIBLE);
        	boolean showDeveloper=false;
        	// With exactly one reply, the divider is hidden and showDeveloper is set, so the panel
        	// of the other reply type is hidden below; with two or more replies, both panels keep
        	// their current visibility.
        	if(comment.subitems.length==1){
        		//隐藏分割线
        		view.findViewById(R.id.separate_line).setVisibility(View.GONE);
        		showDeveloper=true;
        	}
        	for(AppCommentData item:comment.subitems){
        		// Type 1 fills the developer reply and type 2 the editor reply; any other type is
        		// skipped, and a later item of the same type overwrites an earlier one.
        		switch(item.type){
        		case 1://开发者回复
        			TextView apreply = (TextView)view.findViewById(R.id.apreply);
        			TextView apreplyDate = (TextView)view.findViewById(R.id.developerreply_date);
        			apreply.setText(item.description);
        			// A time of zero or less leaves the date view's current text in place rather
        			// than clearing it.
        			if (item.time > 0) {
        				apreplyDate.setText(format.format(new Date(item.time)));
        			}
        			// Example: subitems holds a single type 1 reply, so the editor panel is hidden
        			// and only the developer reply shows.
        			if(showDeveloper){
        				view.findViewById(R.id.editorreply_layout).setVisibility(View.GONE);
        			}
        			break;
        		case 2:
        			//小编回复
        			TextView editorreply = (TextView)view.findViewById(R.id.editorreply);
        			TextView editorreplyDate = (TextView)view.findViewById(R.id.editorreply_date);
        			editorreply.setText(item.description);
        			if (item.time > 0) {
        				editorreplyDate.setText(format.format(new Date(item.time)));
        			}
        			if(showDeveloper){
        				view.findViewById(R.id.apreply_layout).setVisibility(View.GONE);
        			}
        			break;
        		}
        	}
        }else{
        	reply_layoutView.setVisibility(View.GONE);
        }
    }
}
