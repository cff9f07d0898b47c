/*
 * Builds the channel directory list. For each channel it adds a spacer, a title item and rows of
 * that channel's entries, three entries per row, after dropping incomplete entries; a music bottom
 * item closes the list. When the page sits inside a HomeActivity, a window attach/detach listener
 * reports stay time on detach and sets a flag that stops onActivityPause from reporting the same
 * visit again. Two image loaders are built in the constructors: one that shapes entry icons into
 * fixed-size rounded rectangles, and one plain loader for the channel titles.
 */
package cn.zendarel.miguhui.channel.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.channel.datamodule.ChannelEntry;
import cn.zendarel.miguhui.channel.datamodule.HomePageChannelInfo;
import cn.zendarel.miguhui.channel.itemdata.ChannelTitleItem;
import cn.zendarel.miguhui.channel.itemdata.TwoColumnDataItem;
import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.home.itemdata.SingleColumnItem;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.home.itemdata.ThreeColumnItem;
import cn.zendarel.miguhui.home.itemdata.TwoColumnHorizontalItem;
import cn.zendarel.miguhui.home.itemdata.TwoColumnVerticalItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.UIUtil;

public class HomePageChannleFactory extends AbstractJsonListDataFactory {
    public HomePageChannleFactory(Activity context) {
        super(context);
        initBitmapLoader();
    }
    
    public HomePageChannleFactory(Activity context, Collection<?> data) {
        super(context, data);
        initBitmapLoader();
    }
    
    /**
     * Used for entry icons; mDrawableLoader below loads without that shaping and is handed to the
     * channel title items.
     */
    protected IViewDrawableLoader mBitmapLoader;
    protected IViewDrawableLoader mDrawableLoader;
    
    void initBitmapLoader() {
        // 首页小图标loader
        final float density = UIUtil.getDisplayMetric(mCallerActivity).density;
        // Half of 160 scaled by density: for example, density 2.0 gives 80 × 2 = 160 px and
        // density 3.0 gives 240 px, with height equal to width.
        final int entryDrawableWidth = (int) (density * 160.0f / 2.0f);
        final int entryDrawableHeight = entryDrawableWidth;
        // getDimension returns pixels as a float, which is truncated to int when passed to the
        // listener.
        final float entryRoundRadiusPx = mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal);
        RoundRectDrawableListener listener = new RoundRectDrawableListener(entryDrawableWidth, entryDrawableHeight, (int) entryRoundRadiusPx);
        mBitmapLoader = new ViewDrawableLoader(mCallerActivity, listener);
        
        mDrawableLoader = new ViewDrawableLoader(mCallerActivity);
    }
    
    
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The host must be a ListBrowserActivity, or the cast throws.
        ListView listView = ((ListBrowserActivity) mCallerActivity).getListView();
        listView.setSelector(android.R.color.transparent);
        listView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
        // With clipping off, list content can draw into the list's padding area.
        listView.setClipToPadding(false);
        listView.setVerticalScrollBarEnabled(false);
        
        View decorView = mCallerActivity.getWindow().getDecorView();
        Activity root = Utils.getRootActivity(mCallerActivity);
        // The attach listener is installed only when the root activity is a HomeActivity;
        // otherwise mIsDetached stays false and only onActivityPause reports.
        if (root instanceof HomeActivity) {
            mHomeActivity = (HomeActivity) root;
            if (decorView != null) {
                decorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    
                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Set before reporting so that a later onActivityPause sees it and skips
                        // its own report.
                        mIsDetached = true;
                        // 如果当前仍停留在本页面
                        if (mHomeActivity != null && mHomeActivity.getCurrentActivity() == mCallerActivity) {
                            // Reported only while this page is HomeActivity's current one; the end
                            // time is taken now because no pause timestamp exists yet for this
                            // visit.
                            MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
                            builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity)).setTarget(902)
                                    .setEvent(4).setStartTime(__act_resume_time).setEndTime(System.currentTimeMillis());
                            MiguEvent event = builder.build();
                            event.report();
                        }
                    }
                    
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // Re-attaching turns pause reporting back on.
                        mIsDetached = false;
                    }
                });
            }
        }

    }
    
    /**
     * Replaced on each readItems call; its per-channel entry arrays are overwritten with the
     * filtered versions below.
     */
    HomePageChannelInfo mHomePageChannelInfo;
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException, IOException, Exception {
        List<AbstractListItemData> repaydata = new ArrayList<AbstractListItemData>();
        
        mHomePageChannelInfo = new HomePageChannelInfo();
        
        reader.readObject(mHomePageChannelInfo);
                
        // A null or empty channel array yields an empty list without the music bottom item.
        if (mHomePageChannelInfo.channelentrys != null) {

            if (mHomePageChannelInfo.channelentrys.length > 0) {
                // i runs in step with the for-each loop so each channel's filtered entries can be
                // written back into the array slot.
                int i = 0;
                for (ChannelEntry entry : mHomePageChannelInfo.channelentrys) {
                    // Each channel starts with a spacer item of size 10.
                    repaydata.add(new SpaceItem( mCallerActivity,  null,  10,false ));
                    ChannelTitleItem titleItem = new ChannelTitleItem(mCallerActivity, entry, mDrawableLoader);
                    // 5 dp is converted to pixels for the current display before being used as
                    // bottom padding.
                    titleItem.setBottonPadding(Utils.dip2px(mCallerActivity, 5));
                    repaydata.add(titleItem);
                    
                    // 对entry列表进行验证
                    mHomePageChannelInfo.channelentrys[i].entrys = 
                        validateEntryData(mHomePageChannelInfo.channelentrys[i].entrys);
                                        
                    // validateEntryData returns null for null or empty input and an empty array
                    // when every entry is dropped; both cases leave the channel with only its
                    // title.
                    if (mHomePageChannelInfo.channelentrys[i].entrys != null
                            && mHomePageChannelInfo.channelentrys[i].entrys.length > 0) {
                        final int itemsPerColumn = 3;

                        // Rows needed for three entries each: for example, 7 entries give ceil(7 /
                        // 3) = 3 rows starting at offsets 0, 3 and 6, and the last row holds one
                        // entry.
                        final int count = (int) Math.ceil((double)  mHomePageChannelInfo.channelentrys[i].entrys.length
                                / (double) itemsPerColumn);
                        for (int index = 0; index < count; index++) {
                            // Each row item receives the whole entry array plus its starting
                            // offset, index × 3.
                            TwoColumnDataItem twoColumnDataItem = new TwoColumnDataItem(mCallerActivity, 
                                    mHomePageChannelInfo.channelentrys[i].entrys, index*itemsPerColumn, mBitmapLoader);
                            // Only the channel's last row gets bottom padding.
                            if (index + 1 == count) {
                                twoColumnDataItem.setPaddingBottom(true);
                            }
                            repaydata.add(twoColumnDataItem);
                        }
                    }
                    ++i;
                }
                // Added once after all channels, and only when at least one channel exists.
                MusicFloatBottomItem musicFloatBottomItem = new MusicFloatBottomItem();
                repaydata.add(musicFloatBottomItem.getMusicFloatBottomItem(mCallerActivity));
            }
        }
        Utils.setListUniComponentInfo(repaydata, getUniComponentInfo());
        return repaydata;
    }
    
    /**
     * Keeps, in their original order, the entries that are non-null and have both a non-empty
     * entryurl and a non-empty entryname. For example, [A, null, B with an empty name] becomes
     * [A].
     */
    private EntryData[] validateEntryData(EntryData[] oriDatas) {
        if (oriDatas == null || oriDatas.length == 0) {
            return null;
        }
        
        ArrayList<EntryData> validateDatas = new ArrayList<EntryData>();
        for (EntryData eData : oriDatas) {
            if (eData != null && !TextUtils.isEmpty(eData.entryurl) &&!TextUtils.isEmpty(eData.entryname)) {
                validateDatas.add(eData);
            }
        }
        
        return validateDatas.toArray(new EntryData[validateDatas.size()]);
    }

    private HomeActivity mHomeActivity;
    /**
     * Starts false, so pauses are reported until the window detaches.
     */
    private boolean mIsDetached = false;
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // 页面已从窗口移除时不再记录当前event
        if (!mIsDetached) {
            MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
            builder.setPageId(IntentUtil.getReferModuleId(mCallerActivity)).setTarget(902)
                    .setEvent(4).setStartTime(__act_resume_time).setEndTime(__act_pause_time);
            MiguEvent event = builder.build();
            event.report();
        }
    }

    @Override
    public boolean canReplaceCache() {
        // Always returns true.
        return true;
    }

    /**
     * Adds a size-15 spacer only when the last item is a ThreeColumnItem, TwoColumnHorizontalItem,
     * TwoColumnVerticalItem or SingleColumnItem that is also an AttachListItem. An empty list, or
     * any other last item, is left unchanged.
     */
    public void addTailItem(List list) {
        try {
            if(list.size() > 0) {
                Object item = list.get(list.size() - 1);
                if(item instanceof AttachListItem) {
                    if(item instanceof ThreeColumnItem ) {
                        list.add(new SpaceItem( mCallerActivity,  null,  15,true ));
                    } else if(item instanceof TwoColumnHorizontalItem ) {
                        list.add(new SpaceItem( mCallerActivity,  null,  15,true ));
                    } else if(item instanceof TwoColumnVerticalItem ) {
                        list.add(new SpaceItem( mCallerActivity,  null,  15,true ));
                    } else if(item instanceof SingleColumnItem ) {
                        list.add(new SpaceItem( mCallerActivity,  null,  15,true ));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public ListDownToBottomHintItem createBottomHint() {
        // Returning null gives this list no bottom hint item.
        return null;
    }
    
    @Override
    public UniComponentInfo getUniComponentInfo() {
        String title = IntentUtil.getTitleText(mCallerActivity.getIntent());
        // Id 902 matches the stay-time reports; the intent title gets the "列表" suffix appended.
        return new UniComponentInfo(902, title+"列表", ""/*uniInfo*/);
    }
    
}
