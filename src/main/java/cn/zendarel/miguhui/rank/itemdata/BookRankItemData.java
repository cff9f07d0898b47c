/*
 * Binds one ranked Item into a rank list row. The row shows a 1-based rank number with medal
 * images for the top three, the cover, the title, a subtitle line and the slogan. Audio books get
 * a trailing read icon and show their anchor, while other items show their author. When the row is
 * built for the rank index, the cover shrinks, the slogan is hidden and the subtitle turns gray.
 * updateView stores the looked-up views in fields, so after each bind they point at the last row
 * bound. Clicks go through onClick to PlayUtils, which either plays the item or opens its details.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.PlayUtils;

import elmero.uiframe.item.AbstractListItemData;
import elmero.util.Utils;

public class BookRankItemData extends AbstractListItemData implements
		View.OnClickListener {
	private Activity mCallerActivity;
	Item item;
	ViewDrawableLoader mImageLoader;
	private TextView book_people_num;
	TextView rank_num_tv;
	ImageView rank_image;
	TextView textView_title;
	TextView textview_music_type;
	TextView textView_intro;
	ImageView imageView_icon;
	ImageView imageView_ready_book;
	private TextView book_view_tv;
	private int mRealRow;
	private boolean mIsFromRankIndex;

	public BookRankItemData(Activity activity, Item item, int rank, boolean isFormRankIndex,
			ViewDrawableLoader imageLoader) {
		mCallerActivity = activity;
		this.item = item;
		this.mImageLoader = imageLoader;
		// The caller passes a zero-based rank. For example, rank 0 becomes mRealRow 1, which is
		// shown as "1" with the first medal.
		this.mRealRow = rank + 1;
		this.mIsFromRankIndex=isFormRankIndex;
	}

	@Override
	public View getView(int position, ViewGroup container) {
		LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
		View v = inflater.inflate(R.layout.act_book_rank_item_layout, container, false);
		updateView(v, position, container);
		return v;
	}

	@Override
	public void updateView(View v, int position, ViewGroup container) {
		v.setSelected(false);
		v.setOnClickListener(this);
		book_people_num = (TextView) v.findViewById(R.id.book_people_num);
		// The count text is filled in or cleared, but the view is hidden on every bind, so the
		// count is never shown.
		book_people_num.setVisibility(View.GONE);
		if (item.count != null && !Utils.isEmpty(item.count)) {
			book_people_num.setText(item.count);
		} else {
			book_people_num.setText("");
		}
		rank_num_tv = (TextView) v.findViewById(R.id.rank_num_tv);
		rank_num_tv.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		rank_num_tv.setText("" + mRealRow);
		rank_image = (ImageView) v.findViewById(R.id.rank_image);
		
		  // Rows 1 to 3 get the first rank color and a visible medal, while row 4 and below get
		  // the second color with the medal hidden. Both branches set visibility so a recycled row
		  // cannot keep a stale medal. For example, mRealRow 2 shows rank_2.
		  if (mRealRow > 3) {
			  rank_num_tv.setTextColor(mCallerActivity
	  					.getResources().getColor(R.color.music_rank_num_color_2));
			  rank_image.setVisibility(View.GONE);
		  } else {
			  rank_num_tv.setTextColor(mCallerActivity
	  				.getResources().getColor(R.color.music_rank_num_color_1));
			  rank_image.setVisibility(View.VISIBLE);
			  if (mRealRow == 1)
				  rank_image.setImageResource(R.drawable.rank_1);
			  if (mRealRow == 2)
				  rank_image.setImageResource(R.drawable.rank_2);
			  if (mRealRow == 3)
				  rank_image.setImageResource(R.drawable.rank_3);
		  }

		imageView_icon = (ImageView) v.findViewById(R.id.imageView_icon);
		
		// The cover is loaded through the app's Utils helper, with img_default as the placeholder
		// while it loads.
		cn.zendarel.miguhui.util.Utils.displayNetworkImage(imageView_icon, mImageLoader,
				R.drawable.img_default, item.iconurl, null);
		textView_title = (TextView) v.findViewById(R.id.textView_title);
		textView_title.setText(item.name);
		textview_music_type = (TextView) v
				.findViewById(R.id.textview_music_type);
		
		// setCompoundDrawables draws a drawable only within the bounds already set on it, so the
		// icon's bounds are first sized to its minimum width and height. The subtitle uses
		// INVISIBLE rather than GONE, so an empty anchor keeps the line's space and the row height
		// stays stable.
		if (item.type == Item.TYPE_AUDIO_BOOK) {
			textView_title.setCompoundDrawablePadding(cn.zendarel.miguhui.util.Utils.dip2px(mCallerActivity, 3));
			textView_title.setGravity(Gravity.CENTER_HORIZONTAL);
			Drawable drawable=mCallerActivity.getResources().getDrawable(R.drawable.read_book_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			textView_title.setCompoundDrawables(null, null, drawable, null);
			if (TextUtils.isEmpty(item.anchor)) {
				textview_music_type.setVisibility(View.INVISIBLE);
			}
			else {
				textview_music_type.setText("主播：" + item.anchor);
				textview_music_type.setVisibility(View.VISIBLE);
			}
		} else {
			// The trailing icon is cleared here because this row view may previously have shown an
			// audio book.
			textView_title.setCompoundDrawables(null, null, null, null);
			if (TextUtils.isEmpty(item.author)) {
				textview_music_type.setVisibility(View.INVISIBLE);
			}
			else {
				textview_music_type.setText(item.author);
				textview_music_type.setVisibility(View.VISIBLE);
			}
		}
		textView_intro = (TextView) v.findViewById(R.id.textView_intro);
		textView_intro.setText(item.slogan);
		
		
		// In rank-index mode the cover becomes 64 by 80 dp, the slogan is hidden, and the subtitle
		// is drawn in gray.
		if(mIsFromRankIndex){
			ViewGroup.LayoutParams logoLp=imageView_icon.getLayoutParams();
			logoLp.width=cn.zendarel.miguhui.util.Utils.dip2px(mCallerActivity, 64);
			logoLp.height=cn.zendarel.miguhui.util.Utils.dip2px(mCallerActivity, 80);
			imageView_icon.setLayoutParams(logoLp);
			textView_intro.setVisibility(View.GONE);
			textview_music_type.setTextColor(Color.parseColor("#999999"));
		}
		
	}

	@Override
	public void onClick(View v) {
		// Only a view whose id is imageView_ready_book starts playback. Any other clicked view,
		// including the row registered in updateView, opens the detail page.
		switch (v.getId()) {
		case R.id.imageView_ready_book:
			PlayUtils.doPlayAction(mCallerActivity, null, item, getUniComponentInfo());
			break;
		default:
			PlayUtils.gotoDetail(mCallerActivity, null, item, getUniComponentInfo());
			break;
		}
	}

}
