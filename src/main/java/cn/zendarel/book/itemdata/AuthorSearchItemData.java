/*
 * Supplies the header row of the author search list. getView inflates the search header layout and
 * updateView wires up the search box and the cancel button. updateView looks both widgets up
 * through the hosting activity, not through the inflated view, so they must already be in the
 * activity's content view when it runs.
 */
package cn.zendarel.book.itemdata;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

import elmero.uiframe.item.AbstractListItemData;

public class AuthorSearchItemData extends AbstractListItemData {
	EditText searchText;
	Button cancelAction;
	Activity activity;
	public AuthorSearchItemData(android.app.Activity activity) {
		this.activity = activity;
	}
	@Override
	public View getView(int position, ViewGroup parent) {
		View view;
		LayoutInflater inflate;
		inflate = LayoutInflater.from(activity);
		view = inflate.inflate(R.layout.book_author_search_header, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		searchText = (EditText) activity.findViewById(R.id.search_author_text);
		cancelAction = (Button) activity.findViewById(R.id.cancel_action);
		// The keyboard's action key becomes search, and the listener returns true, so every editor
		// action is reported as handled.
		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				return true;
			}
		});
		
		cancelAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel finishes the whole hosting activity.
				activity.finish();
			}
		});
	}

	
}
