/*
 * Shows a video card with a title, an optional "more" link and a grid of video items. Each item
 * has a logo, name, slogan, play button and an optional colored corner mark. The constructor
 * copies the card's items into a mutable list. getView inflates the card, binds it via updateView,
 * trims the list to an even size and attaches a new VideoCategoryCardItemAdapter. Later updateView
 * calls push that same list into the existing adapter and refresh it. Play taps go through
 * OrderVerifier.ensureOrder4Playing, while logo and "more" taps open a browser page.
 */
package cn.zendarel.miguhui.category.itemdata;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.ViewCache;

public class VideoCategoryCardItem extends AbstractListItemData {

	private Activity mCallerActivity;
	private CardData card;
	protected IViewDrawableLoader mBitmapLoader;
	private VideoCategoryCardItemAdapter mVideoCategoryCardItemAdapter;
	/**
	 * A mutable copy, so trimming never touches card.items. It stays null when the card or its
	 * items are null, and then no grid adapter is attached.
	 */
	private List<Item> mItemList;

	public VideoCategoryCardItem(Activity activity, CardData cardData,
			IViewDrawableLoader bitmapLoader) {
		mCallerActivity = activity;
		this.card = cardData;
		mBitmapLoader = bitmapLoader;
		if (cardData != null && cardData.items != null) {
			mItemList = new ArrayList<Item>();
			for (int index = 0; index < card.items.length; index++) {
				mItemList.add(card.items[index]);
			}
		}
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mCallerActivity).inflate(
				R.layout.migu_video_category_card, null);
		updateView(view, position, parent);
		// Relies on updateView having just stored the ViewCache tag on this view.
		ViewCache viewCache = (ViewCache) view.getTag();
		GridView grid = (GridView) viewCache
				.get(R.id.video_category_gridview);
		
		// The last item is removed from mItemList itself, so the cut persists across calls. For
		// example, 5 items become 4 and stay 4.
		if (mItemList != null) {
			if ((mItemList.size() % 2) != 0) {
				mItemList.remove(mItemList.size() - 1);
			}
			mVideoCategoryCardItemAdapter = new VideoCategoryCardItemAdapter(
					mCallerActivity, mItemList);
			grid.setAdapter(mVideoCategoryCardItemAdapter);
		}
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		ViewCache viewCache = (ViewCache) view.getTag();
		// Child lookups run once per view, and later binds read them from the tag.
		if (viewCache == null) {
			viewCache = new ViewCache();
			viewCache.put(R.id.more, view.findViewById(R.id.more));
			viewCache.put(R.id.title, view.findViewById(R.id.title));
			viewCache.put(R.id.video_category_gridview,
					view.findViewById(R.id.video_category_gridview));

			view.setTag(viewCache);
		}
		TextView more = (TextView) viewCache.get(R.id.more);
		TextView title = (TextView) viewCache.get(R.id.title);
		// Title and "more" text are set only when non-empty, and the "more" listener is attached
		// only when moreurl is non-empty.
		if (card != null) {
			if (!TextUtils.isEmpty(card.title)) {
				title.setText(card.title);
			}
			if (!TextUtils.isEmpty(card.moretext)) {
				more.setText(card.moretext);
			}
			if (!TextUtils.isEmpty(card.moreurl)) {
				more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);

						Bundle bundle = new Bundle();
						IntentUtil.setUniComponentInfo(bundle,
								getUniComponentInfo());

						launchUtil.launchBrowser(card.title, card.moreurl,
								bundle, true);
					}
				});
			}
		}
		GridView gridView = (GridView) viewCache
				.get(R.id.video_category_gridview);
		VideoCategoryCardItemAdapter adapter = (VideoCategoryCardItemAdapter) gridView
				.getAdapter();
		// On the first pass from getView the grid has no adapter yet, because getView attaches it
		// afterwards, so only later calls refresh here.
		if (adapter != null) {
			// setList also trims an odd-sized list in place before the refresh.
			adapter.setList(mItemList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Item List
	 */
	class VideoCategoryCardItemAdapter extends BaseAdapter {
		private Context context;
		private List<Item> itemList;
		private LayoutInflater layoutInflater;

		public VideoCategoryCardItemAdapter(Context ctx, List<Item> itemList) {
			this.context = ctx;
			this.itemList = itemList;
			if (ctx != null) {
				this.layoutInflater = LayoutInflater.from(ctx);
			}
		}

		@Override
		public int getCount() {
			int count = 0;
			if (itemList != null) {
				count = itemList.size();
			}
			if ((count % 2) != 0) {
				count--;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object item = null;
			if (itemList != null) {
				// There is no bounds check, so position must be below the list size.
				item = itemList.get(position);
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The holder is created only on inflation and stored as the tag at the end of this
			// method, so every returned view carries it.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.migu_video_category_card_item, null);
				holder = new ViewHolder();
				holder.logo = (ImageView) convertView
						.findViewById(R.id.video_logo);
				holder.type = (TextView) convertView
						.findViewById(R.id.video_type);
				holder.name = (TextView) convertView
						.findViewById(R.id.video_name);
				holder.slogan = (TextView) convertView
						.findViewById(R.id.video_slogan);
				holder.play = (TextView) convertView
						.findViewById(R.id.video_play);
				holder.root = convertView;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (itemList != null) {
				final Item item = itemList.get(position);
				if (item != null) {
					// Empty fields leave the corresponding views untouched.
					if (!TextUtils.isEmpty(item.iconurl)) {
						Utils.displayNetworkImage(holder.logo, mBitmapLoader,
								R.drawable.banner_default, item.iconurl, null);
					}
					if (!TextUtils.isEmpty(item.name)) {
						holder.name.setText(item.name);
					}
					if (!TextUtils.isEmpty(item.slogan)) {
						holder.slogan.setText(item.slogan);
					}
					// The play button is wired only when detailurl is non-empty. It hands mode 0
					// and this item to ensureOrder4Playing.
					if (!TextUtils.isEmpty(item.detailurl)) {
						holder.play.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OrderVerifier verifier = new OrderVerifier(
										mCallerActivity);
								verifier.ensureOrder4Playing(0, item, null,
										getUniComponentInfo());
							}
						});
					}
					// The logo always gets a listener, which launches with the adapter's context
					// and passes false as the last argument.
					holder.logo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							LaunchUtil launchUtil = new LaunchUtil(context);
							Bundle bundle = new Bundle();
							IntentUtil.setUniComponentInfo(bundle,
									getUniComponentInfo());
							launchUtil.launchBrowser(item.name, item.detailurl,
									bundle, false);
						}
					});
					int color = 0;
					// Values starting with "#" go to Color.parseColor, and a parse failure leaves
					// color 0. Other values must be hex digits and are read as a long. Six digits
					// get an opaque alpha, so "FF0000" becomes (int) 0xFFFF0000. Eight digits are
					// taken as ARGB directly.
					if (!TextUtils.isEmpty(item.markcolor)) {
						if (item.markcolor.startsWith("#")) {
							try {
								color = Color.parseColor(item.markcolor);
							} catch (Exception e) {
							}
						} else {
							long colorvalue = Long.parseLong(item.markcolor,
									16);
							if (item.markcolor.length() == 6) {
								colorvalue = colorvalue | 0xffffffffff000000L;
							}
							color = (int) colorvalue;
						}
					}
					// A zero color, whether from an empty mark or a failed parse, hides the mark.
					if (color != 0) {
						CornerMarkDrawable drawable = new CornerMarkDrawable(
								color);
						holder.type.setBackgroundDrawable(drawable);
						holder.type.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(item.marktext)) {
							holder.type.setText(item.marktext);
						}
					} else {
						holder.type.setVisibility(View.GONE);
					}
				}
			}
			convertView.setTag(holder);
			return convertView;
		}

		public void setList(List<Item> itemList) {
			// A null list is ignored and the previous list is kept.
			if (itemList != null) {
				this.itemList = itemList;
				int count = itemList.size();
				if ((count % 2) != 0) {
					count--;
					// Removes the last element from the caller's list. For example, size 3 loses
					// index 2.
					itemList.remove(count);
				}
			}
		}

		class ViewHolder {
			public ImageView logo;
			public TextView name;
			public TextView slogan;
			public TextView type;
			public TextView play;
			public View root;
		}

	}

	/**
	 * 角标显示
	 */
	class CornerMarkDrawable extends Drawable {

		/**
		 * A filled banner shape with a notch in its lower edge. The path runs across the top, down
		 * the right side, up to a point at the horizontal center three quarters down, then to the
		 * bottom-left corner and closes.
		 */
		private Path mPath;
		private Paint mPaint = new Paint();
		private int mColor = 0;

		public CornerMarkDrawable(int color) {
			mColor = color;
			mPath = new Path();
		}

		@Override
		public void draw(Canvas canvas) {
			mPaint.setColor(mColor);
			mPaint.setStyle(Paint.Style.FILL);
			// The shape is sized from the canvas dimensions rather than the drawable bounds.
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			// Integer division runs first. For example, height 20 gives 15, but height 10 gives 2
			// * 3 = 6.
			int yc = (height / 4) * 3;
			mPath.moveTo(0, 0);
			mPath.lineTo(width, 0);
			mPath.lineTo(width, height);
			// An odd width puts a 1 px flat tip on the notch. For example, width 41 uses points
			// (21, yc) and (20, yc), while width 40 uses the single point (20, yc).
			if ((width % 2 == 0)) {
				mPath.lineTo(width / 2, yc);
			} else {
				mPath.lineTo((width / 2) + 1, yc);
				mPath.lineTo((width / 2), yc);
			}

			mPath.lineTo(0, height);
			mPath.close();

			canvas.drawPath(mPath, mPaint);
		}

		@Override
		public void setAlpha(int alpha) {
			mPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			mPaint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			// Translucent because the notch leaves part of the area unpainted.
			return PixelFormat.TRANSLUCENT;
		}
	}

}
