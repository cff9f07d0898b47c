/*
 * Builds a horizontally scrolling tab strip whose tabs come either from a tab list stored as JSON
 * in encrypted shared preferences or from built-in titles, icons and schemas. The constructor
 * measures the screen. Then initialData fills defaultNavIntents, and also entryDatas when a stored
 * list parses. Next initialView inflates one item per intent plus one for the home tab, and
 * setSelectPosition highlights tab 0. A tap goes through TabClick to onTabClick, which recolours
 * the tabs, scrolls, and asks a hosting HomeActivity to show either its own content or that tab's
 * launch intent.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.home.datafactory.HomePageDataFactory;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;
import com.android.json.stream.JsonObjectWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.proto.UniformErrorResponse;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.cypher.CryptSharedPreferences;

public class TabBar extends HorizontalScrollView  {
	/**
	 * While false, handleConfig returns before validating or saving anything.
	 */
	private static boolean IsUsingOnLine =false;
	/**
	 * Screen width and 48dp tab height in pixels; these are static and overwritten by each TabBar
	 * constructed.
	 */
	public static int DisplayWidth = 0;
	public static int TabHeight = 0;
    private LinearLayout mLinearlayoutTabContainer;
    /**
     * Last tapped tab; assigned only in onTabClick and read by getNowPos.
     */
    private int mSelectPosition;
    /**
     * Built-in tabs used when no stored list loads; titles and both icon arrays line up by index,
     * and the three schemas serve tabs 1 to 3.
     */
    private static String[] defaultTitles = new String[] {"首页", "发现", "频道", "我的"};
    private static int[] defaultIcons = new int[] { R.drawable.tabhome_normal, R.drawable.tabdiscovery_normal, R.drawable.tabchannel_normal, R.drawable.tabmy_normal };
    private static int[] defaultIconsSelect = new int[] { R.drawable.tabhome_select, R.drawable.tabdiscovery_select, R.drawable.tabchannel_select, R.drawable.tabmy_select };
    private static String[] schemas = new String[] { "miguhui://discoveryindex?requestid=discovery_index_v1" ,"miguhui://channelindex?requestid=channelindex_v2","miguhui://myusercenter"};
	/**
	 * The launch intent for tab i sits at index i - 1, because tab 0 (home) has none.
	 */
	private Intent defaultNavIntents[];
	private TabClickListener mtabclicklistener;

	private IViewDrawableLoader mBitmapLoader;
	

	public TabBar(Context context) {
		this(context, null);
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
    	DisplayMetrics metric = context.getResources().getDisplayMetrics();
    	DisplayWidth = metric.widthPixels;
		TabHeight = Utils.dip2px(context, 48);
		mBitmapLoader = new ViewDrawableLoader(getContext());

		this.setBackgroundColor(Color.WHITE);
		mLinearlayoutTabContainer = new LinearLayout(context);
		mLinearlayoutTabContainer.setOrientation(LinearLayout.HORIZONTAL);
		
		// The container spans the width at a fixed TabHeight; tab items are added to it by
		// initialView.
		addView(mLinearlayoutTabContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, TabHeight));
		// Data must load first, because initialView sizes the strip from defaultNavIntents.
		initialData();
		initialView();
		
		
		setSelectPosition(0);
	}
	
	public void initialData() {
		if (!initWithConfig()) {
			initIntents();
		}
	}
	
	/**
	 * Rebuilds the tabs on the UI thread, so the context must be an Activity for the cast. Old
	 * items are removed first so that initialView does not append a second set.
	 */
	public void Refresh() {
		((Activity)getContext()).runOnUiThread(new Runnable(){ 
		     public void run(){
		    	 if (mLinearlayoutTabContainer != null) {
		    		 mLinearlayoutTabContainer.removeAllViews();
		    	 }
		    	initialData();
		 		initialView();
		 		setSelectPosition(0);
		    }
		});

	}
	
	public void initialView(){
		// Without intents no tab is built; this also happens when a stored list holds only the
		// home entry.
		if (defaultNavIntents == null || defaultNavIntents.length == 0) {
			return;
		}
		// the first tab is the home page, which has no intent of its own
		int nSize = defaultNavIntents.length + 1;
		for (int i = 0; i < nSize; i++) {
			ViewGroup tabItem = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.migu_tabbar_item, null);
			ViewGroup.LayoutParams lp = tabItem.getLayoutParams();
			if(lp!=null){
				// Each tab gets an equal share of the screen width; for example, 1080 px over 4
				// tabs gives 270 px each.
				lp.width = DisplayWidth / nSize;
			}else{
				lp = new ViewGroup.LayoutParams(DisplayWidth / nSize, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			mLinearlayoutTabContainer.addView(tabItem, lp);
	        TextView tvTitle = (TextView)tabItem.findViewById(R.id.nav_title);
	        ImageView ivIcon = (ImageView)tabItem.findViewById(R.id.nav_icon);
	        // When initWithConfig returned true, entryDatas has one more item than
	        // defaultNavIntents, so index i matches the tab position.
	        if (entryDatas == null || entryDatas.length == 0) {
	        	tvTitle.setText(defaultTitles[i]);
	        	ivIcon.setImageResource(defaultIcons[i]);
	        } else {
	        	tvTitle.setText(entryDatas[i].entryname);
	        	// Fallback icon while the network image loads; positions past the built-in icons
	        	// reuse the last one, so tab 5 of 6 uses index 3.
	        	int index = (i >= defaultIcons.length) ? defaultIcons.length - 1 : i;
				Utils.displayNetworkImage(ivIcon, mBitmapLoader,
						defaultIcons[index], entryDatas[i].entryiconurl, "");
				
	        }
	        // Each listener keeps its own tab index.
	        tabItem.setOnClickListener(new TabClick(i));
		}
	}
	/**
	 * Colours the chosen tab pink and the rest grey. Built-in icons switch to their selected
	 * variant, while icons loaded from stored URLs are left unchanged. It does not update
	 * mSelectPosition.
	 */
	public void setSelectPosition(int nPos) {
		int nCount =mLinearlayoutTabContainer.getChildCount();
		for (int i = 0; i < nCount; i++) {
			View view = mLinearlayoutTabContainer.getChildAt(i);
			TextView tvTitle = (TextView)view.findViewById(R.id.nav_title);
			ImageView ivIcon = (ImageView)view.findViewById(R.id.nav_icon);
			if (nPos == i) {
				tvTitle.setTextColor(Color.parseColor("#fa4b8e"));
				if (entryDatas == null || entryDatas.length == 0) {
					ivIcon.setImageResource(defaultIconsSelect[i]);
				}
			} else {
				tvTitle.setTextColor(Color.parseColor("#999999"));
				if (entryDatas == null || entryDatas.length == 0) {
					ivIcon.setImageResource(defaultIcons[i]);
				}
			}
		}
	}
	
	/**
	 * Builds one intent per built-in schema with LaunchUtil, giving tabs 1 to 3 their targets.
	 */
	private void initIntents() {
		defaultNavIntents = new Intent[schemas.length];
		LaunchUtil launchUtil = new LaunchUtil(getContext());
		for (int i = 0 ; i < schemas.length; i++) {
			defaultNavIntents[i] = launchUtil.getLaunchIntent("", schemas[i], null, false);
		}
	}
	
	/**
	 * Saves a tab list as JSON in encrypted preferences. Nothing is written if any entry lacks an
	 * icon URL, name or URL; serialization errors are printed and dropped.
	 */
	public static void handleConfig(Context context, EntryData[] entryDatas) {
		if (!IsUsingOnLine) {
			return;
		}
		for (EntryData data : entryDatas) {
			if (TextUtils.isEmpty(data.entryiconurl) || TextUtils.isEmpty(data.entryname) || TextUtils.isEmpty(data.entryurl)) {
				return;
			}
		}
		TabBarConfig config = new TabBarConfig();
		config.entryDatas = entryDatas;
		
    	SharedPreferences preferences = CryptSharedPreferences.getSharedPreferences(context, "tabbar", Context.MODE_PRIVATE);
    	try {
        	preferences.edit().putString("tabbar", JsonObjectWriter.writeObjectAsString(config)).apply();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false, so that built-in tabs are used, when the stored string is empty, fails to
	 * parse or holds no entries. Entry 0 is the home tab, so its URL is skipped and entry i maps
	 * to intent i - 1; three entries give two intents.
	 */
	public boolean initWithConfig() {
    	SharedPreferences preferences = CryptSharedPreferences.getSharedPreferences(getContext(), "navbar", Context.MODE_PRIVATE);
    	String config = preferences.getString("tabbar", "");
    	if (TextUtils.isEmpty(config)) {
    		return false;
    	}
    	LaunchUtil launchUtil = new LaunchUtil(getContext());
    	TabBarConfig tabbarConfig = new TabBarConfig();
		try {
			JsonObjectReader reader = new JsonObjectReader(new ByteArrayInputStream(config.getBytes()));
			reader.readObject(tabbarConfig);
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    	// entryDatas is replaced even when the check below then returns false.
    	entryDatas = tabbarConfig.entryDatas;
    	if (entryDatas == null || entryDatas.length == 0) {
    		return false;
    	}
    	defaultNavIntents = new Intent[entryDatas.length - 1];
    	for (int i = 0; i < entryDatas.length; i++) {
    		if (i == 0) {
    			continue;
    		}
    		defaultNavIntents[i - 1] = launchUtil.getLaunchIntent("",
    				entryDatas[i].entryurl, null, false);
    	}
    	return true;
	}
	/**
	 * Tab entries read by initWithConfig; while this is null or empty, the built-in titles and
	 * icons are shown.
	 */
	EntryData entryDatas [];
    
	/**
	 * Serialized form of the tab list that is read and written as JSON.
	 */
	public static class TabBarConfig extends UniformErrorResponse {
		EntryData entryDatas[];
	}
	

	
	
    class TabClick implements android.view.View.OnClickListener
    {
        public void onClick(View v)
        {
        	onTabClick(nIndex);
        }

        private int nIndex;
        public TabClick(int  index)
        {
            nIndex = index;
        }
    }

	/**
	 * Scrolls only when the tab's left edge is off the left of the screen or inside its last
	 * fifth. With DisplayWidth 1080 the limit is 864, and tab 3 scrolls to x = 216 * 3 = 648.
	 */
	public void scrollToPosition(int nPos) {
		int location[] = new int[2];
		View view = mLinearlayoutTabContainer.getChildAt(nPos);
		view.getLocationOnScreen(location);
		if (location[0] < 0 || location[0] > DisplayWidth - DisplayWidth / 5
						) {
			int scrollX = DisplayWidth / 5 * nPos;
			smoothScrollTo(scrollX, 0);
		}
	}
	public int getNowPos() {
		return mSelectPosition;
	}
	
	
	/**
	 * Records and highlights the tab and scrolls to it. It then shows home content for tab 0 or
	 * launches intent nIndex - 1 for other tabs, and finally notifies the listener.
	 */
	public void onTabClick(int nIndex){
		mSelectPosition = nIndex;
		setSelectPosition(nIndex);
		scrollToPosition(nIndex);

		
		
		// The title is shown on every tap and hidden again only for the last built-in position,
		// index 3.
		HomePageDataFactory factory = null;
		if (getContext() instanceof HomeActivity) {
			factory = (HomePageDataFactory) ((HomeActivity) getContext()).getListDataFactory();
			if (factory != null) {
				factory.showTitle();
			}
		}
		if (nIndex != 0) {
			if (getContext() instanceof Activity) {
				Utils.animateActivity((Activity)getContext(), 0, 0);
			}
			if (getContext() instanceof HomeActivity) {
				((HomeActivity)getContext()).launchActivityInUI(defaultNavIntents[nIndex - 1]);
				if (nIndex == defaultTitles.length - 1 && factory != null) {
					factory.hideTitle();
				}
			}
		} else {
			if (getContext() instanceof HomeActivity) {
				((HomeActivity)getContext()).bringContentToFront();
			}
		}
		
		
		if (mtabclicklistener != null) {
			mtabclicklistener.OnTabClick(this, nIndex);
		}
	}
	
	
	public void setTabClickListener(TabClickListener listener) {
		mtabclicklistener = listener;
	}

    public interface TabClickListener {
		void OnTabClick(View v, int position);
	}

}
