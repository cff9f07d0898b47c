/*
 * Expandable-list entry that shows the "no match" row by delegating view creation and binding to a
 * NoMatchListItemData built with default text and image.
 */
package elmero.uiframe.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class NoMatchExpandableListItemData extends AbstractExpandableListItemData {
	private NoMatchListItemData listItemData = null;
	
	public NoMatchExpandableListItemData(Context context){
		listItemData = new NoMatchListItemData(context);
	}
	@Override
	public List<AbstractListItemData> getDataList() {
		return null;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		return listItemData.getView(position, parent);
	}

	@Override
	public void updateView(View v, int position, ViewGroup parent) {
		listItemData.updateView(v, position, parent);
	}

}
