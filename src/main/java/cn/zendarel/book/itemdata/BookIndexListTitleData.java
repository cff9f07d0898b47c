/*
 * Shows a card section's title and a "more" link; tapping the link opens moreurl in the in-app
 * browser, titled with the card title and carrying the component info in a Bundle.
 */
package cn.zendarel.book.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;

public class BookIndexListTitleData extends AbstractListItemData {

	private Activity mCallerActivity;
	CardData cardData;

	public BookIndexListTitleData(Activity callerActivity, CardData data) {
		mCallerActivity = callerActivity;
		this.cardData = data;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
		View view = inflater.inflate(R.layout.book_index_list_title_item, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		TextView list_title = (TextView) convertView.findViewById(R.id.list_title);
		TextView list_more = (TextView) convertView.findViewById(R.id.list_more);
		list_title.setText(cardData.title);
		list_more.setText(cardData.moretext);
		// Only the "more" text is clickable; the title view gets no listener here.
		list_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LaunchUtil lu = new LaunchUtil(mCallerActivity);
				Bundle b = new Bundle();
				IntentUtil.setUniComponentInfo(b, getUniComponentInfo());
				lu.launchBrowser(cardData.title, cardData.moreurl, b, false);
			}
		});
	}

}
