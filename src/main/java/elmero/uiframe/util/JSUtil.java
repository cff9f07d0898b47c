/*
 * Bridge object handed to a WebView so that page script can push an extra context menu into the
 * owning browser activity. The script-visible showExtraMenu passes three parallel arrays of icon
 * urls, titles and jump urls to createContextMenuItems, then hands the resulting array to the
 * activity's setContextMenuItems. Methods without @JavascriptInterface, such as copyText and the
 * no-argument showExtraMenu, are not exposed to page script on API 17 and later.
 */
package elmero.uiframe.util;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import elmero.proguard.IProguard;
import elmero.uiframe.baseactivity.AbstractBrowserActivity;
import elmero.uiframe.item.BaseMenuItemData;
import elmero.util.Utils;

public class JSUtil implements IProguard.ProtectConstructs, IProguard.ProtectMembers {
    private AbstractBrowserActivity mActivity;
    private WebView mWebView;

    public JSUtil(AbstractBrowserActivity activity, WebView webWiew) {
        mActivity = activity;
        mWebView = webWiew;
    }

    @JavascriptInterface
	@SuppressWarnings("unused")
    public void showExtraMenu(String[] iconUrls, String[] titles, String[] jumpUrls) {

        BaseMenuItemData[] items = createContextMenuItems(iconUrls, titles, jumpUrls);
        mActivity.setContextMenuItems(items);
    }
    
    public void showExtraMenu() {

    	BaseMenuItemData[] tt = new BaseMenuItemData[2];
    	mActivity.setContextMenuItems(tt);
    }
    
    public void copyText(String text){
    	Utils.copyClipData( mActivity , text);
    }

    /**
     * Returns null if any array is null or if the shortest one is empty. Otherwise the result's
     * length is the shortest input length, e.g. 3 icons, 3 titles and 2 jump urls give 2 slots, so
     * surplus entries in the longer arrays are dropped.
     */
    private BaseMenuItemData[] createContextMenuItems(String[] iconUrls, String[] titles, String[] jumpUrls) {
        if (iconUrls == null || titles == null || jumpUrls == null) {
            return null;
        }

        int numOfItems = Math.min(iconUrls.length, Math.min(titles.length, jumpUrls.length));
        BaseMenuItemData[] items = new BaseMenuItemData[numOfItems];
        if (numOfItems <= 0) {
            items = null;
        }

        
        return items;
    }
    
    /**
     * Drives showExtraMenu with three entries in each array, the third title being the activity's
     * task id, so the activity receives a three-slot array.
     */
    public void testSetContextMenus(){
     	final String[] iconUrls = new String[]{
     	        "url=http://images.example:80/rs/res2/21/2015/04/25/a946/166/43166946/logo120x1209965474225-png8.png",
     	        "url=http://images.example:80/rs/res2/21/2015/03/20/a178/426/42426178/logo2120x1206838163397-png8.png",
     	        "",
     	        
             };
             final String[] titles = new String[]{
        			"在浏览器打开",
        			"复制链接",
        			 String.valueOf( mActivity.getTaskId())
             };
             

             final String urls = "mm://launch?browser=sys&url=http%3a%2f%2fwww.baidu.com";
             final String copy = "mm://copyclipboard?content=复制的内容，这是测试用";

             final String[] jumpUrls = new String[]{
            		urls,
             		copy,
             		"",
             };


             showExtraMenu(iconUrls, titles, jumpUrls);

    }
}
