/*
 * A list item that shows a titled block of up to four recommended apps loaded from `req_url`. The
 * constructor starts the request straight away. `MyJsonParser` fills `result`, sets `mIsLoadOver`,
 * and then asks the hosting `ListBrowserActivity` on the UI thread to refresh this item. `getView`
 * and `updateView` redraw through `UpdataViewData`. That method shows a progress state until
 * loading is over, then either an empty state or a row of tappable entries that open each item's
 * detail URL in a browser. The parser writes `mIsLoadOver`, `result` and `retryCount`;
 * `mContextView` is written by `updateView` and read by the parser. The context must be an
 * `Activity`, because it is cast in several places.
 */
package cn.zendarel.miguhui.detail.itemdata;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.detail.datamodule.AppRecommendsData;
import cn.zendarel.miguhui.detail.datamodule.GameAppDetailData;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;

import elmero.imageloader.IViewDrawableLoader;
import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;
import elmero.util.AspLog;
import elmero.util.ThreadUtil;

public class AppDetailRecommendItemData extends AbstractListItemData {
	private Context mContext;
	private IViewDrawableLoader mDrawableLoader;
	private String mTitle;
	/**
	 * True once a non-null reader was parsed or all retries ran out; `UpdataViewData` uses it to
	 * choose between the progress state and the result or empty state.
	 */
	private boolean mIsLoadOver = false;
	/**
	 * With a limit of 4, a null reader triggers at most four reloads, so a URL is requested at
	 * most five times: retryCount goes 0→4, and the fifth null reader ends loading.
	 */
	private static final int maxRetryCount = 4;
	private int retryCount = 0;
	/**
	 * Null until the first non-null reader arrives; a null result or null `items` both render as
	 * "no recommends".
	 */
	AppRecommendsData result;

	GameAppDetailData mDetailData;

	private String req_url;

	public AppDetailRecommendItemData(Context context, String url,
									  GameAppDetailData detailData, String title,
									  IViewDrawableLoader loader) {

		this.mContext = context;
		this.mDrawableLoader = loader;
		this.mTitle = title;
		this.mDetailData = detailData;
		this.req_url = url;

		// Loading starts at construction, before any view exists, so the response can arrive while
		// `mContextView` is still null.
		loadRecomments();

		ThreadUtil.queueWork(new Runnable() {

			@Override
			public void run() {

			}

		});
	}

	/**
	 * Last view bound by `updateView`; the parser only notifies the activity once this is set,
	 * that is after the item has been drawn at least once.
	 */
	View mContextView;

	/**
	 * Only the direct children of `v` are switched between GONE and VISIBLE; deeper descendants
	 * keep their own visibility, and a non-`ViewGroup` is ignored.
	 */
	private void HideChildrens(View v, boolean bhide) {
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				group.getChildAt(i).setVisibility(bhide ? View.GONE : View.VISIBLE);
			}

		}
	}

	@Override
	public View getView(final int position, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// A fresh layout is inflated on every call, and `updateView` then fills it.
		View convertView = inflater.inflate(R.layout.appdetail_recommend_items,
				parent, false/* does not need attach to parent now */);
		updateView(convertView, position, parent);
		return convertView;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		mContextView = convertView;
		TextView titleTV = (TextView) convertView.findViewById(R.id.title_desc);
		titleTV.setText(mTitle);

		UpdataViewData(convertView);

	}

	public void UpdataViewData(View convertView) {
		LinearLayout layout = ((LinearLayout) convertView.findViewById(R.id.recommend_content_layout));
		// Content and progress are shown first; each branch below then decides whether the
		// progress indicator stays.
		layout.setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.recommends_progress).setVisibility(View.VISIBLE);
		if (mIsLoadOver) {
			// A failed read, exhausted retries (result still null) and a zero-length list all land
			// in this empty state.
			if (result == null || result.items == null || result.items.length <= 0) {
				convertView.findViewById(R.id.recommends_progress).setVisibility(View.GONE);
				convertView.findViewById(R.id.no_recommends).setVisibility(View.VISIBLE);
				HideChildrens(convertView,true);
				return;
			} else {

				HideChildrens(convertView,false);

				convertView.findViewById(R.id.recommends_progress).setVisibility(View.GONE);
				convertView.findViewById(R.id.no_recommends).setVisibility(View.GONE);

				// Clearing first keeps repeated refreshes from stacking duplicate entries.
				layout.removeAllViews();
				// Caps the row at four entries: for example, 7 items show 4, and 2 items show 2.
				int showcount = result.items.length > 4 ? 4 : result.items.length;

				for (int i = 0; i < showcount; i++) {

					// Casts `mContext` to `Activity`, so this item needs an `Activity` context.
					LayoutInflater factory = ((Activity) mContext).getLayoutInflater();
					View view = factory.inflate(R.layout.migu_order_item_app_layout, null);

					view.setBackgroundResource(R.drawable.selector_other_autor_item_bg);
					RecycledImageView imgView = ((RecycledImageView) view.findViewById(R.id.itemAppImg));
					TextView nameView = (TextView) view.findViewById(R.id.itemAppNameTv);
					view.findViewById(R.id.itemAppTypeTv).setVisibility(View.GONE);

					Utils.displayNetworkImage(imgView, mDrawableLoader, R.drawable.app_default,
							result.items[i].iconurl, null);
					nameView.setText(result.items[i].name);

					final Item item = result.items[i];
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (item != null) {
								LaunchUtil lu = new LaunchUtil(mContext);
								// Only a detail URL accepted by `isUrlString` opens a browser,
								// with the base item's `getUniComponentInfo` in the extras; any
								// other tap does nothing.
								if (elmero.util.Utils.isUrlString(item.detailurl)) {
									Bundle extras = new Bundle();
									IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());

									lu.launchBrowser(item.name, item.detailurl , extras ,
										false);
								}
							}
						}
					});
					layout.addView(view);
				}
			}
		} else {
			// While still loading, only the progress indicator is shown; entries from an earlier
			// bind are left as they were.
			convertView.findViewById(R.id.recommends_progress).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.no_recommends).setVisibility(View.GONE);
			return;
		}
	}

	/**
	 * Requests `req_url` with the default HTTP headers and hands the response to a new parser;
	 * called from the constructor and again on each retry.
	 */
	private void loadRecomments() {
		DataLoader loader = DataLoader.getDefault(mContext);
		MyJsonParser builder = new MyJsonParser(mContext);

		loader.loadUrl(req_url,
				(String) null, MiguApplication.getDefaultHttpHeaderMaker(mContext),
				builder
		);
	}

	private class MyJsonParser extends JsonBaseParser {

		public MyJsonParser(Context context) {
			super(context);
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader jsonReader, String fromUrl, boolean isFromCache)
				throws UniformErrorException {
			// A null reader counts as a failed load: the thread running the parser sleeps 500 ms,
			// then the request is reissued.
			if(jsonReader == null) {
				AspLog.w(TAG,"recommends jsonReader is null!!! "+fromUrl);
				if(retryCount < maxRetryCount) {
					retryCount ++ ;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Stays false during a retry, so the view keeps showing progress and no
					// refresh is posted.
					mIsLoadOver = false;
					loadRecomments();
				} else
					mIsLoadOver = true;
			} else {
				AspLog.d(TAG, "parseRecommends: " + jsonReader + " & " + fromUrl + " & " + isFromCache);
				// Set before `readObject`, so a read exception still counts as loaded, with
				// `result` holding whatever was read.
				mIsLoadOver = true;
				result = new AppRecommendsData();
				try {
					jsonReader.readObject(result);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A refresh is posted only when loading is over, either with data or after the last
			// retry.
			if(mIsLoadOver) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AspLog.w(TAG,"recommends JsonObjectReader over");
						// If the item was never drawn, no refresh is needed; the first `getView`
						// will render from `result` directly.
						if(mContextView != null)
							((ListBrowserActivity) mContext).notifyDataChanged(AppDetailRecommendItemData.this);
					}
				});
			}
			return false;
		}
	}
}
