/*
 * Turns a JSON list response into rows for a generic list screen, and keeps the download progress
 * and package status shown in those rows current. onActivityCreate registers a download progress
 * receiver and a package-status listener, and onActivityDestroy unregisters both, so the two calls
 * must stay paired. readItems parses the reader into GeneralListData and keeps its page info for
 * getPageInfo. It then sets the screen title and builds one kind of row for the whole page, chosen
 * by the type of the first item. When the page is the last one, or carries no page info, a
 * floating bottom item is appended after the rows.
 */
package cn.zendarel.miguhui.common.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import cn.zendarel.book.itemdata.BookItemData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.GeneralListData;
import cn.zendarel.miguhui.home.itemdata.SingleColumnGameItem;
import cn.zendarel.miguhui.home.itemdata.SingleColumnMusicItem;
import cn.zendarel.miguhui.home.itemdata.ThreeColumnItem;
import cn.zendarel.miguhui.home.itemdata.TwoColumnHorizontalItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.pkgmgr.PkgStatusUpdateListener;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadDBTool;
import elmero.download.db.DownloadField;
import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;

public class GeneralListDataFactory extends AbstractJsonListDataFactory implements
        DownloadProgressStdReceiver.UpdateProgressListener, PkgStatusUpdateListener {
    /**
     * Page info from the latest readItems call that got a reader; each such parse replaces it,
     * even with null, and getPageInfo returns it.
     */
    private PageInfo mPageInfo;
    private DownloadProgressStdReceiver mDownloadProgressReceiver = new DownloadProgressStdReceiver(
            this);

    /**
     * Field initializers run after the superclass constructor returns, so mCallerActivity must
     * already be set by then. This loader serves the music, book, two-column and three-column
     * rows.
     */
    private ViewDrawableLoader mBitmapLoader = new ViewDrawableLoader(mCallerActivity,
            new RoundRectDrawableListener(Utils.dip2px(mCallerActivity, 130) / 2,
                    Utils.dip2px(mCallerActivity, 130) / 2, (int) mCallerActivity.getResources()
                            .getDimension(R.dimen.round_rect_corner_normal)));

    /**
     * Same sizing arguments as mBitmapLoader but with the game corner radius dimension; only the
     * game rows use it.
     */
    private ViewDrawableLoader mGameBitmapLoader = new ViewDrawableLoader(mCallerActivity,
            new RoundRectDrawableListener(Utils.dip2px(mCallerActivity, 130) / 2,
                    Utils.dip2px(mCallerActivity, 130) / 2, (int) mCallerActivity.getResources()
                            .getDimension(R.dimen.round_rect_corner_game)));
    private String mTitle;
    private ITitleBar mTitleBar;

    /**
     * 构造函数1
     * 
     * @param activity
     */
    public GeneralListDataFactory(Activity activity) {
        this(activity, null);
    }

    /**
     * 构造函数2
     * 
     * @param activity
     * @param items AbstractListItemData集合
     */
    public GeneralListDataFactory(Activity activity, Collection items) {
        super(activity, items);
        // The cast throws ClassCastException unless the caller activity is a TitleBarActivity, so
        // this factory can only be built for such activities.
        mTitleBar = ((TitleBarActivity) mCallerActivity).getTitleBar();
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The layout must contain a ListView with the id android.R.id.list; otherwise findViewById
        // returns null and setBackgroundColor throws.
        ListView listView = (ListView) mCallerActivity.findViewById(android.R.id.list);
        listView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
        // Registered here and unregistered in onActivityDestroy; updateProgress and
        // onPkgStatusUpdate are reached through these two registrations.
        DownloadUtils.registerDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        DownloadUtils.registerPkgStatusUpdateListener(mCallerActivity, this);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
        DownloadUtils.unRegisterPkgStatusUpdateListener(mCallerActivity, this);
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader in)
            throws UniformErrorException, IOException, Exception {
        // An empty list is returned for a null reader; exceptions thrown while reading are
        // passed on to the caller.
        List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
        try {
            GeneralListData data = new GeneralListData();
            if (in != null) {
                in.readObject(data);
                mPageInfo = data.pageinfo;
                // The title is applied only when it is non-empty and the caller is a
                // TitleBarActivity; otherwise the current title stays as it is.
                if (data != null && !TextUtils.isEmpty(data.title) && mCallerActivity != null
                        && mCallerActivity instanceof TitleBarActivity) {
                    ((TitleBarActivity) mCallerActivity).setTitle(data.title);
                }
                if (data != null && data.items != null && data.items.length > 0) {
                    // Only the first item's type decides the row kind for every item. A type other
                    // than 1, 2, 3, 5, 6, 7, 8 or 12 adds no rows, though the bottom item may
                    // still be appended.
                    int type = data.items[0].type;
                    // Row classes receive the whole card plus a start index and read their items
                    // from cardData.items by position.
                    CardData cardData = new CardData();
                    cardData.items = data.items;
                    switch (type) {
                    /*
                     * 1,2 单栏游戏
                     */
                        case 1:
                        case 2:
                            for (int i = 0; i < cardData.items.length; i++) {
                                list.add(new SingleColumnGameItem(mCallerActivity, cardData,
                                        mGameBitmapLoader, "", i, null));
                            }
                            // Game rows get their saved download state from the database right
                            // after they are built, before the list is returned.
                            DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, list);
                            break;
                        /*
                         * 3 单栏音乐
                         */
                        case 3:
                            for (int i = 0; i < cardData.items.length; i++) {
                                list.add(new SingleColumnMusicItem(mCallerActivity, cardData,
                                        mBitmapLoader, "", i, null));
                            }
                            break;
                        /*
                         * 5,12 图书
                         */
                        case 5:
                        case 12:
                            for (int i = 0; i < data.items.length; i++) {
                                list.add(new BookItemData(mCallerActivity,data.items[i],mBitmapLoader));
                            }
                            break;
                        /*
                         * 6 二栏水平
                         */
                        case 6:
                            // Each row holds two items starting at index i*2. With 5 items, 5/2 =
                            // 2 rows start at indexes 0 and 2, and the fifth item is not shown.
                            for (int i = 0; i < cardData.items.length / 2; i++) {
                                list.add(new TwoColumnHorizontalItem(mCallerActivity, cardData,
                                        mBitmapLoader, null, i * 2, null));
                            }
                            break;
                        /*
                         * 7,8 三栏
                         */
                        case 7:
                        case 8:
                            // Each row holds three items starting at index i*3. With 7 items, 7/3
                            // = 2 rows start at indexes 0 and 3, so the item at index 6 is not
                            // shown.
                            for (int i = 0; i < data.items.length / 3; i++) {
                                list.add(new ThreeColumnItem(mCallerActivity, cardData, mBitmapLoader, "",
                                        i * 3, false, null));
                            }
                            break;

                    }
                    // For example, curPage 3 with totalPage 3 appends the bottom item, while
                    // curPage 2 with totalPage 3 does not. This check runs only when the page had
                    // items.
                    if (data.pageinfo==null||(data.pageinfo !=null && data.pageinfo.totalPage == data.pageinfo.curPage)) {
                        list.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
                    }
                }
            }

        } catch (Exception e) {
            throw e;
        }
        return list;
    }

    @Override
    public PageInfo getPageInfo() {
        // Null until readItems has parsed a response from a non-null reader.
        return mPageInfo;
    }

    @Override
    public void onPkgStatusUpdate(String pkgName, String status) {
        DownloadUtils.updatePkgStatus(mCallerActivity, pkgName, status);
    }

    @Override
    public void updateProgress(DownloadProgressData dpData) {
        // Every progress update is forwarded to DownloadUtils with the caller activity before the
        // state is checked.
        DownloadUtils.updateProgress(mCallerActivity, dpData);
        if(dpData.mItemState == DownloadField.END
                || dpData.mItemState == DownloadField.DELETED) {
            
            int flag = DownloadDBTool.getTotal(mCallerActivity, 0);
            if(flag <= 0) {
            }
        }
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {
        // No bottom hint item is created for this list.
        return null;
    }

}
