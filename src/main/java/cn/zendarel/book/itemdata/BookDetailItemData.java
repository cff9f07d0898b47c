/*
 * Builds and fills the header of a book detail page from one BookInfo: cover, title, category,
 * author, price or promotion mark, read count, and a start or continue button. For audio books
 * (type 1), the button's label and Integer tag come from whether the player reports the content as
 * playing and from mIsReaded. A click hands that tag to the factory given through setFactory, and
 * nothing plays unless that factory is a BookDetailDataFactory. For other books, a click reports a
 * statistics event and opens the content through PlayUtils. An unread book with a discount that
 * allows a sale jump first gets a dialog: it offers the panic-buy page after login, or the normal
 * path.
 */
package cn.zendarel.book.itemdata;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.book.datafactory.BookDetailDataFactory;
import cn.zendarel.book.datamodule.BookInfo;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.datamodule.DiscountItem;
import cn.zendarel.miguhui.loader.ViewImageLoader;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.subscribe.datamodule.SalesPromotionController;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.UserDefCustomDialog;
import cn.zendarel.music.datamodule.MusicOrderFunction;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.datafactory.AbstractListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.uiframe.widget.RecycledImageView;

public class BookDetailItemData extends AbstractListItemData {

	protected Activity mActivity;
	protected IViewDrawableLoader mBitmapLoader;

	BookInfo bookInfo;
	protected AccidentProofClick mAccidentProofClick = new AccidentProofClick();
	private LayoutInflater mInflater;
	/**
	 * Picks the continue labels over the start labels and, when true, skips the panic-buy dialog;
	 * set by setReadState and set true once an audio book has been handed to the factory.
	 */
	private boolean mIsReaded = false;
	/**
	 * Tag values stored on the audio button in updateView and passed unchanged to playReadBook
	 * when it is clicked.
	 */
	public static final int STATE_PLAYING = 1;
	public static final int STATE_CONTINUE = 2;
	public static final int STATE_START = 3;
	/**
	 * Audio clicks use this only when it is a BookDetailDataFactory; if it is null or another
	 * type, they do nothing.
	 */
	AbstractListDataFactory abstractListDataFactory;
	private ViewGroup mSaleOriginalPrice;

	public BookDetailItemData(Activity activity, BookInfo bookInfo, IViewDrawableLoader bitmapLoader) {
		mActivity = activity;
		this.bookInfo = bookInfo;
		mInflater = activity.getLayoutInflater();
		mBitmapLoader = bitmapLoader;
	}

	/**
	 * The click listeners read the bookInfo field when a click happens, so replacing it also
	 * changes what already-bound buttons open.
	 */
	public void setData(BookInfo bookInfo) {
		this.bookInfo = bookInfo;
	}

	public void setReadState(boolean isReaded) {
		mIsReaded = isReaded;
	}

	public void setFactory(AbstractListDataFactory abstractListDataFactory) {
		this.abstractListDataFactory = abstractListDataFactory;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// Inflated without a parent, so the layout params of the XML root are not applied.
		View view = mInflater.inflate(R.layout.book_detail_info_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		convertView.setOnTouchListener(mAccidentProofClick);
		RecycledImageView iv = (RecycledImageView) convertView.findViewById(R.id.logo);
		TextView category = (TextView) convertView.findViewById(R.id.category_text);
		TextView author = (TextView) convertView.findViewById(R.id.author_text);
		TextView watchNow = (TextView) convertView.findViewById(R.id.watchnow);
		TextView booktitle = (TextView) convertView.findViewById(R.id.booktitle);
		TextView anchor = (TextView) convertView.findViewById(R.id.anchor_text);
		TextView readMon = (TextView) convertView.findViewById(R.id.read_book_chapter_mon_text);
		mSaleOriginalPrice = (ViewGroup) convertView.findViewById(R.id.sale_originalPrice);
		TextView eachMon = (TextView) convertView.findViewById(R.id.each_chapter_mon_text);
		TextView tvAmount = (TextView) convertView.findViewById(R.id.tvamount);
		// Unit suffix from pricemode: 1 per book, 0 per chapter, 2 per month. Any other value
		// leaves it empty, so a price shows bare, e.g. "￥3.00".
		String unit = "";
		if (bookInfo.pricemode == 1) {
			unit = "/本";
		} else if (bookInfo.pricemode == 0) {
			unit = "/章";
		} else if (bookInfo.pricemode == 2) {
			unit = "/月";
		}
		String authorName = bookInfo.authornname;
		String authorx = "";

		if (bookInfo.type == 1) {
			// 有声阅读
			Drawable img = mActivity.getResources().getDrawable(R.drawable.read_book_icon);
			// setCompoundDrawables draws nothing for a drawable without bounds, so they are set to
			// its minimum size first.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			booktitle.setCompoundDrawables(null, null, img, null);
			eachMon.setVisibility(View.GONE);
			readMon.setVisibility(View.VISIBLE);
			setTextViewState(readMon, unit);
			anchor.setVisibility(View.VISIBLE);
			anchor.setText("主播：" + bookInfo.anchorname);
			authorx = "作者：" + authorName;
		} else {
			// The icon is cleared explicitly because the view may have been bound to an audio book
			// before.
			booktitle.setCompoundDrawables(null, null, null, null);
			eachMon.setVisibility(View.VISIBLE);
			readMon.setVisibility(View.GONE);
			setTextViewState(eachMon, unit);
			anchor.setVisibility(View.GONE);
			authorx = "作者：" + authorName;
		}
		category.setText("类别：" + bookInfo.categoryname);
		author.setText(authorx);
		booktitle.setText(bookInfo.contentname);

		// The read count appears only for non-audio books with a non-empty amount, e.g. amount
		// "1200" shows "1200阅读".
		if (!TextUtils.isEmpty(bookInfo.amount) && bookInfo.type != 1) {
			tvAmount.setVisibility(View.VISIBLE);
			tvAmount.setText(bookInfo.amount + "阅读");
		} else {
			tvAmount.setVisibility(View.GONE);
		}
		// Playing is checked before read state, so a read book that is currently playing gets the
		// playing label and STATE_PLAYING.
		if (bookInfo.type == 1) {
			boolean isplaying = MusicOrderFunction.getInstatnce(mActivity).isPlaying(bookInfo.contentid, mActivity);
			if (isplaying) {
				watchNow.setText("正在收听");
				watchNow.setTag(STATE_PLAYING);
			} else if (mIsReaded) {
				watchNow.setText("继续收听");
				watchNow.setTag(STATE_CONTINUE);
			} else {
				watchNow.setText("开始收听");
				watchNow.setTag(STATE_START);
			}

		} else {
			// Non-audio books set no tag; their click paths never read it.
			if (mIsReaded) {
				watchNow.setText("继续阅读");
			} else {
				watchNow.setText("开始阅读");
			}
		}
		watchNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View clickedView) {
				DiscountItem discount = null;
				boolean needShowJumpPanicBuyDialog = false;
				// 5 marks ordinary books and 12 audio books, the same codes later put in
				// Item.type.
				int contentType = 0;
				if (bookInfo.type != 1) {
					contentType = 5;
				} else {
					contentType = 12;
				}
				// look for the first discount that allows jumping to the panic-buy page
				if (!mIsReaded && bookInfo != null && bookInfo.discount != null
						&& SalesPromotionController.validateSaleContentType(contentType)) {
					// Stops at the first non-null entry whose canSaleJump is true, leaving
					// discount on that entry; if none matches, the flag stays false and the dialog
					// is not shown.
					for (int i = 0; i < bookInfo.discount.length; i++) {
						discount = bookInfo.discount[i];
						if (null != discount) {
							needShowJumpPanicBuyDialog = discount.canSaleJump();
							if (needShowJumpPanicBuyDialog)
								break;
						}
					}
				}
				// A final copy, so the nested login handler can read the chosen discount.
				final DiscountItem desireDiscount = discount;
				if (needShowJumpPanicBuyDialog) {
					UserDefCustomDialog.Builder buidler = new UserDefCustomDialog.Builder(mActivity);
					buidler.setTitle("温馨提示");
					buidler.setMessage("该内容正在参与优惠抢购活动，快去抢购吧~");

					buidler.setNegativeButton("暂不抢购", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// "Not now" runs the same action as a click on a book with no
							// qualifying discount.
							if (bookInfo.type == 1) {
								if (abstractListDataFactory == null
										|| !(abstractListDataFactory instanceof BookDetailDataFactory)) {
									return;
								}
								// Unboxes the Integer tag that updateView set for audio books,
								// read at click time.
								int state = (Integer) (clickedView.getTag());
								((BookDetailDataFactory) (abstractListDataFactory)).playReadBook(state);
								mIsReaded = true;
							} else {
								Item item = new Item();
								item.type = 5;
								item.orderurl = bookInfo.orderurl;
								item.contentid = bookInfo.contentid;
								item.iconurl = bookInfo.logourl;
								item.name = bookInfo.contentname;
								MiguEvent.Builder builder = new MiguEvent.Builder(mActivity);
								builder.setEvent(3).setPageId(102).setObjectId(4);
								MiguEvent eventInfo = builder.build();
								eventInfo.report();
								PlayUtils.doPlayAction(mActivity, null, item, getUniComponentInfo());
							}
							dialog.dismiss();
						}
					});

					// "Go buy" requires login first. Only onLoggedSuccess opens the content, with
					// the panic-buy URL in saleorderurl; onLoggedFail does nothing.
					buidler.setPositiveButton("去抢购", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginVerifier loginVerifier = new LoginVerifier(mActivity);
							loginVerifier.ensureLoggedUsing(0, true,
									new LoginResultHandler() {

										@Override
										public void onLoggedSuccess() {
											Item item = new Item();
											// canSaleJump is checked again at login time; if it is
											// now false, saleorderurl stays unset and the normal
											// order URL is used.
											if (desireDiscount != null && desireDiscount.canSaleJump()) {
												item.saleorderurl = desireDiscount.panicbuyurl;
											}
											item.orderurl = bookInfo.orderurl;
											item.contentid = bookInfo.contentid;
											item.iconurl = bookInfo.logourl;
											item.name = bookInfo.contentname;
											item.showOrderToast = true;
											item.type = bookInfo.type == 1 ? 12 : 5;
											PlayUtils.doPlayAction(mActivity, null, item, getUniComponentInfo());
										}

										@Override
										public void onLoggedFail() {

										}

									});
							// The dialog is dismissed as soon as ensureLoggedUsing returns,
							// whether or not the login handler has run yet.
							dialog.dismiss();
						}
					});
					buidler.create().show();
				} else {
					if (bookInfo.type == 1) {
						if (abstractListDataFactory != null
								&& (abstractListDataFactory instanceof BookDetailDataFactory)) {
							int state = (Integer) (clickedView.getTag());
							((BookDetailDataFactory) (abstractListDataFactory)).playReadBook(state);
							mIsReaded = true;
						}
					} else {
						Item item = new Item();
						item.type = 5;
						item.orderurl = bookInfo.orderurl;
						item.contentid = bookInfo.contentid;
						item.iconurl = bookInfo.logourl;
						item.name = bookInfo.contentname;
						MiguEvent.Builder builder = new MiguEvent.Builder(mActivity);
						// The statistics event (event 3, page 102, object 4) is reported before
						// the content is opened.
						builder.setEvent(3).setPageId(102).setObjectId(4);
						MiguEvent eventInfo = builder.build();
						eventInfo.report();
						PlayUtils.doPlayAction(mActivity, null, item, getUniComponentInfo());
					}
				}
			}
		});
		showLog(iv);
	}

	/**
	 * A non-empty marktext replaces the price. Its colour is a hex string without '#', defaulting
	 * to "ff6730", and that default is written back into bookInfo. A value parseColor rejects
	 * throws, and the exception is swallowed, so the text keeps its previous colour.
	 */
	private void setTextViewState(TextView tvReadMon, String unit) {
		if (!TextUtils.isEmpty(bookInfo.marktext)) {
			tvReadMon.setText(bookInfo.marktext);
			try {
				if (TextUtils.isEmpty(bookInfo.markcolor)) {
					bookInfo.markcolor = "ff6730";
				}
				int color = Color.parseColor("#" + bookInfo.markcolor);
				tvReadMon.setTextColor(color);
			} catch (Exception e) {
			}
		} else {
			// Two decimals plus the unit, e.g. price 0.5 with pricemode 0 gives "￥0.50/章". A
			// negative price hides the view, and updateView sets it visible again before each
			// call.
			String text = "￥" + String.format("%.2f", bookInfo.price) + unit;
			tvReadMon.setText(text);
			if (bookInfo.price < 0) {
				tvReadMon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads the cover only when logourl is a URL and the view is not already showing that URL's
	 * bitmap: it shows the default icon first, then starts the network load. A non-URL gets the
	 * default icon only, and the background is cleared in every case.
	 */
	private void showLog(ImageView iv) {
		if (iv != null) {
			if (Utils.isUrlString(bookInfo.logourl)) {
				if (!ViewImageLoader.isMyViewBitmap(iv, bookInfo.logourl)) {
					iv.setImageResource(R.drawable.mix3icon_default);
					iv.setBackgroundResource(0);
					Utils.displayNetworkImage(iv, mBitmapLoader, R.drawable.img_default, bookInfo.logourl, null);
				}
			} else {
				iv.setImageResource(R.drawable.mix3icon_default);
			}
			iv.setBackgroundResource(0);
		}
	}
}
