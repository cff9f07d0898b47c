/*
 * Builds the autocomplete rows for a search box by merging stored search history with keyword
 * suggestions fetched over HTTP. runQueryOnBackgroundThread first checks a static, time-limited
 * cache keyed by search type plus upper-cased text. On a miss it starts a DataLoader request with
 * a SearchSuggestionParser and blocks on a ConditionVariable for up to 6000 ms. The parser
 * publishes mSuggestions and mSearchDownloadDirectItems under mLock and opens that condition,
 * while cancelQuery and stopQuery cancel the parser and open it early. History lives in
 * mSearchHistoryList, loaded from a content provider when the object is built and rewritten there
 * by saveHistory; generateListItem turns the merged list into row data whose clicks go to an
 * OnMyClickLister.
 */
package cn.zendarel.miguhui.search.datafactory;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.ConditionVariable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.search.datamodule.SearchInputInfo;
import cn.zendarel.miguhui.search.datamodule.SearchProviderFiled;
import cn.zendarel.miguhui.search.itemdata.AutoCompleteListItemData;
import cn.zendarel.miguhui.search.itemdata.SearchResultOrderItemData;
import cn.zendarel.miguhui.search.itemdata.SearchSuggestionAdapter;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.RatingBarView;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import elmero.imageloader.IViewDrawableLoader;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.DefaultHttpHeaderMaker;
import elmero.proguard.IProguard;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.proto.UniformErrorResponse;
import elmero.util.AspLog;
import elmero.util.CompareUtil;
import elmero.util.ThreadUtil;

public class SearchSuggestionJasonFactory implements SearchSuggestionAdapter.SearchSuggestionFactory {
    /**
     * Longest wait, in milliseconds, for a network response before the query falls back to history
     * matches only.
     */
    static final int MAX_WAITTO_RESPONSE = 6000;
    /**
     * Cache lifetime in milliseconds: 43200000 / 3600000 gives 12 hours.
     */
    static final int MAX_CACHE_TIME = 43200000;
    static final String TAG = SearchSuggestionJasonFactory.class.getSimpleName();
    /**
     * Suggestions written by the parser and read by the background query thread, both under mLock;
     * set to null when the wait times out.
     */
    List<String> mSuggestions;
    
    /**
     * In-memory history, newest first; saveHistory keeps it at 10 entries or fewer and copies it
     * to the provider.
     */
    ArrayList<String> mSearchHistoryList;
    public OnSaveKeywordToSqliteListener mOnSaveKeywordToSqliteListener;
    
    protected OnDeleteKeywordToSqliteListener mOnDeleteKeywordToSqliteListener;
    
    /**
     * Static, so every instance shares it; keys are mSearchType followed by the upper-cased text,
     * and each access synchronizes on the map itself.
     */
    static Map<String, CacheSuggestion> gCacheSuggestions = new HashMap<String, CacheSuggestion>();
    Context mContext;
    
    JsonBaseParser mJsonBaseParser;
    
    /**
     * Closed before each network wait and opened by the parser or by a cancel, which releases the
     * waiting thread.
     */
    ConditionVariable mConditionVar = new ConditionVariable();
    /**
     * 请求加锁
     */
    Object mLock = new Object();
    /**
     * 当前请求的关键字
     */
    CharSequence mPrevSearchText;
    /**
     * Must be set before querying; while it is null, runQueryOnBackgroundThread returns null and
     * only prunes the cache.
     */
    RequestUrlGenerator mRequestUrlGenerator;
    
    /**
     * Direct-download item from the latest response or cache hit; generateListItem puts it above
     * the keyword rows.
     */
    Item mSearchDownloadDirectItems;
    
    /** 在UI线程执行的 */
    Handler mHandler;
    /** 搜索最大历史记录 */
    private final int mHistoryMax = 3;
    
    /** 最大搜索关联 */
    private final int mSuggMax = 10;
    
    private String mSearchType;
    
    /**
     * Context must be an Activity, because generateListItem and the row views cast it to one.
     */
    public SearchSuggestionJasonFactory(Context context, String searchType) {
        mContext = context;
        mSearchType = searchType;
        
        mHandler = new Handler(mContext.getMainLooper());
        mRequestUrlGenerator = null;
        mSearchHistoryList = new ArrayList<String>();
        if (mSearchHistoryList != null && mSearchHistoryList.size() <= 0) {
            // getSearchHistory returns null when the provider has no rows, in which case the
            // freshly created empty list is kept.
            ArrayList<String> searchList = SearchSuggestionJasonFactory.getSearchHistory(mContext);
            if (searchList != null && searchList.size() > 0) {
                mSearchHistoryList = searchList;
            }
        }
        vdl = new ViewDrawableLoader(context);
    }
    
    public void setSearchType(String serachTyep) {
        this.mSearchType = serachTyep;
    }
    
    public void setRequestUrlGenerator(RequestUrlGenerator requestUrlGenerator) {
        mRequestUrlGenerator = requestUrlGenerator;
    }
    
    /**
     * A negative timeout waits with no limit and reports true; otherwise the result is false when
     * the time runs out before the condition is opened.
     */
    private boolean condBlock(long timeoutMs) {
        synchronized (mConditionVar) {
            boolean ret;
            if (timeoutMs < 0) {
                mConditionVar.block();
                ret = true;
            } else {
                ret = mConditionVar.block(timeoutMs);
            }
            return ret;
        }
    }
    
    private void condUnblock() {
        synchronized (mConditionVar) {
            mConditionVar.open();
        }
    }
    
    private void condClose() {
        synchronized (mConditionVar) {
            mConditionVar.close();
        }
    }
    
    /**
     * Overwrites any entry under the same key and skips empty text; because the text is
     * upper-cased, "ab" and "AB" share one entry for a given search type.
     */
    private void doCacheIt(CharSequence charSequence, List<String> suggestions, Item directItems) {
        if (charSequence == null || charSequence.length() == 0) {
            return;
        }
        cn.zendarel.miguhui.search.datafactory.SearchSuggestionJasonFactory.CacheSuggestion cache = null;
        synchronized (gCacheSuggestions) {
            cache = new CacheSuggestion();
            cache.mCacheStartTime = System.currentTimeMillis();
            cache.mSuggestions = suggestions;
            cache.mDirectItems = directItems;
            gCacheSuggestions.put(mSearchType + charSequence.toString().toUpperCase(), cache);
        }
    }
    
    /**
     * An expired entry is reported as absent but stays in the map until removeExpiredSuggestions
     * drops it.
     */
    private CacheSuggestion findSuggestionsFromCache(CharSequence charSequence) {
        if (charSequence == null || charSequence.length() == 0) {
            return null;
        }
        CacheSuggestion cache = null;
        
        synchronized (gCacheSuggestions) {
            cache = gCacheSuggestions.get(mSearchType + charSequence.toString().toUpperCase());
            if (cache == null) {
                return null;
            } else if (cache.isExpired()) {
                cache = null;
            }
        }
        return cache;
    }
    
    /**
     * Keys are collected first and removed afterwards, because removing from the map while
     * iterating its entry set would throw ConcurrentModificationException.
     */
    private void removeExpiredSuggestions() {
        synchronized (gCacheSuggestions) {
            Set<Map.Entry<String, CacheSuggestion>> entries = gCacheSuggestions.entrySet();
            List<String> keyStringsNeedRemove = new ArrayList<String>();
            if (entries != null) {
                for (Map.Entry<String, CacheSuggestion> entry : entries) {
                    CacheSuggestion cs = entry.getValue();
                    if (cs == null || cs.isExpired()) {
                        keyStringsNeedRemove.add(entry.getKey());
                    }
                }
            }
            
            for (String key : keyStringsNeedRemove) {
                gCacheSuggestions.remove(key);
            }
        }
        
    }
    
    /************************************************** 从数据库获取搜索历史 **/
    public static ArrayList<String> getSearchHistory(Context context) {
        // Reads column index 1 of each row in cursor order; the result is null when the cursor is
        // null or empty, and on an exception the entries gathered so far are returned.
        Cursor c = context.getContentResolver().query(SearchProviderFiled.SEARCH_HISTORY_URI, null, null, null, null);
        ArrayList<String> searchHistory = null;
        
        try {
            StringBuffer historysStringBuffer = new StringBuffer();
            String s;
            if (c != null && c.getCount() > 0) {
                int nCount = c.getCount();
                searchHistory = new ArrayList<String>();
                for (int i = 0; i < nCount; ++i) {
                    c.moveToPosition(i);
                    s = c.getString(1);
                    searchHistory.add(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return searchHistory;
        }
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return searchHistory;
    }
    
    /**************************************************************************************** 获取数据库的输入历史，和网络请求结果 *************/
    private List<SearchInputInfo> getAllListData(ArrayList<String> searchHistoryList,
            List<String> suggestionsParser, CharSequence charSequence) {
        // History entries that contain the typed text come first, tagged type 1 and capped at
        // mHistoryMax; suggestions follow, tagged type 0, until both together reach mSuggMax. For
        // example, 2 matching history entries leave room for at most 8 suggestions.
        List<SearchInputInfo> listData = null;
        listData = new ArrayList<SearchInputInfo>();
        String s = charSequence.toString();
        int nSugg = 0;
        int nHistory = 0;
        List<String> mSearchHList = new ArrayList<String>();
        
        if (searchHistoryList != null && searchHistoryList.size() > 0) {
            for (int k = 0; k < searchHistoryList.size(); k++) {
                String keywors = searchHistoryList.get(k);
                
                // indexOf is a case-sensitive substring match, unlike the upper-cased cache key.
                if (s != null && keywors != null && keywors.indexOf(s) != -1) {
                    listData.add(new SearchInputInfo(1, keywors));
                    mSearchHList.add(keywors);
                    nHistory++;
                }
                if (nHistory >= mHistoryMax) {
                    break;
                }
            }
        }
        if (suggestionsParser != null && suggestionsParser.size() > 0) {
            for (String str : suggestionsParser) {
                // A suggestion already shown as history is skipped and does not count toward the
                // limit.
                if (mSearchHList.contains(str)) {
                    continue;
                }
                listData.add(new SearchInputInfo(0, str));
                nSugg++;
                // history entries count towards the overall limit
                if (nHistory + nSugg >= mSuggMax) {
                    break;
                }
            }
        }
        return listData;
    }
    
    /**
     * Rewrites the provider so it mirrors mSearchHistoryList: every existing row is deleted by
     * _id, then each list entry is inserted in list order. The listener runs on the calling thread
     * after the inserts, and any exception is printed and swallowed.
     */
    public void saveKeywordToSqlite(final String keywords, Context context, boolean isSaveAll) {
        if (Utils.isEmpty(keywords)) {
            return;
        }
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor c = cr.query(SearchProviderFiled.SEARCH_HISTORY_URI, null, null, null, null);
            ContentValues values = new ContentValues();
            int nCount = c.getCount();
            for (int i = 0; i < nCount; ++i) {
                c.moveToPosition(i);
                cr.delete(SearchProviderFiled.SEARCH_HISTORY_URI, "_id=" + c.getString(0), null);
            }
            c.close();
            Cursor c2 = null;
            c2 = cr.query(SearchProviderFiled.SEARCH_HISTORY_URI, null, null, null, null);
            for (String s : mSearchHistoryList) {
                AspLog.i(TAG, "save database keyword=" + s);
                // The same ContentValues is reused, and each put replaces the previous keyword
                // before the insert.
                values.put("searchhistory", s);
                cr.insert(SearchProviderFiled.SEARCH_HISTORY_URI, values);
            }
            if (mOnSaveKeywordToSqliteListener != null) {
                mOnSaveKeywordToSqliteListener.onSaveSuccess();
            }
            
            if (c2 != null) {
                c2.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Clears the in-memory list, then queues the provider deletion on a worker thread, so the
     * listener is called from that thread.
     */
    public void deleteKeywordToSqlite(final Context deletecontext) {
        ThreadUtil.queueWork(new Runnable() {
            public void run() {
                try {
                    mSearchHistoryList.clear();
                    ContentResolver cr = deletecontext.getContentResolver();
                    Cursor c = cr.query(SearchProviderFiled.SEARCH_HISTORY_URI, null, null, null, null);
                    ContentValues values = new ContentValues();
                    int nCount = c.getCount();
                    int index = 0;
                    for (int i = 0; i < nCount; ++i) {
                        c.moveToPosition(i);
                        // Deleted counts are summed; success is reported only when the sum equals
                        // the number of rows the cursor held.
                        int result = cr.delete(SearchProviderFiled.SEARCH_HISTORY_URI, "_id=" + c.getString(0), null);
                        index += result;
                    }
                    if (mOnDeleteKeywordToSqliteListener != null) {
                        if (index == nCount) {
                            mOnDeleteKeywordToSqliteListener.delectSuccess();
                        } else {
                            mOnDeleteKeywordToSqliteListener.delectFail();
                        }
                    }
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Removes the keyword from memory and deletes every provider row whose searchhistory equals
     * it; any deleted row counts as success.
     */
    public void deleteKeywordOneToSqlite(final Context deletecontext, final String keyword) {
        ThreadUtil.queueWork(new Runnable() {
            public void run() {
                try {
                    mSearchHistoryList.remove(keyword);
                    ContentResolver cr = deletecontext.getContentResolver();
                    int result = cr.delete(SearchProviderFiled.SEARCH_HISTORY_URI,
                            "searchhistory=?", new String[] { keyword });
                    if (mOnDeleteKeywordToSqliteListener != null) {
                        if (result > 0) {
                            mOnDeleteKeywordToSqliteListener.delectSuccess();
                        } else {
                            mOnDeleteKeywordToSqliteListener.delectFail();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    @Override
    public boolean hasQueried(CharSequence constraint) {
        // True only when an unexpired cache entry exists for this type and text.
        return findSuggestionsFromCache(constraint) != null;
    }
    
    /***************************************************************************************
     * 取消当前请求
     ************/
    @Override
    public void cancelQuery(CharSequence constraint) {
        CharSequence existingQuery;
        existingQuery = mPrevSearchText;

        // Acts only when the constraint equals the text of the request in flight, so a cancel for
        // an older keyword leaves the current request running.
        if (constraint == null || (!constraint.equals(existingQuery))) {
            return;
        }
        if (mJsonBaseParser != null) {
            mJsonBaseParser.cancel();
            // Opening the condition releases the thread blocked in runQueryOnBackgroundThread,
            // which then sees the parser as cancelled and returns null.
            condUnblock();
        }
        synchronized (mLock) {
            mPrevSearchText = null;
        }
    }
    
    /***************************************************************************************
     * 停止请求
     ************/
    public void stopQuery(CharSequence charSequence) {
        // Unlike cancelQuery, cancels whatever request is in flight without matching the text.
        if (mJsonBaseParser != null) {
            mJsonBaseParser.cancel();
            condUnblock();
        }
        synchronized (mLock) {
            mPrevSearchText = null;
        }
    }
    
    /**************************************************************************************** 保存历史记录 **/
    public void saveHistory(String keyws) {
        // A new keyword goes to the front, and when the list already holds 10 or more the entry at
        // index 9 is dropped first. For example, 10 entries plus a new keyword still gives 10. A
        // keyword already present is moved to the front.
        if (mSearchHistoryList != null && keyws != null && !mSearchHistoryList.contains(keyws)) {
            if (mSearchHistoryList.size() >= 10) {
                mSearchHistoryList.remove(9);
            }
            mSearchHistoryList.add(0, keyws);
        } else {
            mSearchHistoryList.remove(keyws);
            mSearchHistoryList.add(0, keyws);
        }
        // Runs the provider rewrite synchronously on the caller's thread.
        saveKeywordToSqlite(keyws, mContext, true);
    }
    
    @Override
    public List<AbstractListItemData> runQueryOnBackgroundThread(CharSequence constraints) {
        List<AbstractListItemData> itemDatas = null;
        List<SearchInputInfo> datas = null;
        
        // Empty input or a missing URL generator yields no rows; this is also the only place
        // expired cache entries are pruned.
        if (TextUtils.isEmpty(constraints) || mRequestUrlGenerator == null) {
            removeExpiredSuggestions();
            return null;
        }
        // Kept for highlighting the matching text in rows and for the click statistics event.
        searchKey = constraints.toString();
        CacheSuggestion cachedSuggestion = findSuggestionsFromCache(constraints);
        // doCacheIt stores only non-empty lists, so a cache hit normally returns here without any
        // network request.
        if (cachedSuggestion != null) {
            mSearchDownloadDirectItems = cachedSuggestion.mDirectItems;
            List<String> suggestionsParser = cachedSuggestion.mSuggestions;
            
            if (suggestionsParser != null && suggestionsParser.size() > 0) {
                AspLog.i(TAG, "((SearchSuggestionParser)=" + mSearchHistoryList.size() + ","
                        + suggestionsParser.size() + "," + constraints);
                datas = getAllListData(mSearchHistoryList, suggestionsParser, constraints);
                itemDatas = generateListItem(datas);
                return itemDatas;
            }
        }
        // startLoader records this text and a new parser before the request goes out.
        String url = mRequestUrlGenerator.generateRequestUrl(constraints);
        startLoader(url, constraints);
        // Closing resets the condition left open by an earlier response or cancel, so the wait
        // below lasts until this request's parser or a cancel opens it, or 6000 ms pass.
        condClose();
        
        boolean timeout = !condBlock(MAX_WAITTO_RESPONSE);
        // On timeout the suggestions are dropped, and the rows come from history matches alone.
        if (timeout) {
            synchronized (mLock) {
                mSuggestions = null;
            }
        }
        
        synchronized (mLock) {
            mPrevSearchText = null;
            if ((mSuggestions == null || mSuggestions.size() == 0)
                    && (0 != 0 && ((List<String>) null).size() > 0)) {
                mSuggestions = null;
            }
            datas = getAllListData(mSearchHistoryList, mSuggestions, constraints);
            // mJsonBaseParser is always a SearchSuggestionParser, as created in startLoader; a
            // cancelled request yields null instead of rows.
            itemDatas = ((SearchSuggestionParser) mJsonBaseParser).isCancel() ? null
                    : generateListItem(datas);
        }
        return itemDatas;
    }
    
    /**
     * The text and the parser are stored under mLock before loadUrl, so cancelQuery can match the
     * text and cancel this parser while the request runs.
     */
    public void startLoader(String url, CharSequence constraints) {
        AspLog.v(TAG, "CartoonChaptersLoader url = " + url);
        DataLoader dl = DataLoader.getDefault(mContext);
        DefaultHttpHeaderMaker hm = new DefaultHttpHeaderMaker(mContext);
        
        synchronized (mLock) {
            mPrevSearchText = constraints;
            mJsonBaseParser = new SearchSuggestionParser(constraints);
        }
        dl.loadUrl(url, (String) null, hm, mJsonBaseParser);
    }
    
    private List<AbstractListItemData> generateListItem(List<SearchInputInfo> listInfo) {
        // Returns null only when there are no keyword rows and no direct item.
        if ((listInfo == null || listInfo.size() == 0) && mSearchDownloadDirectItems == null
                && mSearchDownloadDirectItems == null) {
            return null;
        }
        List<AbstractListItemData> itemDatas = new ArrayList<AbstractListItemData>();
        // The direct item gets a spacer and an order row only when its contentid is non-empty.
        if (mSearchDownloadDirectItems != null && mSearchDownloadDirectItems.contentid != null
                && !(CompareUtil.compareString(mSearchDownloadDirectItems.contentid, ""))) {
            String type = getItemType(mSearchDownloadDirectItems);
            itemDatas.add(new SpaceItem((Activity) mContext, null, Utils.dip2px(mContext, 5.0f), false));
            SearchResultOrderItemData searchResultOrderItemData = new SearchResultOrderItemData((Activity) mContext,
                    mSearchDownloadDirectItems, type, vdl, SearchResultOrderItemData.ENTERTYPE1);
            searchResultOrderItemData.setSearchKey(searchKey);
            searchResultOrderItemData.setEventReport(true);
            itemDatas.add(searchResultOrderItemData);
            
            // Restores any saved download progress so the order row shows the current download
            // state.
            DownloadUtils.restoreDownloadProgressFromDB(mContext, searchResultOrderItemData);
        }
        if (listInfo != null) {
            // A spacer always precedes the keyword rows, even when the list is empty.
            itemDatas.add(new SpaceItem((Activity) mContext, null, Utils.dip2px(mContext, 5.0f), false));
            for (SearchInputInfo info : listInfo) {
                // indexOf finds the first equal entry, and the row that matches the last position
                // is flagged so its row shows the divider line.
                if (listInfo.indexOf(info) == listInfo.size() - 1) {
                    info.isLastItem = true;
                }
                itemDatas.add(new SuggestionItemView(info));
            }
        }
        return itemDatas;
        
    }
    
    /**
     * Maps Item.type to the category string passed to SearchResultOrderItemData; books and audio
     * books both give "read", and unknown types fall back to "game".
     */
    private String getItemType(Item item) {
        String type = "game";
        switch (item.type) {
            case Item.TYPE_APP:
                type = "app";
                break;
            case Item.TYPE_GAME:
                type = "game";
                break;
            case Item.TYPE_MUSIC_SONG:
                type = "music";
                break;
            case Item.TYPE_MUSIC_ALBUM:
                type = "music";
                break;
            case Item.TYPE_BOOK:
            case Item.TYPE_AUDIO_BOOK:
                type = "read";
                break;
            case Item.TYPE_VIDEO:
                type = "video";
                break;
            case Item.TYPE_CARTOON:
                type = "comic";
                break;
            case Item.TYPE_COMIC:
                type = "comic";
                break;
            default:
                type = "game";
                break;
        }
        return type;
    }
    
    public void setOnSaveKeywordToSqliteListener(OnSaveKeywordToSqliteListener onSaveKeywordToSqliteListener) {
        mOnSaveKeywordToSqliteListener = onSaveKeywordToSqliteListener;
    }
    
    public static interface OnSaveKeywordToSqliteListener {
        public void onSaveSuccess();
    }
    
    public static interface OnDeleteKeywordToSqliteListener {
        public void delectSuccess();
        
        public void delectFail();
    }
    
    /**
     * generateRequestUrl supplies the suggestion URL for the typed text and is required before
     * querying.
     */
    public static interface RequestUrlGenerator {
        public String generateRequestUrl(CharSequence keywords);
        
        public TokenInfo obtainTokenInfo();
    }
    
    /**
     * One parser per request; it keeps its own constraint so the cache entry is stored under the
     * text it was requested for, even after a newer request has started.
     */
    class SearchSuggestionParser extends JsonBaseParser {
        String mConstraint;
        
        SearchSuggestionParser(CharSequence constraint) {
            super(mContext);
            mConstraint = constraint.toString();
        }
        
        @Override
        protected boolean parseJsonData(JsonObjectReader reader, String responseDate, boolean addJsonHeader)
                throws UniformErrorException {
            Suggestions suggestions;
            List<String> suggestionsParser;
            
            // Returns true only when the response held at least one item.
            boolean res = false;
            suggestions = new Suggestions();
            suggestionsParser = null;
            if (reader == null) {
                // A null reader returns without opening the condition, so the waiting thread runs
                // until the 6000 ms timeout.
                return false;
            }
            suggestionsParser = null;
            try {
                reader.readObject(suggestions);
                
                if (suggestions.items != null) {
                    suggestionsParser = new ArrayList<String>();
                    for (String suggestion : suggestions.items) {
                        suggestionsParser.add(suggestion);
                    }
                    if (suggestions.items.length > 0) {
                        res = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (suggestionsParser != null && suggestionsParser.size() > 0) {
                // Results are cached even when the request was cancelled, so a later query for the
                // same text can use them.
                doCacheIt(mConstraint, suggestionsParser, suggestions.relateditem);
            }
            // A cancelled parser does not overwrite the shared fields or open the condition; the
            // cancel has already opened it.
            if (!mBeCancel) {
                synchronized (mLock) {
                    mSuggestions = suggestionsParser;
                    mSearchDownloadDirectItems = suggestions.relateditem;
                }
                condUnblock();
            }
            return res;
        }
        
        @Override
        protected String getCacheFilePath() {
            return null;
        }
        
        public boolean isCancel() {
            return mBeCancel;
        }
        
    }
    
    /**
     * The where argument is 3 for a suggestion row, 4 for a history row and 9 for any other type,
     * as mapped in mToolInfoListener.
     */
    public static interface OnMyClickLister {
        public void onKeySubitSearch(CharSequence keys, int where);
        
        public void onKeySubitTxt(CharSequence key, int where);
        
        public void onDirectDownloadDetailClick();
        
        public void onViewTouch(CharSequence searchText);
    }
    
    private OnMyClickLister mMyClickLister;
    /**
     * Set from each background query's text and read by the rows and the click handler.
     */
    String searchKey = "";
    
    public void setOnMyClickLister(OnMyClickLister onMyClickLister) {
        mMyClickLister = onMyClickLister;
    }
    
    /**
     * Binds a direct-download Item into the app_list_item_v5_ext layout; size is shown with an "M"
     * suffix and price with a "元" suffix.
     */
    class SuggestionDirectItemView extends AutoCompleteListItemData {
        
        Item mDownloadDirectItem;
        
        public SuggestionDirectItemView(Item downloadDirectItem) {
            mDownloadDirectItem = downloadDirectItem;
        }
        
        @Override
        public View getView(int position, ViewGroup parent) {
            View rowView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.app_list_item_v5_ext, null);
            
            updateView(rowView, position, parent);
            return rowView;
        }
        
        @Override
        public void updateView(View view, int position, ViewGroup parent) {
            ImageView logo = (ImageView) view.findViewById(R.id.logo);
            if (vdl != null) {
                Utils.displayNetworkImage(logo, vdl, R.drawable.default_144_144, mDownloadDirectItem.iconurl, null);
            }
            ((TextView) view.findViewById(R.id.name)).setText(mDownloadDirectItem.name);
            ((TextView) view.findViewById(R.id.desc)).setText(mDownloadDirectItem.slogan);
            ((TextView) view.findViewById(R.id.appsize)).setText(mDownloadDirectItem.datasize + "M");
            ((TextView) view.findViewById(R.id.origprice)).setText(mDownloadDirectItem.price + "元");
            TextView priceText = (TextView) view.findViewById(R.id.pricetext);
            ((RatingBarView) view.findViewById(R.id.grade)).setRating(mDownloadDirectItem.grade);
        }
        
        @Override
        public CharSequence convertToString() {
            return null;
        }
        
    }
    
    /**
     * One keyword row; type 0 marks a network suggestion and type 1 a history entry, as set in
     * getAllListData.
     */
    class SuggestionItemView extends AutoCompleteListItemData {
        
        SearchInputInfo mSuggestion;
        
        public SuggestionItemView(SearchInputInfo suggestion) {
            
            mSuggestion = suggestion;
        }
        
        @Override
        public View getView(int position, ViewGroup parent) {
            LayoutInflater flater = LayoutInflater.from(mContext);
            View rowView = flater.inflate(R.layout.dynamic_text, null);
            
            updateView(rowView, position, parent);
            return rowView;
        }
        
        @Override
        public void updateView(View view, int position, ViewGroup parent) {
            View hline = view.findViewById(R.id.hline);
            // The divider is shown only under the row flagged as last in generateListItem.
            if (mSuggestion.isLastItem)
                hline.setVisibility(View.VISIBLE);
            else
                hline.setVisibility(View.GONE);
            TextView text = (TextView) view.findViewById(R.id.dynamic_info);
            text.setText(mSuggestion.title);
            // The tag carries the SearchInputInfo to mToolInfoListener, which reads it back in
            // onClick.
            text.setTag(mSuggestion);
            text.setOnClickListener(mToolInfoListener);
            Utils.strMateHighlight(searchKey, text);
            
            ImageView mHeadImage = (ImageView) view.findViewById(R.id.search_add_txt);
            switch (mSuggestion.type) {
                case 0:
                    mHeadImage.setImageResource(R.drawable.search_suggest_add);
                    break;
                case 1:
                    mHeadImage.setImageResource(R.drawable.search_suggest_history);
                    break;
                
                default:
                    break;
            }
            mHeadImage.setTag(mSuggestion);
            mHeadImage.setOnClickListener(mToolInfoListener);
        }
        
        @Override
        public CharSequence convertToString() {
            // Returns the whole title as the text that this row supplies.
            return mSuggestion.title.subSequence(0, mSuggestion.title.length());
            
        }
        
    }
    
    /** 标题和图标 点击事件 */
    View.OnClickListener mToolInfoListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            int type;
            
            // Does nothing without a listener. A click on the text stops the pending query and
            // submits a search, a click on the icon passes the keyword as text instead, and either
            // click reports a statistics event when searchKey is non-empty.
            SearchInputInfo suggestion = (SearchInputInfo) view.getTag();
            CharSequence charSequence = suggestion.title;
            if (mMyClickLister != null) {
                switch (suggestion.type) {
                    case 0:
                        type = 3;
                        break;
                    
                    case 1:
                        type = 4;
                        break;
                    
                    default:
                        type = 9;
                        break;
                }
                switch (view.getId()) {
                    case R.id.dynamic_info:
                        // Stopping first keeps a pending request from producing suggestion rows
                        // after the search has been submitted.
                        stopQuery(charSequence);
                        mMyClickLister.onKeySubitSearch(charSequence, type);
                        break;
                    case R.id.search_add_txt:
                        mMyClickLister.onKeySubitTxt(charSequence, type);
                        break;
                    default:
                        break;
                }
                if (!TextUtils.isEmpty(searchKey)) {
                    MiguEvent.Builder builder = new MiguEvent.Builder(mContext);
                    builder.setEvent(6).setPageId(401).setObject(searchKey)
                            .setTarget(suggestion.title);
                    MiguEvent statisticsEvent = builder.build();
                    statisticsEvent.report();
                }
            }
        }
    };
    
    /**
     * Filled by JsonObjectReader from the response: items holds the keyword strings and
     * relateditem the direct-download item.
     */
    static class Suggestions extends UniformErrorResponse implements IProguard.ProtectMembers {
        String[] items;
        Item relateditem;
        
        @Override
        public String toString() {
            // Each item is followed by a comma, so ["a","b"] gives "a,b,".
            String result = "";
            if (items != null) {
                for (String item : items) {
                    result += item;
                    result += ",";
                }
            }
            return result;
        }
    }
    
    static class CacheSuggestion {
        List<String> mSuggestions;
        long mCacheStartTime;
        Item mDirectItems;
        
        /**
         * An entry expires once 12 hours or more have passed since it was stored.
         */
        boolean isExpired() {
            return System.currentTimeMillis() - mCacheStartTime >= (MAX_CACHE_TIME);
        }
    }
    
    /**
     * Created in the constructor and used by the direct-item rows to load icons.
     */
    IViewDrawableLoader vdl = null;
}
