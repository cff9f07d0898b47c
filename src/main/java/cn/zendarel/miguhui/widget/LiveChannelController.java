/*
 * A two-column live channel picker: a scroll view of category tabs on the left, a thin divider,
 * and a list on the right showing the sub-channels of the selected category. SetLiveCategory
 * builds one tab per category and selects the first one. Selecting a tab restyles every tab and
 * rebuilds the list adapter from that category's subitems. Clicking a row records it as current,
 * reports an event, stores the category name in LiveController and passes the row to the
 * registered listener. Timer updates redraw the list, so each row's current-program text is
 * refreshed.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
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

public class LiveChannelController extends RelativeLayout implements
		AdapterView.OnItemClickListener, View.OnClickListener, TimerListener {
	/**
	 * View ids given to each tab's name text and underline in CreateChannelItemView;
	 * SetSelectedLiveCategory looks them up by these ids to restyle a tab.
	 */
	private static int ID_TEXT = 10;
	private static int ID_LINE = 11;
	private LiveCategory[] mLiveCategorys;
	private ScrollView mScrollView;
	private ListView mListView;
	private LinearLayout mChannelContainer;
	/**
	 * Row height in dp, shared by the category tabs and the list rows; SetCurrentSubLiveCategory
	 * also multiplies it by a position to estimate scroll offsets, so changing it changes both
	 * layout and scrolling.
	 */
	public int ChannelHeightDP = 55;
	private LiveCategory mSelectedLiveCategory;
	private LiveSubAdapter mLiveAdapter;
	private IHandleLiveSubCategoryClickListener mListener;
	private LiveSubCategory mCurrentLiveSubCategory;
	/**
	 * Shorter side of the display in pixels, used as the visible height when working out how far
	 * to scroll.
	 */
	public int DisplayHorizontalHeight; 
	public LiveChannelController(Context context) {
		this(context,null);
	}
	public LiveChannelController(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitializeLayout();
		int height = context.getResources().getDisplayMetrics().heightPixels;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// For example, a 1080x1920 display gives 1080 in either orientation.
		DisplayHorizontalHeight = height > width ? width : height;
	}

	/**
	 * Builds the three columns: a ScrollView with id 1 (84dp, left edge), a 1dp divider with id 2
	 * placed RIGHT_OF 1, and a 169dp ListView placed RIGHT_OF 2; the RIGHT_OF rules resolve
	 * through these ids.
	 */
	private void InitializeLayout() {
		android.widget.RelativeLayout.LayoutParams params = new LayoutParams(
				Utils.dip2px(getContext(), 84), LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_LEFT);
		mScrollView = new ScrollView(getContext());
		mScrollView.setBackgroundColor(Color.argb(190, 27, 27, 27));
		mScrollView.setLayoutParams(params);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setId(1);

		android.widget.RelativeLayout.LayoutParams params1 = new LayoutParams(
				Utils.dip2px(getContext(), 1), LayoutParams.MATCH_PARENT);
		params1.addRule(RIGHT_OF, 1);
		View view = new View(getContext());
		view.setId(2);
		view.setBackgroundColor(Color.parseColor("#2a2829"));
		view.setLayoutParams(params1);
		android.widget.RelativeLayout.LayoutParams params2 = new LayoutParams(
				Utils.dip2px(getContext(), 169), LayoutParams.MATCH_PARENT);
		params2.addRule(RIGHT_OF, 2);
		mListView = new ListView(getContext());
		mListView.setLayoutParams(params2);
		// A transparent selector means the highlight comes only from the text colours that getView
		// sets.
		mListView.setSelector(new ColorDrawable(0));
		mListView.setPadding(
				(int) getContext().getResources().getDimension(R.dimen.home_padding),
				0, 0, 0);
		mListView.setBackgroundColor(Color.argb(206, 0, 0, 0));
		mListView.setOnItemClickListener(this);
		mListView.setVerticalScrollBarEnabled(false);

		addView(mScrollView);
		addView(view);
		addView(mListView);

		// A ScrollView takes a single direct child, so all tabs go into this vertical container.
		mChannelContainer = new LinearLayout(getContext());
		mChannelContainer.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mChannelContainer.setOrientation(LinearLayout.VERTICAL);
		mScrollView.addView(mChannelContainer);
	}

	/**
	 * Null or empty input is ignored and the existing tabs stay; otherwise all tabs are rebuilt
	 * and mLiveCategorys is replaced.
	 */
	public void SetLiveCategory(final LiveCategory[] categories) {
		if (categories == null || categories.length == 0)
			return;
		if (mChannelContainer.getChildCount() > 0) {
			mChannelContainer.removeAllViews();
		}
		mLiveCategorys = categories;
		for (int i = 0; i < categories.length; i++) {
			final int index = i;
			View view = CreateChannelItemView(categories[i].catename);
			// The tag carries the category so that SetSelectedLiveCategory can match a tab to a
			// category by catename.
			view.setTag(categories[i]);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MiguEvent.Builder mi = new MiguEvent.Builder(getContext());
					mi.setEvent(3)
							.setTarget(categories[index].catename)
							.setObjectId(15).setPageId(107);
					mi.build().report();
					// Selecting a tab installs a new adapter, so the current sub-category is
					// applied again, without scrolling, to keep its row highlighted in the new
					// list.
					SetSelectedLiveCategory(categories[index]);
					SetCurrentSubLiveCategory(mCurrentLiveSubCategory, false);
				}
			});
			mChannelContainer.addView(view);
		}
		// The first category is selected by default, which also fills the list.
		SetSelectedLiveCategory(categories[0]);
	}

	public void setIHandleLiveSubCategoryClickListener(
			IHandleLiveSubCategoryClickListener listener) {
		mListener = listener;
	}

	/**
	 * Null is ignored; with isScroll false this only moves the highlight in the current adapter.
	 */
	public void SetCurrentSubLiveCategory(LiveSubCategory currentLiveSubCategory, boolean isScroll) {
		if (currentLiveSubCategory == null)
			return;
		this.mCurrentLiveSubCategory = currentLiveSubCategory;
		if (mLiveAdapter != null)
			mLiveAdapter.setCurrentLiveSubCategory(mCurrentLiveSubCategory);
		if(!isScroll)return;
		// Returns {category index, row index}, with -1 where no match was found, in which case no
		// scrolling happens.
		final int[] positions = getCurrentLivePosition(mCurrentLiveSubCategory);
		if (positions[0] == -1
				|| positions[1] == -1)
			return;
		// Switches to the category that holds the channel; this replaces mLiveAdapter, so the
		// highlight has to be set again on the new adapter.
		SetSelectedLiveCategory(mLiveCategorys[positions[0]]);
		if (mLiveAdapter != null)
			mLiveAdapter.setCurrentLiveSubCategory(mCurrentLiveSubCategory);
		
		// (index + 1) rows gives the bottom edge of the row; for example, index 9 at 55dp with
		// density 2 gives 10 * 110 = 1100 px.
		int nScrollPositionChannel = (positions[0] + 1) * Utils.dip2px(getContext(), ChannelHeightDP);
		int nScrollPositionSelection = (positions[1] + 1) * Utils.dip2px(getContext(), ChannelHeightDP);
		
		// Scroll only as far as needed to bring the selected channel into view
		final int nScrollPositionNew1 = nScrollPositionChannel - DisplayHorizontalHeight > 0
				? nScrollPositionChannel - DisplayHorizontalHeight : 0;
		final int nScrollPositionNew2 = nScrollPositionSelection - DisplayHorizontalHeight > 0
				? nScrollPositionSelection - DisplayHorizontalHeight : 0;
		// Posted to the main looper with a 100 ms delay, so it runs on the UI thread after this
		// call returns; the list is positioned by row index and not by pixels.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mScrollView.scrollTo(0, nScrollPositionNew1);
				mListView.setSelection(positions[1]);
			}
		}, 100);
	}

	/**
	 * Scans every row of every category. A match inside the category whose name equals
	 * LiveController's stored name returns at once; otherwise the last match in scan order wins.
	 * For example, if the channel sits in categories 0 and 2, a stored name equal to category 0's
	 * gives {0, j}, and no stored name gives {2, j}.
	 */
	private int[] getCurrentLivePosition (LiveSubCategory category){
		int[] result = {
				-1,-1
		};
		if (mLiveCategorys == null || mLiveCategorys.length == 0 || category == null)
		return result;
		int n = -1, y = -1;
		for (int i = 0; i < mLiveCategorys.length; i++) {
			LiveCategory categoryItem = mLiveCategorys[i];
			// Categories without subitems are skipped, so they can never be the result.
			if(categoryItem.subitems == null)continue;
			for (int j = 0; j < categoryItem.subitems.length; j++) {
				if(sameId(categoryItem.subitems[j].programid, category.programid)
						&& sameId(categoryItem.subitems[j].contentid, category.contentid)){
					n = i;
					y = j;
				}
					
				if(!TextUtils.isEmpty(LiveController.getInstance().getLiveCategoryName())){
					if (LiveController.getInstance().getLiveCategoryName().equalsIgnoreCase(categoryItem.catename)
							&& sameId(categoryItem.subitems[j].programid, category.programid) 
							&& sameId(categoryItem.subitems[j].contentid, category.contentid)) {
						result[0] = i;
						result[1] = j;
						return result;
					}
				}
			}
		}
		result[0] = n;
		result[1] = y;
		return result;
	}

	/**
	 * Case-insensitive; false if either side is null, since equalsIgnoreCase returns false for a
	 * null argument.
	 */
	private static boolean sameId(String a, String b) {
		return a != null && a.equalsIgnoreCase(b);
	}
	
	/**
	 * Null is ignored. Tabs are matched by catename, ignoring case: matching tabs get pink text, a
	 * visible underline and a darker background, and the rest get grey text and a hidden
	 * underline.
	 */
	public void SetSelectedLiveCategory(LiveCategory category) {
		if (category == null)
			return;
		mSelectedLiveCategory = category;
		for (int i = 0; i < mChannelContainer.getChildCount(); i++) {
			View item = mChannelContainer.getChildAt(i);
			if (item.getTag() != null && item.getTag() instanceof LiveCategory) {
				LiveCategory cegorySelItem = (LiveCategory) item.getTag();
				if (category.catename
						.equalsIgnoreCase(cegorySelItem.catename)) {
					((TextView) item.findViewById(ID_TEXT))
							.setTextColor(Color.parseColor("#ff4a8c"));
					item.findViewById(ID_LINE).setVisibility(View.VISIBLE);
					item.setBackgroundColor(Color.argb(150, 0, 0, 0));
				} else {
					((TextView) item.findViewById(ID_TEXT))
							.setTextColor(Color.parseColor("#999999"));
					item.findViewById(ID_LINE).setVisibility(View.GONE);
					item.setBackgroundColor(Color.argb(190, 27, 27, 27));
				}
			}
		}
		// UpdateListAdapter ignores null or empty subitems, so in that case the list keeps showing
		// the previous category's rows.
		UpdateListAdapter(category.subitems);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only clicks on rows of a LiveSubAdapter are handled.
		if (parent.getAdapter() == null
				|| !(parent.getAdapter() instanceof LiveSubAdapter))
			return;
		LiveSubAdapter adapter = (LiveSubAdapter) parent.getAdapter();
		// Highlight only, without scrolling, since the clicked row is already on screen.
		SetCurrentSubLiveCategory(adapter.mDataContainer[position],false);
		String programId = adapter.mDataContainer[position].programid;
		MiguEvent.Builder mi = new MiguEvent.Builder(getContext());
		mi.setEvent(3)
				.setTarget(adapter.mDataContainer[position].subname)
				.setObjectId(16)
				.setObject(MiguEvent.fixgcid("live", programId)).setPageId(107);
		mi.build().report();
		// Storing the name lets getCurrentLivePosition later prefer this category when the same
		// channel appears in several.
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
	 * A new adapter is created on each call and starts with no current sub-category until
	 * setCurrentLiveSubCategory is called on it.
	 */
	public void UpdateListAdapter(LiveSubCategory[] dataContainer) {
		if(dataContainer == null || dataContainer.length == 0)return;
		mLiveAdapter = new LiveSubAdapter(getContext(), dataContainer);
		mListView.setAdapter(mLiveAdapter);
	}

	/**
	 * One row per sub-category; the row whose programid and contentid both equal the current
	 * sub-category's, ignoring case, is drawn in pink.
	 */
	private class LiveSubAdapter extends BaseAdapter {

		private Context mContext;
		private LiveSubCategory[] mDataContainer;
		private LiveSubCategory mCurrentLiveSubCategory;

		public LiveSubAdapter(Context context, LiveSubCategory[] dataContainer) {
			mContext = context;
			mDataContainer = dataContainer;
		}

		@Override
		public int getCount() {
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

		/**
		 * Null ids are replaced with empty strings on the passed object itself, so the comparison
		 * in getView can call equalsIgnoreCase on them; then all rows are redrawn.
		 */
		public void setCurrentLiveSubCategory(
				LiveSubCategory currentLiveSubCategory) {
			this.mCurrentLiveSubCategory = currentLiveSubCategory;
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
			View contentView = convertView;
			// Rows are built only when no recycled view is given; the ViewContainer tag holds the
			// two text views so that recycled rows can be filled directly.
			if (convertView == null) {
				RelativeLayout itembody = new RelativeLayout(mContext);
				itembody.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(
								mContext, ChannelHeightDP)));
				contentView = itembody;
				// Bottom layout
				RelativeLayout.LayoutParams plBottom = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				plBottom.addRule(RelativeLayout.CENTER_VERTICAL);
				RelativeLayout bottomLayout = new RelativeLayout(mContext);
				bottomLayout.setPadding(0, 0,
						(int) mContext.getResources()
								.getDimension(R.dimen.home_padding), 0);
				bottomLayout.setLayoutParams(plBottom);
				itembody.addView(bottomLayout, plBottom);

				TextView name = new TextView(mContext);
				name.setTextSize(14);
				name.setId(2);
				name.setTextColor(Color.WHITE);
				RelativeLayout.LayoutParams plName = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// The slogan is placed below id 2, the name view in the same bottomLayout.
				plName.addRule(RelativeLayout.BELOW, 2);

				plName.topMargin = Utils.dip2px(mContext, 2);
				TextView title = new TextView(mContext);
				title.setEllipsize(TextUtils.TruncateAt.END);
				title.setSingleLine(true);
				title.setTextSize(11);
				title.setTextColor(Color.parseColor("#ff999999"));
				title.setLayoutParams(plName);

				bottomLayout.addView(name);
				bottomLayout.addView(title);
				ViewContainer container = new ViewContainer();
				container.Name = name;
				container.Slogan = title;
				itembody.setTag(container);
			}
			ViewContainer viewContainer = null;
			if (contentView.getTag() != null
					&& contentView.getTag() instanceof ViewContainer) {
				viewContainer = (ViewContainer) contentView.getTag();
				viewContainer.Name.setText(mDataContainer[position].subname);
				// The slogan is the program LiveController reports as currently playing on this
				// channel, or empty if there is none; onUpdating redraws the rows so this text
				// stays current.
				ProgramItem programItem = LiveController.getInstance()
						.getCurrentPlayingProgramItem(mDataContainer[position].programid, mDataContainer[position].contentid);
				String slogan = programItem == null ? "" : programItem.program;
				viewContainer.Slogan.setText(slogan);
				if (mCurrentLiveSubCategory != null
						&& mDataContainer[position] != null
						&& mCurrentLiveSubCategory.programid
								.equalsIgnoreCase(mDataContainer[position].programid)
						&& mCurrentLiveSubCategory.contentid
								.equalsIgnoreCase(mDataContainer[position].contentid)) {
					viewContainer.Name.setTextColor(Color
							.parseColor("#ffff4a8c"));
					viewContainer.Slogan.setTextColor(Color
							.parseColor("#ffff4a8c"));
				} else {
					viewContainer.Name.setTextColor(Color.WHITE);
					viewContainer.Slogan.setTextColor(Color
							.parseColor("#ff999999"));
				}
			}
			return contentView;
		}

		class ViewContainer {
			TextView Name;
			TextView Slogan;
		}
	}

	/**
	 * Builds one tab: 84dp wide and ChannelHeightDP tall, with centred name text (ID_TEXT) and a
	 * 3dp underline (ID_LINE) below it. Their colours and visibility are set afterwards by
	 * SetSelectedLiveCategory.
	 */
	private View CreateChannelItemView(String name) {
		RelativeLayout chContainer = new RelativeLayout(getContext());
		chContainer.setGravity(Gravity.CENTER);
		chContainer.setLayoutParams(new LinearLayout.LayoutParams(Utils
				.dip2px(getContext(), 84), Utils.dip2px(getContext(),
				ChannelHeightDP)));

		RelativeLayout nameContainer = new RelativeLayout(getContext());
		nameContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		pl.addRule(RelativeLayout.CENTER_HORIZONTAL);

		TextView channelName = new TextView(getContext());
		channelName.setId(ID_TEXT);
		channelName.setText(name);
		channelName.setTextSize(15);
		channelName.setEllipsize(TextUtils.TruncateAt.END);
		channelName.setSingleLine(true);
		channelName.setTextColor(Color.parseColor("#ff999999"));
		nameContainer.addView(channelName, pl);
		// line
		RelativeLayout.LayoutParams plLine = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.dip2px(
						getContext(), 3));
		// Aligning the underline to the left and right of the text makes it span exactly the text
		// width.
		plLine.addRule(RelativeLayout.BELOW, ID_TEXT);
		plLine.addRule(RelativeLayout.ALIGN_LEFT, ID_TEXT);
		plLine.addRule(RelativeLayout.ALIGN_RIGHT, ID_TEXT);
		plLine.topMargin = Utils.dip2px(getContext(), 3);
		View line = new View(getContext());
		line.setId(ID_LINE);
		line.setBackgroundDrawable(getContext().getResources().getDrawable(
				R.drawable.hl_direct_text));
		nameContainer.addView(line, plLine);
		chContainer.addView(nameContainer);
		return chContainer;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onEnter(TimerController controller) {
	}

	/**
	 * The redraw is moved onto the UI thread through the Activity; this requires the view's
	 * context to be an Activity, or the cast throws.
	 */
	@Override
	public void onUpdating(TimerController controller) {
		((Activity) getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mLiveAdapter != null) {
					mLiveAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onRemove(TimerController controller) {

	}
}
