package cn.zendarel.miguhui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.search.datafactory.AppSearchHomeFactory;
import cn.zendarel.miguhui.share.MiguShareUtil;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.LaunchUtil;

public class TitleBarUtile implements View.OnClickListener{
	public static final int STATE = 0;
	public static final int STATE1 = 1;
	
	private String mFilterUrl;

	Context mContext;
	public TitleBarUtile(Context context){
		mContext = context;
	}
	
	public void setTitleView(int state){
		ITitleBar mITitleBar = ((ListBrowserActivity)mContext).getTitleBar();
		if (mITitleBar != null) {
			View titleBar = mITitleBar.getTitleBar();
			if (titleBar != null) {
				ImageButton searchIcon = (ImageButton) titleBar.findViewById(R.id.searchicon);
				searchIcon.setVisibility(state == STATE1 ? View.VISIBLE : View.GONE);
				searchIcon.setOnClickListener(this);
				
				ImageButton leftiIcon = (ImageButton) titleBar.findViewById(R.id.backicon);
				leftiIcon.setBackgroundResource(R.drawable.uif_selector_back_icon_backgroud);
			}
		}
	}
	
	private ShareInfo mShareInfo;
    public void judgeTitleBarShareState() {
        if (mContext != null && mContext instanceof TitleBarActivity) {
        	Intent intent = ((TitleBarActivity) mContext).getIntent();
            ShareInfo shareInfo = IntentUtil.getMiguShareInfo(intent.getExtras(), false);
            if (null == shareInfo) {
            	shareInfo = IntentUtil.getMiguShareInfo(intent.getExtras(), true);
            }
            if (shareInfo != null) {
                mShareInfo = shareInfo;
        		ITitleBar mITitleBar = ((TitleBarActivity)mContext).getTitleBar();
        		if (mITitleBar != null) {
        			View titleBar = mITitleBar.getTitleShareBar();
        			if (titleBar != null) {
        				titleBar.setVisibility(View.VISIBLE);
        				titleBar.setOnClickListener(this);
        			}
        		}
        	}
        }
    }
	
	public void setFilterUrl(final String filterurl) {
		mFilterUrl = filterurl;
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				ITitleBar mITitleBar = ((ListBrowserActivity) mContext).getTitleBar();
				if (mITitleBar != null) {
					View titleBar = mITitleBar.getTitleBar();
					if (titleBar != null) {
						ImageButton ibFilter = (ImageButton) titleBar.findViewById(R.id.filterbutton);
						if (ibFilter != null) {
							if (!TextUtils.isEmpty(filterurl)) {
								ibFilter.setVisibility(View.VISIBLE);
							} else {
								ibFilter.setVisibility(View.GONE);
							}
							ibFilter.setOnClickListener(TitleBarUtile.this);
						}
					}
				}
			}
		});
	}
	
	public void setTitleLineVisible(int state) {
		ITitleBar mITitleBar = ((ListBrowserActivity)mContext).getTitleBar();
		if (mITitleBar != null) {
			View titleBar = mITitleBar.getTitleBar();
			if (titleBar != null) {
				TextView textView = (TextView) titleBar.findViewById(R.id.title_line_bottom);
				textView.setVisibility(state == STATE1 ? View.VISIBLE : View.GONE);
			}
		}
	}

	public void setBottonPadding() {
		if (mContext instanceof ListBrowserActivity) {
			int bottomPadding = (int) mContext.getResources().getDimension(R.dimen.dp_10);
			final ListView listView = ((ListBrowserActivity) mContext).getListView();
			listView.setPadding(0, 0, 0, 0);
			listView.setBackgroundColor(mContext.getResources().getColor(R.color.migu_bg_new));
			listView.setClipToPadding(false);
		}
	}
	
    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.searchicon:
			
			Intent intent = AppSearchHomeFactory.getLaunchMeIntent(mContext);
			mContext.startActivity(intent);
			
			break;
		case R.id.shareicon:
			MiguShareUtil.shareContentWithClient(mContext, mShareInfo);
			break;
		case R.id.filterbutton:
			if (!TextUtils.isEmpty(mFilterUrl)) {
				LaunchUtil launch = new LaunchUtil(mContext);
				Bundle data = new Bundle();
				UniComponentInfo info = new UniComponentInfo(-1);
				IntentUtil.setUniComponentInfo(data, info);
				launch.launchBrowser("", mFilterUrl, data, false);
			}
			break;
		}
	}
}
