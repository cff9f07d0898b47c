/*
 * List adapter showing one text row per Definition and marking the selected one. Rows carry their
 * Definition as the view tag and share one click listener, so the listener can tell which option
 * was tapped.
 */
package elmero.cartoon.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import elmero.video.R;

public class DefinitionAdapter extends BaseAdapter {
	protected Context mContext;
	protected List<Definition> mList;
	private View.OnClickListener clickListener;
	private Definition selectedDefinition;

	public DefinitionAdapter(Context context, List<Definition> list,
			View.OnClickListener clickListener) {
		this.mContext = context;
		this.mList = list;
		this.clickListener = clickListener;
	}

	/**
	 * Picks the definition whose type matches. With duplicates the last match wins, and with no
	 * match the earlier selection is kept. Returns this for chaining.
	 */
	public DefinitionAdapter setCurrent(int type) {
		for (Definition definition : mList) {
			if (definition.type == type) {
				selectedDefinition = definition;
			}
		}
		return this;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.vp_definition_item, null);
		}
		TextView view = (TextView) contentView.findViewById(R.id.text);

		Definition definition = mList.get(position);
		view.setText(definition.name);

		contentView.setTag(definition);
		contentView.setOnClickListener(clickListener);
		// Rows are compared by type, not by object; with no selection set, the enabled state of a
		// recycled row is left as it was.
		if (selectedDefinition != null) {
			if (selectedDefinition.type == definition.type) {
				view.setEnabled(false);
				contentView.setEnabled(false);
			} else {
				view.setEnabled(true);
				contentView.setEnabled(true);
			}
		}
		return contentView;
	}

}
