/*
 * Parses a paged JSON category response into rows of VideoCategoryDetailItemData, each showing two
 * videos, and appends a bottom hint after the last page. readItems keeps the parsed response in
 * mVideoCategoryDetailData so that getPageInfo can report the latest page's paging.
 * onActivityCreate hides the host list's vertical scroll bar.
 */
package cn.zendarel.video.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import cn.zendarel.miguhui.category.datamodule.VideoCategoryDetailData;
import cn.zendarel.miguhui.category.itemdata.VideoCategoryDetailItemData;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.video.db.VideoData;

public class VideoListDataFactory extends AbstractJsonListDataFactory{

    private ListView mListView;

    VideoCategoryDetailData mVideoCategoryDetailData;
    IViewDrawableLoader mBitmapLoader;

    public VideoListDataFactory(Activity activity,
            Collection reinstallItemDatas) {
        super(activity, reinstallItemDatas);
        mBitmapLoader = new ViewDrawableLoader(mCallerActivity);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException, IOException, Exception {
        List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
        if(null == reader){
            return items;
        }

        mVideoCategoryDetailData = new VideoCategoryDetailData();
        // Parse errors propagate out of readItems; by then the field already points to the new
        // object.
        reader.readObject(mVideoCategoryDetailData);

        VideoData[] vitems = mVideoCategoryDetailData.items;

        if(vitems != null){
            int len = vitems.length;
            // An odd count is rounded down, so the last video, which has no partner, is dropped; 7
            // videos give len 6 and three rows.
            if(len%2!=0){
                len = len-1;
            }
            VideoData[] dataItems = null;
            // Even indices start a fresh two-slot array, and odd indices fill slot 1 and emit the
            // row, so each row owns its own array.
            for(int i=0; i<len; i++){
                if(i%2==0){
                    dataItems = new VideoData[2];
                    dataItems[0] = vitems[i];
                }else{
                    dataItems[1] = vitems[i];
                    items.add(new VideoCategoryDetailItemData(mCallerActivity, dataItems, mBitmapLoader));
                }
            }
            // The hint is added when paging is absent or curPage equals totalPage, and only if the
            // response had an items array.
            if(mVideoCategoryDetailData.pageInfo == null || (mVideoCategoryDetailData.pageInfo != null && mVideoCategoryDetailData.pageInfo.totalPage==mVideoCategoryDetailData.pageInfo.curPage )){
                items.add(new ListDownToBottomHintItem(mCallerActivity));
            }
        }
        return items;
    }

    @Override
    public PageInfo getPageInfo() {
        return mVideoCategoryDetailData!=null?mVideoCategoryDetailData.pageInfo:null;
    }


    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
         super.onActivityCreate(savedInstanceState);

        mListView = (ListView)mCallerActivity.findViewById(android.R.id.list);
        if (mListView != null) {
            mListView.setVerticalScrollBarEnabled(false);
        }
    }

}
