/*
 * Renders a home-list row with two item cells side by side, filled from the card's items starting
 * at mStartPos and wrapping once to the start of the array, and handles taps on those cells.
 * getView inflates the row, sizes both images, then hands off to updateView. updateView binds each
 * cell; for a live program with positive start and end times it shows a state badge through
 * updateLiveItemState. A cell tap first goes to needLiveHandle, which may toast, open a replay
 * page or subscribe, and the item's detail URL opens only when that returns false; the action area
 * starts playback instead.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.live.datamodule.ISubscribeResultListener;
import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.live.datamodule.ProgramItem;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datafactory.CommonDialogDataFactory;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.CommonDialogData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.DarkAccidentProofListener;
import cn.zendarel.miguhui.widget.MarkTextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.UIUtil;

public class TwoColumnHorizontalItem extends AttachListItem implements
		View.OnClickListener, ISubscribeResultListener {

	/**
	 * When false, a cell whose index had to wrap past the end of the items is bound but made
	 * INVISIBLE. The default true shows items from the start of the array in that cell.
	 */
	private boolean autoToNext = true;
	/**
	 * Both cells share one touch listener, and updateView points it at the image id each time.
	 */
	private DarkAccidentProofListener mDarkProofListener = new DarkAccidentProofListener();

	public TwoColumnHorizontalItem(Activity activity, CardData card,
			IViewDrawableLoader imageLoader, String baseUrl, int width,
			AnimationHelper helper) {
		super(activity, card, imageLoader, baseUrl, width, helper);
	}
	
	public void setAutoToNext(boolean autoToNext){
		this.autoToNext =  autoToNext;
	}

	@Override
	public View getView(int position, ViewGroup parent) {

		View view = mActivity.getLayoutInflater().inflate(
				R.layout.migu_home_item_general_2_h, parent, false);
		ViewGroup childView = (ViewGroup) view;
		// Only the row's children at indices 1 and 3 are item cells; i * 2 + 1 maps columns 0 and
		// 1 to them. updateView and the action-area branch of onClick rely on the same layout.
		for (int i = 0; i < 2; i++) {
			setLayoutParams(childView.getChildAt(i * 2 + 1));
		}
		updateView(view, position, parent);
		return view;
	}

	public void setLayoutParams(View view) {
		DisplayMetrics mDisplayMetrics = UIUtil.getDisplayMetric(mActivity);
		ImageView imageView = (ImageView) view.findViewById(R.id.img);
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		// Each image takes half the screen width after 5dp is removed, and its height keeps a
		// 327:210 ratio. Example: 1080 px at density 3 gives (int)1065 / 2 = 532 px wide and
		// (int)(532 / 327 * 210) = 341 px high.
		layoutParams.width = (int) (mDisplayMetrics.widthPixels - 5 * mDisplayMetrics.density) / 2;
		layoutParams.height = (int) (layoutParams.width / 327f * 210f);
		imageView.setLayoutParams(layoutParams);
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		super.updateView(view, position, parent);
		ViewGroup viewGroup = (ViewGroup) view;
		for (int i = 0; i < 2; i++) {
			View singleLayout = viewGroup.getChildAt(i * 2 + 1);
			// The cell id becomes its column, 0 or 1, so onClick can add it to mStartPos to find
			// the item.
			singleLayout.setId(i);
			singleLayout.setOnClickListener(this);
			singleLayout.setOnTouchListener(mDarkProofListener);
			MarkTextView markLabelView = (MarkTextView) singleLayout
					.findViewById(R.id.mark_layout);
			TextView livestate =  (TextView) singleLayout.findViewById(R.id.live_state);
			// The badge and play-time views start hidden; only the live-program branch below can
			// show them again.
			if(livestate != null)
				livestate.setVisibility(View.GONE);
			TextView playtime =  (TextView) singleLayout.findViewById(R.id.live_playtime);
			if(playtime != null)
				playtime.setVisibility(View.GONE);
			ImageView imageView = (ImageView) singleLayout
					.findViewById(R.id.img);
			TextView title = (TextView) singleLayout.findViewById(R.id.name);
			TextView slogans2 = (TextView) singleLayout
					.findViewById(R.id.slogan);

			mDarkProofListener.setDarkViewId(R.id.img);

			int itemPos = mStartPos + i;
			singleLayout.setVisibility(View.VISIBLE);
			// The index wraps only once. With 3 items and mStartPos 2, column 1 gives 3, which
			// becomes 0.
			if (itemPos > mCard.items.length - 1) {
				itemPos -= mCard.items.length;
				if (!autoToNext) {
					singleLayout.setVisibility(View.INVISIBLE);
				}
			}
			Item item = null;
			// An index still out of range after the single wrap throws here. The cell is then
			// hidden and the method returns, so any later column is not bound.
			try {
				item = mCard.items[itemPos];
			} catch (Exception e) {
				singleLayout.setVisibility(View.INVISIBLE);
				return;
			}
			TypeViewHelper.setMarkTextView(markLabelView, item.marktext,
					item.markcolor);
			// For a live program with both times set, the state badge replaces the corner mark. An
			// empty slogan is GONE here, but INVISIBLE in the other branch, where it keeps its
			// space.
			if(item.type == Item.TYPE_LIVEPROGRAM && item.playbegintime > 0 && item.playendtime > 0){
				markLabelView.setVisibility(View.GONE);
				livestate.setVisibility(View.VISIBLE);
				updateLiveItemState(playtime, livestate, item);
				slogans2.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(item.slogan))
					slogans2.setText(item.slogan);
				else {
					slogans2.setVisibility(View.GONE);
				}
			}
			else{
				livestate.setVisibility(View.GONE);
				slogans2.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(item.slogan))
					slogans2.setText(item.slogan);
				else {
					slogans2.setVisibility(View.INVISIBLE);
				}
			}
				
			title.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(item.name))
				title.setText(item.name);
			else {
				title.setVisibility(View.INVISIBLE);
			}
			
			Utils.displayNetworkImage(imageView, mImageLoader,
					getDefaultIconRid(), item.iconurl, mBaseUrl);
		}

	}
	
	/**
	 * Sets the badge text and background by comparing System.currentTimeMillis with playbegintime
	 * and playendtime in milliseconds. The views are left untouched unless the item is a live
	 * program with a detail URL and positive times. Inside the window the badge shows live. After
	 * the end it shows replay. Otherwise the program is upcoming: its start time is shown, plus a
	 * subscribed or subscribe badge.
	 */
	private void updateLiveItemState(TextView playtimeView, TextView stateView,
			Item item) {
		if (item == null) {// 如果item为空或者播放时间不符合要求
			return;
		}
		if (TextUtils.isEmpty(item.detailurl)) {
			return;
		}
		if (item.type != Item.TYPE_LIVEPROGRAM) {
			return;
		}
		if (item.playbegintime <= 0 || item.playendtime <= 0) {
			return;
		}
		if(playtimeView != null)
			playtimeView.setVisibility(View.GONE);
		long playStartTime = item.playbegintime;
		long playEndTime = item.playendtime;
		long currentTime = System.currentTimeMillis();
		// Both ends are inclusive, so the exact start or end millisecond counts as live.
		if (currentTime >= playStartTime && currentTime <= playEndTime) {
			if (stateView != null) {
				stateView.setText("直播中");
				stateView.setBackgroundResource(R.drawable.ic_state_living);
			}
			return;
		}

		if (currentTime > playEndTime) {
			if (stateView != null) {
				stateView.setText("回看");
				stateView.setBackgroundResource(R.drawable.ic_state_review);
			}
			return;
		}

		if(playtimeView != null){
			playtimeView.setVisibility(View.VISIBLE);
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			// Keeps characters 5 to 16 of the formatted date. With a four-digit year this drops
			// the year and the seconds, leaving month, day, hour and minute, followed by the
			// broadcast suffix.
			playtimeView.setText(format.format(new Date(item.playbegintime + 0))
						.substring(5, 17) + " 播出");
		}
		
		// 已预约的节目要显示其状态和时间
		ProgramItem program = LiveController.copyItemToProgramItem(item);
		// The subscription is checked on a ProgramItem built from the item, the same conversion
		// that needLiveHandle uses when subscribing.
		if (LiveController.getInstance().checkIsSubscribed(program)) {
			if (stateView != null){
				stateView.setText("已预约");
				stateView.setBackgroundResource(R.drawable.ic_state_subscribed);
			}
		} else {
			if (stateView != null) {
				stateView.setText("预约");
				stateView.setBackgroundResource(R.drawable.ic_state_subscribe);
			}
		}
	}
	

	/**
	 * Returns local midnight at the start of the day 48 hours before now, in milliseconds. It
	 * formats now minus two days, keeps the date part and parses it back with 00:00:00. Any
	 * exception yields 0; no positive start time is below 0, so needLiveHandle then treats no
	 * program as expired.
	 */
	private long getAvailableLiveProgramTimeMills() {
		long availableTime = 0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss");
			Date curDate = new Date(new Date().getTime() - 48 * 60 * 60 * 1000);
			String curDateTime = formatter.format(curDate);
			curDateTime = curDateTime.substring(0, 10);
			curDateTime = curDateTime + " 00:00:00";
			Date dayStart = formatter.parse(curDateTime);
			availableTime = dayStart.getTime();
		} catch (Exception e) {
		}

		return availableTime;
	}

	/**
	 * Decides what a tap on a cell does; true means the tap was consumed and onClick must not open
	 * the detail URL. Non-live items, and items missing a detail URL or times, return false at
	 * once. The checks run in order: expired, live now, within two minutes of start, ended,
	 * already subscribed, then subscribe. Because expiry comes first, an ended program that began
	 * before the cutoff gets the expired toast, not the replay page.
	 */
	private boolean needLiveHandle(Item item) {
		
		if (item==null || TextUtils.isEmpty(item.detailurl)) {
			return false;
		}
		if (item.type != Item.TYPE_LIVEPROGRAM) {
			return false;
		}
		if (item.playbegintime <= 0 || item.playendtime <= 0) {
			return false;
		}
		long playStartTime = item.playbegintime;
		long playEndTime = item.playendtime;
		long currentTime = System.currentTimeMillis();
		ProgramItem program = LiveController.copyItemToProgramItem(item);

		if(playStartTime < getAvailableLiveProgramTimeMills()){
			ToastUtil.showCommonToast(mActivity, "节目已过期", Toast.LENGTH_SHORT);
			return true;
		}
		// 直播过程的节目点击需跳转详情页
		if (currentTime >= playStartTime && currentTime <= playEndTime) {
			return false;
		}
		// Two-minute window: for a program starting at T, taps from T - 120000 ms up to T - 1 ms
		// show the about-to-start toast and still open the detail page.
		if (currentTime < playStartTime
				&& currentTime >= playStartTime - 2 * 60 * 1000) {
			ToastUtil.showCommonToast(mActivity, "《" + item.name + "》" + "即将开始",
					Toast.LENGTH_SHORT);
			return false;
		}

		// 点击回看节目直接跳转H5详情页
		if (currentTime > playEndTime) {
			// A replay opens the detail URL directly, with isreview set and the ProgramItem
			// attached, and consumes the tap.
			Bundle data = new Bundle();
			data.putBoolean("isreview", true);
			data.putParcelable("program", program);
			LaunchUtil launch = new LaunchUtil(mActivity);
			IntentUtil.setUniComponentInfo(data, getUniComponentInfo());
			launch.launchBrowser(item.name, item.detailurl, data, false);
			return true;
		}
		// 已经预约过的节目不再进行预约
		if (LiveController.getInstance().checkIsSubscribed(program)) {
			ToastUtil.showCommonToast(mActivity, "您已预约当前节目",Toast.LENGTH_SHORT);
			return true;
		}

		// Only a successful subscription shows feedback and refreshes the list, which needs
		// mActivity to be a ListBrowserActivity for the cast. The first success shows a one-time
		// dialog and records it, so later successes only toast. A failed subscribe still returns
		// true.
		if (LiveController.getInstance().SubscribeLiveProgram(mActivity,
				program)) {
			if(LiveController.getInstance().getIsFirstSubscribe(mActivity)){
				CommonDialogData dialogData = new CommonDialogData();
				dialogData.title = "温馨提示";
				dialogData.positiveButtonText = "我知道了";
				dialogData.content = "预约成功，到点我们会提醒您哦";
				Intent intent = CommonDialogDataFactory.getIntent(mActivity,dialogData);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mActivity.startActivity(intent);
				LiveController.getInstance().setFirstSubscribed(mActivity);
			}
			else{
				ToastUtil.showCommonToast(mActivity, "预约成功", Toast.LENGTH_SHORT);
			}
			((ListBrowserActivity)mActivity).notifyDataChanged(this);
		}

		return true;

	}

	private int getDefaultIconRid() {
		return R.drawable.img_default;
	}

	/**
	 * Two kinds of view share this listener: views with id action_layout, and the two cells whose
	 * ids updateView set to 0 and 1.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_layout) {
			// The action view sits inside a cell, so its grandparent is the row. Halving the
			// cell's child index (1 or 3) gives column 0 or 1, and the same single wrap as in
			// updateView follows.
			ViewParent parent = v.getParent().getParent();
			ViewGroup viewGroup = (ViewGroup) parent;
			int index = viewGroup.indexOfChild((ViewGroup) v.getParent());
			index = index / 2 + mStartPos;
			index = (index > mCard.items.length - 1) ? index - mCard.items.length
					: index;
			Item item = mCard.items[index];
			PlayUtils.doPlayAction(mActivity, mCard, item,
					getUniComponentInfo());
			return;
		}
		int index = v.getId() + mStartPos;
		index = index > mCard.items.length - 1 ? index - mCard.items.length
				: index;
		Item item = mCard.items[index];
		// needLiveHandle runs first and may already toast, open a replay page or subscribe. The
		// detail page opens only if it did not consume the tap and detailurl passes
		// Utils.isUrlString.
		if (!needLiveHandle(item) && Utils.isUrlString(item.detailurl)) {
			LaunchUtil launch = new LaunchUtil(mActivity);
			Bundle bundle = new Bundle();
			IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
			launch.launchBrowser(item.name, item.detailurl, bundle, false);
			return;
		}
	}

	/**
	 * Returns true only when both sides qualify. The card must be type 3 with at least one
	 * live-program item that has positive times and a detail URL. The program must have positive
	 * times and a non-empty programid and contentid. The program is never matched against the
	 * card's items, so any qualifying program refreshes any qualifying card.
	 */
	private boolean canNotify(CardData card, ProgramItem program) {
		if (program == null) {
			return false;
		}
		if (program.playbegintime <= 0 || program.playendtime <= 0) {
			return false;
		}
		if (TextUtils.isEmpty(program.programid)
				|| TextUtils.isEmpty(program.contentid)) {
			return false;
		}
		if (card == null) {
			return false;
		}
		if (card.type != 3) {
			return false;
		}
		if (card.items == null || card.items.length <= 0) {
			return false;
		}
		for (Item item : card.items) {
			if (item == null) {
				continue;
			}
			if (item.type != Item.TYPE_LIVEPROGRAM) {
				continue;
			}
			if (item.playbegintime <= 0 || item.playendtime <= 0) {
				continue;
			}
			if (TextUtils.isEmpty(item.detailurl)) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * Delegates to canNotify with this row's own card.
	 */
	@Override
	public boolean needUpdate(ProgramItem program) {
		if (program == null) {
			return false;
		}
		return canNotify(mCard, program);
	}
}
