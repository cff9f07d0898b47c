/*
 * Shows items as rows that step upward one at a time, wrapping from the last item back to the
 * first. Subclasses give the row height in dp and, through AutoScrollData, each item's two marks,
 * two mark colours and two titles. An inner adapter reports a near-endless row count and maps each
 * row to an item by remainder. Each scorll call moves one row, and a row click reports the item's
 * real index.
 */
package cn.zendarel.miguhui.information.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;

/**
 * 自动向上滚动的 TextView <br>
 * 重写 {@link #getAdertisementHeight()} 获取条目的高度 单位: dp
 */
public abstract class BaseAutoScrollUpTextView<T> extends ListView implements AutoScrollData<T>{

    private ArrayList<T> mDataList = new ArrayList<T>();
    /**
     * Index selected by the next scroll step; -1 means no step has run yet, which makes the first
     * step scroll by zero.
     */
    private int position = -1;

    // 每次滚动的距离
    private int mScrollY;
    private Context mContext;
    private int mMax;
    private int scroll_Y;

    private AutoScrollAdapter mAutoScrollAdapter;
    private OnItemClickListener mOnItemClickListener;

    /**
     * 获取条目的高度 单位 dp
     */
    protected  abstract int getAdertisementHeight();

    /**
     * getAdertisementHeight runs from this base constructor, before a subclass's own field
     * initialisers, so an override must not depend on those fields; a return of 40 makes mScrollY
     * the pixel size of 40 dp.
     */
    public BaseAutoScrollUpTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        //单位是 dp
        int height = getAdertisementHeight();
        mScrollY = Utils.dip2px(context, height);
        init();
        setSmoothScrollbarEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public BaseAutoScrollUpTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAutoScrollUpTextView(Context context) {
        this(context, null);
    }

    private void init() {
        setDivider(null);
        setFastScrollEnabled(false);
        setDividerHeight(0);
        setEnabled(false);
    }

    /**
     * Trace: the first call finds position -1, scrolls by 0 and leaves position at 0; each later
     * call scrolls by mScrollY over 2000 ms, selects the current index and increments it, so calls
     * two, three and four select rows 0, 1 and 2.
     */
    private void switchItem() {
        if (position == -1) {
            scroll_Y = 0;
        } else {
            scroll_Y = mScrollY;
        }
        smoothScrollBy(scroll_Y, 2000);

        setSelection(position);

        position++;
    }

    public void update() {
        setSelection(position);
    }

    /**
     * Never intercepting leaves every touch to the row views, whose click listeners are set in
     * getView.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Copies the items into mDataList instead of keeping the caller's list, attaches the adapter
     * only on the first call, and notifies it on every call so rows rebind.
     */
    public void setData(ArrayList<T> list) {
        mDataList.clear();
        mDataList.addAll(list);
        mMax = mDataList == null ? 0 : mDataList.size();

        if (mAutoScrollAdapter == null) {
            mAutoScrollAdapter = new AutoScrollAdapter();
            setAdapter(mAutoScrollAdapter);
        }
        mAutoScrollAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private class AutoScrollAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            int size = mDataList == null ? 0 : mDataList.size();
            // With two or more items the count is Integer.MAX_VALUE so the list never reaches an
            // end; one item gives 1 and none gives 0, so no row is built and no remainder by mMax
            // is taken.
            return size > 1 ? Integer.MAX_VALUE : size;
        }

        @Override
        public Object getItem(int position) {
            // Example: with 3 items, position 7 gives 7 % 3 = 1, the second item.
            return mDataList.get(position % mMax);
        }

        @Override
        public long getItemId(int position) {
            return position % mMax;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.migu_home_item_information_headlines, parent, false);

                holder.mMarkTextView = (TextView) convertView.findViewById(R.id.tv_mark);
                holder.mTitleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.mMarkTextView1 = (TextView) convertView.findViewById(R.id.tv_mark1);
                holder.mTitleView1 = (TextView) convertView.findViewById(R.id.tv_title1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            T item = mDataList.get(position % mMax);

            // Empty marks fall back to 热点 and empty titles to 热门; every field is set on each bind
            // because a recycled row still holds the previous item's text.
            if (!TextUtils.isEmpty(getMarkText(item))) {
                holder.mMarkTextView.setText(getMarkText(item));
            } else {
                holder.mMarkTextView.setText("热点");
            }
            
            if (!TextUtils.isEmpty(getMarkText1(item))) {
                holder.mMarkTextView1.setText(getMarkText1(item));
            } else {
                holder.mMarkTextView1.setText("热点");
            }

            if (!TextUtils.isEmpty(getTextTitle(item))) {
                holder.mTitleView.setText(getTextTitle(item));
            } else {
                holder.mTitleView.setText("热门");
            }
            

            if (!TextUtils.isEmpty(getTextTitle1(item))) {
                holder.mTitleView1.setText(getTextTitle1(item));
            } else {
                holder.mTitleView1.setText("热门");
            }
            

            if (!TextUtils.isEmpty(getMarkColor(item))) {
                // Colours arrive as hex digits without the leading #, so ff0000 becomes #ff0000;
                // Color.parseColor throws IllegalArgumentException on text it can't parse.
                holder.mMarkTextView.setTextColor(Color.parseColor("#" + getMarkColor(item)));
            } else {
                holder.mMarkTextView.setTextColor(Color.parseColor("#eb005a"));
            }
            
            if (!TextUtils.isEmpty(getMarkColor1(item))) {
                holder.mMarkTextView1.setTextColor(Color.parseColor("#" + getMarkColor1(item)));
            } else {
                holder.mMarkTextView1.setTextColor(Color.parseColor("#eb005a"));
            }
            

            // Reports the real item index, so row 7 of 3 items gives 1; the listener is called
            // without a null check, so setOnItemClickListener must run before rows are clicked.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(position % mMax);
                }
            });

            return convertView;
        }
    }

    static class ViewHolder {
        TextView mMarkTextView;
        TextView mMarkTextView1;
        TextView mTitleView;
        TextView mTitleView1;
    }

    /**
     * Advances one step per call; nothing here schedules repeats, so the caller sets the pace.
     */
    public void scorll() {
        switchItem();
    }

}
