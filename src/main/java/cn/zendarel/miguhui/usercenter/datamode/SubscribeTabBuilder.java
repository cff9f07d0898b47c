/*
 * Keeps one static registry of subscription tabs, seeded with a live tab and a sale tab when the
 * class loads. It also builds and reads the subscribe-center launch URL, which carries the current
 * tab type in the currentsubscribetype query parameter. Registration uses IsEqual to skip equal
 * tabs, while removal matches by instance.
 */
package cn.zendarel.miguhui.usercenter.datamode;

import android.net.Uri;
import android.text.TextUtils;

import cn.zendarel.miguhui.util.UriBuilder;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class SubscribeTabBuilder
{
	
	private static final String currentSubscribeParameter = "currentsubscribetype";
	private static final String mysubscirbelaunchurl = "miguhui://mysubscribecenter";
	/**
	 * One list shared by every caller; getSubscribeTabs returns this same instance, so callers'
	 * changes alter the registry.
	 */
	private static ArrayList<SubscribeTab> mTabs = new ArrayList<SubscribeTab>();
	public static final String subscribetype_Live = "live";//直播
	public static final String subscribetype_Sale = "sale";//抢购		
	
	static{
		// Seeds through registerSubscribeTab before any other method can run, leaving the URL of
		// both built-in tabs null.
		SubscribeTab mTab = new SubscribeTab();
		mTab.subscribeType = subscribetype_Live;
		mTab.subscribeName = "直播预约";
		registerSubscribeTab(mTab);
		
		mTab = new SubscribeTab();
		mTab.subscribeType = subscribetype_Sale;
		mTab.subscribeName = "抢购预约";
		registerSubscribeTab(mTab);
	}
	
	/**
	 * Passes the launch scheme and a single currentsubscribetype pair to UriBuilder.buildUri;
	 * getCurrentSubscribeTab reads that parameter back.
	 */
	public static String buildCurrentSubscribeTab(String subscribeType){
		Uri parseUri = Uri.parse(mysubscirbelaunchurl);
		BasicNameValuePair param = null;
		param = new BasicNameValuePair(currentSubscribeParameter, subscribeType);
		return UriBuilder.buildUri(parseUri.toString(), new BasicNameValuePair[]{param}).toString();
	}
	
	/**
	 * Gives an empty string for a null or empty URL, and null when the URL has no
	 * currentsubscribetype parameter, as Uri.getQueryParameter does.
	 */
	public static String getCurrentSubscribeTab(String Url){
		String subscribeTab = "";
		if(!TextUtils.isEmpty(Url)){
			Uri parseUri = Uri.parse(Url);
			subscribeTab = parseUri.getQueryParameter(currentSubscribeParameter);
		}
		return subscribeTab;		
	}
	
	/**
	 * Adds the tab only when IsEqual matches no stored tab; a null tab is ignored.
	 */
	public static void registerSubscribeTab(SubscribeTab tab){
		//注意防止重复注册
		if(tab != null){
			boolean canRegisterNew = true;
			for(int i = 0; i < mTabs.size(); i++){
				if(tab.IsEqual(mTabs.get(i))){
					canRegisterNew = false;
					break;
				}
			}
			if(canRegisterNew){
				mTabs.add(tab);
			}
		}		
	}
	
	public static ArrayList<SubscribeTab> getSubscribeTabs(){
		return mTabs;
	}
	
	/**
	 * ArrayList.remove relies on equals, which SubscribeTab leaves as identity, so only the same
	 * instance is removed, not one that merely IsEqual matches.
	 */
	public static void unregisterSubscribeTab(SubscribeTab tab)
    {
		if (mTabs != null)
		{
			mTabs.remove(tab);
		}
    }
	
	public static void clearSubscribeTab(){
		if(mTabs != null){
			mTabs.clear();
		}
	}

}
