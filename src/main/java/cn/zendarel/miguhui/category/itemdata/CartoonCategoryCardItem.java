/*
 * Shows one CardData as a card with a title, a "more" link and a grid of its items. getView
 * inflates the card and runs updateView, which caches the child views in a ViewCache tag and fills
 * the header. getView then installs a new DoubleCardItemAdapter on the grid. When updateView later
 * gets a reused view, it hands the card to the existing adapter and refreshes it. The adapter
 * shows an even number of items in a vertical or horizontal cell layout chosen from the card type.
 * Each cell opens its detail page, and its watch label starts the order check.
 */
package cn.zendarel.miguhui.category.itemdata;

import android.app.Activity;
import android.content.Context;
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

public class CartoonCategoryCardItem extends AbstractListItemData {

	private Activity mCallerActivity;
	private CardData card;
	protected IViewDrawableLoader mBitmapLoader;
	private List<Item> mItemList;

	public CartoonCategoryCardItem(Activity callerActivity, CardData card,
			IViewDrawableLoader bitmapLoader) {
		mCallerActivity = callerActivity;
		this.card = card;
		mBitmapLoader = bitmapLoader;
		// Copies the card's items and drops the last one when the count is odd; for example, 5
		// items give 4.
		if (card != null && card.items != null) {
			mItemList = new ArrayList<Item>();
			int len = card.items.length;
			if (len % 2 != 0)
				len--;
			for (int i = 0; i < len; i++) {
				mItemList.add(card.items[i]);
			}
		}
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
		// The view is inflated with a null parent. updateView runs first so that the ViewCache tag
		// exists before it is read here. At that point the grid has no adapter, so updateView's
		// refresh is skipped and the adapter is set just below.
		View view = inflater.inflate(R.layout.migu_cartoon_category_card, null);
		updateView(view, position, parent);
		ViewCache viewCache = (ViewCache) view.getTag();
		GridView gridView = (GridView) viewCache.get(R.id.cartoon_category_gridview);
		gridView.setAdapter(new DoubleCardItemAdapter(mCallerActivity, card));
		return view;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {

		// The ViewCache is stored as the view's tag on first use, so each lookup by id runs once
		// per inflated view.
		ViewCache viewCache = (ViewCache) convertView.getTag();
		if (viewCache == null) {
			viewCache = new ViewCache();
			viewCache.put(R.id.more, convertView.findViewById(R.id.more));
			viewCache.put(R.id.title, convertView.findViewById(R.id.title));
			viewCache.put(R.id.cartoon_category_gridview,
					convertView.findViewById(R.id.cartoon_category_gridview));
			convertView.setTag(viewCache);
		}

		TextView moreView = (TextView) viewCache.get(R.id.more);
		TextView titleView = (TextView) viewCache.get(R.id.title);

		if (card != null) {
			// An empty field leaves the current header text, or the current "more" listener,
			// unchanged.
			if (!TextUtils.isEmpty(card.title)) {
				titleView.setText(card.title);
			}

			if (!TextUtils.isEmpty(card.moretext)) {
				moreView.setText(card.moretext);
			}

			if (!TextUtils.isEmpty(card.moreurl)) {
				moreView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LaunchUtil util = new LaunchUtil(mCallerActivity);
						Bundle extras = new Bundle();
						IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
						util.launchBrowser(card.title, card.moreurl, extras, true);
					}
				});
			}

			GridView gridView = (GridView) viewCache.get(R.id.cartoon_category_gridview);
			// A null adapter means the view is being filled for the first time from getView.
			DoubleCardItemAdapter adapter = (DoubleCardItemAdapter) gridView.getAdapter();
			if (adapter != null) {
				adapter.setCardData(card);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Grid adapter over one card's items. It uses the outer item's bitmap loader and component
	 * info.
	 */
	class DoubleCardItemAdapter extends BaseAdapter {

		private List<Item> itemList;
		private LayoutInflater layoutInflater;
		private Context context;
		private CardData cardData;

		public DoubleCardItemAdapter(Context context, CardData cardData) {
			this.context = context;
			this.cardData = cardData;
			if (context != null) {
				layoutInflater = LayoutInflater.from(context);
			}
			// The constructor copies all items; trimming to an even count happens in getCount and
			// setCardData.
			if (cardData != null && cardData.items != null) {
				itemList = new ArrayList<Item>();
				for (int i = 0; i < cardData.items.length; i++) {
					itemList.add(cardData.items[i]);
				}
			}
		}

		@Override
		public int getCount() {
			// The count is rounded down to even, so 7 items report 6 and the seventh is never
			// shown. A null list gives 0.
			int nCount = 0;
			if (itemList != null) {
				nCount = itemList.size();
				if (nCount % 2 != 0)
					nCount--;
			}
			return nCount;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Type 1, the horizontal layout, is used only when the card type is 3. Any other type,
		 * including 4 or a null card, gives 0, the vertical layout. The type depends only on
		 * cardData, so every position shares it.
		 */
		@Override
		public int getItemViewType(int position) {
			int nType = 0;
			if (cardData != null && cardData.type != 4) {
				if (cardData.type == 3) {
					nType = 1;
				}
			}
			return nType;
		}

		@Override
		public Object getItem(int position) {
			Object object = null;
			if (itemList != null) {
				object = itemList.get(position);
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			// A recycled cell carries its ViewHolder in the tag, which is set at the end of this
			// method. The type is read once per branch to choose which layout to inflate.
			ViewHolder viewHolder = null;

			if (getItemViewType(pos) == 0) {
				if (convertView == null) {
					convertView = layoutInflater.inflate(
							R.layout.migu_cartoon_category_carditem_vertical, null);
					viewHolder = new ViewHolder();
					viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
					viewHolder.name = (TextView) convertView.findViewById(R.id.name);
					viewHolder.slogan = (TextView) convertView.findViewById(R.id.slogan);
					viewHolder.watch = (TextView) convertView.findViewById(R.id.watch);
					viewHolder.finished = (TextView) convertView.findViewById(R.id.finished);
					viewHolder.root = convertView;
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
			} else if (getItemViewType(pos) == 1) {
				if (convertView == null) {
					convertView = layoutInflater.inflate(
							R.layout.migu_cartoon_category_carditem_horizontal, null);
					viewHolder = new ViewHolder();
					viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
					viewHolder.name = (TextView) convertView.findViewById(R.id.name);
					viewHolder.slogan = (TextView) convertView.findViewById(R.id.slogan);
					viewHolder.watch = (TextView) convertView.findViewById(R.id.watch);
					viewHolder.finished = (TextView) convertView.findViewById(R.id.finished);
					viewHolder.root = convertView;
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
			}

			if (itemList != null) {

				final Item item = itemList.get(pos);

				// Empty fields leave whatever the reused cell showed before.
				if (!TextUtils.isEmpty(item.iconurl)) {
					Utils.displayNetworkImage(viewHolder.logo, mBitmapLoader,
							R.drawable.banner_default, item.iconurl, null);
				}

				if (!TextUtils.isEmpty(item.name)) {
					viewHolder.name.setText(item.name);
				}

				// Picks one of two status labels, each with its own fixed text colour, from
				// isfinished.
				if (item.isfinished) {
					viewHolder.finished.setText("完结"); // 完结
					viewHolder.finished.setTextColor(0xFFFF6229);
				} else {
					viewHolder.finished.setText("连载"); // 连载
					viewHolder.finished.setTextColor(0xFF008C00);
				}

				if (!TextUtils.isEmpty(item.slogan)) {
					viewHolder.slogan.setText(item.slogan);
				}

				// The watch label gets a listener only when an order URL exists. The tap passes
				// the item to OrderVerifier.ensureOrder4Playing with a first argument of 0 and a
				// null third argument.
				if (!TextUtils.isEmpty(item.orderurl)) {
					viewHolder.watch.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							OrderVerifier verifier = new OrderVerifier(mCallerActivity);
							verifier.ensureOrder4Playing(0, item, null, getUniComponentInfo());
						}
					});
				}

				// A tap on the rest of the cell opens the item's detailurl with its name as the
				// title. It launches through the adapter's context.
				viewHolder.root.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LaunchUtil util = new LaunchUtil(context);
						Bundle extras = new Bundle();
						IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
						util.launchBrowser(item.name, item.detailurl, extras, false);
					}
				});
			}

			// The tag is written on every call, so newly inflated cells carry their holder for
			// reuse.
			convertView.setTag(viewHolder);

			return convertView;
		}

		/**
		 * Replaces the card and rebuilds the list in place, trimmed to an even count; for example,
		 * 3 items become 2. A null card or null items still replaces cardData but leaves the old
		 * list as it was. The caller must then call notifyDataSetChanged, as updateView does.
		 */
		public void setCardData(CardData cardData) {
			this.cardData = cardData;
			if (cardData != null && cardData.items != null) {
				if (itemList == null) {
					itemList = new ArrayList<Item>();
				} else {
					itemList.clear();
				}
				int len = cardData.items.length;
				if (len % 2 != 0)
					len--;
				for (int i = 0; i < len; i++) {
					itemList.add(cardData.items[i]);
				}
			}
		}

		/**
		 * Holds a cell's child views so a reused cell skips findViewById. root is the whole cell,
		 * used for its click listener.
		 */
		class ViewHolder {
			public ImageView logo;
			public TextView name;
			public TextView slogan;
			public TextView watch;
			public TextView finished;
			public View root;
		}
	}
}
