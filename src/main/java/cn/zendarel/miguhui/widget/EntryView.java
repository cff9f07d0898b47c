/*
 * Shows a horizontal row of tappable entries, each an inflated item with a network icon, a name
 * and an optional divider. setEntryDatas stores the array and rebuilds the row through
 * updateAllItem, which hides surplus children and then reuses or inflates one child per position
 * in updateItem and fills it in updateItemValue. Each visible child carries its EntryData as its
 * tag. onClick reads that tag to report an event and open the entry's URL, or, for a live-detail
 * entry when a live program was played recently, a URL built for that program. Every constructed
 * instance adds a weak reference to itself to one list shared by all instances.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.video.activity.LivePlayLogicController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;
import elmero.video.db.WatchedVideoData;

public class EntryView extends LinearLayout implements View.OnClickListener {

	protected LayoutInflater mLayoutInflater;
	protected IViewDrawableLoader mViewImageLoader;
	protected String mBaseUrl;
	protected EntryData[] mEntryDatas;
	/**
	 * Width of one item slot: one fifth of the display width in pixels, set in initLayout.
	 */
	private int DIVID_WIDTH;
	private int DIVID_HEIGHT;
	/**
	 * Static and synchronized, so all instances share it. Weak references mean the list alone does
	 * not keep a view reachable.
	 */
	private static final List<WeakReference<EntryView>> mEntryViews = Collections
			.synchronizedList(new ArrayList<WeakReference<EntryView>>(2));

	public EntryView(Context context) {
		super(context);
		initLayout();
	}

	public EntryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public EntryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	private void initLayout() {
		getResources();
		Context applicationContext = getContext().getApplicationContext();
		// For example, a 1080 px wide display gives 216 px per slot.
		DIVID_WIDTH = UIUtil.getDisplayMetric(getContext()).widthPixels / 5;
		DIVID_HEIGHT = LayoutParams.WRAP_CONTENT;
		mLayoutInflater = LayoutInflater.from(applicationContext);
		int width = Utils.dip2px(applicationContext, 43.0F);// 图标宽度
		int height = Utils.dip2px(applicationContext, 40.0F);// 图标高度
		int cornerRadius = (int) applicationContext.getResources()
				.getDimension(R.dimen.round_rect_corner_normal);// 图标圆角
		// Icons load through a listener that rounds them to 43 by 40 dp with the configured corner
		// radius.
		mViewImageLoader = new ViewDrawableLoader(applicationContext,
				new RoundRectDrawableListener(width, height, cornerRadius));
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The row is at least as wide as the display, even when it has few children.
		setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
		mEntryViews.add(new WeakReference<EntryView>(this));
	}

	/**
	 * A child needs count greater than zero for the width division; updateAllItem only calls this
	 * with a non-empty array. Five or more entries get one fifth of the screen each. Fewer entries
	 * split the five-slot width between them: with DIVID_WIDTH 216 and count 3, each gets 216 * 5
	 * / 3 = 360 px.
	 */
	private void updateItem(EntryData item, int currentPos, int count,
			boolean withDivider) {
		View view = null;
		// Positions are visited in ascending order, so a missing child is always the next one to
		// append.
		if (getChildCount() <= currentPos) {
			// Inflated without a parent; the layout params are supplied by addView just below.
			view = mLayoutInflater.inflate(
					R.layout.migu_home_item_operator_column, null);
			LayoutParams params = new LayoutParams(count >= 5 ? DIVID_WIDTH : DIVID_WIDTH * 5/count, DIVID_HEIGHT);
			addView(view, params);
		} else {
			view = getChildAt(currentPos);
			LayoutParams params = (LayoutParams) view.getLayoutParams();
			params.width = count >= 5 ? DIVID_WIDTH : DIVID_WIDTH * 5/count;
			params.height = DIVID_HEIGHT;
			view.setLayoutParams(params);
		}
		// A null entry hides its slot and clears the tag, so a tap on it does nothing in onClick.
		if (item == null) {
			view.setVisibility(GONE);
			view.setTag(null);
		} else {
			view.setVisibility(VISIBLE);
			// The divider is only shown before items after the first.
			updateItemValue(item, view, withDivider && currentPos > 0);
		}
	}

	/**
	 * Surplus children are hidden and untagged, not removed, so updateItem can reuse them later.
	 */
	private void removeNeedlessView(int offset) {
		if (getChildCount() > offset) {
			for (int i = offset, N = getChildCount(); i < N; i++) {
				View view = getChildAt(i);
				view.setTag(null);
				view.setVisibility(GONE);
			}
		}
	}

	/**
	 * The inflated item layout must contain the icon, name and divider views, or the calls below
	 * fail.
	 */
	private void updateItemValue(EntryData data, View view, boolean withDivider) {
		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		TextView textView = (TextView) view.findViewById(R.id.name);
		View markView = view.findViewById(R.id.divider);

		imageView.setVisibility(VISIBLE);
		// White is shown while the image loads; the URL is resolved against mBaseUrl.
		displayNetworkImage(imageView, R.color.white, data.entryiconurl);

		textView.setText(data.entryname);
		markView.setVisibility(withDivider ? View.VISIBLE : View.GONE);
		view.setTag(data);
		view.setOnClickListener(this);
	}

	protected boolean needDisplayMark(EntryData data) {
		return false;
	}

	protected final void displayNetworkImage(ImageView imageView,
			int resDefaultLoading, String url) {
		Utils.displayNetworkImage(imageView, mViewImageLoader,
				resDefaultLoading, url, mBaseUrl);
	}

	public String getBaseUrl() {
		return mBaseUrl;
	}

	/**
	 * Set this before setEntryDatas, because icons are requested with the base URL current at that
	 * time.
	 */
	public void setBaseUrl(String baseUrl) {
		mBaseUrl = baseUrl;
	}

	/**
	 * Keeps the array reference itself; refreshAllItem re-renders from it.
	 */
	public void setEntryDatas(EntryData[] itemDatas, boolean withDivider) {
		mEntryDatas = itemDatas;
		updateAllItem(withDivider);
	}

	public EntryData[] getEntryDatas() {
		return mEntryDatas;
	}
	
	@Override
	public void onClick(View v) {
		// The tag is null for hidden slots, so those taps are ignored.
		EntryData mEntryData = (EntryData) v.getTag();
		if(mEntryData != null){
			String entryurl = mEntryData.entryurl;
			Uri u = Uri.parse(entryurl);
			String request_id = u.getQueryParameter("requestid");
			// The event is reported on every tagged tap, before any navigation.
			MiguEvent.Builder builder = new MiguEvent.Builder(getContext());
			builder.setEvent(3).setObjectId(20).setTarget(mEntryData.entryname);
		    MiguEvent build = builder.build();
		    build.report();
			// Only a case-insensitive "livedetail_v1" request id with a recorded last live program
			// takes this path; otherwise control falls through to the entry's own URL.
			if (request_id != null
					&& request_id.equalsIgnoreCase("livedetail_v1")) {
				// 有最近播放的直播节目时直接进入该节目的直播详情
				WatchedVideoData mWatchedData = LivePlayLogicController.getLastLivePlayedProgram(getContext());
				if (mWatchedData != null && mWatchedData.data != null) {
					String contentId = mWatchedData.data.contentid;
					String programid = mWatchedData.data.programid;
					// The detail URI carries the last played program's content and program ids.
					Uri uri = UriBuilder.buildUri("miguhui://livedetail",
							new BasicNameValuePair[] {
							new BasicNameValuePair("requestid", "livedetail_v1"),
						    new BasicNameValuePair("contentid",contentId),
						    new BasicNameValuePair("programid",programid)
						});
					LaunchUtil launchUtil = new LaunchUtil(getContext());
					Bundle bundle = new Bundle();
					IntentUtil.setUniComponentInfo(bundle, new UniComponentInfo(-1));
					// The string concatenation turns a null name into the text "null".
					launchUtil.launchBrowser("" + mEntryData.entryname, uri.toString(), bundle, false);
					// Returning here stops the generic launch below from also running.
					return;
				}
			} 
			LaunchUtil launchUtil = new LaunchUtil(getContext());
			Bundle bundle = new Bundle();
			IntentUtil.setUniComponentInfo(bundle, new UniComponentInfo(-1));
			launchUtil.launchBrowser(mEntryData.entryname, mEntryData.entryurl, bundle, false);

		}
	}
	/**
	 * A null or empty array hides every child. Otherwise children beyond the array length are
	 * hidden before the rest are updated.
	 */
	private void updateAllItem(boolean withDivider) {
		if (mEntryDatas == null || mEntryDatas.length < 1) {
			removeNeedlessView(0);
			return;
		}

		removeNeedlessView(mEntryDatas.length);// 当前各个栏目中按钮的个数
		int count = mEntryDatas.length;
		for (int i = 0; i < count; i++) {
			updateItem(mEntryDatas[i], i, count, withDivider);
		}
	}

	/**
	 * Re-renders the stored entries without replacing them.
	 */
	public void refreshAllItem(boolean withDivider) {
		updateAllItem(withDivider);
	}
}
