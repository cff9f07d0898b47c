/*
 * Builds an alphabetically grouped singer list from JSON and drives a side index bar with a
 * floating letter overlay. readItems sorts the singers by index string with "#" last, then walks
 * them in order, opening a new group whenever the index string changes and recording where each
 * group header sits in the flattened list. The index bar's listener uses those positions to jump
 * the list and shows the touched letter in an overlay window, which a delayed runnable hides
 * again. The listener reads lv, so onActivityCreate must run before any index change, and
 * onActivityDestroy detaches the overlay window.
 */
package cn.zendarel.music.datafactory;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.SingeNameSort;
import cn.zendarel.miguhui.widget.ListIndexView;
import cn.zendarel.music.datamodule.GetMusicSingerListInfo;
import cn.zendarel.music.datamodule.MusicSingerInfo;
import cn.zendarel.music.itemdata.MusicSingerExpandItemData;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import elmero.imageloader.RoundDrawableListener;
import elmero.uiframe.activity.ExpandableListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonExpandableListDataFactory;
import elmero.uiframe.item.AbstractExpandableListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.widget.IPhoneStyleListView;

public class MusicCategorySingerListDataFactory extends AbstractJsonExpandableListDataFactory{

	/**
	 * Maps each index string to its group header's position in the flattened list; rebuilt from
	 * scratch on every readItems call.
	 */
	private HashMap<String, Integer> mSingerInfoIndexList;
	private Handler mHandler;
	private List<String> mIndexStringList;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	/**
	 * mShowing tracks overlay visibility, while mReady becomes true only once the overlay window
	 * has been added.
	 */
	private boolean mShowing;
	private boolean mReady;
	ListIndexView listIndexView;
	
	ViewDrawableLoader vdl = null;
	
    /**
     * One shared runnable instance, so removeCallbacks can cancel a pending hide before a new one
     * is scheduled.
     */
    private RemoveWindow mRemoveWindow = new RemoveWindow();
    
    public MusicCategorySingerListDataFactory(Activity callerActivity) {
        super(callerActivity);
        initData(callerActivity);
    }

    public MusicCategorySingerListDataFactory(Activity callerActivity,
            Collection<? extends AbstractExpandableListItemData> collection) {
        super(callerActivity, collection);
        initData(callerActivity);
    }
    
    public void initData(Activity context) {
    	listIndexView = (ListIndexView) mCallerActivity.findViewById(R.id.listindexview);
	
    	vdl = new ViewDrawableLoader(context,  new RoundDrawableListener(76, 76));
	    mHandler = new Handler(context.getMainLooper());
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Inflated with no parent because it is attached as a window of its own below, not into
		// the activity layout.
		mDialogText = (TextView) inflate.inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		
		// Adding the view is deferred to the main looper, and mReady is set in the same runnable,
		// so showToast does nothing until the overlay is attached.
		mHandler.post(new Runnable() {
			public void run() {
				mReady = true;
    			// The overlay is neither focusable nor touchable, so touches pass through to the
    			// list underneath.
    			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
    	    			WindowManager.LayoutParams.WRAP_CONTENT,
    	    			WindowManager.LayoutParams.WRAP_CONTENT,
    	    			WindowManager.LayoutParams.TYPE_APPLICATION,
    	    			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    	    					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
    	    			PixelFormat.TRANSLUCENT);

    			mWindowManager.addView(mDialogText, lp);
			}
		});
	}
    
    
    
    IPhoneStyleListView lv;
    public void onActivityCreate(Bundle savedInstanceState)
    { 
    	super.onActivityCreate(savedInstanceState);  
    	if(mCallerActivity instanceof ExpandableListBrowserActivity) {
    		lv = (IPhoneStyleListView)((ExpandableListBrowserActivity)mCallerActivity).getExpandableListView();
    		lv.setVerticalScrollBarEnabled(false);
    		lv.setFooterDividersEnabled(false);
    	}
    }

    /**
     * Strips ASCII spaces and non-breaking spaces before indexing, so "A B" becomes "AB"; null or
     * empty input gives "".
     */
    private String replaceBlank(String str)
    {
    	if(str==null || str.length()<=0){
    		return "";
    	}
    	String dest = str.replace(" ", "");
    	dest = dest.replace("\u00a0", "");
    	return dest;
    }
    
    @Override
    public PageInfo getPageInfo() {
        return null;
    }

    @Override
    public List<AbstractExpandableListItemData> readItems(
            JsonObjectReader reader) throws Exception, IOException {
		GetMusicSingerListInfo singerInfos = new GetMusicSingerListInfo();
		reader.readObject(singerInfos);
		
		List newList = new ArrayList<AbstractExpandableListItemData>();	
		int groupCount = 0;
		List<MusicSingerInfo> singerinfos = singerInfos.items;
		// Collections.sort is stable, so singers sharing an index string keep their order from the
		// response.
		Collections.sort(singerinfos,new MyComparator());
		
		mSingerInfoIndexList = new HashMap<String, Integer>();
		mIndexStringList = new ArrayList<String>();
		
		if(singerinfos != null && singerinfos.size() > 0){
		    MusicSingerInfo singerinfo = singerinfos.get(0);
			// The first sorted singer always opens the first group, whose header is at position 0.
			String title = SingeNameSort.getIndexStr(replaceBlank(singerinfo.singername),mCallerActivity);
			MusicSingerExpandItemData groupitem = new MusicSingerExpandItemData(mCallerActivity,title);
			newList.add(groupitem);
			groupitem.addMusicSinger(singerinfo,vdl,0);
			mSingerInfoIndexList.put(title, 0);
			mIndexStringList.add(title);
			groupCount = 1;
			for( int i=1; i<singerinfos.size(); i++ ){
			    singerinfo = singerinfos.get(i);				
				String strTemp = SingeNameSort.getIndexStr(replaceBlank(singerinfo.singername), mCallerActivity);								
				// Example: for singers A1, A2 and B1, B1 is at i=2 with groupCount=1, so the B
				// header is stored at 3, after the A header, A1 and A2.
				if(!title.equals(strTemp)){
					groupitem = new MusicSingerExpandItemData(mCallerActivity,strTemp);
					newList.add(groupitem);
					// position of the group header in the flattened list: previous singers plus previous groups
					mSingerInfoIndexList.put(strTemp, i+groupCount);
					mIndexStringList.add(strTemp);
					groupCount ++;
					title = strTemp;		
				} 
				// Every singer, including one that just opened a group, is added to the current
				// group.
				groupitem.addMusicSinger(singerinfo,vdl,0);
			}
			// Bar letters follow group order and are only updated when at least one singer was
			// read.
			listIndexView.setMstrs(mIndexStringList);
		}
		
		listIndexView.setOcl(new ListIndexView.OnIndexChangeListener() {
			@Override
			public void OnIndexChange(String index) {
				// Ignores index changes while the list has no rows; a letter with no group returns
				// null from the map and leaves the position unchanged.
				if(!lv.getAdapter().isEmpty()){
				showToast(index);
				Integer poi = mSingerInfoIndexList.get(index);
				if(poi!=null){
					// Offset 0 places the group header at the very top of the list.
					lv.setSelectionFromTop(poi, 0);			
				}
			    }
			}
		});
		return newList;
    }
    
    class MyComparator implements Comparator<MusicSingerInfo>
    {
        /**
         * Orders by index string with String.compareTo, except that "#" always sorts after every
         * other index and two "#" entries compare equal.
         */
        public int compare(MusicSingerInfo object1, MusicSingerInfo object2) 
        {
        	String strIndex1 = SingeNameSort.getIndexStr(replaceBlank(object1.singername),mCallerActivity);
        	String strIndex2 = SingeNameSort.getIndexStr(replaceBlank(object2.singername),mCallerActivity);
            // "#" entries go to the end
            if(strIndex2.equals("#")) {
                return strIndex1.equals("#") ? 0 : -1; 
            }
        	if(strIndex1.equals("#")) {
            	return 1; 
            }
        	return (strIndex1.compareTo(strIndex2));
        }
    }
    
	@Override
	public List<AbstractExpandableListItemData> readItems() {
		return null;
	}
 	
	/**
	 * Each call cancels the pending hide and schedules a new one 1000 ms ahead, so the overlay
	 * stays up while letters keep changing.
	 */
	private void showToast(String str)
	{		
		if (mReady) {
			if (!mShowing) {
				mShowing = true;
				mDialogText.setVisibility(View.VISIBLE);
			}
			
			mDialogText.setText(str);
			mHandler.removeCallbacks(mRemoveWindow);
			mHandler.postDelayed(mRemoveWindow, 1000);
		}
	}
	
	/**
	 * Only hides the overlay; the window stays attached until onActivityDestroy removes it.
	 */
	private void removeWindow() 
	{
		if (mShowing) {
			mShowing = false;
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}
	
	private final class RemoveWindow implements Runnable
	{
		public void run() {
			removeWindow();
		}
	}
	
	@Override
	public void onActivityDestroy() 
	{
		mWindowManager.removeView(mDialogText);
	}
	
}
