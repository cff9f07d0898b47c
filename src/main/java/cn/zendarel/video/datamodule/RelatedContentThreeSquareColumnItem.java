/*
 * Renders one list row of up to three square tiles from a shared list of CustomizationItem
 * entries, starting at mStartPos and wrapping past the end of the list. updateView fills each tile
 * with a name, a network icon and a type label. It sizes icons and dividers from the screen's
 * shorter side. Each tile's view id is set to its 0-based slot, so onClick recomputes the entry
 * index the same way and opens either the music plugin or the entry's detail URL.
 */
package cn.zendarel.video.datamodule;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.customization.datamodule.CustomizationItem;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.DarkAccidentProofListener;

import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class RelatedContentThreeSquareColumnItem extends AttachListItem implements View.OnClickListener {

	private List<CustomizationItem> mCustomizationInfo;
	
	private DarkAccidentProofListener mDarkListener = new DarkAccidentProofListener();

	public RelatedContentThreeSquareColumnItem(Activity activity,
			List<CustomizationItem> itemInfo, IViewDrawableLoader imageLoader,
			String baseUrl, int startPos,
			AnimationHelper animHelper) {
		super(activity, null, imageLoader, baseUrl, startPos, animHelper);
		mCustomizationInfo = itemInfo;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.migu_label_item_general_3_rc, parent, false);
		updateView(view, position, parent);
		return view;
	}

	/**
	 * Uses the shorter screen side, so rotation does not change tile size. Icons become square
	 * with side (width − 20 dp) / 3; at 1080 px and density 3 that is (1080 − 60) / 3 = 340 px.
	 * Dividers become 10 dp wide and keep their height.
	 */
	public void setLayoutParams(View view) {
		if (view != null) {
			DisplayMetrics dm = UIUtil.getDisplayMetric(mActivity);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			int screenWidth = dm.widthPixels < dm.heightPixels ? dm.widthPixels
					: dm.heightPixels;
			if (view.getId() == R.id.icon) {
				lp.width = (int) ((screenWidth - 10 * dm.density * 2) / 3);
				lp.height = lp.width;
			}
			if (view.getId() == R.id.divider_first
					|| view.getId() == R.id.divider_second) {
				lp.width = (int) (10 * dm.density);
				lp.height = lp.height;
			}
			view.setLayoutParams(lp);
		}
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		super.updateView(view, position, parent);
		
		View divider_first = view.findViewById(R.id.divider_first);
		View divider_second = view.findViewById(R.id.divider_second);
		
		divider_first.setBackgroundResource(R.color.white);
		divider_second.setBackgroundResource(R.color.white);
		setLayoutParams(divider_first);
		setLayoutParams(divider_second);

		// 1 x 3 型
		ViewGroup viewgroup = ((ViewGroup) view);
		// Tile slot i is child 1 + 2i of the row, that is children 1, 3 and 5.
		int cate_offset = 1;
		int count = 0;
		int index = mStartPos;
		int itemCount = mCustomizationInfo.size();
		// At most three tiles are filled; with fewer entries the remaining tiles stay as the
		// layout inflated them.
		count = (itemCount > 3) ? 3 : itemCount;
		for (int i = 0; i < count; i++) {
			View v = viewgroup.getChildAt(cate_offset + (i << 1));
			v.setVisibility(View.VISIBLE);
			// The tile's id is replaced by its slot number, which onClick reads back.
			v.setId(i);
			v.setOnClickListener(this);
			v.setOnTouchListener(mDarkListener);
			
			TextView nametv = (TextView) v.findViewById(R.id.name);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			setLayoutParams(icon);
			mDarkListener.setDarkViewId(R.id.icon);
			index = mStartPos + i;
			// Wraps only once: with 5 entries and mStartPos 4, slot 1 maps to index 5 − 5 = 0. The
			// index stays in range only while mStartPos + slot is below twice the list size.
			index = (index > mCustomizationInfo.size() - 1) ? index
					- mCustomizationInfo.size() : index;

			CustomizationItem aitem = mCustomizationInfo.get(index);
			if (!TextUtils.isEmpty(aitem.contentname)) {
				nametv.setVisibility(View.VISIBLE);
				nametv.setText(aitem.contentname);
			} else {
				nametv.setVisibility(View.INVISIBLE);
			}
			Utils.displayNetworkImage(icon, mImageLoader, getDefaultIconRid(),
					aitem.logourl, mBaseUrl);
			TextView slogan = (TextView) v.findViewById(R.id.slogan);
			// getType returns an empty label for unknown codes, which leaves an invisible slogan
			// that still takes its space.
			if (!TextUtils.isEmpty(getType(aitem.type))) {
				slogan.setVisibility(View.VISIBLE);
				slogan.setText(getType(aitem.type));
			} else {
				slogan.setVisibility(View.INVISIBLE);
			}
			v.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private int getDefaultIconRid() {
		return R.drawable.img_default;
	}

	@Override
	public void onClick(View v) {
		// Recovers the entry index from the slot id using the same single wrap as updateView.
		int id = v.getId() + mStartPos;
		if(id > mCustomizationInfo.size()-1) id = id - mCustomizationInfo.size();
		final CustomizationItem item = mCustomizationInfo.get(id);
		// Type 3 entries are repackaged as an Item and opened through the music plugin URI with
		// intent_type 2. Other types open their detailurl only when it is a URL; otherwise the
		// click does nothing.
		if (item.type == 3) {// 音乐
			Item it = new Item();
			it.contentid = item.contentid;
			it.orderurl = item.orderurl;
			it.author = item.singername;
			it.name = item.contentname;
			it.detailurl = item.detailurl;
			it.iconurl = item.logourl;
			LaunchUtil launcher = new LaunchUtil(mActivity);
			Bundle uniBundle = new Bundle();
			uniBundle.putInt("intent_type", 2);
			IntentUtil.setGoodsItem(uniBundle, it);
			IntentUtil.setUniComponentInfo(uniBundle, getUniComponentInfo());
			launcher.launchBrowser(null, "miguhui://pluginmusic", uniBundle,false);
		} else if (Utils.isUrlString(item.detailurl)) {
			LaunchUtil launcher = new LaunchUtil(mActivity);
			Bundle uniBundle = new Bundle();
			IntentUtil.setUniComponentInfo(uniBundle, getUniComponentInfo());
			launcher.launchBrowser("", item.detailurl, uniBundle,false);
		}
	}

	/**
	 * Maps type codes 2, 3, 5, 6, 7 and 8 to display labels; any other code yields an empty
	 * string.
	 */
	private static String getType(int type) {
		String stype = "";
		switch (type) {
		case 2:
			stype = "游戏";
			break;
		case 3:
			stype = "音乐";
			break;
		case 5:
			stype = "图书";
			break;
		case 6:
			stype = "视频";
			break;
		case 7:
			stype = "动画";
			break;
		case 8:
			stype = "漫画";
			break;
		default:
			stype = "";
			break;
		}
		return stype;
	}

	/**
	 * 下载等点击事件
	 * 
	 */
	public interface ButtonClickCallBack {
		/**
		 * Reports a button press on a tile together with its entry and position.
		 */
		void onButtonClick(ImageButton imagebutton,
				CustomizationItem customizationItem, int position);
	}
}
