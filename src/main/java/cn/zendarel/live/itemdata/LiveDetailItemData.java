/*
 * Binds the header row of a live program's detail list, which shows the name, the play count, a
 * collect toggle and an add-to-desktop button. The collect state is read with
 * CollectDelUtilPair.checkFavor and toggled with cancleCollect. Their results come back as
 * Messages to main-thread Handlers, which update isFavor and ask the ListBrowserActivity to redraw
 * this item. isPostData keeps a second toggle from starting while one is pending, whether the
 * toggle came from a tap or from a CollectAndDownloadEvent on the bus. The add button logs an
 * event and loads the logo through ViewDrawableLoader, and onViewDrawablePrepare turns that bitmap
 * into a home-screen shortcut to the getUrl link. A hint popup under the add button appears until
 * a boolean in CryptSharedPreferences is set false.
 */
package cn.zendarel.live.itemdata;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.collect.datamodule.CollectNetDataResultInfo;
import cn.zendarel.miguhui.collect.util.CollectDelUtilPair;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.video.datafactory.VideoDetailChapterFactory;
import cn.zendarel.video.datamodule.CollectAndDownloadEvent;
import cn.zendarel.video.datamodule.PlayerInfo;
import cn.zendarel.video.itemdata.VideoDetailItemDataBean;

import org.apache.http.message.BasicNameValuePair;

import elmero.eventbus.EventBus;
import elmero.eventbus.EventThread;
import elmero.eventbus.ManagedEventBus;
import elmero.eventbus.ObserverCallback;
import elmero.imageloader.BaseViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.ViewCache;
import elmero.util.NetworkManager;
import elmero.util.cypher.CryptSharedPreferences;

/**
 * Listens for clicks on both the add and collect views, and for drawable callbacks so the logo
 * loaded for a shortcut reports back here.
 */
public class LiveDetailItemData extends AbstractListItemData implements View.OnClickListener, BaseViewDrawableLoader.ViewDrawableListener {

	/**
	 * Holds the most recently inflated row; the delayed popup runnables look up their anchor in it
	 * and show nothing while it is null.
	 */
	private ViewGroup mViewGroup;
	private Activity mActivity;
	private VideoDetailItemDataBean mVideoData;
	private ViewDrawableLoader mViewLoader;
	private String mXmlData;
	/**
	 * Created empty in the constructor, given content at most once by showShortcutWindow, and set
	 * to null by onActivityDestroy, so later uses check it for null first.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Preference key whose missing value reads as true, so the hint keeps appearing until a tap on
	 * the popup or the add button writes false.
	 */
	public static String shareprefrence_add_to_desktop = "add_to_desktop_pre";
	/**
	 * Subscribed on the main thread; operatorState 1 starts the same toggle a tap on the collect
	 * view starts, unless no network is found, in which case only a toast is shown.
	 */
	private ObserverCallback videoCollectAndDownloadCallback = new ObserverCallback() {
		@Override
		public void handleBusEvent(Object sender, Object event) {
			if (event instanceof CollectAndDownloadEvent) {
				if (((CollectAndDownloadEvent) event).operatorState == 1) {
					if (!NetworkManager.isNetworkAvailable(mActivity.getApplicationContext())) {
						elmero.uiframe.util.ToastUtil.showToast(mActivity.getApplicationContext(), "没有检测到网络，请稍后再试！", 17);
					} else {
						// Uses the same guard as onClick, so a bus event cannot start a second
						// request while one is in flight.
						if (!isPostData) {
							isPostData = true;
							setCollectState();
						}
					}
				} else if (((CollectAndDownloadEvent) event).operatorState == 0) {

				}
			}
		}
	};
	public boolean isFavor = false;
	String programid = null;
	/**
	 * Set true when setCollectState is started and cleared only when its handler receives what 0,
	 * 1 or 3.
	 */
	private boolean isPostData = false;
	/**
	 * Stays null unless the launching intent's "url" extra carries an aiid parameter; passed
	 * through to cancleCollect.
	 */
	private String mAiid;

	CollectDelUtilPair.PauseOrResumeVideo mPauseOrResumeVideo;

	public void setmPauseOrResumeVideo(CollectDelUtilPair.PauseOrResumeVideo mPauseOrResumeVideo) {
		this.mPauseOrResumeVideo = mPauseOrResumeVideo;
	}

	public LiveDetailItemData(Activity activity, VideoDetailItemDataBean videoDetailItemDataBean) {
		mActivity = activity;
		mVideoData = videoDetailItemDataBean;
		mPopupWindow = new PopupWindow(mActivity);
		registerEventBus();

		Intent intent = mActivity.getIntent();
		if (intent != null && intent.getStringExtra("url") != null) {
			// For example, a url ending "?aiid=42" sets mAiid to "42"; without the parameter the
			// field is left unchanged.
			if (Utils.getQueryParameter(Uri.parse(intent.getStringExtra("url")), "aiid") != null) {
				mAiid = Utils.getQueryParameter(Uri.parse(intent.getStringExtra("url")), "aiid");
			}
		}
	}

	/**
	 * Redraws only this item and only when the host is a ListBrowserActivity; other hosts get no
	 * refresh.
	 */
	public void setData(VideoDetailItemDataBean mVideoData) {
		this.mVideoData = mVideoData;
		if (mActivity instanceof ListBrowserActivity) {
			((ListBrowserActivity) mActivity).notifyDataChanged(this);
		}
	}

	private void registerEventBus() {
		ManagedEventBus toManagedEventBus = new ManagedEventBus(mActivity);
		toManagedEventBus.subscribeEvent(this, CollectAndDownloadEvent.class, EventThread.MAIN_THREAD, videoCollectAndDownloadCallback);
	}

	/**
	 * Queries the collect state with type "live" and the current programid field, so setProgramid
	 * must come first for the id to be included. Only what 2 is handled: result 1 sets isFavor
	 * true, 0 or -1 set it false, any other result keeps it. Every case still posts a PlayerInfo.
	 */
	public void isCheckFavor(String column_id) {

		Handler handler = new Handler(mActivity.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					CollectNetDataResultInfo resultInfo = (CollectNetDataResultInfo) msg.obj;
					switch (resultInfo.result) {
					case 1:
						isFavor = true;
						((ListBrowserActivity) mActivity).notifyDataChanged(LiveDetailItemData.this);
						break;
					case 0:
					case -1:
						isFavor = false;
						((ListBrowserActivity) mActivity).notifyDataSetChanged();
						break;
					}
					// Broadcasts the resulting collect state on the EventBus so other subscribers
					// can follow it.
					PlayerInfo playerInfos = new PlayerInfo();
					playerInfos.isCollect = isFavor;
					EventBus.postEvent(playerInfos);
					break;
				}
			}
		};
		new CollectDelUtilPair(mActivity, handler).checkFavor(column_id, "live", null, getProgramid());
	}

	public void setProgramid(String programid) {
		this.programid = programid;
		if (mActivity instanceof ListBrowserActivity) {
			((ListBrowserActivity) mActivity).notifyDataChanged(this);
		}

	}

	public String getProgramid() {
		return this.programid;
	}

	@Override
	public String getReferenceTag(String extraInfo) {
		return null;
	}

	@Override
	public View getView(int itemPosition, ViewGroup container) {
		// Each call inflates a fresh row and replaces mViewGroup, so the popup anchors to the
		// newest row.
		mViewGroup = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.live_detail_info_item, container, false);
		updateView(mViewGroup, itemPosition, container);
		showShortcutWindow();
		return mViewGroup;
	}

	public void showShortcutWindow() {
		if (CryptSharedPreferences.getDefaultSharedPreferences(mActivity).getBoolean(shareprefrence_add_to_desktop, true)) {
			// The content view is built only on the first call; later calls skip straight to the
			// delayed show below.
			if (mPopupWindow != null && mPopupWindow.getContentView() == null) {
				ImageView mDesktopImageView = new ImageView(mActivity);
				// Sized 210 by 36 dp, the same as the popup window set a few lines below.
				mDesktopImageView.setLayoutParams(new ViewGroup.LayoutParams(Utils.dip2px(mActivity, 210), Utils.dip2px(mActivity, 36)));
				mDesktopImageView.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_desktop));
				mDesktopImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CryptSharedPreferences.getDefaultSharedPreferences(mActivity).edit()
								.putBoolean(LiveDetailItemData.shareprefrence_add_to_desktop, false).commit();
						mPopupWindow.dismiss();
					}
				});

				mPopupWindow.setContentView(mDesktopImageView);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setBackgroundDrawable(null);
				mPopupWindow.setWidth(Utils.dip2px(mActivity, 210));
				mPopupWindow.setHeight(Utils.dip2px(mActivity, 36));
				// The anchor's measured width is read only after this 400 ms delay, when the row
				// has had time to be laid out.
				Handler mHanlder = new Handler(Looper.getMainLooper());
				mHanlder.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mViewGroup != null) {
							View mAddItem = mViewGroup.findViewById(R.id.add);

							int mAddItemWidth = mAddItem.getMeasuredWidth();
							// The x offset is half the anchor width minus 210 dp plus 22 dp; at a
							// density of 1 with a 100 px anchor that gives 50 - 210 + 22 = -138,
							// so the popup's right edge lands 22 px past the anchor's centre.
							if (mPopupWindow != null)
								mPopupWindow.showAsDropDown(mAddItem, (mAddItemWidth / 2) + Utils.dip2px(mActivity, -210) + Utils.dip2px(mActivity, 22),
									Utils.dip2px(mActivity, 0));
						}
					}
				}, 400);
			}

			// Runs on every call while the preference is true, so a popup that already has content
			// is shown again after 400 ms.
			Handler mHanlder = new Handler(Looper.getMainLooper());
			mHanlder.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mViewGroup != null) {
						View mAddItem = mViewGroup.findViewById(R.id.add);

						int mAddItemWidth = mAddItem.getMeasuredWidth();
						if (mPopupWindow != null)
							mPopupWindow.showAsDropDown(mAddItem, (mAddItemWidth / 2) + Utils.dip2px(mActivity, -210) + Utils.dip2px(mActivity, 22),
									Utils.dip2px(mActivity, 0));
					}
				}
			}, 400);

		}
	}

	public void dismissShortcutWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void updateView(View view, int itemPosition, ViewGroup container) {
		// With no bean nothing is bound, leaving the inflated layout untouched.
		if (mVideoData != null) {
			ImageView mAddItemImage;
			View afi = view.findViewById(R.id.collect_image_view);
			afi.setOnClickListener(this);
			ImageView iv = (ImageView) afi.findViewById(R.id.collect_iv);
			// Icon and label follow isFavor, which the collect handlers change before they redraw
			// this item.
			iv.setImageResource(isFavor ? R.drawable.ic_collect_select_live : R.drawable.icon_uncollection_live);
			TextView tv = (TextView) afi.findViewById(R.id.collect_tv);
			tv.setText(isFavor ? "已收藏" : "收藏");

			// The ViewCache kept as the row's tag lets later updateView calls on the same row skip
			// the findViewById lookups.
			ViewCache viewcache = (ViewCache) view.getTag();
			if (viewcache == null) {
				viewcache = new ViewCache();
				viewcache.put(R.id.textview_livename, view.findViewById(R.id.textview_livename));
				viewcache.put(R.id.add, view.findViewById(R.id.add));
				viewcache.put(R.id.addimage, view.findViewById(R.id.addimage));
				viewcache.put(R.id.addtext, view.findViewById(R.id.addtext));
				viewcache.put(R.id.tv_amount, view.findViewById(R.id.tv_amount));
				view.setTag(viewcache);
			}

			TextView nameTextView = (TextView) viewcache.get(R.id.textview_livename);
			View mAddItem = viewcache.get(R.id.add);
			mAddItemImage = (ImageView) viewcache.get(R.id.addimage);
			TextView mAddItemText = (TextView) viewcache.get(R.id.addtext);
			TextView mTextview_amount = (TextView) viewcache.get(R.id.tv_amount);
			// An amount of "1200" is shown as "1200播放"; an empty or null amount hides the view.
			if (mTextview_amount != null && !TextUtils.isEmpty(mVideoData.amount)) {
				mTextview_amount.setText(mVideoData.amount + "播放");
				mTextview_amount.setVisibility(View.VISIBLE);
			} else {
				mTextview_amount.setVisibility(View.GONE);
			}

			Drawable mAddItemImageDrawable = mActivity.getResources().getDrawable(R.drawable.ic_add_desktop);
			mAddItemImage.setImageDrawable(mAddItemImageDrawable);

			if (nameTextView != null) {
				// An empty contentname leaves whatever text the name view already has.
				if (!TextUtils.isEmpty(mVideoData.contentname)) {
					nameTextView.setText(mVideoData.contentname);
				}
			}

			// Every bind clears the add button's disabled state and its text colour, setting them
			// to enabled and 0xFF666666.
			mAddItem.setOnClickListener(this);
			mAddItem.setEnabled(true);
			mAddItemText.setTextColor(0xFF666666);
		}
	}

	/**
	 * Opens the chapter list for this program; the + "" concatenation turns a null programid into
	 * the text "null" in the parentid parameter.
	 */
	private void getLaunchIntentVideoChapters() {
		String url = UriBuilder.buildPPSUri(mActivity, new BasicNameValuePair("requestid", "videotoc_v1"),
				new BasicNameValuePair("parentid", mVideoData.programid + "")).toString();
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mActivity, null, url, VideoDetailChapterFactory.class.getName(), null);
		intent.putExtra("ICONURL", mVideoData.logourl);
		intent.putExtra("isWatchMe", false);
		IntentUtil.setTitleText(intent, mVideoData.contentname);
		intent.putExtra("contentid", mVideoData.contentid);
		intent.putExtra("programid", mVideoData.programid);
		intent.putExtra("contentname", mVideoData.contentname);
		intent.putExtra("orderurl", mVideoData.orderurl);
		intent.putExtra("pricetype", mVideoData.type);
		IntentUtil.setLayoutID(intent, R.layout.act_comic_detail_chapter_list);
		mActivity.startActivity(intent);
	}

	public void setXmlData(String xmlData) {
		mXmlData = xmlData;
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.add:
			ImageView imageView = new ImageView(mActivity);
			// The add tap is logged before the logo load begins.
			MiguEvent.Builder logbuilder = new MiguEvent.Builder(mActivity);
			logbuilder.setEvent(3).setTarget(mVideoData.contentname).setObject(MiguEvent.fixgcid("live", mVideoData.programid))
					.setObjectId(18).setPageId(107);
			MiguEvent log = logbuilder.build();
			log.report();
			// The loader is made once, on the first add tap, with this item as its listener.
			if (mViewLoader == null)
				mViewLoader = new ViewDrawableLoader(mActivity, this);
			String imgurl = mVideoData.logourl;
			// the loaded logo creates the shortcut in onViewDrawablePrepare
			elmero.loader.util.Utils.displayNetworkImage(imageView, mViewLoader, -1, imgurl, "");

			// An add tap also turns the hint off for good and closes it if it is showing.
			if (CryptSharedPreferences.getDefaultSharedPreferences(mActivity).getBoolean(shareprefrence_add_to_desktop, true)) {
				CryptSharedPreferences.getDefaultSharedPreferences(mActivity).edit()
						.putBoolean(LiveDetailItemData.shareprefrence_add_to_desktop, false).commit();

				if (mPopupWindow != null && mPopupWindow.isShowing()) {

					mPopupWindow.dismiss();

				}
			}

			break;

		case R.id.collect_image_view:
			if (!isPostData) {
				isPostData = true;
				setCollectState();
			}
			break;
		}
	}

	/**
	 * Sends 0 when the item is currently collected and 1 otherwise; for example, with isFavor true
	 * the request carries 0, and a reply with what 0 flips isFavor to false and redraws the item.
	 * A reply with what 1 shows msg.obj, or "失败" when it is null, and what 3 only clears
	 * isPostData.
	 */
	private void setCollectState() {

		Handler handler = new Handler(mActivity.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					isPostData = false;
					isFavor = isFavor ? false : true;
					((ListBrowserActivity) mActivity).notifyDataChanged(LiveDetailItemData.this);
					break;
				case 1:
					isPostData = false;
					String failReason = (String) (msg.obj == null ? "失败" : msg.obj);
					ToastUtil.showToast(mActivity, failReason);
					break;
				case 3:
					isPostData = false;
					break;
				}
			}
		};
		CollectDelUtilPair pair = new CollectDelUtilPair(mActivity, handler);
		if (mPauseOrResumeVideo != null) {
			pair.setmPauseOrResumeVideo(mPauseOrResumeVideo);
		}
		// Passes the programid field set by setProgramid, not the bean's programid.
		pair.setProgramid(programid);
		pair.cancleCollect(mVideoData.contentid, "live", isFavor ? 0 : 1, mAiid);
	}

	private String getUrl() {
		String contentid = mVideoData.contentid;
		String programid = mVideoData.programid;
		Uri uri = UriBuilder.buildUri("miguhui://livedetail", new BasicNameValuePair("requestid", "livedetail_v1"),
				new BasicNameValuePair("contentid", contentid), new BasicNameValuePair("programid", programid));
		return uri.toString();
	}

	/**
	 * With the popup set to null, later showShortcutWindow calls and pending runnables find it
	 * null and skip showing it.
	 */
	public void onActivityDestroy() {
		dismissShortcutWindow();
		mPopupWindow = null;
	}

	@Override
	public Drawable onViewDrawablePrepare(View view, final Drawable drawable) {
		if (drawable != null && drawable instanceof BitmapDrawable) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Utils.addShortcut(mActivity, getUrl(), ((BitmapDrawable) drawable).getBitmap(), mVideoData.contentname);
				}
			});
		}
		return null;
	}

	@Override
	public void onViewDrawableChanged(View view, Drawable drawable, boolean done) {
		// The failure toast appears only for an unfinished callback that carries no drawable.
		if (!done) {
			if (drawable == null) {
				ToastUtil.showCommonToast(mActivity, "创建快捷方式失败", Toast.LENGTH_SHORT);
			}
		}
	}
}
