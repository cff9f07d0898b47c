/*
 * Screen logic for deleting songs from one of the user's song menus, shown inside
 * ListBrowserActivity with a multi-select delete bar. getLaunchIntent packs the rows, title and
 * song menu into the intent, and onActivityCreate reads the menu back and sets up the delete bar.
 * The delete button sends the selected entries in mSaveItems to SongListUtils. Rows disappear only
 * when addMusicToSongListResport gets a success report for the same menu; then they are removed
 * from the adapter, the selection is cleared, and the screen closes if no rows remain.
 */
package cn.zendarel.music.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.SongListUtils;
import cn.zendarel.music.datamodule.SongListDataResportInfo;
import cn.zendarel.music.datamodule.SongMenuData;
import cn.zendarel.music.inter.SongListResportInterFace;
import cn.zendarel.music.itemdata.MusicPlayListDetailListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemCreator;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.NoTitleBar;
import elmero.util.CompareUtil;

public class MyMusicPlayListManageDataFactory extends MusicPlayListDetailDowloadFactory implements
		View.OnClickListener, SongListResportInterFace {

	/**
	 * Song menu being edited. It is read from the launch extras, replaced in onClick by the one
	 * SongListUtils holds, and its contentid filters incoming reports.
	 */
	SongMenuData mSongMenuData;
	String contentId = "";

	public static class MyListItemCreator extends AbstractListItemCreator {
		
		public MyListItemCreator(Activity context) {
			super(context);
		}

		/**
		 * Returns a new empty list on every call.
		 */
		@Override
		public Collection createListItems() {
			return new ArrayList();
		}
	}

	/**
	 * Builds an intent that opens ListBrowserActivity with this factory and MyListItemCreator
	 * named by class name, no title bar, and the multi-select download layout.
	 */
	public static Intent getLaunchIntent(Context context, SongMenuData songMenuData, ArrayList<Item> listItems, String titleName) {
		Intent intent = ListBrowserActivity.getLaunchMeIntentExt(context, null, null, 
				MyMusicPlayListManageDataFactory.class.getName(),
				MyMusicPlayListManageDataFactory.MyListItemCreator.class.getName());
		
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("listItems", listItems);
        bundle.putString("titleName",  titleName);
        // Stored under the same key that onActivityCreate reads back, so the two keys must stay
        // the same.
        bundle.putParcelable("", songMenuData);
        
        intent.putExtras(bundle);
		IntentUtil.setTitleBarClass(intent, NoTitleBar.class);
		IntentUtil.setLayoutID(intent, R.layout.download_multisedeploy_layout);
		return intent;
	}

	public MyMusicPlayListManageDataFactory(Activity activity, Collection list) {
		super(activity, list);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// Sets the inherited delete bar's label and count format and shows the delete text. This
		// runs after super.onActivityCreate so that the parent's views and bundle come first.
		bottomDelTv = "删除";
		resId = R.string.musicplaylist_del_count_num;
		textview_del.setVisibility(View.VISIBLE);
		mSongMenuData = (SongMenuData)bundle.getParcelable("");
		pageType = 1;
	}

	@Override
	public List<AbstractListItemData> readItems() {
		// Feeds the launch rows into the inherited dataListItems and returns that list.
		addChildItem(mListItems);
		return dataListItems;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_bottom_del_tv: 
			// Flattens the selected entries into an array and then a string, and sends them with
			// the current song menu to AddOrDelToMusicSongList. Nothing is removed from the screen
			// here.
			Item[] items = MusicUtil.mapToArray(mSaveItems);
			mSongMenuData = SongListUtils.getInstance().getSongMenuData();  
			SongListUtils.getInstance(this).AddOrDelToMusicSongList(mCallerActivity, mSongMenuData , 
					1, MusicUtil.arrayToString(items), "");
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onActivityDestroy() {
		// Drops this factory from the SongListUtils report callbacks so no report reaches a closed
		// screen.
		SongListUtils.getInstance().removeSongListResportInterface(this);
	}

	@Override
	public void createSongListResport(SongListDataResportInfo info) {

	}

	@Override
	public void delUserSongListResport(SongListDataResportInfo info) {

	}

	@Override
	public void addMusicToSongListResport(SongListDataResportInfo info) {
		// Ignores reports that have no extension data, a transmission type other than 1, or a
		// different menu contentid, and ignores them while the activity is finishing.
		if (info == null
				|| info.innerext == null
				|| info.innerext.data == null
				|| info.innerext.transmissiontype != 1
				|| mCallerActivity.isFinishing()
				|| !CompareUtil.compareString(mSongMenuData.contentid,
						info.innerext.data.contentid))
			return;

		// Only code 0 removes rows. The removal is posted to the UI thread because it changes the
		// adapter and views.
		if (info.code == 0) {
			mCallerActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					remoItemView();
				}
			});
			
		}
	}

	/**
	 * Removes each selected item's row, refreshes the list, clears the selection and updates the
	 * delete bar. A null value in mSaveItems ends the pass before any refresh. When no rows
	 * remain, the delete controls are hidden and the activity finishes.
	 */
	private void remoItemView() {
		if (mSaveItems != null) {
			if (mSaveItems.size() > 0) {
				for (Map.Entry<String, Item> entryItem : mSaveItems.entrySet()) {
					Object obj = entryItem.getValue();
					if (obj == null || !(obj instanceof Item)) {
						return;
					}
					Item item = (Item) obj;
					delItemView(item);
				}
				((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
				mSaveItems.clear();
				setBottomDelTvView();
				
				if (getCurrentFactoryItemNum() <= 0) {
					setDelViewState(true, false);
					setTextViewDelVisible(false);
					mCallerActivity.finish();
				}
			}
		}
	}

	/**
	 * Scans the adapter for the first MusicPlayListDetailListItem whose id equals the item's
	 * contentid and removes only that row. Empty ids never match.
	 */
	private void delItemView(Item item) {
		ListAdapter adp = ((ListBrowserActivity) mCallerActivity)
				.getListAdapter();
		if (adp == null) {
			return;
		}
		for (int i = 0; i < adp.getCount(); i++) {
			AbstractListItemData itemData = null;
			Object obj = adp.getItem(i);
			if (obj == null || !(obj instanceof AbstractListItemData)) {
				continue;
			}
			itemData = (AbstractListItemData) obj;
			if (itemData instanceof MusicPlayListDetailListItem) {
				MusicPlayListDetailListItem listItem = (MusicPlayListDetailListItem) itemData;
				String itemId = listItem.getItemId();
				if (!TextUtils.isEmpty(itemId)
						&& CompareUtil.compareString(itemId, item.contentid)) {
					((ListBrowserActivity) mCallerActivity)
							.removeListItem(itemData);
					return;
				}
			}
		}
	}

	@Override
	public void RespondEditSongMenu(SongListDataResportInfo info) {
	}
	
	public void setTextViewDelVisible(boolean visible){
		textview_del.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Returns the list view's count minus one, or 0 when the caller is not a ListBrowserActivity.
	 * For example, 3 rows give 2, and an empty list gives -1, which remoItemView's <= 0 check also
	 * treats as empty.
	 */
	public int getCurrentFactoryItemNum(){
		int itemNum = 0;
		if(mCallerActivity instanceof ListBrowserActivity){
			ListBrowserActivity listBrowserActivity = (ListBrowserActivity)mCallerActivity;
			itemNum = listBrowserActivity.getAbsListView().getCount() - 1;
		}
		
		return itemNum;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the parent handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mCallerActivity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
