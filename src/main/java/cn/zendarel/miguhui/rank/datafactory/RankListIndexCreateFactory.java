/*
 * Builds the ranking index list: one row per ranking from each JSON page, followed by a single row
 * holding all recommended rankings when any are present. Each time the activity pauses, it reports
 * how long the page was shown.
 */
package cn.zendarel.miguhui.rank.datafactory;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.rank.datamodule.NewRankData;
import cn.zendarel.miguhui.rank.datamodule.NewRankItem;
import cn.zendarel.miguhui.rank.itemdata.NewRankListOrderItemData;
import cn.zendarel.miguhui.rank.itemdata.RankListIndexItemData;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;

public class RankListIndexCreateFactory extends AbstractJsonListDataFactory {
	private PageInfo  mPageInfo;
	IViewDrawableLoader vdl = null;
	private NewRankData mNewRankData;
	
	public RankListIndexCreateFactory(Activity activityContext){
		super(activityContext);
		initData(activityContext);
	}
	
	public RankListIndexCreateFactory(Activity activityContext,Collection items) {
		super(activityContext, items);
		initData(activityContext);

	}
	
	private void initData(Activity activityContext){
		vdl = new ViewDrawableLoader(activityContext);
		// List view tweaks apply only when the host is a ListBrowserActivity; otherwise only the
		// image loader is created.
		if (mCallerActivity instanceof ListBrowserActivity) {
			ListView listView = ((ListBrowserActivity) mCallerActivity)
					.getListView();
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			listView.setVerticalScrollBarEnabled(false);
		}
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
		// 上报行为统计
		MiguEvent.Builder event = new MiguEvent.Builder(mCallerActivity);
		// The referring module id serves as both page id and target. The reported window runs from
		// the last resume time to this pause time.
		event.setPageId(IntentUtil.getReferModuleId(mCallerActivity))
				.setTarget(IntentUtil.getReferModuleId(mCallerActivity))
				.setEvent(4).setStartTime(__act_resume_time)
				.setEndTime(__act_pause_time);

		MiguEvent miguEvent = event.build();
		miguEvent.report();
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader jreader)
			throws UniformErrorException, IOException, Exception {

		List<AbstractListItemData> mItemDatas = new ArrayList<AbstractListItemData>();
		// A null reader yields an empty list and leaves mPageInfo and mNewRankData unchanged.
		if (jreader != null) {
			mNewRankData = new NewRankData();
			jreader.readObject(mNewRankData);
			mPageInfo = mNewRankData.pageInfo;
			
			if(mNewRankData.items != null){
				for(NewRankItem newRankItem : mNewRankData.items){
					mItemDatas.add(new RankListIndexItemData(mCallerActivity, vdl, newRankItem));
				}
			}
			
			if(mNewRankData.recommenditems != null && mNewRankData.recommenditems.length > 0){
				// All recommended rankings share one row, placed after every ranking row of the
				// page.
				mItemDatas.add(new NewRankListOrderItemData(mCallerActivity, vdl, mNewRankData.recommenditems));
			}
			
		}
	
		return mItemDatas ;
	}
	
	@Override
	public PageInfo getPageInfo() {
		return mPageInfo;
	}
	
	@Override
	public boolean canReplaceCache() {
		// Returns true unconditionally to the framework's cache-replacement check.
		return true;
	}

	
}
