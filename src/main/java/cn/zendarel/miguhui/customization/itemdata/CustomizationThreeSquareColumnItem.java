/*
 * Renders one list row of up to three square content cells from a shared list of customization
 * items, starting at a row offset and wrapping to the list's head when it runs past the end.
 * updateView sizes the dividers and icons from the screen, fills each cell's name, icon and type
 * label, and re-tags each cell with its slot number (0 to 2). onClick uses that slot number, or
 * the more button's position in the view tree, to find the same item again. A more-button tap goes
 * to the caller's callback. A cell tap opens either the music plugin or the item's detail URL.
 */
package cn.zendarel.miguhui.customization.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import elmero.download.DownloadProgressData;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class CustomizationThreeSquareColumnItem extends AttachListItem
		implements View.OnClickListener {
	private ButtonClickCallBack mButtonClickCallBack;
	private List<CustomizationItem> mCustomizationInfo;
	protected DownloadProgressData[] mDownloadProgressData;
	private DarkAccidentProofListener mDarkListener = new DarkAccidentProofListener();

	public CustomizationThreeSquareColumnItem(Activity activity,
			List<CustomizationItem> info, IViewDrawableLoader imageLoader,
			String baseUrl, int startPos, AnimationHelper animationHelper,
			ButtonClickCallBack callBack) {
		super(activity, null, imageLoader, baseUrl, startPos, animationHelper);
		mButtonClickCallBack = callBack;
		mCustomizationInfo = info;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// A fresh view is inflated on every call, so no recycled view is reused here.
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.migu_label_item_general_3, parent, false);
		updateView(view, position, parent);
		return view;
	}

	/**
	 * Only views with the icon id or one of the two divider ids are resized; any other view gets
	 * its own parameters set back unchanged.
	 */
	public void setLayoutParams(View view) {
		if (view != null) {
			DisplayMetrics dm = UIUtil.getDisplayMetric(mActivity);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// The shorter screen side is used, so the sizes stay the same in portrait and
			// landscape.
			int sHeight = (dm.widthPixels < dm.heightPixels) ? dm.widthPixels
					: dm.heightPixels;
			if (view.getId() == R.id.icon) {
				// 列表左右间距是12，
				params.width = (int) ((sHeight - dm.density * 4.5 * 2) / 3 - dm.density
						* 12);
				params.height = params.width;
			}
			if (view.getId() == R.id.divider_first
					|| view.getId() == R.id.divider_second) {
				// For example, at density 3 this is (int) 13.5 = 13 px.
				params.width = (int) (4.5 * dm.density);
				params.height = params.height;
			}
			view.setLayoutParams(params);
		}
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		super.updateView(convertView, position, parent);

		// 动态设置竖线区域宽度为4.5dp
		View divider_first = convertView.findViewById(R.id.divider_first);
		View divider_second = convertView.findViewById(R.id.divider_second);
		setLayoutParams(divider_first);
		setLayoutParams(divider_second);

		ViewGroup container = (ViewGroup) convertView;
		// At most three cells are filled; with fewer items the remaining cells keep the visibility
		// the layout gives them.
		int num = (mCustomizationInfo.size() > 3) ? 3 : mCustomizationInfo
				.size();

		for (int i = 0; i < num; i++) {
			// Content cells sit at the odd child indexes 1, 3 and 5 of the row container; onClick
			// inverts this with (index - 1) / 2.
			View item = container.getChildAt(i * 2 + 1);
			item.setVisibility(View.VISIBLE);
			// The cell's id is replaced by its slot number, and onClick reads it back to find the
			// item.
			item.setId(i);
			item.setOnClickListener(this);
			item.setOnTouchListener(mDarkListener);
			TextView name = (TextView) item.findViewById(R.id.name);
			ImageView icon = (ImageView) item.findViewById(R.id.icon);
			setLayoutParams(icon);
			// The one touch listener is shared by all three cells and is told to darken the icon
			// view.
			mDarkListener.setDarkViewId(R.id.icon);
			int pos = mStartPos + i;
			// Wraparound subtracts the list size only once, so mStartPos + 2 must stay below twice
			// the size. For example, with size 5, start 4 and i 2, pos 6 becomes 1.
			if (pos > mCustomizationInfo.size() - 1)
				pos = pos - mCustomizationInfo.size();
			CustomizationItem content = mCustomizationInfo.get(pos);

			if (!TextUtils.isEmpty(content.contentname)) {
				name.setVisibility(View.VISIBLE);
				name.setText(content.contentname);
			} else {
				name.setVisibility(View.INVISIBLE);
			}

			String url = content.logourl;
			Utils.displayNetworkImage(icon, mImageLoader,
					getDefaultIconRid(), url, mBaseUrl);

			TextView slogan = (TextView) item.findViewById(R.id.slogan);
			// getType returns an empty string for unlisted types, which hides the label.
			if (!TextUtils.isEmpty(getType(content.type))) {
				slogan.setVisibility(View.VISIBLE);
				slogan.setText(getType(content.type));
			} else {
				slogan.setVisibility(View.INVISIBLE);
			}

			ImageButton btn = (ImageButton) item.findViewById(R.id.bt_more);
			// The more button shares this click listener; onClick tells it apart by its
			// R.id.bt_more id.
			btn.setOnClickListener(this);
		}
	}

	private int getDefaultIconRid() {
		return R.drawable.img_default;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_more) {
			// parserow = parent.parent.parent.parent
			ViewGroup temp = (ViewGroup) v.getParent().getParent().getParent()
					.getParent();
			// This is the index of the cell inside the row container. For example, index 3 gives
			// slot 1, matching i * 2 + 1 in updateView.
			int index = temp.indexOfChild((ViewGroup) v.getParent().getParent()
					.getParent());
			int pos = (index - 1) / 2;
			int t = mStartPos + pos;
			if (t > mCustomizationInfo.size() - 1)
				t = t - mCustomizationInfo.size();
			CustomizationItem content = mCustomizationInfo.get(t);
			// The callback receives the slot number 0 to 2, not the item's index in the list.
			mButtonClickCallBack.onButtonClick((ImageButton) v, content, pos);
		} else {
			// Here v is a cell whose id was set to its slot in updateView, and it wraps the same
			// way as updateView.
			int i = v.getId() + mStartPos;
			if (i > mCustomizationInfo.size() - 1)
				i = i - mCustomizationInfo.size();
			CustomizationItem content = mCustomizationInfo.get(i);
			// 音乐跳魔音
			if (content.type == 3) {
				// The item's fields are copied into a goods Item and passed in a Bundle with
				// intent_type 2 to the music plugin scheme.
				Item item = new Item();
				item.contentid = content.contentid;
				item.orderurl = content.orderurl;
				item.author = content.singername;
				item.name = content.contentname;
				item.detailurl = content.detailurl;
				item.iconurl = content.logourl;
				LaunchUtil launcher = new LaunchUtil(mActivity);
				Bundle bundle = new Bundle();
				bundle.putInt("intent_type", 2);
				IntentUtil.setGoodsItem(bundle, item);
				IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
				launcher.launchBrowser(null, "miguhui://pluginmusic", bundle,
						false);
			} else {
				// A non-music item whose detailurl fails Utils.isUrlString gets no response to the
				// tap.
				if (Utils.isUrlString(content.detailurl)) {
					LaunchUtil launcher = new LaunchUtil(mActivity);
					Bundle bundle = new Bundle();
					IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
					launcher.launchBrowser("", content.detailurl, bundle, false);
				}
			}
		}
	}

	/**
	 * 类型,２：游戏，３：音乐，５：图书，６：视频，７：动画，８：漫画
	 */
	private static String getType(int type) {
		String data = "";
		switch (type) {
		case 2:
			data = "游戏";
			break;
		case 3:
			data = "音乐";
			break;
		case 5:
			data = "图书";
			break;
		case 6:
			data = "视频";
			break;
		case 7:
			data = "动画";
			break;
		case 8:
			data = "漫画";
			break;
		default:
			break;
		}
		return data;
	}

	/**
	 * Receives the tapped more button, the item it stands for and that item's slot in the row.
	 */
	public static interface ButtonClickCallBack {
		void onButtonClick(ImageButton btn, CustomizationItem data, int pos);
	}
}
