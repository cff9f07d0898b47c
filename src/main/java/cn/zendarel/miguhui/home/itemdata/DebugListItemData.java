/*
 * Base class for debug rows shown as a single button labelled with the given text. Each subclass
 * supplies onClick, which the button calls.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import elmero.uiframe.item.AbstractListItemData;

public abstract class DebugListItemData extends AbstractListItemData implements View.OnClickListener {
    protected Activity mCallerActivity;
    protected String mLabel;
    
    public DebugListItemData(Activity caller, String label) {
        mCallerActivity = caller;
        mLabel = label;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = new Button(mCallerActivity);
        ((Button)view).setText(mLabel);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        // convertView is expected to be the Button made in getView; rebinding only reattaches this
        // row as its click listener.
        View button = convertView;
        button.setOnClickListener(this);
    }
}
