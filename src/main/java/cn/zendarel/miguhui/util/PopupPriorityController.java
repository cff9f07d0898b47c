/*
 * Makes sure at most one app popup is shown per round. Callers queue a popup of an allowed type
 * and later report its loaded response. Once every queued entry is loaded and showing is enabled,
 * the highest-priority showable entry is passed to the callback registered for its type. After
 * that choice, the queue, all callbacks and the show flag are cleared, so callers must register
 * and queue again for the next round. The controller is a single shared instance that keeps the
 * first context it was given. As a token-sync listener, it also enables showing on login and
 * queues and answers the province VIP popup itself.
 */
package cn.zendarel.miguhui.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.proto.TokenInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class PopupPriorityController implements MiguApplication.ITokenSyncListener{
    /**
     * Implemented per popup type. canIgnore lets the owner skip its entry during selection, and
     * handlePopupCallBack receives a copy of the chosen entry.
     */
    public interface PopupCallBack {
        public void handlePopupCallBack(PopupData data);
        public boolean canIgnore(PopupData data);
    }
    
    /**
     * One queued popup request. isLoaded becomes true when a matching response arrives, and handle
     * marks the entry as shown so validateCanShow rejects it.
     */
    public class PopupData {
        public String popuptype;
        public boolean isLoaded;
        public PopupResponse response;
        public boolean handle;
        
		/**
		 * Shallow copy handed to the callback, so flag changes in the callback do not reach the
		 * queued entry; the response object is shared.
		 */
		public PopupData copyToPopupData() {
			PopupData data = new PopupData();
			data.popuptype = this.popuptype;
			data.isLoaded = this.isLoaded;
			data.response = this.response;
			data.handle = this.handle;
			return data;
		}
    }
    
    public static String PopupType_Upgrade = "upgrade";
    public static String PopupType_MarketWindow="maketwindow";
    public static String PopUpType_ProvinceVIPPop="provincevippop";
    
    /**
     * Smaller numbers win. If province VIP (1), market window (2) and upgrade (3) are all ready,
     * province VIP is chosen. Values below PRIORITY_BASE are skipped.
     */
    public static int PRIORITY_BASE = 0;
    public static int PRIORITY_PROVINCEVIPPOP = PRIORITY_BASE + 1;
    public static int PRIORITY_MARKETWINDOW = PRIORITY_BASE + 2;
    public static int PRIORITY_UPGRADE = PRIORITY_BASE + 3;
    
    /**
     * Created on the first getInstance call and reused after that; later context arguments are
     * ignored.
     */
    private static PopupPriorityController mInstance;
    
    /**
     * Types that may be queued and shown. Removing a type stops new entries of it, and queued ones
     * then fail validateCanShow.
     */
    private ArrayList<String> mAllowTypes;
    private HashMap<String, Integer> mPopPrioritys;
    private HashMap<String, PopupCallBack> mPopCallbacks;
    /**
     * Queue in posting order. Earlier entries win ties, because selection replaces only on a
     * strictly smaller priority.
     */
    private ArrayList<PopupData> mPops;
    /**
     * Popups are held until this is true and every entry is loaded; resetPop sets it back to
     * false.
     */
    private boolean willShow;
    private Context mContext;
    private Context mApplicationContext;
    
    private PopupPriorityController(Context context) {
        mAllowTypes = new ArrayList<String>();
        mPopPrioritys = new HashMap<String, Integer>();
        mPopCallbacks = new HashMap<String, PopupCallBack>();
        mPops = new ArrayList<PopupData>();
        mContext = context;
        
        registerAllowPopType(PopupType_Upgrade);
        registerAllowPopType(PopupType_MarketWindow);
        registerAllowPopType(PopUpType_ProvinceVIPPop);
        
        registerPopupPriority(PopupType_Upgrade, PRIORITY_UPGRADE);
        registerPopupPriority(PopupType_MarketWindow, PRIORITY_MARKETWINDOW);
        registerPopupPriority(PopUpType_ProvinceVIPPop, PRIORITY_PROVINCEVIPPOP);
        // Only an Activity context registers for token sync and stores the application context;
        // with any other context, onTokenSync does nothing.
        if (mContext != null && mContext instanceof Activity){
        	mApplicationContext = mContext.getApplicationContext();
            ((MiguApplication) ((Activity) mContext).getApplication()).addTokenSyncListener(this);;
        }
    }
    
    public static PopupPriorityController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PopupPriorityController(context);
        }
        return mInstance;
    }
    
    private void registerPopupPriority(String type, int priority) {
        mPopPrioritys.put(type, Integer.valueOf(priority));
    }
    
    public void registerAllowPopType(String type) {
        if (!mAllowTypes.contains(type)) {
            mAllowTypes.add(type);
        }
    }
    
    public void unregisterAllowPopType(String type) {
        mAllowTypes.remove(type);
    }
    
    public void registerPopupCallBack(String type, PopupCallBack callback) {
        if (mPopCallbacks != null) {
            mPopCallbacks.put(type, callback);
        }
    }
    
    public void unregisterPopupCallBack(String type) {
        if (mPopCallbacks != null) {
            mPopCallbacks.remove(type);
        }
    }
    
    /**
     * Empty or unallowed types are dropped without notice. Posting a type twice queues two
     * entries, and both must load before anything shows.
     */
    public void postBusinessPopup(String type) {
        PopupData data = createPopupData(type);
        synchronized (mPops) {
            if (data != null) {
                mPops.add(data);
            }
        }
    }
    
    public void setWillShow(boolean willShow) {
        this.willShow = willShow;
    }
    
    /**
     * Runs after every selection round as well as on outside calls, and it also drops every
     * registered callback.
     */
    public void resetPop() {
        if (mPops != null) {
            mPops.clear();
        }
        
        if (mPopCallbacks != null) {
            mPopCallbacks.clear();
        }
        
        willShow = false;
    }
    
    /**
     * Marks the first unloaded queued entry whose type matches, ignoring case, as loaded. A response for an
     * unqueued type changes nothing but still re-runs the show check.
     */
    public void notifyPopResonse(PopupResponse response) {
        if (response != null) {
            PopupData popupData = getPopupData(response.popuptype);
            if (popupData != null) {
                popupData.isLoaded = true;
                popupData.response = response;
            }
        }
        
        // Runs even for a null response, so a null call just re-checks the queue.
        handlePop();
    }
    
    public void notifyUpdateShow() {
        handlePop();
    }
    
    /**
     * Shows nothing while any entry is unloaded or willShow is false. For example, with upgrade
     * loaded but market window still waiting, nothing happens until the market response arrives.
     */
    private void handlePop() {
        if (mPops == null || mPops.size() == 0) {
            return;
        }
        boolean allLoaded = true;
        synchronized (mPops) {
            for (int i = 0; i < mPops.size(); i++) {
                PopupData popupData = mPops.get(i);
                if (popupData != null && !popupData.isLoaded) {
                    allLoaded = false;
                    break;
                }
            }
        }
        
        if (allLoaded && willShow) {
            handlePopupByPriority();
        }
        
    }
    
    /**
     * Picks one entry, passes its copy to the callback and marks it handled. It then resets the
     * whole controller, even when no entry qualified.
     */
    private void handlePopupByPriority() {
        if (mPops == null || mPops.size() == 0) {
            return;
        }
        
        PopupData selectedPopupData = getHighestPriorityPopupData();
        if (selectedPopupData != null) {
            handlePopupCallBack(selectedPopupData.copyToPopupData());
            selectedPopupData.handle = true;
        }
        
        onAfterPopupShow();
    }
    
    private boolean validateCanShow(PopupData data) {
        // Showable means an allowed type, a response present and not yet handled.
        return data != null && mAllowTypes.contains(data.popuptype)
                && data.response != null
                && !data.handle;
    }
    
    /**
     * @return 优先级最高的popup数据
     */
    private PopupData getHighestPriorityPopupData() {
        if (mPops == null || mPops.size() == 0 || mPopPrioritys == null) {
            return null;
        }
        
        PopupData selectedPopupData = null;
        PopupCallBack callback = null;
        boolean shouldIgnore;
        int newPri;
        
        for (int i = 0; i < mPops.size(); i++) {
            PopupData data = mPops.get(i);
            shouldIgnore = false;
            
            // The type's callback can rule out its entry through canIgnore before validity is
            // checked.
            if (data != null && (callback = mPopCallbacks.get(data.popuptype)) != null) {
                shouldIgnore = callback.canIgnore(data);
            }
            
            if (!validateCanShow(data) || shouldIgnore) {
                continue;
            }
            
            // Each allowed type that gets posted needs a registered priority, because the value is
            // unboxed here.
            newPri = mPopPrioritys.get(data.popuptype);
            if (newPri < PRIORITY_BASE) {
                continue;
            }
            
            if (selectedPopupData == null) {
                // 存储当前优先级最高的pop data
                selectedPopupData = data;
            } else {
                // A lower number replaces the current choice; an equal one keeps the earlier
                // entry.
                if (selectedPopupData != null
                        && data != null
                        && newPri < mPopPrioritys.get(selectedPopupData.popuptype)) {
                    selectedPopupData = data;
                }
            }
        }
        return selectedPopupData;
    }
    
    private void handlePopupCallBack(PopupData data) {
        if (mPopCallbacks == null || data == null) {
            return;
        }
        PopupCallBack callback = mPopCallbacks.get(data.popuptype);
        if (callback != null) {
            callback.handlePopupCallBack(data);
        }
    }
    
    private void onAfterPopupShow() {
        resetPop();
    }
    
    /**
     * Only unloaded entries match, so a second response for the same type fills the next queued
     * entry of that type, or none.
     */
    private PopupData getPopupData(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        
        PopupData data;
        for (int i = 0; i < mPops.size(); i++) {
            data = mPops.get(i);
            if (data != null && !data.isLoaded && type.equalsIgnoreCase(data.popuptype)) {
                return data;
            }
        }
        
        return null;
    }
    
    private PopupData createPopupData(String popuptype) {
        PopupData data = null;
        if (!TextUtils.isEmpty(popuptype)) {
            if (mAllowTypes != null && mAllowTypes.contains(popuptype)) {
                data = new PopupData();
                data.isLoaded = false;
                data.popuptype = popuptype;
            }
        }
        return data;
    }
    
    public class PopupResponse {
        public String popuptype;
        public Object object;
    }

	/**
	 * A login state of 1 enables showing and re-checks the queue. A logged-in token also queues
	 * the province VIP popup and answers it at once with a response carrying only its type, so
	 * that entry never waits for loading.
	 */
	@Override
	public void onTokenSync() {
		if (mApplicationContext != null){
			TokenInfo info = MiguApplication.getTokenInfo(mApplicationContext);
			if (info.mLoginState == 1){
				setWillShow(true);
				notifyUpdateShow();
			}
			if (info.isLogged()){
				postBusinessPopup(PopUpType_ProvinceVIPPop);
				PopupResponse response = new PopupResponse();
				response.popuptype = PopUpType_ProvinceVIPPop;
				setWillShow(true);
				notifyPopResonse(response);
				
			}
		}
	}
    
}
