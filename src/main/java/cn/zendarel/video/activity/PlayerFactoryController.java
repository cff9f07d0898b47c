/*
 * Shared base for players driven from a rank list or a detail page. It holds the chapter list, the
 * rank item now playing and two callback hooks. Play-state changes are written into the rank item
 * and pushed to the hosting list activity, and playContent hands playback to whichever callbacks
 * are set.
 */
package cn.zendarel.video.activity;

import android.app.Activity;

import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.rank.itemdata.CartoonRankItem;
import cn.zendarel.miguhui.rank.itemdata.VideoRankItem;
import cn.zendarel.video.itemdata.AbstractVideoItemData;

import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.proto.UniformErrorResponse;
import elmero.video.db.VideoCharpter;

public abstract class PlayerFactoryController extends PlayerController {
    public static final int           NOW_IS_STOPPED = 0;
    public static final int           NOW_IS_PAUSED  = 1;
    public static final int           NOW_IS_PLAYING = 2;

    protected VideoCharpter[]         mChapterList;
    /**
     * Rank-list entry whose play state setCurrentItemState updates; while it is null that method
     * does nothing.
     */
    protected AbstractVideoItemData   mRankItem;
    protected VideoCharpter           mVideoCharpter;
    public DetailCallBack             mDetailCallBack;
    public RankCallBack               mRankCallBack;

    public @interface PlayState {
    }

    public void setDetailCallBack(DetailCallBack callback) {
        this.mDetailCallBack = callback;
    }

    public void setRankCallBack(RankCallBack callback) {
        this.mRankCallBack = callback;
    }

    public PlayerFactoryController(Activity activity,
            @PlayerController.ContentType int contentType) {
        super(activity, contentType);
    }

    public AbstractVideoItemData getRankItem() {
        return mRankItem;
    }

    public void setRankItem(AbstractVideoItemData item) {
        mRankItem = item;
    }

    @Override
    protected void setCurrentItemState(@PlayState int state) {
        // Precondition: when a rank item is set, mActivity must be a ListBrowserActivity, because
        // the cast below throws ClassCastException otherwise.
        if (mRankItem != null) {
            // Only cartoon and video rank items get the state; any other item type skips that step
            // but still triggers the list refresh.
            if (mRankItem instanceof CartoonRankItem) {
                ((CartoonRankItem) mRankItem).setPlayState(state);
            } else if (mRankItem instanceof VideoRankItem) {
                ((VideoRankItem) mRankItem).setPlayState(state);
            }
            ((ListBrowserActivity) mActivity).notifyDataChanged(mRankItem);
        }
    }

    public void setChapterList(VideoCharpter[] chapterList) {
        mChapterList = chapterList;
        // The chapter adapter is refreshed from the stored array, so mChapterList and the shown
        // chapters stay in step.
        updateVideoChapterAdapter(mChapterList);
    }

    @Override
    public void playContent(){
    	// The two callbacks are checked separately: if both are set, both play methods run, detail
    	// first.
    	if (mDetailCallBack != null) {
    		mDetailCallBack.play();
    	}
    	if (mRankCallBack != null) {
    		mRankCallBack.play();
    	}
    }
    /**
     * Implemented by the rank-list side so the player can read its data list and title and get or
     * set the item now playing.
     */
    public interface RankCallBack {
        public void setVideoData(UniformErrorResponse videoErrorRsp);

        public List getDatalist();

        public String getTitle();

        public void setCurrentPlayingItem(AbstractVideoItemData item);

        public AbstractVideoItemData getCurrentPlayingItem();

        public void setTop();
        
        public void play();

    }

    /**
     * Implemented by the detail page so the player can read and write detail data and trigger its
     * play action.
     */
    public interface DetailCallBack {
        /**
         * 获取详情页的数据
         */
        public Object getDetailData();

        /**
         * 设置详情页数据
         */
        public void setDetailData(String strName, String strValue);

        public void setDetailXmlData(String strXmlData);

        public void setTransmissionField(Object objdetailData);

        public void OverrideOrderParameterIfNeed(Item item);
        
        public void play();
    }

}
