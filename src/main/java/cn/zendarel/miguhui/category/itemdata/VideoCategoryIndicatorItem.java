/*
 * Shows one list row holding a grid of category entries. The constructor copies the entry array
 * into a list. getView inflates the row and calls updateView, which attaches a ViewCache tag.
 * getView then reads the grid from that cache, gives it a new adapter, and for more than one entry
 * widens the grid when the computed width exceeds the display. The inner adapter binds each
 * entry's icon and name and opens the entry URL in the browser on tap. The compat helpers read
 * column width and horizontal spacing on old and new platform versions.
 */
package cn.zendarel.miguhui.category.itemdata;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.ViewCache;

/**
 * 分类筛选项
 */
public class VideoCategoryIndicatorItem extends AbstractListItemData implements View.OnClickListener {

	protected IViewDrawableLoader mBitmapLoader;
	private Activity mCallerActivity;
	/**
	 * Stays null when the constructor gets a null array; getView then builds no adapter and the
	 * grid stays empty.
	 */
	private List<EntryData> mEntryDataList;
	/**
	 * Replaced on every getView call; updateView refreshes whichever adapter was built most
	 * recently.
	 */
	private VideoCategoryIndicatorAdapter mVideoCategoryIndicatorAdapter;

	public VideoCategoryIndicatorItem(Activity context, EntryData[] entryDatas, IViewDrawableLoader imageLoader) {
		mCallerActivity = context;
		mBitmapLoader = imageLoader;
		if (entryDatas != null) {
			mEntryDataList = new ArrayList<EntryData>();
			for (int i = 0; i < entryDatas.length; i++) {
				mEntryDataList.add(entryDatas[i]);
			}
		}
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// Inflates a fresh row on every call with no parent, so views are never recycled through
		// this item.
		View convertView = LayoutInflater.from(mCallerActivity).inflate(R.layout.migu_video_category_indicator, null);
		// Must run before the tag is read on the next line, because updateView is what creates and
		// attaches the ViewCache on a newly inflated view.
		updateView(convertView, position, parent);
		GridView grid = (GridView) ((ViewCache) convertView.getTag()).get(R.id.video_category_indicator);

		// 添加显示到列表并设置适配器
		if (mEntryDataList != null) {
			mVideoCategoryIndicatorAdapter = new VideoCategoryIndicatorAdapter(mCallerActivity, mEntryDataList);
			grid.setAdapter(mVideoCategoryIndicatorAdapter);

			int mCount = mEntryDataList.size();// 图片数量
			if (mCount > 1) { // 总宽度超过屏幕时按固定列宽和间距撑开网格

				DisplayMetrics metrics = new DisplayMetrics();
				mCallerActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				float density = metrics.density;

				int columnWidth = (int) (65 * density);
				int horizontalSpacing = (int) (10 * density);

				int left = grid.getPaddingLeft();
				int right = grid.getPaddingRight();
				int mTotalWidth = 0;

				// Example at density 2 with zero padding: columnWidth 130 and spacing 20, so 4
				// entries give 130*5 + 20*3 = 710 and 5 entries give 130*6 + 20*4 = 860.
				mTotalWidth = columnWidth * (mCount + 1) + horizontalSpacing * (mCount - 1) + left + right;

				// Only a grid wider than the display is resized. On a 720 px display the 4-entry
				// case above keeps the layout's own settings, while the 5-entry case is stretched
				// to 860.
				if (mTotalWidth > mCallerActivity.getWindowManager().getDefaultDisplay().getWidth()) {
					grid.setColumnWidth(columnWidth);
					grid.setHorizontalSpacing(horizontalSpacing);
					ViewGroup.LayoutParams params = grid.getLayoutParams();
					// The layout width becomes the full computed width, so the grid extends past
					// the screen edge instead of squeezing its columns.
					params.width = mTotalWidth;
					grid.setLayoutParams(params);
				}
			}
		}
		return convertView;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		ViewCache viewCache = (ViewCache) convertView.getTag();
		// The first call for a view builds the cache; later calls reuse the tag already set.
		if (viewCache == null) {
			viewCache = new ViewCache();
			viewCache.put(R.id.video_category_indicator, convertView.findViewById(R.id.video_category_indicator));
			convertView.setTag(viewCache);
		}
		GridView gridV = (GridView) viewCache.get(R.id.video_category_indicator);

		// On the first getView no adapter exists yet, so nothing is refreshed there.
		if (mVideoCategoryIndicatorAdapter != null) {
			mVideoCategoryIndicatorAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Shares the list instance handed in by the outer item rather than a copy, and uses the outer
	 * item's image loader and component info.
	 */
	class VideoCategoryIndicatorAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mLayoutInflater;

		private List<EntryData> mEntryDataList;

		public VideoCategoryIndicatorAdapter(Context context, List<EntryData> data) {
			mContext = context;
			mEntryDataList = data;
			if (mContext != null)
				mLayoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the grid shows nothing.
			return (mEntryDataList != null ? mEntryDataList.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return (mEntryDataList != null ? mEntryDataList.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows inflate the head include layout and fill a holder; recycled rows take the
			// holder back from their tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.act_homepage_music_head_include, null);

				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.homepage_music_head_iv);
				viewHolder.text = (TextView) convertView.findViewById(R.id.homepage_music_head_tv);
				viewHolder.root = convertView;

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (mEntryDataList != null) {
				final EntryData entryData = mEntryDataList.get(position);

				// The icon is requested only when a URL is present, with cartoon_down_error handed
				// to the loader as its fallback drawable.
				if (!TextUtils.isEmpty(entryData.entryiconurl)) {
					Utils.displayNetworkImage(viewHolder.icon, mBitmapLoader, R.drawable.cartoon_down_error,
							entryData.entryiconurl, null);
				}
				if (!TextUtils.isEmpty(entryData.entryname)) {
					viewHolder.text.setText(entryData.entryname);
				}

				// The click handler is attached only for entries with a URL; a tap copies the
				// outer item's component info into a bundle before launching the browser.
				if (!TextUtils.isEmpty(entryData.entryurl)) {
					viewHolder.root.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final LaunchUtil launchUtil = new LaunchUtil(mContext);
							final Bundle moduledata = new Bundle();
							IntentUtil.setUniComponentInfo(moduledata, getUniComponentInfo());
							launchUtil.launchBrowser(entryData.entryname, entryData.entryurl, moduledata, true);
						}
					});
				}
			}

			// The holder is stored again on every call, so a recycled row always carries it.
			convertView.setTag(viewHolder);
			return convertView;
		}

		class ViewHolder {
			public View root;
			public ImageView icon;
			public TextView text;
		}
	}

	/**
	 * Below API 16 the width comes from the first child's measurement, so it is 0 while the grid
	 * has no children.
	 */
	public int getColumnWidthCompat(GridView grid) {
		int width = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			width = getColumnWidthCompat16(grid);
		} else {
			if (grid.getChildCount() > 0) {
				width = grid.getChildAt(0).getMeasuredWidth();
			}
		}
		return width;
	}

	@TargetApi(16)
	private int getColumnWidthCompat16(GridView grid) {
		return grid.getColumnWidth();
	}

	@SuppressWarnings("rawtypes")
	public int getHorizontalSpacingCompat(GridView grid) {
		int width = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			width = getHorizontalSpacingCompat16(grid);
		} else {

			// 旧版本没有公开的getter，沿继承链反射读取私有字段
			Class gridViewClass = grid.getClass();
			while (true) {
				try {
					Field f = gridViewClass.getDeclaredField("mHorizontalSpacing");
					f.setAccessible(true);
					width = f.getInt(grid);
					break;// break掉，
				} catch (Exception e) {
					gridViewClass = gridViewClass.getSuperclass();// 获得其父类的Class，
					if (gridViewClass == null) {
						break;// 循环到Object类了，都没有，就返回0跳出循环吧
					}
				}
			}
		}
		return width;
	}

	@TargetApi(16)
	private int getHorizontalSpacingCompat16(GridView grid) {
		return grid.getHorizontalSpacing();
	}

}
