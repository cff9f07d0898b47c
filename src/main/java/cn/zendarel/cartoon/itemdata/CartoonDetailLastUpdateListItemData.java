/*
 * Binds a header row showing the name of a comic's most recently updated chapter and registers
 * itself as the click handler for the update area.
 */
package cn.zendarel.cartoon.itemdata;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.miguhui.R;

import elmero.uiframe.item.AbstractListItemData;

public class CartoonDetailLastUpdateListItemData extends AbstractListItemData implements View.OnClickListener {

	private static final String TAG = "CartoonDetailLastUpdateListItemData";
	private Activity mCallerActivity;

	private CartoonDetail mCartoonDetail;
	private TextView mBigmonthlyEnterance;
	private boolean mustReLoadBigmonthlyEnterance;

	public CartoonDetailLastUpdateListItemData(Activity activity, CartoonDetail cartoonDetail) {

		mCallerActivity = activity;
		mCartoonDetail = cartoonDetail;

	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// A new layout is inflated on every getView call and bound immediately.
		View layout = mCallerActivity.getLayoutInflater().inflate(R.layout.cartoon_detailheader_lastupdate, null);
		updateView(layout, position, parent);
		return layout;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		// Returns before touching the view when the detail, its lastupdate or the chapter name is
		// missing, so no click listener is attached in that case either.
		if (mCartoonDetail == null || null == mCartoonDetail.lastupdate
				|| TextUtils.isEmpty(mCartoonDetail.lastupdate.charptername)) {
			return;
		}
		View lastUpdate = convertView.findViewById(R.id.updateinfo);
		TextView chapterName = (TextView) convertView.findViewById(R.id.chaptername);
		// Both views are looked up defensively; a layout without them is skipped rather than
		// failing.
		if (lastUpdate != null) {
			lastUpdate.setOnClickListener(this);
		}
		if (chapterName != null) {
			chapterName.setText(mCartoonDetail.lastupdate.charptername);
		}
	}

	@Override
	public void onClick(View view) {

	}

	public void setMustReLoadBigmonthlyEnterance(boolean mustReLoadBigmonthlyEnterance) {
		this.mustReLoadBigmonthlyEnterance = mustReLoadBigmonthlyEnterance;
	}
}
