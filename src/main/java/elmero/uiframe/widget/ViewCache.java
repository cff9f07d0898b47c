/*
 * Keeps views keyed by integer id in a SparseArray so repeated lookups skip findViewById; a cache
 * can be stored as a view's tag and read back through the static helpers. Typed getters cast the
 * stored view, so a wrong type throws ClassCastException, while an unknown id gives null.
 */
package elmero.uiframe.widget;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

public final class ViewCache {
	private final SparseArray<View> views;
	
	public ViewCache() {
		views = new SparseArray<View>();
	}
	
	public ViewCache(int capacity) {
		views = new SparseArray<View>(capacity);
	}
	
	/**
	 * Looks up each id once under view; ids not found are stored as null, and a repeated id keeps
	 * its last lookup.
	 */
	public static ViewCache create(View view, int ... ids)
	{
		ViewCache cache = new ViewCache(ids.length);
		int id;
		for (int i = 0; i < ids.length; i++)
		{
			id = ids[i];
			cache.put(id, view.findViewById(id));
		}
		return cache;
	}
	
	public final void put(int id, View element) {
		views.put(id, element);
	}
	
	/**
	 * The cast is unchecked, so a wrong type fails only where the caller uses the result.
	 */
	public final <T extends View> T get(int id) {
		return (T) views.get(id);
	}
	
	public final TextView getTextView(int id) {
		return (TextView) views.get(id);
	}
	
	public final ImageView getImageView(int id) {
		return (ImageView) views.get(id);
	}
	
	public final Button getButton(int id) {
		return (Button) views.get(id);
	}
	
	public final EditText getEditText(int id) {
		return (EditText) views.get(id);
	}
	
	public final CheckBox getCheckBox(int id) {
		return (CheckBox) views.get(id);
	}
	
	public final RadioButton getRadioButton(int id) {
		return (RadioButton) views.get(id);
	}
	
	public final ViewStub getViewStub(int id) {
		return (ViewStub) views.get(id);
	}
	
	public final void remove(int id) {
		views.remove(id);
	}
	
	public final void clear() {
		views.clear();
	}
	
	//-------------[static methods]-----------
	
	public static ViewCache getFromViewTag(View view) {
		// Throws ClassCastException if the tag is set to anything other than a ViewCache.
		return (view != null) ? (ViewCache)view.getTag() : null;
	}

	/**
	 * WARNING:There is assumption here that <code>rootView</code> have been tagged with a <code>ViewCache</code>
	 * @param rootView
	 * @param id
	 * @return null if no cache added in this rootView
	 */
	public static <T extends View> T getFromRootViewTag(View rootView, int id) {
		ViewCache cache = getFromViewTag(rootView);
		return (cache == null) ? null : cache.<T>get(id);
	}
	
}
