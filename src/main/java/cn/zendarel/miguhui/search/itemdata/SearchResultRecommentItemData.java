/*
 * Builds the no-result hint row for a search. It shows a fixed not-found message that quotes the
 * current search text in colour and ends with the name of the searched kind, plus a recommendation
 * heading that `setHasData` can hide. The kind name is taken from
 * `SearchRefData.SEARCH_TYPE_NAMES` at the index where `type` matches `SEARCH_TYPES`, except index
 * 0, which maps to a fixed label.
 */
package cn.zendarel.miguhui.search.itemdata;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

import elmero.uiframe.item.AbstractListItemData;

public class SearchResultRecommentItemData extends AbstractListItemData {
    private Activity mCallerActivity;
    private String type;
    private String keyword;
    /**
     * Defaults to true, so the heading shows unless `setHasData(false)` is called before the row
     * is bound.
     */
    private boolean hasData = true;

    public SearchResultRecommentItemData(Activity callerActivity, String type,String keyword) {
        this.mCallerActivity = callerActivity;
        this.type = type;
        this.keyword = keyword;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
        View view = inflater.inflate(R.layout.search_no_result_hint, null);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        TextView warnTextView = (TextView) view.findViewById(R.id.nosearchresultText);
        TextView recommendText = (TextView) view.findViewById(R.id.recommendText);
        // The quoted keyword is read from the current search text at bind time, not from the
        // constructor argument.
        String keyword = SearchRefData.getInstance().getSearchText();
        String hitString = "很抱歉,没有找到\"" + keyword + "\"相关的";
        String typeStr = "";
        // A type that matches no entry leaves `typeStr` empty. The message then ends at the
        // closing quote, and the heading carries no kind name.
        if (SearchRefData.SEARCH_TYPES[0].equals(type)) {
            typeStr = "内容";
        } else if (SearchRefData.SEARCH_TYPES[1].equals(type)) {
            typeStr = SearchRefData.SEARCH_TYPE_NAMES[1]+"";
        } else if (SearchRefData.SEARCH_TYPES[2].equals(type)) {
            typeStr = SearchRefData.SEARCH_TYPE_NAMES[2];
        } else if (SearchRefData.SEARCH_TYPES[3].equals(type)) {
            typeStr = SearchRefData.SEARCH_TYPE_NAMES[3];
        } else if (SearchRefData.SEARCH_TYPES[4].equals(type)) {
            typeStr = SearchRefData.SEARCH_TYPE_NAMES[4];
        } else if (SearchRefData.SEARCH_TYPES[5].equals(type)) {
            typeStr = SearchRefData.SEARCH_TYPE_NAMES[5];
        } else if (SearchRefData.SEARCH_TYPES[6].equals(type)) {
            typeStr = SearchRefData.SEARCH_TYPE_NAMES[6];
        }
        if (SearchRefData.SEARCH_TYPES[0].equals(type)) {
            hitString += (typeStr);
        } else {
            hitString += typeStr;
        }

        SpannableStringBuilder style = new SpannableStringBuilder(hitString);
        // The colour span starts just after the first double quote and covers `keyword.length()`
        // characters. Because the fixed prefix has no earlier quote, exactly the keyword is
        // coloured. For a 3-character keyword with its quote at index q, the span runs from q+1 to
        // q+4.
        style.setSpan(new ForegroundColorSpan(0xffff4a8c), hitString.indexOf("\"") + 1, hitString.indexOf("\"") + 1 + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        warnTextView.setText(style);
        recommendText.setText("热门" + typeStr + "推荐");
        // The heading is shown or hidden on every bind, so a change made through `setHasData`
        // takes effect the next time the row is bound.
        if (hasData) {
            recommendText.setVisibility(View.VISIBLE);
        } else {
            recommendText.setVisibility(View.GONE);
        }
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }
}
