/*
 * Builds the "my channel" list screen. readItems parses a JSON page of cards, adds the accepted
 * cards to mCustomizationItemsList, and rebuilds the rows from every card held so far: a top
 * banner, spacers, and three-card rows. Tapping a card's button shows one of four popup menus,
 * chosen by the card's type and the space left below the button. The menus send a not-interested
 * request, retried up to twice, or a collect request, and both report analytics events.
 * onActivityCreate must run before any tap or touch, because it creates the handler, screen
 * metrics and popups that the callbacks use; mPageInfo, moved by readItems, drives getNextPageUrl.
 */
package cn.zendarel.miguhui.customization.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.collect.util.CollectDelUtilPair;
import cn.zendarel.miguhui.common.datamodule.CommonRetInfo;
import cn.zendarel.miguhui.customization.datamodule.CustomizationInfo;
import cn.zendarel.miguhui.customization.datamodule.CustomizationItem;
import cn.zendarel.miguhui.customization.itemdata.CustomizationListTopItem;
import cn.zendarel.miguhui.customization.itemdata.CustomizationThreeSquareColumnItem;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MyListViewPullRefreshHandler;
import cn.zendarel.miguhui.util.SquareDrawableListener;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.LinearLayoutView;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.imageloader.IViewDrawableLoader;
import elmero.loader.dataloader.DataLoader;
import elmero.music.core.PlayLogic;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;

public class CustomizationListCreateFactroy extends AbstractJsonListDataFactory {
	private static final String TAG = "CustomizationListCreateFactroy";
	protected String mBaseUrl = null;
	private String mTitle = null;
	IViewDrawableLoader vdl = null;
	private PopupWindow mPopupWindowUp;
	private PopupWindow mPopupWindowDown;
	private PopupWindow mGamePopupWindowUp;
	private PopupWindow mGamePopupWindowDown;
	protected IViewDrawableLoader mBitmapLoader, mBitmapLoaderNormal;
	private TextView tvCollected;
	/**
	 * Every card accepted so far, across pages and refreshes, in display order. The three-card
	 * rows read from it by start index, and a not-interested tap removes its card from it.
	 */
	private List<CustomizationItem> mCustomizationItemsList;
	/**
	 * Main-looper handler created in onActivityCreate. The move callback posts its delayed dismiss
	 * through it, so touches before onActivityCreate has run have no handler to post to.
	 */
	Handler mHandler;
	/**
	 * Paging state that the framework reads through getPageInfo and that getNextPageUrl turns into
	 * the next page number. readItems is what moves curPage and totalPage.
	 */
	private PageInfo mPageInfo;
	private List<AbstractListItemData> listDatas;
	private List<AbstractListItemData> refreshListDatas;
	private LinearLayoutView mLinearLayoutView;
	/**
	 * Card whose button was tapped last. The popup labels and both menu actions read it, and it is
	 * set to null once a not-interested tap has removed its card.
	 */
	private CustomizationItem mCurrentItem;
	private int mCurrentItemIndex;
	private int metricWidth;// 获取手机分辨率宽
	private int metricHeight;// 获取手机分辨率高
	/**
	 * Category string that getGcidType works out from mCurrentItem.type. It is sent with both the
	 * collect request and the not-interested request.
	 */
	private String mMiguObjectType;
	private RelativeLayout rlLoading;
	/**
	 * A button tap sets this true just before showing a menu. A move event or a repeated tap sets
	 * it false, and the delayed dismiss checks it.
	 */
	private boolean bPopWondowNeedShow = false;
	/**
	 * Retry counter for the not-interested request. Each tap resets it to 0, each failed reply
	 * raises it, and retries stop once it reaches 2.
	 */
	private int unInterestedCount = 0;

	protected AnimationHelper mAnimationHelper;
	// 标识首次加载
	private boolean bFirstLoad = true;

	/**
	 * Both constructors run initData, so the lists, loaders and page info exist before the
	 * framework calls onActivityCreate or readItems.
	 */
	public CustomizationListCreateFactroy(Activity callerActivity) {
		super(callerActivity);
		initData(callerActivity);
	}

	public CustomizationListCreateFactroy(Activity callerActivity,
			Collection result) {
		super(callerActivity, result);
		initData(callerActivity);
	}

	/**
	 * Looks up views, so it needs the layout to be in place. It also fills metricHeight, mHandler
	 * and the four popups that the button and move callbacks read.
	 */
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		ListView listview = ((ListBrowserActivity) mCallerActivity)
				.getListView();
		listview.setBackgroundColor(0xFFF5F5F5);
		listview.setSelector(new ColorDrawable(0));
		listview.setClipToPadding(false);
		setPullRefreshHandler(new MyListViewPullRefreshHandler(
				((ListBrowserActivity) mCallerActivity)));
		mLinearLayoutView = (LinearLayoutView) ((ListBrowserActivity) mCallerActivity)
				.findViewById(R.id.llList);
		mLinearLayoutView.registerDispatchCallBack(mIDispatchCallBack);
		DisplayMetrics metric = new DisplayMetrics();
		mCallerActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		metricWidth = metric.widthPixels; // 屏幕宽度（像素）
		metricHeight = metric.heightPixels; // 屏幕高度（像素）
		mHandler = new Handler(mCallerActivity.getMainLooper());
		initPopWindow();

		Intent intent = mCallerActivity.getIntent();
		Bundle bundle = intent.getExtras();
		rlLoading = (RelativeLayout) ((ListBrowserActivity) mCallerActivity)
				.findViewById(R.id.rl_loading_pg);
		// A fromsource extra of 1 shows the loading overlay, and readItems hides it once a reply
		// arrives. Any other value leaves the overlay as the layout set it; a missing key reads as
		// 0 through Bundle.getInt.
		int fSource = bundle.getInt("fromsource");
		if (1 == fSource) {
			rlLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds all four popups so their collect label matches the current mCurrentItem. It is
	 * called after the current card changes or after a collect succeeds.
	 */
	private void updatePopDisp() {
		initPopWindow();
	}

	/**
	 * Each call replaces all four windows with new ones. A new PopupWindow has no content view, so
	 * every block here inflates and wires its layout each time. The two card menus hold collect
	 * and not-interested; the two game menus hold only not-interested and are about half as tall.
	 */
	private void initPopWindow() {
		mPopupWindowUp = new PopupWindow();
		if (null != mPopupWindowUp && null == mPopupWindowUp.getContentView()) {
			View contentView = mCallerActivity.getLayoutInflater().inflate(
					R.layout.migu_label_popwindow_up, null, false);
			tvCollected = (TextView) contentView
					.findViewById(R.id.tv_collection);
			// The label and icon are fixed when the window is built, so a later change to
			// isCollect only shows after this method runs again.
			if (null != mCurrentItem && mCurrentItem.isCollect) {
				tvCollected.setText("已收藏");
				Drawable drawable = mCallerActivity.getResources().getDrawable(
						R.drawable.ic_label_collected);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tvCollected.setCompoundDrawables(drawable, null, null, null);
			} else {
				tvCollected.setText("加入收藏");
				Drawable drawable = mCallerActivity.getResources().getDrawable(
						R.drawable.ic_label_collection);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tvCollected.setCompoundDrawables(drawable, null, null, null);
			}
			tvCollected.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sendHttpCollectCard();
				}
			});
			TextView tvUninterested = (TextView) contentView
					.findViewById(R.id.tv_uninterested);
			tvUninterested.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resetting the counter here gives each tap a full set of retries.
					unInterestedCount = 0;
					sendHttpUninterestedCard();
				}
			});
			contentView.invalidate();

			mPopupWindowUp.setTouchable(true);
			mPopupWindowUp.setOutsideTouchable(false);
			mPopupWindowUp.setBackgroundDrawable(new BitmapDrawable(mCallerActivity
					.getResources(), (Bitmap) null));
			mPopupWindowUp.setContentView(contentView);
			mPopupWindowUp.setWidth(Utils.dip2px(mCallerActivity, 100.0F));
			mPopupWindowUp.setHeight(Utils.dip2px(mCallerActivity, 81.0F));
		}

		mPopupWindowDown = new PopupWindow();
		if (null != mPopupWindowDown
				&& null == mPopupWindowDown.getContentView()) {
			View contentViewDown = mCallerActivity.getLayoutInflater().inflate(
					R.layout.migu_label_popwindow_down, null, false);
			TextView tvCollectedDown = (TextView) contentViewDown
					.findViewById(R.id.tv_collection);
			if (null != mCurrentItem && mCurrentItem.isCollect) {
				tvCollectedDown.setText("已收藏");
				Drawable drawable = mCallerActivity.getResources().getDrawable(
						R.drawable.ic_label_collected);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tvCollectedDown.setCompoundDrawables(drawable, null, null, null);
			} else {
				tvCollectedDown.setText("加入收藏");
				Drawable drawable = mCallerActivity.getResources().getDrawable(
						R.drawable.ic_label_collection);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tvCollectedDown.setCompoundDrawables(drawable, null, null, null);
			}
			tvCollectedDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sendHttpCollectCard();
				}
			});
			TextView tvUninterestedDown = (TextView) contentViewDown
					.findViewById(R.id.tv_uninterested);
			tvUninterestedDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					unInterestedCount = 0;
					sendHttpUninterestedCard();
				}
			});
			contentViewDown.invalidate();

			mPopupWindowDown.setTouchable(true);
			mPopupWindowDown.setOutsideTouchable(false);
			mPopupWindowDown.setBackgroundDrawable(new BitmapDrawable(mCallerActivity
					.getResources(), (Bitmap) null));
			mPopupWindowDown.setContentView(contentViewDown);
			mPopupWindowDown.setWidth(Utils.dip2px(mCallerActivity, 100.0F));
			mPopupWindowDown.setHeight(Utils.dip2px(mCallerActivity, 81.0F));
		}

		mGamePopupWindowUp = new PopupWindow();
		if (null != mGamePopupWindowUp
				&& null == mGamePopupWindowUp.getContentView()) {
			View GameContentViewUp = mCallerActivity
					.getLayoutInflater()
					.inflate(R.layout.migu_label_game_popwindow_up, null, false);
			TextView tvUninterestedGameUp = (TextView) GameContentViewUp
					.findViewById(R.id.tv_uninterested);
			tvUninterestedGameUp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					unInterestedCount = 0;
					sendHttpUninterestedCard();
				}
			});
			GameContentViewUp.invalidate();

			mGamePopupWindowUp.setTouchable(true);
			mGamePopupWindowUp.setOutsideTouchable(false);
			mGamePopupWindowUp.setBackgroundDrawable(new BitmapDrawable(mCallerActivity
					.getResources(), (Bitmap) null));
			mGamePopupWindowUp.setContentView(GameContentViewUp);
			mGamePopupWindowUp.setWidth(Utils.dip2px(mCallerActivity, 100.0F));
			mGamePopupWindowUp.setHeight(Utils.dip2px(mCallerActivity, 40.0F));
		}

		mGamePopupWindowDown = new PopupWindow();
		if (null != mGamePopupWindowDown
				&& null == mGamePopupWindowDown.getContentView()) {
			View GameContentViewDown = mCallerActivity
					.getLayoutInflater()
					.inflate(R.layout.migu_label_game_popwindow_down, null,
							false);
			TextView tvUninterestedGameDown = (TextView) GameContentViewDown
					.findViewById(R.id.tv_uninterested);
			tvUninterestedGameDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					unInterestedCount = 0;
					sendHttpUninterestedCard();
				}
			});
			GameContentViewDown.invalidate();

			mGamePopupWindowDown.setTouchable(true);
			mGamePopupWindowDown.setOutsideTouchable(false);
			mGamePopupWindowDown.setBackgroundDrawable(new BitmapDrawable(mCallerActivity
					.getResources(), (Bitmap) null));
			mGamePopupWindowDown.setContentView(GameContentViewDown);
			mGamePopupWindowDown.setWidth(Utils.dip2px(mCallerActivity, 100.0F));
			mGamePopupWindowDown.setHeight(Utils.dip2px(mCallerActivity, 40.0F));
		}
	}

	/**
	 * Maps mCurrentItem.type to the category string: 1 and 2 give game, 3 music, 5 book, 6 video,
	 * 7 cartoon, 8 comic, 10 live. Any other type leaves mMiguObjectType at its last value.
	 * mCurrentItem must be non-null.
	 */
	private void getGcidType() {
		switch (mCurrentItem.type) {
		case 1:
			mMiguObjectType = "game";
			break;
		case 2:
			mMiguObjectType = "game";
			break;
		case 3:
			mMiguObjectType = "music";
			break;
		case 5:// 电子书
			mMiguObjectType = "book";
			break;
		case 6:
			mMiguObjectType = "video";
			break;
		case 7:// 动漫
			mMiguObjectType = "cartoon";
			break;
		case 8:// 漫画
			mMiguObjectType = "comic";
			break;
		case 10:
			mMiguObjectType = "live";
			break;
		default:
			break;
		}
	}

	/**
	 * Tap entry point. Passing null tells the worker to use mCurrentItem and to remove that card
	 * from the list.
	 */
	private void sendHttpUninterestedCard() {
		sendHttpUninterestedCard(null);
	}

	/**
	 * Called with null on a user tap and with the saved copy on a retry. The copy wins when it is
	 * given, and mCurrentItem is used only when it is null.
	 */
	private void sendHttpUninterestedCard(final CustomizationItem currentItem) {
		popWindowDismiss();
		// A fresh copy of the four fields that get sent, so a retry still has them after a later
		// tap reassigns mCurrentItem or after it is cleared.
		final CustomizationItem uninterestedItem = new CustomizationItem();
		// 协议兼容。区分失败重试还是点击
		if (null != currentItem) {
			uninterestedItem.aiid = currentItem.aiid;
			uninterestedItem.contentid = currentItem.contentid;
			uninterestedItem.programid = currentItem.programid;
			uninterestedItem.type = currentItem.type;
		} else if (null != mCurrentItem) {
			uninterestedItem.aiid = mCurrentItem.aiid;
			uninterestedItem.contentid = mCurrentItem.contentid;
			uninterestedItem.programid = mCurrentItem.programid;
			uninterestedItem.type = mCurrentItem.type;
		} else {
			// With neither a copy nor a current card, nothing is reported or sent.
			return;
		}
		// The event is built and reported on every attempt, so each retry reports it again.
		MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
		builder.setEvent(3)
				.setTarget("不感兴趣")
				.setObjectId(28)
				.setAIID(uninterestedItem.aiid)
				.setObject(
						MiguEvent.fixgcid(uninterestedItem.type,
								uninterestedItem.programid,
								uninterestedItem.contentid));
		builder.build().report();
		// On a retry mMiguObjectType keeps the value worked out for the first attempt.
		if (null == currentItem && null != mCurrentItem) {
			getGcidType();
		}
		String requestId = "disincline_v1";
		String imei = Utils.getUUID(mCallerActivity.getApplicationContext());
		String gcid = null;
		// 视频和直播用 programid，其余用 contentid
		if (6 == uninterestedItem.type
				|| 10 == uninterestedItem.type) {
			// For example, a type 6 card pairs the video category with its programid, while a type
			// 3 card goes to the other branch and pairs music with its contentid.
			gcid = MiguEvent.fixgcid(mMiguObjectType,
					uninterestedItem.programid);
		} else {
			gcid = MiguEvent.fixgcid(mMiguObjectType, uninterestedItem.contentid);
		}
		String aiid = uninterestedItem.aiid;
		String msisdn = MiguApplication.getTokenInfo(
				mCallerActivity.getApplicationContext()).msisdn;
		// All request parameters are carried in the URL built by UriBuilder.buildPPSUri; the body
		// argument passed to loadUrl is null.
		String contentIdUrl = UriBuilder.buildPPSUri(
				mCallerActivity.getApplicationContext(),
				new BasicNameValuePair[] {
						new BasicNameValuePair("requestid", requestId),
						new BasicNameValuePair("imei", imei),
						new BasicNameValuePair("gcid", gcid),
						new BasicNameValuePair("aiid", aiid),
						new BasicNameValuePair("msisdn", msisdn), }).toString();

		DataLoader dataLoder = DataLoader.getDefault(mCallerActivity
				.getApplicationContext());
		// The card leaves the list on the UI thread before the reply is read, so it is removed
		// whether or not the server accepts the request. Retries skip the removal because
		// currentItem is non-null.
		mCallerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null == currentItem && null != mCurrentItem) {
					mCustomizationItemsList.remove(mCurrentItem);
					mCurrentItem = null;
				}

				((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
			}
		});

		dataLoder.loadUrl(
				contentIdUrl,
				(String) null,
				MiguApplication.getDefaultHttpHeaderMaker(mCallerActivity
						.getApplicationContext()), new JsonBaseParser(
						mCallerActivity.getApplicationContext()) {
					@Override
					protected boolean parseJsonData(JsonObjectReader reader,
							String style, boolean firstLevelParse)
							throws UniformErrorException {
						if (reader != null) {
							try {
								CommonRetInfo info = new CommonRetInfo();
								reader.readObject(info);
								// Retcode 0 ends the exchange. A non-zero retcode, or an exception
								// while reading, resends the saved copy while the count is below
								// 2. Trace: a failure at 0 makes it 1 and resends; a failure at 1
								// makes it 2 and resends; a failure at 2 stops, so one tap makes
								// at most three requests. A null reader does nothing.
								if (info.retcode == 0) {
									AspLog.e(TAG, "retcode=" + info.retcode);
								} else if (unInterestedCount < 2) {
									unInterestedCount++;
									// 重试2次
									sendHttpUninterestedCard(uninterestedItem);
									AspLog.e(TAG, "retcode=" + info.retcode);
								}
							} catch (Exception e) {
								if (unInterestedCount < 2) {
									unInterestedCount++;
									// 重试2次
									sendHttpUninterestedCard(uninterestedItem);
									AspLog.e(TAG, "retcode=" + e.toString());
								}
							}
						}
						return false;
					}
				});
	}

	/**
	 * Needs a non-null mCurrentItem, which the button tap that opened the menu sets. A card
	 * already marked as collected only gets a toast and no request.
	 */
	private void sendHttpCollectCard() {
		popWindowDismiss();
		if (mCurrentItem.isCollect) {
			ToastUtil.showCommonToast(mCallerActivity, "已收藏",
					Toast.LENGTH_LONG);
		} else {
			// The card is captured now, so the reply updates the card that was tapped even if
			// another tap changes mCurrentItem before the reply arrives.
			final CustomizationItem collectItem = mCurrentItem;
			// CollectDelUtilPair reports its outcome to this main-looper handler by message what.
			// Only the success and failure codes are handled.
			Handler handlerCollect = new Handler(mCallerActivity.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					int what = msg.what;
					switch (what) {
					case CollectDelUtilPair.HANDLER_MESSAGE_SUCCESS:
						// On success the card is marked as collected, a collect event (event 13,
						// page 915) is reported, and the popups are rebuilt so their label reads
						// as collected next time.
						collectItem.isCollect = true;
						ToastUtil.showCommonToast(mCallerActivity, "收藏成功",
								Toast.LENGTH_LONG);
						MiguEvent.Builder builder = new MiguEvent.Builder(
								mCallerActivity.getApplicationContext());
						builder.setEvent(13)
								.setPageId(915)
								.setAIID(collectItem.aiid)
								.setEventType(
										MiguEvent
												.transmissionContentTypeToEventType(collectItem.type))
								.setObject(
										MiguEvent.fixgcid(collectItem.type,
												collectItem.programid,
												collectItem.contentid));
						builder.build().report();
						updatePopDisp();
						break;

					case CollectDelUtilPair.HANDLER_MESSAGE_FAILURE:
						ToastUtil.showCommonToast(mCallerActivity, "收藏失败",
								Toast.LENGTH_LONG);
						break;
					}
				}
			};
			CollectDelUtilPair collectDelUtilPair = new CollectDelUtilPair(
					mCallerActivity, handlerCollect);
			collectDelUtilPair.setProgramid(mCurrentItem.programid);
			// getGcidType has to run before cancleCollect so that the category argument matches
			// this card's type.
			getGcidType();
			collectDelUtilPair.cancleCollect(mCurrentItem.contentid,
					mMiguObjectType, 1, mCurrentItem.aiid);
		}
	}

	/**
	 * Closes whichever of the four menus are showing and skips null or hidden windows, so it can
	 * be called when no menu is open.
	 */
	private void popWindowDismiss() {
		if (null != mPopupWindowDown && mPopupWindowDown.isShowing()) {
			mPopupWindowDown.dismiss();
		}
		if (null != mPopupWindowUp && mPopupWindowUp.isShowing()) {
			mPopupWindowUp.dismiss();
		}
		if (null != mGamePopupWindowDown && mGamePopupWindowDown.isShowing()) {
			mGamePopupWindowDown.dismiss();
		}
		if (null != mGamePopupWindowUp && mGamePopupWindowUp.isShowing()) {
			mGamePopupWindowUp.dismiss();
		}
	}

	/**
	 * Runs from the constructors, before onActivityCreate. It sets the fixed title, creates the
	 * image loaders and empty lists, and starts page info at page 0 of 10 with 100 rows; readItems
	 * resets these values on the first reply.
	 */
	private void initData(Activity activity) {
		vdl = new ViewDrawableLoader(activity);
		// Only the scroll settings are applied here; the rest of the list styling waits for
		// onActivityCreate.
		if (mCallerActivity instanceof ListBrowserActivity) {
			ListView list = ((ListBrowserActivity) mCallerActivity)
					.getListView();
			list.setOverScrollMode(View.OVER_SCROLL_NEVER);
			list.setVerticalScrollBarEnabled(false);
		}
		if (mCallerActivity instanceof TitleBarActivity
				&& ((TitleBarActivity) mCallerActivity).getTitleBar() != null) {
			((TitleBarActivity) mCallerActivity).getTitleBar().setTitleText(
					"我的专属频道");
			((TitleBarActivity) mCallerActivity).setTitle("我的专属频道");
		}
		initBitmapLoader();
		listDatas = new ArrayList<AbstractListItemData>();
		refreshListDatas = new ArrayList<AbstractListItemData>();
		mCustomizationItemsList = new ArrayList<CustomizationItem>();
		mPageInfo = new PageInfo();
		mPageInfo.curPage = 0;
		mPageInfo.totalPage = 10;
		mPageInfo.totalRows = 100;

	}

	/**
	 * 页面关闭
	 */
	@Override
	public void onActivityPause() {
		super.onActivityPause();
		// Reports a page event (event 4, target 915) with the resume and pause times kept by the
		// base class, so each pause sends one visit span.
		MiguEvent.Builder pgOpenBuilder = new MiguEvent.Builder(mCallerActivity);
		pgOpenBuilder.setPageId(
				IntentUtil.getReferModuleId(mCallerActivity)).setTarget(915)
				.setEvent(4)
				.setPageType(IntentUtil.getReferModuleDesc(mCallerActivity))
				.setStartTime(__act_resume_time)
				.setEndTime(__act_pause_time);
		pgOpenBuilder.build().report();
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
		// Each time this screen resumes, the floating player window's Y value is reset to
		// dip2px(0).
		PlayLogic.getInstance(mCallerActivity).setFloadWindowYValue(
				Utils.dip2px(mCallerActivity.getApplicationContext(), 0.0F));
		// Reapplies mTitle, the title from the last parsed reply. A null or empty title leaves the
		// fixed title set in initData.
		if (mCallerActivity instanceof TitleBarActivity
				&& ((TitleBarActivity) mCallerActivity).getTitleBar() != null
				&& mCallerActivity instanceof TitleBarActivity
				&& ((TitleBarActivity) mCallerActivity).getTitleBar() != null
				&& !TextUtils.isEmpty(mTitle)) {
			((TitleBarActivity) mCallerActivity).setTitle(mTitle);
		}
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();

		// Unregisters the move callback that onActivityCreate registered, so the layout stops
		// posting dismiss tasks to this factory.
		if (mLinearLayoutView != null && mIDispatchCallBack != null) {
			mLinearLayoutView.unRegisterDispatchCallBcak(mIDispatchCallBack);
		}
	}

	/**
	 * Parses one reply into rows: a top banner, a spacer, then one three-card row plus a spacer
	 * for each group of three cards, and on the last page a floating bottom item. Cards accumulate
	 * in mCustomizationItemsList, so each reply rebuilds the rows from every card seen so far.
	 */
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader jsonReader)
			throws UniformErrorException, IOException, Exception {
		// The overlay belongs to the UI, so it is hidden from the UI thread rather than from this
		// parsing thread.
		mCallerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (rlLoading.getVisibility() == View.VISIBLE) {
					rlLoading.setVisibility(View.GONE);
				}
			}
		});

		CustomizationInfo customizationInfo = new CustomizationInfo();
		// A null reader leaves customizationInfo unfilled; the banner and rows are still built
		// from it and from the cards already held.
		if (jsonReader != null) {
			jsonReader.readObject(customizationInfo);
		}
		if (customizationInfo.items == null && mCustomizationItemsList == null) {
			return null;
		}
		// The first reply sets page 1 of 10. The non-refresh branch below then raises curPage to
		// 2, so getNextPageUrl asks for currentpage=2 next.
		if (bFirstLoad) {
			mPageInfo.curPage = 1;
			mPageInfo.totalPage = 10;
			mPageInfo.totalRows = 100;
			bFirstLoad = false;
		}

		mTitle = customizationInfo.title;
		if (mCallerActivity instanceof TitleBarActivity
				&& ((TitleBarActivity) mCallerActivity).getTitleBar() != null
				&& !TextUtils.isEmpty(mTitle)) {
			((TitleBarActivity) mCallerActivity).setTitle(mTitle);
		}
		final List<AbstractListItemData> rows = new ArrayList<AbstractListItemData>();
		rows.add(new CustomizationListTopItem(mCallerActivity, mBaseUrl,
				this.mBitmapLoaderNormal, customizationInfo.bigpicurl));
		rows.add(new SpaceItem(mCallerActivity, null, 10f, false));

		// A background refresh inserts the new cards at the front in reply order, first at index 0
		// and second at 1. It then sets curPage to 1 and adds 1 to totalPage. A normal load
		// appends the cards and moves to the next page.
		if (((ListBrowserActivity) mCallerActivity).isRefreshingBackground()) {
			if (customizationInfo.items != null) {
				int insertIndex = 0;
				for (int i = 0; i < customizationInfo.items.length; i++) {
					// Only cards with a non-empty detailurl or orderurl are kept; the others are
					// dropped.
					if (!TextUtils.isEmpty(customizationInfo.items[i].detailurl)
							|| !TextUtils
									.isEmpty(customizationInfo.items[i].orderurl)) {
						mCustomizationItemsList.add(insertIndex++,
								customizationInfo.items[i]);
					}
				}
			}
			mPageInfo.totalPage = mPageInfo.totalPage + 1;
			mPageInfo.curPage = 1;
		} else {
			mPageInfo.curPage = mPageInfo.curPage + 1;
			if (customizationInfo.items != null) {
				for (int i = 0; i < customizationInfo.items.length; i++) {
					if (!TextUtils.isEmpty(customizationInfo.items[i].detailurl)
							|| !TextUtils
									.isEmpty(customizationInfo.items[i].orderurl)) {
						mCustomizationItemsList.add(customizationInfo.items[i]);
					}
				}
			}
		}

		if (mCustomizationItemsList != null && mCustomizationItemsList.size() > 0) {
			for (int i = 0; i < mCustomizationItemsList.size()/3; i++) {
				{
					// Each row gets the whole card list and its own start index i*3. With 6 cards,
					// rows start at 0 and 3.
					AbstractListItemData data = new CustomizationThreeSquareColumnItem(
							mCallerActivity, mCustomizationItemsList,
							mBitmapLoader, mBaseUrl, i*3, mAnimationHelper,mButtonClickCallBack);
					addItem(rows, data);
					rows.add(new SpaceItem(mCallerActivity, null, 10f, false));
				}
			}
			// The floating bottom item is added only when curPage equals totalPage.
			if (null == mPageInfo
					|| (null != mPageInfo && mPageInfo.totalPage == mPageInfo.curPage)) {
				rows.add(new MusicFloatBottomItem()
						.getMusicFloatBottomItem(mCallerActivity));
			}
		}
		// When curPage is one short of totalPage, totalPage grows by 10. For example, curPage 9 of
		// 10 becomes 9 of 20.
		if (mPageInfo.curPage == mPageInfo.totalPage - 1) {
			mPageInfo.totalPage = mPageInfo.totalPage + 10;
		}
		// Tags every row with this screen's component info, id 915.
		Utils.setListUniComponentInfo(rows, getUniComponentInfo());
		// Once bound, listDatas is the list that the screen's adapter holds: it then changes on the UI
		// thread, with the list told, and not on this parsing thread while the list is laid out.
		if (listDatas.isEmpty()) {
			listDatas.addAll(rows);
		} else {
			mCallerActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listDatas.clear();
					listDatas.addAll(rows);
					((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
				}
			});
		}
		return listDatas;
	}

	/**
	 * Receives touch coordinates and the action from the list's LinearLayoutView. A move clears
	 * bPopWondowNeedShow and checks it again 100 ms later; if no button tap set it back to true
	 * meanwhile, every open menu is closed. Other actions are ignored.
	 */
	LinearLayoutView.IDispatchCallBack mIDispatchCallBack = new LinearLayoutView.IDispatchCallBack() {
		@Override
		public void onCallBack(float x, float y, int ev) {
			if (MotionEvent.ACTION_MOVE == ev) {
				bPopWondowNeedShow = false;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!bPopWondowNeedShow) {
							popWindowDismiss();
						}
					}
				}, 100);
			}
		}
	};

	/**
	 * mBitmapLoader, built with a SquareDrawableListener, goes to the three-card rows;
	 * mBitmapLoaderNormal goes to the top banner.
	 */
	void initBitmapLoader() {
		mBitmapLoader = new ViewDrawableLoader(mCallerActivity,
				new SquareDrawableListener(0, 0, 0));
		mBitmapLoaderNormal = new ViewDrawableLoader(mCallerActivity);
	}

	@Override
	public PageInfo getPageInfo() {
		return mPageInfo;
	}

	@Override
	public ListDownToBottomHintItem createBottomHint() {
		return null;
	}

	public void addItem(List<AbstractListItemData> listDatas,
			AbstractListItemData item) {
		listDatas.add(item);
	}

	@Override
	public boolean canReplaceCache() {
		return false;
	}

	@Override
	public String getNextPageUrl(String url, int pageIndex, int pageSize) {
		return mPageInfo != null ? url + "&currentpage=" + mPageInfo.curPage
				: url + "&currentpage=2";
	}

	@Override
	public UniComponentInfo getUniComponentInfo() {
		return new UniComponentInfo(915, "我的专属频道", "");
	}

	/**
	 * Called from a three-card row when a card's button is tapped. An open menu is closed and
	 * bPopWondowNeedShow cleared. If the tap is on the same card (same index and the same
	 * contentid reference), it stops there, so a second tap only closes the menu. Otherwise the
	 * tapped card becomes current and a menu is shown.
	 */
	CustomizationThreeSquareColumnItem.ButtonClickCallBack	mButtonClickCallBack	= new CustomizationThreeSquareColumnItem.ButtonClickCallBack() {
																								@Override
																								public void onButtonClick(
																										ImageButton imageBtn,
																										CustomizationItem item,
																										int index) {
																									if (null != mPopupWindowDown
																											&& mPopupWindowDown
																													.isShowing()) {
																										// 如果已经点击，置不需要展示菜单并隐藏
																										bPopWondowNeedShow = false;
																										mPopupWindowDown
																												.dismiss();
																										// 同一个按钮抬手重复弹出屏蔽重复
																										if (mCurrentItemIndex == index
																												&& mCurrentItem.contentid == item.contentid) {
																											return;
																										}
																									}
																									if (null != mPopupWindowUp
																											&& mPopupWindowUp
																													.isShowing()) {
																										// 如果已经点击，置不需要展示菜单并隐藏
																										bPopWondowNeedShow = false;
																										mPopupWindowUp
																												.dismiss();
																										// 同一个按钮抬手重复弹出屏蔽重复
																										if (mCurrentItemIndex == index
																												&& mCurrentItem.contentid == item.contentid) {
																											return;
																										}
																									}
																									if (null != mGamePopupWindowUp
																											&& mGamePopupWindowUp
																													.isShowing()) {
																										// 如果已经点击，置不需要展示菜单并隐藏
																										bPopWondowNeedShow = false;
																										mGamePopupWindowUp
																												.dismiss();
																										// 同一个按钮抬手重复弹出屏蔽重复
																										if (mCurrentItemIndex == index
																												&& mCurrentItem.contentid == item.contentid) {
																											return;
																										}
																									}
																									if (null != mGamePopupWindowDown
																											&& mGamePopupWindowDown
																													.isShowing()) {
																										// 如果已经点击，置不需要展示菜单并隐藏
																										bPopWondowNeedShow = false;
																										mGamePopupWindowDown
																												.dismiss();
																										// 同一个按钮抬手重复弹出屏蔽重复
																										if (mCurrentItemIndex == index
																												&& mCurrentItem.contentid == item.contentid) {
																											return;
																										}
																									}

																									// 将要展示的PoPWindow
																									bPopWondowNeedShow = true;

																									int[] position = new int[2];
																									imageBtn.getLocationOnScreen(position);
																									int x = position[0];
																									int y = position[1];
																									AspLog.d(TAG,
																											"x:"
																													+ x
																													+ "y:"
																													+ y
																													+ "button="
																													+ imageBtn.getId());
																									AspLog.d(TAG, "图片各个角Left："
																											+ imageBtn.getLeft() + "Right："
																											+ imageBtn.getRight() + "Top："
																											+ imageBtn.getTop() + "Bottom："
																											+ imageBtn.getBottom());

																									// 记录点击的Item在Activity中的Index和Item
																									mCurrentItemIndex = index;
																									mCurrentItem = item;

																									// The popups are rebuilt after mCurrentItem changes,
																									// so the collect label matches the card just tapped.
																									updatePopDisp();

																									popWindowDismiss();

																									// 游戏类型只展示"不感兴趣"菜单
																									if ((2 != mCurrentItem.type && 1 != mCurrentItem.type)) {
																										// The menu opens below the button when more than
																										// dip2px(90) pixels remain between the button's top
																										// y and metricHeight, and above it otherwise.
																										// Example: on a 1920-pixel-high screen, a button at
																										// y 1700 leaves 220; if dip2px(90) exceeds 220, the
																										// upper menu opens at y minus dip2px(80).
																										if ((metricHeight - y) > Utils
																												.dip2px(mCallerActivity,
																														90)) {
																											mPopupWindowDown
																													.showAtLocation(
																															imageBtn,
																															Gravity.NO_GRAVITY,
																															x
																																	- Utils.dip2px(
																																			mCallerActivity,
																																			80.0F),
																															y
																																	+ Utils.dip2px(
																																			mCallerActivity,
																																			20.0F));// 需要指定Gravity，默认情况是center.
																										} else {
																											mPopupWindowUp
																													.showAtLocation(
																															imageBtn,
																															Gravity.NO_GRAVITY,
																															x
																																	- Utils.dip2px(
																																			mCallerActivity,
																																			80.0F),
																															y
																																	- Utils.dip2px(
																																			mCallerActivity,
																																			80.0F));// 需要指定Gravity，默认情况是center.
																										}
																									} else {
																										// The game menus are about half as tall, so the
																										// threshold is dip2px(45) and the upper game menu
																										// opens at y minus dip2px(40).
																										if ((metricHeight - y) > Utils
																												.dip2px(mCallerActivity,
																														90 - 45)) {
																											mGamePopupWindowDown
																													.showAtLocation(
																															imageBtn,
																															Gravity.NO_GRAVITY,
																															x
																																	- Utils.dip2px(
																																			mCallerActivity,
																																			80.0F),
																															y
																																	+ Utils.dip2px(
																																			mCallerActivity,
																																			20.0F));// 需要指定Gravity，默认情况是center.
																										} else {
																											mGamePopupWindowUp
																													.showAtLocation(
																															imageBtn,
																															Gravity.NO_GRAVITY,
																															x
																																	- Utils.dip2px(
																																			mCallerActivity,
																																			80.0F),
																															y
																																	- Utils.dip2px(
																																			mCallerActivity,
																																			40.0F));// 需要指定Gravity，默认情况是center.
																										}
																									}
																								}
																							};
}
