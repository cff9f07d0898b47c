package elmero.uiframe.item;

import android.view.View;
import android.view.ViewGroup;

/**
 * An entry of the pop-up menu (MenuPopWindowBuilder): the builder sets itself as click listener,
 * so a tap runs the item's own click handling and closes the menu.
 */
public abstract class BaseMenuItemData extends AbstractListItemData {
    private View.OnClickListener mOnClickListener;

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /** What a tap on the entry does; nothing unless overridden. */
    public void onClick(View view) {
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseMenuItemData.this.onClick(v);
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });
    }
}
