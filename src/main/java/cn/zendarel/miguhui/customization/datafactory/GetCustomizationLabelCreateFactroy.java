/*
 * Builds a label list screen from a JSON response and wires up the host activity's controls.
 * Either constructor styles the host's list view, disables and greys the upload label, makes the
 * close button finish the activity and prepares a rounded-corner image loader. readItems parses
 * the response into a LabelData and wraps all of its labels in one CustomizationLabelsItem, which
 * is also handed the upload label view. On resume the screen title is set, and on pause a timed
 * page event is reported.
 */
package cn.zendarel.miguhui.customization.datafactory;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.customization.datamodule.LabelData;
import cn.zendarel.miguhui.customization.itemdata.CustomizationLabelsItem;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.UIUtil;

public class GetCustomizationLabelCreateFactroy extends AbstractJsonListDataFactory
{
    protected String mBaseUrl = null;
    protected IViewDrawableLoader mBitmapLoader;
    private TextView mUploadLabel;
    protected AnimationHelper mAnimationHelper; 
    private String mTitle = null;
    IViewDrawableLoader viewDrawableLoader = null;
    private TextView mClose;
    private PageInfo mPageInfo;

    
    
    public GetCustomizationLabelCreateFactroy(Activity caller)
    {
        super(caller);
        // initData reads the inherited mCallerActivity instead of its argument, so it is called
        // only after the superclass constructor has finished.
        initData(caller);
    }
    
    public GetCustomizationLabelCreateFactroy(Activity caller, Collection items)
    {
    	super(caller, items);
    	 initData(caller);
    }
    
    private void initData(Activity caller)
    {
    	viewDrawableLoader = new ViewDrawableLoader(caller);
        if (mCallerActivity instanceof ListBrowserActivity) {
            ListView listView = ((ListBrowserActivity) mCallerActivity).getListView();
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setVerticalScrollBarEnabled(false);
            listView.setBackgroundColor(Color.WHITE);
        }
        // These lookups cast to ListBrowserActivity without the check above, so the host must be
        // one and must contain tv_next and bt_label_close.
        mUploadLabel=(TextView) ((ListBrowserActivity)mCallerActivity).findViewById(R.id.tv_next);
        // The upload label starts unclickable and grey, and the same view is passed to the
        // CustomizationLabelsItem built in readItems.
        mUploadLabel.setClickable(false);
        mUploadLabel.setTextColor(0xff999999);
        mClose=(TextView)((ListBrowserActivity)mCallerActivity).findViewById(R.id.bt_label_close);
        mClose.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		if (mCallerActivity!=null) {
        			mCallerActivity.finish();
				}
        	}	
        });
        initBitmapLoader();
    }
    
    /**
     * Appends without checks, so a null list throws NullPointerException and duplicates are kept.
     */
    public void addItem(List<AbstractListItemData> items,AbstractListItemData item){
    	items.add(item);
    	
    }
    
    @Override
    public void onActivityCreate(Bundle icicle)
    {
        super.onActivityCreate(icicle);
    }
    
    @Override
    public void onActivityPause()
    {
        super.onActivityPause();
        // Reports an event keyed by the referring module id, timed from the inherited
        // __act_resume_time to __act_pause_time, with fixed target and event codes.
        MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
        builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity))
                .setTarget(501).setEvent(4)
                .setStartTime(__act_resume_time).setEndTime(__act_pause_time);
        builder.build().report();
    }
    
    @Override
    public void onActivityResume()
    {
        super.onActivityResume();
        // The title changes only for a TitleBarActivity that has a title bar, and a null or empty
        // mTitle falls back to the fixed "专栏" text.
        if (mCallerActivity instanceof TitleBarActivity && null != ((TitleBarActivity) mCallerActivity).getTitleBar()) {
            if (null != mTitle && !mTitle.isEmpty()) {
                ((TitleBarActivity)mCallerActivity).setTitle(mTitle);
            }else{
            	((TitleBarActivity)mCallerActivity).setTitle("专栏");
            }
        }
        
        
    }


	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException, Exception {
		List<AbstractListItemData> mItems=new ArrayList<AbstractListItemData>();
        LabelData aLabelData = new LabelData();
        // A parse failure is swallowed here and handled as the no-labels case below.
        try {
			reader.readObject(aLabelData);
		} catch (Exception e) {
			aLabelData=null;
		}
        // Three parsed labels give a one-element list, while a parse failure, a missing array or a
        // zero-length array gives null rather than an empty list.
        if(null!=aLabelData&&null!=aLabelData.items&&aLabelData.items.length>=1){
            CustomizationLabelsItem aCustomizationLabelsItem=new CustomizationLabelsItem(mCallerActivity,aLabelData.items, mUploadLabel);
            mItems.add(aCustomizationLabelsItem);
        }
        else {
			mItems=null;
		}
        return mItems;
	}
	
    void initBitmapLoader() {
        
        // The radius is half of 80 scaled by density and truncated to int: density 1.5 gives 60,
        // and 2.75 gives 110.
        float density = UIUtil.getDisplayMetric(mCallerActivity).density;
        int radius = (int)(80 * density / 2);
        int cornor = (int) mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal);

        mBitmapLoader = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(radius, radius, cornor));
    }

	@Override
	public PageInfo getPageInfo() {
		 return mPageInfo;
	}

	@Override
	public ListDownToBottomHintItem createBottomHint() {
		 return null;
	}

}
