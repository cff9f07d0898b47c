package cn.zendarel.cartoon.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.cartoon.datamodule.CartoonData;
import cn.zendarel.comic.ComicActivity;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewImageLoader;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;

public class CartoonItemData extends AbstractListItemData {

	protected Activity mActivity;
	public CartoonData mCartoonData;
	protected IViewDrawableLoader mBitmapLoader;
	private LayoutInflater mInflater;
	private boolean isCartoon = false;

	public CartoonItemData(Activity activity, CartoonData cartoonData, IViewDrawableLoader bitmapLoader) {
		this.mActivity = activity;
		this.mCartoonData = cartoonData;
		this.mInflater = activity.getLayoutInflater();
		this.mBitmapLoader = bitmapLoader;
	}

	public CartoonItemData(Activity activity, CartoonData cartoonData, IViewDrawableLoader bitmapLoader, boolean isCartoon) {
		this.mActivity = activity;
		this.mCartoonData = cartoonData;
		this.mInflater = activity.getLayoutInflater();
		this.mBitmapLoader = bitmapLoader;
		this.isCartoon = isCartoon;
	}

	/**
	 * Leaves the activity, data and inflater null, so getView and updateView cannot be used with
	 * an item built this way.
	 */
	public CartoonItemData(AbstractListItemData.OnToggleListener toggle) {
		super(toggle);

	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View layout = mInflater.inflate(R.layout.cartoon_comic_item, null);
		updateView(layout, position, parent);
		return layout;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		final RecycledImageView logo = (RecycledImageView) convertView.findViewById(R.id.logo);
		RecycledImageView play = (RecycledImageView) convertView.findViewById(R.id.play);
		// For comics the play button keeps the layout's own image.
		if (isCartoon) {
			play.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.video_play));
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView author = (TextView) convertView.findViewById(R.id.author);
		TextView desc = (TextView) convertView.findViewById(R.id.desc);

		name.setText(mCartoonData.contentname);
		author.setText(mCartoonData.authorname);

		// Category and region are each cut to 8 characters and followed by a separator, and empty
		// ones are skipped; e.g. category Adventures, no region and not finished gives Adventur… |
		// 连载中.
		StringBuffer sb = new StringBuffer("");

		if (mCartoonData.categoryname != null && !"".equals(mCartoonData.categoryname)) {
			sb.append(CutStr(mCartoonData.categoryname, 8));
			sb.append(" | ");
		}
		if (mCartoonData.sourcename != null && !"".equals(mCartoonData.sourcename)) {
			sb.append(CutStr(mCartoonData.sourcename, 8));
			sb.append(" | ");
		}
		sb.append(mCartoonData.finished ? "完结" : "连载中");
		desc.setText(sb);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String views = "comicdetail";
				if (isCartoon) {
					views = "cartoondetail";
				}
				LaunchUtil launchUtil = new LaunchUtil(mActivity);
				Bundle param = new Bundle();
				IntentUtil.setUniComponentInfo(param, getUniComponentInfo());
				String url = "miguhui://" + views + "?requestid=cartoondetail_v1&contentid=" + mCartoonData.contentid;
				launchUtil.launchBrowser(mCartoonData.contentname, url, param, false);
			}
		});

		
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LaunchUtil launchUtil = new LaunchUtil(mActivity);
				Bundle param = new Bundle();
				Item item = new Item();
				// For type 1 the item itself carries icon and name, and an XML description of
				// chapter 1 of this content is passed to ComicActivity.getCartoonBundle.
				if (mCartoonData.type == 1) {
					item.type = 8;
					item.iconurl = mCartoonData.logourl;
					item.name = mCartoonData.contentname;
					
					String xmlString = "<root>"
							+ "<item>"
							+ "<contentCode>" + mCartoonData.contentid + "</contentCode>"
							+ "<name>" + mCartoonData.contentname + "</name>"
							+ "<chapterId></chapterId>"
							+ "<chapter>" + "1" + "</chapter>"
							+ "<pageNum></pageNum>"
							+ "<type>" + "2" + "</type>"
							+ "</item>"
							+ "</root>";
					ComicActivity.getCartoonBundle(null, null,
							xmlString, "");
				} else {
					item.type = 7;
					// Other types put a separate goods Item with name, id, order URL and icon into
					// the bundle; the played item gets only its type here.
					Item i = new Item();
					i.name = mCartoonData.contentname;
					i.contentid = mCartoonData.contentid;
					i.orderurl = mCartoonData.orderurl;
					i.iconurl = mCartoonData.logourl;
					IntentUtil.setGoodsItem(param, i);
				}

				item.orderurl = mCartoonData.orderurl;
				// Fills the name on the non-type-1 path, where it was not set above.
				if (TextUtils.isEmpty(item.name) && (mCartoonData.contentname != null)) {
					item.name = mCartoonData.contentname;
				}

				OrderVerifier orderVerifier = new OrderVerifier(mActivity);
				orderVerifier.ensureOrder4Playing(0, item, null, getUniComponentInfo());
			}
		});

		showLog(logo);
	}

	/**
	 * A URL logo is loaded only when ViewImageLoader reports the view is not already showing that
	 * URL. The default icon (mix2 for cartoons, mix3 otherwise) is shown first, and the network
	 * image is then loaded with mix3 as fallback. A non-URL logo just gets the default icon.
	 */
	private void showLog(ImageView logo) {
		if (logo != null) {
			if (Utils.isUrlString(mCartoonData.logourl)) {
				if (!ViewImageLoader.isMyViewBitmap(logo, mCartoonData.logourl)) {
					if (isCartoon) {
						logo.setImageResource(R.drawable.mix2icon_default);
					} else {
						logo.setImageResource(R.drawable.mix3icon_default);
					}
					logo.setBackgroundResource(0);
					Utils.displayNetworkImage(logo, mBitmapLoader, R.drawable.mix3icon_default, mCartoonData.logourl,
							null);
				}
			} else {
				if (isCartoon) {
					logo.setImageResource(R.drawable.mix2icon_default);
				} else {
					logo.setImageResource(R.drawable.mix3icon_default);
				}
				logo.setBackgroundResource(0);
			}

		}
	}

	/**
	 * 根据字数截取字符串，超过部分用"…"表示
	 */
	public static String CutStr(String title, int maxlength) {
		// Null gives an empty string; a title exactly maxlength long is kept whole, and length
		// counts UTF-16 chars.
		if (title != null) {
			String cutTitle = title;
			if (cutTitle.length() > maxlength) {
				cutTitle = cutTitle.substring(0, maxlength) + "…";
			}
			return cutTitle;
		} else {
			return "";
		}
	}

}
