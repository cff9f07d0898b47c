/*
 * Shows one author as a list row. getView inflates the author row layout and passes it to
 * updateView, which fills in the author's name and makes a tap open that author's book list in the
 * in-app browser. The same AuthorData and caller activity are used on every bind.
 */
package cn.zendarel.book.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.book.datamodule.AuthorData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.AccidentProofClick;

public class AuthorItemData extends AbstractListItemData {
	protected AccidentProofClick mAccidentProofClick = new AccidentProofClick();
	private Activity mCallerActivity;
	private AuthorData mAuthor;
	
	public AuthorItemData(Activity activity, AuthorData data) {
		mCallerActivity = activity;
		mAuthor = data;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view;
		LayoutInflater inflate;
		inflate = LayoutInflater.from(mCallerActivity);
		view = inflate.inflate(R.layout.book_author_item, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		// The touch listener is attached on every bind, and one AccidentProofClick instance is
		// shared by all views this item binds.
		view.setOnTouchListener(mAccidentProofClick);
		TextView authorTextView = (TextView) view.findViewById(R.id.author_name);
		authorTextView.setText(mAuthor.contentname);
		// A new click listener replaces any earlier one on each bind, so a recycled view always
		// opens the author held by this item.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LaunchUtil launcher = new LaunchUtil(mCallerActivity);
				Bundle bundle = new Bundle();
				// The bundle carries this item's component info to the launched page. The author
				// name becomes the page title, and the author's contentid is appended to the
				// request URL.
				IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
				launcher.launchBrowser(mAuthor.contentname,
						"miguhui://authorbooklist?requestid=authorbooks_v1&contentId="+mAuthor.contentid,
						bundle,
						false);
			}
		});
		
	}

}
