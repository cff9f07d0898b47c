/*
 * Keeps a copy of the header of the topmost visible group pinned over the list. It lives in a
 * FrameLayout container that is added to the list's own FrameLayout parent. updatePinnedView does
 * the work: it finds the first child still visible at the top and resolves that child's group.
 * When the group changes, it builds that group's header through the adapter's getGroupView into
 * the container. It also scrolls the container up as the next group header approaches, so the new
 * header pushes the old one off. The adapter's DataChangeObserver resets the pinned group so the
 * next update rebuilds the header, and scrollTo and setVisibility are mirrored onto the container.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import elmero.uiframe.item.AbstractExpandableListItemData;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;
import elmero.util.Utils;

public class IPhoneStyleListView extends ExpandableListView {
	/**
	 * Header currently shown inside pinnedContainer; it is handed back to the adapter as the
	 * convertView when the pinned group changes.
	 */
	private View pinnedGroupView;
	private FrameLayout parentLayout;
	private FrameLayout pinnedContainer;
	/**
	 * -1 means no group is pinned; setting it back to -1 makes the next updatePinnedView rebuild
	 * the header even for the same group.
	 */
	private int pinnedGroupPosition = -1;
	/**
	 * Last vertical scroll applied to pinnedContainer, kept so the container is only scrolled when
	 * the computed offset changes.
	 */
	private int pinnedOffset;
	private DataSetObserver dataSetObserver;

	public IPhoneStyleListView(Context context) {
		super(context);
		initState();
	}

	public IPhoneStyleListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initState();
	}

	public IPhoneStyleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initState();
	}

	private void initState() {
		dataSetObserver = new DataChangeObserver(this);

		pinnedGroupView = null;
		parentLayout = null;
		pinnedContainer = null;
		pinnedGroupPosition = -1;
		pinnedOffset = 0;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Pinning needs a FrameLayout parent to stack the container over the list; with any other
		// parent, parentLayout stays null and updatePinnedView returns at once.
		if (getParent() instanceof FrameLayout)
			parentLayout = (FrameLayout) getParent();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The container is first created by a touch or data-change update; from then on every draw
		// pass keeps the header in step with scrolling.
		if (pinnedContainer != null)
			updatePinnedView();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		final ExpandableListAdapter oldAdapter = getExpandableListAdapter();
		if (oldAdapter != null) {
			oldAdapter.unregisterDataSetObserver(dataSetObserver);
		}

		// The old header and container are detached from their parents before the fields are
		// cleared, so they do not stay stacked over the list for the new adapter.
		if (pinnedGroupView != null) {
			ViewGroup parent = (ViewGroup) pinnedGroupView.getParent();
			if (parent != null) {
				parent.removeView(pinnedGroupView);
			}
		}
		if (pinnedContainer != null) {
			ViewGroup parent = (ViewGroup) pinnedContainer.getParent();
			if (parent != null) {
				parent.removeView(pinnedContainer);
			}
		}

		pinnedGroupView = null;
		if (getParent() instanceof FrameLayout)
			parentLayout = (FrameLayout) getParent();
		pinnedContainer = null;
		pinnedGroupPosition = -1;
		pinnedOffset = 0;
		// The observer is registered only after super.setAdapter, so it watches the adapter the
		// list now uses.
		super.setAdapter(adapter);

		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs before the list handles the event, and this is one of the paths that first creates
		// the container.
		updatePinnedView();

		return super.onTouchEvent(event);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Scroll and visibility are copied to the container so the pinned header moves and hides
		// together with the list.
		if (pinnedContainer != null) {
			pinnedContainer.scrollTo(x, y);
		}
		super.scrollTo(x, y);
	}

	@Override
	public void setVisibility(int visibility) {
		if (pinnedContainer != null) {
			pinnedContainer.setVisibility(visibility);
		}
		super.setVisibility(visibility);
	}

	// 更新展示的groupview
	public void updatePannelView() {
		// Rebinds the pinned group's data into the existing pinnedGroupView without building a new
		// view; it does nothing when no header is shown or the position is past the adapter's
		// group count.
		final ExpandableListAdapter adapter = getExpandableListAdapter();

		if (pinnedGroupView != null && adapter != null) {
			if (pinnedGroupPosition == -1) {
				return;
			}
			if (pinnedGroupPosition < adapter.getGroupCount()) {
				IPhoneStyleListView listView = this;
				Runnable runnable = new Runnable() {

					@Override
					public final void run() {
						Object groupItem = adapter
								.getGroup(pinnedGroupPosition);
						if (groupItem instanceof AbstractExpandableListItemData) {
							((AbstractExpandableListItemData) groupItem)
									.updateView(pinnedGroupView,
											pinnedGroupPosition, listView);
						}
					}
				};
				Context context = getContext();
				// updateView touches the view, so off the UI thread the work is posted to the main
				// looper instead of run directly.
				if (Utils.isUIThread(getContext())) {
					runnable.run();
				} else {
					Handler handler = new Handler(context.getMainLooper());
					handler.post(runnable);
				}
			}

		}
	}

	/** 查找接下来的第一个groupview */
	private View findGroupViewFrom(int index) {
		// Scans visible children from the given child index and returns the first whose packed
		// position is a group row, or null if none; a negative index is clamped to 0.
		int itemCount = getChildCount();
		if (index < 0) {
			index = 0;
		}

		for (int i = index; i < itemCount; ++i) {
			View itemView = getChildAt(i);
			int pos = getPositionForView(itemView);
			long expandPos = getExpandableListPosition(pos);
			if (getPackedPositionType(expandPos) == PACKED_POSITION_TYPE_GROUP) {
				return itemView;
			}
		}
		return null;
	}

	/** 刷新展示的groupview view */
	private void updatePinnedView() {

		try {
			View childView = null;
			int itemCount = getChildCount();
			// This is a child index, not an adapter position, and skips header views still on
			// screen: with 2 headers and first visible position 0 it starts at child 2; at
			// position 5 it starts at child 0.
			int firstVisiblePosition = Math.max(0, getHeaderViewsCount() - getFirstVisiblePosition());

			ExpandableListAdapter adapter = getExpandableListAdapter();

			if (itemCount <= 0 || parentLayout == null || adapter == null) {
				return;
			}

			ViewParent parent = getParent();
			// A new parent invalidates the old container and header, so both references are
			// dropped and a fresh container is added to the new parent below.
			if (parent != parentLayout) {
				parentLayout = (FrameLayout) parent;
				pinnedContainer = null;
				pinnedGroupView = null;
			}

			int paddingTop = 0;

			// Picks the first child whose bottom is below the list's top edge; the index ends one
			// past that child, which is where the search for the next group header begins.
			while (paddingTop <= 0 && firstVisiblePosition < itemCount) {
				childView = getChildAt(firstVisiblePosition);
				paddingTop = childView.getBottom();
				firstVisiblePosition++;
			}
			if (paddingTop > 0) {
				int pos = getPositionForView(childView);
				long expandPos = getExpandableListPosition(pos);
				int groupPos = getPackedPositionGroup(expandPos);
				int childPos = getPackedPositionChild(expandPos);
				// A group with no children gets no pinned header: the container is emptied and
				// hidden, but the group is still recorded.
				if (adapter.getChildrenCount(groupPos) <= 0) {
					/** 当前没有数据 ，隐藏 */
					if (pinnedContainer != null) {
						if (pinnedGroupView != null) {
							pinnedContainer.removeViewInLayout(pinnedGroupView);
						}
						pinnedContainer.setVisibility(View.GONE);
					}
					pinnedGroupPosition = groupPos;
					return;
				}

				/** 创建新的container */
				if (pinnedContainer == null) {
					// The container matches the parent's width and wraps the header's height, and
					// is added last so it draws on top of the list.
					pinnedContainer = new FrameLayout(getContext());
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					pinnedContainer.setLayoutParams(lp);
					parentLayout.addView(pinnedContainer);
					pinnedContainer.setVisibility(View.VISIBLE);
				}

				/** 刷新view */
				if (groupPos != pinnedGroupPosition) {
					pinnedGroupPosition = groupPos;
					if (pinnedGroupView != null) {
						pinnedContainer.removeViewInLayout(pinnedGroupView);
					}
					View groupView = adapter.getGroupView(groupPos, true,
							pinnedGroupView, null);

					// 已经有父布局的view，则隐藏掉
					if (groupView.getParent() != null) {
						// A header the adapter returns already attached elsewhere cannot be added
						// here, so the container is hidden and this pass stops.
						pinnedContainer.setVisibility(View.GONE);
						return;
					}

					pinnedGroupView = groupView;
					// Where View.setAlpha exists it is called through reflection; otherwise a
					// fixed AlphaAnimation with fill before and after holds the container at the
					// same 0.85 opacity.
					if (ReflectHelper.methodSupported(View.class.getName(),
							"setAlpha", new Class[] { float.class })) {
						ReflectHelper.callMethod(pinnedContainer, "setAlpha",
								new Class[] { float.class },
								new Object[] { Float.valueOf(0.85F) });

					} else {
						AlphaAnimation alpha = new AlphaAnimation(0.85F, 0.85F);
						alpha.setFillBefore(true);
						alpha.setFillAfter(true);
						pinnedContainer.setAnimation(alpha);
						alpha.start();
					}
					pinnedContainer.addView(groupView);
				}

				if (pinnedContainer.getVisibility() != View.VISIBLE) {
					pinnedContainer.setVisibility(View.VISIBLE);
				}

				if (groupPos != -1) {
					/** 设置偏移 */
					int offset = 0;
					if (childPos != -1) {
						/** 如果有数据项可见 ,进行滚动 */
						int distance = pinnedContainer.getHeight();
						View nextGroupView = findGroupViewFrom(firstVisiblePosition);
						/** 找到下一个groupview */
						if (nextGroupView != null) {
							int nextTop = nextGroupView.getTop();
							if (nextTop <= distance) {
								// Example: with a 40px container and the next group header at top
								// 25, the offset is 15, so the pinned header is scrolled 15px up,
								// as if pushed; at top 60 the offset is 0.
								offset = distance - nextTop;
							} else {
								/** 下一个groupview还未靠近，不偏移 */
								offset = 0;
							}
						}
					}
					if (pinnedOffset != offset) {
						pinnedOffset = offset;
						pinnedContainer.scrollTo(0, pinnedOffset);
						// When the top row is the group row itself, the offset returns to 0 and
						// that row sits exactly at the top, so the container is hidden and the
						// list's own header shows.
						if (childPos == -1 && pinnedOffset == 0) {
							if (childView.getTop() == 0) {
								pinnedContainer.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure while pinning is logged and swallowed so that drawing and touch handling
			// continue.
			AspLog.e(getClass().getSimpleName(),
					"drawFirstVisibleGroupView error, reason=" + e);
		}
	}

	private void refreshPinnedView() {
		// Forces the next update to rebuild the header from the adapter, even when the top group
		// is unchanged.
		pinnedGroupPosition = -1;
		updatePinnedView();
	}

	/**
	 * Both change and invalidation make the list rebuild its pinned header from the adapter's
	 * current data.
	 */
	static final class DataChangeObserver extends DataSetObserver {
		private IPhoneStyleListView listView;

		DataChangeObserver(IPhoneStyleListView listView) {
			this.listView = listView;
		}

		@Override
		public final void onChanged() {
			super.onChanged();

			listView.refreshPinnedView();
		}

		@Override
		public final void onInvalidated() {
			super.onInvalidated();
			listView.refreshPinnedView();
		}
	}

}
