/*
 * Builds song sheet rows from JSON for a list screen and sets the screen title from the response.
 * The constructor prepares two image loaders shared by every row, one for rounded-rectangle covers
 * and one for round 25 dp avatars, then builds the title bar and paints the list background.
 * readItems parses into GeneralSongData, keeps its page info for getPageInfo, posts the title to
 * the UI thread, adds one row per sheet, and appends a floating bottom item on the last page.
 */
package cn.zendarel.music.datafactory;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.datamodule.SongMenuData;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.music.itemdata.MusicSongSheetGeneralListItemData;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.imageloader.RoundDrawableListener;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.widget.NormalTitleBar;
import elmero.util.UIUtil;

/**
 * 歌单数据工厂
 * 
 */
public class MusicGeneralSongMenuDataFactory extends AbstractJsonListDataFactory {
	private IViewDrawableLoader mViewLoaderNormal;
	private IViewDrawableLoader mViewLoaderAvater;
	private NormalTitleBar mNormalTitle;
	private PageInfo mPageInfo;

	public MusicGeneralSongMenuDataFactory(Activity context) {
		// Delegates with a null collection, so the list starts without preloaded items.
		this(context, null);
	}

	public MusicGeneralSongMenuDataFactory(Activity calleractivity,
			Collection<? extends AbstractListItemData> itemcollection) {
		super(calleractivity, itemcollection);

		// Cover size is density × 80 px, e.g. 240 px square at density 3.0.
		int gap = (int) (UIUtil.getDisplayMetric(mCallerActivity).density * 160 / 2);
		int roundCorner = (int) mCallerActivity.getResources().getDimension(
				R.dimen.round_rect_corner_normal);
		mViewLoaderNormal = new ViewDrawableLoader(mCallerActivity,
				new RoundRectDrawableListener(gap, gap, roundCorner));
		mViewLoaderAvater = new ViewDrawableLoader(mCallerActivity,
				new RoundDrawableListener(Utils.dip2px(mCallerActivity, 25.0f),
						Utils.dip2px(mCallerActivity, 25.0f)));

		// title bar
		ViewGroup mContainer = (ViewGroup) mCallerActivity
				.findViewById(R.id.simpletitlebar);
		mNormalTitle = new NormalTitleBar(mCallerActivity, mContainer);

		ListView listview = (ListView) mCallerActivity
				.findViewById(android.R.id.list);
		listview.setBackgroundColor(mCallerActivity.getResources().getColor(
				R.color.migu_bg_new));
	}

	@Override
	public PageInfo getPageInfo() {
		return mPageInfo;
	}

	@Override
	public ListDownToBottomHintItem createBottomHint() {
		return null;
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException, Exception {
		// A null reader yields null rather than an empty list.
		if (reader == null) {
			return null;
		}
		List<AbstractListItemData> newList = new ArrayList<AbstractListItemData>();
		final GeneralSongData song = new GeneralSongData();
		try {
			reader.readObject(song);
			// A missing or empty items array returns null and leaves mPageInfo as it was after the
			// previous call.
			if (song == null || song.items == null || song.items.length <= 0) {
				return null;
			}
			// 获得分页数据信息
			mPageInfo = song.pageinfo;
			// 显示title
			mCallerActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (!TextUtils.isEmpty(song.title)) {
						if (mCallerActivity instanceof TitleBarActivity) {
							((TitleBarActivity) mCallerActivity)
									.setTitle(song.title);
						}
					}
				}
			});
			// 加载列表
			SongMenuData itemData = null;
			for (int i = 0; i < song.items.length; i++) {
				itemData = song.items[i];
				MusicSongSheetGeneralListItemData item = new MusicSongSheetGeneralListItemData(
						mCallerActivity, itemData, mViewLoaderNormal,
						mViewLoaderAvater);
				newList.add(item);
			}
			// 是否需要显示播放浮动栏
			if (song.pageinfo == null
					|| (song.pageinfo != null && song.pageinfo.totalPage == song.pageinfo.curPage)) {
				MusicFloatBottomItem musicFlatingItem = new MusicFloatBottomItem();
				newList.add(musicFlatingItem
						.getMusicFloatBottomItem(mCallerActivity));
			}
		} catch (Exception e) {
			// Logs and rethrows, so callers still receive the parse failure.
			e.printStackTrace();
			throw e;
		}

		return newList;
	}

}
