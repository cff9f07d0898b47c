/*
 * Builds the header row of a rank section. getView inflates the title layout and passes it to
 * updateView, which shows the background image, the title and a fixed-text label only when the
 * rank item supplies each value. The click listener goes on the label when a detail URL exists and
 * on the title otherwise. onClick opens that URL in the in-app browser, passing this item's
 * component info in the launch bundle.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.rank.datamodule.NewRankItem;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.AccidentProofClick;

public class RankTitleItem extends AbstractListItemData implements
		View.OnClickListener {
	private Activity mActivity;
	private IViewDrawableLoader mImageLoader;
	private NewRankItem mRankItem;

	private AccidentProofClick mAccidentProofClick;

	public RankTitleItem(Activity activity, NewRankItem item,
			IViewDrawableLoader imageLoader) {
		super();
		mAccidentProofClick = new AccidentProofClick();
		mActivity = activity;
		mImageLoader = imageLoader;
		mRankItem = item;
	}

	@Override
	public View getView(int positionInAdapter, ViewGroup parentView) {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View view = inflater.inflate(R.layout.migu_home_item_title,
				parentView, false);
		updateView(view, positionInAdapter, parentView);
		return view;
	}

	@Override
	public void updateView(View view, int positionInAdapter,
			ViewGroup parentView) {
		ImageView icon = (ImageView) view.findViewById(R.id.icon1);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView more = (TextView) view.findViewById(R.id.more);
		// display the background image
		if (!TextUtils.isEmpty(mRankItem.bgpicurl)) {
			icon.setVisibility(View.VISIBLE);
			// The default drawable id is stored as a view tag under R.id.defaultRid, while the
			// display call itself receives -1 rather than a resource id.
			icon.setTag(R.id.defaultRid, getDefaultIconRid());
			Utils.displayNetworkImage(icon, mImageLoader, -1, mRankItem.bgpicurl,
					MiguApplication.getServiceAddress(mActivity)
							.getPPSBaseAddress());
		} else {
			icon.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mRankItem.ranktitle)) {
			title.setVisibility(View.VISIBLE);
			title.setText(mRankItem.ranktitle);
		} else {
			title.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mRankItem.detailurl)) {
			more.setVisibility(View.VISIBLE);
			more.setText("更多");
			more.setOnClickListener(this);
			more.setOnTouchListener(mAccidentProofClick);
		} else {
			more.setVisibility(View.GONE);
			// With no detail URL the label is gone, so the title takes the click and touch
			// listeners instead; onClick still checks the URL before launching anything.
			title.setOnClickListener(this);
			title.setOnTouchListener(mAccidentProofClick);
		}
	}

	private int getDefaultIconRid() {
		return R.drawable.default_48_32;
	}

	@Override
	public void onClick(View v) {
		// Only a value that Utils.isUrlString accepts is opened; otherwise the click does nothing.
		if (Utils.isUrlString(mRankItem.detailurl)) {
			LaunchUtil launchUtil = new LaunchUtil(mActivity);
			Bundle data = new Bundle();
			IntentUtil.setUniComponentInfo(data, getUniComponentInfo());

			// Appending an empty string always yields a String; if the field is null the text
			// becomes "null".
			String titleStr = mRankItem.ranktitle + "";
			launchUtil.launchBrowser(titleStr, mRankItem.detailurl, data, false);
		}
	}
}
