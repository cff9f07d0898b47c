/*
 * Builds the expandable introduction row of a comic detail page inside a
 * SelfAdaptionControlViewContainer. Each getView first rebuilds a small always-visible header
 * holding a grey single-line region label. It then hands the container a description TextView and
 * the description text. When the comic has no region name, the header is omitted and the
 * description is added on its own with a different flag. All content is set up in getView, and
 * updateView does nothing.
 */
package cn.zendarel.cartoon.itemdata;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.SelfAdaptionControlViewContainer;

import elmero.uiframe.item.AbstractListItemData;

public class CartoonIntroListItemData extends AbstractListItemData {

	Activity mActivity;
	CartoonDetail mCartoonDetail;

	private int DEFAULT_SPLIT = 0;
	private boolean mBAgaViewCanAdd = true;
	private boolean mBCategroyViewCanAdd = true;
	private boolean mBDirectorViewCamAdd = true;
	private boolean mBLeadingPlayersViewCanAdd = true;

	public CartoonIntroListItemData(Activity activity, CartoonDetail cartoonDetail) {
		mActivity = activity;
		mCartoonDetail = cartoonDetail;

	}

	@Override
	public boolean isEnabled() {
		// Unlike the comments row, this row can be selected in the list.
		return true;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// 添加第一个stretchview
		addFirstStretchView();

		View layout = mActivity.getLayoutInflater().inflate(R.layout.widget_selfadaption_control_layout, null);
		SelfAdaptionControlViewContainer container = (SelfAdaptionControlViewContainer) layout
				.findViewById(R.id.self_adaption_view);
		TextView descriptionView = new TextView(mActivity);
		container.setTagText("简介");

		// With a region name the header goes in as the first, always-visible view and the
		// description is passed false; without one only the description is added, passed true.
		if (mBCategroyViewCanAdd) {
			container.addFirstKeepVisuableView(rlKeepVisuableStretchView);
			container.addSecondStrecthView(descriptionView, false);
			container.setDescriptionText(mCartoonDetail.description);
		} else {
			container.addSecondStrecthView(descriptionView, true);
			container.setDescriptionText(mCartoonDetail.description);
		}
		container.updateTagView();

		updateView(layout, position, parent);
		return layout;
	}

	/**
	 * Both are replaced on every addFirstStretchView call; only rlKeepVisuableStretchView receives
	 * children here.
	 */
	private RelativeLayout rlKeepVisuableStretchView;
	private RelativeLayout rlStretchView;

	/**
	 * 增加第一个伸缩布局
	 */
	private void addFirstStretchView() {
		// The flag is never set back to true, so once a comic without a region name is seen, this
		// row keeps omitting the header.
		if (TextUtils.isEmpty(mCartoonDetail.sourcename)) {
			mBCategroyViewCanAdd = false;
		}
		rlKeepVisuableStretchView = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams rl_no_stretch_layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlKeepVisuableStretchView.setLayoutParams(rl_no_stretch_layout_params);
		rlStretchView = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams rl_layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlStretchView.setLayoutParams(rl_layout_params);
		RelativeLayout r_l = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams intro_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Adds 1.5 dp of padding above and below, converted to pixels for the screen density.
		r_l.setPadding(0, Utils.dip2px(mActivity, 1.5f), 0, Utils.dip2px(mActivity, 1.5f));
		r_l.setLayoutParams(intro_lp);
		r_l.setId(2);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView intro_tv = new TextView(mActivity);
		intro_tv.setSingleLine(true);
		intro_tv.setTextColor(0xff999999);
		intro_tv.setGravity(Gravity.CENTER);
		rl.addRule(RelativeLayout.CENTER_VERTICAL);
		intro_tv.setText("地区：" + mCartoonDetail.sourcename);
		intro_tv.setTextSize(13.0f);
		// Hidden when the region is empty; for a null name the label text itself would read
		// 地区：null.
		if (TextUtils.isEmpty(mCartoonDetail.sourcename)) {
			intro_tv.setVisibility(View.GONE);
		}
		intro_tv.setLayoutParams(rl);
		r_l.addView(intro_tv, rl);
		r_l.setLayoutParams(intro_lp);
		rlKeepVisuableStretchView.addView(r_l);

	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
	}
}
