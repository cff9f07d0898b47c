/*
 * Adapts a list of expandable group items, each holding its own child items, to an
 * ExpandableListView. An optional header view takes group position 0 while visible, and any
 * position past the data maps to the footer view. Every position-based method first subtracts the
 * header count to find the data index. Row views come from an AbstractListViewRecycler if one is
 * set, otherwise from convertView, and as a last resort from the list's internal scrap pool, which
 * is read by reflection. Each built view is tagged with its item class's index in childTypeNames,
 * so a view is only reused for an item of the same class.
 */
package elmero.uiframe.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import elmero.uiframe.R;
import elmero.uiframe.item.AbstractExpandableListItemData;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.IntentUtil;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;

/**
 * SimpleExpandableListAdapter is a simple expandable list adapter with optional header and footer views.
 * @param <T> The data type of binding to a expandable item view.
 */
public class SimpleExpandableListAdapter<T extends AbstractExpandableListItemData> extends BaseExpandableListAdapter {

	/**
	 * Log tag shared by the adapter and its inner ScrapViewCache.
	 */
	final String tag = SimpleExpandableListAdapter.class.getSimpleName();
	/**
	 * 外部传入的item数据的列表
	 */
	private List<T> dataList;

	/**
	 * 涉及到多种ViewType的ListView数据项
	 */
	private List<String> childTypeNames;
	/**
	 * Class names in the order getGroupType and getChildType first meet them; a name's index is
	 * the Android view type they return. refreshTypeNames empties both lists, so the numbering
	 * restarts after each data change.
	 */
	private List<String> groupViewTypeNames;
	private List<String> childViewTypeNames;

	/**
	 * While non-null and VISIBLE it occupies group position 0 and shifts every data group down by
	 * one.
	 */
	private View headerView;
	/**
	 * getGroupCount counts it only while VISIBLE, but getGroup and getGroupView return it for any
	 * position past the data.
	 */
	private View footerView;

	/**
	 * SimpleExpandableListAdapter默认构造函数
	 * @param dataList 外部数据列表
	 */
	public SimpleExpandableListAdapter(List<T> dataList) {
		// The caller's own list is emptied and refilled without nulls and then kept as dataList.
		// Adapter and caller therefore share one list, and later changes made by either are seen
		// by the other.
		if (dataList != null) // 拷贝后过滤掉为null的数据项
		{
			// The snapshot is taken before clear() so the loop still reads the original elements.
			List<T> clonedList = new CopyOnWriteArrayList<T>(dataList);
			dataList.clear();
			for (T data : clonedList) {
				if (data != null) {
					dataList.add(data);
				}
			}
		}
		this.listViewRecycler = null;
		this.dataList = dataList;
		this.childTypeNames = new ArrayList<String>();
		this.childViewTypeNames = new ArrayList<String>();
		this.groupViewTypeNames = new ArrayList<String>();
		// Must run after the three name lists exist; it fills childTypeNames from every group and
		// its children.
		this.refreshTypeNames(true);
	}

	private AbstractListViewRecycler listViewRecycler;

	/**
	 * 设置ListView的回收策略
	 * @param listViewRecycler 继承的回收类
	 */
	public void setListViewRecycler(AbstractListViewRecycler listViewRecycler) {
		this.listViewRecycler = listViewRecycler;
	}

	/**
	 * 获得ListView的回收策略
	 * @return 继承的回收类
	 */
	public AbstractListViewRecycler getListViewRecycler() {
		return this.listViewRecycler;
	}

	/**
	 * 设置头View
	 * @param headerView 头View
	 */
	public void setHeaderView(View headerView) {
		// Refreshes only when the view instance changes, so setting the same view again does
		// nothing; null removes the header.
		boolean notifyData = this.headerView != headerView;
		this.headerView = headerView;
		if (notifyData) {
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 设置头View的显示状态
	 * @param visibility 头View的显示状态，同View.setVisibility(int visibility)
	 */
	public void setHeaderViewVisible(int visibility) {
		if (this.headerView != null) {
			// Compared before setting, so a call that doesn't change visibility skips the refresh.
			boolean notifyData = this.headerView.getVisibility() != visibility;
			this.headerView.setVisibility(visibility);
			if (notifyData) {
				this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 获知头View的显示情况
	 * @return 是否可见
	 */
	private boolean isHeaderVisible() {
		// Both INVISIBLE and GONE drop the header from the position mapping.
		return this.headerView != null && this.headerView.getVisibility() == View.VISIBLE;
	}

	/**
	 * 得到当前footerView
	 * @return footerView
	 */
	public View getFooterView() {
		return this.footerView;
	}

	/**
	 * 设置尾View
	 * @param footerView 尾View
	 */
	public void setFooterView(View footerView) {
		boolean notifyData = this.footerView != footerView;
		this.footerView = footerView;
		if (notifyData) {
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 设置尾View的显示状态
	 * @param visibility 尾View的显示状态，同View.setVisibility(int visibility)
	 */
	public void setFooterViewVisible(int visibility) {
		if (this.footerView != null) {
			boolean notifyData = this.footerView.getVisibility() != visibility;
			this.footerView.setVisibility(visibility);
			if (notifyData) {
				this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 添加一个list数据到当前的dataList中
	 * @param newDataList 数据列表
	 * @param isReset 是否容器新的数据清掉旧的，然后再显示
	 */
	public void addDataList(List<T> newDataList, boolean isReset) {

		// With no list yet, the new list itself is adopted with no merging, and the adapter and
		// caller then share it.
		if (this.dataList == null) {
			this.dataList = newDataList;
		} else {
			// Passing the adapter's own list skips the merge and only refreshes the type names and
			// the views.
			if (newDataList != this.dataList) {
				if (isReset) {
					// After a reset there are no old groups left, so the merge below does nothing
					// and every new item is appended.
					this.dataList.clear();
				}

				if (newDataList != null) {
					// Each existing group absorbs at most one new item through mergeFrom, and the
					// absorbed item is removed from the caller's newDataList so it isn't appended.
					// Example: old [A,B] and new [A',C], where A.mergeFrom(A') is true, leaves new
					// as [C], and the result is [A,B,C].
					for (T oldData : this.dataList) {
						// Stops early once every new item has been absorbed.
						if (newDataList.size() == 0) {
							break;
						}
						for (T newData : newDataList) {
							if (oldData.mergeFrom(newData)) {
								newDataList.remove(newData);
								// Leaves the inner loop right after the removal, so the iterator
								// isn't advanced over the changed list.
								break;
							}
						}
					}

					if (newDataList.size() > 0) {
						this.dataList.addAll(newDataList);
					}
				}
			}
		}
		// Without a reset, class names are added to the existing table instead of rebuilt, so
		// earlier indices and view tags stay valid.
		this.refreshTypeNames(isReset);
		this.notifyDataSetChanged();
	}

	/**
	 * Refreshes the views only if there was something to clear, but always resets the type names.
	 */
	public void clearDataList() {
		if (dataList != null && dataList.size() > 0) {
			dataList.clear();
			notifyDataSetChanged();
		}
		this.refreshTypeNames(true);
	}

	/**
	 * A negative or out-of-range index appends the item. Neither this method nor removeGroupItem
	 * refreshes the type names or notifies the list. The caller must call notifyDataSetChanged,
	 * and a class not seen before gets type index -1 until the next refresh.
	 */
	public void addGroupItem(T dataItem, int index) {
		if (dataList == null) {
			dataList = new ArrayList<T>();
			dataList.add(dataItem);
		} else {
			if (index >= 0 && index < dataList.size()) {
				dataList.add(index, dataItem);
			} else {
				dataList.add(dataItem);
			}
		}
	}

	/**
	 * Removes by equals() and leaves notifying to the caller.
	 */
	public void removeGroupItem(T dataItem) {
		if (dataList != null) {
			dataList.remove(dataItem);
		}
	}

	/**
	 * childTypeNames holds each group class and child class once, in first-seen order, and the
	 * index becomes the R.id.viewtype tag. Example: groups of class G with children of classes C1
	 * and C2 give [G, C1, C2], so a C2 view is tagged 2.
	 */
	private void refreshTypeNames(boolean clear) {
		if (clear) {
			this.childTypeNames.clear();
		}

		if (this.dataList != null) {
			for (T dataItem : this.dataList) {
				if (!this.childTypeNames.contains(dataItem.getClass().getName())) {
					this.childTypeNames.add(dataItem.getClass().getName());
				}

				List<AbstractListItemData> itemList = dataItem.getDataList();
				if (itemList != null) {
					for (AbstractListItemData listData : itemList) {
						if (!this.childTypeNames.contains(listData.getClass().getName())) {
							this.childTypeNames.add(listData.getClass().getName());
						}
					}
				}

			}
		}

		// Cleared every time, so getGroupType and getChildType number their classes afresh after
		// each data change.
		this.groupViewTypeNames.clear();
		this.childViewTypeNames.clear();

	}

	/**
	 * Returns -1 for a class not seen since the last refresh.
	 */
	private int getTypeIndex(AbstractListItemData listData) {
		int key = this.childTypeNames.indexOf(listData.getClass().getName());
		if (key < 0) {
			return -1;
		} else {
			return key;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Example with a visible header and three groups: position 0 is the header, 1 to 3 are
		// data indices 0 to 2, and 4 or above is the footer, even when the footer is null or
		// hidden.
		int headerCount = this.isHeaderVisible() ? 1 : 0;
		int dataCount = this.dataList != null ? this.dataList.size() : 0;
		if (groupPosition < headerCount) {
			return this.headerView;
		} else if (groupPosition - headerCount >= dataCount) {
			return this.footerView;
		} else {
			AbstractExpandableListItemData dataList = this.dataList.get(groupPosition - headerCount);
			if (dataList == null) {
				return null;
			}

			List<AbstractListItemData> childList = dataList.getDataList();
			// A child index out of range returns null instead of throwing.
			if (childList != null && childPosition < childList.size() && childPosition >= 0) {
				return childList.get(childPosition);
			}

		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		int headerCount = this.isHeaderVisible() ? 1 : 0;
		int dataCount = this.dataList != null ? this.dataList.size() : 0;

		if (groupPosition < headerCount) {
			return -1;
		} else if (groupPosition - headerCount >= dataCount) {
			return -1;
		} else {
			AbstractExpandableListItemData dataList = this.dataList.get(groupPosition - headerCount);

			if (dataList == null) {
				return -1;
			}

			List<AbstractListItemData> childList = dataList.getDataList();
			if (childList != null && childPosition < childList.size() && childPosition >= 0) {
				// A child id is just its index within the group; hasStableIds reports false.
				return childPosition;
			}

		}

		return -1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		int headerCount = this.isHeaderVisible() ? 1 : 0;
		int dataCount = this.dataList != null ? this.dataList.size() : 0;

		boolean needScrapViews = false;
		boolean needUpdate = false;
		View retView = null;

		// Header and footer groups have no children, so for them the method returns null.
		if (groupPosition >= headerCount && (groupPosition - headerCount) < dataCount) {
			AbstractExpandableListItemData dataList = this.dataList.get(groupPosition - headerCount);
			if (dataList == null) {
				return retView;
			}

			List<AbstractListItemData> childList = dataList.getDataList();
			// When the child index is past the list, it logs the context, the content factory
			// class read from the launching Activity's intent, and both positions.
			if (childPosition >= childList.size()) {
				Context context = parent.getContext();
				String factoryName = "";
				if (context instanceof Activity) {
					Intent intent = ((Activity) context).getIntent();
					factoryName = IntentUtil.getContentFactoryClass(intent);
				}
				AspLog.e(tag, "getChildView fatal , context=" + context + ",factoryName=" + factoryName + ",group=" + groupPosition + ",childPos=" + childPosition);
			}

			AbstractListItemData childItem = childList.get(childPosition);
			// A view from the recycler is marked needUpdate so it is refreshed through
			// postInvalidate instead of updateView.
			if (this.listViewRecycler != null) {
				retView = this.listViewRecycler.getScrapView(childItem, childPosition);
				needUpdate = retView != null;
			} else {
				if (convertView != null && convertView.getParent() != null) {
					// 仍挂在父View上的convertView不能复用
					needUpdate = false;
					retView = null;
				} else {
					retView = convertView;
				}
			}

			// A newly built view is later handed to the recycler and tagged with its type index. A
			// null tag for an unknown class means no reuse check will ever match it.
			if (retView == null) {
				retView = childItem.getView(childPosition, parent);
				needScrapViews = true;
				Integer type = this.getTypeIndex(childItem);
				if (type.intValue() != -1) {
					retView.setTag(R.id.viewtype, type);
				} else {
					retView.setTag(R.id.viewtype, null);
				}
			} else {
				// A reused view is kept only if its tag equals this item's current type index.
				// Otherwise the view is dropped, and a replacement is sought from the recycler,
				// then from the list's scrap pool, and finally from a newly built view.
				Integer currViewType = (Integer) retView.getTag(R.id.viewtype);
				if (currViewType == null || currViewType.intValue() != this.getTypeIndex(childItem) || currViewType.intValue() == -1) {
					retView = null;
					if (this.listViewRecycler != null) {
						retView = this.listViewRecycler.getScrapView(childItem, childPosition);
						needUpdate = retView != null;
					}

					if (retView == null) {
						if (this.scrapViewCache != null) {
							retView = this.scrapViewCache.getScrapView(childItem, false);
							if (retView != null) {
								if (!needUpdate) {
									childItem.updateView(retView, childPosition, parent);
								} else {
									if (this.listViewRecycler != null) {
										this.listViewRecycler.postInvalidate(childItem, retView, parent, childPosition);
									}
								}
							} else {
								retView = childItem.getView(childPosition, parent);
								needScrapViews = true;
							}
						} else {
							retView = childItem.getView(childPosition, parent);
							needScrapViews = true;
						}
					} else {
						if (!needUpdate) {
							childItem.updateView(retView, childPosition, parent);
						} else {
							if (this.listViewRecycler != null) {
								this.listViewRecycler.postInvalidate(childItem, retView, parent, childPosition);
							}
						}
					}

					// The tag is rewritten because the replacement may have come from another
					// source, so the next reuse check sees this item's type.
					if (this.getTypeIndex(childItem) != -1) {
						retView.setTag(R.id.viewtype, this.getTypeIndex(childItem));
					} else {
						retView.setTag(R.id.viewtype, null);
					}
				} else {
					if (!needUpdate) {
						childItem.updateView(retView, childPosition, parent);
					} else {
						if (this.listViewRecycler != null) {
							this.listViewRecycler.postInvalidate(childItem, retView, parent, childPosition);
						}
					}
				}
			}

			// Only views the item built are given to the recycler, so views it already handed out
			// are not registered twice.
			if (needScrapViews && this.listViewRecycler != null) {
				this.listViewRecycler.addScrapView(childItem, retView, childPosition);
			}
		}

		return retView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int headerCount = this.isHeaderVisible() ? 1 : 0;
		int dataCount = this.dataList != null ? this.dataList.size() : 0;

		int retCount = 0;

		// Returns 0 for the header, the footer, a null group or a null child list.
		if (groupPosition >= headerCount && (groupPosition - headerCount) < dataCount) {
			AbstractExpandableListItemData dataList = this.dataList.get(groupPosition - headerCount);
			if (dataList != null) {
				List<AbstractListItemData> childList = dataList.getDataList();
				if (childList != null) {
					retCount = childList.size();
				}
			}
		}

		return retCount;

	}

	@Override
	public Object getGroup(int groupPosition) {
		int headerCount = this.isHeaderVisible() ? 1 : 0;
		int dataCount = this.dataList != null ? this.dataList.size() : 0;

		if (groupPosition < headerCount) {
			return this.headerView;
		} else if (groupPosition - headerCount >= dataCount) {
			return this.footerView;
		} else {
			return this.dataList.get(groupPosition - headerCount);
		}
	}

	/**
	 * Every old group is removed, and the new groups are inserted, in order, at the front of the
	 * data. When a new group equals an old one, each new child that equals an old child is
	 * replaced in place by the old child object. Example: old group X with children [a,b], new X'
	 * equal to X with children [a',c], and a' equal to a, gives X' the children [a,c].
	 */
	public void replaceWith(List<T> oldDataList, List<T> dataList) {
		// Does nothing if any list is null.
		if (oldDataList == null || dataList == null || this.dataList == null) {
			return;
		}

		// 先清除掉所有相关数据
		List<T> cachedOldDataList = new ArrayList<T>();
		// The working copy lets matched old groups be crossed off without changing the caller's
		// oldDataList.
		cachedOldDataList.addAll(oldDataList);
		for (T oldData : cachedOldDataList) {
			this.dataList.remove(oldData);
		}

		// 把新的数据放进去
		List<T> insertList = new ArrayList<T>();
		for (T newData : dataList) {

			AbstractExpandableListItemData oldData = null;
			for (T item : cachedOldDataList) {
				if (item.equals(newData)) {
					oldData = item;
					// Crossing off the match means each old group pairs with at most one new
					// group.
					cachedOldDataList.remove(item);
					break;
				}
			}

			List<AbstractListItemData> list = newData.getDataList();
			// 把list换进去
			insertList.add(newData);
			if (oldData != null && list != null && oldData.getDataList() != null) {
				List<AbstractListItemData> oldList = oldData.getDataList();
				for (int i = 0; i < list.size(); i++) {
					AbstractListItemData newItem = list.get(i);
					for (int j = 0; j < oldList.size(); j++) {
						AbstractListItemData oldItem = oldList.get(j);
						if (newItem.equals(oldItem)) {
							list.remove(i);
							list.add(i, oldItem);
							// Removing the matched old child from the old group's list stops it
							// from being paired twice.
							oldList.remove(j);
							break;
						}
					}
				}
			}
		}

		// The groups go to index 0 whatever the old groups' positions were, and the type names are
		// not refreshed here.
		this.dataList.addAll(0, insertList);
		this.notifyDataSetChanged();

	}

	@Override
	public int getGroupCount() {
		int headerCount = this.isHeaderVisible() ? 1 : 0;
		// The footer counts only when it is non-null and VISIBLE. Example: visible header, 3
		// groups and a GONE footer give 4.
		int footerCount = (this.footerView != null && this.footerView.getVisibility() == View.VISIBLE) ? 1 : 0;
		int dataCount = this.dataList != null ? this.dataList.size() : 0;
		return headerCount + dataCount + footerCount;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, matching hasStableIds returning false.
		return groupPosition;
	}

	/**
	 * The last ExpandableListView seen as a parent in getGroupView. A different parent causes
	 * scrapViewCache to be rebuilt for it.
	 */
	private ExpandableListView listView = null;

	/**
	 * 通过反射访问AbsListView内部回收池中的废弃View
	 */
	final class ScrapViewCache {

		/**
		 * The outer adapter, whose getTypeIndex is used to match scrap views.
		 */
		private SimpleExpandableListAdapter<T> adapter = SimpleExpandableListAdapter.this;
		/**
		 * Views from the list's recycler, one list per Android view type. It stays null if
		 * reflection fails or the field is not an array of ArrayList.
		 */
		private ArrayList<View>[] scrapViews = null;
		private Object recycler;

		ScrapViewCache(ExpandableListView incomingListView) {

			// Reads the private mRecycler field that AbsListView declares. On null the constructor
			// stops, leaving scrapViews null, so getScrapView always returns null.
			recycler = ReflectHelper.getDeclaredFieldValue(incomingListView, "android.widget.AbsListView", "mRecycler");
			if (recycler == null) {
				return;
			}

			Object objScrapViews = ReflectHelper.getDeclaredFieldValue(recycler, "mScrapViews");
			if (objScrapViews != null) {
				if (objScrapViews instanceof ArrayList<?>[]) {
					this.scrapViews = (ArrayList<View>[]) objScrapViews;
				}
			}

		}

		/**
		 * Searches every scrap list, whatever Android view type it belongs to, for the first view
		 * tagged with this item's type index. That view is taken out of the pool so the list can't
		 * hand it out again, and isGroup is used only in the log. A type of -1 matches nothing,
		 * because this adapter stores null instead of -1.
		 */
		final View getScrapView(AbstractListItemData rootItem, boolean isGroup) {

			if (this.scrapViews == null || this.scrapViews.length == 0) {
				return null;
			}

			int viewType = adapter.getTypeIndex(rootItem);
			for (List<View> scrapViewList : this.scrapViews) {
				if (scrapViewList != null) {
					for (View scrapView : scrapViewList) {
						Integer rememerType = (Integer) scrapView.getTag(R.id.viewtype);
						if (rememerType != null && rememerType.intValue() == viewType) {
							AspLog.i(SimpleExpandableListAdapter.this.tag, "getScrapView for class=" + rootItem.getClass().getSimpleName() + ",isgroup=" + isGroup);
							// Returns right after removing, so the for-each iterator is not
							// advanced over the changed list.
							scrapViewList.remove(scrapView);
							return scrapView;
						}
					}
				}
			}

			return null;
		}
	}

	private ScrapViewCache scrapViewCache = null;

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		int headerCount = this.isHeaderVisible() ? 1 : 0;
		int dataCount = this.dataList != null ? this.dataList.size() : 0;

		// The scrap pool reader is tied to one list instance and rebuilt when the parent changes.
		if (parent instanceof ExpandableListView) {
			if (this.listView == null || this.listView != (ExpandableListView) parent) {
				this.listView = (ExpandableListView) parent;
				this.scrapViewCache = new ScrapViewCache(listView);
			}
		}

		// Header and footer views are returned as they are, with no binding or tagging.
		if (groupPosition < headerCount) {
			return this.headerView;
		} else if (groupPosition - headerCount >= dataCount) {
			return this.footerView;
		} else {
			AbstractExpandableListItemData listItemData = this.dataList.get(groupPosition - headerCount);
			// Same object as listItemData, typed for getTypeIndex.
			AbstractListItemData temp = listItemData;

			View retView = null;
			boolean needScrapViews = false;
			boolean needUpdate = false;

			if (this.listViewRecycler != null) {
				retView = this.listViewRecycler.getScrapView(listItemData, groupPosition);
				if (retView != null) {
					needUpdate = true;
				}
			} else {
				if (convertView != null && convertView.getParent() != null) {
					retView = null;
				} else {
					retView = convertView;
				}
			}

			// A convertView that is the header or footer is never rebound to a data group.
			if (retView == null || retView == this.headerView || retView == this.footerView) {
				retView = listItemData.getView(groupPosition, parent);
				needScrapViews = true;
				Integer type = this.getTypeIndex(temp);
				if (type.intValue() != -1) {
					retView.setTag(R.id.viewtype, type);
				} else {
					retView.setTag(R.id.viewtype, null);
				}
			} else {
				Integer aObject = (Integer) retView.getTag(R.id.viewtype);
				if (aObject == null || aObject.intValue() != this.getTypeIndex(temp) || aObject.intValue() == -1) {
					retView = null;
					if (this.listViewRecycler != null) {
						retView = this.listViewRecycler.getScrapView(listItemData, groupPosition);
						needUpdate = retView != null;
					}
					if (retView == null) {
						if (this.scrapViewCache == null) {
							retView = listItemData.getView(groupPosition, parent);
							needScrapViews = true;
						} else {
							retView = this.scrapViewCache.getScrapView(listItemData, true);
							if (retView == null) {
								retView = listItemData.getView(groupPosition, parent);
								needScrapViews = true;
							} else {
								if (!needUpdate) {
									listItemData.updateView(retView, groupPosition, parent);
								} else {
									if (this.listViewRecycler != null) {
										this.listViewRecycler.postInvalidate(listItemData, retView, parent, groupPosition);
									}
								}
							}
						}

					} else {
						if (!needUpdate) {
							listItemData.updateView(retView, groupPosition, parent);
						} else {
							if (this.listViewRecycler != null) {
								this.listViewRecycler.postInvalidate(listItemData, retView, parent, groupPosition);
							}
						}
					}

					if (this.getTypeIndex(temp) != -1) {
						retView.setTag(R.id.viewtype, this.getTypeIndex(temp));
					} else {
						retView.setTag(R.id.viewtype, null);
					}
				} else {
					if (!needUpdate) {
						listItemData.updateView(retView, groupPosition, parent);
					} else {
						if (this.listViewRecycler != null) {
							this.listViewRecycler.postInvalidate(listItemData, retView, parent, groupPosition);
						}
					}
				}
			}

			if (needScrapViews && this.listViewRecycler != null) {
				this.listViewRecycler.addScrapView(listItemData, retView, groupPosition);
			}

			// Clickable and enabled are the inverse of isGroupdExpandable. An enabled group gets a
			// non-clickable view, so the list handles the tap, while a clickable view takes the
			// touch itself.
			boolean groupdEnable = isGroupdExpandable(groupPosition);
			retView.setClickable(!groupdEnable);
			retView.setEnabled(!groupdEnable);

			return retView;
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Header, footer, null groups and empty child lists are never selectable.
		int headerCount = this.isHeaderVisible() ? 1 : 0;
		int dataCount = this.dataList != null ? this.dataList.size() : 0;

		if (groupPosition < headerCount) {
			return false;
		} else if (groupPosition - headerCount >= dataCount) {
			return false;
		} else {
			AbstractExpandableListItemData dataList = this.dataList.get(groupPosition - headerCount);
			if (dataList == null) {
				return false;
			}

			List<AbstractListItemData> childList = dataList.getDataList();
			if (childList == null || childList.size() == 0) {
				return false;
			}
			// Otherwise the child's isEnabled decides.
			return childList.get(childPosition).isEnabled();
		}
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// With a recycler set, every child reports -1, the value Android's AdapterView uses for
		// views the list must not recycle, so reuse is left to the recycler.
		if (this.listViewRecycler == null) {
			Object childObj = this.getChild(groupPosition, childPosition);
			if (childObj != null && childObj instanceof AbstractListItemData) {
				// Type numbers are given out lazily per class name, apart from childTypeNames. A
				// negative getItemViewType opts the item out of reuse. Example: the first two
				// classes asked about get 0 and 1.
				int key = this.childViewTypeNames.indexOf(childObj.getClass().getName());
				if (key < 0) {
					AbstractListItemData listItemData = (AbstractListItemData) childObj;
					if (listItemData.getItemViewType() >= 0) {
						// 自动加入到类型映射
						this.childViewTypeNames.add(listItemData.getClass().getName());
						key = this.childViewTypeNames.size() - 1;
					} else {
						// 该数据项不使用复用类型
						key = -1;
					}
				}

				// An index at or above the declared count can't be used as a view type. Example:
				// with a maximum of 3, a fourth class gets key 3 and is returned as -1, with a
				// log.
				if (key >= this.maxViewTypeCount) {
					AspLog.e(tag,
							"Warning! Please override AbstractExpandableListDataFactory.getSupportedViewTypeCount(),or lead to leak memory!(maxtypecount="
									+ this.maxViewTypeCount + ",index=" + key);
					return -1;
				} else {
					return key;
				}

			}
			return -1;
		} else {
			return -1;
		}

	}

	/**
	 * Group and child type counts share this limit.
	 */
	private int maxViewTypeCount = SimpleListAdapter.MAX_SUPPORT_VIEWTYPE;

	@Override
	public int getChildTypeCount() {
		return this.maxViewTypeCount;
	}

	@Override
	public int getGroupType(int groupPosition) {
		if (this.listViewRecycler == null) {
			Object groupObj = this.getGroup(groupPosition);
			// The header and footer are Views, not item data, so they fall through to -1.
			if (groupObj != null && groupObj instanceof AbstractExpandableListItemData) {
				int key = this.groupViewTypeNames.indexOf(groupObj.getClass().getName());
				if (key < 0) {
					AbstractExpandableListItemData listItemData = (AbstractExpandableListItemData) groupObj;
					if (listItemData.getItemViewType() >= 0) {
						// 自动加入到类型映射
						this.groupViewTypeNames.add(listItemData.getClass().getName());
						key = this.groupViewTypeNames.size() - 1;
					} else {
						// 该数据项不使用复用类型
						key = -1;
					}
				}

				if (key >= this.maxViewTypeCount) {
					AspLog.e(tag,
							"Warning! Please override AbstractExpandableListDataFactory.getSupportedViewTypeCount(),or lead to leak memory!(maxtypecount="
									+ this.maxViewTypeCount + ",index=" + key);
					return -1;
				} else {
					return key;
				}

			}
			return -1;
		} else {
			return -1;
		}
	}

	@Override
	public int getGroupTypeCount() {
		return this.maxViewTypeCount;
	}

	/**
	 * 设置支持的ViewType的最大数目
	 * @param maxSupportedViewType 最大支持的ViewType的数目
	 */
	public void setViewTypeCount(int maxSupportedViewType) {
		// Values below 3 are raised to 3; for example, 1 becomes 3.
		this.maxViewTypeCount = maxSupportedViewType;
		if (this.maxViewTypeCount < 3) {
			this.maxViewTypeCount = 3;
		}
	}

	/**
	 * 判断某个group是否可以进行expand操作
	 * @param groupPosition group位置
	 * @return 是否可以进行expand操作
	 */
	public boolean isGroupdExpandable(int groupPosition) {
		// Header, footer and null groups are not expandable; for a data group the item's isEnabled
		// decides.
		int headerCount = this.isHeaderVisible() ? 1 : 0;
		int dataCount = this.dataList != null ? this.dataList.size() : 0;

		if (groupPosition < headerCount) {
			return false;
		} else if (groupPosition - headerCount >= dataCount) {
			return false;
		} else {
			AbstractExpandableListItemData listItemData = this.dataList.get(groupPosition - headerCount);
			if (listItemData == null) {
				return false;
			}
			return listItemData.isEnabled();
		}
	}

	/**
	 * 判断某个group是否需要自动进行expand操作的判定
	 * @param groupPosition group位置
	 * @return 是否需要自动进行expand的判定
	 */
	public boolean needExpandGroup(int groupPosition) {
		// Uses the same position mapping and returns the group item's needExpandMe.
		int headerCount = this.isHeaderVisible() ? 1 : 0;
		int dataCount = this.dataList != null ? this.dataList.size() : 0;

		if (groupPosition < headerCount) {
			return false;
		} else if (groupPosition - headerCount >= dataCount) {
			return false;
		} else {
			AbstractExpandableListItemData listItemData = this.dataList.get(groupPosition - headerCount);
			if (listItemData == null) {
				return false;
			}
			return listItemData.needExpandMe();
		}
	}
}
