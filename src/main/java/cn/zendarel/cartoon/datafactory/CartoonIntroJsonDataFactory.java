/*
 * Shows a single intro item for a cartoon detail passed in through the launch intent.
 * getLaunchIntent targets ListBrowserActivity with this class's name and stores the detail under
 * cartoonDetail, and onActivityResume reads it back into one CartoonIntroListItemData. There is no
 * network loading, so startLoader and cancel are empty.
 */
package cn.zendarel.cartoon.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.cartoon.itemdata.CartoonIntroListItemData;
import cn.zendarel.miguhui.loader.ViewImageLoader;

import java.util.ArrayList;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AsyncListDataLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;

public class CartoonIntroJsonDataFactory extends AsyncListDataLoader {
    public static String TAG = "ComicIntroJsonDataFactory";
    private CartoonDetail cartoonDetail;
    private ViewImageLoader mImageLoader;

    /**
     * The detail travels as a Serializable extra, matching the getSerializableExtra read in
     * onActivityResume.
     */
    public static Intent getLaunchIntent(Context ctx, CartoonDetail comicDetail, boolean isChannelMode) {
        Intent intent = ListBrowserActivity.getLaunchMeIntent(ctx, CartoonIntroJsonDataFactory.class.getName());

        intent.putExtra("cartoonDetail", comicDetail);
        return intent;
    }

    public CartoonIntroJsonDataFactory(Activity ac, AsyncListDataLoader.ListItemListener listener) {
        super(ac, listener);
    }


    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
    }


    /**
     * Rebuilds the item from the intent extra on every resume; the cast requires a
     * ListBrowserActivity host.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        cartoonDetail = (CartoonDetail) mCallerActivity.getIntent().getSerializableExtra("cartoonDetail");

        List<AbstractListItemData> listItems = new ArrayList<>();
        listItems.add(new CartoonIntroListItemData( mCallerActivity, cartoonDetail));
        ((ListBrowserActivity) mCallerActivity).addListView(listItems, true);
    }

    @Override
    public void startLoader() {

    }


    @Override
    public void cancel() {

    }

    /**
     * Returns null because this page has no paging.
     */
    @Override
    public PageInfo getPageInfo() {
        return null;
    }
}
