/*
 * Presents a grid of selectable song menu cover images and reports the user's pick. updateView
 * binds the GridView to a CoverAdapter built from the PicData array, or just refreshes the adapter
 * already attached. The adapter builds each cell with a rounded image loaded from the network and
 * a small check badge. A grid click stores the position as the adapter's selected index, redraws
 * so only that cell shows the badge, and passes the chosen PicData and position to the listener.
 * setPicData swaps the array in the live adapter and asks a ListBrowserActivity host to redraw.
 */
package cn.zendarel.music.itemdata;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.datamodule.PicData;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.RecycledImageView;

public class SongMenuCoverItem extends AbstractListItemData implements  AdapterView.OnItemClickListener {

    /**
     * Must be non-null by the time the grid binds, since the adapter reads its length and elements
     * directly.
     */
    private PicData[] mPicDatas;
    private Activity mCallActivity;
    private CoverAdapter mAdapter;
    private GridView mGridview;
    private onCoverSelectListener mListener;

    public SongMenuCoverItem(Activity context, PicData[] data) {
        mCallActivity = context;
        mPicDatas = data;
    }

    public void setPicData(PicData[] data) {
        mPicDatas = data;
        if (mAdapter != null) {
            // Updating the existing adapter keeps its selected index, which a new adapter would
            // reset to -1.
            mAdapter.mPics = data;
        }
        if (mCallActivity instanceof ListBrowserActivity) {
            ((ListBrowserActivity) mCallActivity).notifyDataChanged(this);
        }
    }

    @Override
    public View getView(int position, ViewGroup parent) {

        View view = LayoutInflater.from(mCallActivity).inflate(
                R.layout.songmenu_cover_layout, parent, false);

        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        mGridview = (GridView) view.findViewById(R.id.gridview_cover);
        if (mGridview != null) {
            mGridview.setOnItemClickListener(this);
            // A new adapter is made when the grid has none or holds a different one, which clears
            // any selection. Otherwise the same adapter redraws with its current data and
            // selection.
            if (mGridview.getAdapter() == null || !mAdapter.equals(mGridview.getAdapter())) {
                mAdapter = new CoverAdapter(mCallActivity, mPicDatas);
                mGridview.setAdapter(mAdapter);
            } else {
                ((BaseAdapter) mGridview.getAdapter()).notifyDataSetChanged();
            }

        }

    }

    public void setOnCoverSelectListener(onCoverSelectListener listener) {
        mListener = listener;
    }

    public interface onCoverSelectListener {
        void onCoverSelect(PicData data, int position);
    }

    private class CoverAdapter extends BaseAdapter {

        /**
         * -1 means nothing is selected; only onItemClick changes it.
         */
        private int mSelectedIndex = -1;
        private PicData[] mPics;
        private Context mContext;
        private IViewDrawableLoader mLoader;

        public CoverAdapter(Context context, PicData[] data) {
            mContext = context;
            mPics = data;
            // Images are drawn into 108x88dp rounded rectangles using the normal corner radius
            // from resources.
            mLoader = new ViewDrawableLoader(mContext, new RoundRectDrawableListener(Utils.dip2px(
                    mContext, 108), Utils.dip2px(mContext, 88), (int) mContext.getResources()
                    .getDimension(R.dimen.round_rect_corner_normal)));
        }

        @Override
        public int getCount() {
            return mPics.length;
        }

        @Override
        public PicData getItem(int position) {
            return mPics[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the array has no other key.
            return position;
        }

        public void setSelectedIndex(int index) {
            mSelectedIndex = index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each cell is built in code once, then reused. It is a 108dp-tall container holding a
            // full-size image and a 24dp badge pinned 3dp from the bottom-right corner, and both
            // views are kept in a CoverItem tag.
            if (null == convertView) {
                RelativeLayout layout = new RelativeLayout(mContext);
                convertView = layout;
                layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils
                        .dip2px(mContext, 108)));

                RecycledImageView image = null;
                RecycledImageView imageState = null;
                image = new RecycledImageView(mContext);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(
                        mContext, 24), Utils.dip2px(mContext, 24));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = Utils.dip2px(mContext, 3);
                params.rightMargin = Utils.dip2px(mContext, 3);
                imageState = new RecycledImageView(mContext);
                imageState.setLayoutParams(params);

                layout.addView(image);
                layout.addView(imageState, params);
                CoverItem coverItem = new CoverItem();
                coverItem.image = image;
                coverItem.imageState = imageState;
                convertView.setTag(coverItem);
            }
            CoverItem holder = (CoverItem) convertView.getTag();

            if (holder != null) {
                // Every bind resets the badge image and reloads the cover, showing img_default
                // until the network image arrives.
                holder.imageState.setImageResource(R.drawable.ic_cover_choose);
                Utils.displayNetworkImage(holder.image, mLoader, R.drawable.img_default,
                        mPics[position].picurl, null);
                // The badge shows only on the cell matching mSelectedIndex, so at most one cell is
                // marked.
                if (mSelectedIndex == position) {
                    holder.imageState.setVisibility(View.VISIBLE);
                } else {
                    holder.imageState.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

    }

    /**
     * Holder stored as each cell's tag, so rebinding reuses the two image views made when the cell
     * was first created.
     */
    class CoverItem {
        public ImageView image;
        public ImageView imageState;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored unless the grid's adapter is a CoverAdapter.
        if (parent.getAdapter() == null || !(parent.getAdapter() instanceof CoverAdapter)) {
            return;
        }
        CoverAdapter adapter = (CoverAdapter) parent.getAdapter();
        // Stores the selection and redraws before notifying, so the badge moves even when no
        // listener is set.
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onCoverSelect(adapter.getItem(position), position);
        }
    }

}
