/*
 * Shows a row of top tabs. The tab list is fetched from the "url" extra of the launching intent,
 * and each tab's page is a child activity run inside a TabHost. Loading starts after creation when
 * the network allows. The loader's success callback passes the list to updateTopBar, which moves
 * to the UI thread through mHandler if needed, rebuilds every tab, and then keeps, refreshes or
 * destroys existing child activities depending on how the new list differs from the previously
 * kept one. The isLoad and isBeginLoading flags stop a second load while one is running or after
 * one has finished. The tab-change listener keeps exactly one label highlighted.
 */
package cn.zendarel.miguhui.channel.datafactory;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.channel.datamodule.AppInfosData;
import cn.zendarel.miguhui.channel.datamodule.TopBarTabInfo;
import cn.zendarel.miguhui.channel.datamodule.TopBarTabInfos;
import cn.zendarel.miguhui.channel.datamodule.TopBarTabInfosEventListener;
import cn.zendarel.miguhui.channel.datamodule.TopBarTabInfosLoader;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.loader.dataloader.CachedUrlManager;
import elmero.uiframe.baseactivity.FrameActivity;
import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.baseactivity.TabFrameActivity;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.NetworkManager;

@SuppressWarnings("deprecation")
public class TopTabActivity extends TabFrameActivity {

    public static final String EXTRA_BOTTOM_TAB_TYPE = "EXTRA_BOTTOM_TAB_TYPE";

    private String mUrl;
    private TabWidget mScrollTabPagerWidget;
    private TopBarTabInfosLoader mTopBarTabInfosLoader;
    private View[] topTabTextView;
    private Context mContext;
    private TopBarParams mOldTopBarParams;

    /**
     * This is the message code mHandler switches on to run updateTopBar again on the UI thread.
     */
    private final int MSG_UPDATE_TOPBAR = 1;
    /**
     * isLoad becomes true only after a tab list has been shown. Together with isBeginLoading it
     * turns further onNetworkAvailable calls into no-ops.
     */
    private boolean isLoad = false;
    private boolean isBeginLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        setContentView(R.layout.act_toptab__layout);
        mContext = this;

		mUrl = intent.getStringExtra("url");
		ITitleBar titleBar = getTitleBar();
		if (titleBar != null) {
			titleBar.setTitleText("男生频道");
		}
        mScrollTabPagerWidget = (TabWidget) findViewById(android.R.id.tabs);
        final TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				int currentTab = tabHost.getCurrentTab();
				// The dummy tab at TabHost index 0 has no entry in topTabTextView, so the index is
				// shifted down by one. For example, TabHost index 3 highlights label 2.
				if (hasDummyTab()) {
					currentTab--;
				}
				// The array stays null until the first successful update builds the labels.
				if (topTabTextView != null ) {
					for (int i = 0; i < topTabTextView.length; i++) {
						if (i == currentTab) {
							topTabTextView[i].setBackgroundResource(R.drawable.read_channle_item_topbar_bg);
						} else {
							topTabTextView[i].setBackgroundResource(0);
						}
					}
				}
			}
		});
    }
        
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showLoadingIndicator();
        // On a non-CMCC network the load starts at once. On CMCC it starts only if
        // isNetworkAvailable reports a connection; otherwise it is left to a later
        // onNetworkAvailable call.
        if (!NetworkManager.isCMCCNetwork(this) || isNetworkAvailable()) {
			onNetworkAvailable(null);
		}
    }
    
    @Override
	protected void onNetworkAvailable(NetworkInfo info) {
		if (!isLoad && !isBeginLoading) {
			startLoad(mUrl);
		}
	}
    
    public void startLoad(String url) {
		hideErrorMsg();
		// The flag is set before loading so that repeated network callbacks do not start a second
		// load. It is cleared on failure or at the end of a successful update.
		isBeginLoading = true;
		showLoadingIndicator();
		// The loader is created once and reused by later calls.
		if (mTopBarTabInfosLoader == null) {
			mTopBarTabInfosLoader = new TopBarTabInfosLoader(this,mTopBarTabInfosEventListener);
		}
		// A null URL starts nothing and leaves isBeginLoading true. A URL without "://" shows
		// error code -200 instead of loading.
		if (url != null) {
			if (url.contains("://")) {
				mTopBarTabInfosLoader.startLoader(mUrl);
			} else {
				showErrorMsg("错误的URL地址:", -200,true);
			}
		}
	}
    
    private TopBarTabInfosEventListener mTopBarTabInfosEventListener = new TopBarTabInfosEventListener() {

		@Override
		public void onTopBarTabInfosLoadSuccess(TopBarTabInfos result,
				String moreInfoKey, AppInfosData defaultTabAppInfos,
				boolean isOffLineData) {
			// updateTopBar checks the calling thread itself, so this callback may arrive on any
			// thread.
			updateTopBar(new TopBarParams(result, moreInfoKey, defaultTabAppInfos, isOffLineData));
		}

		@Override
		public void onTopBarTabInfosLoadFail(int errorCode, String errorMsg,
				String helpInfo, boolean isOffLineData) {
			// Only the in-progress flag is cleared. Since isLoad is still false, the next
			// onNetworkAvailable call retries the load.
			isBeginLoading = false;
		}

		@Override
		public void onTopBarTabInfosLoadBegin(String url) {
		}
	};
    
    /**
     * Carries the loader result through a Message. The URL and offline flag passed to the
     * constructor are not kept.
     */
    static private class TopBarParams {
		TopBarTabInfos mTopBarTabInfos;
		AppInfosData mDefaultTabAppInfos;
		
		
		public TopBarParams(TopBarTabInfos result, String url, AppInfosData defaultTabAppInfos, boolean isOffLineData) {
			mTopBarTabInfos = result;
			mDefaultTabAppInfos = defaultTabAppInfos;
		}
	}
    
    /**
	 * 更新标签信息
	 */
    private void updateTopBar(TopBarParams params) {
    	// Off the UI thread, the same params are posted to mHandler and the method returns. The
    	// handler then calls this method again on the UI thread.
    	if (!isUIThread()) {
			mHandler.obtainMessage(MSG_UPDATE_TOPBAR,params).sendToTarget();
			return;
		}
    	
        final TopBarTabInfos topBarTabInfos = params.mTopBarTabInfos;
		final AppInfosData appInfosData = params.mDefaultTabAppInfos;
		final TopBarTabInfos oldTopBarTabInfos = mOldTopBarParams!=null ? mOldTopBarParams.mTopBarTabInfos : null;
        
        // A previous list is kept on one call and dropped on the next. The comparison below
        // therefore runs only when a previous set was kept.
        if (mOldTopBarParams == null) {
			mOldTopBarParams = params;
		} else {
			mOldTopBarParams = null;
		}
        try {
            hideLoadingIndicator();
            hideErrorMsg();
            
            // With no tabs, the existing tabs are not rebuilt and isLoad stays false. The finally
            // block still calls createEmptyTabIfNeed.
            if (topBarTabInfos == null || topBarTabInfos.Tabs == null || topBarTabInfos.Tabs.size() < 1) {
                createEmptyTabIfNeed();
                return;
            }
            
            /*----------------------保留之前tab----------------------*/
            final TabHost tabHost = mTabHost;
            // The current tag is read before clearAllTabs so the same tab can be selected again
            // afterwards. Being on the dummy tab at index 0 counts as no selection.
            String currentTag = tabHost.getCurrentTabTag();
            if (hasDummyTab() && tabHost.getCurrentTab() == 0) {
                currentTag = null;
            }
            LocalActivityManager activityManager = getLocalActivityManager();
            /*----------------------保留之前tab----------------------*/

            CachedUrlManager cachedUrlManager = CachedUrlManager.getDefault(getRootActivity());

            // The selected child activity is remembered so it can be refreshed in place rather
            // than destroyed.
            Activity currentActivity = (currentTag != null) ? activityManager
                    .getActivity(currentTag) : null;

            // 清除TabHost内的所有Tab
            tabHost.clearAllTabs();
            createEmptyTabIfNeed();
            //---------------------------------------清空tab------------

            //---------------------------------------对比更新tabhost内的activity---------------
            if (oldTopBarTabInfos != null && oldTopBarTabInfos.Tabs != null && oldTopBarTabInfos.Tabs.size() == topBarTabInfos.Tabs.size()) {
    			for (int i = 0; i < topBarTabInfos.Tabs.size(); i++) {
    				final TopBarTabInfo oldFolderData = oldTopBarTabInfos.Tabs.get(i);
    				final TopBarTabInfo newFolderData = topBarTabInfos.Tabs.get(i);
    				if (!oldFolderData.categoryname.equals(newFolderData.categoryname)) {
    					activityManager.removeAllActivities();
    					break;
    				} else {
    					if (!oldFolderData.targeturl.equals(newFolderData.targeturl)) {
    						final Activity oldActivity = activityManager.getActivity(newFolderData.categoryname);
    						if (oldActivity != null) {
								if (oldActivity != currentActivity 
										|| i == topBarTabInfos.defaultTab) {
		                            activityManager.destroyActivity(newFolderData.categoryname, true);
	    						} else {
	    							//更新Intent
	    							final Intent syntheticIntent = oldActivity.getIntent();
	    							IntentUtil.setContentUrl(syntheticIntent, newFolderData.targeturl);
	    							oldActivity.setIntent(syntheticIntent);
	    							
	                                if (oldActivity instanceof FrameActivity) {
	                                    ((FrameActivity)oldActivity).doRefreshBackground();
									}
	    						}
    						}
    					}
    				}
    			}
    		} else {
    			activityManager.removeAllActivities();
    		}
            
            //---------------------------------------更新tabhost内的activity---------------

            LayoutInflater inflater = getLayoutInflater();
            // Labels are indexed like the tabs without the dummy. Label 0 starts highlighted, and
            // the tab-change listener moves the highlight later.
            topTabTextView = new View[topBarTabInfos.Tabs.size()];
            for (int i = 0; i < topBarTabInfos.Tabs.size(); i++) {
    			TopBarTabInfo tabItemInfo = topBarTabInfos.Tabs.get(i);
    			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabItemInfo.categoryname);
    			TextView toptabText = null;
    			View inflate = inflater.inflate(R.layout.read_channle_topbar_tab, tabHost.getTabWidget(),false);
    			toptabText = (TextView) inflate.findViewById(R.id.toptab_text);
    			toptabText.setText(tabItemInfo.categoryname);
    			if (i == 0) {
    				toptabText.setBackgroundResource(R.drawable.read_channle_item_topbar_bg);
				}
    			topTabTextView[i] = toptabText;
    			tabSpec.setIndicator(inflate);
				// Expired cache entries for each tab URL are deleted before the tab's launch
				// intent is built.
				cachedUrlManager.delExpiredCache(tabItemInfo.targeturl);
				tabSpec.setContent(new LaunchUtil(this).getLaunchIntent("", tabItemInfo.targeturl, null, false));
    			tabHost.addTab(tabSpec);
    		}
            if (mScrollTabPagerWidget != null) {
            	// The tab widget's parent gets 10dp side padding, with clipping to padding turned
            	// off so children can draw into the padded area.
            	int padding = Utils.dip2px(mContext,10);
            	((ViewGroup)mScrollTabPagerWidget.getParent()).setPadding(padding,0,padding,0);
            	((ViewGroup)mScrollTabPagerWidget.getParent()).setClipToPadding(false);
			}
            
            /*----------------------更新之后恢复之前选定的tabhost的ID----------------------*/
            if (currentTag == null) {
                //获取选中的预加载tab
                final int[] selectedTabIds = IntentUtil.getSelectedTabIds(getIntent());
                // With no earlier selection, the first id from the intent's selected tab ids is
                // used; otherwise defaultTab is used if it is in range. Both are shifted one past
                // the dummy tab; for example, defaultTab 2 with a dummy selects TabHost index 3.
                int selectedTab = -1;
                if (selectedTabIds != null && selectedTabIds.length > 0) {
                    selectedTab = selectedTabIds[0];
                }
                //恢复选中tab
                if (selectedTab > -1) {
                    if (hasDummyTab()) {
                        //跳过占位tab
                        tabHost.setCurrentTab(selectedTab + 1);
                    } else {
                        tabHost.setCurrentTab(selectedTab);
                    }
                } else {
                    //设置默认选中tab
                    if (topBarTabInfos.defaultTab >= 0 && topBarTabInfos.defaultTab < topBarTabInfos.Tabs.size()) {
                        tabHost.setCurrentTab((hasDummyTab()) ? (topBarTabInfos.defaultTab + 1) : topBarTabInfos.defaultTab);
                    }
                }
            } else {
                tabHost.setCurrentTabByTag(currentTag);
            }
            /*----------------------更新之后设置之前选定的tabhost的ID----------------------*/
            isLoad = true;
            isBeginLoading = false;
        } finally {
            // This runs on every exit, including the early return for an empty list.
            createEmptyTabIfNeed();
        }
    }
	/**
	 * The handler is created during field initialisation, so it uses the looper of the thread that
	 * constructs the activity.
	 */
	private Handler mHandler = new MyHandler();

    final class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while the root activity is finishing go to the default handling
			// and are not applied.
			if (getRootActivity().isFinishing()) {
				super.handleMessage(msg);
			} else {
				switch (msg.what) {
				case MSG_UPDATE_TOPBAR:
					updateTopBar((TopBarParams)msg.obj);
					break;
				}
			} 
		}
	}
}
