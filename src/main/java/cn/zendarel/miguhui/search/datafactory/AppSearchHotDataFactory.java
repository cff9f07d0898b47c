/*
 * Builds the list for the search start screen from a hot-word JSON response, with a table of hot
 * words followed by a row of stored search history. The framework calls readItems(reader) to load,
 * and that call fills listdata, reads the history and then sets isLoadingFinsh. onActivityResume
 * calls setHistoryItem, which does nothing until that first load has finished. After it,
 * setHistoryItem re-reads the history on a worker thread and, on the UI thread, either updates the
 * existing history row or appends a new one to the same listdata. onActivityPause reports a timing
 * event for the span between resume and pause.
 */
package cn.zendarel.miguhui.search.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import cn.zendarel.miguhui.search.datamodule.HotItem;
import cn.zendarel.miguhui.search.itemdata.HotWordTableItemData;
import cn.zendarel.miguhui.search.itemdata.SearchHistorItemData;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.proguard.IProguard;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.ThreadUtil;

public class AppSearchHotDataFactory extends AbstractJsonListDataFactory {

    /**
     * The list returned by the latest readItems call; setHistoryItem later appends to this same
     * instance, so the change shows once notifyDataSetChanged runs.
     */
    List<AbstractListItemData> listdata;

    /**
     * Becomes true only at the end of readItems, in both history branches; until then listdata may
     * still be null, so setHistoryItem must not touch it.
     */
    private boolean isLoadingFinsh = false;
    private HotWordsListData mHotWordsListData = null;

    /**
     * Null when the last load found no history; otherwise it is the history row already held in
     * listdata.
     */
    SearchHistorItemData mSearchHistorItemData;

    private ArrayList<String> mSearchHistoryList;

    // the protocal of hot words result list
    public class HotWordsListData implements IProguard.ProtectMembers {
        /**
         * Filled by reader.readObject in readItems; it stays null when the response carries no hot
         * words.
         */
        public HotItem[] hotwords;

        /**
         * Joins the words, with a comma after each one: for the words a and b it returns "a,b,",
         * and for a null array it returns "".
         */
        public String toString() {
            String result = "";
            if (hotwords != null) {
                for (HotItem word : hotwords) {
                    result += word.hotword;
                    result += ",";
                }
            }
            return result;
        }
    }

    public AppSearchHotDataFactory(Activity activity) {
        super(activity);
    }

    public AppSearchHotDataFactory(Activity activity, Collection data) {
        super(activity);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The caller activity must be a ListBrowserActivity, or this cast throws
        // ClassCastException.
        ListView listView = ((ListBrowserActivity) mCallerActivity).getListView();
        listView.setBackgroundColor(0xffececec);
        listView.setVerticalScrollBarEnabled(false);
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException,
            IOException, Exception {
        // A new holder for each load, so words from an earlier response never carry over.
        mHotWordsListData = new HotWordsListData();
        reader.readObject(mHotWordsListData);

        listdata = new ArrayList<AbstractListItemData>();

        if (mHotWordsListData != null) {
            HotItem[] hotwords = mHotWordsListData.hotwords;
            if (hotwords != null && hotwords.length != 0) {
                // Every hot word goes into one table row, which is added only for a non-empty
                // array.
                HotWordTableItemData item = new HotWordTableItemData(mCallerActivity, hotwords, 3,
                        4);
                listdata.add(item);
            }
        }

        // History is read here on the loading call; the history row comes after the hot-word table
        // in listdata.
        mSearchHistoryList = SearchSuggestionJasonFactory.getSearchHistory(mCallerActivity);
        if (mSearchHistoryList != null && mSearchHistoryList.size() > 0) {
            mSearchHistorItemData = new SearchHistorItemData(mCallerActivity, mSearchHistoryList);
            listdata.add(mSearchHistorItemData);
            isLoadingFinsh = true;
        } else {
            isLoadingFinsh = true;
        }

        if (mHotWordsListData != null) {
            String hotWordsString = "";
            hotWordsString += mHotWordsListData.toString();
        }

        // Tags every row with the same component info that getUniComponentInfo returns.
        Utils.setListUniComponentInfo(listdata, getUniComponentInfo());

        return listdata;
    }

    @Override
    public List<AbstractListItemData> readItems() {
        return null;
    }

    public void setHistoryItem() {
        if (!isLoadingFinsh) {
            return;
        }
        // Reading the history runs off the UI thread, but changes to listdata and the row are
        // posted back to the UI thread, because listdata backs the on-screen list.
        ThreadUtil.queueWork(new Runnable() {
            @Override
            public void run() {
                mSearchHistoryList = SearchSuggestionJasonFactory
                        .getSearchHistory(mCallerActivity);
                // Empty or missing history leaves any existing row unchanged.
                if (mSearchHistoryList == null || mSearchHistoryList.size() <= 0) {
                    return;
                }
                mCallerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mSearchHistorItemData != null) {
                            // An existing row gets at most the first ten entries: num takes the
                            // values 0 through 9 while it passes the check, so 15 stored entries
                            // give 10.
                            ArrayList<String> list = new ArrayList<String>();
                            int num = 0;
                            for (String item : mSearchHistoryList) {
                                if (num <= 9) {
                                    list.add(item);
                                }
                                num++;
                            }
                            mSearchHistorItemData.setStr(list);
                        } else {
                            // A new row gets the whole list and is appended at the end of
                            // listdata, after any hot-word table, and the view is then refreshed.
                            mSearchHistorItemData = new SearchHistorItemData(mCallerActivity,
                                    mSearchHistoryList);
                            listdata.add(mSearchHistorItemData);
                            ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Each resume re-syncs the history row with what is stored now.
        setHistoryItem();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // The event covers the span from the last resume to this pause, using the framework's
        // recorded times.
        MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
        builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity)).setTarget(401)
                .setEvent(4).setStartTime(__act_resume_time).setEndTime(__act_pause_time);
        builder.build().report();
    }

    public PageInfo getPageInfo() {
        return null;
    }

    @Override
    public UniComponentInfo getUniComponentInfo() {
        return new UniComponentInfo(401, "搜索", "");
    }
}
