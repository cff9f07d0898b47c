/*
 * Shows a cartoon's comments as a single list item in a ListBrowserActivity. getLaunchIntent
 * builds the launch intent naming this class and carrying the cartoon detail. onActivityResume
 * reads that detail back and adds one CartoonCommentsListItemData to the list. startLoader, cancel
 * and getPageInfo do nothing, so no paged loading takes place.
 */
package cn.zendarel.cartoon.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.cartoon.itemdata.CartoonCommentsListItemData;
import cn.zendarel.miguhui.loader.ViewImageLoader;

import java.util.ArrayList;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AsyncListDataLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;

public class CartoonCommentJsonDataFactory extends AsyncListDataLoader {
	public static String TAG = "ComicCommentJsonDataFactory";
	private ViewImageLoader mImageLoader;
	private CartoonDetail cartoonDetail;

	/**
	 * Passes this class name to getLaunchMeIntent and stores the detail under "cartoonDetail", the
	 * key onActivityResume reads back.
	 */
	public static Intent getLaunchIntent(Context context,
            CartoonDetail pcartoonDetail, boolean replacePrevious)
    {
        Intent intent = ListBrowserActivity.getLaunchMeIntent(context, CartoonCommentJsonDataFactory.class.getName());
        intent.putExtra("cartoonDetail", pcartoonDetail);
        return intent;
    }
	
	public CartoonCommentJsonDataFactory(Activity activity,
			ListItemListener listener) {
		super(activity, listener);
	}

	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);

	}
	/**
	 * Runs on each resume, rereading the detail from the intent and passing a freshly built
	 * comments item to addListView every time.
	 */
	public void onActivityResume() {
		super.onActivityResume();
		cartoonDetail = (CartoonDetail) mCallerActivity.getIntent().getSerializableExtra("cartoonDetail");
		
		List<AbstractListItemData> messageList = new ArrayList<AbstractListItemData>();
		
		messageList.add(new CartoonCommentsListItemData(mCallerActivity, cartoonDetail, mImageLoader));
	
		((ListBrowserActivity)mCallerActivity).addListView(messageList, true);
		
	}
	@Override
	public void startLoader() {
		

	}

	@Override
	public void cancel() {
		

	}

	@Override
	public PageInfo getPageInfo() {
		return null;
	}

}
