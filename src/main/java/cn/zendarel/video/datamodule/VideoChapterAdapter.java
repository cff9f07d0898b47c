/*
 * Shows a list of chapter groups of 18, each row a "begin-end" title over a grid that is only
 * shown while the row is checked. InitializeCharpterItem rebuilds two parallel lists, titles with
 * check flags and per-group chapter lists, whose indexes match the row position. Tapping a title
 * unchecks every other row and toggles its own. setCurrentContent sets mIsNeedFresh, so getView
 * rebuilds the lists and checks the group holding the current chapter; a title tap clears that
 * flag. An expanded row gets a fresh InnerVideoChapterAdapter with that group's chapters, the
 * current chapter and the click listener.
 */
package cn.zendarel.video.datamodule;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

import java.util.ArrayList;

import elmero.video.db.VideoCharpter;

public class VideoChapterAdapter extends BaseAdapter {
    /**
     * Number of chapters per group; it sets both the title ranges and the split of
     * mInnerVideoAdapters.
     */
    private final static int MAXCOUNTPERSERIES = 18;
    /**
     * While true, every getView call rebuilds the groups, which resets check state to follow
     * mCurrent.
     */
    private boolean mIsNeedFresh;
    private ArrayList<CheckableItem> mCheckableItems = new ArrayList<CheckableItem>();
    VideoCharpter mCurrent;
    View.OnClickListener mOl;
    class CheckableItem
    {
        /**
         * True when the row's chapter grid is expanded.
         */
        public boolean IsChecked;
        public String Title;
    }
    /**
     * Unchecks every row except the given one and leaves that one's state for the caller to
     * toggle, so tapping an open title collapses all rows.
     */
    private void ResetCheckState(CheckableItem item)
    {
        for(int i = 0 ; i<mCheckableItems.size() ;i++) {
            if(mCheckableItems.get(i) != item)
                mCheckableItems.get(i).IsChecked = false;
        }
    }
    Activity mActivity;
    VideoCharpter[] mCharpters;
    /**
     * One chapter list per group, at the same index as the matching entry in mCheckableItems.
     */
    private ArrayList<ArrayList<VideoCharpter>> mInnerVideoAdapters = new ArrayList<ArrayList<VideoCharpter>>();
    /**
     * With no chapters the lists stay empty, so getCount returns 0 until setChapters is called.
     */
    public VideoChapterAdapter(Activity pActivity)
    {
        mActivity=pActivity;
    }
    public VideoChapterAdapter(Activity pActivity,VideoCharpter[] pCharpters)
    {
        mActivity=pActivity;
        mCharpters=pCharpters;
        InitializeCharpterItem();
    }
    public void setChapters(VideoCharpter[] pCharpters)
    {
        this.mCharpters=pCharpters;
        InitializeCharpterItem();
        this.notifyDataSetChanged();
    }
    public void setOnClickListener(View.OnClickListener Ol)
    {
        mOl = Ol;
    }
    
    public void setCurrentContent(VideoCharpter current)
    {
        mIsNeedFresh = true;
        mCurrent = current;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCheckableItems.size();
    }

    @Override
    public CheckableItem getItem(int position) {
        return mCheckableItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.migu_video_popup_chapter_item, null);
            // Removes the hosting ListView's dividers between group rows.
            if (parent!=null && parent instanceof ListView) {
                ((ListView)parent).setDividerHeight(0);
            }
        }
        GridView gv = (GridView)convertView.findViewById(R.id.gridviewChapterContent);
        TextView tv = (TextView)convertView.findViewById(R.id.textviewSeriesPeriod);
        tv.setText(mCheckableItems.get(position).Title);
        // The rebuild keeps the same titles but rechecks only the group holding mCurrent.
        if(mIsNeedFresh)
            InitializeCharpterItem();
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag keeps the next getView from rebuilding and overwriting the
                // user's toggle.
                mIsNeedFresh = false;
                ResetCheckState(getItem(position));
                if(getItem(position).IsChecked)
                   getItem(position).IsChecked = false;
                else
                   getItem(position).IsChecked = true;
                notifyDataSetChanged();
            }
        });
        if(mCheckableItems.get(position).IsChecked)
        {
            gv.setVisibility(View.VISIBLE);
            tv.setTextColor(Color.argb(255,255, 103, 48));
            // Passes null to the inner adapter when no groups exist.
            VideoCharpter[] videoCharpters = mInnerVideoAdapters.size() > 0 ? mInnerVideoAdapters.get(position).toArray(new VideoCharpter[mInnerVideoAdapters.get(position).size()]) : null;
            InnerVideoChapterAdapter viva = new InnerVideoChapterAdapter(mActivity, videoCharpters);
            viva.setCurrentContent(mCurrent);
            if (mOl != null) {
                viva.setOnClickListener(mOl);
            }
            gv.setClickable(false);
            gv.setPressed(false);
            gv.setEnabled(false);
            gv.setAdapter(viva);
            
        }
        else
        {
            gv.setVisibility(View.GONE);
            tv.setTextColor(Color.WHITE);
        }
        
        return convertView;
    }
    private void InitializeCharpterItem() 
    {    
        if(mCheckableItems.size() > 0)
            mCheckableItems.clear();
        if(mInnerVideoAdapters.size() > 0)
            mInnerVideoAdapters.clear();
        if (mCharpters==null || mCharpters.length<=0) {
            return;
        }
        // Ceiling division, e.g. 40 chapters gives 40/18 = 2 remainder 4, so 3 groups.
        int innerCount = (mCharpters.length % MAXCOUNTPERSERIES) == 0 ? (mCharpters.length/ MAXCOUNTPERSERIES) : (mCharpters.length/ MAXCOUNTPERSERIES + 1);
        for(int i = 0; i< innerCount; i++)
        {
            int beginsection = i*MAXCOUNTPERSERIES + 1;
            // The last group ends at the array length, so 40 chapters give titles "1-18", "19-36",
            // "37-40".
            int endsection = (i+1)*MAXCOUNTPERSERIES > mCharpters.length ? mCharpters.length : (i+1)*MAXCOUNTPERSERIES;
            CheckableItem item = new CheckableItem();
            item.Title = new StringBuffer().append(beginsection).append("-").append(endsection).toString();
            mCheckableItems.add(item);
        }
        ArrayList<VideoCharpter> videoCharpters = new ArrayList<VideoCharpter>();
        int loopCount = 0;
        int serialCount = 0;
        for (VideoCharpter charpter : mCharpters)
        {
            videoCharpters.add(charpter);
            // A match by orderurl, ignoring case, checks the current group; the check runs before
            // loopCount advances, so the 18th chapter still marks group 0, and an empty orderurl
            // matches nothing.
            if(mCurrent != null && !TextUtils.isEmpty(mCurrent.orderurl) && mCurrent.orderurl.equalsIgnoreCase(charpter.orderurl))
               mCheckableItems.get(loopCount).IsChecked = true;
            serialCount++;
            if(serialCount >= MAXCOUNTPERSERIES)
            {
                @SuppressWarnings("unchecked")
                ArrayList<VideoCharpter> clone = (ArrayList<VideoCharpter>) videoCharpters.clone();
                mInnerVideoAdapters.add(clone);
                loopCount++;
                videoCharpters.clear();
                serialCount = 0;
            }
        }        
        // The trailing partial group, e.g. the last 4 of 40, is stored without copying since the
        // list is not reused.
        if(videoCharpters.size()!= 0) {
            mInnerVideoAdapters.add(videoCharpters);
            loopCount++;
            videoCharpters = null;
        }        
    }
}
