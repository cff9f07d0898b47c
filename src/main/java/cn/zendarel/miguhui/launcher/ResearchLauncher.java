/*
 * Builds a questionnaire page address with device and user details in its query and opens it in
 * the web browser activity. The base comes from the app config when that is set, otherwise from
 * RESEARCH_URL. The query keeps the order in which the pairs are added. The resulting intent uses
 * a blank header maker and receives extparams last.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.js.MiguBrowserDecorator;
import cn.zendarel.miguhui.util.IntentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import elmero.uiframe.activity.WapBrowserActivity;

public class ResearchLauncher extends BrowserLauncher.AbsLauncher {
    
    private static final String ACCESS_CODE = "0000";
    private static final String QCHANNEL = "07";
    private static final String QTTYPE = "01";
    private static final String RESEARCH_URL = "plaza.example/gamecms/";

    public ResearchLauncher(Context c) {
        super(c);
    }

    @Override
    public Intent getLaunchIntent(String name, String url, Bundle extparams,
            boolean need_logged) {
    	// With a configured prefix P the page is P followed by questionnaireH5/researchPage; an
    	// empty or null config value falls back to RESEARCH_URL with the same suffix.
    	String researchUrl = TextUtils.isEmpty
                (MiguApplication.getConfig(mContext.getApplicationContext()).getNps_research())
                ? RESEARCH_URL+"questionnaireH5/researchPage"
                : MiguApplication.getConfig(mContext.getApplicationContext()).getNps_research()+"questionnaireH5/researchPage";		
    	List<BasicNameValuePair> nps = new ArrayList<BasicNameValuePair>();
        String appname = mContext.getString(R.string.app_name);
        // The msisdn of the current token info serves as the userid.
        String userid = MiguApplication.getTokenInfo(mContext).msisdn;
        String appversion = MiguApplication.getAppVersion();
        String apptype = Build.MODEL;
        String modelversion = Build.VERSION.RELEASE;
        nps.add(new BasicNameValuePair("appname",appname));
        nps.add(new BasicNameValuePair("userid",userid));
        nps.add(new BasicNameValuePair("qtype",QTTYPE));
        nps.add(new BasicNameValuePair("qchannel",QCHANNEL));
        nps.add(new BasicNameValuePair("accesscode", "YOUR_ACCESS_CODE"));
        nps.add(new BasicNameValuePair("appversion",appversion));
        nps.add(new BasicNameValuePair("apptype","安卓"));
        nps.add(new BasicNameValuePair("model",apptype));
        nps.add(new BasicNameValuePair("modelversion",   modelversion));
        nps.add(new BasicNameValuePair("isCall",String.valueOf(0)));
        // URLEncodedUtils.format joins the pairs as name=value separated by &, percent-encoding
        // each part as UTF-8, so the query starts appname=...&userid=... and ends with isCall=0.
        researchUrl = researchUrl+"?"+URLEncodedUtils.format(nps, "UTF-8");
        Collections.sort(nps, new Comparator<BasicNameValuePair>() {
			@Override
			public int compare(BasicNameValuePair lhs, BasicNameValuePair rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});
        Intent ret = WapBrowserActivity.getLaunchMeIntent(mContext,
        		researchUrl, MiguBrowserDecorator.class, extparams);
        // The header maker is named by a class name string rather than a class reference.
        IntentUtil.setHttpHeaderMaker(ret, "cn.zendarel.miguhui.app.BlankHeaderMaker");
        if(extparams != null){
            ret.putExtras(extparams);
        }
        return ret;
    }
}
