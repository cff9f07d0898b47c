/*
 * Supplies the slide menu's in-memory list: a header item, then a help-and-support entry and a
 * settings entry, all rebuilt on each readItems call. The constructor styles the hosting list when
 * it is a ListBrowserActivity and finds the root HomeActivity, which holds the red-tip state for
 * the settings entry. Between onActivityCreate and onActivityDestroy the factory is registered as
 * a token sync listener and owns two broadcast receivers. One refreshes the header on avatar,
 * nickname or coin broadcasts; the other refreshes the settings entry's red tip. Token sync and
 * coin broadcasts make the header re-query coins before calling notifyDataChanged(0), the header's
 * index in the list.
 */
package cn.zendarel.miguhui.slidemenu.datafactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.slidemenu.itemdata.SlideMenuBodyItem;
import cn.zendarel.miguhui.slidemenu.itemdata.SlideMenuHeaderItem;
import cn.zendarel.miguhui.util.UriBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemCreator;
import elmero.uiframe.datafactory.AbstractMemListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.util.Utils;

public class SlideMenuDataFactory extends AbstractMemListDataFactory implements MiguApplication.ITokenSyncListener {

    /**
     * Broadcast actions userInfoReceiver listens for; senders must use these exact strings or the
     * header is not refreshed.
     */
    public final static String INTENT_UPDATE_COINS = "coins_update";
    public final static String INTENT_CHANGE_NICK = "nick_changed";
    public final static String INTENT_CHANGE_AVATAR = "avatar_changed";
    /**
     * Set by readItems and replaced on every call; null before the first call, which is why the
     * receivers and onTokenSync check it.
     */
    private SlideMenuHeaderItem headerItem;

    public static class MyListItemCreator extends AbstractListItemCreator {
        public MyListItemCreator(Activity callerActivity) {
            super(callerActivity);
        }

        /**
         * Returns a new empty list on each call.
         */
        public Collection createListItems() {
            return new ArrayList<AbstractListItemData>();
        }
    }

    public SlideMenuDataFactory(Activity activity, Collection listItemCreators) {
        super(activity, listItemCreators);

        // Only a ListBrowserActivity host gets the transparent, divider-less, non-overscrolling
        // list; other hosts keep their default look.
        if (mCallerActivity instanceof ListBrowserActivity) {
            ((ListBrowserActivity) mCallerActivity).setBackgroundColor(Color.TRANSPARENT);
            ListView listView = ((ListBrowserActivity) mCallerActivity).getListView();
            listView.setDivider(null);
            listView.setVerticalScrollBarEnabled(false);
            // A transparent cache color hint keeps the list from painting a solid color over the
            // transparent background while scrolling.
            listView.setCacheColorHint(mCallerActivity.getResources().getColor(R.color.transparent));
            listView.setSelector(R.color.transparent);
            listView.setClickable(true);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        }

        // If the root activity is not a HomeActivity, homeActivity stays null and readItems and
        // redTipReceiver skip all red-tip handling.
        Activity activity2 = Utils.getRootActivity(mCallerActivity);
        if (activity2 instanceof HomeActivity) {
            homeActivity = (HomeActivity) activity2;
        }
    }

    @Override
    public List<AbstractListItemData> readItems() {
        List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
        this.headerItem = new SlideMenuHeaderItem(mCallerActivity);
        items.add(headerItem);
        helpDeskItem = new SlideMenuBodyItem(mCallerActivity, "帮助与客服", R.drawable.icon_usercenter_customerservice,
                UriBuilder.buildPPSUri(mCallerActivity, new BasicNameValuePair[]{new BasicNameValuePair("requestid", "mymigu_help")}).toString());
        items.add(helpDeskItem);
        settingItem = new SlideMenuBodyItem(mCallerActivity, mCallerActivity.getString(R.string.setting), R.drawable.ic_menu_setting, "miguhui://setting");
        items.add(settingItem);

        // Seeds the settings tip from HomeActivity's current state; later changes arrive through
        // redTipReceiver.
        if (homeActivity != null) {
            settingItem.setShowTips(homeActivity.hasRedTip(HomeActivity.SETTINGS_TIP));
        }
        return items;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        ((MiguApplication) mCallerActivity.getApplication()).removeTokenSyncListener(this);
        mCallerActivity.unregisterReceiver(this.redTipReceiver);

        mCallerActivity.unregisterReceiver(this.userInfoReceiver);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        ((MiguApplication) mCallerActivity.getApplication()).addTokenSyncListener(this);
        mCallerActivity.registerReceiver(this.redTipReceiver, new IntentFilter("cn.zendarel.miguhui.home.redtip"));

        IntentFilter filter = new IntentFilter(INTENT_CHANGE_AVATAR);
        filter.addAction(INTENT_CHANGE_NICK);
        filter.addAction(INTENT_UPDATE_COINS);
        mCallerActivity.registerReceiver(this.userInfoReceiver, filter);
    }

    /**
     * Avatar and nickname changes only trigger a redraw once a header exists; a coin update always
     * triggers one, after asking the header to re-query coins.
     */
    public BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (INTENT_CHANGE_AVATAR.equals(intent.getAction())
                    || INTENT_CHANGE_NICK.equals(intent.getAction())) {
                if (headerItem != null) {
                    ((ListBrowserActivity) mCallerActivity).notifyDataChanged(0);
                }
            }
            if (INTENT_UPDATE_COINS.equals(intent.getAction())) {
                if (headerItem != null) {
                    headerItem.queryCoins();
                }
                ((ListBrowserActivity) mCallerActivity).notifyDataChanged(0);
            }
        }
    };

    /**
     * Re-reads the tip from HomeActivity rather than from the intent, so the broadcast carries no
     * data of its own.
     */
    private BroadcastReceiver redTipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Returns early until readItems has created settingItem, and always when there is no
            // HomeActivity root.
            if (null == mCallerActivity || null == homeActivity || null == settingItem) {
                return;
            }

            boolean hasReidTip;

            hasReidTip = homeActivity.hasRedTip(HomeActivity.SETTINGS_TIP);
            settingItem.setShowTips(hasReidTip);
            ((ListBrowserActivity) mCallerActivity).notifyDataChanged(settingItem);

        }
    };


    private SlideMenuBodyItem helpDeskItem;
    /**
     * Replaced by each readItems call; redTipReceiver updates whichever instance is current.
     */
    private SlideMenuBodyItem settingItem;
    private HomeActivity homeActivity;

    @Override
    public PageInfo getPageInfo() {
        return null;
    }

    @Override
    public void onTokenSync() {
        if (mCallerActivity instanceof ListBrowserActivity) {
            if (headerItem != null) {
                headerItem.queryCoins();
            }
            ((ListBrowserActivity) mCallerActivity).notifyDataChanged(0);
        }
    }
}
