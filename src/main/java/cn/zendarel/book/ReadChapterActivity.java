/*
 * A ListBrowserActivity variant for a chapter list: the static factory builds the base class's
 * launch intent and retargets it here, and onCreate hides the list's vertical scroll bar and makes
 * the background transparent.
 */
package cn.zendarel.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import java.util.Collection;

import elmero.uiframe.activity.ListBrowserActivity;

public class ReadChapterActivity extends ListBrowserActivity
{
	public static Intent getLaunchMeIntent(Context context, String contentid, String bookname, String iconurl, Collection items)
	{
	    Intent i = ListBrowserActivity.getLaunchMeIntent(context, contentid, bookname, iconurl, items, false);
	    // Replaces the component set by the base factory, so the intent starts this subclass.
	    i.setClass(context, ReadChapterActivity.class);
	    return i;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getListView() != null)
		{
			getListView().setVerticalScrollBarEnabled(false);
		}
		setBackgroundColor(Color.TRANSPARENT);
	}
}
