/*
 * A vertical index strip, such as a letter bar beside a list: setMstrs inflates one TextView per
 * string and gives each the id of its list position. Touch down and move find the child under the
 * finger, and when that child differs from the last focused one, the listener gets its string.
 * Focus is tracked by two indices that both start at 0.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import elmero.uiframe.R;

public class ListIndexView extends LinearLayout {
	
	private List<String> mstrs;
	/**
	 * Both indices start at 0, so a first touch on item 0 doesn't notify, while a touch on item 2
	 * then reports its string.
	 */
	private int mprefocusindex = 0;
	private int mcurfocusindex = 0;
	private LayoutInflater mInflater;
	private OnIndexChangeListener ocl;
	
	
	public ListIndexView(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		setOrientation(VERTICAL);
	}

	public ListIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		getChildCount();
	}	
	
	public void setMstrs(List<String> mstrs) {
		// The list must be non-null, because initIndexItem calls size on it at once.
		this.mstrs = mstrs;
		initIndexItem();
	}

	private void initIndexItem() {
		int size = mstrs.size();
		// The items of an earlier list are removed first. Each child's id is its list position,
		// which scrollPoint uses to index mstrs.
		removeAllViews();
		for(int i=0;i<size;i++){
			TextView tv = (TextView)(mInflater.inflate
					(R.layout.uif_listindexview, null));
			tv.setText(mstrs.get(i));
			tv.setId(i);
			addView(tv);
		}
	}
	
	/**
	 * Returning true consumes every event, so this view receives the move events of a gesture that
	 * started on it.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float x=event.getX();
		float y=event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scrollPoint((int)x, (int)y);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollPoint((int)x, (int)y);
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return true;
	}
	
	private void scrollPoint(int x,int y){
		// A point outside every child, e.g. in padding, gives -1 and leaves the focus unchanged.
		int curindex = calcutheindex(x, y);
		if(curindex!=-1){
			mprefocusindex = mcurfocusindex;
			mcurfocusindex = curindex;
			// Sliding within one item sends no repeated notifications; only a change of item does.
			if(ocl!=null&&mprefocusindex!=mcurfocusindex){
				ocl.OnIndexChange(mstrs.get(curindex));
			}
		}
	}
	
	private int calcutheindex(int x,int y){
		int index = -1;
		int childCount = getChildCount();
		for(int i=0;i<childCount;i++){
			View childview = getChildAt(i);
			// Child bounds and the event point share this view's coordinate space, so the hit test
			// needs no offset.
			Rect rect = new Rect(childview.getLeft(),childview.getTop(),
					childview.getRight(),childview.getBottom());
			if(rect.contains(x,y)){
				// The child id is its list position only for children added by initIndexItem.
				return childview.getId();
			}
		}
		return index;
	}
	
	public void setOcl(OnIndexChangeListener ocl) {
		this.ocl = ocl;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public interface OnIndexChangeListener{
		public void OnIndexChange(String indexstr);
	}
}
