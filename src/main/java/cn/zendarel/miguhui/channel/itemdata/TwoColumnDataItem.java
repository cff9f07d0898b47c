/*
 * Shows a slice of channel entries as a row of tappable cells, starting at startPos in entrys.
 * getView inflates the row layout through the Activity that mContext must be. updateView then
 * walks the row's child view groups, binding one entry per cell in order and hiding cells past the
 * end of the array. Each bound cell's id is set to its offset from startPos, and onClick adds that
 * id back to startPos to find the entry. A tap opens the entry URL, or, for a live-detail link,
 * jumps to the last watched live program when one is recorded.
 */
package cn.zendarel.miguhui.channel.itemdata;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.video.activity.LivePlayLogicController;

import org.apache.http.message.BasicNameValuePair;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;
import elmero.video.db.WatchedVideoData;

public class TwoColumnDataItem extends AbstractListItemData implements
        View.OnClickListener {
    Context mContext;
    // 频道数据
    EntryData[] entrys;
    int startPos;
    boolean isAddPaddingBottom = false;
    IViewDrawableLoader mImageLoader;

    public TwoColumnDataItem(Context context, EntryData[] data, int start,
            IViewDrawableLoader imageLoader) {
        this.mContext = context;
        this.entrys = data;
        this.startPos = start;
        this.mImageLoader = imageLoader;
    }

    public void setLayoutParams(View container) {
        DisplayMetrics dm = UIUtil.getDisplayMetric(mContext);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // Cell width is a third of the screen width after subtracting 50 dp. For example, 1080 px
        // at density 3 gives (1080 - 150) / 3 = 310 px, and the height is 310 / 3 = 103 (integer
        // division) + 15 = 118 px. The container must already have layout params.
        params.width = (int) ((dm.widthPixels - 50 * dm.density) / 3);
        float height = params.width / 3;
        params.height = (int) (height + 5
                * dm.density);
        container.setLayoutParams(params);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // mContext must be an Activity, or this cast fails.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        int resId = R.layout.act_homepage_channle_item_layout;
        View view = inflater.inflate(resId, parent, false);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        ViewGroup mContainer = (ViewGroup) view;
        int index = 0;
        // Only ViewGroup children count as cells. index advances only for bound cells, so once one
        // cell falls past the end, every later cell does too.
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View itemView = mContainer.getChildAt(i);
            if (itemView instanceof ViewGroup) {
                TextView textView = (TextView) itemView.findViewById(R.id.homepage_item_name);
                if (isAddPaddingBottom) {
                    itemView.setPadding(0, 0, 0, Utils.dip2px(mContext, 15.0F));
                }

                /*
                 * 超出数据范围的条目设为不可用且隐藏
                 */
                if (startPos + index + 1 > entrys.length) {
                    // A cell past the end is disabled and INVISIBLE, so it still holds its place
                    // in the row. For example, with 7 entries and startPos 6, the second cell
                    // gives 6 + 1 + 1 > 7.
                    itemView.setEnabled(false);
                    itemView.setVisibility(View.INVISIBLE);
                } else {
                    // The id replaces the layout's own id with the offset from startPos that
                    // onClick reads back.
                    itemView.setId(index);
                    itemView.setEnabled(true);
                    itemView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    EntryData entry;
                    entry = entrys[startPos + index];
                    // An empty name hides the label, but the cell stays clickable.
                    if (!TextUtils.isEmpty(entry.entryname)) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(entry.entryname);
                        textView.setBackgroundResource(R.drawable.btn_channel_normal);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                    index++;
                }
            }
        }
    }

    public void setPaddingBottom(boolean isAddPaddingBottom) {
        this.isAddPaddingBottom = isAddPaddingBottom;
    }

    @Override
    public void onClick(View v) {
        Integer id = v.getId();
        // Ids come from updateView's index, so id + startPos is the entry's array position. The
        // check ignores clicks that no longer map to an entry.
        if (id + startPos <= (entrys.length - 1)) {
            EntryData entryData = entrys[id + startPos];
            // Entries whose entryurl is not a URL string do nothing when clicked.
            if (Utils.isUrlString(entryData.entryurl)) {
                // 直播详情：有上次观看的直播节目时跳转到该节目
                Uri url = Uri.parse(entryData.entryurl);
                String requestId = url.getQueryParameter("requestid");
                // requestid is matched ignoring case. A live-detail link with no recorded last
                // program falls through to the normal launch below.
                if (requestId != null
                        && requestId.equalsIgnoreCase("livedetail_v1")) {
                    WatchedVideoData lastLiveVideo = LivePlayLogicController
                            .getLastLivePlayedProgram(mContext);
                    if (lastLiveVideo != null && lastLiveVideo.data != null) {
                        String contentid = lastLiveVideo.data.contentid;
                        String programid = lastLiveVideo.data.programid;
                        url = UriBuilder.buildUri(
                                "miguhui://livedetail",
                                new BasicNameValuePair[]{new BasicNameValuePair("requestid",
                                        "livedetail_v1"), new BasicNameValuePair(
                                        "contentid", contentid),
                                new BasicNameValuePair("programid", programid)});
                        LaunchUtil launch = new LaunchUtil(mContext);
                        Bundle extras = new Bundle();
                        IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
                        // String concatenation turns a null entryname into the title "null".
                        launch.launchBrowser("" + entryData.entryname,
                                url.toString(), extras, false);
                        return;
                    }

                }

                MiguEvent.Builder eventBuilder = new MiguEvent.Builder(mContext);
                // Reports the click with event code 3, the entry name as target and object id 17
                // before opening the entry URL.
                eventBuilder.setEvent(3).setTarget(entryData.entryname).setObjectId(17);
                MiguEvent event = eventBuilder.build();
                event.report();

                LaunchUtil launch = new LaunchUtil(mContext);
                Bundle extras = new Bundle();
                IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
                launch.launchBrowser("" + entryData.entryname,
                        entryData.entryurl, extras, false);
            }
        }
    }
}
