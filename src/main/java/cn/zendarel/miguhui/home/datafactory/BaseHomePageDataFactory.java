/*
 * Turns server card records (CardData) into rows of a list page: fillCardDataItem validates and
 * prunes each card, then appends spacer, title, content and "more" rows through the subclass's
 * addItem. The field isFirstOfGroup carries across calls, so a card whose attachnext flag is set
 * makes the next card skip its leading spacer and join the same visual group. Three image loaders
 * built at construction are handed to rows by kind: a plain one, one with a density-scaled round
 * rectangle, and one using the game corner dimension. A Handler registered with UILogic by the
 * collection constructor redraws the list whenever the player reports Playing, and
 * onActivityDestroy removes it.
 */
package cn.zendarel.miguhui.home.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.datamodule.PicItem;
import cn.zendarel.miguhui.home.itemdata.ADImageItem;
import cn.zendarel.miguhui.home.itemdata.ActivitiesListItem;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.home.itemdata.BigPicContentItem;
import cn.zendarel.miguhui.home.itemdata.BigPicSubjectItem;
import cn.zendarel.miguhui.home.itemdata.BigPicTopicItem;
import cn.zendarel.miguhui.home.itemdata.HorizontalScrollItem1;
import cn.zendarel.miguhui.home.itemdata.HorizontalScrollItem2;
import cn.zendarel.miguhui.home.itemdata.InformationHeadlineslItem;
import cn.zendarel.miguhui.home.itemdata.MoreItem;
import cn.zendarel.miguhui.home.itemdata.SingleColumnBookItem;
import cn.zendarel.miguhui.home.itemdata.SingleColumnComicItem;
import cn.zendarel.miguhui.home.itemdata.SingleColumnGameItem;
import cn.zendarel.miguhui.home.itemdata.SingleColumnItem;
import cn.zendarel.miguhui.home.itemdata.SingleColumnLiveItem;
import cn.zendarel.miguhui.home.itemdata.SingleColumnMusicItem;
import cn.zendarel.miguhui.home.itemdata.SingleCustomizationItem;
import cn.zendarel.miguhui.home.itemdata.SmallPicContentItem;
import cn.zendarel.miguhui.home.itemdata.SmallPicSubjectItem;
import cn.zendarel.miguhui.home.itemdata.SmallPicTopicItem;
import cn.zendarel.miguhui.home.itemdata.SongSheetItem;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.home.itemdata.ThreeColumnGameItem;
import cn.zendarel.miguhui.home.itemdata.ThreeColumnItem;
import cn.zendarel.miguhui.home.itemdata.TitileItem;
import cn.zendarel.miguhui.home.itemdata.TitleWithMarket;
import cn.zendarel.miguhui.home.itemdata.TopicSlideListItem;
import cn.zendarel.miguhui.home.itemdata.TwoColumnHorizontalItem;
import cn.zendarel.miguhui.home.itemdata.TwoColumnVerticalItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.MyListViewPullRefreshHandler;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.util.UIUtil;

/**
 * Subclasses supply addItem and getAnimationHelper; getAnimationHelper runs from the superclass
 * constructor, before the subclass's own field initializers, so it must not depend on subclass
 * fields.
 */
public abstract class BaseHomePageDataFactory extends AbstractJsonListDataFactory {
	/**
	 * Passed unchanged to every row created below; it stays null unless a subclass assigns it.
	 */
	protected String mBaseUrl = null;

	protected IViewDrawableLoader mBitmapLoader;
	protected IViewDrawableLoader mSpecialRoundBitmapLoader;
	protected IViewDrawableLoader mGameRectRoundBitmapLoader;

	/**
	 * Selects the home-page variants: TitleWithMarket titles, 0.5-high divider spacers, splitting
	 * of long cards, and MoreItem rows, which are added only when this is true.
	 */
	protected boolean IsHomePage;

	/**
	 * Starts true so the first card gets a leading spacer; each fillCardDataItem call resets it to
	 * the inverse of the card's attachnext.
	 */
	protected boolean isFirstOfGroup = true;
	/**
	 * Records the list size just before a group's leading spacer is added; it is only written in
	 * this class.
	 */
	protected int firstOfGroupPosition;

	protected AnimationHelper mAnimationHelper;

	/**
	 * Unlike the collection constructor, this one does not register UIMusicStatusHandler with
	 * UILogic, so playback changes do not refresh the list.
	 */
	public BaseHomePageDataFactory(Activity act) {
		super(act);
		initBitmapLoader();
		mAnimationHelper = getAnimationHelper();
	}

	public BaseHomePageDataFactory(Activity act, Collection<?> collection) {
		super(act, collection);
		initBitmapLoader();
		mAnimationHelper = getAnimationHelper();
		// Registration pairs with the removal in onActivityDestroy; the handler must stay non-null
		// until then.
		UILogic.getInstance().addHandler(UIMusicStatusHandler);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// The cast requires the hosting activity to be a ListBrowserActivity; any other activity
		// throws ClassCastException here.
		setPullRefreshHandler(new MyListViewPullRefreshHandler((ListBrowserActivity) mCallerActivity));

	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// Removal must happen before the field is nulled, because removeHandler needs the same
		// Handler instance that was added.
		UILogic.getInstance().removeHandler(UIMusicStatusHandler);
		UIMusicStatusHandler = null;
	}

	/**
	 * 初始化图片加载器
	 */
	void initBitmapLoader() {
		// Plain loader with no drawable listener, used by most rows.
		mBitmapLoader = new ViewDrawableLoader(mCallerActivity);

		// Both sizes are dp values halved and converted to pixels: at density 2.0, width = 2*130/2
		// = 130 px and height = 2*25/2 = 25 px; the cast truncates fractional results.
		int width = (int) ((UIUtil.getDisplayMetric(mCallerActivity).density * 130) / 2);
		int height = (int) ((UIUtil.getDisplayMetric(mCallerActivity).density * 25) / 2);
		mSpecialRoundBitmapLoader = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(width,
				width, height));

		// Reuses the same width but takes its third argument from the round_rect_corner_game
		// dimension instead of the computed height.
		mGameRectRoundBitmapLoader = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(width,
				width, (int) mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_game)));

	}

	@Override
	public int getSupportedViewTypeCount() {
		// A fixed count of 20 is reported to the framework, independent of how many row classes
		// fillCardDataItem can create.
		return 20;
	}

	/**
	 * 列表末尾是组合类型的栏目项时，在其后添加间隔项
	 * 
	 * @param list
	 *            数据容器
	 */

	public void addTailItem(List<AbstractListItemData> list) {
		try {
			// An empty list gets no trailing spacer.
			if (list.size() <= 0) {
				return;
			}
			AbstractListItemData item_right = list.get(list.size() - 1);
			// The spacer is added only when the last row both implements AttachListItem and is one
			// of the listed multi-row kinds; it has height 10 and no animation helper, and any
			// exception is printed and swallowed.
			if (item_right instanceof AttachListItem
					&& (item_right instanceof ThreeColumnItem || item_right instanceof TwoColumnHorizontalItem || item_right instanceof TwoColumnVerticalItem || item_right instanceof SingleColumnItem || item_right instanceof SongSheetItem
					|| item_right instanceof SingleColumnLiveItem)) {
				addItem(list, new SpaceItem(mCallerActivity, null, 10, true));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 子类实现添加数据用栏目
	 * 
	 * @param list
	 * @param item
	 */
	public abstract void addItem(List<AbstractListItemData> list, AbstractListItemData item);

	/**
	 * 得到动画辅助类的实例，根据子类自己的动画方式确定
	 * 
	 */
	public abstract AnimationHelper getAnimationHelper();

	/**
	 * 填充Card数据，按非首组处理
	 * 
	 * @param data
	 * @param list
	 */
	public void fillCardDataItem(CardData data, List<AbstractListItemData> list) {
		// Passing 1 means the type 18/19/20 first-group exception in the three-argument overload
		// never applies; only groupCount 0 triggers it.
		fillCardDataItem(data, list, 1);
	}

	/**
	 * 填充Card数据
	 * 
	 * @param data
	 * @param list
	 * @param groupCount
	 */
	public void fillCardDataItem(CardData data, List<AbstractListItemData> list, int groupCount) {
		// Trimming happens before validation, and validData also filters the item arrays, so
		// everything below works on the pruned card; an invalid card adds nothing and leaves
		// isFirstOfGroup unchanged.
		data.trimTextFields();
		boolean flag = validData(data);
		boolean split = false;
		if (!flag) {
			return;
		}
		if (isFirstOfGroup) {
			addTailItem(list);
			// 第一组数据上面如果不是特殊数据项，需要间隔
			firstOfGroupPosition = list.size();
			// Leading spacer choice for a new group: with groupCount 0, type 18 gets a thin
			// colored divider and types 19 and 20 get none; every other case gets the thin divider
			// on the home page or a height-10 spacer elsewhere.
			if (groupCount == 0
					&& (data.type == 18
							|| data.type == 19 || data.type == 20)) {
				if (groupCount == 0
						&& (data.type == 19 || data.type == 20)) {

				} else {
					SpaceItem spaceItem = new SpaceItem(mCallerActivity, mAnimationHelper, 0.5f, false);
					spaceItem.setBackgroudColor(-1710619);
					addItem(list, spaceItem);
				}
			} else {
				if (IsHomePage) {
					SpaceItem spaceItem = new SpaceItem(mCallerActivity, mAnimationHelper, 0.5f, false);
					spaceItem.setBackgroudColor(-1710619);
					addItem(list, spaceItem);
				} else {
					addItem(list, new SpaceItem(mCallerActivity, mAnimationHelper, 10, false));
				}
			}
		} else {
			// 首页相邻两个专题之间添加分割线
			if (IsHomePage && data.type == 20) {
				// Inside an attached group on the home page, a type 20 card that directly follows
				// a topic row gets a thin divider indented 10 dp on the left.
				if (list != null && list.size() >= 1) {
					AbstractListItemData spaceItem = list.get(list.size() - 1);
					if (spaceItem instanceof BigPicTopicItem || spaceItem instanceof SmallPicTopicItem) {
						spaceItem = new SpaceItem(mCallerActivity, mAnimationHelper, 0.5f, false, true);
						((SpaceItem) spaceItem).setBackgroudColor(-1710619);
						((SpaceItem) spaceItem).setPadding(UIUtil.dip2px(mCallerActivity, 10), 0, 0, 0);
						addItem(list, spaceItem);
					}
				}
			}
		}

		// 添加栏目标题，有些栏目类型已经有了标题这里就不用在添加标题了
		if (!TextUtils.isEmpty(data.title) && data.type != 8
				&& data.type != 9
				&& data.type != 5
				&& data.type != 19
				&& data.type != 22) {
			// 首页添加带荐市场的列表标题类型
			if (IsHomePage) {
				// A title row is added only for a non-empty title and types other than 5, 8, 9, 19
				// and 22.
				addItem(list, new TitleWithMarket(mCallerActivity, data, mBitmapLoader, mBaseUrl, mAnimationHelper));
			} else {
				addItem(list, new TitileItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, mAnimationHelper));
			}
		}

		// Collects the rows shown when a card is split, so the MoreItem can be given them at the
		// end.
		ArrayList<AbstractListItemData> moreItemList = new ArrayList<AbstractListItemData>();

		switch (data.type) {
		case 1:
			// Type 1 splits only on the home page, with split == 1 and more than 6 items;
			// splittype 0 shuffles the items first, so the shown subset is random.
			if (IsHomePage && data.items.length > 6 && data.split == 1) {
				split = true;
			} else {
				split = false;
			}
			if (split && data.splittype == 0) {
				data = sortCardDataRandom(data);
			}
			// Integer division drops leftovers: 8 items give 2 rows and the last 2 items are not
			// shown; when split, only rows 0 and 1 (6 items) are added.
			for (int i = 0; i < data.items.length / 3; ++i) {
				if (split && i >= 2) {
					break;
				}
				AbstractListItemData threeColumnItem;
				// The first item of each triple decides the row class: a game or app item uses the
				// game loader for the whole row.
				if (data.items[i * 3].type == Item.TYPE_GAME || data.items[i * 3].type == Item.TYPE_APP) {
					threeColumnItem = new ThreeColumnGameItem(mCallerActivity, data, mGameRectRoundBitmapLoader,
							mBaseUrl, i * 3, true, mAnimationHelper);
				} else
					threeColumnItem = new ThreeColumnItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, i * 3, false,
							mAnimationHelper);
				addItem(list, threeColumnItem);
				if (split) {
					moreItemList.add(threeColumnItem);
				}

			}
			break;
		case 2:
			// Type 2 splits with more than 4 items and then shows at most 4 single-item rows.
			if (IsHomePage && data.items.length > 4 && data.split == 1) {
				split = true;
			} else {
				split = false;
			}
			AbstractListItemData singleColumnItem = null;
			if (split && data.splittype == 0) {
				data = sortCardDataRandom(data);
			}
			for (int i = 0; i < data.items.length; ++i) {
				if (split && i >= 4) {
					break;
				}
				// Items of any type not listed produce no row but still use up an index, so with
				// splitting fewer than 4 rows can appear.
				switch (data.items[i].type) {
				case Item.TYPE_APP:
				case Item.TYPE_GAME:
					singleColumnItem = new SingleColumnGameItem(mCallerActivity, data, mGameRectRoundBitmapLoader,
							mBaseUrl, i, mAnimationHelper);
					break;
				case Item.TYPE_MUSIC_SONG:
				case Item.TYPE_MUSIC_ALBUM:
					singleColumnItem = new SingleColumnMusicItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, i,
							mAnimationHelper);
					break;
				case Item.TYPE_CARTOON:
				case Item.TYPE_COMIC:
					singleColumnItem = new SingleColumnComicItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, i,
							mAnimationHelper);
					break;
				case Item.TYPE_BOOK:
					singleColumnItem = new SingleColumnBookItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, i,
							mAnimationHelper);
					break;
				default:
					singleColumnItem = null;
					break;
				}

				// Example: 3 unsplit items mark index 2 as last; its divider line is hidden, since
				// setLineVisible receives false whenever this branch runs. If that last item's
				// type was unsupported, no row has its line hidden.
				boolean isLastItem = (split && i == 3)
						|| (!split && i == data.items.length - 1);
				if (singleColumnItem != null && isLastItem) {
					((SingleColumnItem) singleColumnItem).setLineVisible(!isLastItem);
				}
				if (singleColumnItem != null) {
					addItem(list, singleColumnItem);
				}
				// When split, a null entry is added for items that produced no row.
				if (split) {
					moreItemList.add(singleColumnItem);
				}
			}
			break;
		case 3:
			if (IsHomePage && data.items.length > 4 && data.split == 1) {
				split = true;
			} else {
				split = false;
			}
			if (split && data.splittype == 0) {
				data = sortCardDataRandom(data);
			}
			// Type 3 rows pair items at even indices; when split (more than 4 items) only 2 rows,
			// i.e. 4 items, are shown.
			for (int i = 0; i < data.items.length / 2; ++i) {
				if (split && i >= 2) {
					break;
				}
				TwoColumnHorizontalItem thisCol = new TwoColumnHorizontalItem(mCallerActivity, data, mBitmapLoader,
						mBaseUrl, i * 2, mAnimationHelper);
				addItem(list, thisCol);
				if (split) {
					moreItemList.add(thisCol);
				}
			}
			break;
		case 4:
			if (IsHomePage && data.items.length > 6 && data.split == 1) {
				split = true;
			} else {
				split = false;
			}
			if (split && data.splittype == 0) {
				data = sortCardDataRandom(data);
			}
			// Type 4 also pairs items, but splits only above 6 items and then shows 3 rows, i.e. 6
			// items.
			for (int i = 0; i < data.items.length / 2; ++i) {
				if (split && i >= 3) {
					break;
				}
				TwoColumnVerticalItem thisCol = new TwoColumnVerticalItem(mCallerActivity, data, mBitmapLoader,
						mBaseUrl, i * 2, mAnimationHelper);
				addItem(list, thisCol);
				if (split) {
					moreItemList.add(thisCol);
				}
			}
			break;
		case 5:
			split = false;
			addItem(list, new BigPicSubjectItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, mAnimationHelper));
			break;
		case 6:
			split = false;
			addItem(list, new ADImageItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, mAnimationHelper));
			break;
		case 12:
			split = false;
			addItem(list, new SmallPicSubjectItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, mAnimationHelper));
			break;
		case 13:
			split = false;
			// At most one activities row is created, starting at index 0; validData already
			// requires at least 3 items for this type.
			int max = data.items.length > 0 ? 1 : 0;
			for (int i = 0; i < max; ++i) {
				addItem(list, new ActivitiesListItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, i * 3,
						mAnimationHelper));
			}
			break;
		case 14:
			split = false;
			AbstractListItemData singleColumnItem_Live = null;
			// At most 6 live rows; the last created row has its divider line hidden.
			max = data.items.length > 6 ? 6 : data.items.length;
			for (int i = 0; i < max; ++i) {
				singleColumnItem_Live = new SingleColumnLiveItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, i,
						mAnimationHelper);
				addItem(list, singleColumnItem_Live);
				if (singleColumnItem_Live != null && i == max - 1) {
					((SingleColumnLiveItem) singleColumnItem_Live).setLineVisible(i != max - 1);
				}
			}
			break;
		case 8:
			split = false;
			addItem(list, new BigPicContentItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, mAnimationHelper));
			break;
		case 9:
			split = false;
			addItem(list, new SmallPicContentItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, mAnimationHelper));
			break;
		case 19:
			split = false;
			addItem(list, new BigPicTopicItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, 0, mAnimationHelper));
			break;
		case 10:
			split = false;
			addItem(list, new HorizontalScrollItem1(mCallerActivity, data, mSpecialRoundBitmapLoader, mBaseUrl,
					mAnimationHelper));
			break;
		case 11:
			split = false;
			addItem(list, new HorizontalScrollItem2(mCallerActivity, data, mGameRectRoundBitmapLoader, mBaseUrl,
					mAnimationHelper));
			break;
		case 15:
			split = false;
			AbstractListItemData songSheetItem = null;
			max = data.items.length;
			// Only TYPE_MUSIC_SONG items become rows; the line is hidden only when the final array
			// element is itself a song.
			for (int i = 0; i < max; ++i) {
				switch (data.items[i].type) {
				case Item.TYPE_MUSIC_SONG:
					songSheetItem = new SongSheetItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, i,
							mAnimationHelper, SongSheetItem.SongType_1);
					if (songSheetItem != null && i == max - 1) {
						((SongSheetItem) songSheetItem).setLineVisible(false);
					}
					addItem(list, songSheetItem);
					break;
				default:
					break;
				}
			}
			break;
		case 20:
			split = false;
			addItem(list, new SmallPicTopicItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, 0, mAnimationHelper));
			break;
		case 16:
			if (IsHomePage && data.items.length > 6 && data.split == 1) {
				split = true;
			} else {
				split = false;
			}
			if (split && data.splittype == 0) {
				data = sortCardDataRandom(data);
			}
			for (int i = 0; i < data.items.length / 3; ++i) {
				if (split && i >= 2) {
					break;
				}
				// Rows are built only for triples whose first item is TYPE_SONGMENU; skipped
				// triples still count toward the split limit of 2.
				if (data.items[i * 3].type == Item.TYPE_SONGMENU) {
					AbstractListItemData songSheetItem_3 = new SongSheetItem(mCallerActivity, data, mBitmapLoader,
							mBaseUrl, i * 3, mAnimationHelper, SongSheetItem.SongType_3);
					addItem(list, songSheetItem_3);
					if (split) {
						moreItemList.add(songSheetItem_3);
					}
				}
			}
			break;
		case 17:
			if (IsHomePage && data.items.length > 4 && data.split == 1) {
				split = true;
			} else {
				split = false;
			}
			if (split && data.splittype == 0) {
				data = sortCardDataRandom(data);
			}
			for (int i = 0; i < data.items.length / 2; ++i) {
				if (split && i >= 2) {
					break;
				}
				// Same as type 16 but with pairs and a split threshold of more than 4 items.
				if (data.items[i * 2].type == Item.TYPE_SONGMENU) {
					AbstractListItemData songSheetItem_2 = new SongSheetItem(mCallerActivity, data, mBitmapLoader, mBaseUrl,
							i * 2, mAnimationHelper, SongSheetItem.SongType_2);
					addItem(list, songSheetItem_2);
					if (split) {
						moreItemList.add(songSheetItem_2);
					}
				}
			}
			break;
		case 18:
			split = false;
			// Headline rows use the game-corner loader rather than the plain one.
			addItem(list, new InformationHeadlineslItem(mCallerActivity, data, mGameRectRoundBitmapLoader, mBaseUrl,
					0, mAnimationHelper));
			break;
		case 21:
			split = false;
			addItem(list, new TopicSlideListItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, 0, mAnimationHelper));
			break;
		case 22:
			split =false;
			addItem(list,new SingleCustomizationItem(mCallerActivity, data, mBitmapLoader, mBaseUrl, 0, mAnimationHelper));
			break;
		default:
			split = false;
			break;
		}
		// A "more" row needs either both moretext and moreurl non-empty or a split with collected
		// rows; types 8, 9 and 5 never get one, and pages other than the home page never do.
		if (((!TextUtils.isEmpty(data.moretext) && !TextUtils.isEmpty(data.moreurl)) || (split && moreItemList != null && moreItemList
				.size() > 0))) {// 为了数据的严谨性当数据类型为专题、图文的时候不填充多余
			if (data.type != 8
					&& data.type != 9
					&& data.type != 5) {

				if (IsHomePage) {
					AbstractListItemData moreItem = new MoreItem(mCallerActivity, data, mBitmapLoader, mBaseUrl,
							mAnimationHelper);
					// Only a split card hands its visible rows to the MoreItem; a card with just
					// moretext and moreurl passes none.
					if (split && moreItem != null) {
						((MoreItem) moreItem).setAbstractItemList(moreItemList);
					}
					addItem(list, moreItem);
				}
			}
		}
		// If attachnext is true, the next card joins this group and skips its leading spacer;
		// otherwise it starts a new group.
		isFirstOfGroup = !data.attachnext;
	}

	/**
	 * 随机排列卡片数据项
	 * 
	 * @param data
	 */
	public static CardData sortCardDataRandom(CardData data) {
		// Replaces data.items with a shuffled copy and returns the same CardData; null input is
		// returned as null.
		if (data != null) {
			Item[] items = data.items;
			ArrayList<Item> list = new ArrayList<Item>();
			for (int index = 0; index < items.length; index++) {
				list.add(items[index]);
			}
			Collections.shuffle(list);
			// Sizing the target array to items.length makes toArray fill and return it directly.
			Item[] newitems = list.toArray(new Item[items.length]);
			data.items = newitems;
		}
		return data;
	}

	/**
	 * 过滤掉空数据
	 * 
	 * @param data
	 */
	private void formatCardItem(CardData data) {
		// Type 21 cards keep only picitems whose picurl and jumpurl are both non-empty; all other
		// types keep only items whose isNull() is false, and the arrays are replaced with the
		// filtered copies.
		if (data.type == 21) {
			if (data.picitems != null) {
				List<PicItem> itemList = new ArrayList<PicItem>();
				for (PicItem item : data.picitems) {
					if (!TextUtils.isEmpty(item.picurl) && !TextUtils.isEmpty(item.jumpurl)) {
						itemList.add(item);
					}
				}
				data.picitems = itemList.toArray(new PicItem[itemList.size()]);
			}
		} else {
			if (data.items != null) {
				List<Item> itemList = new ArrayList<Item>();
				for (Item item : data.items) {
					if (!item.isNull()) {
						itemList.add(item);
					}
				}
				data.items = itemList.toArray(new Item[itemList.size()]);
			}
		}
	}

	private long getAvailableLiveProgramTimeMills() {
		long result = 0;
		try {
			// Computes the cutoff as the start of the day two days before now: it formats the
			// instant 48 hours back, keeps the first 10 characters (the yyyy-MM-dd part) and
			// parses it with a zero time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			// 前天
			Date beforeTommorow = new Date(new Date().getTime() - 2 * 24 * 60 * 60 * 1000);
			String formatResilt = sdf.format(beforeTommorow);
			formatResilt = formatResilt.substring(0, 10) + " " + "00:00:00";
			beforeTommorow = sdf.parse(formatResilt);
			result = beforeTommorow.getTime();// 00：00
		} catch (Exception e) {
		}
		// Any formatting or parsing exception leaves the result at 0, so no live program is
		// treated as expired.
		return result;
	}

	private void removeExpiredLiveProgramItemIfNeed(CardData data) {
		if (data == null || data.items == null || data.items.length == 0)
			return;
		boolean isLiveCard = false;
		// Whether this is a live card is decided by the first non-null item alone.
		for (Item item : data.items) {
			if (null != item) {
				isLiveCard = (item.type == Item.TYPE_LIVEPROGRAM);
				break;
			}
		}
		if (isLiveCard) {
			List<Item> itemList = new ArrayList<Item>();
			long availableTimeMills = getAvailableLiveProgramTimeMills();
			for (Item item : data.items) {
				// Keeps only live-program items whose start time is strictly after the cutoff;
				// null and non-live items are dropped from a live card as well.
				if (null != item && item.type == Item.TYPE_LIVEPROGRAM && item.playbegintime > availableTimeMills) {
					itemList.add(item);
				}
			}
			data.items = itemList.toArray(new Item[itemList.size()]);
		}
	}

	/**
	 * 验证数据是否合法
	 * 
	 * @param data
	 */
	public boolean validData(CardData data) {
		// Besides checking, this mutates the card by filtering its items, and the minimum counts
		// match what one row needs: 3 for a triple type, 2 for a pair type, 1 otherwise.
		boolean result = false;
		if (data == null) {
			return result;
		}

		switch (data.type) {
		case 1:
			// 过滤属性为空的数据
			formatCardItem(data);
			result = (data.items != null && data.items.length >= 3);
			break;
		case 2:
			formatCardItem(data);
			result = (data.items != null && data.items.length >= 1);
			break;
		case 3:
			formatCardItem(data);
			// Only type 3 cards have expired live programs removed, after the empty-item filter
			// and before the count check.
			removeExpiredLiveProgramItemIfNeed(data);
			result = (data.items != null && data.items.length >= 2);
			break;
		case 4:
			formatCardItem(data);
			result = (data.items != null && data.items.length >= 2);
			break;
		case 5:
			formatCardItem(data);
			result = (data.items != null && data.items.length >= 1);
			break;
		case 6:
			formatCardItem(data);
			// An ad card is valid only when its first remaining item has a non-empty iconurl.
			result = (data.items != null && data.items.length >= 1 && !TextUtils.isEmpty(data.items[0].iconurl));
			break;
		case 8:
			// Types 8 and 9 are checked on contentitem and its picurls, and skip item filtering.
			result = (data.contentitem != null && data.contentitem.picurls != null);
			break;
		case 9:
			result = (data.contentitem != null && data.contentitem.picurls != null);
			break;
		case 10:
			formatCardItem(data);
			result = (data.items != null && data.items.length >= 1);
			break;
		case 11:
			formatCardItem(data);
			result = (data.items != null && data.items.length >= 1);
			break;
		case 12:
			formatCardItem(data);
			result = (data.items != null && data.items.length >= 1);
			break;
		case 13:
			formatCardItem(data);
			result = (data.items != null && data.items.length >= 3);
			break;
		case 14:
			formatCardItem(data);
			result = (data.items != null && data.items.length >= 1);
			break;
		case 15:
			formatCardItem(data);
			result = (data.items != null && data.items.length >= 1);
			break;
		case 16:
			formatCardItem(data);
			result = (data.items != null && data.items.length >= 3);
			break;
		case 17:
			formatCardItem(data);
			result = (data.items != null && data.items.length >= 2);
			break;
		case 18:
			formatCardItem(data);
			result = (data.items != null && data.items.length >= 2);
			break;
		case 19:
			formatCardItem(data);
			result = (data.items != null && data.items.length >= 1);
			break;
		case 20:
			formatCardItem(data);
			result = (data.items != null && data.items.length >= 1);
			break;
		case 21:
			formatCardItem(data);
			result = (data.picitems != null && data.picitems.length >= 3);
			break;
		case 22:
			// Type 22 is accepted without any checks; unknown types fall through to false and
			// produce no rows.
			result = true;
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	public boolean canReplaceCache() {
		return true;
	}

	/**
	 * 加载更多时，底部显示的提示项目
	 */
	@Override
	public ListDownToBottomHintItem createBottomHint() {
		// Returning null means no hint row is shown at the bottom when more data loads.
		return null;
	}

	/**
	 * A Handler created this way binds to the Looper of the constructing thread, so handleMessage
	 * runs there.
	 */
	Handler UIMusicStatusHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message content is ignored; the current status is read from the MusicStauts
			// singleton, and only Playing triggers a full list redraw.
			switch (MusicStauts.getInstance(mCallerActivity.getApplicationContext()).getPlayerStatus()) {
			case Playing:
				((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

}
