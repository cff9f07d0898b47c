/*
 * Music variant of the single-column row: it inflates the music layout and uses the generic
 * default image as the fallback icon. Binding, the supportbest badge, the play button and click
 * routing all come from SingleColumnItem.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;

import elmero.imageloader.IViewDrawableLoader;

public class SingleColumnMusicItem extends SingleColumnItem {

	public SingleColumnMusicItem(Activity activity, CardData card,
			IViewDrawableLoader imageLoader, String baseUrl, int startPos,
			AnimationHelper animHelper) {
		super(activity, card, imageLoader, baseUrl, startPos, animHelper);
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View rootView = mActivity.getLayoutInflater().inflate(
				R.layout.migu_home_item_music_1, parent, false);
		updateView(rootView, position, parent);
		return rootView;
	}

	@Override
	public int getDefaultIconRid() {
		return R.drawable.img_default;
	}

}
