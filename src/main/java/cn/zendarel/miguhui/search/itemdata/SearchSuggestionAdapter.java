/*
 * Supplies the search box's autocomplete list. The filter from `getFilter` asks the
 * `SearchSuggestionFactory` for items on the `Filter` worker thread and merges stored download
 * progress into them. `publishResults` then replaces the adapter's list and notifies the view.
 * Querying, `hasQueried` and `cancelQuery` are all delegated to the factory. `convertToString`
 * lets each `AutoCompleteListItemData` choose the text placed in the box when it is picked.
 */
package cn.zendarel.miguhui.search.itemdata;

import android.content.Context;
import android.os.Handler;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.List;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadField;
import elmero.uiframe.datafactory.SimpleListAdapter;
import elmero.uiframe.item.AbstractListItemData;

public class SearchSuggestionAdapter extends SimpleListAdapter<AutoCompleteListItemData> implements Filterable {

    private Context mContext;
    SearchSuggestionFactory mSuggestionFactory;

    public SearchSuggestionAdapter(Context context, SearchSuggestionFactory suggestionFactory) {
        // The base adapter starts with null. Rows arrive only through `changeSuggestions`.
        super(null);
        mContext = context;
        this.mSuggestionFactory = suggestionFactory;
    }

    public SearchSuggestionFactory getSuggestionFactory() {
        return mSuggestionFactory;
    }

    public void cancelQuery(CharSequence constraint) {
        // Does nothing when no factory was given.
        if (mSuggestionFactory != null)
            mSuggestionFactory.cancelQuery(constraint);
    }

    @Override
    public Object getItem(int position) {
        Object result = super.getItem(position);
        // Entries that are not `AbstractListItemData` come back as null.
        return result instanceof AbstractListItemData ? result : null;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new filter instance.
        return new SearchSuggestionFilter();
    }

    public boolean hasQueried(CharSequence constraint) {
        return mSuggestionFactory.hasQueried(constraint);
    }

    public CharSequence convertToString(Object object) {
        // Objects that are not `AutoCompleteListItemData`, null included, convert to null.
        // `SearchResultOrderItemData` also returns null here.
        return object instanceof AutoCompleteListItemData ? ((AutoCompleteListItemData) object).convertToString() : null;
    }

    public List<AbstractListItemData> runQueryOnBackgroundThread(CharSequence constraint) {
        return mSuggestionFactory.runQueryOnBackgroundThread(constraint);
    }

    public void changeSuggestions(CharSequence constraint, List<AutoCompleteListItemData> suggestionList) {
        // Reached on the UI thread from `publishResults`. When the factory returned no list, null
        // is passed straight to `addDataList`.
        addDataList(suggestionList, true);
        notifyDataSetChanged();
    }

    class SearchSuggestionFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = null;
            // Runs on the `Filter` worker thread, so both the factory query and the
            // download-database read stay off the UI thread.
            List<AbstractListItemData> suggestionList = runQueryOnBackgroundThread(constraint);
            restoreDownloadProgressFromDB(suggestionList);
            // A null list becomes null results, and `publishResults` turns that into a null
            // suggestion list.
            if (suggestionList == null) {
                results = null;
            } else {
                results = new FilterResults();
                results.values = suggestionList;
                results.count = suggestionList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results == null) {
                changeSuggestions(constraint, null);
            } else {
                // `results.values` holds the list built in `performFiltering`.
                changeSuggestions(constraint, (List<AutoCompleteListItemData>) results.values);
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return convertToString(resultValue);
        }

    }

    /**
     * `runQueryOnBackgroundThread` is called from the filter's worker thread and may return null.
     * `hasQueried` and `cancelQuery` receive the same kind of constraint text.
     */
    public interface SearchSuggestionFactory {

        List<AbstractListItemData> runQueryOnBackgroundThread(CharSequence constraint);

        boolean hasQueried(CharSequence constraint);

        void cancelQuery(CharSequence constraint);
    }

    /**
     * Loads every stored progress record, drops download-type-1 records that have not reached
     * `END`, and offers each remaining record to every item that is a `DownloadProgressMatcher`.
     * This runs on the worker thread, so when any item reports a change, `notifyDataSetChanged` is
     * posted to the main looper.
     */
    protected void restoreDownloadProgressFromDB(List<AbstractListItemData> datas) {
        List<DownloadProgressData> downloadDatas = DownloadProgressData.queryAllDownloadProgress(mContext, -1);
        boolean needRefresh = false;

        if (datas != null && datas.size() > 0 && downloadDatas != null && downloadDatas.size() > 0) {
            //filter downdata
            for (int i = downloadDatas.size() - 1; i >= 0; i--) {
                DownloadProgressData rec = downloadDatas.get(i);
                if (rec == null)
                    continue;
                if (rec.mDownType == 1) {
                    if (rec.mItemState != DownloadField.END) {
                        downloadDatas.remove(i);
                    }
                }
            }
            for (AbstractListItemData data : datas) {
                if (data == null)
                    continue;
                // The size is checked again because the filtering step may have emptied the list.
                if (data instanceof DownloadProgressStdReceiver.DownloadProgressMatcher && downloadDatas.size() > 0) {
                    DownloadProgressStdReceiver.DownloadProgressMatcher matcher = (DownloadProgressStdReceiver.DownloadProgressMatcher) data;
                    for (DownloadProgressData download : downloadDatas) {
                        if (download == null)
                            continue;
                        // `|=` keeps `needRefresh` true once any match reports a change, and it
                        // still lets every matcher see every record.
                        needRefresh |= matcher.handleMyDownloadProgress(download);
                    }
                }
            }
        }

        if (needRefresh) {
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

}
