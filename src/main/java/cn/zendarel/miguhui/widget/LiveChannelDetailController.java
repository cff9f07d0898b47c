/*
 * Builds a two-pane picker for live channels: a fixed-width scroll column of category cells on the
 * left and a list of the selected category's sub-categories on the right. SetLiveCategory fills
 * the left column and selects the first category. SetSelectedLiveCategory restyles the cells and
 * installs a new list adapter for that category's sub-items. SetCurrentSubLiveCategory records the
 * playing channel; when asked to scroll, it finds the channel by program and content id, selects
 * its category and scrolls both panes a moment later on the main thread. Row clicks report a
 * statistics event, store the category name in LiveController and pass the channel to the
 * registered listener, while timer updates redraw the rows so their "now playing" lines refresh.
 */
package cn.zendarel.miguhui.widget;

import java.lang.reflect.Method;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zendarel.live.datamodule.IHandleLiveSubCategoryClickListener;
import cn.zendarel.live.datamodule.LiveCategory;
import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.live.datamodule.LiveSubCategory;
import cn.zendarel.live.datamodule.ProgramItem;
import cn.zendarel.live.datamodule.TimerController;
import cn.zendarel.live.datamodule.TimerListener;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.Utils;

/**
 * <b>功能：</b>切换直播频道的View <br/>
 * <br/>
 */
public class LiveChannelDetailController extends RelativeLayout implements
		View.OnClickListener, TimerListener, AdapterView.OnItemClickListener {
	/** 频道列表的View高度 */
	public int ChannelHeightDP = 54;
	/** 整个控件可以显示的高度 */
	public int DisplayHorizontalHeight;
	/**
	 * Pixel offset the left column scrolls to. It is computed in SetCurrentSubLiveCategory and
	 * clamped so it is never negative.
	 */
	int nScrollPositionChannel;
	/** 左边的频道列表 */
	private ScrollView mScrollView;
	private ListView mListView;
	private LiveSubAdapter mLiveAdapter;
	private LiveCategory mSelectedLiveCategory;
	private LiveSubCategory mCurrentLiveSubCategory;
	private LinearLayout mChannelContainer;
	private LiveCategory[] mLiveCategorys;
	private IHandleLiveSubCategoryClickListener mListener;
	/**
	 * Ids given to each category cell's title and underline so SetSelectedLiveCategory can find
	 * them with findViewById. Each cell is its own subtree, so the same ids repeat in every cell.
	 */
	private static int ID_TEXT = 10;
	private static int ID_LINE = 11;
	/**
	 * Offset computed alongside nScrollPositionChannel for the right list. The delayed scroll
	 * positions the list with setSelection on the row index instead.
	 */
	int nScrollPositionSub;

	public LiveChannelDetailController(Context context) {
		this(context, null);
	}

	public LiveChannelDetailController(Context context, AttributeSet set) {
		super(context, set);
		// Must be set before the height calculation below, because both screen-height helpers cast
		// it to Activity, so this view needs an Activity context.
		this.mContext = context;
		InitializeLayout();
		try {
			// Visible height is a base dp height minus the navigation bar, taken as real screen
			// height minus usable height. For example, with 307 dp converted to 921 px, a real
			// height of 1920 and a usable height of 1794 give 921 - 126 = 795. If getALLDpi fails
			// it returns 0, and the absolute difference becomes the whole usable height.
			if (Build.MODEL.equalsIgnoreCase("SM-N9200")) {
				DisplayHorizontalHeight = Utils.dip2px(context, 397)
						- Math.abs(getALLDpi() - getIncludeVirtualKeyboard());
			} else {
				DisplayHorizontalHeight = Utils.dip2px(context, 307)
						- Math.abs(getALLDpi() - getIncludeVirtualKeyboard());
			}
		} catch (Exception e) {
			// Any failure in the model check falls back to the default 307 dp base.
			DisplayHorizontalHeight = Utils.dip2px(context, 307)
					- Math.abs(getALLDpi() - getIncludeVirtualKeyboard());
		}
	}

	// 获取不含虚拟按键部分的屏幕高度
	private int getIncludeVirtualKeyboard() {
		// Display.getHeight reports the height available to the app, which excludes the navigation
		// bar.
		return ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getHeight();
	}

	// 获取包含虚拟按键部分的屏幕真实高度
	private int getALLDpi() {
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		@SuppressWarnings("rawtypes")
		Class c;
		int dpi = 0;
		try {
			// getRealMetrics is looked up by reflection, so where it cannot be found or invoked
			// the exception is caught and 0 is returned.
			c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			DisplayMetrics displayMetric = new DisplayMetrics();
			method.invoke(display, displayMetric);
			dpi = displayMetric.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dpi;
	}

	private void InitializeLayout() {
		// The left column is 84 dp wide and gets id 1, which the list's RIGHT_OF rule below refers
		// to, so the two ids must stay in step.
		mScrollView = new ScrollView(getContext());
		LayoutParams layoutParamsScrollView = new LayoutParams(
				Utils.dip2px(getContext(), 84), LayoutParams.MATCH_PARENT);
		layoutParamsScrollView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mScrollView.setBackgroundColor(0xfff5f5f5);
		mScrollView.setLayoutParams(layoutParamsScrollView);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setId(1);

		LayoutParams layoutParamsListView = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParamsListView.addRule(RelativeLayout.RIGHT_OF, 1);
		mListView = new ListView(getContext());
		mListView.setLayoutParams(layoutParamsListView);

		int leftPadding = (int) (getContext().getResources()
				.getDimension(R.dimen.home_padding));
		mListView.setPadding(leftPadding, 0, 0, 0);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setOnItemClickListener(this);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setFastScrollEnabled(false);
		mListView.setDivider(new ColorDrawable(0xffe5e5e5));
		mListView.setDividerHeight(1);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		// 0xffffff has zero alpha, so the selector is fully transparent and pressed rows show no
		// highlight.
		ColorDrawable colorDrawable = new ColorDrawable(0xffffff);
		mListView.setSelector(colorDrawable);
		addView(mScrollView);
		addView(mListView);

		// Uses FrameLayout.LayoutParams because its parent is a ScrollView, which lays out its
		// single child as a FrameLayout. It holds one cell per category.
		mChannelContainer = new LinearLayout(getContext());
		mChannelContainer.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mChannelContainer.setOrientation(LinearLayout.VERTICAL);
		mScrollView.addView(mChannelContainer);
	}

	public void SetLiveCategory(final LiveCategory[] categories) {
		// Ignores null, empty, or the very array instance already shown. A different array with
		// equal contents still rebuilds every cell.
		if (categories == null || categories.length == 0
				|| mLiveCategorys == categories) {
			return;
		}
		if (mChannelContainer.getChildCount() > 0) {
			mChannelContainer.removeAllViews();
		}
		mLiveCategorys = categories;
		for (int i = 0; i < categories.length; i++) {
			View chidView = CreateChannelItemView(categories[i].catename);
			chidView.setTag(categories[i]);
			// Each click listener captures its own index. A click reports the event, selects that
			// category, then re-applies the current channel to the new adapter without scrolling.
			final int index = i;
			chidView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MiguEvent.Builder b = new MiguEvent.Builder(getContext());
					b.setEvent(3)
							.setTarget(categories[index].catename)
							.setObjectId(15)
							.setPageId(107);
					b.build().report();
					SetSelectedLiveCategory(categories[index]);
					// SetSelectedLiveCategory has just replaced the adapter, so this hands it the
					// playing channel again so that its row stays highlighted if it is in the new
					// list.
					SetCurrentSubLiveCategory(mCurrentLiveSubCategory, false);
				}
			});
			mChannelContainer.addView(chidView);
		}
		// The first category is selected by default, which loads its sub-items into the right
		// list.
		SetSelectedLiveCategory(categories[0]);
	}

	public void setIHandleLiveSubCategoryClickListener(
			IHandleLiveSubCategoryClickListener l) {
		this.mListener = l;
	}

	public void SetCurrentSubLiveCategory(LiveSubCategory category,
			final boolean isScrollViewEnabled) {
		// A null channel leaves the stored current channel unchanged.
		if (category == null) {
			return;
		}
		this.mCurrentLiveSubCategory = category;
		if (isScrollViewEnabled) {
			final int[] position = getCurrentLivePosition(category);
			// If the channel is in no category, the method returns after storing it but before any
			// adapter or scroll update.
			if (position[0] == -1 || position[1] == -1) {
				return;
			}
			SetSelectedLiveCategory(mLiveCategorys[position[0]]);
			if (mLiveAdapter != null) {
				mLiveAdapter.setCurrentLiveSubCategory(category);
			}
			// Each target is the bottom edge of the row, (index + 1) * row height, minus the
			// visible height, clamped at 0. With 54 dp = 162 px and a visible height of 795,
			// category index 6 gives 1134 - 795 = 339, while index 2 gives 486 - 795, which is
			// negative and becomes 0.
			int scrollDis = (position[0] + 1)
					* Utils.dip2px(getContext(), ChannelHeightDP);
			int scrollDis2 = (position[1] + 1)
					* Utils.dip2px(getContext(), ChannelHeightDP);
			int distance = scrollDis - DisplayHorizontalHeight;
			this.nScrollPositionChannel = distance > 0 ? distance : 0;

			int distance2 = scrollDis2 - DisplayHorizontalHeight;
			this.nScrollPositionSub = distance2 > 0 ? distance2 : 0;

			// The scroll is posted to the main looper with a 10 ms delay, so it runs after this
			// call returns rather than in the middle of the adapter swap.
			Handler h = new Handler(Looper.getMainLooper());

			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.setSelection(position[1]);
					mScrollView
							.smoothScrollTo(0, nScrollPositionChannel);
				}
			}, 10);
		} else {
			if (mLiveAdapter != null) {
				mLiveAdapter.setCurrentLiveSubCategory(category);
			}
		}
	}

	/**
	 * 获取当前直播频道的位置
	 */
	private int[] getCurrentLivePosition(LiveSubCategory category) {
		// Returns {category index, sub-item index}, or {-1, -1} when nothing matches or there is
		// no data. Without a stored category name, the last match over all categories wins, which
		// matters when a channel is listed under several categories.
		int[] position = { -1, -1 };
		if (mLiveCategorys == null || mLiveCategorys.length == 0
				|| category == null) {
			return position;
		}
		for (int i = 0; i < mLiveCategorys.length; i++) {
			LiveCategory cat = mLiveCategorys[i];
			if (cat.subitems == null) {
				continue;
			}
			for (int j = 0; j < cat.subitems.length; j++) {
				if (sameId(cat.subitems[j].programid, category.programid)
						&& sameId(cat.subitems[j].contentid, category.contentid)) {
					position[0] = i;
					position[1] = j;
				}
				// When LiveController holds the name of the category last clicked from, a match
				// inside that category returns immediately, so it is preferred over earlier or
				// later duplicates.
				if (!TextUtils.isEmpty(LiveController.getInstance()
						.getLiveCategoryName())) {
					if (LiveController.getInstance().getLiveCategoryName()
							.equalsIgnoreCase(cat.catename)
							&& sameId(cat.subitems[j].programid, category.programid)
							&& sameId(cat.subitems[j].contentid, category.contentid)) {
						position[0] = i;
						position[1] = j;
						return position;
					}
				}
			}
		}
		return position;
	}

	private static boolean sameId(String a, String b) {
		// Case-insensitive; a null on either side never matches.
		return a != null && a.equalsIgnoreCase(b);
	}

	public LiveCategory getSelectedLiveCategory() {
		return mSelectedLiveCategory;
	}

	/**
	 * Cells are matched by catename, ignoring case, so category.catename must be non-null, and
	 * cells sharing a name are highlighted together. The selected cell gets white text on the
	 * title drawable and the others get grey text on the column colour; the underline is hidden in
	 * both cases.
	 */
	public void SetSelectedLiveCategory(LiveCategory category) {
		if (category == null) {
			return;
		}
		this.mSelectedLiveCategory = category;
		for (int i = 0; i < mChannelContainer.getChildCount(); i++) {
			View child = mChannelContainer.getChildAt(i);
			if (child.getTag() == null
					|| !(child.getTag() instanceof LiveCategory)) {
				continue;
			}
			LiveCategory cat = (LiveCategory) child.getTag();
			if (category.catename.equalsIgnoreCase(cat.catename)) {
				((TextView) child.findViewById(ID_TEXT)).setTextColor(Color
						.parseColor("#ffffff"));
				child.findViewById(ID_LINE).setVisibility(View.GONE);
				child.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.live_detail_channel_title_bg));
			} else {
				((TextView) child.findViewById(ID_TEXT)).setTextColor(Color
						.parseColor("#999999"));
				child.findViewById(ID_LINE).setVisibility(View.GONE);
				child.setBackgroundColor(0xfff5f5f5);
			}
		}
		// Null or empty sub-items leave the previous adapter in the list.
		UpdateListAdapter(category.subitems);
	}

	/**
	 * Activity context stored by the constructor for the screen-height helpers.
	 */
	private Context mContext;

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onUpdating(TimerController timerController) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListView != null && mListView.getAdapter() != null) {
					((BaseAdapter) mListView.getAdapter())
							.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onEnter(TimerController timerController) {
	}

	@Override
	public void onRemove(TimerController timerController) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// No header views are added to the list here, so position indexes mDataContainer directly.
		if (parent.getAdapter() == null
				|| !(parent.getAdapter() instanceof LiveSubAdapter)) {
			return;
		}
		LiveSubAdapter adapter = (LiveSubAdapter) parent.getAdapter();
		mCurrentLiveSubCategory = adapter.mDataContainer[position];
		// Order: highlight the clicked channel, report the event with an id built from its
		// programid, save the category name (which getCurrentLivePosition later prefers), then
		// notify the listener.
		SetCurrentSubLiveCategory(adapter.mDataContainer[position], false);
		String programid = adapter.mDataContainer[position].programid;
		MiguEvent.Builder b = new MiguEvent.Builder(getContext());
		b.setEvent(3)
				.setTarget(adapter.mDataContainer[position].subname)
				.setObject(
						MiguEvent.fixgcid(
								"live", programid))
				.setObjectId(16)
				.setPageId(107);
		b.build().report();
		if (mSelectedLiveCategory != null) {
			LiveController.getInstance().setLiveCategoryName(
					mSelectedLiveCategory.catename);
		}
		if (mListener != null) {
			mListener
					.HandleLiveSubCategoryClick(adapter.mDataContainer[position]);
		}
	}

	/**
	 * Each call builds a new adapter, which starts without a current channel until
	 * SetCurrentSubLiveCategory supplies one. Null or empty input is ignored.
	 */
	public void UpdateListAdapter(LiveSubCategory[] categorys) {
		if (categorys != null && categorys.length != 0) {
			mLiveAdapter = new LiveSubAdapter(getContext(), categorys);
			mListView.setAdapter(mLiveAdapter);
		}
	}

	/**
	 * Rows of the right list, one per sub-category, each showing its name and a "now playing"
	 * line. The row whose program and content ids match the adapter's own current channel is
	 * highlighted.
	 */
	private class LiveSubAdapter extends BaseAdapter {
		private LiveSubCategory[] mDataContainer;
		private Context mContext;
		private ViewContainer mLastClickContainer;
		private ViewContainer mCurrentClickContainer;
		/**
		 * This adapter's own copy of the current channel, separate from the outer field with the
		 * same name.
		 */
		private LiveSubCategory mCurrentLiveSubCategory;

		public LiveSubAdapter(Context context, LiveSubCategory[] ItemSource) {
			this.mContext = context;
			this.mDataContainer = ItemSource;
		}

		@Override
		public int getCount() {
			// Non-null here because UpdateListAdapter constructs this adapter only with non-empty
			// arrays.
			return mDataContainer.length;
		}

		@Override
		public Object getItem(int position) {
			return mDataContainer[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void ItemClick(LiveSubCategory category) {
		}

		public void setCurrentLiveSubCategory(LiveSubCategory category) {
			this.mCurrentLiveSubCategory = category;
			// Null ids are replaced with "" on the passed object itself, so getView can call
			// equalsIgnoreCase on them without a null check.
			if (mCurrentLiveSubCategory != null) {
				if (mCurrentLiveSubCategory.contentid == null) {
					mCurrentLiveSubCategory.contentid = "";
				}
				if (mCurrentLiveSubCategory.programid == null) {
					mCurrentLiveSubCategory.programid = "";
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are built in code on first use and reused through the ViewContainer tag. The
			// name view's id 2 lets the slogan line be placed below it.
			if (convertView == null) {
				RelativeLayout relativeLayout = new RelativeLayout(mContext);
				convertView = relativeLayout;
				relativeLayout
						.setLayoutParams(new AbsListView.LayoutParams(
								LayoutParams.MATCH_PARENT,
								Utils.dip2px(mContext, ChannelHeightDP)));

				LayoutParams textParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textParams.addRule(RelativeLayout.CENTER_VERTICAL);

				RelativeLayout textLayout = new RelativeLayout(mContext);
				textLayout.setPadding(0, 0,
						(int) (mContext.getResources()
								.getDimension(R.dimen.home_padding)), 0);

				textLayout.setLayoutParams(textParams);
				relativeLayout.addView(textLayout, textParams);
				TextView name = new TextView(mContext);
				name.setTextSize(14);
				name.setId(2);
				name.setTextColor(Color.parseColor("#ff333333"));

				LayoutParams lineParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lineParams.addRule(RelativeLayout.BELOW, 2);
				lineParams.topMargin = Utils.dip2px(mContext, 2);

				TextView slogan = new TextView(mContext);
				slogan.setEllipsize(TruncateAt.END);
				slogan.setSingleLine(true);
				slogan.setTextSize(11);
				slogan.setTextColor(Color.parseColor("#ff999999"));
				slogan.setLayoutParams(lineParams);

				textLayout.addView(name);
				textLayout.addView(slogan);
				ViewContainer container = new ViewContainer();
				container.Name = name;
				container.Slogan = slogan;
				relativeLayout.setTag(container);
			}
			// Runs for both new and recycled rows. The slogan shows the prefixed program title, or
			// is cleared when LiveController has no current program for the row.
			if (convertView.getTag() != null
					&& convertView.getTag() instanceof ViewContainer) {
				ViewContainer container = (ViewContainer) convertView.getTag();
				container.Name.setText(mDataContainer[position].subname);
				ProgramItem progItem = LiveController.getInstance()
						.getCurrentPlayingProgramItem(
								mDataContainer[position].programid,
								mDataContainer[position].contentid);
				String curText = progItem == null ? "" : progItem.program;
				if (!TextUtils.isEmpty(curText)) {
					container.Slogan.setText("正在播放：" + curText);
				} else {
					container.Slogan.setText(curText);
				}
				// Only the current row's name turns pink; every other row is dark grey. The slogan
				// colour is the same in both branches. A row whose own ids are null never matches.
				if (mCurrentLiveSubCategory != null
						&& mDataContainer[position] != null
						&& mCurrentLiveSubCategory.programid
								.equalsIgnoreCase(mDataContainer[position].programid)
						&& mCurrentLiveSubCategory.contentid
								.equalsIgnoreCase(mDataContainer[position].contentid)) {
					container.Name.setTextColor(Color.parseColor("#ffff4a8c"));
					container.Slogan
							.setTextColor(Color.parseColor("#ff999999"));
				} else {
					container.Name.setTextColor(Color.parseColor("#ff333333"));
					container.Slogan
							.setTextColor(Color.parseColor("#ff999999"));
				}
			}
			return convertView;
		}

		class ViewContainer {
			TextView Name;
			TextView Slogan;
		}
	}

	/**
	 * Cells are 84 dp wide, matching the column, and ChannelHeightDP tall. The 3 dp underline
	 * spans the title's width through the ALIGN_LEFT and ALIGN_RIGHT rules, but
	 * SetSelectedLiveCategory hides it.
	 */
	private View CreateChannelItemView(String title) {
		RelativeLayout cell = new RelativeLayout(getContext());
		cell.setGravity(Gravity.CENTER);
		cell.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(
				getContext(), 84), Utils.dip2px(getContext(), ChannelHeightDP)));

		RelativeLayout textLayout = new RelativeLayout(getContext());
		textLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LayoutParams paramsText = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsText.addRule(RelativeLayout.CENTER_HORIZONTAL);

		TextView text = new TextView(getContext());
		text.setId(ID_TEXT);
		text.setText(title);
		text.setTextSize(15);
		text.setEllipsize(TruncateAt.END);
		text.setSingleLine(true);
		text.setTextColor(Color.parseColor("#ff999999"));
		textLayout.addView(text, paramsText);

		LayoutParams paramsLine = new LayoutParams(
				LayoutParams.WRAP_CONTENT, Utils.dip2px(getContext(), 3));
		paramsLine.addRule(RelativeLayout.BELOW, ID_TEXT);
		paramsLine.addRule(RelativeLayout.ALIGN_LEFT, ID_TEXT);
		paramsLine.addRule(RelativeLayout.ALIGN_RIGHT, ID_TEXT);
		paramsLine.topMargin = Utils.dip2px(getContext(), 3);

		View line = new View(getContext());
		line.setId(ID_LINE);
		line.setBackgroundDrawable(getContext().getResources().getDrawable(
				R.drawable.hl_direct_text));
		textLayout.addView(line, paramsLine);

		cell.addView(textLayout);
		return cell;
	}

	/**
	 * Redraws the current rows, for instance after program data changes; does nothing before any
	 * adapter exists.
	 */
	public void notifydateChange() {
		if (mLiveAdapter != null) {
			mLiveAdapter.notifyDataSetChanged();
		}
	}

}
