/*
 * Keeps one group of download tasks for an expandable list, turning each DownloadProgressData into
 * a DownloadChildItemData row and filtering the rows by the resource type picked in a popup menu.
 * mAllDownloadItems holds every row and mFilteredDownloadItems holds the rows that are shown,
 * rebuilt by filterItems whenever the type or the order changes. In the group whose type is 1,
 * rows are merged by an order key in downloadProgressMap, and music rows are also collected into
 * musicItems, which feeds a sequential play row. The header view shows the task count and the
 * selected type, and opens the type popup whose choice flows back through docl_typeselect.
 */
package cn.zendarel.miguhui.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.music.itemdata.SequencePlayMusicItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadField;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ExpandableListBrowserActivity;
import elmero.uiframe.item.AbstractExpandableListItemData;
import elmero.uiframe.item.AbstractListItemData;
import elmero.util.CompareUtil;

public class DownloadGroupItemData extends AbstractExpandableListItemData implements
		DownloadProgressStdReceiver.DownloadProgressMatcher, PopupWindow.OnDismissListener {
	/**
	 * The constructor, filterItems, filterMusicItem and filterItem test mGroupType against the
	 * literal 1, the same value as GROUP_GOT.
	 */
	public static final int GROUP_GETTING = 0;
	public static final int GROUP_GOT = 1;
	public static final int GROUP_NOTFOUND = -1;
	public static final String TAG = "DownloadGroupItemData";
	public static final String TXT_GROUP_GETTING = "正在下载";
	public static final String TXT_GROUP_GOT = "已下载";
	public static final String TXT_GROUP_TYPE = "类型";
	private Activity mActivity;// 所属activity
	private LayoutInflater mLayoutInflater;
	/**
	 * Null until addChild(List) runs, and updateDownloadedProgress does nothing while it is null.
	 */
	Map<String, List<DownloadProgressData>> downloadProgressMap;
	List<AbstractListItemData> mAllDownloadItems = new ArrayList<AbstractListItemData>();// 未过滤的子项
	/**
	 * Holds a subset of mAllDownloadItems in the same order, plus the play row first when music is
	 * selected in group 1, and any bottom spacer.
	 */
	List<AbstractListItemData> mFilteredDownloadItems = new ArrayList<AbstractListItemData>();// 过滤后的显示项
	private String mGroupLabel;// 类型
	DownloadListCreateFactory owner = null;// 父适配器
	public final int mGroupType;// 组类型
	int mSelectDownloadType = 0;// 当前类型
	private SequencePlayMusicItem sequencePlayMusicItem;
	/**
	 * Shared by reference with every row through setMusicItems, so clearing or refilling it here
	 * changes what those rows see.
	 */
	private List<Item> musicItems = new ArrayList<Item>();// 存放所有多媒体彩铃

	boolean isViewVisible = true;
	protected IViewDrawableLoader mBitmapLoader;
	protected String mBaseUrl;

	public DownloadGroupItemData(Activity activity, IViewDrawableLoader bitmapLoader, String baseurl, String label,
			List<DownloadProgressData> downinglist, int groupType, DownloadListCreateFactory listcreate) {
		mActivity = activity;
		mLayoutInflater = LayoutInflater.from(mActivity);
		sequencePlayMusicItem = new SequencePlayMusicItem(mActivity, null);
		mGroupLabel = label;
		mGroupType = groupType;
		owner = listcreate;
		mBitmapLoader = bitmapLoader;
		mBaseUrl = baseurl;
		// Group 1 merges tasks that share an order key into one row carrying a count; any other
		// group gets one row per task with a count of 0.
		if (mGroupType == 1) {
			if (downinglist != null) {
				addChild(downinglist);
			}
		} else {
			if (downinglist != null) {
				for (int m = 0; m < downinglist.size(); m++) {
					DownloadProgressData progressData = downinglist.get(m);
					addChild(progressData, 0);
				}
			}
		}
	}

	/**
	 * @param downinglist
	 *            下载列表数据
	 * */
	public void addChild(List<DownloadProgressData> downinglist) {
		// 根据orderurl存放在不同map中
		Map<String, List<DownloadProgressData>> sameOrderUrlList = setSameProgressData(downinglist);
		// 遍历orderurl相同的list,创建DownloadChildItemData实例，存放在mAllDownloadItems中
		addDownloadedAllChildView(sameOrderUrlList);
	}

	/**
	 * 根据orderurl分类
	 * */
	private Map<String, List<DownloadProgressData>> setSameProgressData(List<DownloadProgressData> downinglist) {
		// A LinkedHashMap keeps keys in first-seen order, so rows appear in the order of the input
		// list.
		downloadProgressMap = new LinkedHashMap<String, List<DownloadProgressData>>();
		for (DownloadProgressData myProgressData : downinglist) {
			// 将orderurl相同的放入同一个map,类型为contentid
			String orderUrl = Utils.getOrderContentId(myProgressData.mOrderUrl);
			// Music tasks append the ratelevel query value to the key, so one song at two rate
			// levels makes two rows.
			if (myProgressData.mResType == DownloadField.RESTYPE_MUSIC) {
				Uri parsedUri = null;
				try {
					parsedUri = Uri.parse(myProgressData.mOrderUrl);
				} catch (Exception e) {
				}
				String ratelevel = Utils.getQueryParameter(parsedUri, "ratelevel");
				orderUrl = orderUrl + ratelevel;
			}
			// Here the fallback to the download URL is checked after the rate level is appended,
			// the reverse of updateDownloadedProgress.
			if (orderUrl == null || orderUrl.equals("")) {
				orderUrl = myProgressData.mDownloadUrl;
			}
			if (downloadProgressMap.get(orderUrl) == null) {
				List<DownloadProgressData> dataList = new ArrayList<DownloadProgressData>();
				dataList.add(myProgressData);
				downloadProgressMap.put(orderUrl, dataList);
			} else {
				downloadProgressMap.get(orderUrl).add(myProgressData);
			}
		}
		return downloadProgressMap;
	}

	/**
	 * 添加下载项
	 * 
	 * @param myProgressData
	 *            下载项数据
	 * @return 同一个orderurl是否第一次下载
	 * */
	public boolean updateDownloadedProgress(DownloadProgressData myProgressData) {
		// Returns true only when the key is new; the new row is built with a count of 0, while a
		// repeat raises the count of the existing row.
		boolean isFirst = false;
		if (downloadProgressMap != null) {
			String orderUrl = Utils.getOrderContentId(myProgressData.mOrderUrl);
			if (orderUrl == null || orderUrl.equals("")) {
				orderUrl = myProgressData.mDownloadUrl;
			}
			if (myProgressData.mResType == DownloadField.RESTYPE_MUSIC) {
				Uri parsedUri = null;
				try {
					parsedUri = Uri.parse(myProgressData.mOrderUrl);
				} catch (Exception e) {
				}
				String ratelevel = Utils.getQueryParameter(parsedUri, "ratelevel");
				orderUrl = orderUrl + ratelevel;
			}
			if (downloadProgressMap.get(orderUrl) == null) {
				List<DownloadProgressData> dataList = new ArrayList<DownloadProgressData>();
				dataList.add(myProgressData);
				downloadProgressMap.put(orderUrl, dataList);
				// 该orderurl第一次出现时创建下载项，存放在list中
				addChild(myProgressData, 0);
				isFirst = true;
			} else {
				downloadProgressMap.get(orderUrl).add(myProgressData);
				// The row is found through the first task stored under the key. For example, a
				// third task with the same key makes the list size 3, so the row's count becomes
				// 3.
				setMapListData(downloadProgressMap.get(orderUrl).get(0), downloadProgressMap.get(orderUrl).size());
			}
		}
		return isFirst;
	}

	/**
	 * 设置下载项的下载数量
	 * 
	 * @param myProgressData
	 *            下载项
	 * @param size
	 *            当前下载项orderurl的个数
	 * */
	public void setMapListData(DownloadProgressData myProgressData, int size) {
		// Every row whose own matcher accepts the data gets the count and a redraw, not just the
		// first one; a matching row must be a DownloadChildItemData or the cast fails.
		for (AbstractListItemData listItem : mAllDownloadItems) {
			if ((listItem instanceof DownloadProgressStdReceiver.DownloadProgressMatcher)
					&& ((DownloadProgressStdReceiver.DownloadProgressMatcher) listItem)
							.handleMyDownloadProgress(myProgressData)) {
				((DownloadChildItemData) listItem).setDownloadCount(size);
				((ExpandableListBrowserActivity) mActivity).notifyDataSetChanged(listItem);
			}
		}
	}

	/**
	 * 将同个orderurl的数据构造成一个下载项添加到list中
	 * */
	public void addDownloadedAllChildView(Map<String, List<DownloadProgressData>> sameOrderUrlList) {
		for (Map.Entry<String, List<DownloadProgressData>> entry : sameOrderUrlList.entrySet()) {
			List<DownloadProgressData> dataList = entry.getValue();
			// Only the first task of each key builds the row; the list size becomes its download
			// count.
			DownloadProgressData progressData = dataList.get(0);
			// 将DownloadChildItemData添加到list中
			addChild(progressData, dataList.size());
		}
	}

	public Map<String, List<DownloadProgressData>> getDownloadedMapData() {
		return downloadProgressMap;
	}

	/**
	 * 构造下载项，存放在mAllDownloadItems中，并按当前类型过滤
	 * */
	public void addChild(DownloadProgressData myProgressData, int count) {
		// After the row joins the full list, a music row in group 1 is also added to musicItems,
		// and filterItem appends it to the shown list only if it fits the current type.
		DownloadChildItemData tempItemData = new DownloadChildItemData(mActivity, mBitmapLoader, mBaseUrl,
				myProgressData, owner, mGroupType, count);
		if (mAllDownloadItems == null) {
			mAllDownloadItems = new ArrayList<AbstractListItemData>();
		}
		mAllDownloadItems.add(tempItemData);
		// 添加所有多媒体彩铃子项
		if (filterMusicItem(tempItemData) != null) {
			musicItems.add(filterMusicItem(tempItemData));
		}
		filterItem(tempItemData);

	}

	/**
	 * 添加底部间隔item
	 */
	public void addBottomSpaceItem() {
		// The spacer goes straight into both lists without filtering, so it stays at the end of
		// the shown list whatever type is selected.
		if (mAllDownloadItems != null) {
			MusicFloatBottomItem bottomItem = new MusicFloatBottomItem();
			mAllDownloadItems.add(bottomItem.getMusicFloatBottomItem(mActivity));
			mFilteredDownloadItems.add(bottomItem.getMusicFloatBottomItem(mActivity));
		}
	}

	public void sort(final DownloadProgressData mOldProgressData) {
		Collections.sort(mAllDownloadItems, new Comparator<AbstractListItemData>() {
			@Override
			public int compare(AbstractListItemData lhs, AbstractListItemData rhs) {
				// Rows are ranked started 0, waiting or waiting for Wi-Fi 1, paused 2, anything
				// else 3. A pair with a non-row item compares as equal. Collections.sort is
				// stable, so rows of the same rank keep their previous order.
				DownloadChildItemData item1 = lhs instanceof DownloadChildItemData ? (DownloadChildItemData) lhs : null;
				DownloadChildItemData item2 = rhs instanceof DownloadChildItemData ? (DownloadChildItemData) rhs : null;
				int value = 0;
				if (item1 != null && item2 != null) {
					int state1 = item1.getDownloadProgressData().mItemState;
					int state2 = item2.getDownloadProgressData().mItemState;
					int rank1 = state1 == DownloadField.START ? 0 : (state1 == DownloadField.WAIT || state1 == DownloadField.WAIT_FOR_WIFI) ? 1 : state1 == DownloadField.PAUSE ? 2 : 3;
					int rank2 = state2 == DownloadField.START ? 0 : (state2 == DownloadField.WAIT || state2 == DownloadField.WAIT_FOR_WIFI) ? 1 : state2 == DownloadField.PAUSE ? 2 : 3;
					value = rank1 < rank2 ? -1 : (rank1 > rank2 ? 1 : 0);
				}
				return value;
			}
		});
		// The sort only reorders the full list, so the shown list is rebuilt from it afterwards.
		filterItems();
	}

	/**
	 * 删除下载项
	 * 
	 * @param index
	 *            下载项位置
	 */
	public void removeChild(int index) {
		if (mAllDownloadItems != null) {
			// The index counts positions in the unfiltered list, not in the shown one; the removed
			// object is then dropped from the shown list too.
			DownloadChildItemData tempItemData = (DownloadChildItemData) mAllDownloadItems.remove(index);
			mFilteredDownloadItems.remove(tempItemData);
		}
	}

	/**
	 * 删除下载项
	 * 
	 * @param item
	 *            AbstractListItemData
	 */
	public void removeChild(AbstractListItemData item) {
		if (mAllDownloadItems != null) {
			mAllDownloadItems.remove(item);
			mFilteredDownloadItems.remove(item);
		}
		// Music entries are new Item objects, so they are matched by content id and order URL
		// rather than by identity, and every match is removed before the play row is refreshed.
		Item cItem = filterMusicItem((DownloadChildItemData) item);
		if (cItem != null && musicItems != null) {
			List<Item> temp = new ArrayList<Item>();
			for (Item mItem : musicItems) {
				if (CompareUtil.compareString(cItem.contentid, mItem.contentid)
						&& CompareUtil.compareString(cItem.orderurl, mItem.orderurl)) {
					temp.add(mItem);
				}
			}
			musicItems.removeAll(temp);
			sequencePlayMusicItem.setItems(MusicUtil.listToArray(musicItems));
		}
	}

	/**
	 * 清除下载项
	 */
	public void removeAllChildren() {
		// Nothing is cleared when mAllDownloadItems is null.
		if (mAllDownloadItems != null) {
			mAllDownloadItems.clear();
			mFilteredDownloadItems.clear();
			musicItems.clear();
		}
	}

	/**
	 * 类型过滤方法
	 */
	public void filterItems() {
		mFilteredDownloadItems.clear();
		// 选中多媒体彩铃类型时，需要将多媒体彩铃生成播放组
		if (mSelectDownloadType == DownloadField.RESTYPE_MUSIC && mGroupType == 1) {
			sequencePlayMusicItem.setItems(MusicUtil.listToArray(musicItems));
			mFilteredDownloadItems.add(sequencePlayMusicItem);
		}
		for (AbstractListItemData item : mAllDownloadItems) {
			filterItem((DownloadChildItemData) item);
		}
	}

	private Item filterMusicItem(DownloadChildItemData item) {
		DownloadProgressData mProgressData = item.getDownloadProgressData();
		// Returns an entry only for music tasks in group 1; everything else gives null.
		if (mProgressData.mResType == DownloadField.RESTYPE_MUSIC && mGroupType == 1) {
			return downloadProgressDataToItem(mProgressData);
		}
		return null;
	}

	/**
	 * 单个下载项过滤方法
	 * 
	 * @param item
	 */
	private void filterItem(DownloadChildItemData item) {
		if (item != null) {
			DownloadProgressData myProgressData = item.getDownloadProgressData();
			// The all-types selection shows every row. Otherwise a row shows only when its type
			// equals the selection and is one of the eight listed types, so a row of any other
			// type shows only under all types.
			if (mSelectDownloadType == DownloadField.RESTYPE_ALL) {
				if (mGroupType == 1) {
					item.setMusicItems(musicItems);
				}
				mFilteredDownloadItems.add(item);
			} else if ((myProgressData.mResType == DownloadField.RESTYPE_APK && mSelectDownloadType == DownloadField.RESTYPE_APK)
					|| (myProgressData.mResType == DownloadField.RESTYPE_GAME && mSelectDownloadType == DownloadField.RESTYPE_GAME)
					|| (myProgressData.mResType == DownloadField.RESTYPE_MUSIC && mSelectDownloadType == DownloadField.RESTYPE_MUSIC)
					|| (myProgressData.mResType == DownloadField.RESTYPE_VIDEO && mSelectDownloadType == DownloadField.RESTYPE_VIDEO)
					|| (myProgressData.mResType == DownloadField.RESTYPE_BOOK && mSelectDownloadType == DownloadField.RESTYPE_BOOK)
					|| (myProgressData.mResType == DownloadField.RESTYPE_COMIC && mSelectDownloadType == DownloadField.RESTYPE_COMIC)
					|| (myProgressData.mResType == DownloadField.RESTYPE_CARTOON && mSelectDownloadType == DownloadField.RESTYPE_CARTOON)
					|| (myProgressData.mResType == DownloadField.RESTYPE_OTHER && mSelectDownloadType == DownloadField.RESTYPE_OTHER)) {
				if (mGroupType == 1) {
					item.setMusicItems(musicItems);
				}
				mFilteredDownloadItems.add(item);
			}
		}
	}

	/**
	 * 从orderurl中获取contentid
	 * 
	 * @param orderUrl
	 * @return
	 */
	public static String getContentId(String orderUrl) {
		String contentid = null;
		if (orderUrl != null) {
			// The content id is the value of the contentid query parameter; a null order URL gives
			// null.
			Uri paredUri = Uri.parse(orderUrl);
			contentid = Utils.getQueryParameter(paredUri, REQUESTID);
		}
		return contentid;
	}

	public static final String REQUESTID = "contentid";

	/**
	 * 将下载项转化成多媒体彩铃
	 */
	public static Item downloadProgressDataToItem(DownloadProgressData myProgressData) {
		Item cItem = new Item();
		cItem.contentid = getContentId(myProgressData.mOrderUrl);
		cItem.orderurl = myProgressData.mOrderUrl;
		cItem.name = myProgressData.getFileName();
		try {
			// The author is decoded from the mExtends bytes as UTF-8. If that throws, for example
			// on null bytes, the author stays unset and the rest of the item is still returned.
			cItem.author = new String(myProgressData.mExtends, "UTF-8");
		} catch (Exception e) {
		}
		cItem.iconurl = myProgressData.mIconUrl;
		return cItem;
	}

	@Override
	public List<AbstractListItemData> getDataList() {
		return mFilteredDownloadItems;
	}

	/** A tap on the group's header opens its type filter, not the group, so the group shows its tasks expanded. */
	@Override
	public boolean needExpandMe() {
		return true;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// A fresh header is inflated on every call instead of reusing a view, and errors while
		// filling it are logged so the view is still returned.
		View convertView = mLayoutInflater.inflate(R.layout.migu_download_grp_layout, null);
		try {
			convertView.setTag(mGroupLabel);
			updateView(convertView, position, parent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void setViewVisible(boolean isVisible) {
		isViewVisible = isVisible;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		// setViewVisible decides whether this part of the header is shown.
		convertView.findViewById(R.id.deltitleview_layout).setVisibility(isViewVisible ? View.VISIBLE : View.GONE);
		final TextView groupTv = (TextView) convertView.findViewById(R.id.grouplabel);
		TextView textView_numDownLoading = (TextView) convertView.findViewById(R.id.count_downloading_num);
		// The count uses the unfiltered list, so it stays the same whichever type is selected.
		textView_numDownLoading.setText(Html.fromHtml("共" + "<font color=\"#666666\">" + getChildCount() + "</font>"
				+ "个任务"));
		ImageView mImage = (ImageView) convertView.findViewById(R.id.arrow);
		View group = convertView.findViewById(R.id.group);
		if (groupTv != null) {
			groupTv.setText(DownloadTypeInfo.getMenuString(mSelectDownloadType));
		}
		// An open type popup is moved to follow the label each time the header is redrawn.
		if (mDownloadPopWindowBuilder != null) {
			mDownloadPopWindowBuilder.updatePosition(groupTv);
		}
		View noItem = convertView.findViewById(R.id.noitem);
		// With no rows the popup is closed, the empty placeholder shown, and the header made
		// unclickable.
		if (getChildCount() == 0) {
			if (mDownloadPopWindowBuilder != null) {
				mDownloadPopWindowBuilder.dismissPopupWindow();
			}
			noItem.setVisibility(View.VISIBLE);
			group.setOnClickListener(null);
			group.setEnabled(false);
		} else {
			noItem.setVisibility(View.GONE);
			group.setEnabled(true);
			group.setOnClickListener(mTypeListGroupButtonListener);
		}
	}

	/**
	 * Type list and button from the last popup opening, read later by docl_typeselect; the list
	 * index matches the menu index.
	 */
	Vector<DownloadTypeInfo> mCurTypeList = null;
	View mCurButton = null;
	/**
	 * Set while a popup is open and cleared in onDismiss, so updateView only moves or closes a
	 * popup that is still showing.
	 */
	private DownloadPopWindowBuilder mDownloadPopWindowBuilder;
	View.OnClickListener mTypeListGroupButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// A new builder is made for each click, with this object as the dismiss listener.
				DownloadPopWindowBuilder builder = new DownloadPopWindowBuilder(mActivity, DownloadGroupItemData.this);
				builder.isBtnOffsetY = true;
				mCurTypeList = getTypeList();
				String[] names = getTypeStrs(mCurTypeList);

				mCurButton = v;

				builder.showPopupWindow(v, 0, 0, names, docl_typeselect, mSelectDownloadType);
				mDownloadPopWindowBuilder = builder;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	DialogInterface.OnClickListener docl_typeselect = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				// The which index points into mCurTypeList, in the order getTypeStrs built the
				// names.
				DownloadTypeInfo item = mCurTypeList.get(which);
				String str = DownloadTypeInfo.getMenuString(item.mType);
				if (mCurButton != null) {
					TextView groupTv = (TextView) mCurButton.findViewById(R.id.grouplabel);
					groupTv.setText(str);
				}
				mSelectDownloadType = item.mType;
				// musicItems is rebuilt from the full list before filtering so the play row holds
				// every music row in group 1.
				if ((mSelectDownloadType == DownloadField.RESTYPE_MUSIC)
						&& (mGroupType == 1)) {
					musicItems.clear();
					for (AbstractListItemData item2 : mAllDownloadItems) {
						if (filterMusicItem((DownloadChildItemData) item2) != null) {
							musicItems.add(filterMusicItem((DownloadChildItemData) item2));
						}
					}
				}
				filterItems();
				// The owner is told to redraw and refresh its editor state after the shown list
				// changes.
				owner.notifyDataSetChanged();
				owner.setEditorState();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Vector<DownloadTypeInfo> getTypeList() {
		Vector<DownloadTypeInfo> curTypeList = new Vector<DownloadTypeInfo>();

		try {
			// Type 0 is always present and always first, as the all-types entry.
			DownloadTypeInfo allTypeInfo = new DownloadTypeInfo(0);
			curTypeList.add(allTypeInfo);

			if (mAllDownloadItems != null) {
				// Types are visited in defalut_menuint order and only types found in the rows get
				// an entry. The first matching row adds the entry and each later one raises its
				// mCount. For example, three music rows add one music entry and raise its count
				// twice.
				for (int i = 0; i < DownloadTypeInfo.defalut_menuint.length; ++i) {
					int resType = DownloadTypeInfo.defalut_menuint[i];

					for (int j = 0; j < mAllDownloadItems.size(); ++j) {
						DownloadProgressData mProgressData = ((DownloadChildItemData) mAllDownloadItems.get(j))
								.getDownloadProgressData();
						if (mProgressData.mResType == resType) {
							boolean isFind = false;
							for (int k = 0; k < curTypeList.size(); ++k) {
								DownloadTypeInfo item = curTypeList.get(k);
								if (item.mType == mProgressData.mResType) {
									++item.mCount;
									isFind = true;
								}
							}
							if (!isFind) {
								curTypeList.add(new DownloadTypeInfo(resType));
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return curTypeList;
	}

	private String[] getTypeStrs(Vector<DownloadTypeInfo> curTypeList) {
		String[] names = new String[curTypeList.size()];
		// names lines up index by index with curTypeList. The type 0 entry's mCount is set to the
		// sum of the others; for example, counts 2 and 3 give 5.
		for (int i = names.length - 1; i >= 0; --i) {
			DownloadTypeInfo item = curTypeList.get(i);
			if (item.mType == 0) {
				// 全部类型的数量为其他类型数量之和
				int count = 0;
				for (int j = 0; j < curTypeList.size(); ++j) {
					DownloadTypeInfo otherItem = curTypeList.get(j);
					if (otherItem.mType != 0) {
						count += otherItem.mCount;
					}
				}
				item.mCount = count;
				names[i] = DownloadTypeInfo.getMenuString(item.mType);
			} else {
				names[i] = DownloadTypeInfo.getMenuString(item.mType);
			}
		}
		return names;
	}

	@Override
	public boolean handleMyDownloadProgress(DownloadProgressData myProgressData) {
		boolean isMine = false;
		// Only the first row whose matcher accepts the progress is redrawn; the result tells the
		// caller whether this group owns the task.
		for (AbstractListItemData listItem : mAllDownloadItems) {
			if ((listItem instanceof DownloadProgressStdReceiver.DownloadProgressMatcher)
					&& ((DownloadProgressStdReceiver.DownloadProgressMatcher) listItem)
							.handleMyDownloadProgress(myProgressData)) {
				((ExpandableListBrowserActivity) mActivity).notifyDataSetChanged(listItem);
				isMine = true;
				break;
			}
		}
		return isMine;
	}

	public boolean isMyDownloadStateChanged(DownloadProgressData myProgressData) {
		boolean isStateChanged = false;
		for (AbstractListItemData listItem : mAllDownloadItems) {
			if (listItem instanceof DownloadChildItemData) {
				DownloadProgressData curProgressData = ((DownloadChildItemData) listItem).getDownloadProgressData();
				// The first row whose data equals the given data decides the result, by comparing
				// the two item states; with no such row the result is false.
				if (myProgressData.equals(curProgressData)) {
					isStateChanged = myProgressData.mItemState != curProgressData.mItemState;
					break;
				}
			}
		}
		return isStateChanged;
	}

	@Override
	public boolean isEnabled() {
		// The header is not itself selectable; clicks are handled by the listener set on its inner
		// group view.
		return false;
	}

	public int getChildCount() {
		// Counts the full list, including any bottom spacer.
		return mAllDownloadItems != null ? mAllDownloadItems.size() : 0;
	}

	public void removeChild(DownloadProgressData myProgressData) {
		if (mAllDownloadItems != null) {
			java.util.Iterator<AbstractListItemData> iter = mAllDownloadItems.iterator();
			while (iter.hasNext()) {
				// Each item in the full list is cast to DownloadChildItemData, and only the first
				// matching row is removed.
				DownloadChildItemData item = (DownloadChildItemData) iter.next();
				if (item.handleMyDownloadProgress(myProgressData)) {
					removeChild(item);// 删除后立即退出循环，避免迭代中修改列表
					break;
				}
			}
		}
	}

	/**
	 * 播放组在当前显示项中时返回它，否则返回null
	 */

	public SequencePlayMusicItem getSequencePlayMusicItem() {
		// The play row is only in the shown list after filterItems has run with music selected in
		// group 1.
		if (!mFilteredDownloadItems.contains(sequencePlayMusicItem)) {
			return null;
		}
		return sequencePlayMusicItem;
	}

	@Override
	public void onDismiss() {
		// Once cleared, updateView no longer moves or closes this popup.
		mDownloadPopWindowBuilder = null;
	}
}
