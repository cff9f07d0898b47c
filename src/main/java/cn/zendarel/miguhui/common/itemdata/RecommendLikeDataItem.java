/*
 * Shows a "guess you like" card of recommended items that loads its own data. The constructor
 * starts the recommendation request with the result callback. On success the callback stores the
 * info and asks the hosting ListBrowserActivity to refresh this item on the UI thread; on failure
 * it removes the item from the list. getView builds a vertical container of top spacer, title bar,
 * data area and bottom spacer. updateView later removes null items, turns the rest into a CardData
 * and fills the data area with grid rows whose column count follows the first item's type.
 */
package cn.zendarel.miguhui.common.itemdata;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.customization.datamodule.CustomizationInfo;
import cn.zendarel.miguhui.customization.datamodule.CustomizationItem;
import cn.zendarel.miguhui.customization.datamodule.CustomizationRecommendParameter;
import cn.zendarel.miguhui.customization.datamodule.IHandleCustomizationRecommendResult;
import cn.zendarel.miguhui.customization.util.CustomizatonUtil;
import cn.zendarel.miguhui.home.itemdata.FourColumnGameItem;
import cn.zendarel.miguhui.home.itemdata.ThreeColumnItem;
import cn.zendarel.miguhui.home.itemdata.TwoColumnHorizontalItem;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;

public class RecommendLikeDataItem extends AbstractListItemData implements View.OnClickListener {
	/**
	 * Card type for game rows of four columns; the other card types built here are 1 for three
	 * columns and 3 for two columns.
	 */
	private static int CardType_Game=100;
	private Activity mActivity;
	private CustomizationRecommendParameter mRequest;
	private CustomizationInfo mInfo;
	private boolean isViewLoaded;// 当前数据是否已经被加载到视图
	private IViewDrawableLoader mLoader;
	private LinearLayout linearlayoutBase, linearlayoutData;
	private View viewLine, viewEnd;
	private ViewGroup titleContainer;

	public RecommendLikeDataItem(Activity activity, CustomizationRecommendParameter request, IViewDrawableLoader loader) {
		mActivity = activity;
		mRequest = request;
		mLoader = loader;
		// result is an instance field, initialized before this constructor body runs, so the
		// callback passed here is never null.
		CustomizatonUtil.getRecommendsLike(mActivity, mRequest, result);
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// Without a request no row view is built and null is returned.
		if (mRequest == null) {
			return null;
		}

		linearlayoutBase = new LinearLayout(mActivity);
		linearlayoutBase.setOrientation(LinearLayout.VERTICAL);
		// Height 1 keeps the row almost invisible until updateView has valid data and switches it
		// to WRAP_CONTENT.
		linearlayoutBase.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		// base line
		viewLine = new View(mActivity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 10));
		viewLine.setLayoutParams(params);
		viewLine.setBackgroundColor(mActivity.getResources().getColor(R.color.migu_bg_new));
		linearlayoutBase.addView(viewLine);

		// title and more button
		titleContainer = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.migu_detail_item_title, null, false);
		linearlayoutBase.addView(titleContainer);

		// data container
		linearlayoutData = new LinearLayout(mActivity);
		linearlayoutData.setOrientation(LinearLayout.VERTICAL);
		linearlayoutData.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		linearlayoutBase.addView(linearlayoutData);

		// bottom line
		viewEnd = new View(mActivity);
		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 10));
		viewEnd.setLayoutParams(params);
		viewEnd.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
		linearlayoutBase.addView(viewEnd);
		// Reset so that the freshly built, empty container is filled by the updateView call that
		// follows.
		isViewLoaded = false;
		updateView(linearlayoutBase, position, parent);
		return linearlayoutBase;

	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		// Rows are filled only once per view built by getView. Height and rows are applied to the fields from the
		// last getView, not to the view passed in.
		if (mInfo == null || isViewLoaded){
			return;
		}
		ImageView iconView = (ImageView) view.findViewById(R.id.icon1);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		TextView moreView = (TextView) view.findViewById(R.id.more);
		if(moreView != null){
			moreView.setVisibility(View.GONE);
		}
		if(iconView != null){
			iconView.setVisibility(View.GONE);
		}
		if(titleView != null){
			titleView.setText("猜你喜欢");
		}
		// validateData also compacts mInfo.items by dropping null entries, so it has to run before
		// TranDataToCard.
		if(validateData()){
			CardData data = TranDataToCard();
			// 重新设置高度
			linearlayoutBase.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			if (data == null) {
				return;
			}
			linearlayoutData.removeAllViews();
			// Two columns per row, at most two rows. Example: five items give len 2, so rows start
			// at items 0 and 2 and item 4 is not shown.
			if (data.type == 3) {
				int len = data.items.length / 2;
				for (int i = 0; i < len; i++) {
					if (i > 2-1) {
						return;
					}
					TwoColumnHorizontalItem item = new TwoColumnHorizontalItem(mActivity, data, mLoader, null, (i * 2),
							null);
					item.setUniComponentInfo(this.getUniComponentInfo());
					View twoColumnView = item.getView(position, null);
					linearlayoutData.addView(twoColumnView);
				}
			}
			// Three columns per row, and only the first row is drawn. Example: seven items give
			// len 2, but only the row starting at item 0 is added.
			if (data.type == 1) {
				int len = data.items.length / 3;
				for(int i=0; i<len; i++){
					if(i > 1-1){
						return;
					}
					ThreeColumnItem item = new ThreeColumnItem(mActivity, data, mLoader, null, (i * 3), false, null);
					item.setUniComponentInfo(this.getUniComponentInfo());
					View threeColumnView = item.getView(position, null);
					linearlayoutData.addView(threeColumnView);
				}
			}
			// Four columns per row, and only the first row is drawn.
			if (data.type == CardType_Game) {
				int len = data.items.length / 4;
				for (int i=0; i < len; i++){
					if (i > 1-1){
						return;
					}
					FourColumnGameItem item = new FourColumnGameItem(mActivity, data, mLoader, null, (i * 4), false, null);
					item.setUniComponentInfo(this.getUniComponentInfo());
					View fourColumnView = item.getView(position, null);
					linearlayoutData.addView(fourColumnView);
					
				}
				
			}
			
			isViewLoaded = true;
		}
	}
	
	/**
	 * Converts the non-null items to Item and takes the card type from the first non-null item.
	 * createCardType never returns 0, so type stops changing once it is set.
	 */
	private CardData TranDataToCard() {
		if (mInfo == null || mInfo.items == null) {
			return null;
		}
		CardData data = new CardData();
		ArrayList<Item> dataList = new ArrayList<Item>();
		for (int i = 0; i < mInfo.items.length; i++) {
			CustomizationItem item = mInfo.items[i];
			if (item == null) {
				continue;
			}
			dataList.add(item.tranferToItem());
			if (data.type == 0) {
				data.type = createCardType(item);
			}
		}

		data.items = dataList.toArray(new Item[dataList.size()]);
		return data;
	}

	/**
	 * Maps item type to card type: 2 gives the game grid, 6 gives two columns, and 5, 7, 8 and 12
	 * give three columns. Any other type, or a null item, yields -1, which no branch of updateView
	 * draws.
	 */
	private int createCardType(CustomizationItem item) {
		int type = -1;
		if (item == null) {
			return type;
		}

		switch (item.type) {
		case 2:
			type =CardType_Game;
			break;
		case 5:
			type = 1;
			break;
		case 6:
			type = 3;
			break;
		case 7:
			type = 1;
			break;
		case 8:
			type = 1;
			break;
		case 12:
			type = 1;
			break;
		default:
			break;
		}

		return type;
	}

	/**
	 * 去除不能展示的数据
	 * 
	 */
	private boolean validateData() {
		// Accepts the data only if the first non-null item's type has enough entries in total.
		// Types 6 and 2 need at least 4 items; types 5, 7, 8 and 12 need at least 3. Example:
		// three type-5 items pass, while three type-6 items fail.
		boolean flag = false;
		if (mInfo == null || mInfo.items == null) {
			return flag;
		}

		ArrayList<CustomizationItem> dataList = new ArrayList<CustomizationItem>();
		int firstFilterType = -1;
		for (int i = 0; i < mInfo.items.length; i++) {
			CustomizationItem itemInfo = mInfo.items[i];
			if (itemInfo == null) {
				continue;
			}
			dataList.add(itemInfo);
			if (firstFilterType == -1) {
				firstFilterType = itemInfo.type;
			}
		}
		
		// mInfo.items is overwritten with the compacted array, so TranDataToCard and later calls
		// see no null entries.
		mInfo.items = dataList.toArray(new CustomizationItem[dataList.size()]);;
		
		if (mInfo.items == null){
			return flag;
		}
		
		if ((firstFilterType == 6 || firstFilterType == 2)
				&& mInfo.items.length >= 4) {
			flag = true;
		} else if ((firstFilterType == 5
				|| firstFilterType == 12
				|| firstFilterType == 8
				|| firstFilterType == 7)
				&& mInfo.items.length >= 3) {
			flag = true;
		}
		
		return flag;
	}

	@Override
	public void onClick(View v) {

	}

	private IHandleCustomizationRecommendResult result = new IHandleCustomizationRecommendResult() {

		@Override
		public void onGetSuccess(final CustomizationInfo info) {
			// The info is stored before any UI work. A host that is not a ListBrowserActivity
			// keeps the data, but nothing asks the list to redraw.
			mInfo = info;
			// 在UI线程当中
			if (mActivity != null && mActivity instanceof ListBrowserActivity) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((ListBrowserActivity) mActivity).notifyDataChanged(RecommendLikeDataItem.this);
					}
				});
			}
		}

		@Override
		public void onGetFailure(String responseJson) {
			// 失败隐藏
			if (mActivity != null && mActivity instanceof ListBrowserActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((ListBrowserActivity) mActivity).removeListItem(RecommendLikeDataItem.this);
					}
				});
			}
		}
	};
}
