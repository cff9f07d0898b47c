/*
 * Base for launchers that get an Intent from the subclass and start it from the held Context. A
 * static helper reads the tabid query parameter of a Uri into an int array.
 */
package elmero.uiframe.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import elmero.proguard.IProguard;
import elmero.util.Utils;

public abstract class AbsLauncher implements IProguard.ProtectClassAndConstruct {

    protected Context mContext;
    
    public AbsLauncher(Context context) {
        mContext = context;
    }
    
	/**
	 * 启动自己
	 * 
     * @param action
     * @param uri
     * @param extra
	 * @param returnResult 
     */
    public void launchMe(final String action,final String uri, Bundle extra, boolean returnResult){
    	// The extra bundle is not handed to getLaunchIntent; it is merged into the returned Intent
    	// afterwards. A null Intent ends the launch without starting anything.
    	Intent intent = getLaunchIntent(action,uri,null, returnResult);
        if(intent == null)
        {
            return;
        }
        // NEW_TASK lets startActivity work when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(extra != null)
        {
            intent.putExtras(extra);
        }
        mContext.startActivity(intent);
    }

    public abstract Intent getLaunchIntent(String action, String uri, Bundle extra, boolean returnResult);
    
    /**
     * 从Uri中获取默认的tab信息，tabid以,分隔
     * @param cmdUri
     * @return
     */
	public static int[] getDefaultTabs(Uri cmdUri) {
		String tabs = Utils.getQueryParameter(cmdUri, "tabid");
		
		if(!TextUtils.isEmpty(tabs)){
			String[] strTabs = tabs.split(",");
			List<Integer> tabsList = new ArrayList<Integer>();
			for (String str : strTabs) {
				// isDigitsOnly accepts an empty piece, so for "1,,3" valueOf gets "" and the catch
				// drops it, as it does for values too large for int. The result is {1,3}.
				if(str != null && TextUtils.isDigitsOnly(str)){
					try{
						tabsList.add(Integer.valueOf(str));
					}catch(Exception e){
					}
				}
			}
			
			if(tabsList.size() > 0){
				int[] tabs_order = new int[tabsList.size()];
				for(int idx=0;idx<tabs_order.length;idx++){
					tabs_order[idx] = tabsList.get(idx);
				}
				return tabs_order;
			}
		}
        
		return null;
	}
}
