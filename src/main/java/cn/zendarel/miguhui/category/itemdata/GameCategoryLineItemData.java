/*
 * Renders a divider row between game category rows. When built with isBigPicLine, the divider's
 * height is set from UIUtil.dip2px for 5 dp and it gets a fixed background colour; otherwise the
 * layout's divider is left as it is. The row always returns false from isEnabled.
 */
package cn.zendarel.miguhui.category.itemdata;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zendarel.miguhui.R;

import elmero.uiframe.item.AbstractListItemData;
import elmero.util.UIUtil;

@Deprecated
public class GameCategoryLineItemData extends AbstractListItemData {
	protected Activity mCallerActivity = null;
	/**
	 * Chosen at construction; true selects the taller divider style.
	 */
	protected boolean isBigPicLine = false;

	public GameCategoryLineItemData(Activity mCallerActivity,
			boolean isBigPicLine) {
		super();
		this.mCallerActivity = mCallerActivity;
		this.isBigPicLine = isBigPicLine;
	}

	@Override
	public View getView(final int _position, final ViewGroup _parent) {
		View view = this.mCallerActivity.getLayoutInflater().inflate(
				R.layout.migu_game_category_item_layout_line, null);
		updateView(view, _position, _parent);
		return view;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		ImageView divider = (ImageView) convertView
				.findViewById(R.id.imgdivline);
		if (isBigPicLine) {
			// The cast requires the divider's parent in the layout to be a LinearLayout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) divider
					.getLayoutParams();
			layoutParams.height = UIUtil.dip2px(mCallerActivity, 5.0F);
			divider.setLayoutParams(layoutParams);
			divider.setBackgroundColor(0xfff5f5f5);

		}
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

}
