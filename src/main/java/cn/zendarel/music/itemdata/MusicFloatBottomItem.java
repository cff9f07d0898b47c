/*
 * Supplies a list item for the bottom of the list: a MusicFloatBottomSpaceItem with its background
 * set to transparent.
 */
package cn.zendarel.music.itemdata;

import android.app.Activity;

import elmero.uiframe.item.AbstractListItemData;

public class MusicFloatBottomItem {

	public AbstractListItemData getMusicFloatBottomItem(Activity activity){

		AbstractListItemData item;
		MusicFloatBottomSpaceItem spaceItem = new MusicFloatBottomSpaceItem(activity);
		spaceItem.setViewBackgroundColor(android.graphics.Color.TRANSPARENT);
		item = spaceItem;
		return item;
	}


}
