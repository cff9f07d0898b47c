/*
 * Builds the song-menu edit screen as an in-memory list: a spacer, then three rows showing the
 * current logo URL, name and description from the shared SongListUtils song-menu data, each row
 * carrying its own link. The factory registers with SongListUtils in onActivityCreate and removes
 * itself in onActivityDestroy. Between those calls, onSongMenuDataChange writes new values into
 * the rows that readItems last built, so later changes show without rebuilding the list.
 */
package cn.zendarel.music.datafactory;

import android.app.Activity;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.SongListUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.datamodule.SongMenuData;
import cn.zendarel.music.datamodule.SongMenuEditInfo;
import cn.zendarel.music.itemdata.EditSongMenuItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemCreator;
import elmero.uiframe.datafactory.AbstractMemListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;

public class EditSongMenuDataFactory extends AbstractMemListDataFactory implements SongListUtils.SongMenuDataEditChangeListener {

	/**
	 * Created in onActivityCreate and handed to every row in readItems, so rows built before
	 * onActivityCreate would receive null.
	 */
	private IViewDrawableLoader mViewLoader;
	
	/**
	 * The three row fields are kept so onSongMenuDataChange can update rows in place; each is null
	 * until readItems first runs, which the callback checks.
	 */
	public EditSongMenuItem mEditSongMenuPic;
	
	public EditSongMenuItem mEditSongMenuName;
	
	public EditSongMenuItem mEditSongMenuDesc; 

	public EditSongMenuDataFactory(Activity context, Collection otherparams) {
		super(context, otherparams);
		
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {

		super.onActivityCreate(savedInstanceState);
		// Corner radius from a dimension resource; it is cast to int below, so any fractional
		// pixel is dropped.
		float radius = mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal);

		// Images are drawn as rounded rectangles 30 dp wide and 30 dp high, converted to pixels
		// for this activity.
		mViewLoader = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(
				Utils.dip2px(mCallerActivity, 30), Utils.dip2px(mCallerActivity, 30), (int)radius));
		// The list background is only recoloured when the host is a ListBrowserActivity; any other
		// host keeps its default.
		if (mCallerActivity instanceof ListBrowserActivity) {
			((ListBrowserActivity) mCallerActivity).getListView().setBackgroundColor(mCallerActivity.getResources()
					.getColor(R.color.migu_bg_new));
		}
		// Paired with the removal in onActivityDestroy, so the listener is attached only for the
		// activity's lifetime.
		SongListUtils.getInstance().registerSongMenuDataEditChangeListener(this);
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		SongListUtils.getInstance().removeSongMenuDataEditChangeListener(this);
	}
	
	@Override
	public List<AbstractListItemData> readItems() {

		List<AbstractListItemData> result = new ArrayList<AbstractListItemData>();

		// May be null; each row is then still built and added, just without its content set.
		SongMenuData data = SongListUtils.getInstance().getSongMenuData();
		
		result.add(new SpaceItem(mCallerActivity, null, 10, false));
		
		SongMenuEditInfo coverInfo = new SongMenuEditInfo();
		coverInfo.name = "更换封面";
		// The cover row is typed "url" while the name and description rows are typed "text".
		coverInfo.type = "url";
		coverInfo.linkurl = "miguhui://editsongmenucover?requestid=getsongmenucover_v1";
		if (data != null) {
			coverInfo.content = data.logourl;
		}
		
		mEditSongMenuPic = new EditSongMenuItem(mCallerActivity, coverInfo, mViewLoader);

		SongMenuEditInfo nameInfo = new SongMenuEditInfo();
		nameInfo.name = "名称";
		nameInfo.type = "text";
		nameInfo.linkurl = "miguhui://editsongmenuName";
		if (data != null) {
			nameInfo.content = data.contentname;
		}
		mEditSongMenuName = new EditSongMenuItem(mCallerActivity, nameInfo, mViewLoader);
		
		SongMenuEditInfo descriptionInfo = new SongMenuEditInfo();
		descriptionInfo.name = "描述";
		descriptionInfo.type = "text";
		descriptionInfo.linkurl = "miguhui://editsongmenudescription";
		if (data != null) {
			descriptionInfo.content = data.description;
		}
		mEditSongMenuDesc = new EditSongMenuItem(mCallerActivity, descriptionInfo, mViewLoader);
		
		// Resulting order: spacer at index 0, then cover, name and description at indexes 1 to 3.
		result.add(mEditSongMenuPic);
		result.add(mEditSongMenuName);
		result.add(mEditSongMenuDesc);
		return result;
	}

	@Override
	public PageInfo getPageInfo() {
		// All rows come from memory in readItems, so no page info is reported.
		return null;
	}
	
	@Override
	public void onSongMenuDataChange(SongMenuData data) {
		if (data != null) {
			if (mEditSongMenuPic != null) {
				SongMenuEditInfo info = mEditSongMenuPic.getSongMenuEditInfo();
				if (info != null) {
					info.content = data.logourl;
					mEditSongMenuPic.setSongMenuEditInfo(info);
				}
			}
			
			if (mEditSongMenuName != null) {
				SongMenuEditInfo info = mEditSongMenuName.getSongMenuEditInfo();
				if (info != null) {
					info.content = data.contentname;
					mEditSongMenuName.setSongMenuEditInfo(info);
				}
			}
			
			if (mEditSongMenuDesc != null) {
				SongMenuEditInfo info = mEditSongMenuDesc.getSongMenuEditInfo();
				if (info != null) {
					info.content = data.description;
					mEditSongMenuDesc.setSongMenuEditInfo(info);
				}
			}

		}
		
	}

	/**
	 * Returns a new empty list on every call.
	 */
	public static class MyListItemCreator extends AbstractListItemCreator {

		public MyListItemCreator(Activity caller) {
			super(caller);
		}

		@Override
		public Collection createListItems() {
			return new ArrayList();
		}
	}
}
