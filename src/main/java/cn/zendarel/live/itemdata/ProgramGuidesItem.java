/*
 * Builds the live-detail list item: a tab header over a two-page ViewPager, with a program
 * schedule on the first page and a channel list on the second. The constructor creates both page
 * widgets, registers them with a 30-second TimerController and preloads channel categories.
 * getView inflates the header and pager, sizes them and picks the starting tab. Schedules and
 * categories come from the LiveController cache or, when that is empty, from the network. List
 * results are applied on the UI thread. Clicks on a program or a channel hand a LiveSubCategory to
 * LivePlayLogicController to start playback, and onDestroy must be called to stop the timer.
 */
package cn.zendarel.live.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zendarel.live.datafactory.LiveDetailDataFactory;
import cn.zendarel.live.datamodule.IHandleLiveProgramItemClickListener;
import cn.zendarel.live.datamodule.IHandleLiveSubCategoryClickListener;
import cn.zendarel.live.datamodule.LiveCategory;
import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.live.datamodule.LiveSubCategory;
import cn.zendarel.live.datamodule.LoadLiveDataResult;
import cn.zendarel.live.datamodule.ProgramItem;
import cn.zendarel.live.datamodule.TimerController;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.UIUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.LiveChannelDetailController;
import cn.zendarel.miguhui.widget.LiveProgramWidget;
import cn.zendarel.video.activity.LivePlayLogicController;

import java.util.ArrayList;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.video.db.VideoData;

public class ProgramGuidesItem extends AbstractListItemData {
	/**
	 * Placeholder shown over the pager when the program tab has no schedule to show; null until
	 * getView runs, so the UI-thread helpers check it.
	 */
	private FrameLayout fl_noitem;
	private TextView tvProgram;
	private TextView tvChannel;
	private View viewProgram;
	private View viewChannel;
	private ViewPager mViewPager;
	private View view_line;
	LayoutInflater inflater;
	/**
	 * Set to true or false only from outside this class.
	 */
	public static boolean isRefresh = false;

	/**
	 * Page indexes in mPagerAdapter; they match the order in which InitView adds the two widgets
	 * to mList.
	 */
	private final int TAB_PROGRAM = 0;
	private final int TAB_CHANNEL = 1;

	private LiveProgramWidget mViewGroupProgramContainer;
	private LiveChannelDetailController mViewGroupChannelContainer;
	MyPagerAdapter mPagerAdapter;

	private TimerController mTimerController;

	private LiveSubCategory mLiveSubCategory;

	/**
	 * Supplies the initial contentid and programid, and the fallback orderurl used by
	 * getLiveSubCategory.
	 */
	VideoData mVideoData = null;

	private Activity mactivity;
	/**
	 * Starting tab: 0 opens the program tab, and any other value opens the channel tab in getView.
	 */
	private int mType = 0;

	private LivePlayLogicController mLivePlayLogicController;

	private String mContentid;
	private String mProgramid;

	/**
	 * Cleared when the user picks a channel, set again when the channel tab is tapped or an
	 * outside category arrives.
	 */
	private boolean bNeedScroll = true;



	/**
	 * The order matters: the timer must exist before InitView registers the widgets as its
	 * listeners. mList is already built because field initializers run before this body.
	 */
	public ProgramGuidesItem(Activity context, VideoData video, int type,
			LivePlayLogicController mLivePlayLogicController) {
		inflater = context.getLayoutInflater();

		this.mVideoData = video;
		this.mactivity = context;
		this.mType = type;
		this.mLivePlayLogicController = mLivePlayLogicController;

		this.mContentid = mVideoData.contentid;
		this.mProgramid = mVideoData.programid;

		mTimerController = new TimerController();

		// 30 * 1000 ms, so the timer delay is 30 seconds.
		mTimerController.setDelayedTime(30 * 1000);
		mTimerController.start();

		InitView();

		preloadChannelDataIfNeed();
	}

	/**
	 * Builds both pager pages once per item, so later getView calls reuse the same widget
	 * instances.
	 */
	private void InitView() {

		mViewGroupProgramContainer = new LiveProgramWidget(mactivity,
				LiveProgramWidget.WidgetState.detailpage);
		mViewGroupProgramContainer
				.setIHandleProgramItemClickListener(new IHandleLiveProgramItemClickListener() {

					@Override
					public void HandleLiveProgramItemClick(ProgramItem item) {
						if (item != null) {
							// Reuses the shared mLiveSubCategory, updated with the current ids, so
							// playback always targets the selected channel.
							LiveSubCategory subCategory = getLiveSubCategory();

							// state 1: replay of a past program
							if (item.state == 1) {
								subCategory.isreview = true;
								subCategory.programitem = item;
								mLivePlayLogicController.start(subCategory);
							}

							// state 2: the program currently on air
							if (item.state == 2) {
								subCategory.isreview = false;
								mLivePlayLogicController.start(subCategory);
							}
						}
					}

				});

		mViewGroupChannelContainer = new LiveChannelDetailController(mactivity);
		mViewGroupChannelContainer
				.setIHandleLiveSubCategoryClickListener(new IHandleLiveSubCategoryClickListener() {

					@Override
					public void HandleLiveSubCategoryClick(LiveSubCategory item) {
						bNeedScroll = false;
						// The tapped channel becomes the current one, and later schedule lookups
						// and getLiveSubCategory use its ids.
						mLiveSubCategory = item;
						mContentid = item.contentid;
						mProgramid = item.programid;
						if (item != null)
							item.isreview = false;

						mLivePlayLogicController.start(item);
						// Once the new ids are set, fetches the channel's schedule if the cache
						// has none for them.
						updateProgramDataIfNeed();
						fl_noitem.setVisibility(View.GONE);
						if(abstractJsonListDataFactory!=null&&abstractJsonListDataFactory instanceof LiveDetailDataFactory){							
							((LiveDetailDataFactory)abstractJsonListDataFactory).updateCollectView(item);
						}
					}
				});
		mList.add(mViewGroupProgramContainer);
		mList.add(mViewGroupChannelContainer);
		mPagerAdapter = new MyPagerAdapter(mList);

		mTimerController.AddListener(mViewGroupChannelContainer);
		mTimerController.AddListener(mViewGroupProgramContainer);

	}

	/**
	 * Replaces only the video and ids; the views are not refreshed here.
	 */
	public void setData(VideoData video) {
		this.mVideoData = video;
		this.mContentid = mVideoData.contentid;
		this.mProgramid = mVideoData.programid;
	}

	/**
	 * Creates the shared category lazily and always overwrites its ids with the current ones.
	 * orderurl is filled from mVideoData only when empty, so a value already set is kept.
	 */
	private LiveSubCategory getLiveSubCategory() {
		if (mLiveSubCategory == null) {
			mLiveSubCategory = new LiveSubCategory();
		}
		mLiveSubCategory.programid = this.mProgramid;
		mLiveSubCategory.contentid = this.mContentid;

		if (TextUtils.isEmpty(mLiveSubCategory.orderurl) && mVideoData != null) {
			mLiveSubCategory.orderurl = mVideoData.orderurl;
		}

		return mLiveSubCategory;
	}

	/**
	 * Height left for the pager below the player and header. It starts from the measured
	 * live_detail_layout height, or the screen height minus the status bar if that layout is
	 * missing or unmeasured. Say 1920 px screen, 60 px status bar, player 600, 10dp at density 3 =
	 * 30, item 150, tab 120: 1860 - 900 = 960 px.
	 */
	private int getDesireHeight() {
		ViewGroup layout = (ViewGroup) ((ListBrowserActivity) mactivity)
				.findViewById(R.id.live_detail_layout);

		DisplayMetrics dm = mactivity.getResources().getDisplayMetrics();

		int screenHeight = dm.heightPixels - UIUtils.getStatusBarHeight(mactivity);

		int desireHeight = (layout != null) && (layout.getMeasuredHeight() > 0) ? layout.getMeasuredHeight() : screenHeight;

		desireHeight -= (int) mactivity.getResources().getDimension(
				R.dimen.video_player_height);
		desireHeight -= Utils.dip2px(mactivity, 10.0f);
		desireHeight -= (int) mactivity.getResources().getDimension(
				R.dimen.live_detail_item);
		desireHeight -= (int) mactivity.getResources().getDimension(
				R.dimen.program_tab_height);

		return desireHeight;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View mainView = inflater.inflate(R.layout.live_detail_info_layout,
				parent, false);
		tvProgram = (TextView) mainView.findViewById(R.id.tv_program);
		tvChannel = (TextView) mainView.findViewById(R.id.tv_channel);
		viewProgram = mainView.findViewById(R.id.lineSelectProgram);
		viewChannel = mainView.findViewById(R.id.lineSelectChannel);
		fl_noitem = (FrameLayout) mainView.findViewById(R.id.fl_noitem);
		fl_noitem.setVisibility(View.INVISIBLE);
		view_line = mainView.findViewById(R.id.view_line);
		view_line.setVisibility(View.INVISIBLE);

		tvProgram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentPage is set at once so showNoProgramView decides correctly even before
				// onPageSelected fires.
				currentPage = TAB_PROGRAM;
				mViewPager.setCurrentItem(TAB_PROGRAM);

			}
		});
		tvChannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPage = TAB_CHANNEL;
				bNeedScroll = true;
				mViewPager.setCurrentItem(TAB_CHANNEL);
			}
		});
		mViewPager = (ViewPager) mainView.findViewById(R.id.tv_live_channel);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mViewPager.setAdapter(mPagerAdapter);

		// The pager and placeholder get the same full width and computed height, so the
		// placeholder covers the program page exactly.
		ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
		if (params != null) {
			params.width = mactivity.getResources().getDisplayMetrics().widthPixels;
			params.height = getDesireHeight();
            mViewPager.setLayoutParams(params);
        }

        params = fl_noitem.getLayoutParams();
        if (params != null) {
            params.width = mactivity.getResources().getDisplayMetrics().widthPixels;
            params.height = getDesireHeight();
            fl_noitem.setLayoutParams(params);
        }

		// gotoTab is called directly because setCurrentItem does not fire onPageSelected when the
		// page is already selected.
		if(mType==0){
			gotoTab(0);
		}else{
			gotoTab(1);
		}
		mViewPager.setCurrentItem(mType);
		updateProgramView();
		UpdateChannelView();
		this.updateView(mainView, position, parent);
		return mainView;
	}
	private int currentPage = 1;
	/**
	 * Keeps the tab header in step with swipes as well as taps.
	 */
	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if (position == TAB_PROGRAM) {
				gotoTab(0);
			}else{
				gotoTab(1);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	/**
	 * Holds the pager pages, program then channel; the adapter works on this same list.
	 */
	private ArrayList<View> mList = new ArrayList<View>();
	@Override
	public void updateView(View view, int position, ViewGroup parent) {
	}

	/**
	 * Fetches categories only when LiveController has none at all; on success both pages are
	 * refreshed.
	 */
	private void preloadChannelDataIfNeed() {
		LiveCategory[] liveCategories = LiveController.getLiveCategories();
		if (liveCategories == null) {
			LiveController.getInstance().doGetLiveCategoryFromNet(mactivity,
					new LiveController.ILoadLiveDataListener() {

						@Override
						public void onLoadSuccess(LoadLiveDataResult result) {
							notifyDataChange();
						}

						@Override
						public void onLoadFailure(String error) {

						}
					});
		}
	}

	public void notifyDataChange() {
		updateProgramView();
		UpdateChannelView();
	}

	/**
	 * Takes the current channel from outside and loads its schedule from the cache only, which may
	 * be null. It marks the matching period from category.programitem and the channel in the
	 * channel list.
	 */
	public void setLiveTransmissionField(LiveSubCategory category) {
		if (category != null) {
			this.mLiveSubCategory = category;
			this.mProgramid = category.programid;
			this.mContentid = category.contentid;
			mViewGroupProgramContainer.setIsReview(category.isreview);
			ProgramItem[] programs = LiveController.getInstance()
					.getProgramItemArray(mProgramid, mContentid);
			mViewGroupProgramContainer.setProgramItem(programs);
			mViewGroupProgramContainer.setSelectPeriodProgramByCurrentProgramItem(category.programitem, false);
			mViewGroupChannelContainer.SetCurrentSubLiveCategory(mLiveSubCategory,false);
			bNeedScroll = true;
		}
	}

	/**
	 * Posted to the UI thread so network callbacks may call it. The placeholder appears only while
	 * the program tab is current.
	 */
	private void showNoProgramView() {
		mactivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (fl_noitem == null) {
					return;
				}
				if (currentPage == TAB_PROGRAM) {
					fl_noitem.setVisibility(View.VISIBLE);
				} else {
					fl_noitem.setVisibility(View.GONE);
				}
			}

		});

	}

	private void hideNoProgramView() {
		mactivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(fl_noitem!=null){
					if (currentPage == TAB_PROGRAM) {
						fl_noitem.setVisibility(View.GONE);
					} else {
						fl_noitem.setVisibility(View.GONE);
					}
				}
			}

		});

	}

	/**
	 * Runs only with non-empty ids, and fetches only when the cache has no programs for them. Its
	 * success callback leaves the view alone.
	 */
	private void updateProgramDataIfNeed() {
		if (mContentid != null && mProgramid != null && !mProgramid.isEmpty()
				&& !mContentid.isEmpty()) {
			ProgramItem[] programs = LiveController.getInstance()
					.getProgramItemArray(mProgramid, mContentid);

			if (programs == null || programs.length == 0) {
				LiveSubCategory subCategory = new LiveSubCategory();
				subCategory.programid = mProgramid;
				subCategory.contentid = mContentid;

				LiveController.getInstance().doGetProgramItemFromNet(mactivity,
						subCategory, new LiveController.ILoadLiveDataListener() {

							@Override
							public void onLoadSuccess(LoadLiveDataResult result) {
								if (result != null
										&& result.retcode != 0
										&& result.programs != null
										&& result.programs.length == 0) {
								}

							}

							@Override
							public void onLoadFailure(String error) {
							}

						});
			}
		}
	}

	/**
	 * With non-empty ids, a cached schedule is shown and the placeholder hidden at once. Otherwise
	 * a fetch runs: a non-zero retcode with a non-empty program list shows the list, and failure
	 * shows the placeholder.
	 */
	private void updateProgramView() {
		if (mContentid != null && mProgramid != null && !mProgramid.isEmpty()
				&& !mContentid.isEmpty()) {
			ProgramItem[] programs = LiveController.getInstance()
					.getProgramItemArray(mProgramid, mContentid);
			if (programs == null || programs.length == 0) {
				LiveSubCategory subCategory = new LiveSubCategory();
				subCategory.programid = mProgramid;
				subCategory.contentid = mContentid;

				LiveController.getInstance().doGetProgramItemFromNet(mactivity,
						subCategory, new LiveController.ILoadLiveDataListener() {

							@Override
							public void onLoadSuccess(LoadLiveDataResult result) {
								if (result != null
										&& result.retcode != 0
										&& result.programs != null
										&& result.programs.length != 0) {
									UpdateProgramItemList(result.programs);
									hideNoProgramView();
								}

							}

							@Override
							public void onLoadFailure(String error) {
								showNoProgramView();
							}

						});
			} else {
				UpdateProgramItemList(programs);
				hideNoProgramView();
			}

		}
	}

	private void UpdateProgramItemList(final ProgramItem[] programs) {
		mactivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mViewGroupProgramContainer != null && programs != null) {
					mViewGroupProgramContainer.setProgramItem(programs);
				}
			}

		});
	}

	/**
	 * Uses cached categories when there is at least one; otherwise loads them from the network and
	 * applies the result.
	 */
	private void UpdateChannelView() {
		LiveCategory[] liveCategories = LiveController.getLiveCategories();

		if (liveCategories != null && liveCategories.length > 0) {
			UpdateChannelCategoriesList(liveCategories);
			return;
		}

		LiveController.getInstance().doGetLiveCategoryFromNet(mactivity,
				new LiveController.ILoadLiveDataListener() {

					@Override
					public void onLoadSuccess(LoadLiveDataResult result) {
						UpdateChannelCategoriesList(result.categories);
					}

					@Override
					public void onLoadFailure(String error) {

					}
				});
	}

	/**
	 * After setting the list, it re-marks the current channel from getLiveSubCategory so the
	 * selection survives a list reload.
	 */
	public void UpdateChannelCategoriesList(final LiveCategory[] livecategory) {
		mactivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (mViewGroupChannelContainer != null && livecategory != null) {
					mViewGroupChannelContainer.SetLiveCategory(livecategory);
					mViewGroupChannelContainer.SetCurrentSubLiveCategory(getLiveSubCategory(),true);
				}

			}

		});
	}

	/**
	 * Stops the timer that drives periodic refreshes of both page widgets.
	 */
	public void onDestroy() {
		mTimerController.finish();
	}

	/**
	 * Pages are fixed views, not fragments; the object key for each page is the view itself.
	 */
	class MyPagerAdapter extends PagerAdapter {
        private ArrayList<View> mViews;

        public MyPagerAdapter(ArrayList<View> views) {
            mViews = views;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

		@Override
		public int getCount() {
			return mViews.size();

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView(mViews.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * A page view can have only one parent, and getView may attach the same widget to a new
		 * pager. So it is detached from any old parent before addView, which would otherwise
		 * throw. On an empty list or an error it returns null.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				if (mViews.size() > 0) {
					ViewGroup vp = (ViewGroup)mViews.get(position).getParent();
		            if (vp != null) {
		            	vp.removeView(mViews.get(position));
					}
					container.addView(mViews.get(position));
					return mViews.get(position);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Needs the header views from getView. The program tab shows the placeholder first and
	 * updateProgramView then hides it if a schedule is found, so the placeholder stays up while a
	 * fetch is pending or after it fails. The channel tab always hides it.
	 */
	private void gotoTab(int type){
		if (type == TAB_PROGRAM) {
			currentPage = TAB_PROGRAM;
			view_line.setVisibility(View.INVISIBLE);
			viewProgram.setVisibility(View.VISIBLE);
			viewChannel.setVisibility(View.GONE);
			// Selected tab text uses the highlight colour and the other tab turns black.
			tvProgram.setTextColor(Color.rgb(255, 74, 140));
			tvChannel.setTextColor(Color.rgb(0, 0, 0));
			showNoProgramView();
			updateProgramView();
		} else {
			currentPage = TAB_CHANNEL;
			view_line.setVisibility(View.VISIBLE);
			viewProgram.setVisibility(View.GONE);
			viewChannel.setVisibility(View.VISIBLE);
			tvProgram.setTextColor(Color.rgb(0, 0, 0));
			tvChannel.setTextColor(Color.rgb(255, 74, 140));
			fl_noitem.setVisibility(View.GONE);
			hideNoProgramView();
			UpdateChannelView();
		}
	}
	/**
	 * Factory of the surrounding list; when it is a LiveDetailDataFactory, its collect view is
	 * updated on each channel pick.
	 */
	AbstractJsonListDataFactory abstractJsonListDataFactory;
	public void setCurFactory(AbstractJsonListDataFactory abstractFactory) {
		abstractJsonListDataFactory = abstractFactory;
	}
}
